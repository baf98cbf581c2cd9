/*
 * Stand-in for the Garvevo mobile ad SDK, which no registry serves: what a banner tells the app
 * about its ad.
 */
package com.garvevo.mobilesdk.publisher.view;

public abstract class GarvevoBannerViewCallback {

    public abstract void onAdDefault();

    public abstract void onAdDidResize(BannerResizeProperties resizeProperties);

    public abstract void onAdFailure();

    public abstract void onAdLeave();

    public abstract void onAdResume();

    public abstract void onAdSuccess();

    public abstract void onAdSuspend();

    public abstract BannerResizeBehavior onAdWillResize(BannerResizeProperties resizeProperties);

    public abstract boolean shouldInterceptLandingPageOpening(String url,
            OpenLandingPageListener.NonModalLandingPageHandlerCallback callback);

    public abstract void onCustomMediation();
}
