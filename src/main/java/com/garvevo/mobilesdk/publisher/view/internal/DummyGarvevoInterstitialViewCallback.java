/*
 * No-op implementation of GarvevoInterstitialViewCallback. Each event callback has an empty body
 * and landing page openings are never intercepted, so it fits where an interstitial callback
 * object is required but no reaction is wanted.
 */
package com.garvevo.mobilesdk.publisher.view.internal;

import com.garvevo.mobilesdk.publisher.view.GarvevoInterstitialViewCallback;
import com.garvevo.mobilesdk.publisher.view.OpenLandingPageListener;

/**
 * Simple dummy adapter for interstitial callback which doesn't do anything
 */
public class DummyGarvevoInterstitialViewCallback extends GarvevoInterstitialViewCallback {

    @Override
    public boolean shouldInterceptLandingPageOpening(String url, OpenLandingPageListener.NonModalLandingPageHandlerCallback interceptedOpenLandingPageCallback) {
        // False for every url, so the callback object is never handed on.
        return false;
    }

    @Override
    public void onAdDismiss() {

    }

    @Override
    public void onAdLeave() {

    }


    @Override
    public void onAdDefault() {

    }

    @Override
    public void onAdSuccess() {

    }

    @Override
    public void onAdFailure() {

    }

    @Override
    public void onCustomMediation() {

    }
}
