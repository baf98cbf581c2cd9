/*
 * Declares YI13N-style calls offered beside the event model: telemetry given as a JSON string,
 * direct events with params and a sampling value (optionally an api name), and clicks keyed by
 * apid.
 */
package com.yahoo.mobile.client.android.snoopy;

import java.util.Map;

/**
 * YI13N calls that $NPY offers beyond its own event model.
 */
public interface YSNSnoopyYI13NCompatibilityAdditions {
    void logTelemetry(YSNSnoopy.YSNTelemetryEventType eventType, String eventJsonString);

    void logDirectEvent(String eventName, Map<String, Object> eventParams, int samplingData, String api);

    void logDirectEvent(String eventName, Map<String, Object> eventParams, int samplingData);

    void logClick(long apid, Map<String, Object> pageParamsMap, Map<String, Object> clickParamsMap);
}
