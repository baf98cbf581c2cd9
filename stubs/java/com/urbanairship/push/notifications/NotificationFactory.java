/*
 * Stand-in for the Urban Airship SDK, which no registry serves: builds the notification that
 * PushManager posts for a push message (null posts none). PushManager adds the open, dismiss and
 * action button intents, which lead to the app's AirshipReceiver.
 */
package com.urbanairship.push.notifications;

import android.app.Notification;
import android.content.Context;
import android.support.annotation.NonNull;

import com.urbanairship.push.PushMessage;

public abstract class NotificationFactory {

    /**
     * The notification channel PushManager makes (Android 8.0 on) and posts to.
     */
    public static final String DEFAULT_NOTIFICATION_CHANNEL = "com.urbanairship.default";

    private final Context mContext;
    private int mSmallIconId;
    private int mColor;

    public NotificationFactory(@NonNull Context context) {
        mContext = context.getApplicationContext();
        mSmallIconId = mContext.getApplicationInfo().icon;
    }

    public Context getContext() {
        return mContext;
    }

    public int getSmallIconId() {
        return mSmallIconId;
    }

    public void setSmallIconId(int smallIconId) {
        mSmallIconId = smallIconId;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public abstract Notification createNotification(@NonNull PushMessage message, int notificationId);
}
