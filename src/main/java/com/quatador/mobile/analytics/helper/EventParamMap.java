/*
 * Builds the parameter map that accompanies a standard analytics event. A fluent chain of setters
 * writes Config.EventParam keys into a TypeSafeMap. Callers start from withDefaults and then add
 * optional values such as SDK name, linked views, host name or custom params.
 */
package com.quatador.mobile.analytics.helper;

import android.support.annotation.NonNull;

import com.quatador.mobile.analytics.Config;
import com.yahoo.mobile.client.android.snoopy.util.TypeSafeMap;

import java.util.List;
import java.util.Map;

public final class EventParamMap extends TypeSafeMap {

  @NonNull
  public static EventParamMap withDefaults() {
    return new EventParamMap()
      .userInteraction(true)
      .reasonCode(Config.ReasonCode.USER_ANALYTICS)
      .eventSpaceId(0);
  }

  /**
   * Private, so every instance starts from withDefaults.
   */
  private EventParamMap() {
    // prevent direct instantiation
  }

  @NonNull
  public EventParamMap userInteraction(boolean userInteraction) {
    put(Config.EventParam.USER_INTERACTION, userInteraction);
    return this;
  }

  @NonNull
  public EventParamMap reasonCode(Config.ReasonCode reasonCode) {
    put(Config.EventParam.REASON_CODE, reasonCode);
    return this;
  }

  @NonNull
  public EventParamMap eventSpaceId(long eventSpaceId) {
    put(Config.EventParam.SPACE_ID, eventSpaceId);
    return this;
  }

  @NonNull
  public EventParamMap sdkName(String sdkName) {
    put(Config.EventParam.SDK_NAME, sdkName);
    return this;
  }

  @NonNull
  public EventParamMap linkedViews(List<Map<String, String>> linkedViews) {
    put(Config.EventParam.LINKED_VIEWS, linkedViews);
    return this;
  }

  @NonNull
  public EventParamMap customParams(Map<String, ?> customParams) {
    put(Config.EventParam.CUSTOM_PARAMS, customParams);
    return this;
  }

  @NonNull
  public EventParamMap hostName(String hostName) {
    put(Config.EventParam.LOG_DIRECT_HOST_NAME, hostName);
    return this;
  }


}
