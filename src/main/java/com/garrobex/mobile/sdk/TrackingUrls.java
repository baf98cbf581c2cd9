/*
 * Builds relative query-string URLs for tracking pixel requests, with one nested builder per
 * endpoint path ending in .gif. Each builder owns a private list of encoded name=value strings.
 * Every with-method appends one pair through addParam or addOptionalParam and returns the builder
 * for chaining, and toUrl joins the list with & after the fixed path and ?. Pairs appear in call
 * order, and repeated calls add repeated keys. Nothing checks that the methods marked @NonNull
 * were ever called: @Nullable methods drop their pair on a null value, while @NonNull ones write
 * it apart from the encoding failure addParam skips.
 */
package com.garrobex.mobile.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Builders for constructing tracking URLs.
 */
public final class TrackingUrls {

    /**
     * Concatenates the string form of each token with delimiter between neighbours, never before
     * the first token or after the last. StringBuilder.append(Object) goes through String.valueOf,
     * so a null token shows up as the text null. Example: delimiter & with tokens a=1, b=2, c=3
     * gives a=1&b=2&c=3; a single token gives just that token; an empty iterable gives the empty
     * string. The builders pass their own lists of already-encoded pairs, so join adds no escaping
     * of its own.
     */
    @NonNull
    public static String join(CharSequence delimiter, Iterable tokens) {
        StringBuilder sb = new StringBuilder();
        // Flag that holds back the delimiter for the first token only; once cleared it stays
        // false, so every later token is preceded by exactly one delimiter.
        boolean firstTime = true;
        for (Object token : tokens) {
            if (firstTime) {
                firstTime = false;
            } else {
                // The delimiter is written before a token rather than after it, which is why no
                // trailing & appears and no final trim is needed.
                sb.append(delimiter);
            }
            sb.append(token);
        }
        return sb.toString();
    }

    static void addOptionalParam(ArrayList<String> params, @Nullable String name, @Nullable String value) {
        if (name != null && value != null) {
            addParam(params, name, value);
        }
    }

    /**
     * Percent-encodes name and value separately with URLEncoder in UTF-8 and stores them as one
     * name=value string, so characters that mean something in a query string cannot split the
     * pair. Example: name vid and value a b&c/d become vid=a+b%26c%2Fd. Spaces turn into +, while
     * letters, digits, '.', '-', '*' and '_' stay as they are, which keeps keys such as
     * m.fwsitesection and app_id unchanged. No null check happens here; values that may be null go
     * through addOptionalParam instead.
     */
    static void addParam(ArrayList<String> params, @NonNull String name, @NonNull String value) {
        try {
            // The literal '=' is placed between the two encoded halves, so any = inside the value
            // is already %3D and the separator stays unambiguous.
            params.add(URLEncoder.encode(name, "UTF-8") + '=' + URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException ignored) {
            // Only possible error is not supporting UTF-8; the parameter is then skipped
        }
    }


    /**
     * Accumulates parameters for the heartbeat pixel, the only builder here whose path sits under
     * lstr/ rather than trk/ or ads/. Only pid, bcid and cb are passed through addParam; every
     * other field, app_id included, is dropped when null. The list only grows and there is no
     * reset, so reusing an instance carries all earlier pairs into the next toUrl.
     */
    public static final class HeartbeatUrlBuilder {
        /**
         * Encoded name=value strings in call order, filled by the with-methods and read by toUrl.
         * The reference is final and starts as an empty list, so it is only ever appended to,
         * never replaced.
         */
        private final ArrayList<String> params = new ArrayList<>();

        /**
         * Returns a relative path with no scheme or host and the query after ?. With no pairs
         * added it returns lstr/heartbeat.gif? with nothing after the mark; after withPid("7")
         * then withCacheBuster("42") it returns lstr/heartbeat.gif?pid=7&cb=42. The list is read,
         * not cleared, so two toUrl calls with no with-calls between them give the same string.
         */
        public String toUrl() {
            return "lstr/heartbeat.gif?" + join("&", params);
        }

        /**
         * Written through addParam; calling it twice produces two pid pairs, because the list
         * keeps duplicates and toUrl emits all of them in call order.
         */
        @NonNull
        public HeartbeatUrlBuilder withPid(@NonNull String value) {
            addParam(params, "pid", value);
            return this;
        }

        /**
         * A null value means no bid key at all; an empty string, by contrast, still produces bid=
         * .
         */
        @NonNull
        public HeartbeatUrlBuilder withBidId(@Nullable String value) {
            addOptionalParam(params, "bid", value);
            return this;
        }

        @NonNull
        public HeartbeatUrlBuilder withVideoId(@Nullable String value) {
            addOptionalParam(params, "vid", value);
            return this;
        }

        /**
         * bcid, like pid and cb, is written by addParam in this builder whenever its method is
         * called.
         */
        @NonNull
        public HeartbeatUrlBuilder withBcid(@NonNull String value) {
            addParam(params, "bcid", value);
            return this;
        }

        @NonNull
        public HeartbeatUrlBuilder withRandom(@Nullable String value) {
            addOptionalParam(params, "r", value);
            return this;
        }

        @NonNull
        public HeartbeatUrlBuilder withPageType(@Nullable String value) {
            addOptionalParam(params, "pt", value);
            return this;
        }

        @NonNull
        public HeartbeatUrlBuilder withPageView(@Nullable String value) {
            addOptionalParam(params, "pv", value);
            return this;
        }

        @NonNull
        public HeartbeatUrlBuilder withSessionId(@Nullable String value) {
            addOptionalParam(params, "sid", value);
            return this;
        }

        @NonNull
        public HeartbeatUrlBuilder withVvUid(@Nullable String value) {
            addOptionalParam(params, "vvuid", value);
            return this;
        }

        /**
         * Optional in this builder, unlike most builders below, where app_id goes through
         * addParam; a null app id here leaves the key out without any signal.
         */
        @NonNull
        public HeartbeatUrlBuilder withAppId(@Nullable String value) {
            addOptionalParam(params, "app_id", value);
            return this;
        }

        @NonNull
        public HeartbeatUrlBuilder withConversionType(@Nullable String value) {
            addOptionalParam(params, "cvt", value);
            return this;
        }

        @NonNull
        public HeartbeatUrlBuilder withTime(@Nullable String value) {
            addOptionalParam(params, "t", value);
            return this;
        }

        @NonNull
        public HeartbeatUrlBuilder withSequence(@Nullable String value) {
            addOptionalParam(params, "seq", value);
            return this;
        }

        @NonNull
        public HeartbeatUrlBuilder withWidth(@Nullable String value) {
            addOptionalParam(params, "w", value);
            return this;
        }

        @NonNull
        public HeartbeatUrlBuilder withHeight(@Nullable String value) {
            addOptionalParam(params, "h", value);
            return this;
        }

        @NonNull
        public HeartbeatUrlBuilder withVideoPosition(@Nullable String value) {
            // vpt, bft and bit are free-form strings; the builder does no number formatting, so
            // the caller's text is exactly what gets encoded.
            addOptionalParam(params, "vpt", value);
            return this;
        }

        @NonNull
        public HeartbeatUrlBuilder withBufferTime(@Nullable String value) {
            addOptionalParam(params, "bft", value);
            return this;
        }

        @NonNull
        public HeartbeatUrlBuilder withBitrate(@Nullable String value) {
            addOptionalParam(params, "bit", value);
            return this;
        }

        @NonNull
        public HeartbeatUrlBuilder withVideoCdn(@Nullable String value) {
            addOptionalParam(params, "vcdn", value);
            return this;
        }

        /**
         * The cb value is taken as given and not generated here, so two builders fed the same
         * value yield identical cb pairs.
         */
        @NonNull
        public HeartbeatUrlBuilder withCacheBuster(@NonNull String value) {
            addParam(params, "cb", value);
            return this;
        }

        @NonNull
        public HeartbeatUrlBuilder withFwSiteSection(@Nullable String value) {
            addOptionalParam(params, "m.fwsitesection", value);
            return this;
        }

        /**
         * Writes apid, a different key from the app_id written by withAppId; both can appear in
         * one URL.
         */
        @NonNull
        public HeartbeatUrlBuilder withApId(@Nullable String value) {
            addOptionalParam(params, "apid", value);
            return this;
        }

        /**
         * The dots in p.vw.sound are not percent-encoded by URLEncoder, so the key reaches the URL
         * exactly as written here.
         */
        @NonNull
        public HeartbeatUrlBuilder withVideoSound(@Nullable String value) {
            addOptionalParam(params, "p.vw.sound", value);
            return this;
        }

    }


    /**
     * Builds the trk/video-3sec.gif query. Unlike the heartbeat builder, vid and app_id go through
     * addParam here, so together with pid, bcid and cb they are written whenever their methods are
     * called. It shares the buffer, bitrate, CDN, apid and sound keys with the heartbeat builder
     * but offers no width, height or time method.
     */
    public static final class VideoThreeSecBuilder {
        /**
         * Per-instance list; separate builder objects never share pairs.
         */
        private final ArrayList<String> params = new ArrayList<>();

        /**
         * Same joining as every builder: fixed path, ?, then the pairs separated by &. Example:
         * withVideoId("v 1") then withPid("3") gives trk/video-3sec.gif?vid=v+1&pid=3, the order
         * following the calls, not the order of the methods in this class.
         */
        public String toUrl() {
            return "trk/video-3sec.gif?" + join("&", params);
        }

        @NonNull
        public VideoThreeSecBuilder withPid(@NonNull String value) {
            addParam(params, "pid", value);
            return this;
        }

        @NonNull
        public VideoThreeSecBuilder withBidId(@Nullable String value) {
            addOptionalParam(params, "bid", value);
            return this;
        }

        @NonNull
        public VideoThreeSecBuilder withBcid(@NonNull String value) {
            addParam(params, "bcid", value);
            return this;
        }

        @NonNull
        public VideoThreeSecBuilder withVideoId(@NonNull String value) {
            addParam(params, "vid", value);
            return this;
        }

        @NonNull
        public VideoThreeSecBuilder withPageView(@Nullable String value) {
            addOptionalParam(params, "pv", value);
            return this;
        }

        @NonNull
        public VideoThreeSecBuilder withSessionId(@Nullable String value) {
            addOptionalParam(params, "sid", value);
            return this;
        }

        @NonNull
        public VideoThreeSecBuilder withSequence(@Nullable String value) {
            addOptionalParam(params, "seq", value);
            return this;
        }

        /**
         * r stays optional here, as in the heartbeat, ad-start and ad-request builders; every
         * other builder passes r through addParam.
         */
        @NonNull
        public VideoThreeSecBuilder withRandom(@Nullable String value) {
            addOptionalParam(params, "r", value);
            return this;
        }

        @NonNull
        public VideoThreeSecBuilder withVideoPosition(@Nullable String value) {
            addOptionalParam(params, "vpt", value);
            return this;
        }

        @NonNull
        public VideoThreeSecBuilder withPageType(@Nullable String value) {
            addOptionalParam(params, "pt", value);
            return this;
        }

        @NonNull
        public VideoThreeSecBuilder withCacheBuster(@NonNull String value) {
            addParam(params, "cb", value);
            return this;
        }

        /**
         * app_id is written through addParam in this builder, not dropped on null as in the
         * heartbeat builder.
         */
        @NonNull
        public VideoThreeSecBuilder withAppId(@NonNull String value) {
            addParam(params, "app_id", value);
            return this;
        }

        @NonNull
        public VideoThreeSecBuilder withVvUid(@Nullable String value) {
            addOptionalParam(params, "vvuid", value);
            return this;
        }

        @NonNull
        public VideoThreeSecBuilder withFwSiteSection(@Nullable String value) {
            addOptionalParam(params, "m.fwsitesection", value);
            return this;
        }

        @NonNull
        public VideoThreeSecBuilder withBufferTime(@Nullable String value) {
            addOptionalParam(params, "bft", value);
            return this;
        }

        @NonNull
        public VideoThreeSecBuilder withBitrate(@Nullable String value) {
            addOptionalParam(params, "bit", value);
            return this;
        }

        @NonNull
        public VideoThreeSecBuilder withConversionType(@Nullable String value) {
            addOptionalParam(params, "cvt", value);
            return this;
        }

        @NonNull
        public VideoThreeSecBuilder withVideoCdn(@Nullable String value) {
            addOptionalParam(params, "vcdn", value);
            return this;
        }

        @NonNull
        public VideoThreeSecBuilder withApId(@Nullable String value) {
            addOptionalParam(params, "apid", value);
            return this;
        }

        /**
         * Same p.vw.sound key as the heartbeat builder, with its dots left unencoded.
         */
        @NonNull
        public VideoThreeSecBuilder withVideoSound(@Nullable String value) {
            addOptionalParam(params, "p.vw.sound", value);
            return this;
        }

    }


    /**
     * Builds the ads/ad-start.gif query, one of two builders under ads/. It accepts the same keys
     * as AdRequestBuilder further down, with the same split: app_id, pid and cb go through
     * addParam, while bcid, bid, rid, ps, r, uuid, vvuid and m.fwsitesection are left out when
     * null.
     */
    public static final class AdStartBuilder {
        private final ArrayList<String> params = new ArrayList<>();

        /**
         * Example: withAppId("a"), withPid("p"), withCacheBuster("1") gives
         * ads/ad-start.gif?app_id=a&pid=p&cb=1.
         */
        public String toUrl() {
            return "ads/ad-start.gif?" + join("&", params);
        }

        @NonNull
        public AdStartBuilder withAppId(@NonNull String value) {
            addParam(params, "app_id", value);
            return this;
        }

        /**
         * bcid is optional here and in AdRequestBuilder; every other builder passes bcid through
         * addParam.
         */
        @NonNull
        public AdStartBuilder withBcid(@Nullable String value) {
            addOptionalParam(params, "bcid", value);
            return this;
        }

        @NonNull
        public AdStartBuilder withPid(@NonNull String value) {
            addParam(params, "pid", value);
            return this;
        }

        @NonNull
        public AdStartBuilder withBidId(@Nullable String value) {
            addOptionalParam(params, "bid", value);
            return this;
        }

        @NonNull
        public AdStartBuilder withRequestId(@Nullable String value) {
            addOptionalParam(params, "rid", value);
            return this;
        }

        @NonNull
        public AdStartBuilder withPageSection(@Nullable String value) {
            addOptionalParam(params, "ps", value);
            return this;
        }

        @NonNull
        public AdStartBuilder withRandom(@Nullable String value) {
            addOptionalParam(params, "r", value);
            return this;
        }

        /**
         * uuid appears only in this builder and AdRequestBuilder, and it is a separate key from
         * the vvuid written by withVvUid.
         */
        @NonNull
        public AdStartBuilder withUuid(@Nullable String value) {
            addOptionalParam(params, "uuid", value);
            return this;
        }

        @NonNull
        public AdStartBuilder withVvUid(@Nullable String value) {
            addOptionalParam(params, "vvuid", value);
            return this;
        }

        @NonNull
        public AdStartBuilder withCacheBuster(@NonNull String value) {
            addParam(params, "cb", value);
            return this;
        }

        @NonNull
        public AdStartBuilder withFwSiteSection(@Nullable String value) {
            addOptionalParam(params, "m.fwsitesection", value);
            return this;
        }
    }


    /**
     * Builds the trk/display.gif query. Here r joins app_id, bcid, pid and cb as pairs written
     * through addParam, and dt, w and h are optional alongside the bid, session, page and vvuid
     * fields.
     */
    public static final class DisplayBuilder {
        private final ArrayList<String> params = new ArrayList<>();

        public String toUrl() {
            // Example: withWidth("300") then withHeight(null) gives trk/display.gif?w=300, since
            // the null height is dropped before it reaches the list.
            return "trk/display.gif?" + join("&", params);
        }

        @NonNull
        public DisplayBuilder withAppId(@NonNull String value) {
            addParam(params, "app_id", value);
            return this;
        }

        @NonNull
        public DisplayBuilder withBcid(@NonNull String value) {
            addParam(params, "bcid", value);
            return this;
        }

        @NonNull
        public DisplayBuilder withPid(@NonNull String value) {
            addParam(params, "pid", value);
            return this;
        }

        @NonNull
        public DisplayBuilder withBidId(@Nullable String value) {
            addOptionalParam(params, "bid", value);
            return this;
        }

        @NonNull
        public DisplayBuilder withSessionId(@Nullable String value) {
            addOptionalParam(params, "sid", value);
            return this;
        }

        /**
         * dt is written only by this builder and AdIssueBuilder.withDeviceType.
         */
        @NonNull
        public DisplayBuilder withDeviceType(@Nullable String value) {
            addOptionalParam(params, "dt", value);
            return this;
        }

        @NonNull
        public DisplayBuilder withWidth(@Nullable String value) {
            addOptionalParam(params, "w", value);
            return this;
        }

        @NonNull
        public DisplayBuilder withHeight(@Nullable String value) {
            addOptionalParam(params, "h", value);
            return this;
        }

        @NonNull
        public DisplayBuilder withPageType(@Nullable String value) {
            addOptionalParam(params, "pt", value);
            return this;
        }

        @NonNull
        public DisplayBuilder withPageView(@Nullable String value) {
            addOptionalParam(params, "pv", value);
            return this;
        }

        @NonNull
        public DisplayBuilder withRandom(@NonNull String value) {
            addParam(params, "r", value);
            return this;
        }

        @NonNull
        public DisplayBuilder withVvUid(@Nullable String value) {
            addOptionalParam(params, "vvuid", value);
            return this;
        }

        @NonNull
        public DisplayBuilder withCacheBuster(@NonNull String value) {
            addParam(params, "cb", value);
            return this;
        }

        @NonNull
        public DisplayBuilder withFwSiteSection(@Nullable String value) {
            addOptionalParam(params, "m.fwsitesection", value);
            return this;
        }
    }


    /**
     * Builds the trk/impression.gif query. Besides app_id, bcid, pid, r and cb written through
     * addParam, it has four optional keys: bid, pt, sid and m.fwsitesection. It offers no pv or
     * vvuid method, so those keys cannot appear in an impression URL.
     */
    public static final class ImpressionBuilder {
        private final ArrayList<String> params = new ArrayList<>();

        public String toUrl() {
            // Example: withPid("p"), withRandom("5"), withPageType(null) gives
            // trk/impression.gif?pid=p&r=5.
            return "trk/impression.gif?" + join("&", params);
        }

        @NonNull
        public ImpressionBuilder withAppId(@NonNull String value) {
            addParam(params, "app_id", value);
            return this;
        }

        @NonNull
        public ImpressionBuilder withBcid(@NonNull String value) {
            addParam(params, "bcid", value);
            return this;
        }

        @NonNull
        public ImpressionBuilder withPid(@NonNull String value) {
            addParam(params, "pid", value);
            return this;
        }

        @NonNull
        public ImpressionBuilder withBidId(@Nullable String value) {
            addOptionalParam(params, "bid", value);
            return this;
        }

        @NonNull
        public ImpressionBuilder withPageType(@Nullable String value) {
            addOptionalParam(params, "pt", value);
            return this;
        }

        @NonNull
        public ImpressionBuilder withSessionId(@Nullable String value) {
            addOptionalParam(params, "sid", value);
            return this;
        }

        @NonNull
        public ImpressionBuilder withRandom(@NonNull String value) {
            addParam(params, "r", value);
            return this;
        }

        @NonNull
        public ImpressionBuilder withCacheBuster(@NonNull String value) {
            addParam(params, "cb", value);
            return this;
        }

        @NonNull
        public ImpressionBuilder withFwSiteSection(@Nullable String value) {
            addOptionalParam(params, "m.fwsitesection", value);
            return this;
        }
    }


    /**
     * Builds the trk/mrc-ad-view.gif query, the builder with the most pairs written through
     * addParam: app_id, bcid, pid, v, ap, at, vstd, r and cb. vid, bid, pt, pv, sid, vvuid and
     * m.fwsitesection are dropped when null.
     */
    public static final class MrcAdViewBuilder {
        private final ArrayList<String> params = new ArrayList<>();

        public String toUrl() {
            // Example: withVersion("2") then withAdType("video") gives
            // trk/mrc-ad-view.gif?v=2&at=video; no defaults are added for keys never set.
            return "trk/mrc-ad-view.gif?" + join("&", params);
        }

        @NonNull
        public MrcAdViewBuilder withAppId(@NonNull String value) {
            addParam(params, "app_id", value);
            return this;
        }

        @NonNull
        public MrcAdViewBuilder withBcid(@NonNull String value) {
            addParam(params, "bcid", value);
            return this;
        }

        @NonNull
        public MrcAdViewBuilder withPid(@NonNull String value) {
            addParam(params, "pid", value);
            return this;
        }

        /**
         * v comes from the caller; nothing in this class fills it in.
         */
        @NonNull
        public MrcAdViewBuilder withVersion(@NonNull String value) {
            addParam(params, "v", value);
            return this;
        }

        /**
         * ap goes through addParam both here and in AdEngineFlowBuilder, the only two builders
         * that write it.
         */
        @NonNull
        public MrcAdViewBuilder withAdPlatform(@NonNull String value) {
            addParam(params, "ap", value);
            return this;
        }

        /**
         * at goes through addParam in every builder that offers it.
         */
        @NonNull
        public MrcAdViewBuilder withAdType(@NonNull String value) {
            addParam(params, "at", value);
            return this;
        }

        /**
         * vstd exists only in this builder.
         */
        @NonNull
        public MrcAdViewBuilder withVideoStandard(@NonNull String value) {
            addParam(params, "vstd", value);
            return this;
        }

        @NonNull
        public MrcAdViewBuilder withVideoId(@Nullable String value) {
            addOptionalParam(params, "vid", value);
            return this;
        }

        @NonNull
        public MrcAdViewBuilder withBidId(@Nullable String value) {
            addOptionalParam(params, "bid", value);
            return this;
        }

        @NonNull
        public MrcAdViewBuilder withPageType(@Nullable String value) {
            addOptionalParam(params, "pt", value);
            return this;
        }

        @NonNull
        public MrcAdViewBuilder withPageView(@Nullable String value) {
            addOptionalParam(params, "pv", value);
            return this;
        }

        @NonNull
        public MrcAdViewBuilder withSessionId(@Nullable String value) {
            addOptionalParam(params, "sid", value);
            return this;
        }

        @NonNull
        public MrcAdViewBuilder withRandom(@NonNull String value) {
            addParam(params, "r", value);
            return this;
        }

        @NonNull
        public MrcAdViewBuilder withVvUid(@Nullable String value) {
            addOptionalParam(params, "vvuid", value);
            return this;
        }

        @NonNull
        public MrcAdViewBuilder withCacheBuster(@NonNull String value) {
            addParam(params, "cb", value);
            return this;
        }

        @NonNull
        public MrcAdViewBuilder withFwSiteSection(@Nullable String value) {
            addOptionalParam(params, "m.fwsitesection", value);
            return this;
        }
    }


    /**
     * Builds the trk/ad-engine-flow.gif query. app_id, bcid, pid, v, at, ap, r and cb go through
     * addParam; stage, page, session, transaction, request, rcid, event name, ad id, size and
     * vvuid fields are optional. Its key names for stg, aen and aid match those of AdIssueBuilder.
     */
    public static final class AdEngineFlowBuilder {
        private final ArrayList<String> params = new ArrayList<>();

        public String toUrl() {
            // Example: withStage("load") then withAdEventName("x y") gives
            // trk/ad-engine-flow.gif?stg=load&aen=x+y.
            return "trk/ad-engine-flow.gif?" + join("&", params);
        }

        @NonNull
        public AdEngineFlowBuilder withAppId(@NonNull String value) {
            addParam(params, "app_id", value);
            return this;
        }

        @NonNull
        public AdEngineFlowBuilder withBcid(@NonNull String value) {
            addParam(params, "bcid", value);
            return this;
        }

        @NonNull
        public AdEngineFlowBuilder withPid(@NonNull String value) {
            addParam(params, "pid", value);
            return this;
        }

        @NonNull
        public AdEngineFlowBuilder withVersion(@NonNull String value) {
            addParam(params, "v", value);
            return this;
        }

        @NonNull
        public AdEngineFlowBuilder withAdType(@NonNull String value) {
            addParam(params, "at", value);
            return this;
        }

        @NonNull
        public AdEngineFlowBuilder withBidId(@Nullable String value) {
            addOptionalParam(params, "bid", value);
            return this;
        }

        @NonNull
        public AdEngineFlowBuilder withVideoId(@Nullable String value) {
            addOptionalParam(params, "vid", value);
            return this;
        }

        @NonNull
        public AdEngineFlowBuilder withWidth(@Nullable String value) {
            addOptionalParam(params, "w", value);
            return this;
        }

        @NonNull
        public AdEngineFlowBuilder withHeight(@Nullable String value) {
            addOptionalParam(params, "h", value);
            return this;
        }

        /**
         * Declared after the optional size methods, but position in the class does not matter: ap
         * lands wherever the call falls in the chain.
         */
        @NonNull
        public AdEngineFlowBuilder withAdPlatform(@NonNull String value) {
            addParam(params, "ap", value);
            return this;
        }

        /**
         * stg is shared with AdIssueBuilder only.
         */
        @NonNull
        public AdEngineFlowBuilder withStage(@Nullable String value) {
            addOptionalParam(params, "stg", value);
            return this;
        }

        @NonNull
        public AdEngineFlowBuilder withPageType(@Nullable String value) {
            addOptionalParam(params, "pt", value);
            return this;
        }

        @NonNull
        public AdEngineFlowBuilder withPageView(@Nullable String value) {
            addOptionalParam(params, "pv", value);
            return this;
        }

        @NonNull
        public AdEngineFlowBuilder withPageSection(@Nullable String value) {
            addOptionalParam(params, "ps", value);
            return this;
        }

        @NonNull
        public AdEngineFlowBuilder withSessionId(@Nullable String value) {
            addOptionalParam(params, "sid", value);
            return this;
        }

        /**
         * txid, rid and rcid are three separate optional keys; supplying one does not add the
         * others.
         */
        @NonNull
        public AdEngineFlowBuilder withTransactionId(@Nullable String value) {
            addOptionalParam(params, "txid", value);
            return this;
        }

        @NonNull
        public AdEngineFlowBuilder withRequestId(@Nullable String value) {
            addOptionalParam(params, "rid", value);
            return this;
        }

        /**
         * rcid appears in the flow, response, request and issue builders, optional in each.
         */
        @NonNull
        public AdEngineFlowBuilder withRcid(@Nullable String value) {
            addOptionalParam(params, "rcid", value);
            return this;
        }

        @NonNull
        public AdEngineFlowBuilder withRandom(@NonNull String value) {
            addParam(params, "r", value);
            return this;
        }

        @NonNull
        public AdEngineFlowBuilder withAdEventName(@Nullable String value) {
            addOptionalParam(params, "aen", value);
            return this;
        }

        @NonNull
        public AdEngineFlowBuilder withVvUid(@Nullable String value) {
            addOptionalParam(params, "vvuid", value);
            return this;
        }

        @NonNull
        public AdEngineFlowBuilder withCacheBuster(@NonNull String value) {
            addParam(params, "cb", value);
            return this;
        }

        /**
         * Writes key aid, as AdIssueBuilder does; AdViewTimeBuilder.withAdId writes adid instead,
         * so the same method name yields different keys across builders.
         */
        @NonNull
        public AdEngineFlowBuilder withAdId(@Nullable String value) {
            addOptionalParam(params, "aid", value);
            return this;
        }

        @NonNull
        public AdEngineFlowBuilder withFwSiteSection(@Nullable String value) {
            addOptionalParam(params, "m.fwsitesection", value);
            return this;
        }
    }


    /**
     * Builds the trk/ad-engine-response.gif query. Besides app_id, bcid, pid, v, at, r and cb, ar
     * goes through addParam, and the optional aert, to and ft keys are found only here. It offers
     * no ad id, size or stage method.
     */
    public static final class AdEngineResponseBuilder {
        private final ArrayList<String> params = new ArrayList<>();

        public String toUrl() {
            // Example: withAdRequest("1"), withTimeout(null), withFormat("vast") gives
            // trk/ad-engine-response.gif?ar=1&ft=vast.
            return "trk/ad-engine-response.gif?" + join("&", params);
        }

        @NonNull
        public AdEngineResponseBuilder withAppId(@NonNull String value) {
            addParam(params, "app_id", value);
            return this;
        }

        @NonNull
        public AdEngineResponseBuilder withBcid(@NonNull String value) {
            addParam(params, "bcid", value);
            return this;
        }

        @NonNull
        public AdEngineResponseBuilder withPid(@NonNull String value) {
            addParam(params, "pid", value);
            return this;
        }

        @NonNull
        public AdEngineResponseBuilder withVersion(@NonNull String value) {
            addParam(params, "v", value);
            return this;
        }

        @NonNull
        public AdEngineResponseBuilder withAdType(@NonNull String value) {
            addParam(params, "at", value);
            return this;
        }

        /**
         * ar is written through addParam and appears in no other builder.
         */
        @NonNull
        public AdEngineResponseBuilder withAdRequest(@NonNull String value) {
            addParam(params, "ar", value);
            return this;
        }

        @NonNull
        public AdEngineResponseBuilder withBidId(@Nullable String value) {
            addOptionalParam(params, "bid", value);
            return this;
        }

        /**
         * With a null error type the call adds nothing, so a URL without aert comes from the same
         * chain as one with it.
         */
        @NonNull
        public AdEngineResponseBuilder withAdErrorType(@Nullable String value) {
            addOptionalParam(params, "aert", value);
            return this;
        }

        @NonNull
        public AdEngineResponseBuilder withVideoId(@Nullable String value) {
            addOptionalParam(params, "vid", value);
            return this;
        }

        /**
         * The timeout travels as an opaque string; no unit or numeric check is applied before
         * encoding.
         */
        @NonNull
        public AdEngineResponseBuilder withTimeout(@Nullable String value) {
            addOptionalParam(params, "to", value);
            return this;
        }

        @NonNull
        public AdEngineResponseBuilder withFormat(@Nullable String value) {
            addOptionalParam(params, "ft", value);
            return this;
        }

        @NonNull
        public AdEngineResponseBuilder withPageType(@Nullable String value) {
            addOptionalParam(params, "pt", value);
            return this;
        }

        @NonNull
        public AdEngineResponseBuilder withPageView(@Nullable String value) {
            addOptionalParam(params, "pv", value);
            return this;
        }

        @NonNull
        public AdEngineResponseBuilder withPageSection(@Nullable String value) {
            addOptionalParam(params, "ps", value);
            return this;
        }

        @NonNull
        public AdEngineResponseBuilder withSessionId(@Nullable String value) {
            addOptionalParam(params, "sid", value);
            return this;
        }

        @NonNull
        public AdEngineResponseBuilder withTransactionId(@Nullable String value) {
            addOptionalParam(params, "txid", value);
            return this;
        }

        @NonNull
        public AdEngineResponseBuilder withRequestId(@Nullable String value) {
            addOptionalParam(params, "rid", value);
            return this;
        }

        @NonNull
        public AdEngineResponseBuilder withRcid(@Nullable String value) {
            addOptionalParam(params, "rcid", value);
            return this;
        }

        @NonNull
        public AdEngineResponseBuilder withRandom(@NonNull String value) {
            addParam(params, "r", value);
            return this;
        }

        @NonNull
        public AdEngineResponseBuilder withAdEventName(@Nullable String value) {
            addOptionalParam(params, "aen", value);
            return this;
        }

        @NonNull
        public AdEngineResponseBuilder withVvUid(@Nullable String value) {
            addOptionalParam(params, "vvuid", value);
            return this;
        }

        @NonNull
        public AdEngineResponseBuilder withCacheBuster(@NonNull String value) {
            addParam(params, "cb", value);
            return this;
        }

        @NonNull
        public AdEngineResponseBuilder withFwSiteSection(@Nullable String value) {
            addOptionalParam(params, "m.fwsitesection", value);
            return this;
        }
    }


    /**
     * Builds the trk/ad-engine-request.gif query. Its keys are the flow builder's set without ap,
     * stg, aid, w and h: app_id, bcid, pid, v, at, r and cb go through addParam, and the rest are
     * optional.
     */
    public static final class AdEngineRequestBuilder {
        private final ArrayList<String> params = new ArrayList<>();

        public String toUrl() {
            // Example: withPid("p") then withPageSection("home/top") gives
            // trk/ad-engine-request.gif?pid=p&ps=home%2Ftop, the slash encoded by addParam.
            return "trk/ad-engine-request.gif?" + join("&", params);
        }

        @NonNull
        public AdEngineRequestBuilder withAppId(@NonNull String value) {
            addParam(params, "app_id", value);
            return this;
        }

        @NonNull
        public AdEngineRequestBuilder withBcid(@NonNull String value) {
            addParam(params, "bcid", value);
            return this;
        }

        @NonNull
        public AdEngineRequestBuilder withPid(@NonNull String value) {
            addParam(params, "pid", value);
            return this;
        }

        @NonNull
        public AdEngineRequestBuilder withVersion(@NonNull String value) {
            addParam(params, "v", value);
            return this;
        }

        @NonNull
        public AdEngineRequestBuilder withAdType(@NonNull String value) {
            addParam(params, "at", value);
            return this;
        }

        @NonNull
        public AdEngineRequestBuilder withBidId(@Nullable String value) {
            addOptionalParam(params, "bid", value);
            return this;
        }

        @NonNull
        public AdEngineRequestBuilder withVideoId(@Nullable String value) {
            addOptionalParam(params, "vid", value);
            return this;
        }

        @NonNull
        public AdEngineRequestBuilder withPageType(@Nullable String value) {
            addOptionalParam(params, "pt", value);
            return this;
        }

        @NonNull
        public AdEngineRequestBuilder withPageView(@Nullable String value) {
            addOptionalParam(params, "pv", value);
            return this;
        }

        @NonNull
        public AdEngineRequestBuilder withPageSection(@Nullable String value) {
            addOptionalParam(params, "ps", value);
            return this;
        }

        @NonNull
        public AdEngineRequestBuilder withSessionId(@Nullable String value) {
            addOptionalParam(params, "sid", value);
            return this;
        }

        @NonNull
        public AdEngineRequestBuilder withTransactionId(@Nullable String value) {
            addOptionalParam(params, "txid", value);
            return this;
        }

        @NonNull
        public AdEngineRequestBuilder withRequestId(@Nullable String value) {
            addOptionalParam(params, "rid", value);
            return this;
        }

        @NonNull
        public AdEngineRequestBuilder withRcid(@Nullable String value) {
            addOptionalParam(params, "rcid", value);
            return this;
        }

        @NonNull
        public AdEngineRequestBuilder withRandom(@NonNull String value) {
            addParam(params, "r", value);
            return this;
        }

        /**
         * aen is optional and unvalidated; any non-null string, including an empty one, is encoded
         * as given.
         */
        @NonNull
        public AdEngineRequestBuilder withAdEventName(@Nullable String value) {
            addOptionalParam(params, "aen", value);
            return this;
        }

        @NonNull
        public AdEngineRequestBuilder withVvUid(@Nullable String value) {
            addOptionalParam(params, "vvuid", value);
            return this;
        }

        @NonNull
        public AdEngineRequestBuilder withCacheBuster(@NonNull String value) {
            addParam(params, "cb", value);
            return this;
        }

        @NonNull
        public AdEngineRequestBuilder withFwSiteSection(@Nullable String value) {
            addOptionalParam(params, "m.fwsitesection", value);
            return this;
        }
    }


    /**
     * Builds the trk/ad-view-time.gif query. Only app_id, bcid, pid, r and cb go through addParam;
     * the rest, including s, t, al and adid, are dropped when null. It is the one builder here
     * that writes the ad id under the key adid.
     */
    public static final class AdViewTimeBuilder {
        private final ArrayList<String> params = new ArrayList<>();

        public String toUrl() {
            // Example: withTime("1500") then withAlignment("top") gives
            // trk/ad-view-time.gif?t=1500&al=top.
            return "trk/ad-view-time.gif?" + join("&", params);
        }

        @NonNull
        public AdViewTimeBuilder withAppId(@NonNull String value) {
            addParam(params, "app_id", value);
            return this;
        }

        @NonNull
        public AdViewTimeBuilder withBcid(@NonNull String value) {
            addParam(params, "bcid", value);
            return this;
        }

        @NonNull
        public AdViewTimeBuilder withBidId(@Nullable String value) {
            addOptionalParam(params, "bid", value);
            return this;
        }

        @NonNull
        public AdViewTimeBuilder withPid(@NonNull String value) {
            addParam(params, "pid", value);
            return this;
        }

        @NonNull
        public AdViewTimeBuilder withVideoId(@Nullable String value) {
            addOptionalParam(params, "vid", value);
            return this;
        }

        @NonNull
        public AdViewTimeBuilder withSessionId(@Nullable String value) {
            addOptionalParam(params, "sid", value);
            return this;
        }

        /**
         * Writes key s, the same key SlotOpportunityBuilder.withS writes.
         */
        @NonNull
        public AdViewTimeBuilder withSource(@Nullable String value) {
            addOptionalParam(params, "s", value);
            return this;
        }

        @NonNull
        public AdViewTimeBuilder withPageType(@Nullable String value) {
            addOptionalParam(params, "pt", value);
            return this;
        }

        @NonNull
        public AdViewTimeBuilder withPageView(@Nullable String value) {
            addOptionalParam(params, "pv", value);
            return this;
        }

        @NonNull
        public AdViewTimeBuilder withVvUid(@Nullable String value) {
            addOptionalParam(params, "vvuid", value);
            return this;
        }

        @NonNull
        public AdViewTimeBuilder withTransactionId(@Nullable String value) {
            addOptionalParam(params, "txid", value);
            return this;
        }

        @NonNull
        public AdViewTimeBuilder withRequestId(@Nullable String value) {
            addOptionalParam(params, "rid", value);
            return this;
        }

        /**
         * The key is adid here, not aid as in the flow and issue builders, so changing one
         * builder's key leaves the others as they are.
         */
        @NonNull
        public AdViewTimeBuilder withAdId(@Nullable String value) {
            addOptionalParam(params, "adid", value);
            return this;
        }

        /**
         * t is the same key name used by withTime in the heartbeat, video-stats and video-time
         * builders.
         */
        @NonNull
        public AdViewTimeBuilder withTime(@Nullable String value) {
            addOptionalParam(params, "t", value);
            return this;
        }

        @NonNull
        public AdViewTimeBuilder withRandom(@NonNull String value) {
            addParam(params, "r", value);
            return this;
        }

        @NonNull
        public AdViewTimeBuilder withCacheBuster(@NonNull String value) {
            addParam(params, "cb", value);
            return this;
        }

        /**
         * al exists only in this builder.
         */
        @NonNull
        public AdViewTimeBuilder withAlignment(@Nullable String value) {
            addOptionalParam(params, "al", value);
            return this;
        }

        @NonNull
        public AdViewTimeBuilder withFwSiteSection(@Nullable String value) {
            addOptionalParam(params, "m.fwsitesection", value);
            return this;
        }
    }


    /**
     * Builds the trk/ad-issue.gif query. Its pairs written through addParam match the ad-engine
     * request builder (app_id, bcid, pid, v, at, r, cb), and its optional keys add dt, stg and aid
     * to that builder's optional set.
     */
    public static final class AdIssueBuilder {
        private final ArrayList<String> params = new ArrayList<>();

        public String toUrl() {
            // Example: withStage("render") then withAdId("9") gives
            // trk/ad-issue.gif?stg=render&aid=9.
            return "trk/ad-issue.gif?" + join("&", params);
        }

        @NonNull
        public AdIssueBuilder withAppId(@NonNull String value) {
            addParam(params, "app_id", value);
            return this;
        }

        @NonNull
        public AdIssueBuilder withBcid(@NonNull String value) {
            addParam(params, "bcid", value);
            return this;
        }

        @NonNull
        public AdIssueBuilder withPid(@NonNull String value) {
            addParam(params, "pid", value);
            return this;
        }

        @NonNull
        public AdIssueBuilder withVersion(@NonNull String value) {
            addParam(params, "v", value);
            return this;
        }

        @NonNull
        public AdIssueBuilder withAdType(@NonNull String value) {
            addParam(params, "at", value);
            return this;
        }

        @NonNull
        public AdIssueBuilder withBidId(@Nullable String value) {
            addOptionalParam(params, "bid", value);
            return this;
        }

        @NonNull
        public AdIssueBuilder withVideoId(@Nullable String value) {
            addOptionalParam(params, "vid", value);
            return this;
        }

        /**
         * dt is shared only with DisplayBuilder.
         */
        @NonNull
        public AdIssueBuilder withDeviceType(@Nullable String value) {
            addOptionalParam(params, "dt", value);
            return this;
        }

        @NonNull
        public AdIssueBuilder withStage(@Nullable String value) {
            addOptionalParam(params, "stg", value);
            return this;
        }

        @NonNull
        public AdIssueBuilder withPageType(@Nullable String value) {
            addOptionalParam(params, "pt", value);
            return this;
        }

        @NonNull
        public AdIssueBuilder withPageView(@Nullable String value) {
            addOptionalParam(params, "pv", value);
            return this;
        }

        @NonNull
        public AdIssueBuilder withPageSection(@Nullable String value) {
            addOptionalParam(params, "ps", value);
            return this;
        }

        @NonNull
        public AdIssueBuilder withSessionId(@Nullable String value) {
            addOptionalParam(params, "sid", value);
            return this;
        }

        @NonNull
        public AdIssueBuilder withTransactionId(@Nullable String value) {
            addOptionalParam(params, "txid", value);
            return this;
        }

        @NonNull
        public AdIssueBuilder withRequestId(@Nullable String value) {
            addOptionalParam(params, "rid", value);
            return this;
        }

        @NonNull
        public AdIssueBuilder withRcid(@Nullable String value) {
            addOptionalParam(params, "rcid", value);
            return this;
        }

        @NonNull
        public AdIssueBuilder withRandom(@NonNull String value) {
            addParam(params, "r", value);
            return this;
        }

        @NonNull
        public AdIssueBuilder withAdEventName(@Nullable String value) {
            addOptionalParam(params, "aen", value);
            return this;
        }

        @NonNull
        public AdIssueBuilder withVvUid(@Nullable String value) {
            addOptionalParam(params, "vvuid", value);
            return this;
        }

        @NonNull
        public AdIssueBuilder withCacheBuster(@NonNull String value) {
            addParam(params, "cb", value);
            return this;
        }

        @NonNull
        public AdIssueBuilder withAdId(@Nullable String value) {
            addOptionalParam(params, "aid", value);
            return this;
        }

        @NonNull
        public AdIssueBuilder withFwSiteSection(@Nullable String value) {
            addOptionalParam(params, "m.fwsitesection", value);
            return this;
        }
    }


    /**
     * Builds the ads/ad-request.gif query. The file name matches AdRequestTrackBuilder's, but the
     * directory is ads/, not trk/, so choosing the other builder changes the endpoint. Key
     * handling matches AdStartBuilder pair for pair.
     */
    public static final class AdRequestBuilder {
        private final ArrayList<String> params = new ArrayList<>();

        public String toUrl() {
            // Example: withAppId("a"), withBcid(null), withUuid("u") gives
            // ads/ad-request.gif?app_id=a&uuid=u.
            return "ads/ad-request.gif?" + join("&", params);
        }

        @NonNull
        public AdRequestBuilder withAppId(@NonNull String value) {
            addParam(params, "app_id", value);
            return this;
        }

        @NonNull
        public AdRequestBuilder withBcid(@Nullable String value) {
            addOptionalParam(params, "bcid", value);
            return this;
        }

        @NonNull
        public AdRequestBuilder withPid(@NonNull String value) {
            addParam(params, "pid", value);
            return this;
        }

        @NonNull
        public AdRequestBuilder withBidId(@Nullable String value) {
            addOptionalParam(params, "bid", value);
            return this;
        }

        @NonNull
        public AdRequestBuilder withRequestId(@Nullable String value) {
            addOptionalParam(params, "rid", value);
            return this;
        }

        @NonNull
        public AdRequestBuilder withPageSection(@Nullable String value) {
            addOptionalParam(params, "ps", value);
            return this;
        }

        /**
         * Optional here, so a null r is omitted; AdRequestTrackBuilder writes r through addParam.
         */
        @NonNull
        public AdRequestBuilder withRandom(@Nullable String value) {
            addOptionalParam(params, "r", value);
            return this;
        }

        @NonNull
        public AdRequestBuilder withUuid(@Nullable String value) {
            addOptionalParam(params, "uuid", value);
            return this;
        }

        @NonNull
        public AdRequestBuilder withVvUid(@Nullable String value) {
            addOptionalParam(params, "vvuid", value);
            return this;
        }

        @NonNull
        public AdRequestBuilder withCacheBuster(@NonNull String value) {
            addParam(params, "cb", value);
            return this;
        }

        @NonNull
        public AdRequestBuilder withFwSiteSection(@Nullable String value) {
            addOptionalParam(params, "m.fwsitesection", value);
            return this;
        }
    }


    /**
     * Builds trk/ad-request.gif, the trk/ counterpart of AdRequestBuilder with a different key
     * set: bcid and at go through addParam along with app_id, pid, r and cb, there is no uuid or
     * rid, and asn, vid, pt, txid and the page and session fields are optional.
     */
    public static final class AdRequestTrackBuilder {
        private final ArrayList<String> params = new ArrayList<>();

        public String toUrl() {
            // Example: withAdType("banner") then withAdSlotName("slot 1") gives
            // trk/ad-request.gif?at=banner&asn=slot+1.
            return "trk/ad-request.gif?" + join("&", params);
        }

        @NonNull
        public AdRequestTrackBuilder withAppId(@NonNull String value) {
            addParam(params, "app_id", value);
            return this;
        }

        @NonNull
        public AdRequestTrackBuilder withBcid(@NonNull String value) {
            addParam(params, "bcid", value);
            return this;
        }

        @NonNull
        public AdRequestTrackBuilder withPid(@NonNull String value) {
            addParam(params, "pid", value);
            return this;
        }

        @NonNull
        public AdRequestTrackBuilder withAdType(@NonNull String value) {
            addParam(params, "at", value);
            return this;
        }

        @NonNull
        public AdRequestTrackBuilder withBidId(@Nullable String value) {
            addOptionalParam(params, "bid", value);
            return this;
        }

        @NonNull
        public AdRequestTrackBuilder withVideoId(@Nullable String value) {
            addOptionalParam(params, "vid", value);
            return this;
        }

        /**
         * asn is present only in this builder.
         */
        @NonNull
        public AdRequestTrackBuilder withAdSlotName(@Nullable String value) {
            addOptionalParam(params, "asn", value);
            return this;
        }

        @NonNull
        public AdRequestTrackBuilder withPageType(@Nullable String value) {
            addOptionalParam(params, "pt", value);
            return this;
        }

        @NonNull
        public AdRequestTrackBuilder withPageSection(@Nullable String value) {
            addOptionalParam(params, "ps", value);
            return this;
        }

        @NonNull
        public AdRequestTrackBuilder withTransactionId(@Nullable String value) {
            addOptionalParam(params, "txid", value);
            return this;
        }

        @NonNull
        public AdRequestTrackBuilder withPageView(@Nullable String value) {
            addOptionalParam(params, "pv", value);
            return this;
        }

        @NonNull
        public AdRequestTrackBuilder withSessionId(@Nullable String value) {
            addOptionalParam(params, "sid", value);
            return this;
        }

        @NonNull
        public AdRequestTrackBuilder withRandom(@NonNull String value) {
            addParam(params, "r", value);
            return this;
        }

        @NonNull
        public AdRequestTrackBuilder withVvUid(@Nullable String value) {
            addOptionalParam(params, "vvuid", value);
            return this;
        }

        @NonNull
        public AdRequestTrackBuilder withCacheBuster(@NonNull String value) {
            addParam(params, "cb", value);
            return this;
        }

        @NonNull
        public AdRequestTrackBuilder withFwSiteSection(@Nullable String value) {
            addOptionalParam(params, "m.fwsitesection", value);
            return this;
        }
    }


    /**
     * Builds the trk/slot-opp.gif query. slot goes through addParam next to app_id, bcid, pid, at,
     * r and cb. The builder has a width method but no height method, and withS writes a bare s
     * key.
     */
    public static final class SlotOpportunityBuilder {
        private final ArrayList<String> params = new ArrayList<>();

        public String toUrl() {
            // Example: withSlot("pre") then withWidth("320") gives
            // trk/slot-opp.gif?slot=pre&w=320.
            return "trk/slot-opp.gif?" + join("&", params);
        }

        @NonNull
        public SlotOpportunityBuilder withAppId(@NonNull String value) {
            addParam(params, "app_id", value);
            return this;
        }

        @NonNull
        public SlotOpportunityBuilder withBcid(@NonNull String value) {
            addParam(params, "bcid", value);
            return this;
        }

        @NonNull
        public SlotOpportunityBuilder withPid(@NonNull String value) {
            addParam(params, "pid", value);
            return this;
        }

        @NonNull
        public SlotOpportunityBuilder withAdType(@NonNull String value) {
            addParam(params, "at", value);
            return this;
        }

        @NonNull
        public SlotOpportunityBuilder withBidId(@Nullable String value) {
            addOptionalParam(params, "bid", value);
            return this;
        }

        @NonNull
        public SlotOpportunityBuilder withVideoId(@Nullable String value) {
            addOptionalParam(params, "vid", value);
            return this;
        }

        /**
         * slot is written through addParam and exists only in this builder.
         */
        @NonNull
        public SlotOpportunityBuilder withSlot(@NonNull String value) {
            addParam(params, "slot", value);
            return this;
        }

        @NonNull
        public SlotOpportunityBuilder withPageType(@Nullable String value) {
            addOptionalParam(params, "pt", value);
            return this;
        }

        @NonNull
        public SlotOpportunityBuilder withPageView(@Nullable String value) {
            addOptionalParam(params, "pv", value);
            return this;
        }

        @NonNull
        public SlotOpportunityBuilder withPageSection(@Nullable String value) {
            addOptionalParam(params, "ps", value);
            return this;
        }

        @NonNull
        public SlotOpportunityBuilder withSessionId(@Nullable String value) {
            addOptionalParam(params, "sid", value);
            return this;
        }

        @NonNull
        public SlotOpportunityBuilder withTransactionId(@Nullable String value) {
            addOptionalParam(params, "txid", value);
            return this;
        }

        @NonNull
        public SlotOpportunityBuilder withRandom(@NonNull String value) {
            addParam(params, "r", value);
            return this;
        }

        @NonNull
        public SlotOpportunityBuilder withVvUid(@Nullable String value) {
            addOptionalParam(params, "vvuid", value);
            return this;
        }

        @NonNull
        public SlotOpportunityBuilder withCacheBuster(@NonNull String value) {
            addParam(params, "cb", value);
            return this;
        }

        /**
         * Writes key s, the same key AdViewTimeBuilder.withSource uses, and adds nothing when the
         * value is null.
         */
        @NonNull
        public SlotOpportunityBuilder withS(@Nullable String value) {
            addOptionalParam(params, "s", value);
            return this;
        }

        /**
         * w with no matching h method; a height cannot be added through this builder.
         */
        @NonNull
        public SlotOpportunityBuilder withWidth(@Nullable String value) {
            addOptionalParam(params, "w", value);
            return this;
        }

        @NonNull
        public SlotOpportunityBuilder withFwSiteSection(@Nullable String value) {
            addOptionalParam(params, "m.fwsitesection", value);
            return this;
        }
    }


    /**
     * Builds the trk/video-stats.gif query. app_id, bcid, pid, r and cb go through addParam; nv, t
     * and ac are optional and sit beside the common page and session fields. It takes no video id.
     */
    public static final class VideoStatsBuilder {
        private final ArrayList<String> params = new ArrayList<>();

        public String toUrl() {
            // Example: withNv("3") then withAction("pause") gives
            // trk/video-stats.gif?nv=3&ac=pause.
            return "trk/video-stats.gif?" + join("&", params);
        }

        @NonNull
        public VideoStatsBuilder withAppId(@NonNull String value) {
            addParam(params, "app_id", value);
            return this;
        }

        @NonNull
        public VideoStatsBuilder withBcid(@NonNull String value) {
            addParam(params, "bcid", value);
            return this;
        }

        @NonNull
        public VideoStatsBuilder withPid(@NonNull String value) {
            addParam(params, "pid", value);
            return this;
        }

        @NonNull
        public VideoStatsBuilder withBidId(@Nullable String value) {
            addOptionalParam(params, "bid", value);
            return this;
        }

        /**
         * Writes key nv, and nothing when the value is null.
         */
        @NonNull
        public VideoStatsBuilder withNv(@Nullable String value) {
            addOptionalParam(params, "nv", value);
            return this;
        }

        @NonNull
        public VideoStatsBuilder withTime(@Nullable String value) {
            addOptionalParam(params, "t", value);
            return this;
        }

        @NonNull
        public VideoStatsBuilder withAction(@Nullable String value) {
            addOptionalParam(params, "ac", value);
            return this;
        }

        @NonNull
        public VideoStatsBuilder withPageType(@Nullable String value) {
            addOptionalParam(params, "pt", value);
            return this;
        }

        @NonNull
        public VideoStatsBuilder withPageView(@Nullable String value) {
            addOptionalParam(params, "pv", value);
            return this;
        }

        @NonNull
        public VideoStatsBuilder withSessionId(@Nullable String value) {
            addOptionalParam(params, "sid", value);
            return this;
        }

        @NonNull
        public VideoStatsBuilder withRandom(@NonNull String value) {
            addParam(params, "r", value);
            return this;
        }

        @NonNull
        public VideoStatsBuilder withVvUid(@Nullable String value) {
            addOptionalParam(params, "vvuid", value);
            return this;
        }

        @NonNull
        public VideoStatsBuilder withCacheBuster(@NonNull String value) {
            addParam(params, "cb", value);
            return this;
        }

        @NonNull
        public VideoStatsBuilder withFwSiteSection(@Nullable String value) {
            addOptionalParam(params, "m.fwsitesection", value);
            return this;
        }
    }


    /**
     * Builds the trk/video-time.gif query. vid goes through addParam with app_id, bcid, pid, r and
     * cb; vpt, t, pct, ts and seq are optional. t from withTime and ts from withTimestamp are
     * distinct keys, so both may appear in one URL.
     */
    public static final class VideoTimeBuilder {
        private final ArrayList<String> params = new ArrayList<>();

        public String toUrl() {
            // Example: withPercent("50") then withTime("12") gives trk/video-time.gif?pct=50&t=12.
            return "trk/video-time.gif?" + join("&", params);
        }

        @NonNull
        public VideoTimeBuilder withAppId(@NonNull String value) {
            addParam(params, "app_id", value);
            return this;
        }

        @NonNull
        public VideoTimeBuilder withBcid(@NonNull String value) {
            addParam(params, "bcid", value);
            return this;
        }

        @NonNull
        public VideoTimeBuilder withPid(@NonNull String value) {
            addParam(params, "pid", value);
            return this;
        }

        @NonNull
        public VideoTimeBuilder withVideoId(@NonNull String value) {
            addParam(params, "vid", value);
            return this;
        }

        @NonNull
        public VideoTimeBuilder withBidId(@Nullable String value) {
            addOptionalParam(params, "bid", value);
            return this;
        }

        @NonNull
        public VideoTimeBuilder withVideoPosition(@Nullable String value) {
            addOptionalParam(params, "vpt", value);
            return this;
        }

        @NonNull
        public VideoTimeBuilder withTime(@Nullable String value) {
            addOptionalParam(params, "t", value);
            return this;
        }

        /**
         * pct is carried as text; a value such as 50.5 stays 50.5 because '.' is not encoded.
         */
        @NonNull
        public VideoTimeBuilder withPercent(@Nullable String value) {
            addOptionalParam(params, "pct", value);
            return this;
        }

        @NonNull
        public VideoTimeBuilder withPageType(@Nullable String value) {
            addOptionalParam(params, "pt", value);
            return this;
        }

        @NonNull
        public VideoTimeBuilder withPageView(@Nullable String value) {
            addOptionalParam(params, "pv", value);
            return this;
        }

        @NonNull
        public VideoTimeBuilder withSessionId(@Nullable String value) {
            addOptionalParam(params, "sid", value);
            return this;
        }

        /**
         * ts is separate from t; a null here leaves only ts out.
         */
        @NonNull
        public VideoTimeBuilder withTimestamp(@Nullable String value) {
            addOptionalParam(params, "ts", value);
            return this;
        }

        @NonNull
        public VideoTimeBuilder withRandom(@NonNull String value) {
            addParam(params, "r", value);
            return this;
        }

        /**
         * seq is optional, and this builder neither counts nor increments it, so the caller's
         * value is sent as is.
         */
        @NonNull
        public VideoTimeBuilder withSequence(@Nullable String value) {
            addOptionalParam(params, "seq", value);
            return this;
        }


        @NonNull
        public VideoTimeBuilder withVvUid(@Nullable String value) {
            addOptionalParam(params, "vvuid", value);
            return this;
        }

        @NonNull
        public VideoTimeBuilder withCacheBuster(@NonNull String value) {
            addParam(params, "cb", value);
            return this;
        }

        @NonNull
        public VideoTimeBuilder withFwSiteSection(@Nullable String value) {
            addOptionalParam(params, "m.fwsitesection", value);
            return this;
        }
    }


    /**
     * Builds the trk/video-quartile.gif query. It has the same keys as VideoDecileBuilder except
     * that the marker is q here and d there, and both builders write vid and the marker through
     * addParam.
     */
    public static final class VideoQuartileBuilder {
        private final ArrayList<String> params = new ArrayList<>();

        public String toUrl() {
            // Example: withVideoId("v") then withQuartile("2") gives
            // trk/video-quartile.gif?vid=v&q=2.
            return "trk/video-quartile.gif?" + join("&", params);
        }

        @NonNull
        public VideoQuartileBuilder withAppId(@NonNull String value) {
            addParam(params, "app_id", value);
            return this;
        }

        @NonNull
        public VideoQuartileBuilder withBcid(@NonNull String value) {
            addParam(params, "bcid", value);
            return this;
        }

        @NonNull
        public VideoQuartileBuilder withPid(@NonNull String value) {
            addParam(params, "pid", value);
            return this;
        }

        @NonNull
        public VideoQuartileBuilder withVideoId(@NonNull String value) {
            addParam(params, "vid", value);
            return this;
        }

        /**
         * The quartile is passed as a string and not range-checked; 7 would be sent as q=7.
         */
        @NonNull
        public VideoQuartileBuilder withQuartile(@NonNull String value) {
            addParam(params, "q", value);
            return this;
        }

        @NonNull
        public VideoQuartileBuilder withBidId(@Nullable String value) {
            addOptionalParam(params, "bid", value);
            return this;
        }

        @NonNull
        public VideoQuartileBuilder withPageType(@Nullable String value) {
            addOptionalParam(params, "pt", value);
            return this;
        }

        @NonNull
        public VideoQuartileBuilder withPageView(@Nullable String value) {
            addOptionalParam(params, "pv", value);
            return this;
        }

        @NonNull
        public VideoQuartileBuilder withSessionId(@Nullable String value) {
            addOptionalParam(params, "sid", value);
            return this;
        }

        @NonNull
        public VideoQuartileBuilder withVideoPosition(@Nullable String value) {
            addOptionalParam(params, "vpt", value);
            return this;
        }

        @NonNull
        public VideoQuartileBuilder withTimestamp(@Nullable String value) {
            addOptionalParam(params, "ts", value);
            return this;
        }

        @NonNull
        public VideoQuartileBuilder withRandom(@NonNull String value) {
            addParam(params, "r", value);
            return this;
        }

        @NonNull
        public VideoQuartileBuilder withSequence(@Nullable String value) {
            addOptionalParam(params, "seq", value);
            return this;
        }

        @NonNull
        public VideoQuartileBuilder withVvUid(@Nullable String value) {
            addOptionalParam(params, "vvuid", value);
            return this;
        }

        @NonNull
        public VideoQuartileBuilder withCacheBuster(@NonNull String value) {
            addParam(params, "cb", value);
            return this;
        }

        @NonNull
        public VideoQuartileBuilder withFwSiteSection(@Nullable String value) {
            addOptionalParam(params, "m.fwsitesection", value);
            return this;
        }
    }


    /**
     * Builds trk/video-decile.gif with the quartile builder's key set, d taking the place of q.
     */
    public static final class VideoDecileBuilder {
        private final ArrayList<String> params = new ArrayList<>();

        public String toUrl() {
            // Example: withDecile("10") then withTimestamp(null) gives trk/video-decile.gif?d=10.
            return "trk/video-decile.gif?" + join("&", params);
        }

        @NonNull
        public VideoDecileBuilder withAppId(@NonNull String value) {
            addParam(params, "app_id", value);
            return this;
        }

        @NonNull
        public VideoDecileBuilder withBcid(@NonNull String value) {
            addParam(params, "bcid", value);
            return this;
        }

        @NonNull
        public VideoDecileBuilder withPid(@NonNull String value) {
            addParam(params, "pid", value);
            return this;
        }

        @NonNull
        public VideoDecileBuilder withVideoId(@NonNull String value) {
            addParam(params, "vid", value);
            return this;
        }

        /**
         * As with withQuartile, no bounds are checked; the string is only encoded.
         */
        @NonNull
        public VideoDecileBuilder withDecile(@NonNull String value) {
            addParam(params, "d", value);
            return this;
        }

        @NonNull
        public VideoDecileBuilder withBidId(@Nullable String value) {
            addOptionalParam(params, "bid", value);
            return this;
        }

        @NonNull
        public VideoDecileBuilder withPageType(@Nullable String value) {
            addOptionalParam(params, "pt", value);
            return this;
        }

        @NonNull
        public VideoDecileBuilder withPageView(@Nullable String value) {
            addOptionalParam(params, "pv", value);
            return this;
        }

        @NonNull
        public VideoDecileBuilder withSessionId(@Nullable String value) {
            addOptionalParam(params, "sid", value);
            return this;
        }

        @NonNull
        public VideoDecileBuilder withVideoPosition(@Nullable String value) {
            addOptionalParam(params, "vpt", value);
            return this;
        }

        @NonNull
        public VideoDecileBuilder withTimestamp(@Nullable String value) {
            addOptionalParam(params, "ts", value);
            return this;
        }

        @NonNull
        public VideoDecileBuilder withRandom(@NonNull String value) {
            addParam(params, "r", value);
            return this;
        }

        @NonNull
        public VideoDecileBuilder withSequence(@Nullable String value) {
            addOptionalParam(params, "seq", value);
            return this;
        }

        @NonNull
        public VideoDecileBuilder withVvUid(@Nullable String value) {
            addOptionalParam(params, "vvuid", value);
            return this;
        }

        @NonNull
        public VideoDecileBuilder withCacheBuster(@NonNull String value) {
            addParam(params, "cb", value);
            return this;
        }

        @NonNull
        public VideoDecileBuilder withFwSiteSection(@Nullable String value) {
            addOptionalParam(params, "m.fwsitesection", value);
            return this;
        }
    }


    /**
     * Builds the trk/video-play.gif query. vid goes through addParam along with app_id, bcid, pid,
     * r and cb; the optional keys include vpt, w, h, ts and seq. Compared with VideoTimeBuilder,
     * it has w and h where that builder has t and pct.
     */
    public static final class VideoPlayBuilder {
        private final ArrayList<String> params = new ArrayList<>();

        public String toUrl() {
            // Example: withWidth("640") then withHeight("360") gives
            // trk/video-play.gif?w=640&h=360.
            return "trk/video-play.gif?" + join("&", params);
        }

        @NonNull
        public VideoPlayBuilder withAppId(@NonNull String value) {
            addParam(params, "app_id", value);
            return this;
        }

        @NonNull
        public VideoPlayBuilder withBcid(@NonNull String value) {
            addParam(params, "bcid", value);
            return this;
        }

        @NonNull
        public VideoPlayBuilder withPid(@NonNull String value) {
            addParam(params, "pid", value);
            return this;
        }

        @NonNull
        public VideoPlayBuilder withVideoId(@NonNull String value) {
            addParam(params, "vid", value);
            return this;
        }

        @NonNull
        public VideoPlayBuilder withBidId(@Nullable String value) {
            addOptionalParam(params, "bid", value);
            return this;
        }

        @NonNull
        public VideoPlayBuilder withVideoPosition(@Nullable String value) {
            addOptionalParam(params, "vpt", value);
            return this;
        }

        @NonNull
        public VideoPlayBuilder withWidth(@Nullable String value) {
            addOptionalParam(params, "w", value);
            return this;
        }

        @NonNull
        public VideoPlayBuilder withHeight(@Nullable String value) {
            addOptionalParam(params, "h", value);
            return this;
        }

        @NonNull
        public VideoPlayBuilder withPageType(@Nullable String value) {
            addOptionalParam(params, "pt", value);
            return this;
        }

        @NonNull
        public VideoPlayBuilder withPageView(@Nullable String value) {
            addOptionalParam(params, "pv", value);
            return this;
        }

        @NonNull
        public VideoPlayBuilder withSessionId(@Nullable String value) {
            addOptionalParam(params, "sid", value);
            return this;
        }

        @NonNull
        public VideoPlayBuilder withTimestamp(@Nullable String value) {
            addOptionalParam(params, "ts", value);
            return this;
        }

        @NonNull
        public VideoPlayBuilder withRandom(@NonNull String value) {
            addParam(params, "r", value);
            return this;
        }

        @NonNull
        public VideoPlayBuilder withSequence(@Nullable String value) {
            addOptionalParam(params, "seq", value);
            return this;
        }

        @NonNull
        public VideoPlayBuilder withVvUid(@Nullable String value) {
            addOptionalParam(params, "vvuid", value);
            return this;
        }

        @NonNull
        public VideoPlayBuilder withCacheBuster(@NonNull String value) {
            addParam(params, "cb", value);
            return this;
        }

        @NonNull
        public VideoPlayBuilder withFwSiteSection(@Nullable String value) {
            addOptionalParam(params, "m.fwsitesection", value);
            return this;
        }
    }


    /**
     * Builds the trk/context-started.gif query. app_id, bcid, pid, r and cb go through addParam,
     * and vid, bid, seq and the page and session fields are optional.
     */
    public static final class ContextStartedBuilder {
        private final ArrayList<String> params = new ArrayList<>();

        public String toUrl() {
            // Example: withVideoId(null) then withSequence("1") gives
            // trk/context-started.gif?seq=1.
            return "trk/context-started.gif?" + join("&", params);
        }

        @NonNull
        public ContextStartedBuilder withAppId(@NonNull String value) {
            addParam(params, "app_id", value);
            return this;
        }

        @NonNull
        public ContextStartedBuilder withBcid(@NonNull String value) {
            addParam(params, "bcid", value);
            return this;
        }

        @NonNull
        public ContextStartedBuilder withPid(@NonNull String value) {
            addParam(params, "pid", value);
            return this;
        }

        @NonNull
        public ContextStartedBuilder withBidId(@Nullable String value) {
            addOptionalParam(params, "bid", value);
            return this;
        }

        /**
         * A null vid is dropped here, while the 3-second, play, time, quartile and decile builders
         * pass vid through addParam.
         */
        @NonNull
        public ContextStartedBuilder withVideoId(@Nullable String value) {
            addOptionalParam(params, "vid", value);
            return this;
        }

        @NonNull
        public ContextStartedBuilder withPageType(@Nullable String value) {
            addOptionalParam(params, "pt", value);
            return this;
        }

        @NonNull
        public ContextStartedBuilder withPageView(@Nullable String value) {
            addOptionalParam(params, "pv", value);
            return this;
        }

        @NonNull
        public ContextStartedBuilder withSessionId(@Nullable String value) {
            addOptionalParam(params, "sid", value);
            return this;
        }

        @NonNull
        public ContextStartedBuilder withRandom(@NonNull String value) {
            addParam(params, "r", value);
            return this;
        }

        @NonNull
        public ContextStartedBuilder withSequence(@Nullable String value) {
            addOptionalParam(params, "seq", value);
            return this;
        }

        @NonNull
        public ContextStartedBuilder withVvUid(@Nullable String value) {
            addOptionalParam(params, "vvuid", value);
            return this;
        }

        @NonNull
        public ContextStartedBuilder withCacheBuster(@NonNull String value) {
            addParam(params, "cb", value);
            return this;
        }

        /**
         * As in every builder, m.fwsitesection keeps its dot unencoded and is omitted when the
         * value is null.
         */
        @NonNull
        public ContextStartedBuilder withFwSiteSection(@Nullable String value) {
            addOptionalParam(params, "m.fwsitesection", value);
            return this;
        }
    }
}
