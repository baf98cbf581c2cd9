/*
 * Drives the settings screen through its preference rows, clicking them the way a user would and
 * checking what each click changes outside the screen: push and quiet-time state, the Home feed's
 * layout, the image cache on disk, the intents started, and rows shown or hidden by a config the
 * launcher fetches. Screens opened for a result are built separately from the captured intent and
 * driven, and their result code is handed back with receiveResult, so the settings screen reacts
 * as if the real screen had returned. The tap and preference helpers find a row by comparing the
 * resolved key string with each adapter item's Preference key.
 */
package com.garrobex.mobile.engadget.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garrobex.mobile.engadget.EngadgetUAAutopilot;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.host.DeviceTestRunner;
import com.garrobex.mobile.engadget.host.StubServers;
import com.garrobex.mobile.engadget.host.Start;
import com.garrobex.mobile.engadget.utils.SharedPreferenceHelper;

import stubs.server.ContentServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Locale;

@RunWith(DeviceTestRunner.class)
public class SettingsActivityTest {

    /**
     * JUnit applies this public final rule around each test method in the class.
     */
    @Rule
    public final StubServers servers = new StubServers();

    /**
     * The push row turns the push service's notifications off and on. Do-not-disturb is in force from the start as
     * settings show it (9 PM to 9 AM); the window picked on its screen, opened for its result, is handed to the push
     * service and shown in the row; its switch turns quiet time off.
     */
    @Test
    public void pushAndDoNotDisturbReachThePushService() throws Exception {
        // setup takes the activity through create, start and resume, so its preference list exists
        // before any row is tapped.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Start.run(0.5);
        // H:mm has no leading zero on the hour, so 9 AM formats as 9:00 and midnight as 0:00;
        // Locale.US keeps the output fixed.
        SimpleDateFormat time = new SimpleDateFormat("H:mm", Locale.US);
        // Index 0 of getQuietTime is the window's start and index 1 its end, as the 0:00 and 23:59
        // checks after both times are picked also show.
        assertEquals("21:00", time.format(EngadgetUAAutopilot.getQuietTime()[0]));
        assertEquals("9:00", time.format(EngadgetUAAutopilot.getQuietTime()[1]));

        assertFalse(EngadgetUAAutopilot.isPushOn());
        // The push row toggles, so the second tap brings push back to off.
        tap(settings, R.string.enablePushNotificationsPreferenceKey);
        assertTrue(EngadgetUAAutopilot.isPushOn());
        tap(settings, R.string.enablePushNotificationsPreferenceKey);
        assertFalse(EngadgetUAAutopilot.isPushOn());

        tap(settings, R.string.doNotDisturbPreferenceKey);
        // The captured intent serves twice: it builds the do-not-disturb screen with the extras
        // the settings screen sent, and it pairs with receiveResult to route that screen's result
        // back.
        ShadowActivity.IntentForResult dnd = shadowOf(settings).getNextStartedActivityForResult();
        DoNotDisturbSettingsActivity dndScreen = Robolectric.buildActivity(DoNotDisturbSettingsActivity.class, dnd.intent)
                .setup().get();
        DoNotDisturbSettingsActivity.DoNotDisturbFragment picker = (DoNotDisturbSettingsActivity.DoNotDisturbFragment)
                dndScreen.getFragmentManager().findFragmentById(R.id.content_frame);
        // The start row must show the time picker dialog under its tag; the onTimeSet that follows
        // is expected to set the start, as the 0:00 check below confirms.
        tap(dndScreen, R.string.doNotDisturbStartTimePreferenceKey);
        assertNotNull(dndScreen.getFragmentManager().findFragmentByTag(dndScreen.getString(R.string.do_not_disturb_time_picker_dialog)));
        // onTimeSet is called on the fragment directly instead of through the dialog's widgets; 0
        // and 0 as hour and minute make the start midnight, shown later as 12:00 AM.
        picker.onTimeSet(null, 0, 0, 0);
        tap(dndScreen, R.string.doNotDisturbEndTimePreferenceKey);
        picker.onTimeSet(null, 23, 59, 0);
        // The up button ends the screen with a result code; receiveResult hands that code to the
        // settings screen, which rewrites the row's summary, giving 12:00 AM to 11:59 PM for 0:00
        // and 23:59.
        shadowOf(dndScreen).clickMenuItem(android.R.id.home);
        shadowOf(settings).receiveResult(dnd.intent, shadowOf(dndScreen).getResultCode(), null);
        assertEquals("12:00 AM to 11:59 PM", preference(settings, R.string.doNotDisturbPreferenceKey).getSummary().toString());
        assertEquals("0:00", time.format(EngadgetUAAutopilot.getQuietTime()[0]));
        assertEquals("23:59", time.format(EngadgetUAAutopilot.getQuietTime()[1]));
        assertTrue(EngadgetUAAutopilot.isQuietTimeOn());

        // A fresh do-not-disturb screen is built from the same intent, since the up button
        // finished the first one; tapping its state row turns quiet time off in the stored
        // preference and in the push service.
        dndScreen = Robolectric.buildActivity(DoNotDisturbSettingsActivity.class, dnd.intent).setup().get();
        tap(dndScreen, R.string.doNotDisturbStatePreferenceKey);
        assertFalse(SharedPreferenceHelper.getDoNotDisturbState(dndScreen));
        assertFalse(EngadgetUAAutopilot.isQuietTimeOn());
    }

    /**
     * The condensed row changes the Home list's layout; clearing, once confirmed, empties the image cache; feedback
     * and share build their intents; the terms row opens the site's page.
     */
    @Test
    public void feedLayoutCacheFeedbackShareAndPageRows() throws Exception {
        // The controller is kept so Home can be paused and stopped while settings change, then
        // started and resumed to show the condensed layout.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Start.run(3);
        RecyclerView feed = (RecyclerView) main.get().findViewById(R.id.posts_recycler);
        // The narrowest thumbnail in the full layout is the baseline: after the condensed row is
        // tapped the narrowest must be under half of it, for example under 150 if it was 300.
        int wideThumbnail = narrowestThumbnail(feed);
        File imageCache = new File(main.get().getCacheDir(), "image_manager_disk_cache");
        // Polls up to 20 times for the image cache to hold more than one entry; list returns null
        // while the folder does not exist, and that counts as not ready.
        for (int wait = 0; wait < 20 && !(imageCache.list() != null && imageCache.list().length > 1); wait++) {
            Start.run(0.25);
        }
        assertTrue(imageCache.list().length > 1);
        main.pause().stop();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Version 1.0", preference(settings, R.string.versionPreferenceKey).getTitle().toString());
        tap(settings, R.string.condensedFeedViewPreferenceKey);
        main.start().resume();
        Start.run(1);
        assertTrue(narrowestThumbnail(feed) < wideThumbnail / 2);

        // Clearing goes through a confirmation dialog activity opened for a result; its positive
        // button sets the result code that receiveResult forwards before the cache is checked.
        tap(settings, R.string.clearSavedContentPreferenceKey);
        ShadowActivity.IntentForResult confirm = shadowOf(settings).getNextStartedActivityForResult();
        EngadgetAlertDialogActivity dialog = Robolectric.buildActivity(EngadgetAlertDialogActivity.class, confirm.intent)
                .setup().get();
        dialog.findViewById(R.id.dialog_positive_button).performClick();
        shadowOf(settings).receiveResult(confirm.intent, shadowOf(dialog).getResultCode(), null);
        Start.run(1);
        // Passes either when the cache folder is gone or when it is left empty.
        assertFalse(imageCache.exists() && imageCache.list().length > 0);

        tap(settings, R.string.provideFeedbackPreferenceKey);
        // The started intent carries the one that matters in its EXTRA_INTENT extra, the way a
        // chooser wraps its target, so action and data are read from the inner intent.
        Intent feedback = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        // For the SENDTO data uri the scheme-specific part is everything after the scheme, here
        // the feedback address.
        assertEquals("feedback@technews.example", feedback.getData().getSchemeSpecificPart());
        tap(settings, R.string.shareAppPreferenceKey);
        Intent share = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text must end with id= followed by this app's package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + settings.getPackageName()));
        tap(settings, R.string.termsOfServicePreferenceKey);
        Intent terms = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("www.technews.example", terms.getData().getHost());
    }

    /**
     * The launcher fetches the privacy config: none on the server leaves the dashboard row hidden and the old labels;
     * once the data folder has one, the next start shows the row and the updated labels, and the row opens this
     * device's dashboard page, from a session the server opened.
     */
    @Test
    public void privacyConfigShowsTheDashboardRow() throws Exception {
        // An empty temp folder holding only an empty posts folder gives the content server no
        // privacy config to serve; deleteOnExit removes both when the JVM exits, the inner folder
        // first because it was registered last.
        File noConfig = Files.createTempDirectory("no-privacy-config").toFile();
        noConfig.deleteOnExit();
        new File(noConfig, "posts").mkdir();
        new File(noConfig, "posts").deleteOnExit();
        ContentServer.start(noConfig);
        // A full Home lifecycle runs the launcher's config fetch against the empty folder before
        // settings is built.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        Start.run(2);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // preference returns null when no row has that key, so this checks the dashboard row is
        // absent, not just disabled.
        assertNull(preference(settings, R.string.privacyDashboardPreferenceKey));
        assertEquals("Terms of Service", preference(settings, R.string.termsOfServicePreferenceKey).getTitle().toString());

        // Restarting the server on the stubs data folder, then starting Home again, lets the next
        // fetch find a config.
        ContentServer.start(new File("stubs/data"));
        Robolectric.buildActivity(MainActivity.class).setup();
        Start.run(2);
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Updated Terms of Service", preference(settings, R.string.termsOfServicePreferenceKey).getTitle().toString());
        assertEquals("Privacy Dashboard", preference(settings, R.string.privacyDashboardPreferenceKey).getTitle().toString());
        tap(settings, R.string.privacyDashboardPreferenceKey);
        Start.run(2);
        Uri dashboard = shadowOf(settings).getNextStartedActivity().getData();
        assertEquals("quatador.mydashboard.example", dashboard.getHost());
        // The dashboard uri is opened with a plain HttpURLConnection to check the server serves
        // that session's page: status 200 and a body saying consent is not given.
        HttpURLConnection page = (HttpURLConnection) new URL(dashboard.toString()).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(new String(ContentServer.readAll(page.getInputStream()), "UTF-8").contains("Consent: not given yet"));
    }

    /** Taps the row of the preference with that key, as a user does. */
    static void tap(Activity activity, int key) throws InterruptedException {
        // Walks every adapter row rather than the visible children, so rows past the screen's end
        // are found too; the row view comes from getView with no recycled view, and
        // performItemClick runs the list's item click listener as a real tap would.
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && activity.getString(key).equals(((Preference) item).getKey())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                Start.run(0.2);
                return;
            }
        }
        // A key with no row fails the test here, naming the key, instead of passing silently.
        throw new AssertionError("no row " + activity.getString(key));
    }

    private static int narrowestThumbnail(View view) {
        // Depth-first search: a view with the thumbnail id offers its width, any other view
        // Integer.MAX_VALUE, and groups take the minimum over their children, so a tree with no
        // thumbnail returns Integer.MAX_VALUE.
        int narrowest = view.getId() == R.id.thumbnail ? view.getWidth() : Integer.MAX_VALUE;
        // The instanceof check sits in the loop condition, so a plain view runs zero iterations.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            narrowest = Math.min(narrowest, narrowestThumbnail(((ViewGroup) view).getChildAt(i)));
        }
        return narrowest;
    }

    /**
     * Same walk as tap, but returns the matching Preference, or null when no row has that key.
     */
    private static Preference preference(Activity activity, int key) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && activity.getString(key).equals(((Preference) item).getKey())) {
                return (Preference) item;
            }
        }
        return null;
    }
}
