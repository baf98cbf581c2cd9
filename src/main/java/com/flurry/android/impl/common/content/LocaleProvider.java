/*
 * Reads the default locale again on every call, so a change of device language shows up without
 * remaking the instance.
 */
package com.flurry.android.impl.common.content;

import java.util.Locale;

/**
 * The device's language and country.
 */
public final class LocaleProvider {
    private static LocaleProvider sInstance;

    private LocaleProvider() {
    }

    public static synchronized LocaleProvider getInstance() {
        if (sInstance == null) {
            sInstance = new LocaleProvider();
        }
        return sInstance;
    }

    public static synchronized void destroyInstance() {
        sInstance = null;
    }

    /**
     * For example "en_US".
     */
    public String getLocale() {
        return Locale.getDefault().toString();
    }
}
