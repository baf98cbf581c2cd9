/*
 * Stand-in for the Garvevo mobile ad SDK, which no registry serves: an ad view. Ads are not
 * fetched; load() shows a plain "Ad" placeholder when the configuration names an ad server and a
 * placement, and reports the outcome to the view's callback.
 */
package com.garvevo.mobilesdk.publisher.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.configuration.GarvevoAdConfiguration;
import com.garvevo.mobilesdk.publisher.configuration.GenericAdConfiguration;

public abstract class GarvevoAdView<C extends GarvevoAdViewCallback> extends FrameLayout {

    private BaseAdConfiguration adConfiguration;
    private TextView placeholder;
    protected C viewCallback;

    protected GarvevoAdView(Context context, C viewCallback) {
        super(context);
        this.viewCallback = viewCallback;
    }

    public void setViewCallback(C viewCallback) {
        this.viewCallback = viewCallback;
    }

    public void setAdConfiguration(BaseAdConfiguration adConfiguration) {
        this.adConfiguration = adConfiguration;
    }

    public BaseAdConfiguration getAdConfiguration() {
        return adConfiguration;
    }

    public void load() {
        if (adConfiguration == null || TextUtils.isEmpty(adConfiguration.getDomain())) {
            post(new Runnable() {
                @Override
                public void run() {
                    viewCallback.onAdFailure();
                }
            });
            return;
        }
        if (!hasPlacement(adConfiguration)) {
            post(new Runnable() {
                @Override
                public void run() {
                    viewCallback.onAdDefault();
                }
            });
            return;
        }
        if (placeholder == null) {
            placeholder = new TextView(getContext());
            placeholder.setText("Ad");
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setTextColor(Color.rgb(0x33, 0x33, 0x33));
            placeholder.setBackgroundColor(Color.rgb(0xDD, 0xDD, 0xDD));
            addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        placeholder.setVisibility(View.VISIBLE);
        post(new Runnable() {
            @Override
            public void run() {
                viewCallback.onAdSuccess();
            }
        });
    }

    public void stop() {
        if (placeholder != null) {
            placeholder.setVisibility(View.GONE);
        }
    }

    private static boolean hasPlacement(BaseAdConfiguration config) {
        if (config instanceof GenericAdConfiguration) {
            return !TextUtils.isEmpty(((GenericAdConfiguration) config).getMpID());
        }
        if (config instanceof GarvevoAdConfiguration) {
            return !TextUtils.isEmpty(((GarvevoAdConfiguration) config).getAlias());
        }
        return false;
    }
}
