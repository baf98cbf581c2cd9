/*
 * Keeps a list of saved article ids as one JSON array string under SAVED_ARTICLES, in the
 * preferences file returned by SharedPreferenceHelper.getPreferences. addId and addOrRemoveId each
 * read the whole list with getIds, change it in memory and write the whole list back with
 * storeIds. clearPrefs instead clears the default preferences, a different file from the one these
 * ids live in.
 */
package com.garrobex.mobile.engadget.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PostsPreferenceHelper {
    public static final String TAG = PostsPreferenceHelper.class.getSimpleName();
    public static final String SAVED_ARTICLES = "saved_articles";


    /**
     * Returns true only when id was absent and has now been saved; an id already present leaves
     * storage untouched and returns false.
     */
    public static boolean addId(final Context context, final double id) {
        boolean didAdd = false;
        ArrayList<Double> ids = getIds(context,SAVED_ARTICLES);
        if (ids == null)
            ids = new ArrayList<>();
        // contains compares boxed Double values with equals, so 5.0 matches a stored 5.0 but not
        // 5.000001.
        if(!ids.contains(id)) {
            ids.add(id);
            storeIds(context, ids, SAVED_ARTICLES);
            didAdd = true;
        } else if(ids.contains(id)){
        }
        return didAdd;
    }


    /**
     * Toggles id: returns true when it was added and false when an existing entry was removed, so
     * the result is the new saved state.
     */
    public static boolean addOrRemoveId (final Context context, final double id) {
        boolean didAdd = false;
        ArrayList<Double> ids = getIds(context,SAVED_ARTICLES);
        if (ids == null)
            ids = new ArrayList<>();
        if(!ids.contains(id)) {
            ids.add(id);
            storeIds(context, ids, SAVED_ARTICLES);
            didAdd = true;
        } else if(ids.contains(id)){
            // Because id is a double it is boxed to Double here, so this calls remove(Object) and
            // deletes the first equal entry rather than treating id as an index.
            ids.remove(id);
            storeIds(context, ids, SAVED_ARTICLES);
        }
        return didAdd;
    }


    /**
     * Serializes the whole list with Gson and writes it synchronously with commit, replacing
     * whatever was stored under key.
     */
    public static void storeIds(Context context, ArrayList<Double> ids, String key){
        SharedPreferences prefs = SharedPreferenceHelper.getPreferences (context);
        SharedPreferences.Editor prefsEditor = prefs.edit ();
        Gson gson = new Gson ();
        String json = gson.toJson (ids);
        prefsEditor.putString (key, json);
        prefsEditor.commit ();
    }

    /**
     * The result can be null; both add methods check for that and fall back to a new empty list.
     */
    public static ArrayList<Double> getIds(Context context, String key){
        SharedPreferences prefs = SharedPreferenceHelper.getPreferences (context);
        Gson gson = new Gson ();
        String json = prefs.getString (key, "");
        Type type = new TypeToken<List<Double>>() {
        }.getType ();
        ArrayList<Double> idList = gson.fromJson (json, type);
        return idList;
    }


    public static void clearPrefs(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
    }
}
