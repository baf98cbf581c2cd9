/*
 * Stand-in for the Garvevo mobile ad SDK, which no registry serves: a banner ad view (see
 * GarvevoAdView) that reports to a banner callback, a do-nothing one until the app sets its own.
 */
package com.garvevo.mobilesdk.publisher.view;

import android.content.Context;

import com.garvevo.mobilesdk.publisher.view.internal.DummyGarvevoBannerViewCallback;

public class GarvevoBannerView extends GarvevoAdView<GarvevoBannerViewCallback> {

    public GarvevoBannerView(Context context) {
        super(context, new DummyGarvevoBannerViewCallback());
    }
}
