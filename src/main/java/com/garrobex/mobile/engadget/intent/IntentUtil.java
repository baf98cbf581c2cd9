/*
 * Shared extra keys, action strings and factory methods for the app's notification intents. The
 * activity intents target EngadgetActivity with EXTRA_OPEN_NOTIFICATIONS set to true, and the
 * article intent adds a guid. The broadcast intents are identified by one of three
 * package-qualified actions and pinned to this app's package. NotificationBroadcastReceiver
 * compares against these same action strings, so a renamed action must change in both places.
 */
package com.garrobex.mobile.engadget.intent;

import android.content.Context;
import android.content.Intent;

import com.garrobex.mobile.engadget.ui.EngadgetActivity;

public class IntentUtil extends Intent {

    /**
     * Each key's value is its own name, so sender and receiver only need to agree on the constant.
     */
    public static final String EXTRA_OPEN_NOTIFICATIONS = "EXTRA_OPEN_NOTIFICATIONS";
    public static final String EXTRA_ARTICLE_GUID = "EXTRA_ARTICLE_GUID";
    public static final String EXTRA_ARTICLE_ID = "EXTRA_ARTICLE_ID";
    public static final String EXTRA_ARTICLE_TITLE = "EXTRA_ARTICLE_TITLE";
    public static final String EXTRA_FAVORITES = "EXTRA_FAVORITES";
    public static final String EXTRA_GALLERY_LIST = "EXTRA_GALLERY_LIST";
    public static final String EXTRA_SELECTED_INDEX = "EXTRA_SELECTED_INDEX";
    public static final String EXTRA_SHOW_COMMENTS = "EXTRA_SHOW_COMMENTS";
    public static final String EXTRA_SORT_ORDER = "EXTRA_SORT_ORDER";
    public static final String EXTRA_WHERE_ARGS = "EXTRA_WHERE_ARGS";
    public static final String EXTRA_WHERE_FILTER = "EXTRA_WHERE_FILTER";
    public static final String EXTRA_DL = "EXTRA_DL";

    /**
     * Prefixed with the app package so the action strings stay distinct from other apps' actions.
     */
    public static final String ACTION_SAVE_NOTIFICATION ="com.garrobex.mobile.engadget.ACTION_SAVE_NOTIFICATION";
    public static final String ACTION_DELETE_NOTIFICATION ="com.garrobex.mobile.engadget.ACTION_DELETE_NOTIFICATION";
    public static final String ACTION_SETTINGS_NOTIFICATION ="com.garrobex.mobile.engadget.ACTION_SETTINGS_NOTIFICATION";
    
    /**
     * Opens the main activity in notification mode for one article identified by guid.
     */
    public static Intent newOpenNotificationArticleIntent(Context context, String guid) {
        Intent intent = new Intent(context, EngadgetActivity.class);
        intent.putExtra(EXTRA_OPEN_NOTIFICATIONS, true);
        intent.putExtra(EXTRA_ARTICLE_GUID, guid);
        return intent;
    }

    /**
     * Same as the article variant but with no guid, so only the notifications flag is set.
     */
    public static Intent newOpenNotificationsDrawerIntent(Context context) {
        Intent intent = new Intent(context, EngadgetActivity.class);
        intent.putExtra(EXTRA_OPEN_NOTIFICATIONS, true);
        return intent;
    } 
    
    /**
     * Broadcast identified by its action, limited to this app's package so that the manifest's
     * NotificationBroadcastReceiver gets it.
     */
    public static Intent newSaveNotificationsIntent(Context context, String guid){
        Intent intent = new Intent(ACTION_SAVE_NOTIFICATION);
        intent.putExtra(EXTRA_ARTICLE_GUID, guid);
        intent.setPackage(context.getPackageName());
        return intent;
    }
    
    /**
     * Carries the guid so the receiver can clear that article's notification_time.
     */
    public static Intent newDeleteNotificationsIntent(Context context, String guid){
        Intent intent = new Intent(ACTION_DELETE_NOTIFICATION);
        intent.putExtra(EXTRA_ARTICLE_GUID, guid);
        intent.setPackage(context.getPackageName());
        return intent;
    }
    
    /**
     * Carries no extras; the receiver answers it by opening the settings screen.
     */
    public static Intent newSettingsBroadcastIntent(Context context){
        Intent intent = new Intent(ACTION_SETTINGS_NOTIFICATION);
        intent.setPackage(context.getPackageName());
        return intent;
    }
    
}
