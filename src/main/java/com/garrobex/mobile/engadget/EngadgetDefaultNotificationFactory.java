/*
 * Turns a push message into a notification: the alert is both the body and the expanded text,
 * "article_title" from the push bundle is the title with the app name as fallback, and the icon
 * and colour come from the factory's settings. When the bundle carries a "postID", tapping opens
 * ArticleActivity for that article; otherwise the notification has no tap action.
 */
package com.garrobex.mobile.engadget;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.garrobex.mobile.engadget.activities.ArticleActivity;
import com.urbanairship.push.PushMessage;
import com.urbanairship.push.notifications.DefaultNotificationFactory;

/**
 * Builds the notification for an article push: the article title (or the app name) over the
 * alert, the small icon and accent colour from the Airship config, and a tap that opens the
 * article. A push without an alert shows no notification.
 */
public class EngadgetDefaultNotificationFactory extends DefaultNotificationFactory {

    public EngadgetDefaultNotificationFactory(Context context) {
        super(context);
    }

    @Override
    public Notification createNotification(@NonNull PushMessage message, int notificationId) {
        String alert = message.getAlert();
        if (TextUtils.isEmpty(alert)) {
            return null;
        }
        Bundle bundle = message.getPushBundle();
        // The bundle holds the push's custom keys as strings.
        String title = bundle.getString("article_title");
        if (TextUtils.isEmpty(title)) {
            title = getContext().getString(R.string.app_name);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext(), DEFAULT_NOTIFICATION_CHANNEL)
                .setContentTitle(title)
                .setContentText(alert)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(alert))
                .setSmallIcon(getSmallIconId())
                .setColor(getColor())
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL);

        // The id travels as a string and is parsed to an int for ArticleActivity.
        String postID = bundle.getString("postID");
        if (!TextUtils.isEmpty(postID)) {
            Intent article = new Intent(getContext(), ArticleActivity.class);
            // Needed to start an activity from a non-activity context.
            article.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            article.putExtra(ArticleActivity.ARTICLE_ID, Integer.parseInt(postID));
            // The notification id as request code keeps each notification's intent separate, and
            // FLAG_UPDATE_CURRENT replaces the extras when the same id is posted again.
            builder.setContentIntent(PendingIntent.getActivity(getContext(), notificationId, article, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return builder.build();
    }
}
