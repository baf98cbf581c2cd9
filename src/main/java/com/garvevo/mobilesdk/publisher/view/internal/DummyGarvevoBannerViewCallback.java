/*
 * No-op implementation of GarvevoBannerViewCallback. Every event callback has an empty body,
 * landing page openings are never intercepted, and each resize request is answered with its own
 * resize type and a 0L value. It fits where a banner callback object is required but no reaction
 * is wanted.
 */
package com.garvevo.mobilesdk.publisher.view.internal;

import com.garvevo.mobilesdk.publisher.view.GarvevoBannerViewCallback;
import com.garvevo.mobilesdk.publisher.view.BannerResizeBehavior;
import com.garvevo.mobilesdk.publisher.view.BannerResizeProperties;
import com.garvevo.mobilesdk.publisher.view.OpenLandingPageListener;

/**
 * Simple dummy adapter for banner callback which doesn't do anything
 */
public class DummyGarvevoBannerViewCallback extends GarvevoBannerViewCallback {

    @Override
    public boolean shouldInterceptLandingPageOpening(String url,
            OpenLandingPageListener.NonModalLandingPageHandlerCallback interceptedOpenLandingPageCallback) {
        // Returning false declines every interception, whatever the url.
        return false;
    }

    @Override
    public void onAdSuspend() {
    }

    @Override
    public void onAdResume() {
    }

    @Override
    public BannerResizeBehavior onAdWillResize(BannerResizeProperties resizeProperties) {
        // Echoes the resize type from the request unchanged, so the requested resize kind is
        // accepted as-is.
        return new BannerResizeBehavior(resizeProperties.getResizeType(), 0L);

    }

    @Override
    public void onAdDidResize(BannerResizeProperties resizeProperties) {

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
