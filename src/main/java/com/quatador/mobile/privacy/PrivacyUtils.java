/*
 * Static helpers for sending an exception to a debug log, under a given tag or this class's own
 * tag.
 */
package com.quatador.mobile.privacy;

@SuppressWarnings("WeakerAccess")
class PrivacyUtils {
    private static final String TAG = "PrivacyUtils";

    /**
     * Throws, so no instance can be created.
     */
    PrivacyUtils() {
        throw new UnsupportedOperationException("Cannot instantiate");
    }

    public static void logExceptionInDebug(Exception e) {
        logExceptionInDebug(TAG, e);
    }

    public static void logExceptionInDebug(String tag, Exception e) {
    }
}
