/*
 * Builds the tracking pipeline for one video provider response: a PixelSender over the AdConfig,
 * one BeaconReporter fed by the response's tracking context, and eleven observers that all report
 * into that one reporter. Each call creates a new reporter and new observers, so only the AdConfig
 * and ResourceProvider are shared between responses.
 */
package com.garrobex.mobile.sdk;

import android.support.annotation.NonNull;

import com.garrobex.mobile.sdk.player.PlayerStateObserver;
import com.garrobex.mobile.sdk.player.Plugin;
import com.garrobex.mobile.sdk.player.VideoProviderResponse;

public final class TrackerPlugin implements Plugin {

    @NonNull
    private final AdConfig requestClient;
    @NonNull
    private final ResourceProvider config;

    public TrackerPlugin(@NonNull AdConfig requestClient, @NonNull ResourceProvider config) {
        this.requestClient = requestClient;
        this.config = config;
    }

    @Override
    @NonNull
    public PlayerStateObserver[] provideObservers(@NonNull VideoProviderResponse response) {
        PixelSender pixelSender = new PixelSender(requestClient);
        BeaconReporter beaconReporter = new BeaconReporter(pixelSender, response.trackingContext,
                new ClockProvider(), new ViewportProvider(), config);
        return new PlayerStateObserver[]{
                new StaticQuartileObserver(beaconReporter),
                new ProgressObserver(beaconReporter),
                new ViewportTracker(beaconReporter),
                new SessionStatsObserver(beaconReporter),
                new PlaybackProgressTracker(beaconReporter),
                new SessionStartObserver(beaconReporter),
                new ViewportObserver(beaconReporter),
                new VideoStreamStateObserver(beaconReporter),
                new WatchTimeTracker(beaconReporter),
                new AdSlotObserver(beaconReporter),
                new PlaybackTimeObserver(beaconReporter)};
    }
}
