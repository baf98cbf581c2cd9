/*
 * Stand-in for the Garvevo mobile ad SDK, which no registry serves: what an interstitial tells
 * the app about its ad.
 */
package com.garvevo.mobilesdk.publisher.view;

public abstract class GarvevoInterstitialViewCallback extends GarvevoAdViewCallback {

    public abstract void onAdDismiss();
}
