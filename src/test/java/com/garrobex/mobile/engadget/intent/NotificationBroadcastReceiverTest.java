/*
 * Drives the editorial notification end to end under Robolectric. After the initial sync has
 * filled the article table, notify stamps an article's notification_time through the content
 * resolver and asks NotificationUtil to rebuild the notification. The test then fires the
 * notification's action intents or the settings broadcast and checks the article row, the toast
 * and the shadow NotificationManager. Each send is followed by idling the main looper, because the
 * assertions must see the state after the receiver has run. The helpers share no state and reach
 * the application only through RuntimeEnvironment.
 */
package com.garrobex.mobile.engadget.intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.garrobex.mobile.engadget.EngadgetApplication;
import com.garrobex.mobile.engadget.contentprovider.ArticleTableColumns;
import com.garrobex.mobile.engadget.contentsyncadapter.SyncHelper;
import com.garrobex.mobile.engadget.host.DeviceTestRunner;
import com.garrobex.mobile.engadget.host.StubServers;
import com.garrobex.mobile.engadget.prefs.MainPreferenceActivity;
import com.garrobex.mobile.engadget.utils.NotificationUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(DeviceTestRunner.class)
public class NotificationBroadcastReceiverTest {

    /**
     * Guids the two articles carry in the article table. The initial sync must have inserted rows
     * with these guids; otherwise notify updates nothing and row meets an empty cursor.
     */
    private static final String KITES = "https://www.technews.example/2019/03/08/solar-kites-weather-station/";
    private static final String GAMES = "https://www.technews.example/2019/03/04/coop-games-spring/";

    @Rule
    public final StubServers servers = new StubServers();

    /**
     * The editorial notification of one notified article offers Save and Dismiss: Save keeps the article as a
     * favourite, Dismiss only clears it, and both take the notification away; two notified articles are listed in one
     * notification; the settings action opens the settings.
     */
    @Test
    public void notificationActionsSaveDismissAndOpenSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = EngadgetApplication.getSyncAccount();
        SyncHelper.requestInitialSync(account);
        // Polls until the sync for the article authority is no longer active, idling the main
        // looper between checks. The limit is 200 rounds of 50 ms, about ten seconds, after which
        // the test goes on whatever the sync state.
        for (int i = 0; i < 200 && ContentResolver.isSyncActive(account, ArticleTableColumns.CONTENT_URI.getAuthority());
                i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        // KITES is the only stamped article, so the title counts one story and action 0 is Save.
        Notification shown = notify(KITES);
        assertEquals("1 new story", shadowOf(shown).getContentTitle().toString());
        assertEquals("Save for later", shown.actions[0].title.toString());
        shown.actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper();
        // Read as favouritearticle|notification_time, "1|0" means the article became a favourite
        // and its notification_time was set back to 0.
        assertEquals("1|0", row(KITES));
        assertEquals("Story saved for later", ShadowToast.getTextOfLatestToast());
        assertTrue(notifications().isEmpty());

        // Action 1 is Dismiss: favouritearticle stays 0 and notification_time is cleared to 0 as
        // well.
        notify(GAMES).actions[1].actionIntent.send();
        ShadowLooper.idleMainLooper();
        assertEquals("0|0", row(GAMES));
        assertTrue(notifications().isEmpty());

        // The first stamp still stands when GAMES is stamped, so the second call returns one
        // notification counting both, with number set to 2.
        notify(KITES);
        shown = notify(GAMES);
        assertEquals("2 new stories", shadowOf(shown).getContentTitle().toString());
        assertEquals(2, shown.number);

        // The settings action is sent as the broadcast IntentUtil builds, not taken from the
        // notification's actions. It must open MainPreferenceActivity and also clear the
        // notification.
        app.sendBroadcast(IntentUtil.newSettingsBroadcastIntent(app));
        ShadowLooper.idleMainLooper();
        assertEquals(MainPreferenceActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(notifications().isEmpty());
    }

    /** Marks the article notified, as a push does, and lets the notification be raised. */
    private static Notification notify(String guid) throws InterruptedException {
        ContentValues values = new ContentValues();
        // Stamping notification_time with the current time is what marks the article as notified
        // before the notification is rebuilt from the table.
        values.put("notification_time", System.currentTimeMillis());
        RuntimeEnvironment.getApplication().getContentResolver().update(ArticleTableColumns.CONTENT_URI, values,
                "guid = ?", new String[]{guid});
        NotificationUtil.updateEditorialNotification(RuntimeEnvironment.getApplication());
        // Waits up to 100 rounds of 50 ms for a posted notification; if none appears, get(0)
        // throws.
        for (int i = 0; i < 100 && notifications().isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return notifications().get(0);
    }

    /**
     * Every notification the shadow NotificationManager holds as posted; the list is empty once
     * the notification is cancelled.
     */
    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** "favouritearticle|notification_time" of the article. */
    private static String row(String guid) {
        // Both columns are read as strings, so a favourite flag of 1 and a time of 0 give "1|0".
        // If no row has the guid, moveToFirst fails and getString throws; try-with-resources
        // closes the cursor either way.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ArticleTableColumns.CONTENT_URI,
                new String[]{"favouritearticle", "notification_time"}, "guid = ?", new String[]{guid}, null)) {
            c.moveToFirst();
            return c.getString(0) + "|" + c.getString(1);
        }
    }
}
