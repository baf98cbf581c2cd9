/*
 * Stand-in for the Garvevo mobile ad SDK, which no registry serves: what an interstitial tells
 * the app about its ad.
 */
package com.garvevo.mobilesdk.publisher.view;

public abstract class GarvevoInterstitialViewCallback {

    public abstract void onAdDismiss();

    public abstract void onAdLeave();

    public abstract void onAdDefault();

    public abstract void onAdSuccess();

    public abstract void onAdFailure();

    public abstract void onCustomMediation();

    public abstract boolean shouldInterceptLandingPageOpening(String url,
            OpenLandingPageListener.NonModalLandingPageHandlerCallback callback);
}
