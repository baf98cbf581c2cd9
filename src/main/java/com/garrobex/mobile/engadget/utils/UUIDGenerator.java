package com.garrobex.mobile.engadget.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random id made once per install and kept in preferences (the user id sent to the
 * recommendation server and its beacons).
 */
public final class UUIDGenerator {

    private static final String PREFS = "uuid_generator";
    private static final String KEY_ID = "id";
    private static String sId;

    private UUIDGenerator() {
    }

    public static synchronized String id(Context context) {
        if (sId == null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            sId = prefs.getString(KEY_ID, null);
            if (sId == null) {
                sId = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_ID, sId).apply();
            }
        }
        return sId;
    }
}
