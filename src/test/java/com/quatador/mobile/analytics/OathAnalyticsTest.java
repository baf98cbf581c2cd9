/*
 * Checks that analytics events reach the stub collector with their parameters. One test drives
 * MainActivity through a tab change and leaving the app. The other logs an event directly through
 * OathAnalytics with custom parameters and flushes it. Both read the sent events back by name
 * through StubServers.event.
 */
package com.quatador.mobile.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.flurry.android.FlurryAgent;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.activities.MainActivity;
import com.garrobex.mobile.engadget.host.DeviceTestRunner;
import com.garrobex.mobile.engadget.host.StubServers;
import com.quatador.mobile.analytics.helper.EventParamMap;
import com.yahoo.uda.yi13n.YI13NFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.collector.Collector;

import java.util.HashMap;
import java.util.Map;

@RunWith(DeviceTestRunner.class)
public class OathAnalyticsTest {

    @Rule
    public final StubServers servers = new StubServers();

    /**
     * The screens and taps the app tracks reach the collector with their parameters once the user leaves the app;
     * the com.flurry store's session goes along on each event.
     */
    @Test
    public void pageViewsAndTapsReachTheCollector() throws Exception {
        // A launcher intent starts the app as a user would, the start that tracks the Home screen.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        ((TabLayout) main.get().findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Pausing and then stopping is the leaving of the app after which events go out, so every
        // lookup comes after it.
        main.pause().stop();

        // Screen and tap event names start with a space, as " Home" and " Tab Selected" are looked
        // up here.
        Collector.Event home = StubServers.event(" Home");
        assertEquals("screenview", home.params.get("etrg"));
        assertEquals("engadget", home.params.get("amc_appFriendlyName"));
        assertNotNull(StubServers.event(" My News"));
        // Selecting tab 1, My News, gives both the My News screen view and this tap event.
        Collector.Event tab = StubServers.event(" Tab Selected");
        assertEquals("My News", tab.params.get("Tab"));
        assertEquals("My News", tab.params.get("amc_interactionDetail"));
        assertEquals("uncategorized", tab.params.get("etrg"));
        assertNotNull(FlurryAgent.getSessionId());
        // The session id is checked non-null first so that two nulls can't count as a match.
        assertEquals(FlurryAgent.getSessionId(), tab.params.get("_flsess"));
    }

    /** Custom parameters go out as the event's own; keys the pipeline refuses, its reserved key and empty values don't. */
    @Test
    public void customParametersFollowTheKeyRules() throws Exception {
        // Two entries should pass; the other four are refused for a space in the key, the reserved
        // key "outcm", an empty value and a 33-character key.
        Map<String, Object> custom = new HashMap<>();
        custom.put("section", "reviews");
        custom.put("count", 3);
        custom.put("bad key", "space");
        custom.put("outcm", "reserved");
        custom.put("empty", "");
        custom.put("k23456789012345678901234567890123", "too long");
        OathAnalytics.logEvent("custom_params", Config.EventType.STANDARD, Config.EventTrigger.TAP,
                EventParamMap.withDefaults().customParams(custom));
        // Flushing sends the queued event now rather than at the pipeline's own pace.
        YI13NFactory.getDefault().flush();

        Map<String, String> params = StubServers.event("custom_params").params;
        assertEquals("reviews", params.get("section"));
        // The integer 3 arrives as the string "3", since the received parameters are strings.
        assertEquals("3", params.get("count"));
        // The TAP trigger shows up as etrg "tap".
        assertEquals("tap", params.get("etrg"));
        for (String refused : new String[]{"bad key", "outcm", "empty", "k23456789012345678901234567890123"}) {
            // The refused key is also the assertion message, so a failure names the key that got
            // through.
            assertFalse(refused, params.containsKey(refused));
        }
    }
}
