/*
 * Sends messages to android.util.Log.println, gated by one static flag. The d, w and e helpers
 * only fix the priority and pass through to one of the two p methods. Each p method asks shouldLog
 * before it builds or writes anything.
 */
package com.flurry.android.impl.core.log;

import android.util.Log;

/**
 * The SDK's log output. Errors are always written; the other levels only once logging is enabled
 * (FlurryAgent.Builder.withLogEnabled).
 */
public final class Flog {
    /**
     * Volatile, so a flag set on one thread is seen at once by logging calls on other threads.
     */
    private static volatile boolean sLogEnabled = false;

    private Flog() {
    }

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static boolean isLogEnabled() {
        return sLogEnabled;
    }

    private static boolean shouldLog(int priority) {
        // Android priorities rise from VERBOSE to ASSERT, so ASSERT passes this check just as
        // ERROR does.
        return sLogEnabled || priority >= Log.ERROR;
    }

    public static void p(int priority, String tag, String msg) {
        if (shouldLog(priority)) {
            Log.println(priority, tag, msg);
        }
    }

    public static void p(int priority, String tag, String msg, Throwable t) {
        if (shouldLog(priority)) {
            // The stack trace goes after a newline inside the same println call, so message and
            // trace make a single log entry.
            Log.println(priority, tag, msg + "\n" + Log.getStackTraceString(t));
        }
    }

    public static void d(String tag, String msg) {
        p(Log.DEBUG, tag, msg);
    }

    public static void w(String tag, String msg) {
        p(Log.WARN, tag, msg);
    }

    public static void w(String tag, String msg, Throwable t) {
        p(Log.WARN, tag, msg, t);
    }

    public static void e(String tag, String msg) {
        p(Log.ERROR, tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        p(Log.ERROR, tag, msg, t);
    }
}
