/*
 * Player plugin that wires telemetry into playback. For each provider response it builds one
 * TelemetryTracker from the configured transport, context and url, and returns error, casting and
 * start observers that all share that tracker.
 */
package com.garrobex.mobile.sdk;

import android.support.annotation.NonNull;

import com.garrobex.mobile.sdk.player.PlayerStateObserver;
import com.garrobex.mobile.sdk.player.Plugin;
import com.garrobex.mobile.sdk.player.VideoProviderResponse;
import com.garrobex.mobile.sdk.player.http.model.SdkConfig;

public final class TelemetryPlugin implements Plugin {

    @NonNull
    private final AdConfig transport;
    @NonNull
    private final SdkConfig.Telemetry telemetry;

    public TelemetryPlugin(@NonNull AdConfig transport, @NonNull SdkConfig.Telemetry telemetry) {
        this.transport = transport;
        this.telemetry = telemetry;
    }

    @NonNull
    @Override
    public PlayerStateObserver[] provideObservers(@NonNull VideoProviderResponse response) {
        // A new tracker for each response keeps each observer set, with its report-once state,
        // apart from the sets built for earlier responses.
        TelemetryTracker tracker = new TelemetryTracker(transport, telemetry.context, telemetry.url);
        return new PlayerStateObserver[]{
                new ErrorObserver(tracker),
                new CastingObserver(tracker),
                new StartObserver(tracker)

        };
    }
}
