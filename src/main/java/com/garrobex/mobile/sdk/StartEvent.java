/*
 * Immutable start payload carrying only an id, which TelemetryTracker fills with its context
 * string.
 */
package com.garrobex.mobile.sdk;

import android.support.annotation.NonNull;

public class StartEvent {
    @NonNull
    public final String sessionId;

    public StartEvent(@NonNull String sessionId) {
        this.sessionId = sessionId;

    }
}
