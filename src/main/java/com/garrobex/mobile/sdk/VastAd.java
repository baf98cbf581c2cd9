/*
 * Represents the result of parsing one VAST document: either an inline ad with a media URL and
 * click-through, or a wrapper pointing to another VAST document, plus tracking URLs and display
 * flags. merge combines an ad that is already loaded with the ad fetched from its wrapper URL,
 * concatenating the tracking lists so that events are reported for every level of the chain.
 * TrackingUrls turns the parser's event map into fixed arrays that are never null and builds
 * merged copies. The attached AdInfo is the only field that can be reassigned.
 */
package com.garrobex.mobile.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garrobex.mobile.sdk.annotations.PrivateApi;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@PrivateApi
public class VastAd {
    @NonNull public final String adId;
    @Nullable public final String mediaUrl;
    @Nullable public final String clickThrough;
    /**
     * Set only by the wrapper constructor; the inline constructor leaves it null, and this is how
     * VastAdLoader tells a wrapper from an inline ad.
     */
    @Nullable public final String wrapperUrl;
    public final boolean scalable;
    public final boolean maintainAspectRatio;
    @NonNull public final TrackingUrls trackingUrls;
    /**
     * Defaults to an empty AdInfo so getAdInfo never returns null; loaders replace it with the
     * response entry.
     */
    @NonNull private AdInfo adInfo = new AdInfo();

    public VastAd(@Nullable final String mediaUrl, @Nullable final String clickThrough,
                  @NonNull final TrackingUrls trackingUrls,
                  final boolean scalable, final boolean maintainAspectRatio, @NonNull final String adId) {
        this.trackingUrls = trackingUrls;
        this.mediaUrl = mediaUrl;
        this.clickThrough = clickThrough;
        this.wrapperUrl = null;
        this.scalable = scalable;
        this.maintainAspectRatio = maintainAspectRatio;
        this.adId = adId;
    }

    /**
     * Wrapper form: mediaUrl and clickThrough stay null.
     */
    public VastAd(@Nullable final String wrapperUrl, @NonNull final TrackingUrls trackingUrls,
                  final boolean scalable, final boolean maintainAspectRatio, @NonNull final String adId) {
        this.trackingUrls = trackingUrls;
        this.mediaUrl = null;
        this.clickThrough = null;
        this.wrapperUrl = wrapperUrl;
        this.scalable = scalable;
        this.maintainAspectRatio = maintainAspectRatio;
        this.adId = adId;
    }

    /**
     * Returns this unchanged when wrapperAd is null. Otherwise it builds a new ad: each tracking
     * list holds this ad's entries followed by wrapperAd's; the ad id, media URL and wrapper URL
     * come from wrapperAd; scalable, maintainAspectRatio and AdInfo come from this ad. For
     * example, merging an ad that has 1 impression URL with a fetched ad that has 2 gives 3, with
     * this ad's URL first.
     */
    @NonNull
    public VastAd merge(@Nullable VastAd wrapperAd) {
        VastAd result = this;
        if (wrapperAd != null) {
            final TrackingUrls mergedTracking = new TrackingUrls(this.trackingUrls, wrapperAd.trackingUrls);
            // An inline wrapperAd ends the chain; otherwise the result stays a wrapper pointing to
            // wrapperAd's next URL, so the loader can keep following it.
            if (wrapperAd.mediaUrl != null) {
                result = new VastAd(wrapperAd.mediaUrl, wrapperAd.clickThrough, mergedTracking, scalable, maintainAspectRatio, wrapperAd.adId);
            } else {
                result = new VastAd(wrapperAd.wrapperUrl, mergedTracking, scalable, maintainAspectRatio, wrapperAd.adId);
            }
            // Carries over the original AdInfo, because the fetched ad was built with a new empty
            // one.
            result.setAdInfo(this.adInfo);
        }

        return result;
    }

    @NonNull
    public AdInfo getAdInfo() {
        return adInfo;
    }

    public void setAdInfo(@NonNull AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    @PrivateApi
    public static class TrackingUrls {
        @NonNull
        public final String[] impressionUrls;
        @NonNull
        public final String[] errorUrls;
        @NonNull
        public final String[] clickTrackingUrls;
        @NonNull
        public final String[] creativeViewUrls;
        @NonNull
        public final String[] startUrls;
        @NonNull
        public final String[] firstQuartileUrls;
        @NonNull
        public final String[] midpointUrls;
        @NonNull
        public final String[] thirdQuartileUrls;
        @NonNull
        public final String[] completeUrls;
        @NonNull
        public final String[] pauseUrls;
        @NonNull
        public final String[] resumeUrls;

        /**
         * Keys are element names for Impression, Error and ClickTracking, and Tracking event
         * attribute values for the rest; a missing key gives an empty array and any other key is
         * ignored.
         */
        public TrackingUrls(@NonNull final HashMap<String, List<String>> map) {
            // One zero-length array serves both as the toArray type hint and as the value for
            // every missing key.
            final String[] tmp = new String[0];
            this.impressionUrls = map.containsKey("Impression") ? map.get("Impression").toArray(tmp) : tmp;
            this.errorUrls = map.containsKey("Error") ? map.get("Error").toArray(tmp) : tmp;
            this.clickTrackingUrls = map.containsKey("ClickTracking") ? map.get("ClickTracking").toArray(tmp) : tmp;
            this.creativeViewUrls = map.containsKey("creativeView") ? map.get("creativeView").toArray(tmp) : tmp;
            this.startUrls = map.containsKey("start") ? map.get("start").toArray(tmp) : tmp;
            this.firstQuartileUrls = map.containsKey("firstQuartile") ? map.get("firstQuartile").toArray(tmp) : tmp;
            this.midpointUrls = map.containsKey("midpoint") ? map.get("midpoint").toArray(tmp) : tmp;
            this.thirdQuartileUrls = map.containsKey("thirdQuartile") ? map.get("thirdQuartile").toArray(tmp) : tmp;
            this.completeUrls = map.containsKey("complete") ? map.get("complete").toArray(tmp) : tmp;
            this.pauseUrls = map.containsKey("pause") ? map.get("pause").toArray(tmp) : tmp;
            this.resumeUrls = map.containsKey("resume") ? map.get("resume").toArray(tmp) : tmp;
        }

        /**
         * Each field is thisTracking's URLs followed by wrapperTracking's, in new arrays; neither
         * input is modified.
         */
        private TrackingUrls(@NonNull final TrackingUrls thisTracking, @NonNull final TrackingUrls wrapperTracking) {
            this.impressionUrls = concat(thisTracking.impressionUrls, wrapperTracking.impressionUrls);
            this.errorUrls = concat(thisTracking.errorUrls, wrapperTracking.errorUrls);
            this.clickTrackingUrls = concat(thisTracking.clickTrackingUrls, wrapperTracking.clickTrackingUrls);
            this.creativeViewUrls = concat(thisTracking.creativeViewUrls, wrapperTracking.creativeViewUrls);
            this.startUrls = concat(thisTracking.startUrls, wrapperTracking.startUrls);
            this.firstQuartileUrls = concat(thisTracking.firstQuartileUrls, wrapperTracking.firstQuartileUrls);
            this.midpointUrls = concat(thisTracking.midpointUrls, wrapperTracking.midpointUrls);
            this.thirdQuartileUrls = concat(thisTracking.thirdQuartileUrls, wrapperTracking.thirdQuartileUrls);
            this.completeUrls = concat(thisTracking.completeUrls, wrapperTracking.completeUrls);
            this.pauseUrls = concat(thisTracking.pauseUrls, wrapperTracking.pauseUrls);
            this.resumeUrls = concat(thisTracking.resumeUrls, wrapperTracking.resumeUrls);
        }

        /**
         * Copies a into a longer array, then appends b; for example, [x] and [y, z] give [x, y,
         * z].
         */
        @NonNull
        private String[] concat(@NonNull String[] a, @NonNull String[] b) {
            String[] result = Arrays.copyOf(a, a.length + b.length);
            System.arraycopy(b, 0, result, a.length, b.length);
            return result;
        }
    }
}
