/*
 * Checks that the app sends its lifecycle events to the stub servers in the right order. The test
 * launches the main activity as the launcher would, then pauses and stops it. It then looks up the
 * app_start, app_act and app_inact events that the servers received, checks the parameters that
 * tie them together and checks that their sequence ids rise. Finally it checks that the I13NAPPRES
 * event came in as a direct event.
 */
package com.yahoo.mobile.client.android.snoopy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.garrobex.mobile.engadget.activities.MainActivity;
import com.garrobex.mobile.engadget.host.DeviceTestRunner;
import com.garrobex.mobile.engadget.host.StubServers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.collector.Collector;

@RunWith(DeviceTestRunner.class)
public class YSNAppLifecycleEventGeneratorTest {

    /**
     * JUnit applies this rule around each test, and the test then reads the events the servers
     * received through the static StubServers.event lookup.
     */
    @Rule
    public final StubServers servers = new StubServers();

    /**
     * The app's start, its coming to the front and its leaving are sent as lifecycle events, in that order, each
     * naming the one before it; the pipeline's own first-resume event goes out directly.
     */
    @Test
    public void startActiveAndInactiveAreSent() throws Exception {
        // Robolectric's setup() runs create, start, post-create, resume and visible, which brings
        // the app to the front the way a launcher intent would.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // Pausing and then stopping the only activity takes the app out of the foreground, and
        // that is where the test expects app_inact to come from.
        main.pause().stop();

        Collector.Event start = StubServers.event("app_start");
        Collector.Event active = StubServers.event("app_act");
        Collector.Event inactive = StubServers.event("app_inact");
        // All three events must carry the lifecycle trigger; a single event with another etrg
        // value fails the test.
        for (Collector.Event event : new Collector.Event[]{start, active, inactive}) {
            assertEquals("lifecycle", event.params.get("etrg"));
        }
        assertEquals("launching", start.params.get("container_state"));
        assertEquals("app_start", active.params.get("prlevent"));
        assertEquals("app_act", inactive.params.get("prlevent"));
        // The ids only need to rise, not be consecutive, so ids of 3, 4 and 7 pass while 3, 5 and
        // 4 fail.
        assertTrue(sequence(start) < sequence(active) && sequence(active) < sequence(inactive));
        assertEquals("direct", StubServers.event("I13NAPPRES").type);
    }

    /**
     * Reads the snpy_event_seq_id parameter as a decimal int; a missing or non-numeric value makes
     * parseInt throw, which fails the test.
     */
    private static int sequence(Collector.Event event) {
        return Integer.parseInt(event.params.get("snpy_event_seq_id"));
    }
}
