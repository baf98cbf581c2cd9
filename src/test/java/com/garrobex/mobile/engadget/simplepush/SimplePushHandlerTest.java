package com.garrobex.mobile.engadget.simplepush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;

import com.garrobex.mobile.engadget.contentprovider.ArticleTableColumns;
import com.garrobex.mobile.engadget.host.DeviceTestRunner;
import com.garrobex.mobile.engadget.host.StubServers;
import com.garrobex.mobile.engadget.utils.NotificationUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import stubs.collector.Collector;

import java.util.List;

@RunWith(DeviceTestRunner.class)
public class SimplePushHandlerTest {

    private static final String GCM = "com.google.android.c2dm.intent.";
    private static final String URL = "https://www.technews.example/2019/03/04/coop-games-spring/";

    @Rule
    public StubServers servers = new StubServers();

    /**
     * On a device with the push service, the app's start registers with it and hands the id it gets to the push
     * registrar; a pushed article url, with notifications on, fetches that article into the provider as notified and
     * raises the editorial notification.
     */
    @Test
    public void appRegistersAndAPushedArticleIsFetchedAndNotified() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo gsf = new PackageInfo();
        gsf.packageName = "com.google.android.gsf";
        shadowOf(app.getPackageManager()).installPackage(gsf);
        app.onCreate();
        Intent register = started(GCM + "REGISTER");
        assertEquals("com.google.android.gsf", register.getPackage());

        gcm(new Intent(GCM + "REGISTRATION").putExtra("registration_id", "gcm-token-1"));
        Collector.Received registered = null;
        for (Collector.Received request : Collector.received()) {
            registered = request.path.equals("/registrar/register") ? request : registered;
        }
        assertEquals("push.example", registered.host);
        assertEquals("gcm-token-1", registered.json().get("token").getAsString());
        assertEquals(app.getPackageName(), registered.json().get("appId").getAsString());

        NotificationUtil.setEditorialNotificationsEnabled(app, true);
        gcm(new Intent(GCM + "RECEIVE").putExtra("url", URL).putExtra("msg", "New on the site"));
        try (Cursor c = app.getContentResolver().query(ArticleTableColumns.CONTENT_URI,
                new String[]{"title", "notification_time"}, "guid = ?", new String[]{URL}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("The co-op games worth playing this spring", c.getString(0));
            assertTrue(c.getLong(1) > 0);
        }
        List<Notification> shown = null;
        for (int i = 0; i < 100 && (shown == null || shown.isEmpty()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                    .getAllNotifications();
        }
        assertEquals("1 new story", shadowOf(shown.get(0)).getContentTitle().toString());
        assertEquals("The co-op games worth playing this spring", shadowOf(shown.get(0)).getContentText().toString());
    }

    /**
     * GCM's part: delivers the intent to the app's receiver; the system runs the service the receiver starts, which
     * holds a wake lock until the intent is handled.
     */
    private static void gcm(Intent intent) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(intent.setPackage(app.getPackageName()).addCategory(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        Intent started = started(intent.getAction());
        assertEquals(SimplePushHandler.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(SimplePushHandler.class, started).create().startCommand(0, 1);
        for (int i = 0; i < 200 && ShadowPowerManager.getLatestWakeLock().isHeld(); i++) {
            Thread.sleep(50);
        }
    }

    /** The next service intent the app started with that action. */
    private static Intent started(String action) {
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!action.equals(started.getAction()));
        return started;
    }
}
