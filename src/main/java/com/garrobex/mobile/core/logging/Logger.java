/*
 * Thin wrappers over android.util.Log, with a fixed default tag for the one-argument forms. D is
 * set once, when the class loads, from whether that tag is loggable at debug level, and E starts
 * true. Both are public and mutable, so callers that check them can be switched on or off at run
 * time.
 */
package com.garrobex.mobile.core.logging;

import android.util.Log;

/**
 * Logging for the app's older generations. Callers test D (debug) and E (error) before building a message.
 */
public final class Logger {

  private static final String TAG = "Engadget";

  /**
   * Read only once; a later change to the log level is not seen unless D is reassigned.
   */
  public static boolean D = Log.isLoggable(TAG, Log.DEBUG);
  public static boolean E = true;

  private Logger() {
  }

  public static void d(String msg) {
    Log.d(TAG, msg);
  }

  public static void d(String tag, String msg) {
    Log.d(tag, msg);
  }

  public static void e(String msg) {
    Log.e(TAG, msg);
  }

  public static void e(String tag, String msg) {
    Log.e(tag, msg);
  }

  public static void e(String tag, String msg, Throwable t) {
    Log.e(tag, msg, t);
  }

  public static void i(String tag, String msg) {
    Log.i(tag, msg);
  }

  public static void v(String msg) {
    Log.v(TAG, msg);
  }

  public static void v(String tag, String msg) {
    Log.v(tag, msg);
  }

  public static void w(String tag, String msg) {
    Log.w(tag, msg);
  }
}
