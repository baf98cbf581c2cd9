package com.flurry.android.impl.core;

/**
 * Where the SDK's sessions are attributed to. One instance lives from the common module's init to
 * its destroy.
 */
public final class OriginAttribution {
    private static OriginAttribution sInstance;

    private OriginAttribution() {
    }

    public static synchronized OriginAttribution getInstance() {
        if (sInstance == null) {
            sInstance = new OriginAttribution();
        }
        return sInstance;
    }

    public static synchronized void destroyInstance() {
        sInstance = null;
    }
}
