/*
 * Configures the push library and wraps its push manager in static helpers. The library calls
 * createAirshipConfigOptions to get keys, sender id, notification icon and accent color. It then
 * calls onAirshipReady, which applies the stored push and quiet-time settings, installs the app's
 * notification factory and registers a save action button. The static methods all go through
 * UAirship.shared(), so they depend on the library having taken off.
 */
package com.garrobex.mobile.engadget;

import android.content.Context;
import android.support.annotation.NonNull;

import com.garrobex.mobile.engadget.utils.SharedPreferenceHelper;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.Autopilot;
import com.urbanairship.UAirship;
import com.urbanairship.push.notifications.NotificationActionButton;
import com.urbanairship.push.notifications.NotificationActionButtonGroup;

import java.util.Calendar;
import java.util.Date;
import java.util.Set;

public class EngadgetUAAutopilot extends Autopilot {

    private static final String TAG = EngadgetUAAutopilot.class.getSimpleName();
    /**
     * Id of the only action button; the group holding it is registered as "save_category".
     */
    private static final String SAVE_BUTTON_ID = "save";

    @Override
    public AirshipConfigOptions createAirshipConfigOptions(@NonNull Context context) {
        // setInProduction(true) makes the library use the production key and secret.
        AirshipConfigOptions options = new AirshipConfigOptions.Builder()
                .setDevelopmentAppKey("YOUR_UA_DEVELOPMENT_APP_KEY")
                .setDevelopmentAppSecret("YOUR_UA_DEVELOPMENT_APP_SECRET")
                .setProductionAppKey("YOUR_UA_PRODUCTION_APP_KEY")
                .setProductionAppSecret("YOUR_UA_PRODUCTION_APP_SECRET")
                .setInProduction(true)
                .setGcmSender("YOUR_GCM_SENDER_ID")
                .setNotificationIcon(R.drawable.ic_engadget_inactive)
                .setNotificationAccentColor(0xFF551F70)
                .build();
        return options;
    }

    @Override
    public void onAirshipReady(UAirship airship) {

        // Push state is re-applied from stored preferences every time the library becomes ready.
        boolean pushOn = SharedPreferenceHelper.getAllowPushNotificationsState(EngadgetApplication.getAppContext());
        togglePush(pushOn);
        // Quiet time follows the stored do-not-disturb setting and window the same way, so the
        // default that settings show (on, 9 PM to 9 AM) is the one in force.
        Context context = EngadgetApplication.getAppContext();
        toggleQuietTime(SharedPreferenceHelper.getDoNotDisturbState(context));
        updateQuietTime(timeOfDay(SharedPreferenceHelper.getDndStartHour(context), SharedPreferenceHelper.getDndStartMinute(context)),
                timeOfDay(SharedPreferenceHelper.getDndEndHour(context), SharedPreferenceHelper.getDndEndMinute(context)));

        EngadgetDefaultNotificationFactory notificationFactory = new EngadgetDefaultNotificationFactory(UAirship.getApplicationContext());
        // Notifications built after this point use the app's factory.
        airship.getPushManager().setNotificationFactory(notificationFactory);

        setupNotificationActionButtonGroup(airship);
    }

    /**
     * Replaces the whole tag set in two edits: the first removes every tag, the second adds the
     * given ones.
     */
    public static void updateUATags(Set<String> tags) {
        UAirship.shared().getPushManager().editTags().clear().apply();
        UAirship.shared().getPushManager().editTags().addTags(tags).apply();
    }

    public static void togglePush(boolean pushOn) {
        UAirship.shared().getPushManager().setUserNotificationsEnabled(pushOn);
    }

    public static boolean isPushOn() {
        return UAirship.shared().getPushManager().getUserNotificationsEnabled();
    }

    public static void toggleQuietTime(boolean quietTimeOn) {
        UAirship.shared().getPushManager().setQuietTimeEnabled(quietTimeOn);
    }

    /**
     * Reports whether the device is inside the quiet window right now (isInQuietTime), not the
     * enabled flag set by toggleQuietTime.
     */
    public static boolean isQuietTimeOn() {
        return UAirship.shared().getPushManager().isInQuietTime();
    }

    public static void updateQuietTime(Date start, Date end) {
        UAirship.shared().getPushManager().setQuietTimeInterval(start, end);
    }

    public static Date[] getQuietTime() {
        return UAirship.shared().getPushManager().getQuietTimeInterval();
    }

    private void setupNotificationActionButtonGroup(UAirship airship) {
        // With setPerformsInForeground(false), the save action runs without bringing the app to
        // the foreground.
        NotificationActionButton saveButtonAction = new NotificationActionButton.Builder(SAVE_BUTTON_ID)
                .setLabel(R.string.push_save_button_text)
                .setIcon(R.drawable.ic_engadget_inactive)
                .setPerformsInForeground(false)
                .build();

        NotificationActionButtonGroup buttonGroup = new NotificationActionButtonGroup.Builder()
                .addNotificationActionButton(saveButtonAction)
                .build();
        airship.getPushManager().addNotificationActionButtonGroup("save_category", buttonGroup);
    }

    /**
     * Keeps today's date and the current seconds and milliseconds. For example, (21, 0) called at
     * 14:05:30 gives today at 21:00:30. The lenient Calendar rolls overflow forward, so (24, 0)
     * lands on tomorrow at midnight.
     */
    private static Date timeOfDay(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar.getTime();
    }

    public static String getChannelId() {
        return UAirship.shared().getPushManager().getChannelId();
    }
}
