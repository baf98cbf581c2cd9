/*
 * Builds MainPreferenceActivity with Robolectric on a tall, narrow screen configuration and walks
 * its list views to find and click preferences. The first test waits for the more-apps list to
 * load, gathers each app tile by its name view, clicks one and checks the store intent, then
 * clicks the licence row and reads the dialog's message. The second registers the device's default
 * notification URI with ShadowMediaPlayer before the activity is built, then reads the ringtone
 * preference's summary. Two recursive helpers search the view tree: collect gathers every app-name
 * view in order, and titled tells whether any text view under a view holds a given title.
 */
package com.garrobex.mobile.engadget.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.host.DeviceTestRunner;
import com.garrobex.mobile.engadget.host.StubServers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The card generation's settings: the maker's other apps from the more-apps server, the licence, the alert sound. */
@RunWith(DeviceTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class MainPreferenceActivityTest {

    @Rule
    public final StubServers servers = new StubServers();

    /** More apps lists the server's apps but this one, a tile opens its store page; License shows the agreement. */
    @Test
    public void moreAppsFromTheServerAndTheLicence() throws Exception {
        MainPreferenceActivity settings = Robolectric.buildActivity(MainPreferenceActivity.class).setup().get();
        // Gives the more-apps load time to finish: twenty rounds advance the main looper by 100 ms
        // and sleep 50 ms. That is 2 s of looper time and about 1 s of real time.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        ListView list = settings.getListView();
        List<View> tiles = new ArrayList<>();
        List<String> apps = new ArrayList<>();
        // Tiles come back in view order, so apps lists the names as they appear on screen, and
        // this app's own entry is absent.
        collect(list, tiles, apps);
        assertEquals(Arrays.asList("Weather Now", "Kitchen Cards"), apps);
        tiles.get(0).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.garrobex.mobile.weather", store.getDataString());

        // Only rows that are laid out are children of the ListView, so the licence row must be on
        // screen to be found. The click passes the row's adapter position, which is the first
        // visible position plus the child index.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (titled(list.getChildAt(i), settings.getString(R.string.prefLicenseTitle))) {
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
            }
        }
        // If no row matched, no licence dialog was opened, and the next line fails on whatever
        // getLatestAlertDialog returns.
        AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(licence.isShowing());
        assertTrue(((TextView) licence.findViewById(android.R.id.message)).getText().toString()
                .startsWith("END USER LICENSE AGREEMENT"));
    }

    /** Before any choice, the notification sound is the device's default one. */
    @Test
    public void theNotificationSoundStartsAsTheDefault() {
        // the device's default notification sound, as its media player reads it
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Settings.System.DEFAULT_NOTIFICATION_URI), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The activity is built only after the default sound is registered with ShadowMediaPlayer.
        // The summary is read straight after setup, with no looper idling.
        MainPreferenceActivity settings = Robolectric.buildActivity(MainPreferenceActivity.class).setup().get();
        CharSequence sound = settings.findPreference(settings.getString(R.string.prefNotificationsRingtoneKey)).getSummary();
        // The summary text doubles as the assertion message, so a failure shows what it said.
        assertTrue(sound.toString(), sound.toString().startsWith("Default"));
    }

    /**
     * Depth-first walk in child order. A view with the text_app_name id adds its parent as the
     * clickable tile and its text as the app name, and the walk still descends into any children.
     */
    private static void collect(View view, List<View> tiles, List<String> apps) {
        if (view.getId() == R.id.text_app_name) {
            tiles.add((View) view.getParent());
            apps.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), tiles, apps);
        }
    }

    /**
     * Depth-first search for a TextView whose text equals title exactly; it returns at the first
     * match, and false only after every descendant has been checked.
     */
    private static boolean titled(View view, String title) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(title)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (titled(((ViewGroup) view).getChildAt(i), title)) {
                return true;
            }
        }
        return false;
    }
}
