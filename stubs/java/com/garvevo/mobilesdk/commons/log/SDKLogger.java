/*
 * Stand-in for the Garvevo mobile ad SDK, which no registry serves: its logger, writing to the
 * Android log under the simple name of the class it was made for.
 */
package com.garvevo.mobilesdk.commons.log;

import android.util.Log;

public class SDKLogger {

    private final String tag;

    private SDKLogger(String tag) {
        this.tag = tag;
    }

    public static SDKLogger getInstance(Class<?> cls) {
        return new SDKLogger(cls.getSimpleName());
    }

    public void d(String msg) {
        Log.d(tag, msg);
    }

    public void i(String msg) {
        Log.i(tag, msg);
    }

    public void w(String msg) {
        Log.w(tag, msg);
    }

    public void e(String msg) {
        Log.e(tag, msg);
    }
}
