/*
 * Collects named parameters for privacy events through a fresh Helper per event and forwards them
 * to a single logger supplied by the app. initLogger installs that logger once and ignores later
 * calls. Until a logger is installed, every logEvent and logTelemetry call returns without doing
 * anything. logEvent adds debug identifiers and the device locale before forwarding, while
 * logTelemetry forwards only the parameters set on the Helper.
 */
package com.quatador.mobile.privacy;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.VisibleForTesting;

import java.util.HashMap;
import java.util.Map;

/**
 * Wrapper for logging of privacy events, and their optional parameters.
 */
public class PrivacyLog {

    /**
     * Every event name below starts with this prefix, so CLEAR_CACHED_TRAPS is
     * "privacy_clear_cached_trap".
     */
    private static final String PREFIX = "privacy_";

    static final String NETWORK_FAILURE = PREFIX + "network_failure";
    static final String NETWORK_SUCCESS = PREFIX + "network_success";
    static final String PREPARE_DASHBOARD = PREFIX + "prepare_dashboard";
    static final String DASHBOARD_SUCCESS = PREFIX + "dashboard_success";
    static final String DASHBOARD_FAILURE = PREFIX + "dashboard_failure";
    static final String CACHED_TRAP_EXISTS = PREFIX + "cached_trap_exists";
    static final String NO_CACHED_TRAP = PREFIX + "cached_trap_not_exists";
    static final String CACHED_TRAP_EXPIRED = PREFIX + "cached_trap_expired";
    static final String FETCH_TRAPS_SUCCESS = PREFIX + "fetch_trap_success";
    static final String FETCH_TRAPS_FAILURE = PREFIX + "fetch_trap_failure";
    static final String CLEAR_CACHED_TRAPS = PREFIX + "clear_cached_trap";
    static final String FETCH_TRAP = PREFIX + "fetch_trap";
    static final String DISMISS_TRAP = PREFIX + "dismiss_trap";
    /**
     * Built on the already prefixed name, giving "privacy_dismiss_trap_save_guc".
     */
    static final String DISMISS_TRAP_SAVE_GUC = DISMISS_TRAP + "_save_guc";
    static final String CACHED_CONSENT_RECORD_EXISTS = PREFIX + "cached_consent_record_exists";
    static final String CACHED_CONSENT_RECORD_NOT_EXISTS = PREFIX + "cached_consent_record_not_exists";
    static final String CACHED_CONSENT_RECORD_ERROR = PREFIX + "cached_consent_record_error";
    static final String CACHED_CONSENT_RECORD_EXPIRED = PREFIX + "cached_consent_record_expired";
    static final String FETCH_CONSENT_RECORD_SUCCESS = PREFIX + "fetch_consent_record_success";
    static final String FETCH_CONSENT_RECORD_FAILURE = PREFIX + "fetch_consent_record_failure";

    /**
     * The installed Logger; null until initLogger receives a non-null one.
     */
    private static Logger sInstance;

    // Hide the constructor.
    @VisibleForTesting
    PrivacyLog() {
        // Throwing stops even test or same-package code from creating instances; all use goes
        // through static members.
        throw new UnsupportedOperationException();
    }

    /**
     * Synchronized so two concurrent calls cannot both see no logger and both install one; the
     * first non-null logger wins. Passing null leaves none installed, so a later call can still
     * install a logger.
     */
    public static synchronized void initLogger(Logger logger) {
        if (!loggerExists()) {
            sInstance = logger;
        } else if (loggerExists()) {
        }
    }

    private static boolean loggerExists() {
        return sInstance != null;
    }

    static Helper with() {
        // A new Helper per call keeps one event's parameters out of the next event.
        return new Helper();
    }

    public interface Logger {

        void logTelemetry(String eventName, Map<String, String> eventParams);

        void logEvent(String eventName, Map<String, String> eventParams);
    }

    static class Helper {

        private static final String URI = "uri";
        private static final String TRAP_URI = "trap_uri";
        private static final String DASHBOARD_URI = "dashboard_uri";
        private static final String ERROR_MESSAGE = "error_message";
        private static final String DURATION = "duration";
        private static final String RESPONSE_CODE = "response_code";
        private static final String RESPONSE = "response";
        private static final String GUID = "guid";
        private static final String GUC_COOKIE = "guc_cookie";

        /**
         * Handed to the Logger as is, so the logger receives this same map instance.
         */
        final Map<String, String> eventParams = new HashMap<>();

        Helper uri(String stringUri) {
            eventParams.put(URI, stringUri);
            return this;
        }

        Helper dashboardUri(Uri dashboardUri) {
            // String.valueOf turns a null URI into the text "null" rather than a null value.
            eventParams.put(DASHBOARD_URI, String.valueOf(dashboardUri));
            return this;
        }

        Helper errorMessage(String errorMessage) {
            eventParams.put(ERROR_MESSAGE, errorMessage);
            return this;
        }

        Helper duration(long duration) {
            eventParams.put(DURATION, String.valueOf(duration));
            return this;
        }

        Helper responseCode(int responseCode) {
            eventParams.put(RESPONSE_CODE, String.valueOf(responseCode));
            return this;
        }

        Helper response(String response) {
            eventParams.put(RESPONSE, response);
            return this;
        }

        Helper guid(String guid) {
            // Only "device" in any letter case is logged as given; any other guid, including null,
            // is logged as "user", so account GUIDs never reach the logger.
            eventParams.put(GUID, "device".equalsIgnoreCase(guid) ? guid : "user");
            return this;
        }

        Helper trapUri(Uri trapUri) {
            eventParams.put(TRAP_URI, String.valueOf(trapUri));
            return this;
        }

        Helper gucCookie(String gucCookie) {
            eventParams.put(GUC_COOKIE, gucCookie);
            return this;
        }

        /**
         * Debug identifiers and locale are added after the caller's parameters, so on a key clash
         * they replace the caller's values.
         */
        void logEvent(Context context, String eventName) {
            if (!loggerExists()) {
                return;
            }
            eventParams.putAll(Identifiers.getDebugIdentifiers(context));
            eventParams.put("deviceLocale", Identifiers.getLocale());
            sInstance.logEvent(eventName, eventParams);
        }

        /**
         * Unlike logEvent, this needs no Context and adds no identifiers or locale.
         */
        void logTelemetry(String eventName) {
            if (!loggerExists()) {
                return;
            }
            sInstance.logTelemetry(eventName, eventParams);
        }
    }

}
