/*
 * Stand-in for the Urban Airship SDK, which no registry serves: the factory used until the app
 * sets its own. It takes the small icon and accent colour from the take-off options and shows
 * the app's name and the push's alert; a push without an alert shows nothing.
 */
package com.urbanairship.push.notifications;

import android.app.Notification;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushMessage;

public class DefaultNotificationFactory extends NotificationFactory {

    public DefaultNotificationFactory(@NonNull Context context) {
        super(context);
        if (UAirship.isFlying()) {
            AirshipConfigOptions options = UAirship.shared().getAirshipConfigOptions();
            if (options.notificationIcon != 0) {
                setSmallIconId(options.notificationIcon);
            }
            setColor(options.notificationAccentColor);
        }
    }

    @Override
    public Notification createNotification(@NonNull PushMessage message, int notificationId) {
        String alert = message.getAlert();
        if (TextUtils.isEmpty(alert)) {
            return null;
        }
        return new NotificationCompat.Builder(getContext(), DEFAULT_NOTIFICATION_CHANNEL)
                .setContentTitle(getContext().getApplicationInfo().loadLabel(getContext().getPackageManager()))
                .setContentText(alert)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(alert))
                .setSmallIcon(getSmallIconId())
                .setColor(getColor())
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .build();
    }
}
