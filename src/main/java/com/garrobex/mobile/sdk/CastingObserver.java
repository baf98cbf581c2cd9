/*
 * Watches player state and reports casting to telemetry once, the first time the state shows
 * casting.
 */
package com.garrobex.mobile.sdk;

import android.support.annotation.NonNull;

import com.garrobex.mobile.sdk.player.PlayerStateObserver;
import com.garrobex.mobile.sdk.player.model.properties.Properties;

public final class CastingObserver implements PlayerStateObserver {

    @NonNull
    private final TelemetryTracker tracker;
    private boolean wasCasting;

    public CastingObserver(@NonNull TelemetryTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onPlayerStateChanged(@NonNull Properties properties) {
        // wasCasting is only ever set to true, so only the first switch to casting per observer is
        // tracked; a later stop or restart sends nothing.
        if (!wasCasting && properties.isCasting) {
            tracker.trackCasting(true);
            wasCasting = true;
        }
    }
}
