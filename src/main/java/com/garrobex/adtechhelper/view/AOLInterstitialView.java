/*
 * Full-screen ad container with its placement fixed to INTERSTITIAL and the SDK interstitial view
 * inside it.
 */
package com.garrobex.adtechhelper.view;

import android.app.Activity;

import com.garvevo.mobilesdk.publisher.view.GarvevoAdView;
import com.garvevo.mobilesdk.publisher.view.GarvevoInterstitialView;
import com.garvevo.mobilesdk.publisher.view.GarvevoInterstitialViewCallback;
import com.garrobex.adtechhelper.manifest.Placement;

/**
 * A full-screen ad container laid over a screen's content.
 */
public class AOLInterstitialView extends AOLAdView {

    public AOLInterstitialView(Activity activity) {
        super(activity);
        setPlacement(Placement.INTERSTITIAL);
    }

    /**
     * getAdView creates that view through createAdView on its first call, so the cast always
     * holds.
     */
    public void setViewCallback(GarvevoInterstitialViewCallback callback) {
        ((GarvevoInterstitialView) getAdView()).setViewCallback(callback);
    }

    @Override
    protected GarvevoAdView createAdView() {
        return new GarvevoInterstitialView(getContext());
    }
}
