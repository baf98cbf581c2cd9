/*
 * Runs the app's push flow against stub servers, with a shadow push service standing in for the
 * device's. The app's start registers with that service, and the id it gets must reach the
 * registrar as the "token". A simulated push broadcast then has to travel through the app's
 * receiver and its started services. The test checks that the article was fetched into the content
 * provider and marked as notified, and that a notification was shown. runServices is called after
 * each step because the receiver's work runs in started services that hold a wake lock.
 */
package com.garrobex.mobile.engadget.simplepush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Settings;

import com.garrobex.gcm.CloudManager;
import com.garrobex.mobile.engadget.contentprovider.ArticleTableColumns;
import com.garrobex.mobile.engadget.host.DevicePushService;
import com.garrobex.mobile.engadget.host.DeviceTestRunner;
import com.garrobex.mobile.engadget.host.Start;
import com.garrobex.mobile.engadget.host.StubServers;
import com.garrobex.mobile.engadget.utils.NotificationUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import stubs.collector.Collector;

import java.util.List;

@RunWith(DeviceTestRunner.class)
@Config(shadows = DevicePushService.class)
public class SimplePushHandlerTest {

    /**
     * The same address is sent as the push's "url" extra and then used as the provider row's guid.
     */
    private static final String URL = "https://www.technews.example/2019/03/04/coop-games-spring/";

    @Rule
    public StubServers servers = new StubServers();

    /**
     * On a device with the push service, the app's start registers with it and hands the id it gets to the push
     * registrar; a pushed article url reaching the app's receiver, with notifications on, fetches that article into
     * the provider as notified and raises the editorial notification, with the default notification sound.
     */
    @Test
    public void appRegistersAndAPushedArticleIsFetchedAndNotified() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Lets the registration started at the app's start finish before the collected requests
        // are read.
        runServices();
        Collector.Received registered = null;
        // Keeps the last request whose path is the registrar's. If there is none, registered stays
        // null and the host check below fails with a null pointer.
        for (Collector.Received request : Collector.received()) {
            registered = request.path.equals("/registrar/register") ? request : registered;
        }
        assertEquals("push.example", registered.host);
        // Requiring a non-empty id keeps the token check from matching on the absence of an id.
        assertFalse(CloudManager.getId(app).isEmpty());
        assertEquals(CloudManager.getId(app), registered.json().get("token").getAsString());
        assertEquals(app.getPackageName(), registered.json().get("appId").getAsString());

        // Editorial notifications are switched on before the push arrives, so the handler has them
        // on when it runs.
        NotificationUtil.setEditorialNotificationsEnabled(app, true);
        // The package and the category both name the app, so the broadcast reaches the app's own
        // receiver.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addCategory(app.getPackageName()).putExtra("url", URL).putExtra("msg", "New on the site"));
        // A second run lets the services started by the receiver fetch the article and store it.
        runServices();
        try (Cursor c = app.getContentResolver().query(ArticleTableColumns.CONTENT_URI,
                new String[]{"title", "notification_time"}, "guid = ?", new String[]{URL}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("The co-op games worth playing this spring", c.getString(0));
            // A notification_time above zero shows the row was marked as notified, not just
            // fetched.
            assertTrue(c.getLong(1) > 0);
        }
        List<Notification> shown = null;
        // Polls up to 100 times, 50 ms apart (about 5 s), because the notification may be posted
        // after the services finish.
        for (int i = 0; i < 100 && (shown == null || shown.isEmpty()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                    .getAllNotifications();
        }
        assertEquals("1 new story", shadowOf(shown.get(0)).getContentTitle().toString());
        assertEquals("The co-op games worth playing this spring", shadowOf(shown.get(0)).getContentText().toString());
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, shown.get(0).sound);
    }

    /**
     * The device's part: runs the services the app's receiver starts, each holding a wake lock until its intent is
     * handled.
     */
    private static void runServices() throws Exception {
        // Idling the main looper first delivers queued broadcasts, so their receivers can start
        // services before those services are run.
        ShadowLooper.idleMainLooper();
        Start.runStartedServices();
        // Waits up to 200 × 50 ms (about 10 s) for the latest wake lock to be released, which
        // marks the end of the last handled intent.
        for (int i = 0; i < 200 && ShadowPowerManager.getLatestWakeLock().isHeld(); i++) {
            Thread.sleep(50);
        }
    }
}
