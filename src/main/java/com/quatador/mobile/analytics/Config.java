/*
 * Defines the vocabulary the analytics wrappers share: raw key strings, typed map keys built from
 * them for event and telemetry parameter maps, and enums that each wrap a Snoopy constant.
 * DelegateToSnoopy reads the typed keys from the maps and unwraps the enums through their
 * package-private fields before calling Snoopy. OathAnalytics.Initializer uses the Environment,
 * Flavor and LogLevel fields to fill the Snoopy options map. Config and its two key holders cannot
 * be instantiated; only their static members and nested enums are used.
 */
package com.quatador.mobile.analytics;

import com.yahoo.mobile.client.android.snoopy.YSNSnoopy;
import com.yahoo.mobile.client.android.snoopy.util.TypeSafeMap;

import java.util.List;
import java.util.Map;

public final class Config {

    /**
     * The same string backs both EventParam.CUSTOM_PARAMS and TelemetryParam.CUSTOM_PARAMS, so the
     * two keys share one name but declare different value types: Map<String, ?> for events and
     * Map<String, String> for telemetry.
     */
    private static final String KEY_CUSTOM_PARAMS = "custom_params";
    /**
     * DelegateToSnoopy.logDirectEvent reads the value under this key and passes it as the host
     * name argument of Snoopy's logDirectEvent.
     */
    private static final String KEY_LOG_DIRECT_HOST_NAME = "log_direct_host_name";
    private static final String KEY_SNOOPY_IS_TIMED = "isTimed";
    private static final String KEY_SNOOPY_LINKED_VIEWS = "linkedViews";
    private static final String KEY_SNOOPY_REASON_CODE = "reasonCode";
    private static final String KEY_SNOOPY_SDK_NAME = "sdkName";
    private static final String KEY_SNOOPY_SPACE_ID = "spaceId";
    private static final String KEY_SNOOPY_USER_INTERACTION = "userInteraction";
    /**
     * Each telemetry string below is wrapped by exactly one TelemetryParam key.
     */
    private static final String KEY_TELEMETRY_APP_STATE = "appstate";
    private static final String KEY_TELEMETRY_BYTES_RECEIVED = "bytesReceived";
    private static final String KEY_TELEMETRY_BYTES_SENT = "bytesSent";
    private static final String KEY_TELEMETRY_CONNECT_MILLIS = "connectMilliseconds";
    private static final String KEY_TELEMETRY_DNS_RESOLUTION_MILLIS = "dnsResolutionMilliseconds";
    private static final String KEY_TELEMETRY_FIRST_BYES_MILLIS = "firstByteMilliseconds";
    private static final String KEY_TELEMETRY_IGNORE_SAMPLING = "ignoreSampling";
    private static final String KEY_TELEMETRY_NETWORK_TYPE = "networkType";
    private static final String KEY_TELEMETRY_NUMBER_OF_RETRIES = "numberOfRetries";
    private static final String KEY_TELEMETRY_REQUEST_ID = "requestId";
    private static final String KEY_TELEMETRY_SERVER_IP = "serverip";
    private static final String KEY_TELEMETRY_SESSION_ID = "sessionId";
    private static final String KEY_TELEMETRY_SSL_TIME_IN_MILLIS = "sslTimeMilliseconds";
    private static final String KEY_TELEMETRY_START_TIME_IN_MILLIS = "startInMillis";
    private static final String KEY_TELEMETRY_UPLOAD_MILLIS = "uploadMilliseconds";

    /**
     * The generic parameter of each key fixes the type that a map lookup returns, which is why
     * DelegateToSnoopy.logEvent can assign USER_INTERACTION straight to a boolean and SPACE_ID to
     * a long.
     */
    public static final class EventParam {
        public static final TypeSafeMap.Key<Boolean> USER_INTERACTION = TypeSafeMap.Key.with(Config.KEY_SNOOPY_USER_INTERACTION);
        public static final TypeSafeMap.Key<Config.ReasonCode> REASON_CODE = TypeSafeMap.Key.with(Config.KEY_SNOOPY_REASON_CODE);
        public static final TypeSafeMap.Key<Long> SPACE_ID = TypeSafeMap.Key.with(Config.KEY_SNOOPY_SPACE_ID);
        public static final TypeSafeMap.Key<String> SDK_NAME = TypeSafeMap.Key.with(Config.KEY_SNOOPY_SDK_NAME);
        public static final TypeSafeMap.Key<List<Map<String, String>>> LINKED_VIEWS = TypeSafeMap.Key.with(Config.KEY_SNOOPY_LINKED_VIEWS);
        public static final TypeSafeMap.Key<Map<String, ?>> CUSTOM_PARAMS = TypeSafeMap.Key.with(Config.KEY_CUSTOM_PARAMS);
        public static final TypeSafeMap.Key<String> LOG_DIRECT_HOST_NAME = TypeSafeMap.Key.with(Config.KEY_LOG_DIRECT_HOST_NAME);

        /**
         * Throwing here means neither a plain call nor reflection can create an instance.
         */
        private  EventParam() { throw new UnsupportedOperationException(); }
    }

    /**
     * DelegateToSnoopy.logTelemetry reads these keys from a TelemetryParamMap, and
     * logDurationEvent reads IGNORE_SAMPLING, NETWORK_TYPE and CUSTOM_PARAMS from a
     * ColdStartParamMap.
     */
    public static final class TelemetryParam {
        /**
         * In DelegateToSnoopy.logTelemetry the mere presence of this key selects the app-state
         * logging call, and its Boolean value becomes the foreground flag.
         */
        public static final TypeSafeMap.Key<Boolean> APP_STATE = TypeSafeMap.Key.with(Config.KEY_TELEMETRY_APP_STATE);
        public static final TypeSafeMap.Key<Boolean> IGNORE_SAMPLING = TypeSafeMap.Key.with(Config.KEY_TELEMETRY_IGNORE_SAMPLING);
        public static final TypeSafeMap.Key<Long> BYTES_RECEIVED = TypeSafeMap.Key.with(Config.KEY_TELEMETRY_BYTES_RECEIVED);
        public static final TypeSafeMap.Key<Long> BYTES_SENT = TypeSafeMap.Key.with(Config.KEY_TELEMETRY_BYTES_SENT);
        public static final TypeSafeMap.Key<Long> CONNECT = TypeSafeMap.Key.with(Config.KEY_TELEMETRY_CONNECT_MILLIS);
        public static final TypeSafeMap.Key<Long> DNS_RESOLUTION = TypeSafeMap.Key.with(Config.KEY_TELEMETRY_DNS_RESOLUTION_MILLIS);
        public static final TypeSafeMap.Key<Long> FIRST_BYTE = TypeSafeMap.Key.with(Config.KEY_TELEMETRY_FIRST_BYES_MILLIS);
        public static final TypeSafeMap.Key<Integer> NUMBER_OF_RETRIES = TypeSafeMap.Key.with(Config.KEY_TELEMETRY_NUMBER_OF_RETRIES);
        public static final TypeSafeMap.Key<Long> SSL_TIME = TypeSafeMap.Key.with(Config.KEY_TELEMETRY_SSL_TIME_IN_MILLIS);
        /**
         * A value of zero makes DelegateToSnoopy.logTelemetry derive the start time as the current
         * time minus the duration.
         */
        public static final TypeSafeMap.Key<Long> START_TIME_IN_MILLIS = TypeSafeMap.Key.with(Config.KEY_TELEMETRY_START_TIME_IN_MILLIS);
        public static final TypeSafeMap.Key<Long> UPLOAD = TypeSafeMap.Key.with(Config.KEY_TELEMETRY_UPLOAD_MILLIS);
        public static final TypeSafeMap.Key<String> NETWORK_TYPE = TypeSafeMap.Key.with(Config.KEY_TELEMETRY_NETWORK_TYPE);
        public static final TypeSafeMap.Key<String> REQUEST_ID = TypeSafeMap.Key.with(Config.KEY_TELEMETRY_REQUEST_ID);
        public static final TypeSafeMap.Key<String> SERVER_IP = TypeSafeMap.Key.with(Config.KEY_TELEMETRY_SERVER_IP);
        public static final TypeSafeMap.Key<String> SESSION_ID = TypeSafeMap.Key.with(Config.KEY_TELEMETRY_SESSION_ID);
        public static final TypeSafeMap.Key<Map<String, String>> CUSTOM_PARAMS = TypeSafeMap.Key.with(Config.KEY_CUSTOM_PARAMS);

        private TelemetryParam() { throw new UnsupportedOperationException(); }
    }

    /**
     * toString returns the key string, and OathAnalytics.logColdStartStats uses it as the duration
     * event name, so NO_CONTENT is logged as "cold_start_no_content".
     */
    public enum ColdStart {
        FRESH_CONTENT("cold_start_fresh_content"),
        NO_CONTENT("cold_start_no_content"),
        STALE_CONTENT("cold_start_stale_content");

        /**
         * Assigned only in the constructor.
         */
        private String key;

        ColdStart(String key) {
            this.key = key;
        }

        @Override
        public String toString() {
            return key;
        }
    }

    /**
     * The package-private eventTrigger field is what DelegateToSnoopy.logEvent hands to Snoopy;
     * toString returns the wrapped constant's text, not this enum's name.
     */
    public enum EventTrigger {
        LIFECYCLE(YSNSnoopy.YSNEventTrigger.LIFECYCLE),
        SCROLL(YSNSnoopy.YSNEventTrigger.SCROLL),
        SWIPE(YSNSnoopy.YSNEventTrigger.SWIPE),
        ZOOM(YSNSnoopy.YSNEventTrigger.ZOOM),
        ROTATE_SCREEN(YSNSnoopy.YSNEventTrigger.ROTATE_SCREEN),
        TAP(YSNSnoopy.YSNEventTrigger.TAP),
        SCREEN_VIEW(YSNSnoopy.YSNEventTrigger.SCREEN_VIEW),
        UNCATEGORIZED(YSNSnoopy.YSNEventTrigger.UNCATEGORIZED);

        final YSNSnoopy.YSNEventTrigger eventTrigger;

        EventTrigger(YSNSnoopy.YSNEventTrigger eventTrigger) {
            this.eventTrigger = eventTrigger;
        }

        @Override
        public String toString() {
            return eventTrigger.toString();
        }
    }

    /**
     * There is no toString override here, so printing a constant gives the enum name; SCREEN_VIEW
     * prints as SCREEN_VIEW even though it wraps SCREENVIEW.
     */
    public enum EventType {
        STANDARD(YSNSnoopy.YSNEventType.STANDARD),
        SCREEN_VIEW(YSNSnoopy.YSNEventType.SCREENVIEW),
        TIMED_START(YSNSnoopy.YSNEventType.TIMED_START),
        TIMED_END(YSNSnoopy.YSNEventType.TIMED_END),
        NOTIFICATION(YSNSnoopy.YSNEventType.NOTIFICATION);

        final YSNSnoopy.YSNEventType eventType;

        EventType(YSNSnoopy.YSNEventType eventType) {
            this.eventType = eventType;
        }
    }

    /**
     * Reason codes sent along with logged events.
     */
    public enum ReasonCode {
        /**
         * Several constants share a value (three use 2), so the int cannot be mapped back to one
         * constant; only the int reaches Snoopy, via DelegateToSnoopy.logEvent.
         */
        PERSONALIZATION(2),
        PUSH_NOTIFICATION(2),
        TELEMETRY(8),
        ALWAYS_YI13N(2),
        USER_ANALYTICS(3);

        public final int value;

        ReasonCode(int value){
            this.value = value;
        }
    }

    /**
     * OathAnalytics.Initializer.flavor stores the wrapped field in the Snoopy options map;
     * toString returns the Snoopy constant's text.
     */
    public enum Flavor {
        DEVELOPMENT(YSNSnoopy.YSNFlavor.DEVELOPMENT),
        DOGFOOD(YSNSnoopy.YSNFlavor.DOGFOOD),
        PRODUCTION(YSNSnoopy.YSNFlavor.PRODUCTION);

        final YSNSnoopy.YSNFlavor flavor;

        Flavor(YSNSnoopy.YSNFlavor flavor) {
            this.flavor = flavor;
        }

        @Override
        public String toString() {
            return flavor.toString();
        }
    }

    /**
     * OathAnalytics.Initializer.environment stores the wrapped field in the options map; toString
     * returns the Snoopy constant's text, as in Flavor.
     */
    public enum Environment {
        DEVELOPMENT(YSNSnoopy.YSNEnvironment.DEVELOPMENT),
        DOGFOOD(YSNSnoopy.YSNEnvironment.DOGFOOD),
        PRODUCTION(YSNSnoopy.YSNEnvironment.PRODUCTION);

        final YSNSnoopy.YSNEnvironment environment;

        Environment(YSNSnoopy.YSNEnvironment environment) {
            this.environment = environment;
        }

        @Override
        public String toString() {
            return environment.toString();
        }
    }

    /**
     * Only the wrapped level field is used, read by Initializer.logLevel; unlike Flavor and
     * Environment there is no toString override.
     */
    public enum  LogLevel {
        NONE(YSNSnoopy.YSNLogLevel.YSNLogLevelNone),
        BASIC(YSNSnoopy.YSNLogLevel.YSNLogLevelBasic),
        VERBOSE(YSNSnoopy.YSNLogLevel.YSNLogLevelVerbose);

        final YSNSnoopy.YSNLogLevel level;

        LogLevel(YSNSnoopy.YSNLogLevel level) {
            this.level = level;
        }
    }

    /**
     * Only the static members and nested types are used, so construction always throws.
     */
    private Config() {
        throw new UnsupportedOperationException();
    }
}
