package com.garrobex.mobile.engadget.managers;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the typefaces whose asset paths are kept in string resources (for example
 * R.string.typeface_Roboto_Regular) and caches each one by path, so every font file is read once.
 */
public class ManagerTypeface {

    private static final String TAG = ManagerTypeface.class.getSimpleName();

    private static final Map<String, Typeface> sTypefaces = new HashMap<>();

    /**
     * A 0 id (a view without the typeface attribute) gives the default typeface, and so does a
     * path that names no asset.
     */
    public static Typeface getTypeface(Context context, int stringResId) {
        if (stringResId == 0) {
            return Typeface.DEFAULT;
        }
        String path = context.getString(stringResId);
        synchronized (sTypefaces) {
            Typeface typeface = sTypefaces.get(path);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), path);
                } catch (RuntimeException e) {
                    Log.w(TAG, "No font asset " + path);
                    typeface = Typeface.DEFAULT;
                }
                sTypefaces.put(path, typeface);
            }
            return typeface;
        }
    }
}
