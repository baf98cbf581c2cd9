/*
 * Bridges the privacy module's PrivacyLog.Logger to OathAnalytics. Events go through logEvent with
 * default event params, telemetry goes through logTelemetry with default telemetry params, and the
 * caller's map is attached as the custom params.
 */
package com.quatador.mobile.analytics;

import com.quatador.mobile.analytics.helper.EventParamMap;
import com.quatador.mobile.analytics.helper.TelemetryParamMap;
import com.quatador.mobile.privacy.PrivacyLog;

import java.util.Map;

class PrivacyLogger implements PrivacyLog.Logger {

  @Override
  public void logEvent(String eventName, Map<String, String> eventParams) {
    // The caller's map does not replace any defaults. It is stored under the single custom-params
    // key, next to user interaction true, the USER_ANALYTICS reason code and space id 0.
    OathAnalytics.logEvent(eventName, Config.EventType.STANDARD, Config.EventTrigger.UNCATEGORIZED,
      EventParamMap.withDefaults().customParams(eventParams));
  }

  @Override
  public void logTelemetry(String eventName, Map<String, String> eventParams) {
    // Fixed values; only the event name and the custom params vary.
    OathAnalytics.logTelemetry(
      eventName,
      "http://telemetry.example",
      100L,
      200,
      TelemetryParamMap.withDefaults().customParams(eventParams));
  }
}
