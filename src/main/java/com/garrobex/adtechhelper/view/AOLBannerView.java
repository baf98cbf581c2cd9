/*
 * Banner ad container whose placement and inline-or-overlay type come from the Activity
 * constructor; the view inside it is the SDK banner view, which the base class creates on first
 * use.
 */
package com.garrobex.adtechhelper.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.garvevo.mobilesdk.publisher.view.GarvevoAdView;
import com.garvevo.mobilesdk.publisher.view.GarvevoBannerView;
import com.garvevo.mobilesdk.publisher.view.GarvevoBannerViewCallback;
import com.garrobex.adtechhelper.manifest.Placement;

/**
 * A banner container at the top or bottom of a screen. The placement type is
 * {@link com.garrobex.adtechhelper.AOLAdController#BANNER_PLACEMENT_TYPE_INLINE} or
 * {@link com.garrobex.adtechhelper.AOLAdController#BANNER_PLACEMENT_TYPE_OVERLAY}.
 */
public class AOLBannerView extends AOLAdView {

    /**
     * Stays 0 for containers built from XML, which also have no placement until setPlacement is
     * called.
     */
    private int bannerPlacementType;

    public AOLBannerView(Activity activity, Placement placement, int bannerPlacementType) {
        super(activity);
        setPlacement(placement);
        this.bannerPlacementType = bannerPlacementType;
    }

    public AOLBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getBannerPlacemetType() {
        return bannerPlacementType;
    }

    /**
     * The cast holds because getAdView builds its view through createAdView below, which always
     * returns a banner view.
     */
    public void setViewCallback(GarvevoBannerViewCallback callback) {
        ((GarvevoBannerView) getAdView()).setViewCallback(callback);
    }

    @Override
    protected GarvevoAdView createAdView() {
        return new GarvevoBannerView(getContext());
    }
}
