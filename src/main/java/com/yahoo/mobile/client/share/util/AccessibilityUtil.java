package com.yahoo.mobile.client.share.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

/**
 * Utility class for accessibility.
 */
public class AccessibilityUtil {

    /**
     * Announce for accessibility.
     */
    @TargetApi(16)
    public static void notifyUserForAction(View view, String statusMsg) {
        // announceForAccessibility exists only from API 16, so on older releases, or with a null
        // view, nothing is spoken.
        if (view != null && Build.VERSION.SDK_INT >= 16) {
            view.announceForAccessibility(statusMsg);
        }
    }

    /**
     * Disable accessibility for a particular view.
     */
    @TargetApi(16)
    public static void disableTalkback(View view) {
        // Without the API 16 check, older releases would fail on a call they lack, so there the
        // view keeps its current setting.
        if (view != null && Build.VERSION.SDK_INT >= 16) {
            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

    /**
     * Disable accessibility for a particular view hierarchy.
     */
    @TargetApi(19)
    public static void disableTalkbackWithDescendants(View view) {
        // NO_HIDE_DESCENDANTS needs API 19, so on earlier releases the hierarchy stays visible to
        // accessibility.
        if (view != null && Build.VERSION.SDK_INT >= 19) {
            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }

    /**
     * Check if accessibility is enabled.
     */
    public static boolean isAccessibilityEnabled(Context context) {
        // Checked through the secure settings value.
        return context != null &&
                Settings.Secure.getInt(context.getContentResolver(),
                        Settings.Secure.ACCESSIBILITY_ENABLED, 0) == 1;
    }

}
