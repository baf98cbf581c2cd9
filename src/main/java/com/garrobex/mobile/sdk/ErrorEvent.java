/*
 * Immutable telemetry payload joining a session id, an ErrorState and a message; ErrorObserver
 * supplies the serialized player properties as that message through trackError.
 */
package com.garrobex.mobile.sdk;

import android.support.annotation.NonNull;

import com.garrobex.mobile.sdk.player.model.ErrorState;

public class ErrorEvent {
    @NonNull
    public final String sessionId;
    @NonNull
    public final ErrorState errorState;
    @NonNull
    public final String message;

    public ErrorEvent(@NonNull String sessionId, @NonNull ErrorState errorState, @NonNull String message) {
        this.sessionId = sessionId;
        this.errorState = errorState;
        this.message = message;
    }
}
