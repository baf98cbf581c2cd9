package com.yahoo.mobile.client.android.snoopy.util;

import android.os.Build;

/**
 * Checks of the platform version the code runs on.
 */
public class CompatibilityUtil {
    private CompatibilityUtil() {
    }

    /**
     * True on Honeycomb (API level 11) and later.
     */
    public static boolean isVersionGreaterThanOrEqualTo11() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
