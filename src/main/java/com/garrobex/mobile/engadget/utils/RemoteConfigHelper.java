package com.garrobex.mobile.engadget.utils;

/**
 * Privacy flags for the settings screen. SettingsActivity reads them from the "engadget"
 * preferences under SharedPreferenceHelper.PRIVACY_DASHBOARD_ENABLED and USE_UPDATED_TOS_LABEL,
 * and both default to false. The app names no endpoint that serves them, so the check keeps the
 * stored values as they are.
 */
public class RemoteConfigHelper {

    public static void checkPrivacyConfig() {
    }
}
