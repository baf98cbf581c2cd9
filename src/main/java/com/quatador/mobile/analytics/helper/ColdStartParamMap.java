/*
 * Builds the parameter map for a cold-start telemetry record. Each setter writes one
 * Config.TelemetryParam key and returns this so calls chain.
 */
package com.quatador.mobile.analytics.helper;

import android.support.annotation.NonNull;

import com.quatador.mobile.analytics.Config;
import com.yahoo.mobile.client.android.snoopy.util.TypeSafeMap;

import java.util.Map;

public final class ColdStartParamMap extends TypeSafeMap {


  @NonNull
  public ColdStartParamMap networkType(String networkType) {
    put(Config.TelemetryParam.NETWORK_TYPE, networkType);
    return this;
  }

  @NonNull
  public ColdStartParamMap ignoreSampling(boolean ignoreSampling) {
    put(Config.TelemetryParam.IGNORE_SAMPLING, ignoreSampling);
    return this;
  }

  @NonNull
  public ColdStartParamMap customParams(Map<String, String> customParams) {
    put(Config.TelemetryParam.CUSTOM_PARAMS, customParams);
    return this;
  }

  @NonNull
  public static ColdStartParamMap withDefaults() {
    return new ColdStartParamMap()
      .networkType("unknown")
      .ignoreSampling(false);
  }

  /**
   * Private, so withDefaults is the only way to get an instance.
   */
  private ColdStartParamMap() {
    // prevent direct instantiation
  }
}
