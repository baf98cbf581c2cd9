/*
 * Forwards every analytics call to Snoopy or to the TelemetryLog instance, unpacking typed
 * parameter maps into the positional arguments those APIs take. Snoopy is reached through
 * YSNSnoopy.getInstance on each call, while the TelemetryLog is fetched once when the class loads
 * and then shared. logTelemetry picks one of three TelemetryLog overloads depending on which
 * parameters are present.
 */
package com.quatador.mobile.analytics;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.quatador.mobile.analytics.helper.ColdStartParamMap;
import com.quatador.mobile.analytics.helper.EventParamMap;
import com.quatador.mobile.analytics.helper.TelemetryParamMap;
import com.yahoo.mobile.client.android.snoopy.YSNSnoopy;
import com.yahoo.mobile.client.share.telemetry.TelemetryLog;

import java.util.List;
import java.util.Map;

final class DelegateToSnoopy {

    /**
     * Assigned in the static initializer; every telemetry, memory and duration method below uses
     * this one instance.
     */
    private static TelemetryLog sTelemetryInstance;

    static {
        sTelemetryInstance = TelemetryLog.getInstance();
    }

    private DelegateToSnoopy() {
        throw new UnsupportedOperationException();
    }

    static void start(@NonNull YSNSnoopy.YSNTypeSafeMap properties) {
        YSNSnoopy.getInstance().start(properties);
    }

    /**
     * The custom map is cast to the raw Map type, so it is passed without a generic type check;
     * the sampling percentage goes through unchanged.
     */
    static void logDirectEvent(String logDirectEventName, EventParamMap eventParams, int samplingPercentage) {
        YSNSnoopy.getInstance().logDirectEvent(logDirectEventName, (Map) eventParams.get(Config.EventParam.CUSTOM_PARAMS),
                samplingPercentage, eventParams.get(Config.EventParam.LOG_DIRECT_HOST_NAME));
    }

    static void logEvent(String eventName, Config.EventType eventType, Config.EventTrigger eventTrigger, EventParamMap params) {

        // The map must return non-null values for USER_INTERACTION and SPACE_ID, and a non-null
        // REASON_CODE, because unboxing a null or reading value from a null throws
        // NullPointerException.
        boolean userInteraction = params.get(Config.EventParam.USER_INTERACTION);
        Config.ReasonCode reasonCode = params.get(Config.EventParam.REASON_CODE);
        long spaceId = params.get(Config.EventParam.SPACE_ID);
        String sdkName = params.get(Config.EventParam.SDK_NAME);
        List<Map<String, String>> linkedViews = params.get(Config.EventParam.LINKED_VIEWS);
        Map<String, ?> customParams = params.get(Config.EventParam.CUSTOM_PARAMS);

        // The enums are unwrapped to Snoopy's own constants and the reason code to its int, so
        // ReasonCode.TELEMETRY arrives as 8.
        YSNSnoopy.getInstance().logEventTrigger(eventName, eventType.eventType, spaceId, userInteraction, (Map) customParams, linkedViews, reasonCode.value,
                sdkName, eventTrigger.eventTrigger);
    }

    static boolean isAppForeground() {
        return YSNSnoopy.getInstance().isAppForeground();
    }

    static void setLocationCriteria(@NonNull Criteria criteria) {
        YSNSnoopy.getInstance().setLocationCriteria(criteria);
    }

    static void setUserId(@NonNull String userId) {
        YSNSnoopy.getInstance().setUserId(userId);
    }

    static void setGlobalParameter(String key, String value) {
        YSNSnoopy.getInstance().setGlobalParameter(key, value);
    }

    static void setGlobalParameter(String key, int value) {
        // Boxes the int into an Integer before passing it on.
        YSNSnoopy.getInstance().setGlobalParameter(key, Integer.valueOf(value));
    }

    static void enableTelemetry(boolean enabled, Context context) {
        sTelemetryInstance.enableTracking(enabled, context);
    }

    /**
     * Unpacks every telemetry key and then calls one of three logging overloads, so some of the
     * values read here are never sent.
     */
    static void logTelemetry(@NonNull String name,
                                    @NonNull String urlConnection,
                                    @IntRange(from = 1) long durationInMillis,
                                    @IntRange(from = 100, to = 600) int responseCode,
                                    @NonNull TelemetryParamMap paramMap) {

        // Presence, not the stored value, decides which overload is called.
        boolean isAppStateEnabled = paramMap.contains(Config.TelemetryParam.APP_STATE);
        // The && means APP_STATE is unboxed only when the key is present; when it is absent,
        // isInForeground is false.
        boolean isInForeground = isAppStateEnabled && paramMap.get(Config.TelemetryParam.APP_STATE);
        // These keys are unboxed into primitives, so each must map to a non-null value or a
        // NullPointerException is thrown.
        boolean ignoreSampling = paramMap.get(Config.TelemetryParam.IGNORE_SAMPLING);
        int numberOfRetries = paramMap.get(Config.TelemetryParam.NUMBER_OF_RETRIES);
        long startTimeInMillis = paramMap.get(Config.TelemetryParam.START_TIME_IN_MILLIS);
        long bytesReceived = paramMap.get(Config.TelemetryParam.BYTES_RECEIVED);
        long bytesSent = paramMap.get(Config.TelemetryParam.BYTES_SENT);
        long connect = paramMap.get(Config.TelemetryParam.CONNECT);
        long sslTime = paramMap.get(Config.TelemetryParam.SSL_TIME);
        long dnsResolution = paramMap.get(Config.TelemetryParam.DNS_RESOLUTION);
        long firstByte = paramMap.get(Config.TelemetryParam.FIRST_BYTE);
        long upload = paramMap.get(Config.TelemetryParam.UPLOAD);

        String networkType = paramMap.get(Config.TelemetryParam.NETWORK_TYPE);
        String requestId = paramMap.get(Config.TelemetryParam.REQUEST_ID);
        String sessionId = paramMap.get(Config.TelemetryParam.SESSION_ID);
        String serverIP = paramMap.get(Config.TelemetryParam.SERVER_IP);
        Map<String, String> customParams = paramMap.get(Config.TelemetryParam.CUSTOM_PARAMS);

        // no start time given: derive it from the duration
        if (startTimeInMillis == 0) {
            // With a current time of 1,000,000 ms and a duration of 250 ms, the start becomes
            // 999,750.
            startTimeInMillis = System.currentTimeMillis() - durationInMillis;
        }
        // When app state is present it takes precedence, and the response code is sent as text, so
        // 404 becomes "404".
        if (isAppStateEnabled) {
            sTelemetryInstance.logNetworkCommunicationTimeWithAppState(ignoreSampling, sessionId, requestId, name, startTimeInMillis,
                    durationInMillis, urlConnection, bytesReceived, Integer.toString(responseCode), numberOfRetries, networkType, isInForeground, customParams);
        } else {
            // Custom params select the shorter overload, which omits bytesSent, sslTime and the
            // connection-phase timings.
            if (customParams != null) {
                sTelemetryInstance.logNetworkCommunicationTime(ignoreSampling, sessionId, requestId, name, startTimeInMillis,
                        durationInMillis, urlConnection, bytesReceived, Integer.toString(responseCode), numberOfRetries, networkType, customParams);
            } else {
                // bytesSent, sslTime, dnsResolution, connect, firstByte, upload and serverIP are
                // sent only in this branch, that is, only when there is neither app state nor
                // custom params.
                sTelemetryInstance.logNetworkCommunicationTime(ignoreSampling, sessionId, requestId, name, startTimeInMillis,
                        durationInMillis, urlConnection, bytesReceived, bytesSent, sslTime, Integer.toString(responseCode), numberOfRetries,
                        networkType, dnsResolution, connect, firstByte, upload, serverIP);
            }
        }
    }

    static void logMemoryStats(String name, Context context) {
        sTelemetryInstance.logMemoryPss(name, context);
    }

    /**
     * The cold start map is read with TelemetryParam keys; IGNORE_SAMPLING is unboxed, so it must
     * hold a non-null value.
     */
    static void logDurationEvent(@NonNull String eventName, @IntRange(from = 0) long duration, @NonNull ColdStartParamMap paramMap) {

        boolean ignoreSampling = paramMap.get(Config.TelemetryParam.IGNORE_SAMPLING);
        String networkType = paramMap.get(Config.TelemetryParam.NETWORK_TYPE);
        Map<String, String> customParams = paramMap.get(Config.TelemetryParam.CUSTOM_PARAMS);

        sTelemetryInstance.logDurationEvent(ignoreSampling, eventName, duration, networkType, customParams);
    }

    static void logLocationEvent(@NonNull Location location, @Nullable EventParamMap extraParams) {
        // A null extraParams sends null custom params rather than an empty map.
        YSNSnoopy.getInstance().logLocationEvent(location, extraParams == null ? null : (Map) extraParams.get(Config.EventParam.CUSTOM_PARAMS));
    }

    @NonNull
    static String applicationSpaceId() {
        return YSNSnoopy.getInstance().getApplicationSpaceId();
    }
}
