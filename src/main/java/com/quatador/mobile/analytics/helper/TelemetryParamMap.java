/*
 * Builds the parameter map for a network telemetry record: timings, byte counts, retry count,
 * network type, request and session ids, server IP, app state and custom params. withDefaults
 * fills every field except app state and custom params with a placeholder. Callers then overwrite
 * the values they actually measured through chained setters.
 */
package com.quatador.mobile.analytics.helper;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.quatador.mobile.analytics.Config;
import com.yahoo.mobile.client.android.snoopy.util.TypeSafeMap;

import java.util.Map;

public final class TelemetryParamMap extends TypeSafeMap {

  /**
   * An int, widened to long when passed to the long-typed setters in withDefaults.
   */
  private static final int ZERO = 0;
  /**
   * Placeholder for the string fields whose real value is not known yet.
   */
  private static final String UNKNOWN = "unknown";

  @NonNull
  public TelemetryParamMap numberOfRetries(@IntRange(from = 0L, to = 10L) int numberOfRetries) {
    put(Config.TelemetryParam.NUMBER_OF_RETRIES, numberOfRetries);
    return this;
  }

  @NonNull
  public TelemetryParamMap startTime(@IntRange(from = 0L) long startTimeInMillis) {
    put(Config.TelemetryParam.START_TIME_IN_MILLIS, startTimeInMillis);
    return this;
  }

  @NonNull
  public TelemetryParamMap bytesReceived(@IntRange(from = 0L) long bytesReceived) {
    put(Config.TelemetryParam.BYTES_RECEIVED, bytesReceived);
    return this;
  }

  @NonNull
  public TelemetryParamMap bytesSent(@IntRange(from = 0L) long bytesSent) {
    put(Config.TelemetryParam.BYTES_SENT, bytesSent);
    return this;
  }

  @NonNull
  public TelemetryParamMap networkType(@NonNull String networkType) {
    put(Config.TelemetryParam.NETWORK_TYPE, networkType);
    return this;
  }

  @NonNull
  public TelemetryParamMap sessionId(@Nullable String sessionId) {
    put(Config.TelemetryParam.SESSION_ID, sessionId);
    return this;
  }

  @NonNull
  public TelemetryParamMap requestId(@Nullable String requestId) {
    put(Config.TelemetryParam.REQUEST_ID, requestId);
    return this;
  }

  /**
   * Like the other timing setters, the value's unit is fixed only by the caller. The annotation
   * only requires it to be at least 0.
   */
  @NonNull
  public TelemetryParamMap sslTime(@IntRange(from = 0L) long sslTime) {
    put(Config.TelemetryParam.SSL_TIME, sslTime);
    return this;
  }

  @NonNull
  public TelemetryParamMap dnsResolutionTime(@IntRange(from = 0L) long dnsResolutionInMillis) {
    put(Config.TelemetryParam.DNS_RESOLUTION, dnsResolutionInMillis);
    return this;
  }

  @NonNull
  public TelemetryParamMap connectTime(@IntRange(from = 0L) long connectInMillis) {
    put(Config.TelemetryParam.CONNECT, connectInMillis);
    return this;
  }

  @NonNull
  public TelemetryParamMap firstByteTime(@IntRange(from = 0L) long firstByteInMillis) {
    put(Config.TelemetryParam.FIRST_BYTE, firstByteInMillis);
    return this;
  }

  @NonNull
  public TelemetryParamMap uploadTime(@IntRange(from = 0L) long uploadInMillis) {
    put(Config.TelemetryParam.UPLOAD, uploadInMillis);
    return this;
  }

  @NonNull
  public TelemetryParamMap serverip(@Nullable String serverip) {
    put(Config.TelemetryParam.SERVER_IP, serverip);
    return this;
  }

  @NonNull
  public TelemetryParamMap isAppForeground(boolean foreground) {
    put(Config.TelemetryParam.APP_STATE, foreground);
    return this;
  }

  @NonNull
  public TelemetryParamMap ignoreSampling(boolean ignoreSampling) {
    put(Config.TelemetryParam.IGNORE_SAMPLING, ignoreSampling);
    return this;
  }

  @NonNull
  public TelemetryParamMap customParams(Map<String, String> customParams) {
    put(Config.TelemetryParam.CUSTOM_PARAMS, customParams);
    return this;
  }

  @NonNull
  public static TelemetryParamMap withDefaults() {
    return new TelemetryParamMap()
      .ignoreSampling(false)
      .bytesReceived(ZERO)
      .bytesSent(ZERO)
      .connectTime(ZERO)
      .dnsResolutionTime(ZERO)
      .firstByteTime(ZERO)
      .numberOfRetries(ZERO)
      .sslTime(ZERO)
      .startTime(ZERO)
      .uploadTime(ZERO)
      .networkType(UNKNOWN)
      .requestId(UNKNOWN)
      .serverip(UNKNOWN)
      .sessionId(UNKNOWN);
  }

  /**
   * Private, so withDefaults is the only entry point.
   */
  private TelemetryParamMap() {
    // prevent direct instantiation
  }
}
