/*
 * Sends telemetry payloads to a single url through an AdConfig transport, each paired with a
 * serializer for its type. Every track method except trackEvent wraps its data in an event stamped
 * with the context string. All of them go through send with the same fixed request and response
 * policy objects.
 */
package com.garrobex.mobile.sdk;

import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;

import com.garrobex.mobile.sdk.player.model.ErrorState;

@AnyThread
public final class TelemetryTracker {

    @NonNull
    private final AdConfig transport;
    /**
     * Used as the session id in every event this class builds.
     */
    @NonNull
    public final String context;
    @NonNull
    private final String url;
    @NonNull
    private final VoidLoader requestPolicy = new VoidLoader();
    @NonNull
    private final EmptyListener responsePolicy = new EmptyListener();

    public TelemetryTracker(@NonNull AdConfig transport, @NonNull String context, @NonNull String url) {
        this.transport = transport;
        this.context = context;
        this.url = url;
    }

    private <T> void send(@NonNull T requestData, @NonNull Serializer2<T> serializer) {
        // The same VoidLoader and EmptyListener instances are passed on every call.
        transport.send(url, requestData, serializer, requestPolicy, responsePolicy);
    }

    public void trackStart() {
        send(new StartEvent(context), new StartSerializer());
    }

    public void trackEvent(Event2 event) {
        // Event2 is sent as given, without the context stamp that the other methods add.
        send(event, new EventSerializer());
    }

    public void trackError(@NonNull ErrorState errorState, @NonNull String details) {
        send(new ErrorEvent(context, errorState, details), new ErrorSerializer());
    }

    public void trackAdEvent(@NonNull String name) {
        send(new AdEvent(context, name), new AdSerializer());
    }

    public void trackCasting(boolean isCasting) {
        send(new CastingEvent(context, isCasting), new CastingSerializer());
    }
}
