/*
 * Stand-in for the Garvevo mobile ad SDK, which no registry serves: what every ad view tells the
 * app about its ad (the banner and interstitial callbacks add their own).
 */
package com.garvevo.mobilesdk.publisher.view;

public abstract class GarvevoAdViewCallback {

    public abstract void onAdDefault();

    public abstract void onAdFailure();

    public abstract void onAdLeave();

    public abstract void onAdSuccess();

    public abstract boolean shouldInterceptLandingPageOpening(String url,
            OpenLandingPageListener.NonModalLandingPageHandlerCallback callback);

    public abstract void onCustomMediation();
}
