/*
 * Stand-in for the Millennial Media ad SDK, which no registry serves: an inline ad placement.
 * A request puts a plain placeholder view of the requested size into the ad container (no
 * network) and reports success to the listener on the main thread; a tap on it is reported as a
 * click. There is no refresh.
 */
package com.millennialmedia;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class InlineAd {

    public interface InlineListener {

        void onRequestSucceeded(InlineAd inlineAd);

        void onRequestFailed(InlineAd inlineAd, InlineErrorStatus errorStatus);

        void onClicked(InlineAd inlineAd);

        void onResize(InlineAd inlineAd, int width, int height);

        void onResized(InlineAd inlineAd, int width, int height, boolean toOriginalSize);

        void onExpanded(InlineAd inlineAd);

        void onCollapsed(InlineAd inlineAd);

        void onAdLeftApplication(InlineAd inlineAd);
    }

    public static class InlineErrorStatus {

        private final String mDescription;

        InlineErrorStatus(String description) {
            mDescription = description;
        }

        @Override
        public String toString() {
            return mDescription;
        }
    }

    /**
     * Width and height in dips.
     */
    public static class AdSize {

        public static final AdSize BANNER = new AdSize(320, 50);

        public final int width;
        public final int height;

        public AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static class InlineAdMetadata {

        private AdSize mAdSize = AdSize.BANNER;

        public InlineAdMetadata setAdSize(AdSize adSize) {
            mAdSize = adSize;
            return this;
        }
    }

    private final String mPlacementId;
    private final ViewGroup mContainer;
    private InlineListener mListener;
    private int mRefreshInterval;

    private InlineAd(String placementId, ViewGroup container) {
        mPlacementId = placementId;
        mContainer = container;
    }

    public static InlineAd createInstance(String placementId, ViewGroup container) throws MMException {
        if (!MMSDK.isInitialized()) {
            throw new MMException("The SDK must be initialized before an ad is created");
        }
        if (container == null) {
            throw new MMException("An inline ad needs a container");
        }
        return new InlineAd(placementId, container);
    }

    public void setListener(InlineListener listener) {
        mListener = listener;
    }

    /**
     * Kept as given; with no ad network there is nothing new to refresh to.
     */
    public void setRefreshInterval(int refreshInterval) {
        mRefreshInterval = refreshInterval;
    }

    /**
     * Answers later on the main thread, so a listener set just after the request still hears it.
     */
    public void request(final InlineAdMetadata metadata) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showPlaceholder(metadata != null ? metadata.mAdSize : AdSize.BANNER);
                if (mListener != null) {
                    mListener.onRequestSucceeded(InlineAd.this);
                }
            }
        });
    }

    private void showPlaceholder(AdSize adSize) {
        TextView placeholder = new TextView(mContainer.getContext());
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.DKGRAY);
        placeholder.setBackgroundColor(Color.LTGRAY);
        placeholder.setContentDescription("Ad placeholder " + mPlacementId);
        placeholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClicked(InlineAd.this);
                }
            }
        });
        float density = mContainer.getResources().getDisplayMetrics().density;
        mContainer.removeAllViews();
        mContainer.addView(placeholder, new ViewGroup.LayoutParams(
                Math.round(adSize.width * density), Math.round(adSize.height * density)));
    }
}
