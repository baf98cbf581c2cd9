/*
 * Stand-in for the Garvevo mobile ad SDK, which no registry serves: a full-screen ad view (see
 * GarvevoAdView) that reports to an interstitial callback; a tap on the placeholder dismisses it.
 */
package com.garvevo.mobilesdk.publisher.view;

import android.content.Context;
import android.view.View;

public class GarvevoInterstitialView extends GarvevoAdView {

    private GarvevoInterstitialViewCallback viewCallback;

    public GarvevoInterstitialView(Context context) {
        super(context);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stop();
                if (viewCallback != null) {
                    viewCallback.onAdDismiss();
                }
            }
        });
    }

    public void setViewCallback(GarvevoInterstitialViewCallback viewCallback) {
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
