package com.quatador.mobile.analytics;

import android.app.Application;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.flurry.android.FlurryModule;
import com.quatador.mobile.analytics.helper.ColdStartParamMap;
import com.quatador.mobile.analytics.helper.EventParamMap;
import com.quatador.mobile.analytics.helper.TelemetryParamMap;
import com.quatador.mobile.privacy.PrivacyTrapsManager;
import com.yahoo.mobile.client.android.snoopy.YSNSnoopy;

import java.util.List;

/**
 * {@code OathAnalytics} - entry point for analytics and telemetry logging.
 * <p>
 * This class cannot be instantiated. Initialize it using
 * {@code OathAnalytics.with(Application application, String apiKey, long applicationSpaceId)} chained with the
 * appropriate configs and finished with {@code init()}.
 * </p><pre>{@code
 *
 * OathAnalytics.enableTelemetry(context, true);
 *
 * // Continue using other APIs
 * }</pre>
 */
public final class OathAnalytics {

    /**
     * Creates the Initializer of the {@code App}
     *
     * @param application   - the application reference
     * @param apiKey         - the Flurry api key
     * @param applicationSpaceId - the spaceId of the application
     * @return the Initializer instance to initialize the snoopy
     */
    public static Initializer with(@NonNull Application application, @NonNull String apiKey, @IntRange(from = 1L) long applicationSpaceId) {
        // Every option method writes into the same properties map; nothing reaches Snoopy until
        // init() passes the Initializer to Analytics.
        return new Initializer(application, apiKey, applicationSpaceId);
    }

    /**
     * Collects the options created through {@code OathAnalytics.with(...)}; chain it with the appropriate parameters and call {@code init()}.
     */
    public final static class Initializer {

        /**
         * Package-private so that Analytics.init, which receives the whole Initializer, can read
         * the collected options.
         */
        final YSNSnoopy.YSNTypeSafeMap properties;

        private Initializer(Application application, String apiKey, long applicationSpaceId) {
            properties = YSNSnoopy.YSNTypeSafeMap.with(application, apiKey, applicationSpaceId);
        }

        public Initializer environment(@NonNull Config.Environment environment) {
            properties.put(YSNSnoopy.OPTIONS_KEY.ENVIRONMENT, environment.environment);
            return this;
        }

        public Initializer flavor(@NonNull Config.Flavor flavor) {
            properties.put(YSNSnoopy.OPTIONS_KEY.FLAVOR, flavor.flavor);
            return this;
        }

        public Initializer logLevel(@NonNull Config.LogLevel level) {
            properties.put(YSNSnoopy.OPTIONS_KEY.LOG_LEVEL, level.level);
            return this;
        }

        public Initializer locationTracking(boolean enableLocation) {
            properties.put(YSNSnoopy.OPTIONS_KEY.ENABLE_LOCATION, enableLocation);
            return this;
        }

        /**
         * The flag is stored unchanged under OPTOUT_TARGETING, so true opts out.
         */
        public Initializer outputTargeting(boolean disableOutputTargeting) {
            properties.put(YSNSnoopy.OPTIONS_KEY.OPTOUT_TARGETING, disableOutputTargeting);
            return this;
        }

        public Initializer delayFlushSchedule(boolean delayFlushSchedule) {
            properties.put(YSNSnoopy.OPTIONS_KEY.DELAY_FLUSH, delayFlushSchedule);
            return this;
        }

        public Initializer enableFlurryPulse(boolean enableFlurryPulse) {
            // The application stored by with() is the context for the privacy check.
            final Context context = properties.get(YSNSnoopy.OPTIONS_KEY.APPLICATION);
            PrivacyTrapsManager privacyTrapsManager = (PrivacyTrapsManager) PrivacyTrapsManager.with(context);
            // Pulse stays on only if the caller asks for it and PrivacyTrapsManager does not
            // report GDPR. A true argument becomes false under GDPR.
            enableFlurryPulse = enableFlurryPulse && !privacyTrapsManager.isGDPR();
            properties.put(YSNSnoopy.OPTIONS_KEY.ENABLE_FLURRY_PULSE, enableFlurryPulse);
            return this;
        }

        public Initializer flurryModules(List<FlurryModule> modules) {
            properties.put(YSNSnoopy.OPTIONS_KEY.FLURRY_MODULES, modules);
            return this;
        }

        public Initializer flurryIncludeBackgroundSessionsAsDAUs(boolean includeBackgroundSessionsAsDAUs) {
            properties.put(YSNSnoopy.OPTIONS_KEY.FLURRY_INCLUDE_BACKGROUND_SESSIONS_AS_DAUS, includeBackgroundSessionsAsDAUs);
            return this;
        }

        public Initializer flurryLogLifeCycleEvents(boolean logLifeCycleEvents) {
            properties.put(YSNSnoopy.OPTIONS_KEY.FLURRY_LOG_LIFECYCLE_EVENTS, logLifeCycleEvents);
            return this;
        }

        public void init() {
            Analytics.init(this);
        }
    }

    public static void logEvent(@NonNull String eventName, @NonNull Config.EventTrigger eventTrigger, @Nullable EventParamMap params) {
        // Defaults the event type to STANDARD.
        logEvent(eventName, Config.EventType.STANDARD, eventTrigger, params);
    }

    public static void logEvent(@NonNull String eventName, @NonNull Config.EventType eventType, @NonNull Config.EventTrigger eventTrigger,
                                @Nullable EventParamMap params) {
        // When canLogEvent is false nothing happens, and no defaults are applied. The @NonNull
        // annotations are not enforced at runtime, so null type, trigger and params are replaced
        // here.
        if (Analytics.canLogEvent(eventName)) {

            if (eventType == null) eventType = Config.EventType.STANDARD;
            if (eventTrigger == null) eventTrigger = Config.EventTrigger.UNCATEGORIZED;
            if (params == null) params = EventParamMap.withDefaults();

            Analytics.getInstance().logEvent(eventName, eventType, eventTrigger, params);
        }
    }

    public static void logDirectEvent(@NonNull String logDirectEventName, @NonNull EventParamMap eventParams, @IntRange(from = 0, to = 100) int samplingPercentage) {
        if (Analytics.canLogEvent(logDirectEventName)) {
            // Same gate as logEvent. A null map is replaced by defaults only after the name passes
            // canLogEvent.
            if (eventParams == null) eventParams = EventParamMap.withDefaults();
            Analytics.getInstance().logDirectEvent(logDirectEventName, eventParams, samplingPercentage);
        }
    }

    /**
     * These pass straight to Analytics with no canLog or canLogEvent gate.
     */
    public static boolean isAppForeground() {
        return Analytics.isAppForeground();
    }

    public static void setLocationCriteria(@NonNull Criteria criteria) {
        Analytics.setLocationCriteria(criteria);
    }

    public static void setUserId(@NonNull String userId) {
        Analytics.setUserId(userId);
    }

    public static void enableTelemetry(@NonNull Context context, boolean enable) {
        // Unlike the logging methods, enabling telemetry is not gated by canLogEvent; the context
        // is checked before Analytics sees it.
        context = Util.Preconditions.checkNotNull(context, "Context cannot be null");
        Analytics.enableTelemetry(context, enable);
    }

    /**
     * Logs the network communication time manually.
     *
     * @param reqName                - A unique name that identifies the request.
     * @param url                    - Requested URL.
     * @param responseTimeInMillis   - Time in milli seconds taken for this request.
     * @param responseCode           - HTTP response code.
     * @param telemetryParamMap      - The param map holding telemetry parameters.
     */
    public static void logTelemetry(@NonNull String reqName, @NonNull String url, @IntRange(from = 1) long responseTimeInMillis,
                                    @IntRange(from = 100, to = 600) int responseCode, @NonNull TelemetryParamMap telemetryParamMap) {
        if (Analytics.canLogEvent(reqName)) {
            // The annotation does not stop null at runtime, so a missing map falls back to
            // TelemetryParamMap defaults.
            if (telemetryParamMap == null) telemetryParamMap = TelemetryParamMap.withDefaults();
            Analytics.getInstance().logTelemetry(reqName, url, responseTimeInMillis, responseCode, telemetryParamMap);
        }
    }

    /**
     * Logs the cold start time of the application as a duration event named after the cold start type
     * ({@link Config.ColdStart#FRESH_CONTENT}, {@link Config.ColdStart#NO_CONTENT} or {@link Config.ColdStart#STALE_CONTENT}).
     *
     * @param coldStartNote the cold start type, used as the event name.
     * @param elapsedTime   the actual time taken by the cold start
     * @param eventParam    the event parameters.
     */
    public static void logColdStartStats(@NonNull Config.ColdStart coldStartNote, @IntRange(from = 1) long elapsedTime, @NonNull ColdStartParamMap eventParam) {
        // The event name is the ColdStart key, e.g. NO_CONTENT logs as "cold_start_no_content".
        // Going through logDurationEvent applies the same canLogEvent gate and null defaulting.
        final String eventName = Util.Preconditions.checkNotNull(coldStartNote.toString(), "Cold Start Type cannot be null");
        logDurationEvent(eventName, elapsedTime, eventParam);
    }

    /**
     * Logs event about the memory stats.
     *
     * @param eventName Name of the type of the event that occurs.
     */
    public static void logMemoryStats(@NonNull Context context, @NonNull String eventName) {
        if (Analytics.canLogEvent(eventName)) {
            // The context is checked only when logging is allowed; a gated-out call never inspects
            // it.
            context = Util.Preconditions.checkNotNull(context, "Context cannot be null");
            Analytics.getInstance().logMemoryStats(eventName, context);
        }
    }

    /**
     * Logs an event with the time elapsed.
     *
     * @param name         name of the event
     * @param elapsedTime  duration elapsed in milli seconds
     */
    public static void logDurationEvent(@NonNull String name, @IntRange(from = 1) long elapsedTime, @NonNull ColdStartParamMap eventParam) {
        if (Analytics.canLogEvent(name)) {
            // A null map is replaced by ColdStartParamMap defaults, after the gate.
            if (eventParam == null) eventParam = ColdStartParamMap.withDefaults();
            Analytics.getInstance().logDurationEvent(name, elapsedTime, eventParam);
        }
    }

    /**
     * Sets global parameter key value
     * @param key - key
     * @param value - value
     */
    public static void setGlobalParameter(@NonNull String key, @NonNull String value) {
        // Not gated; global parameters are set even when events would be suppressed.
        Analytics.setGlobalParameter(key, value);
    }

    /**
     * Sets global parameter key value
     * @param key - key
     * @param value - int value
     */
    public static void setGlobalParameter(@NonNull String key, int value) {
        Analytics.setGlobalParameter(key, value);
    }

    /**
     * Returns current application spaceId
     *
     * @return application space id, or null when logging is not possible
     */
    @Nullable
    public static String applicationSpaceId() {
        return Analytics.canLog() ? Analytics.getInstance().applicationSpaceId() : null;
    }

    /**
     * Logs a location event.
     *
     * @param location    recently determined location
     * @param extraParams additional parameters.
     */
    public static void logLocationEvent(@NonNull Location location, @Nullable EventParamMap extraParams) {
        // Gated by canLog rather than canLogEvent, since a location event carries no event name.
        if (Analytics.canLog()) {
            Analytics.getInstance().logLocationEvent(location, extraParams);
        }
    }

    /**
     * Suppress the default constructor for noninstantiability
     */
    private OathAnalytics() {
        throw new UnsupportedOperationException();
    }
}
