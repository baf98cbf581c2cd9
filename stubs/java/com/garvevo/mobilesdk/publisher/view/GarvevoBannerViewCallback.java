/*
 * Stand-in for the Garvevo mobile ad SDK, which no registry serves: what a banner tells the app
 * about its ad.
 */
package com.garvevo.mobilesdk.publisher.view;

public abstract class GarvevoBannerViewCallback extends GarvevoAdViewCallback {

    public abstract void onAdDidResize(BannerResizeProperties resizeProperties);

    public abstract void onAdResume();

    public abstract void onAdSuspend();

    public abstract BannerResizeBehavior onAdWillResize(BannerResizeProperties resizeProperties);
}
