package com.flurry.android.impl.common.content;

import android.os.Build;

/**
 * The device the app runs on.
 */
public final class PhoneProvider {
    private static PhoneProvider sInstance;

    private PhoneProvider() {
    }

    public static synchronized PhoneProvider getInstance() {
        if (sInstance == null) {
            sInstance = new PhoneProvider();
        }
        return sInstance;
    }

    public static synchronized void destroyInstance() {
        sInstance = null;
    }

    /**
     * Maker and model, e.g. "Google Pixel 3".
     */
    public String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
