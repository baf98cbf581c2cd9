/*
 * Stand-in for the Urban Airship SDK, which no registry serves: the base of the app's push
 * receiver. It turns the broadcasts that PushManager sends (push received, notification opened,
 * action button tapped, notification dismissed) into the calls below. An open or a foreground
 * button tap that the app leaves unhandled sends the factory's content intent, or else starts the
 * app's launch activity.
 */
package com.urbanairship;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushMessage;

public abstract class AirshipReceiver extends BroadcastReceiver {

    private static final String TAG = "AirshipReceiver";

    public static class NotificationInfo {

        private final PushMessage mMessage;

        NotificationInfo(PushMessage message) {
            mMessage = message;
        }

        public PushMessage getMessage() {
            return mMessage;
        }
    }

    public static class ActionButtonInfo {

        private final String mButtonId;

        ActionButtonInfo(String buttonId) {
            mButtonId = buttonId;
        }

        public String getButtonId() {
            return mButtonId;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle pushBundle = intent.getBundleExtra(PushManager.EXTRA_PUSH_BUNDLE);
        if (pushBundle == null || intent.getAction() == null) {
            return;
        }
        PushMessage message = new PushMessage(pushBundle);
        int notificationId = intent.getIntExtra(PushManager.EXTRA_NOTIFICATION_ID, -1);
        NotificationInfo info = new NotificationInfo(message);

        switch (intent.getAction()) {
            case PushManager.ACTION_PUSH_RECEIVED:
                onPushReceived(context, message, notificationId != -1);
                if (notificationId != -1) {
                    onNotificationPosted(context, info);
                }
                break;
            case PushManager.ACTION_NOTIFICATION_OPENED:
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
                String buttonId = intent.getStringExtra(PushManager.EXTRA_BUTTON_ID);
                boolean foreground = intent.getBooleanExtra(PushManager.EXTRA_FOREGROUND, true);
                boolean handled;
                if (buttonId != null) {
                    handled = onNotificationOpened(context, info, new ActionButtonInfo(buttonId));
                } else {
                    handled = onNotificationOpened(context, info);
                }
                if (!handled && foreground) {
                    launch(context, (PendingIntent) intent.getParcelableExtra(PushManager.EXTRA_CONTENT_INTENT));
                }
                break;
            case PushManager.ACTION_NOTIFICATION_DISMISSED:
                onNotificationDismissed(context, info);
                break;
            default:
                break;
        }
    }

    private static void launch(Context context, PendingIntent contentIntent) {
        if (contentIntent != null) {
            try {
                contentIntent.send();
                return;
            } catch (PendingIntent.CanceledException e) {
                Log.w(TAG, "The notification's content intent was cancelled", e);
            }
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        }
    }

    /**
     * Nothing in this stub calls the three channel hooks, unlike the SDK, which calls them when
     * channel registration creates the channel, updates it or fails.
     */
    protected void onChannelCreated(@NonNull Context context, @NonNull String channelId) {
    }

    protected void onChannelUpdated(@NonNull Context context, @NonNull String channelId) {
    }

    protected void onChannelRegistrationFailed(Context context) {
    }

    protected void onPushReceived(@NonNull Context context, @NonNull PushMessage message, boolean notificationPosted) {
    }

    protected void onNotificationPosted(@NonNull Context context, @NonNull NotificationInfo notificationInfo) {
    }

    /**
     * Returns whether the app handled the open itself.
     */
    protected boolean onNotificationOpened(@NonNull Context context, @NonNull NotificationInfo notificationInfo) {
        return false;
    }

    protected boolean onNotificationOpened(@NonNull Context context, @NonNull NotificationInfo notificationInfo,
            @NonNull ActionButtonInfo actionButtonInfo) {
        return false;
    }

    protected void onNotificationDismissed(@NonNull Context context, @NonNull NotificationInfo notificationInfo) {
    }
}
