/*
 * Immutable telemetry payload with a session id and whether casting is active, built by
 * TelemetryTracker.trackCasting.
 */
package com.garrobex.mobile.sdk;

import android.support.annotation.NonNull;

public class CastingEvent {
    @NonNull
    public final String sessionId;
    public final boolean casting;

    public CastingEvent(@NonNull String sessionId, boolean casting) {
        this.sessionId = sessionId;
        this.casting = casting;
    }
}
