package com.flurry.android.impl.common.network;

/**
 * Keeper of the SDK's HTTP requests. One instance lives from the common module's init to its
 * destroy.
 */
public final class HttpRequestManager {
    private static HttpRequestManager sInstance;

    private HttpRequestManager() {
    }

    public static synchronized HttpRequestManager getInstance() {
        if (sInstance == null) {
            sInstance = new HttpRequestManager();
        }
        return sInstance;
    }

    public static synchronized void destroyInstance() {
        sInstance = null;
    }
}
