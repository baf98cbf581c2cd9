/*
 * Turns player and ad events into tracking beacons. Each listener callback, fired by the observers
 * that TrackerPlugin wires up, picks one private builder method. That method fills a TrackingUrls
 * builder with session-wide values copied from the tracking context plus the event's own
 * arguments, and the result goes to the PixelSink together with trackingUrl or adTrackingUrl. Ad
 * callbacks also fire the third-party pixel URL lists in AdPixels or Properties directly through
 * the one-argument send. Every builder that indexes videoIds or mediaFileHosts needs a video index
 * that lies within those arrays.
 */
package com.garrobex.mobile.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garrobex.mobile.sdk.player.VideoProviderResponse;
import com.garrobex.mobile.sdk.player.model.properties.Properties;

import java.util.Locale;

/**
 * Implements one listener interface per observer, so a single instance can be handed to all of
 * them; it keeps no per-event state, only the values fixed at construction.
 */
public class BeaconReporter implements ProgressTimer.QuartileListener,
        AdStartObserver.AdStartListener,
        AdErrorTracker.AdErrorListener,
        VideoStreamStateObserver.VideoStreamListener,
        TrackingObserver.TrackingListener,
        MidpointObserver.MidpointListener,
        SessionStartObserver.SessionListener,
        ProgressObserver.ProgressListener,
        PlaybackTimeObserver.PlaybackTimeListener,
        ViewportObserver.ViewportListener,
        SessionStatsObserver.SessionStatsListener,
        StaticQuartileObserver.StaticQuartileListener,
        AdSlotObserver.AdSlotListener,
        WatchTimeTracker.WatchTimeListener,
        ViewportTracker.ViewportListener,
        PlaybackProgressTracker.ProgressListener {

    /**
     * Destination for every beacon; the constructor takes the concrete PixelSender, while the
     * field holds it only as a PixelSink.
     */
    @NonNull
    private final PixelSink sink;
    /**
     * Used here only for deviceInfo.random(), the cache-buster value that every builder below adds
     * to its parameter string.
     */
    @NonNull
    private final ClockProvider deviceInfo;
    /**
     * Supplies clock.timestamp() to the video time, play, decile and quartile beacons.
     */
    @NonNull
    private final ViewportProvider clock;
    /**
     * Read only by bufferingDelay, which takes the volume from it.
     */
    @NonNull
    private final ResourceProvider trackingConfig;
    /**
     * Base URL for most beacons; only the ad-start and ad-request beacons go to adTrackingUrl
     * instead.
     */
    @NonNull
    private final String trackingUrl;
    @NonNull
    private final String adTrackingUrl;
    @NonNull
    private final String appId;
    @NonNull
    private final String playerId;
    @NonNull
    private final String brandChannelId;
    @NonNull
    private final String uuid;
    @NonNull
    private final String playerType;
    @NonNull
    private final String platformSupport;
    @NonNull
    private final String referringUrl;
    @NonNull
    private final String videoPlayType;
    @NonNull
    private final String playerVersion;
    @NonNull
    private final String sessionId;
    /**
     * Indexed by the video or playlist index that the callbacks pass in; an index outside the
     * array throws ArrayIndexOutOfBoundsException while the beacon is being built.
     */
    @NonNull
    private String[] videoIds;
    /**
     * May be null, in which case the heartbeat and watch-time beacons carry no CDN host.
     */
    @Nullable
    private final String[] mediaFileHosts;
    @Nullable
    private final String playlistId;
    @Nullable
    private final String siteSection;
    @Nullable
    private final String apid;


    /**
     * Reads each tracking-context value once, so later reassignment of the context's fields does
     * not reach the beacons built here; the two arrays are held by reference, not copied.
     */
    public BeaconReporter(@NonNull PixelSender sink,
                          @NonNull VideoProviderResponse.TrackingContext context,
                          @NonNull ClockProvider deviceInfo,
                          @NonNull ViewportProvider provider,
                          @NonNull ResourceProvider trackingConfig) {
        this.sink = sink;
        this.trackingUrl = context.trkUrl;
        this.adTrackingUrl = context.adUrl;
        this.appId = context.appId;
        this.playerId = context.pid;
        this.brandChannelId = context.bcid;
        this.uuid = context.uuid;
        this.playerType = context.playerType;
        this.platformSupport = context.platformSupport;
        this.videoIds = context.videoIds;
        this.mediaFileHosts = context.mediaFileHosts;
        this.playlistId = context.playlistId;
        this.siteSection = context.siteSection;
        this.referringUrl = context.referringUrl;
        this.videoPlayType = context.videoPlayType;
        this.playerVersion = context.playerVersion;
        this.sessionId = context.sessionId;
        this.apid = context.apid;
        this.deviceInfo = deviceInfo;
        this.clock = provider;
        this.trackingConfig = trackingConfig;
    }

    /**
     * Value for the video-sound parameter: 0 when the player is muted, otherwise whatever
     * trackingConfig.volume() returns at send time.
     */
    private int bufferingDelay(boolean muted) {
        return muted ? 0 : trackingConfig.volume();
    }

    /**
     * Host for the given video index, or null when the context carried no host list; when a list
     * is present, the index must be in range.
     */
    @Nullable
    private String mediaFileHost(int videoIndex) {
        return mediaFileHosts == null ? null : mediaFileHosts[videoIndex];
    }

    /**
     * Built for onAdSlotReady. A width of 0 becomes null instead of "0", so 300 gives "300" and 0
     * gives null. The s parameter is always the string "true".
     */
    @NonNull
    private String slotOpportunityUrl(int videoIndex, String vvUid, String transactionId, String adSlot,
                                      String adType, int width) {
        return new TrackingUrls.SlotOpportunityBuilder()
                .withAppId(appId)
                .withPid(playerId)
                .withBcid(brandChannelId)
                .withVideoId(videoIds[videoIndex])
                .withBidId(playlistId)
                .withPageType(playerType)
                .withPageView(playerVersion)
                .withPageSection(platformSupport)
                .withRandom(referringUrl)
                .withSessionId(sessionId)
                .withVvUid(vvUid)
                .withCacheBuster(deviceInfo.random())
                .withFwSiteSection(siteSection)
                .withTransactionId(transactionId)
                .withCacheBuster(deviceInfo.random())
                .withS(String.valueOf(true))
                .withWidth(width == 0 ? null : String.valueOf(width))
                .withSlot(adSlot)
                .withAdType(adType)
                .toUrl();

    }

    /**
     * Beacon for each ad engine event from onAdEvent. The visibility flag is written as "true" or
     * "false" through withAdPlatform, and a zero width or height becomes null, as in
     * slotOpportunityUrl.
     */
    @NonNull
    private String adEngineFlowUrl(int videoIndex, String adPartnerId, String adType, String transactionId,
                                   String requestId, String rcid, int width, int height,
                                   boolean visibility, String version, String adName, String vvUid, String adId) {
        return new TrackingUrls.AdEngineFlowBuilder()
                .withAppId(appId)
                .withPid(playerId)
                .withBcid(brandChannelId)
                .withVideoId(videoIds[videoIndex])
                .withVersion(adPartnerId)
                .withAdType(adType)
                .withBidId(playlistId)
                .withPageType(playerType)
                .withPageView(playerVersion)
                .withPageSection(platformSupport)
                .withSessionId(sessionId)
                .withTransactionId(transactionId)
                .withRequestId(requestId)
                .withRcid(rcid)
                .withRandom(referringUrl)
                .withWidth(width == 0 ? null : String.valueOf(width))
                .withHeight(height == 0 ? null : String.valueOf(height))
                .withAdPlatform(String.valueOf(visibility))
                .withStage(version)
                .withAdEventName(adName)
                .withAdId(adId)
                .withVvUid(vvUid)
                .withCacheBuster(deviceInfo.random())
                .withFwSiteSection(siteSection)
                .toUrl();
    }

    /**
     * The timeout is included only when adRequest is exactly "timeout": adRequest "timeout" with
     * timeout 5000 sends "5000", and any other adRequest sends null. adRequest must not be null,
     * because equals is called on it. adErrorType and sectionId are written as decimal strings.
     */
    @NonNull
    private String adEngineResponseUrl(int videoIndex, String adPartnerId, String adType, String adRequest,
                                       String transactionId, String requestId, String rcid, long adErrorType,
                                       long timeout, int sectionId, String version, String vvUid) {
        return new TrackingUrls.AdEngineResponseBuilder()
                .withAppId(appId)
                .withBcid(brandChannelId)
                .withPid(playerId)
                .withVersion(adPartnerId)
                .withAdType(adType)
                .withAdRequest(adRequest)
                .withBidId(playlistId)
                .withAdErrorType(String.valueOf(adErrorType))
                .withVideoId(videoIds[videoIndex])
                .withFormat(String.valueOf(sectionId))
                .withPageType(playerType)
                .withPageView(playerVersion)
                .withPageSection(platformSupport)
                .withSessionId(sessionId)
                .withTransactionId(transactionId)
                .withRandom(referringUrl)
                .withRequestId(requestId)
                .withRcid(rcid)
                .withTimeout(adRequest.equals("timeout") ? String.valueOf(timeout) : null)
                .withAdEventName(version)
                .withVvUid(vvUid)
                .withCacheBuster(deviceInfo.random())
                .withFwSiteSection(siteSection)
                .toUrl();
    }

    /**
     * Carries the same shared fields as the other ad-engine beacons, plus the request and rcid
     * identifiers; onAdRequestTracked sends it.
     */
    @NonNull
    private String adEngineRequestUrl(int videoIndex, String adPartnerId, String adType, String transactionId,
                                      String requestId, String rcid, String adName, String vvUid) {
        return new TrackingUrls.AdEngineRequestBuilder()
                .withAppId(appId)
                .withBcid(brandChannelId)
                .withPid(playerId)
                .withVersion(adPartnerId)
                .withAdType(adType)
                .withBidId(playlistId)
                .withVideoId(videoIds[videoIndex])
                .withPageType(playerType)
                .withPageView(playerVersion)
                .withPageSection(platformSupport)
                .withSessionId(sessionId)
                .withTransactionId(transactionId)
                .withRandom(referringUrl)
                .withRequestId(requestId)
                .withRcid(rcid)
                .withAdEventName(adName)
                .withVvUid(vvUid)
                .withCacheBuster(deviceInfo.random())
                .withFwSiteSection(siteSection)
                .toUrl();
    }

    /**
     * Error beacon built by onAdErrorRequest; deviceId is written as the device type and version
     * as the stage.
     */
    @NonNull
    private String adIssueUrl(int videoIndex, String adPartnerId, String adType, String transactionId,
                              String requestId, String rcid, String deviceId, String version,
                              String adName, String vvUid, String adId) {
        return new TrackingUrls.AdIssueBuilder()
                .withAppId(appId)
                .withPid(playerId)
                .withBcid(brandChannelId)
                .withVideoId(videoIds[videoIndex])
                .withVersion(adPartnerId)
                .withAdType(adType)
                .withBidId(playlistId)
                .withPageType(playerType)
                .withPageView(playerVersion)
                .withPageSection(platformSupport)
                .withSessionId(sessionId)
                .withTransactionId(transactionId)
                .withRequestId(requestId)
                .withRcid(rcid)
                .withDeviceType(deviceId)
                .withRandom(referringUrl)
                .withStage(version)
                .withAdEventName(adName)
                .withAdId(adId)
                .withVvUid(vvUid)
                .withCacheBuster(deviceInfo.random())
                .withFwSiteSection(siteSection)
                .toUrl();

    }

    /**
     * Built by onTrackMidpoint. The boolean adType is written as "true" or "false" through
     * withAdPlatform, sequence becomes the video standard, and the string adPlatform fills the ad
     * type.
     */
    @NonNull
    private String mrcAdViewUrl(int videoIndex, String adPartnerId, String adPlatform, boolean adType,
                                String sequence, String vvUid) {
        return new TrackingUrls.MrcAdViewBuilder()
                .withAppId(appId)
                .withPid(playerId)
                .withBcid(brandChannelId)
                .withVideoId(videoIds[videoIndex])
                .withVersion(adPartnerId)
                .withAdType(adPlatform)
                .withBidId(playlistId)
                .withPageType(playerType)
                .withPageView(playerVersion)
                .withSessionId(sessionId)
                .withRandom(referringUrl)
                .withAdPlatform(String.valueOf(adType))
                .withVideoStandard(sequence)
                .withVvUid(vvUid)
                .withCacheBuster(deviceInfo.random())
                .withFwSiteSection(siteSection)
                .toUrl();
    }

    /**
     * Takes no video index, so it needs no videoIds entry; onAdStart sends it to adTrackingUrl
     * with this reporter's uuid.
     */
    @NonNull
    private String adRequestUrl(String requestId, String uuid, String vvUid) {
        return new TrackingUrls.AdRequestBuilder()
                .withAppId(appId)
                .withPid(playerId)
                .withBcid(brandChannelId)
                .withBidId2(playlistId)
                .withRandom(referringUrl)
                .withRequestId(requestId)
                .withUuid(uuid)
                .withVvUid(vvUid)
                .withCacheBuster(deviceInfo.random())
                .withFwSiteSection(siteSection)
                .withPageSection(platformSupport)
                .toUrl();
    }

    /**
     * Needs no arguments, so onStart can send it without any video index.
     */
    @NonNull
    private String impressionUrl() {
        return new TrackingUrls.ImpressionBuilder()
                .withAppId(appId)
                .withPid(playerId)
                .withBcid(brandChannelId)
                .withRandom(referringUrl)
                .withBidId(playlistId)
                .withPageType(playerType)
                .withSessionId(sessionId)
                .withCacheBuster(deviceInfo.random())
                .withFwSiteSection(siteSection)
                .toUrl();
    }

    /**
     * Time is formatted with four decimals under Locale.ENGLISH, so the decimal separator stays a
     * dot whatever the device locale; for example 12.5f becomes "12.5000".
     */
    @NonNull
    private String videoStatsUrl(int conversion1, float time, int conversionTime, String vvUid) {
        return new TrackingUrls.VideoStatsBuilder()
                .withAppId(appId)
                .withPid(playerId)
                .withBcid(brandChannelId)
                .withBidId(playlistId)
                .withNv(String.valueOf(conversion1))
                .withTime(String.format(Locale.ENGLISH, "%.4f", time))
                .withAction(String.valueOf(conversionTime))
                .withPageType(playerType)
                .withPageView(playerVersion)
                .withRandom(referringUrl)
                .withSessionId(sessionId)
                .withVvUid(vvUid)
                .withCacheBuster(deviceInfo.random())
                .withFwSiteSection(siteSection)
                .toUrl();
    }

    /**
     * progress uses the same four-decimal format and stays null when absent, so 0.25 gives
     * "0.2500". The video index is written twice, once through its videoIds entry and once as the
     * sequence text.
     */
    @NonNull
    private String videoTimeUrl(int videoIndex, float time, @Nullable Double progress, @Nullable String vvUid) {
        return new TrackingUrls.VideoTimeBuilder()
                .withAppId(appId)
                .withPid(playerId)
                .withBcid(brandChannelId)
                .withVideoId(videoIds[videoIndex])
                .withSequence(String.valueOf(videoIndex))
                .withBidId(playlistId)
                .withVideoPosition(videoPlayType)
                .withTime(String.format(Locale.ENGLISH, "%.4f", time))
                .withPercent(progress == null ? null : String.format(Locale.ENGLISH, "%.4f", progress))
                .withPageType(playerType)
                .withPageView(playerVersion)
                .withSessionId(sessionId)
                .withRandom(referringUrl)
                .withTimestamp(clock.timestamp())
                .withVvUid(vvUid)
                .withCacheBuster(deviceInfo.random())
                .withFwSiteSection(siteSection)
                .toUrl();
    }

    /**
     * Unlike the ad builders, this one always writes width and height, so 0 becomes "0" rather
     * than null.
     */
    @NonNull
    private String videoPlayUrl(int videoIndex, int width, int height, @NonNull String vvUid) {
        return new TrackingUrls.VideoPlayBuilder()
                .withAppId(appId)
                .withPid(playerId)
                .withVideoId(videoIds[videoIndex])
                .withSequence(String.valueOf(videoIndex))
                .withBidId(playlistId)
                .withBcid(brandChannelId)
                .withVideoPosition(videoPlayType)
                .withWidth(String.valueOf(width))
                .withHeight(String.valueOf(height))
                .withPageType(playerType)
                .withPageView(playerVersion)
                .withSessionId(sessionId)
                .withRandom(referringUrl)
                .withTimestamp(clock.timestamp())
                .withVvUid(vvUid)
                .withCacheBuster(deviceInfo.random())
                .withFwSiteSection(siteSection)
                .toUrl();
    }

    /**
     * Uses no video index; chanId is written as the device type.
     */
    @NonNull
    private String displayUrl(int width, int height, long chanId, @NonNull String vvUid) {
        return new TrackingUrls.DisplayBuilder()
                .withAppId(appId)
                .withPid(playerId)
                .withBcid(brandChannelId)
                .withBidId(playlistId)
                .withSessionId(sessionId)
                .withWidth(String.valueOf(width))
                .withHeight(String.valueOf(height))
                .withDeviceType(String.valueOf(chanId))
                .withPageType(playerType)
                .withRandom(referringUrl)
                .withPageView(playerVersion)
                .withVvUid(vvUid)
                .withCacheBuster(deviceInfo.random())
                .withFwSiteSection(siteSection)
                .toUrl();
    }

    /**
     * Sent by onSessionStarted for the video at videoIndex, with the index repeated as the
     * sequence.
     */
    @NonNull
    private String contextStartedUrl(int videoIndex, @NonNull String vvUid) {
        return new TrackingUrls.ContextStartedBuilder()
                .withAppId(appId)
                .withPid(playerId)
                .withBcid(brandChannelId)
                .withVideoId(videoIds[videoIndex])
                .withSequence(String.valueOf(videoIndex))
                .withBidId(playlistId)
                .withPageType(playerType)
                .withPageView(playerVersion)
                .withRandom(referringUrl)
                .withSessionId(sessionId)
                .withVvUid(vvUid)
                .withCacheBuster(deviceInfo.random())
                .withFwSiteSection(siteSection)
                .toUrl();
    }

    /**
     * The bitrate is written with five decimals under Locale.ENGLISH, so 2500.0 becomes
     * "2500.00000", and it is null when absent. The CDN host comes from mediaFileHost and the
     * sound value from bufferingDelay.
     */
    @NonNull
    private String heartbeatUrl(int videoIndex,
                                @NonNull String vvUid,
                                int conversion1,
                                int time,
                                int width,
                                int height,
                                int conversion30,
                                @Nullable Double hlsBitrate,
                                boolean muted) {
        return new TrackingUrls.HeartbeatUrlBuilder()
                .withPid(playerId)
                .withBidId(playlistId)
                .withVideoId(videoIds[videoIndex])
                .withBcid(brandChannelId)
                .withRandom(referringUrl)
                .withPageType(playerType)
                .withPageView(playerVersion)
                .withSessionId(sessionId)
                .withVvUid(vvUid)
                .withAppId(appId)
                .withConversionType(String.valueOf(conversion1))
                .withTime(String.valueOf(time))
                .withSequence(String.valueOf(videoIndex))
                .withWidth(String.valueOf(width))
                .withHeight(String.valueOf(height))
                .withVideoPosition(videoPlayType)
                .withBufferTime(String.valueOf(conversion30))
                .withBitrate(hlsBitrate == null ? null : String.format(Locale.ENGLISH, "%.5f", hlsBitrate))
                .withVideoCdn(mediaFileHost(videoIndex))
                .withVideoSound(String.valueOf(bufferingDelay(muted)))
                .withApId(apid)
                .withFwSiteSection(siteSection)
                .withCacheBuster(deviceInfo.random())
                .toUrl();
    }

    /**
     * adRequest becomes the vvUid, conversionPercent the buffer time and conversionSec the
     * conversion type; a WatchTimeTracker report of 3200 and 3 writes "3200" and "3".
     */
    @NonNull
    private String videoThreeSecUrl(int position,
                                    @NonNull String adRequest,
                                    int conversionPercent,
                                    int conversionSec,
                                    @Nullable Double hlsBitrate,
                                    boolean muted) {
        return new TrackingUrls.VideoThreeSecBuilder()
                .withBidId(playlistId)
                .withPid(playerId)
                .withBcid(brandChannelId)
                .withVideoId(videoIds[position])
                .withPageView(playerVersion)
                .withSessionId(sessionId)
                .withSequence(String.valueOf(position))
                .withRandom(referringUrl)
                .withVideoPosition(videoPlayType)
                .withPageType(playerType)
                .withCacheBuster(deviceInfo.random())
                .withAppId(appId)
                .withVvUid(adRequest)
                .withVideoCdn(mediaFileHost(position))
                .withBitrate(hlsBitrate == null ? null : String.format(Locale.ENGLISH, "%.5f", hlsBitrate))
                .withBufferTime(String.valueOf(conversionPercent))
                .withConversionType(String.valueOf(conversionSec))
                .withVideoSound(String.valueOf(bufferingDelay(muted)))
                .withApId(apid)
                .withFwSiteSection(siteSection)
                .toUrl();
    }

    /**
     * The int bidId is written as the ad slot name, and bidId2 fills the transaction id; a null
     * bidId2 is passed on unchanged.
     */
    @NonNull
    private String adRequestTrackUrl(int videoIndex, @NonNull String adType, @Nullable String bidId2,
                                     int bidId, @NonNull String vvUid) {
        return new TrackingUrls.AdRequestTrackBuilder()
                .withAppId(appId)
                .withBcid(brandChannelId)
                .withPid(playerId)
                .withAdType(adType)
                .withBidId(playlistId)
                .withVideoId(videoIds[videoIndex])
                .withAdSlotName(String.valueOf(bidId))
                .withTransactionId(bidId2)
                .withPageType(playerType)
                .withPageView(playerVersion)
                .withPageSection(platformSupport)
                .withSessionId(sessionId)
                .withRandom(referringUrl)
                .withVvUid(vvUid)
                .withCacheBuster(deviceInfo.random())
                .withFwSiteSection(siteSection)
                .toUrl();
    }

    /**
     * The two floats are written with String.valueOf rather than a fixed format, so 1.5f becomes
     * "1.5" and 2f becomes "2.0". The source is always "true".
     */
    @NonNull
    private String adViewTimeUrl(int videoIndex, @NonNull String adPartnerId, @Nullable String adPlatform,
                                 @Nullable String clientId, @Nullable String rticId, float clicks, float adType) {
        return new TrackingUrls.AdViewTimeBuilder()
                .withAppId(appId)
                .withBcid(brandChannelId)
                .withBidId(playlistId)
                .withPid(playerId)
                .withVideoId(videoIds[videoIndex])
                .withSessionId(sessionId)
                .withSource(String.valueOf(true))
                .withPageType(playerType)
                .withPageView(playerVersion)
                .withVvUid(adPartnerId)
                .withTransactionId(adPlatform)
                .withRequestId(clientId)
                .withAdId(rticId)
                .withTime(String.valueOf(clicks))
                .withRandom(referringUrl)
                .withCacheBuster(deviceInfo.random())
                .withAlignment(String.valueOf(adType))
                .withFwSiteSection(siteSection)
                .toUrl();
    }

    /**
     * Sent to adTrackingUrl by onAdEvent when the ad event is "started".
     */
    @NonNull
    private String adStartUrl(@Nullable String bidId2, @NonNull String bidId, @NonNull String vvUid) {
        return new TrackingUrls.AdStartBuilder()
                .withAppId(appId)
                .withPid(playerId)
                .withBcid(brandChannelId)
                .withBidId(playlistId)
                .withRandom(referringUrl)
                .withRequestId(bidId2)
                .withUuid(bidId)
                .withVvUid(vvUid)
                .withCacheBuster(deviceInfo.random())
                .withFwSiteSection(siteSection)
                .withPageSection(platformSupport)
                .toUrl();
    }

    /**
     * The decile is written as a plain integer, next to the clock timestamp.
     */
    @NonNull
    private String videoDecileUrl(int videoIndex, int decile, @NonNull String vvUid) {
        return new TrackingUrls.VideoDecileBuilder()
                .withAppId(appId)
                .withPid(playerId)
                .withBcid(brandChannelId)
                .withVideoId(videoIds[videoIndex])
                .withSequence(String.valueOf(videoIndex))
                .withDecile(String.valueOf(decile))
                .withBidId(playlistId)
                .withPageView(playerVersion)
                .withSessionId(sessionId)
                .withVideoPosition(videoPlayType)
                .withPageType(playerType)
                .withRandom(referringUrl)
                .withTimestamp(clock.timestamp())
                .withVvUid(vvUid)
                .withCacheBuster(deviceInfo.random())
                .withFwSiteSection(siteSection)
                .toUrl();
    }

    /**
     * Same layout as the decile beacon, but it writes the quartile number; onQuartile sends it.
     */
    @NonNull
    private String videoQuartileUrl(int videoIndex, int quartile, @NonNull String vvUid) {
        return new TrackingUrls.VideoQuartileBuilder()
                .withAppId(appId)
                .withPid(playerId)
                .withBcid(brandChannelId)
                .withVideoId(videoIds[videoIndex])
                .withSequence(String.valueOf(videoIndex))
                .withBidId(playlistId)
                .withQuartile(String.valueOf(quartile))
                .withPageView(playerVersion)
                .withSessionId(sessionId)
                .withVideoPosition(videoPlayType)
                .withPageType(playerType)
                .withRandom(referringUrl)
                .withTimestamp(clock.timestamp())
                .withVvUid(vvUid)
                .withCacheBuster(deviceInfo.random())
                .withFwSiteSection(siteSection)
                .toUrl();
    }

    @Override
    public void onStart() {
        sink.send(trackingUrl, impressionUrl());
    }

    /**
     * event becomes the action parameter, and videoPlayed becomes the four-decimal time.
     */
    @Override
    public void onSessionCompleted(int conversion, float videoPlayed, int event, @NonNull String vvUid) {
        sink.send(trackingUrl, videoStatsUrl(conversion, videoPlayed, event, vvUid));
    }

    /**
     * PlaybackProgressTracker calls this with the played time already converted to seconds; the
     * nullable progress and vvUid are passed through unchanged.
     */
    @Override
    public void onProgressReport(int videoIndex, float playbackDuration, @Nullable Double videoTimePlayed, @Nullable String vvUid) {
        sink.send(trackingUrl, videoTimeUrl(videoIndex, playbackDuration, videoTimePlayed, vvUid));
    }

    /**
     * ViewportTracker calls this overload with the playlist index, the viewport width and height,
     * and the unique video id; these become videoPlayUrl's index, width, height and vvUid.
     */
    @Override
    public void onViewportMeasured(int videoIndex, int top, int left, @NonNull String right) {
        sink.send(trackingUrl, videoPlayUrl(videoIndex, top, left, right));
    }

    /**
     * This overload takes a long third argument; chanId feeds the display beacon's device type.
     */
    @Override
    public void onViewportMeasured(int deviceWidth, int id, long chanId, @NonNull String params) {
        sink.send(trackingUrl, displayUrl(deviceWidth, id, chanId, params));
    }

    @Override
    public void onProgressDecile(int videoIndex, int decile, @NonNull String vvUid) {
        sink.send(trackingUrl, videoDecileUrl(videoIndex, decile, vvUid));
    }

    /**
     * Sends the ad engine flow beacon first, then fires the third-party pixel list that matches
     * formatId; other formatId values send only the flow beacon. A null eventType or reason is
     * sent as an empty string. By position, adOwner becomes the transaction id, eventTimeout and
     * placement the width and height, adPlayTime the visibility, and reason the ad id.
     */
    @Override
    public void onAdEvent(int position,
                          @NonNull AdSource pixels,
                          @Nullable String eventType,
                          int eventTimeout,
                          int placement,
                          boolean adPlayTime,
                          @NonNull String formatId,
                          @NonNull AdTracking.AdPixels adPixels,
                          @NonNull String vvUid,
                          @Nullable String adOwner,
                          @Nullable String reason) {
        sink.send(trackingUrl, adEngineFlowUrl(position, pixels.getVendor(), eventType == null ? "" : eventType,
                adOwner, pixels.getRid(), pixels.getRcid(), eventTimeout, placement, adPlayTime, formatId,
                pixels.getName(), vvUid, reason == null ? "" : reason));
        // formatId must not be null, because a switch on a null String throws
        // NullPointerException.
        switch (formatId) {
            // A start fires the impression, creative-view and start pixels in that order, then
            // sends the ad-start beacon to adTrackingUrl with the request id from pixels.
            case "started":
                for (String pixel : adPixels.impressionUrls) {
                    sink.send(pixel);
                }
                for (String viewUrl : adPixels.creativeViewUrls) {
                    sink.send(viewUrl);
                }
                for (String adsUrl : adPixels.startUrls) {
                    sink.send(adsUrl);
                }
                sink.send(adTrackingUrl, adStartUrl(pixels.getRid(), uuid, vvUid));
                break;
            case "finished":
                for (String completeUrl : adPixels.completeUrls) {
                    sink.send(completeUrl);
                }
                break;
            // q1, q2 and q3 map to the first-quartile, midpoint and third-quartile lists.
            case "q1":
                for (String firstQuartileUrl : adPixels.firstQuartileUrls) {
                    sink.send(firstQuartileUrl);
                }
                break;
            case "q2":
                for (String midpointUrl : adPixels.midpointUrls) {
                    sink.send(midpointUrl);
                }
                break;
            case "q3":
                for (String thirdQuartileUrl : adPixels.thirdQuartileUrls) {
                    sink.send(thirdQuartileUrl);
                }
                break;
        }
    }

    /**
     * deviceType becomes adRequest, so the timeout field is set only when it equals "timeout", and
     * it then carries eventTimestamp. uniqueId becomes the transaction id, info the error type,
     * duration the format and eventSource the vvUid. A null adErrorCapped is sent as an empty ad
     * type.
     */
    @Override
    public void onAdRequestReport(int slotIndex,
                                  @NonNull AdSource adInfo,
                                  @Nullable String adErrorCapped,
                                  @NonNull String deviceType,
                                  long info,
                                  long eventTimestamp,
                                  int duration,
                                  @NonNull String eventSource,
                                  @Nullable String uniqueId) {
        sink.send(trackingUrl, adEngineResponseUrl(slotIndex, adInfo.getVendor(), adErrorCapped == null ? "" : adErrorCapped,
                deviceType, uniqueId, adInfo.getRid(), adInfo.getRcid(), info, eventTimestamp, duration, adInfo.getName(), eventSource));
    }

    /**
     * Sends the issue beacon, then every URL in pixels.errorUrls. A null adErrorType or adId
     * becomes an empty string, while a null transactionId is passed on unchanged.
     */
    @Override
    public void onAdErrorRequest(int videoIndex,
                                 @NonNull AdSource adInfo,
                                 @Nullable String adErrorType,
                                 @NonNull String deviceType,
                                 @NonNull String stage,
                                 @NonNull AdTracking.AdPixels pixels,
                                 @NonNull String vvUid,
                                 @Nullable String transactionId,
                                 @Nullable String adId) {
        sink.send(trackingUrl, adIssueUrl(videoIndex, adInfo.getVendor(), adErrorType == null ? "" : adErrorType, transactionId,
                adInfo.getRid(), adInfo.getRcid(), deviceType, stage, adInfo.getName(), vvUid, adId == null ? "" : adId));
        for (String errorUrl : pixels.errorUrls) {
            sink.send(errorUrl);
        }
    }

    /**
     * A null adType becomes an empty string before the request beacon is built.
     */
    @Override
    public void onAdRequestTracked(int videoIndex,
                                   @NonNull AdSource adInfo,
                                   @Nullable String adType,
                                   @NonNull String vvUid,
                                   @Nullable String transactionId) {
        sink.send(trackingUrl, adEngineRequestUrl(videoIndex, adInfo.getVendor(), adType == null ? "" : adType, transactionId,
                adInfo.getRid(), adInfo.getRcid(), adInfo.getName(), vvUid));
    }

    /**
     * adErrorType fills the ad type and is empty when null; adNestedType is the boolean written as
     * the ad platform, and playType becomes the video standard.
     */
    @Override
    public void onTrackMidpoint(int videoIndex,
                                @NonNull AdSource adInfo,
                                @Nullable String adErrorType,
                                boolean adNestedType,
                                @NonNull String playType,
                                @NonNull String vvUid) {
        sink.send(trackingUrl, mrcAdViewUrl(videoIndex, adInfo.getVendor(), adErrorType == null ? "" : adErrorType, adNestedType,
                playType, vvUid));
    }

    @Override
    public void onSessionStarted(int videoIndex, @NonNull String vvUid) {
        sink.send(trackingUrl, contextStartedUrl(videoIndex, vvUid));
    }

    /**
     * conversion5, conversion10, conversion28 and conversion31 become the heartbeat's time, width,
     * height and buffer time, and videoSource becomes the vvUid.
     */
    @Override
    public void onPlaybackReport(int videoIndex,
                                 @NonNull String videoSource,
                                 int conversion1,
                                 int conversion5,
                                 int conversion10,
                                 int conversion28,
                                 int conversion31,
                                 @Nullable Double hlsBitrate,
                                 boolean muted) {
        sink.send(trackingUrl, heartbeatUrl(videoIndex, videoSource, conversion1,
                conversion5, conversion10, conversion28, conversion31, hlsBitrate, muted));
    }

    /**
     * WatchTimeTracker passes the unique video id as adRequest, the watch time in milliseconds as
     * conversionPercent, and the whole seconds played as conversionSec.
     */
    @Override
    public void onWatchTimeReport(int position,
                                  @NonNull String adRequest,
                                  int conversionPercent,
                                  int conversionSec,
                                  @Nullable Double hlsBitrate,
                                  boolean muted) {
        sink.send(trackingUrl, videoThreeSecUrl(position, adRequest, conversionPercent, conversionSec, hlsBitrate, muted));
    }

    /**
     * height is handed to slotOpportunityUrl as its width, so a height of 0 is dropped.
     * subgroupId2 becomes the transaction id, adSalience the slot, and adSlotUrl the ad type.
     */
    @Override
    public void onAdSlotReady(int index,
                              @NonNull String vvUid,
                              int height,
                              @NonNull String subgroupId2,
                              @NonNull String adSalience,
                              @NonNull String adSlotUrl) {
        sink.send(trackingUrl, slotOpportunityUrl(index, vvUid, subgroupId2, adSalience, adSlotUrl, height));

    }

    /**
     * option becomes the ad slot name and bcid the transaction id; a null adErrorType is sent as
     * an empty ad type.
     */
    @Override
    public void onAdRequestTrack(int index,
                                 @Nullable String adErrorType,
                                 @Nullable String bcid,
                                 int option,
                                 @NonNull String uniqueId) {
        sink.send(trackingUrl, adRequestTrackUrl(index, adErrorType == null ? "" : adErrorType, bcid, option, uniqueId));
    }

    /**
     * chntotal becomes the vvUid, and the three nullable strings become the transaction, request
     * and ad ids, in that order; the two floats become the time and the alignment.
     */
    @Override
    public void onTrackingReport(int index,
                                 @NonNull String chntotal,
                                 @Nullable String totalReport,
                                 @Nullable String completedState,
                                 @Nullable String impressionNested,
                                 float adErrorType,
                                 float nestedType) {
        sink.send(trackingUrl, adViewTimeUrl(index, chntotal, totalReport, completedState, impressionNested, adErrorType, nestedType));
    }

    /**
     * Fires each click-tracking pixel of the current ad through the one-argument send, which skips
     * empty entries; properties.ad.pixels is dereferenced, so it must be present.
     */
    @Override
    public void onClickTracked(@NonNull Properties properties) {
        for (String url : properties.ad.pixels.clickTrackingUrls) {
            sink.send(url);
        }
    }

    /**
     * Sends the ad-request beacon to adTrackingUrl, with the ad's request id and with sequence as
     * the vvUid.
     */
    @Override
    public void onAdStart(@NonNull AdSource adInfo, @NonNull String sequence) {
        sink.send(adTrackingUrl, adRequestUrl(adInfo.getRid(), uuid, sequence));
    }

    /**
     * The reason argument is written as the quartile number.
     */
    @Override
    public void onQuartile(int index, int reason, @NonNull String vvUid) {
        sink.send(trackingUrl, videoQuartileUrl(index, reason, vvUid));
    }

    /**
     * Fires every resume pixel of the current ad; onStreamPaused does the same with the pause
     * list.
     */
    @Override
    public void onStreamPlaying(@NonNull Properties properties) {
        for (String pixel : properties.ad.pixels.resumeUrls) {
            sink.send(pixel);
        }
    }

    @Override
    public void onStreamPaused(@NonNull Properties properties) {
        for (String pixel : properties.ad.pixels.pauseUrls) {
            sink.send(pixel);
        }
    }
}
