/*
 * Stand-in for the Urban Airship SDK, which no registry serves: the push settings of this device
 * (channel id, tags, user notifications, quiet time), kept in SharedPreferences, and the delivery
 * of a push. There is no push service: a run hands a push to deliverPush, which does what the
 * SDK does on receipt. If user notifications are on, the NotificationFactory builds the
 * notification, which is posted with an open and a dismiss intent and the buttons of the action
 * button group that the push names; in quiet time it posts without sound or vibration. Then the
 * app's AirshipReceiver (found by the broadcast actions below) hears of the push, and later of
 * the user's open, button tap or dismiss.
 */
package com.urbanairship.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.NonNull;

import com.urbanairship.push.notifications.DefaultNotificationFactory;
import com.urbanairship.push.notifications.NotificationActionButton;
import com.urbanairship.push.notifications.NotificationActionButtonGroup;
import com.urbanairship.push.notifications.NotificationFactory;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PushManager {

    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.OPENED";
    public static final String ACTION_NOTIFICATION_DISMISSED = "com.urbanairship.push.DISMISSED";
    public static final String EXTRA_PUSH_BUNDLE = "com.urbanairship.push.EXTRA_PUSH_BUNDLE";
    /** The id of the posted notification, or -1 when none was posted. */
    public static final String EXTRA_NOTIFICATION_ID = "com.urbanairship.push.EXTRA_NOTIFICATION_ID";
    public static final String EXTRA_BUTTON_ID = "com.urbanairship.push.EXTRA_BUTTON_ID";
    public static final String EXTRA_FOREGROUND = "com.urbanairship.push.EXTRA_FOREGROUND";
    /** The factory's own content intent, sent when the receiver leaves the open unhandled. */
    public static final String EXTRA_CONTENT_INTENT = "com.urbanairship.push.EXTRA_CONTENT_INTENT";

    private static final String PREFERENCES = "com.urbanairship.push";
    private static final String KEY_CHANNEL_ID = "channel_id";
    private static final String KEY_TAGS = "tags";
    private static final String KEY_USER_NOTIFICATIONS_ENABLED = "user_notifications_enabled";
    private static final String KEY_QUIET_TIME_ENABLED = "quiet_time_enabled";
    private static final String KEY_QUIET_TIME_START = "quiet_time_start";
    private static final String KEY_QUIET_TIME_END = "quiet_time_end";
    private static final String KEY_NEXT_NOTIFICATION_ID = "next_notification_id";
    private static final int PENDING_INTENT_FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

    private final Context mContext;
    private final SharedPreferences mPrefs;
    private final Map<String, NotificationActionButtonGroup> mButtonGroups = new HashMap<>();
    private NotificationFactory mNotificationFactory;

    /**
     * A device gets its channel id the first time; it is kept from then on.
     */
    public PushManager(@NonNull Context context) {
        mContext = context.getApplicationContext();
        mPrefs = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (getChannelId() == null) {
            mPrefs.edit().putString(KEY_CHANNEL_ID, UUID.randomUUID().toString()).apply();
        }
    }

    public String getChannelId() {
        return mPrefs.getString(KEY_CHANNEL_ID, null);
    }

    public TagEditor editTags() {
        return new TagEditor(this);
    }

    public Set<String> getTags() {
        return new HashSet<>(mPrefs.getStringSet(KEY_TAGS, new HashSet<String>()));
    }

    void setTags(Set<String> tags) {
        mPrefs.edit().putStringSet(KEY_TAGS, new HashSet<>(tags)).apply();
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        mPrefs.edit().putBoolean(KEY_USER_NOTIFICATIONS_ENABLED, enabled).apply();
    }

    public boolean getUserNotificationsEnabled() {
        return mPrefs.getBoolean(KEY_USER_NOTIFICATIONS_ENABLED, false);
    }

    public void setQuietTimeEnabled(boolean enabled) {
        mPrefs.edit().putBoolean(KEY_QUIET_TIME_ENABLED, enabled).apply();
    }

    /**
     * Only the time of day of start and end counts; the interval may run past midnight.
     */
    public void setQuietTimeInterval(@NonNull Date start, @NonNull Date end) {
        mPrefs.edit()
                .putInt(KEY_QUIET_TIME_START, minuteOfDay(start))
                .putInt(KEY_QUIET_TIME_END, minuteOfDay(end))
                .apply();
    }

    /**
     * Start and end on today's date, or null when no interval was set.
     */
    public Date[] getQuietTimeInterval() {
        int start = mPrefs.getInt(KEY_QUIET_TIME_START, -1);
        int end = mPrefs.getInt(KEY_QUIET_TIME_END, -1);
        if (start < 0 || end < 0) {
            return null;
        }
        return new Date[] { today(start), today(end) };
    }

    /**
     * True when quiet time is enabled and now falls inside its interval.
     */
    public boolean isInQuietTime() {
        int start = mPrefs.getInt(KEY_QUIET_TIME_START, -1);
        int end = mPrefs.getInt(KEY_QUIET_TIME_END, -1);
        if (!mPrefs.getBoolean(KEY_QUIET_TIME_ENABLED, false) || start < 0 || end < 0 || start == end) {
            return false;
        }
        int now = minuteOfDay(new Date());
        return start < end ? (now >= start && now < end) : (now >= start || now < end);
    }

    public void setNotificationFactory(NotificationFactory factory) {
        mNotificationFactory = factory;
    }

    private NotificationFactory notificationFactory() {
        if (mNotificationFactory == null) {
            mNotificationFactory = new DefaultNotificationFactory(mContext);
        }
        return mNotificationFactory;
    }

    public void addNotificationActionButtonGroup(@NonNull String id, @NonNull NotificationActionButtonGroup group) {
        mButtonGroups.put(id, group);
    }

    /**
     * Handles a push as if the push service had brought it to this device.
     */
    public void deliverPush(@NonNull PushMessage message) {
        int postedId = -1;
        if (getUserNotificationsEnabled()) {
            int notificationId = mPrefs.getInt(KEY_NEXT_NOTIFICATION_ID, 1);
            mPrefs.edit().putInt(KEY_NEXT_NOTIFICATION_ID, notificationId + 1).apply();
            Notification notification = notificationFactory().createNotification(message, notificationId);
            if (notification != null) {
                post(message, notificationId, notification);
                postedId = notificationId;
            }
        }
        mContext.sendBroadcast(receiverIntent(ACTION_PUSH_RECEIVED, message, postedId));
    }

    private void post(PushMessage message, int notificationId, Notification notification) {
        Intent open = receiverIntent(ACTION_NOTIFICATION_OPENED, message, notificationId);
        if (notification.contentIntent != null) {
            open.putExtra(EXTRA_CONTENT_INTENT, notification.contentIntent);
        }
        // Request codes keep the pending intents of one notification, and of others, apart.
        notification.contentIntent = PendingIntent.getBroadcast(mContext, notificationId * 10, open, PENDING_INTENT_FLAGS);
        notification.deleteIntent = PendingIntent.getBroadcast(mContext, notificationId * 10 + 1,
                receiverIntent(ACTION_NOTIFICATION_DISMISSED, message, notificationId), PENDING_INTENT_FLAGS);

        String groupId = message.getInteractiveNotificationType();
        NotificationActionButtonGroup group = groupId != null ? mButtonGroups.get(groupId) : null;
        if (group != null) {
            List<NotificationActionButton> buttons = group.getNotificationActionButtons();
            Notification.Action[] actions = new Notification.Action[buttons.size()];
            for (int i = 0; i < actions.length; i++) {
                NotificationActionButton button = buttons.get(i);
                Intent tap = receiverIntent(ACTION_NOTIFICATION_OPENED, message, notificationId)
                        .putExtra(EXTRA_BUTTON_ID, button.getId())
                        .putExtra(EXTRA_FOREGROUND, button.isForegroundAction());
                actions[i] = new Notification.Action(button.getIcon(), mContext.getString(button.getLabel()),
                        PendingIntent.getBroadcast(mContext, notificationId * 10 + 2 + i, tap, PENDING_INTENT_FLAGS));
            }
            notification.actions = actions;
        }

        if (isInQuietTime()) {
            notification.sound = null;
            notification.vibrate = null;
            notification.defaults &= ~(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        }

        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(NotificationFactory.DEFAULT_NOTIFICATION_CHANNEL,
                    "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(notificationId, notification);
    }

    private Intent receiverIntent(String action, PushMessage message, int notificationId) {
        return new Intent(action)
                .setPackage(mContext.getPackageName())
                .putExtra(EXTRA_PUSH_BUNDLE, message.getPushBundle())
                .putExtra(EXTRA_NOTIFICATION_ID, notificationId);
    }

    private static int minuteOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    private static Date today(int minuteOfDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, minuteOfDay / 60);
        calendar.set(Calendar.MINUTE, minuteOfDay % 60);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
