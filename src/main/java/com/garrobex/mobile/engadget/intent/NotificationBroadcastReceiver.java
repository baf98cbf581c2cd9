/*
 * Handles the three notification broadcasts built by IntentUtil. Every broadcast first cancels the
 * editorial notification and asks the system to close open dialogs; the action then decides the
 * rest. Save marks the article as a favourite and clears its notification_time, and delete logs a
 * metric and only clears notification_time. Settings opens MainPreferenceActivity. Both updates go
 * through the content resolver on ArticleTableColumns.CONTENT_URI and match rows by guid.
 */
package com.garrobex.mobile.engadget.intent;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.contentprovider.ArticleTableColumns;
import com.garrobex.mobile.engadget.metrics.MetricHelper;
import com.garrobex.mobile.engadget.prefs.MainPreferenceActivity;
import com.garrobex.mobile.engadget.utils.NotificationUtil;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs before the action check, so even an unrecognised action dismisses the notification.
        NotificationUtil.cancelEditorialNotification(context);
        
        //close notification window if open
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));  
        
        if(IntentUtil.ACTION_SAVE_NOTIFICATION.equals(intent.getAction())){
            // An empty or missing guid skips both the update and the toast.
            String guid = intent.getExtras().getString(IntentUtil.EXTRA_ARTICLE_GUID);
            
            //make sure guid is valid
            if(guid != null && !guid.isEmpty()){
                
                //set where string and var
                String where = "guid = ?";
                // The guid is bound as an argument rather than pasted into the where clause.
                String[] whereArgs = {guid};
                
                //update content values
                ContentValues values = new ContentValues();
                // 1 flags the row as a favourite, and 0 in notification_time takes it off the
                // notification list.
                values.put("favouritearticle", 1);
                values.put("notification_time", 0);
                context.getContentResolver().update(ArticleTableColumns.CONTENT_URI, values, where, whereArgs);  
                
                //show toast
                Toast.makeText(context, R.string.notification_toast_save, Toast.LENGTH_LONG).show();
            }
            
        }else if(IntentUtil.ACTION_DELETE_NOTIFICATION.equals(intent.getAction())){
            // Logged before the guid check, so a dismissal is counted even when no row is updated.
            MetricHelper.trackEvent("EVENT: NewPostNotificationDismissed");
            String guid = intent.getExtras().getString(IntentUtil.EXTRA_ARTICLE_GUID);
            
            //make sure guid is valid
            if(guid != null && !guid.isEmpty()){
                
                //set where string and var
                String where = "guid = ?";
                String[] whereArgs = {guid};
                
                //update content values
                ContentValues values = new ContentValues();
                values.put("notification_time", 0);
                context.getContentResolver().update(ArticleTableColumns.CONTENT_URI, values, where, whereArgs);           
                
            }
        }else if(IntentUtil.ACTION_SETTINGS_NOTIFICATION.equals(intent.getAction())){
            Intent i = new Intent(context, MainPreferenceActivity.class);
            // A receiver's context is not an activity, so starting an activity from it requires a
            // new task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);  
                  
        }
        
    }
}
