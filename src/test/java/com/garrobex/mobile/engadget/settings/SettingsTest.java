/*
 * Drives the phone tabs to the Settings screen through the options menu, then checks what Settings
 * stores and where it leaves the tabs. The tabs are built the way the splash starts them and must
 * first show a stub post, so the menu acts on a loaded screen. The picks made on Settings are read
 * back from the "EngadgetPref" shared preferences, not from the screen.
 */
package com.garrobex.mobile.engadget.settings;

import static com.garrobex.mobile.engadget.tabview.TabScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.host.DeviceTestRunner;
import com.garrobex.mobile.engadget.host.StubServers;
import com.garrobex.mobile.engadget.tabview.Tabs3;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(DeviceTestRunner.class)
public class SettingsTest {

    @Rule
    public final StubServers servers = new StubServers();

    /** Opened from the tabs' menu, settings keep the widget's refresh time and the channel, then show its latest. */
    @Test
    public void settingsKeepRefreshTimeAndChannel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The widget flag is passed as the string "false", not a boolean, the same way the
        // splash's intent carries it.
        Tabs3 tabs = Robolectric.buildActivity(Tabs3.class, new Intent(app, Tabs3.class)
                .putExtra("com.garrobex.mobile.engadget.tabview.IS_FROM_WIDGET", "false")).setup().get();
        // Waits for a post from the stub server so the menu is opened on a loaded Latest tab.
        waitFor(tabs, "Hands-on with the Ferrite modular laptop");
        // Leaving tab 1 selected lets the last assertion show that Settings moved the tabs back to
        // tab 0.
        tabs.getTabHost().setCurrentTab(1);
        RoboMenu menu = new RoboMenu(tabs);
        tabs.onCreateOptionsMenu(menu);
        assertEquals("Settings", menu.findItem(3).getTitle().toString());
        // Selecting the item makes the tabs start Settings; that intent is then taken from the
        // application's queue to build the screen.
        tabs.onOptionsItemSelected(menu.findItem(3));
        Settings settings = Robolectric.buildActivity(Settings.class, shadowOf(app).getNextStartedActivity())
                .setup().get();

        settings.findViewById(R.id.wGroupOption3).performClick();
        settings.findViewById(R.id.rowHd).performClick();
        // After the two clicks the stored values are 20 for the refresh time and "2" for the
        // channel.
        SharedPreferences prefs = app.getSharedPreferences("EngadgetPref", Context.MODE_PRIVATE);
        assertEquals(20, prefs.getInt("widgetRefreshTime", 0));
        assertEquals("2", prefs.getString("showID", null));
        // The channel pick also closes Settings, which is why it must come after the refresh-time
        // click.
        assertTrue(settings.isFinishing());
        assertEquals(0, tabs.getTabHost().getCurrentTab());
    }
}
