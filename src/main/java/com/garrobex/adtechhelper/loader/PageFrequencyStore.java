package com.garrobex.adtechhelper.loader;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Page-view counts per placement key, kept in preferences so that they outlive the screens.
 */
public class PageFrequencyStore {

    private static final String PREFS_NAME = "aol_ad_page_frequency";

    private static PageFrequencyStore instance;

    private final SharedPreferences prefs;

    private PageFrequencyStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Must run before the first {@link #getInstance()}; later calls keep the store. */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new PageFrequencyStore(context);
        }
    }

    public static synchronized PageFrequencyStore getInstance() {
        return instance;
    }

    public int get(String key) {
        return prefs.getInt(key, 0);
    }

    public void put(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public boolean containsKey(String key) {
        return prefs.contains(key);
    }
}
