/*
 * Holds the SDK's configuration as immutable value objects built up by nesting. SdkConfig combines
 * a user-agent string, the video service endpoint, one tracking mode and a telemetry endpoint.
 * Every field is final and set once in a constructor, so any change means building a new object.
 */
package com.garrobex.mobile.sdk.player.http.model;

import android.support.annotation.NonNull;

public final class SdkConfig {

    public static final class Services {

        public static final class Video {

            @NonNull
            public final String context;

            @NonNull
            public final String url;

            public Video(@NonNull String context, @NonNull String url) {
                this.context = context;
                this.url = url;
            }
        }

        @NonNull
        public final Video video;

        public Services(@NonNull Video video) {
            this.video = video;
        }
    }

    public static class Telemetry {

        @NonNull
        public final String context;

        @NonNull
        public final String url;

        public Telemetry(@NonNull String context, @NonNull String url) {
            this.context = context;
            this.url = url;
        }
    }

    /**
     * Tracking has two forms, told apart by their type: Native carries no data, and JavaScript
     * carries a script source plus its own Telemetry, separate from the top-level telemetry field.
     */
    public interface Tracking {

        final class Native implements Tracking {

        }

        final class JavaScript implements Tracking {

            @NonNull
            public final String source;

            @NonNull
            public final Telemetry telemetry;

            public JavaScript(@NonNull String source, @NonNull Telemetry telemetry) {
                this.source = source;
                this.telemetry = telemetry;
            }
        }
    }

    @NonNull
    public final String userAgent;

    @NonNull
    public final Services services;

    @NonNull
    public final Tracking tracking;

    @NonNull
    public final Telemetry telemetry;

    public SdkConfig(@NonNull String userAgent, @NonNull Services services, @NonNull Tracking tracking, @NonNull Telemetry telemetry) {
        this.userAgent = userAgent;
        this.services = services;
        this.tracking = tracking;
        this.telemetry = telemetry;
    }
}
