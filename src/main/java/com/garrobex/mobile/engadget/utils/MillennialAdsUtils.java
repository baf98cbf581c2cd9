/*
 * Sets up the ad SDK's site id and builds two banner-size inline ads inside a given container
 * view. The feed ad gets its listener before its request, shows the container only when a request
 * succeeds, and refreshes every 30000 ms. The article ad reserves height first, requests straight
 * away with a refresh interval of zero, and reports clicks through MetricsHelper. Each method
 * catches MMException and only logs it, so callers get no failure signal.
 */
package com.garrobex.mobile.engadget.utils;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.millennialmedia.AppInfo;
import com.millennialmedia.InlineAd;
import com.millennialmedia.MMException;
import com.millennialmedia.MMSDK;
import com.millennialmedia.internal.utils.ThreadUtils;

/**
 * Utility methods for MM ads
 */
public class MillennialAdsUtils {

    private static final String TAG = MillennialAdsUtils.class.getSimpleName();

    /**
     * Site id handed to the SDK through AppInfo; it is private, while the placement ids below are
     * public.
     */
    private static final String SITE_ID = "YOUR_MM_SITE_ID";
    /**
     * Placement ids choose the ad unit a request fills: the feed ad uses INLINE_PLACEMENT_ID and
     * the article ad ARTICLE_PLACEMENT_ID.
     */
    public static final String INLINE_PLACEMENT_ID = "YOUR_INLINE_PLACEMENT_ID";
    public static final String INLINE_PLACEMENT_TEST_ID = "YOUR_INLINE_PLACEMENT_TEST_ID";
    public static final String NATIVE_PLACEMENT_ID = "YOUR_NATIVE_PLACEMENT_ID";
    public static final String ARTICLE_PLACEMENT_ID = "YOUR_ARTICLE_PLACEMENT_ID";
    public static final String FAN_PLACEMENT_ID = "YOUR_FAN_PLACEMENT_ID";

    public static void setAppInfoAndSiteID() {
        final AppInfo appInfo = new AppInfo();
        appInfo.setSiteId(SITE_ID);
        try {
            // A rejected AppInfo is logged at error level and not rethrown.
            MMSDK.setAppInfo(appInfo);
        } catch (MMException exception) {
            Log.e(TAG, "Error initializing the MM SDK", exception);
        }
    }

    /**
     * Creates a MM Inline Ad
     */
    public static void createInlineAdAndSetListeners(final View adContainer, final Context ctx) {
        try {
            // adContainer must be a ViewGroup, as the cast requires; createInstance failures
            // arrive as MMException and are logged below.
            InlineAd inlineAd = InlineAd.createInstance(INLINE_PLACEMENT_ID, (ViewGroup) adContainer);

            // The listener is attached before setMetadataAndRequestAd issues the request, so the
            // success callback can reveal the container.
            inlineAd.setListener(new InlineAd.InlineListener() {
                @Override
                public void onRequestSucceeded(InlineAd inlineAd) {
                    // The visibility change is posted to the UI thread rather than assuming the
                    // callback runs there.
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The container becomes visible only after a successful request;
                            // nothing in this listener changes visibility on failure.
                            adContainer.setVisibility(View.VISIBLE);
                        }
                    });

                    Log.i(TAG, "Inline Ad loaded.");
                }

                @Override
                public void onRequestFailed(InlineAd inlineAd, InlineAd.InlineErrorStatus inlineErrorStatus) {

                }

                @Override
                public void onClicked(InlineAd inlineAd) {
                    Log.i(TAG, "Inline Ad clicked.");
                }

                @Override
                public void onResize(InlineAd inlineAd, int width, int height) {
                    Log.i(TAG, "Inline Ad starting resize.");
                }

                @Override
                public void onResized(InlineAd inlineAd, int width, int height, boolean toOriginalSize) {
                    Log.i(TAG, "Inline Ad resized.");
                }

                @Override
                public void onExpanded(InlineAd inlineAd) {
                    Log.i(TAG, "Inline Ad expanded.");
                }

                @Override
                public void onCollapsed(InlineAd inlineAd) {
                    Log.i(TAG, "Inline Ad collapsed.");
                }

                @Override
                public void onAdLeftApplication(InlineAd inlineAd) {
                    Log.i(TAG, "Inline Ad left application.");
                }
            });

            // Sets metadata and request ad
            setMetadataAndRequestAd(inlineAd, ctx);
        } catch (MMException exception) {
            Log.e(TAG, "Error creating inline ad", exception);
        }
    }

    public static void setMetadataAndRequestAd(InlineAd inlineAd, Context context) {
        // A null ad is ignored; context is not read here.
        if (inlineAd != null) {
            // 30000 ms gives the feed ad a new request every 30 seconds.
            inlineAd.setRefreshInterval(30000);

            // Both ads in this file request the BANNER size.
            InlineAd.InlineAdMetadata metadata = new InlineAd.InlineAdMetadata().setAdSize(InlineAd.AdSize.BANNER);
            inlineAd.request(metadata);
        }
    }

    public static void createArticleInlineAd(final View adContainer, Context context) {
        try {
            // Reserves 120 pixels of height in the container before any ad has loaded.
            adContainer.setMinimumHeight(120);
            InlineAd inlineAd = InlineAd.createInstance(ARTICLE_PLACEMENT_ID, (ViewGroup) adContainer);

            InlineAd.InlineAdMetadata metadata = new InlineAd.InlineAdMetadata().setAdSize(InlineAd.AdSize.BANNER);
            inlineAd.request(metadata);
            // Zero, unlike the feed ad's 30000, sets no periodic refresh for the article ad; it is
            // applied after the request here.
            inlineAd.setRefreshInterval(0);

            inlineAd.setListener(new InlineAd.InlineListener() {
                @Override
                public void onRequestSucceeded(InlineAd inlineAd) {
                    Log.i(TAG, "Inline Ad loaded.");
                }

                @Override
                public void onRequestFailed(InlineAd inlineAd, InlineAd.InlineErrorStatus inlineErrorStatus) {
                    Log.i(TAG, "Error is " + inlineErrorStatus.toString());
                }

                @Override
                public void onClicked(InlineAd inlineAd) {
                    Log.i(TAG, "Inline Ad clicked.");
                    // Uses the single-argument trackEvent, so the click reaches Answers as a plain
                    // custom event and OathAnalytics as " Inline Ad Selected".
                    MetricsHelper.trackEvent(MetricsHelper.INLINE_AD_SELECTED);
                }

                @Override
                public void onResize(InlineAd inlineAd, int width, int height) {
                    Log.i(TAG, "Inline Ad starting resize.");
                }

                @Override
                public void onResized(InlineAd inlineAd, int width, int height, boolean toOriginalSize) {
                    Log.i(TAG, "Inline Ad resized.");
                }

                @Override
                public void onExpanded(InlineAd inlineAd) {
                    Log.i(TAG, "Inline Ad expanded.");
                }

                @Override
                public void onCollapsed(InlineAd inlineAd) {
                    Log.i(TAG, "Inline Ad collapsed.");
                }

                @Override
                public void onAdLeftApplication(InlineAd inlineAd) {
                    Log.i(TAG, "Inline Ad left application.");
                }
            });
        } catch (MMException exception) {
            // Creation or request errors are logged, leaving the container with its reserved
            // height and no ad.
            Log.e(TAG, "Error creating inline ad", exception);
        }
    }
}
