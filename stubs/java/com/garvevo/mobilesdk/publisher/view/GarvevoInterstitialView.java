/*
 * Stand-in for the Garvevo mobile ad SDK, which no registry serves: a full-screen ad view (see
 * GarvevoAdView) that reports to an interstitial callback, a do-nothing one until the app sets its
 * own; a tap on the placeholder dismisses it.
 */
package com.garvevo.mobilesdk.publisher.view;

import android.content.Context;
import android.view.View;

import com.garvevo.mobilesdk.publisher.view.internal.DummyGarvevoInterstitialViewCallback;

public class GarvevoInterstitialView extends GarvevoAdView<GarvevoInterstitialViewCallback> {

    public GarvevoInterstitialView(Context context) {
        super(context, new DummyGarvevoInterstitialViewCallback());
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stop();
                viewCallback.onAdDismiss();
            }
        });
    }
}
