package com.garrobex.mobile.core;

import android.content.Context;
import android.provider.Settings;

/**
 * The device id sent with push registrations: the platform's ANDROID_ID, or a random id kept in
 * preferences when the platform has none.
 */
public final class AndroidID {

    private static final String PREFS = "core_android_id";
    private static final String KEY_ID = "id";

    /**
     * The id, never null.
     */
    public final String id;

    private AndroidID(String id) {
        this.id = id;
    }

    public static AndroidID getIdInfo(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.length() == 0) {
            android.content.SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            id = prefs.getString(KEY_ID, null);
            if (id == null) {
                id = java.util.UUID.randomUUID().toString();
                prefs.edit().putString(KEY_ID, id).apply();
            }
        }
        return new AndroidID(id);
    }
}
