package com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl;

import android.util.Log;

/**
 * Log output of the cookie provider's actors.
 */
final class Logger {
    private Logger() {
    }

    static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
