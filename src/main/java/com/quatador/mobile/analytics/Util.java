/*
 * Holds static helpers for argument checks inside the analytics package. isNotEmpty reports null
 * or empty strings without throwing. Preconditions offers three ways to handle null: throw, log,
 * or substitute a default.
 */
package com.quatador.mobile.analytics;

import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.text.TextUtils;

import com.yahoo.mobile.client.share.logging.Log;

import java.util.Map;

final class Util {

  /**
   * Throws, so that even reflection cannot create an instance of this holder class.
   */
  private Util() {
    throw new UnsupportedOperationException();
  }

  @RestrictTo(RestrictTo.Scope.GROUP_ID)
  static boolean isNotEmpty(String value) {
    // Null and "" both return false here. The IllegalArgumentException is only handed to
    // printStacktraceInDebug and is never thrown.
    if (TextUtils.isEmpty(value)) {
      printStacktraceInDebug(new IllegalArgumentException("The given value cannot be null or empty"));
      return false;
    }
    return true;
  }

  @RestrictTo(RestrictTo.Scope.GROUP_ID)
  static void printStacktraceInDebug(RuntimeException e) {
  }

  static class Preconditions {

    private static final String TAG = Preconditions.class.getSimpleName();

    private Preconditions() {
      throw new UnsupportedOperationException();
    }

    @RestrictTo(RestrictTo.Scope.GROUP_ID)
    static <T> T checkNotNull(T reference, @Nullable Object errorMessage) {
      if (reference == null) {
        throw new NullPointerException(String.valueOf(errorMessage));
      }
      return reference;
    }

    @RestrictTo(RestrictTo.Scope.GROUP_ID)
    static <T> T logIfNull(T reference, @Nullable Object logMessage) {
      if (reference == null) {
        Log.e(TAG, String.valueOf(logMessage));
      }
      return reference;
    }

    @RestrictTo(RestrictTo.Scope.GROUP_ID)
    static <T> T defaultIfNull(T object, T defaultt) {
      return object == null ? defaultt : object;
    }

    @RestrictTo(RestrictTo.Scope.GROUP_ID)
    static <T extends Map> T defaultIfNullOrEmpty(T object, T defaultt) {
      return (object == null || object.isEmpty()) ? defaultt : object;
    }
  }
}
