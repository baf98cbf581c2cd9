/*
 * Wraps android.util.Log so that each message is written only while
 * YI13NImpl.sEnableConsoleLogging is true; otherwise every call does nothing. The flag is read on
 * each call, so changing it affects the next message. Each level has a message overload and a
 * message-plus-Throwable overload.
 */
package com.yahoo.uda.yi13n.impl;

import android.util.Log;

public class Logger {

    public static void v(String tag, String msg) {
    	if (YI13NImpl.sEnableConsoleLogging) {
    		Log.v(tag, msg);
    	}
    }

    public static void d(String tag, String msg) {
    	if (YI13NImpl.sEnableConsoleLogging) {
    		Log.d(tag, msg);
    	}
    }

    public static void i(String tag, String msg) {
    	if (YI13NImpl.sEnableConsoleLogging) {
    		Log.i(tag, msg);
    	}
    }

    public static void w(String tag, String msg) {
    	if (YI13NImpl.sEnableConsoleLogging) {
    		Log.w(tag, msg);
    	}
    }

    public static void e(String tag, String msg) {
    	if (YI13NImpl.sEnableConsoleLogging) {
    		Log.e(tag, msg);
    	}
    }

    /**
     * Log.wtf reports a condition that should never happen and, depending on system settings, may
     * end the process; here it is still skipped when logging is off.
     */
    public static void wtf(String tag, String msg) {
    	if (YI13NImpl.sEnableConsoleLogging) {
    		Log.wtf(tag, msg);
    	}
    }

    /**
     * Passes only the Throwable, so Log.wtf builds its report from it alone.
     */
    public static void wtf(String tag, Throwable t) {
    	if (YI13NImpl.sEnableConsoleLogging) {
    		Log.wtf(tag, t);
    	}
    }

    public static void v(String tag, String msg, Throwable t) {
    	if (YI13NImpl.sEnableConsoleLogging) {
    		Log.v(tag, msg, t);
    	}
    }

    public static void d(String tag, String msg, Throwable t) {
    	if (YI13NImpl.sEnableConsoleLogging) {
    		Log.d(tag, msg, t);
    	}
    }

    public static void i(String tag, String msg, Throwable t) {
    	if (YI13NImpl.sEnableConsoleLogging) {
    		Log.i(tag, msg, t);
    	}
    }

    public static void w(String tag, String msg, Throwable t) {
    	if (YI13NImpl.sEnableConsoleLogging) {
    		Log.w(tag, msg, t);
    	}
    }

    public static void e(String tag, String msg, Throwable t) {
    	if (YI13NImpl.sEnableConsoleLogging) {
    		Log.e(tag, msg, t);
    	}
    }

    public static void wtf(String tag, String msg, Throwable t) {
    	if (YI13NImpl.sEnableConsoleLogging) {
    		Log.wtf(tag, msg, t);
    	}
    }
}
