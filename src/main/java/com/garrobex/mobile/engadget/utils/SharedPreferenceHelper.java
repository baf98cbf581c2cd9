/*
 * Reads and writes app settings in the private "engadget" preferences file opened by
 * getPreferences. Most getters and setters delegate to the private typed helpers, which skip the
 * write, or return -1, false or null, when the context is null or the key empty, and otherwise
 * write synchronously with commit. Topics are saved as a set of JSON strings and rebuilt in order
 * from each topic's stored order. clearLegacyPrefs wipes this file and the default preferences
 * whenever no version code is stored, then records the current one.
 */
package com.garrobex.mobile.engadget.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.garrobex.mobile.engadget.activities.OfflineReadingSettingsDialogActivity;
import com.garrobex.mobile.engadget.models.Topic;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Helper for reading and writing the app's "engadget" shared preferences.
 */
public class SharedPreferenceHelper {

    private static final String ENG_PREF = "engadget";
    /**
     * Holds the version code written by clearLegacyPrefs; a stored 0 or a missing value triggers
     * the legacy wipe.
     */
    private static final String PREVIOUS_VERSION_CODE = "previous_version_code";
    public static final String TOPICS = "topics";
    private static final String DND_START_MINUTE = "dnd_start_minute";
    private static final String DND_START_HOUR = "dnd_start_hour";
    private static final String DND_END_MINUTE = "dnd_end_minute";
    private static final String DND_END_HOUR = "dnd_end_hour";
    private static final String OFFLINE_READING_SELECTION = "offline_reading_selection";
    public static final String USE_UPDATED_TOS_LABEL = "updated_tos_label";
    private static final String IS_DO_NOT_DISTURB_ON = "is_do_not_disturb_on";
    private static final String IS_PUSH_NOTIFICATION_ON = "is_push_notification_on";
    private static final String IS_CONDENSED_NEWS_FEED_VIEW_ON = "is_condensed_news_feed_view_on";
    private static final String COMPACT_BANNER = "compact_banner";
    public static final String TOPICS_BANNER = "banner_interacted";
    public static final String MOST_POPULAR_FIRST_FETCH = "most_popular_first_fetch";

    /* privacy dashboard prefs */
    public static final String PRIVACY_DASHBOARD_ENABLED = "privacy_dashboard_enabled";
    public static final String PRIVACY_CONFIG_TIMESTAMP  = "privacy_config_timestamp";

    /**
     * Each topic becomes its own JSON string in a HashSet, which keeps no order, so getTopics
     * relies on each topic's order field to rebuild the sequence; topics that serialize to
     * identical JSON collapse into one entry. apply writes to disk asynchronously, unlike the
     * commit used by the typed helpers.
     */
    public static void saveTopics(List<Topic> topics, Context context) {
        Gson g = new Gson();
        Set<String> topicsSet = new HashSet<>();
        for (Topic topic : topics) {
            String topicString = g.toJson(topic);
            topicsSet.add(topicString);
        }
        SharedPreferences prefs = SharedPreferenceHelper.getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(TOPICS, topicsSet);
        editor.apply();
    }

    public static List<Topic> getTopics(Context context) {
        Gson gson = new Gson();
        List<Topic> topics = new ArrayList<Topic>();
        SharedPreferences prefs = SharedPreferenceHelper.getPreferences(context);
        // A null set means topics were never saved, which selects the seven-topic default list
        // below.
        Set<String> topicsSet = prefs.getStringSet(TOPICS, null);

        if (topicsSet != null) {
            // pre-fill so each topic can be placed at its stored order
            for (int ii = 0; ii < topicsSet.size(); ii++)
                topics.add(null);

            // Each stored order must lie between 0 and the set size minus one or set throws
            // IndexOutOfBoundsException; two topics sharing an order overwrite each other and
            // leave a null slot. For example, stored orders 2, 0 and 1 fill slots 2, 0 and 1 of a
            // three-element list.
            for (String topicString : topicsSet) {
                Topic topic = gson.fromJson(topicString, Topic.class);
                topics.set(topic.getOrder(), topic);
            }
        } else {
            // Default order numbers match list positions 0 to 6, the same rule stored topics must
            // keep.
            topics.add(new Topic("Gear", 0));
            topics.add(new Topic("Gaming", 1));
            topics.add(new Topic("Culture", 2));
            topics.add(new Topic("Entertainment", 3));
            topics.add(new Topic("Science", 4));
            topics.add(new Topic("Video", 5));
            topics.add(new Topic("Reviews", 6));
        }

        return topics;
    }

    public static boolean isTopicBannerInteracted(Context context) {
        SharedPreferences prefs = SharedPreferenceHelper.getPreferences(context);
        return prefs.getBoolean(TOPICS_BANNER, false);
    }

    public static void setBannerInteracted(Context context) {
        storeBoolean(context, TOPICS_BANNER, true);
    }

    public final static boolean isMostPopularFirstFetch(Context context) {
        // Defaults to true, so checks report a first fetch until setIsMostPopularFirstFetch stores
        // false.
        return getBoolean(context, MOST_POPULAR_FIRST_FETCH, true);
    }

    public static void setIsMostPopularFirstFetch(Context context, boolean isFirstFetch) {
        storeBoolean(context, MOST_POPULAR_FIRST_FETCH, isFirstFetch);
    }

    public static String getOfflineReadingSelection(Context context) {
        // With nothing stored this returns the entry at index 2 of
        // OfflineReadingSettingsDialogActivity.mOfflineReadingOptions.
        return getString(context, OFFLINE_READING_SELECTION, OfflineReadingSettingsDialogActivity.mOfflineReadingOptions[2]);
    }

    public static void setOfflineReadingSelection(Context context, String offlineReadingSelectionPosition) {
        storeString(context, OFFLINE_READING_SELECTION, offlineReadingSelectionPosition);
    }

    public static int getDndStartMinute(Context context) {
        return getInt(context, DND_START_MINUTE, 0);
    }

    public static void setDndStartMinute(Context context, int minute) {
        storeInt(context, DND_START_MINUTE, minute);
    }

    /**
     * With nothing stored the do-not-disturb window runs from 21:00 to 9:00, so it spans midnight.
     */
    public static int getDndStartHour(Context context) {
        return getInt(context, DND_START_HOUR, 21);
    }

    public static void setDndStartHour(Context context, int hour) {
        storeInt(context, DND_START_HOUR, hour);
    }

    public static int getDndEndMinute(Context context) {
        return getInt(context, DND_END_MINUTE, 0);
    }

    public static void setDndEndMinute(Context context, int minute) {
        storeInt(context, DND_END_MINUTE, minute);
    }

    public static int getDndEndHour(Context context) {
        return getInt(context, DND_END_HOUR, 9);
    }

    public static void setDndEndHour(Context context, int hour) {
        storeInt(context, DND_END_HOUR, hour);
    }

    public static void setDoNotDisturbState(boolean dndState, Context context) {
        storeBoolean(context, IS_DO_NOT_DISTURB_ON, dndState);
    }

    public static boolean getDoNotDisturbState(Context context) {
        // Do-not-disturb counts as on until a value is stored, while push notifications below
        // default to off.
        return getBoolean(context, IS_DO_NOT_DISTURB_ON, true);
    }

    public static void setAllowPushNotificationsState(boolean isOn, Context context) {
        storeBoolean(context, IS_PUSH_NOTIFICATION_ON, isOn);
    }

    public static boolean getAllowPushNotificationsState(Context context) {
        return getBoolean(context, IS_PUSH_NOTIFICATION_ON, false);
    }

    public static void setCondensedFeedViewState(boolean isOn, Context context) {
        storeBoolean(context, IS_CONDENSED_NEWS_FEED_VIEW_ON, isOn);
    }

    public static boolean getCondensedFeedViewsState(Context context) {
        return getBoolean(context, IS_CONDENSED_NEWS_FEED_VIEW_ON, false);
    }

    public static boolean isCondensedBannerInteracted(Context context) {
        SharedPreferences prefs = SharedPreferenceHelper.getPreferences(context);
        return prefs.getBoolean(COMPACT_BANNER, false);
    }

    public static void setCondensedInteracted(Context context) {
        storeBoolean(context, COMPACT_BANNER, true);
    }

    private final static void storeInt(Context context, String valueKey, int intVal) {
        if (context == null || TextUtils.isEmpty(valueKey)) {
            return;
        }
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt(valueKey, intVal);
        prefsEditor.commit();
    }

    private final static int getInt(Context context, String valueKey, int defaultVal) {
        // -1 is returned for a null context or empty key regardless of defaultVal, so callers such
        // as getDndStartHour can get -1 instead of their own default.
        int returnValue = -1;
        if (context == null || TextUtils.isEmpty(valueKey)) {
            return returnValue;
        }
        SharedPreferences prefs = getPreferences(context);
        returnValue = prefs.getInt(valueKey, defaultVal);
        return returnValue;
    }

    private final static void storeBoolean(Context context, String valueKey, boolean boolVal) {
        if (context == null || TextUtils.isEmpty(valueKey)) {
            return;
        }
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean(valueKey, boolVal);
        prefsEditor.commit();
    }

    private final static boolean getBoolean(Context context, String valueKey, boolean defaultValue) {
        // Same guard: false is returned here, not defaultValue, so getDoNotDisturbState gives
        // false for a null context despite its true default.
        boolean returnValue = false;
        if (context == null || TextUtils.isEmpty(valueKey)) {
            return returnValue;
        }
        SharedPreferences prefs = getPreferences(context);
        returnValue = prefs.getBoolean(valueKey, defaultValue);
        return returnValue;
    }

    private final static void storeString(Context context, String valueKey, String stringVal) {
        if (context == null || TextUtils.isEmpty(valueKey)) {
            return;
        }
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(valueKey, stringVal);
        prefsEditor.commit();
    }

    private final static String getString(Context context, String valueKey, String defaultValue) {
        // null is returned for a null context or empty key, even when a defaultValue was given.
        String returnValue = null;
        if (context == null || TextUtils.isEmpty(valueKey)) {
            return returnValue;
        }
        SharedPreferences prefs = getPreferences(context);
        returnValue = prefs.getString(valueKey, defaultValue);
        return returnValue;
    }

    /**
     * The typed helpers, topic storage and PostsPreferenceHelper's id list all use this one file
     * name; there is no null check, so a null context throws here.
     */
    public final static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(ENG_PREF, Context.MODE_PRIVATE);
    }

    public static void clearLegacyPrefs(Context context) {
        try {
            // A failure here, such as NameNotFoundException, is swallowed by the catch below and
            // leaves both files untouched.
            int currentVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;

            SharedPreferences prefs = SharedPreferenceHelper.getPreferences(context);
            int storedVersionCode = prefs.getInt(PREVIOUS_VERSION_CODE, 0);

            // no stored version code means prefs were written by a legacy build
            if (storedVersionCode == 0) {
                // Clearing runs before the putInt below, so the freshly written version code
                // survives and later launches skip this branch.
                prefs.edit().clear().commit();
                PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
            }

            // Written on every run, so after an upgrade the new version code replaces the old one
            // without any wipe.
            prefs.edit().putInt(PREVIOUS_VERSION_CODE, currentVersionCode).commit();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
