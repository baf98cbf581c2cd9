/*
 * Reports each new player error state to telemetry, attaching the player properties serialized as
 * JSON. It remembers the last reported ErrorState, so a given error is sent once until a different
 * one appears.
 */
package com.garrobex.mobile.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garrobex.mobile.sdk.player.PlayerStateObserver;
import com.garrobex.mobile.sdk.player.model.ErrorState;
import com.garrobex.mobile.sdk.player.model.properties.Properties;

import org.json.JSONException;

public final class ErrorObserver implements PlayerStateObserver {

    @NonNull
    private final TelemetryTracker tracker;
    @Nullable
    private ErrorState lastErrorState;

    public ErrorObserver(@NonNull TelemetryTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onPlayerStateChanged(@NonNull Properties properties) {
        // Returns early when there is no error or the error equals the last one sent; a null error
        // leaves lastErrorState as it was, so the same error returning after a clear is not
        // reported again.
        if (properties.errorState == lastErrorState || properties.errorState == null)
            return;

        // A serialization failure is only printed, and the error is still tracked with json left
        // null.
        String json = null;
        try {
            json = PropertiesJson.toJson(properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        tracker.trackError(properties.errorState, json);
        lastErrorState = properties.errorState;
    }
}
