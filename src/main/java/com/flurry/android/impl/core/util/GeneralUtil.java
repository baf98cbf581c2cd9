/*
 * Holds small static helpers: hex encoding of bytes, a check of the device's API level, and
 * closing without exceptions.
 */
package com.flurry.android.impl.core.util;

import android.os.Build;

import java.io.Closeable;

public final class GeneralUtil {
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private GeneralUtil() {
    }

    /**
     * Two lower-case hex digits per byte, high nibble first; null gives "".
     */
    public static String hexEncode(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // b >> 4 sign-extends a negative byte, and the mask keeps only the high nibble; byte
            // -1 (0xff) gives index 15 for both digits, so "ff".
            sb.append(HEX_DIGITS[(b >> 4) & 0xf]);
            sb.append(HEX_DIGITS[b & 0xf]);
        }
        return sb.toString();
    }

    public static boolean hasApiLevel(int apiLevel) {
        // True when the device runs the given API level or a newer one.
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    /**
     * Closes quietly; null and failures are ignored.
     */
    public static void safeClose(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable t) {
                // ignore
            }
        }
    }
}
