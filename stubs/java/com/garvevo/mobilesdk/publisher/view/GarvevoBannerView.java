/*
 * Stand-in for the Garvevo mobile ad SDK, which no registry serves: a banner ad view (see
 * GarvevoAdView) that reports to a banner callback.
 */
package com.garvevo.mobilesdk.publisher.view;

import android.content.Context;

public class GarvevoBannerView extends GarvevoAdView {

    private GarvevoBannerViewCallback viewCallback;

    public GarvevoBannerView(Context context) {
        super(context);
    }

    public void setViewCallback(GarvevoBannerViewCallback viewCallback) {
        this.viewCallback = viewCallback;
    }

    @Override
    protected void onAdShown() {
        if (viewCallback != null) {
            viewCallback.onAdSuccess();
        }
    }

    @Override
    protected void onAdDefaulted() {
        if (viewCallback != null) {
            viewCallback.onAdDefault();
        }
    }

    @Override
    protected void onAdFailed() {
        if (viewCallback != null) {
            viewCallback.onAdFailure();
        }
    }
}
