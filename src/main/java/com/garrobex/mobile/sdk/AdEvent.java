/*
 * Immutable pair of a session id and an ad event name, built by TelemetryTracker.trackAdEvent with
 * its context string.
 */
package com.garrobex.mobile.sdk;

import android.support.annotation.NonNull;

public class AdEvent {
    @NonNull
    public final String sessionId;
    @NonNull
    public final String eventName;

    public AdEvent(@NonNull String sessionId, @NonNull String eventName) {
        this.sessionId = sessionId;
        this.eventName = eventName;
    }
}
