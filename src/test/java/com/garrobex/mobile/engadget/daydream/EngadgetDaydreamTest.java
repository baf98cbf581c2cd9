/*
 * Starts the EngadgetDaydream dream against the stub servers and waits for its ViewFlipper of
 * stories to fill. It then checks the story count and the first and last titles. Finally it checks
 * that tapping a story starts a VIEW intent on its link and finishes the dream's window activity.
 */
package com.garrobex.mobile.engadget.daydream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garrobex.mobile.engadget.host.DeviceDreams;
import com.garrobex.mobile.engadget.host.DeviceTestRunner;
import com.garrobex.mobile.engadget.host.StubServers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(DeviceTestRunner.class)
public class EngadgetDaydreamTest {

    @Rule
    public final StubServers servers = new StubServers();

    /**
     * The dream shows the RSS feed's stories, newest first, each with its title; a tap opens the story's link and ends
     * the dream.
     */
    @Test
    public void dreamShowsTheStoriesAndATapOpensTheLink() throws Exception {
        EngadgetDaydream dream = DeviceDreams.start(EngadgetDaydream.class);
        ViewFlipper stories = null;
        // Polls up to 100 times, about 50 ms apart, running the main looper each time, because the
        // stories arrive asynchronously and the window may not exist yet.
        for (int i = 0; i < 100 && (stories == null || stories.getChildCount() == 0); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            stories = dream.getWindow() == null ? null : find(dream.getWindow().getDecorView());
        }
        assertEquals(8, stories.getChildCount());
        assertEquals("Solar kites keep a remote weather station running through winter", title(stories.getChildAt(0)));
        assertEquals("Inside a battery recycling plant", title(stories.getChildAt(7)));

        // Taken before the tap so that isFinishing can be checked on the same activity afterwards.
        android.app.Activity screen = (android.app.Activity) dream.getWindow().getContext();
        stories.getChildAt(1).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.technews.example/2019/03/07/ferrite-modular-laptop-hands-on/",
                opened.getDataString());
        assertTrue(screen.isFinishing());
    }

    /**
     * Depth-first search that returns the first ViewFlipper in child order, or null when the tree
     * has none.
     */
    private static ViewFlipper find(View view) {
        if (view instanceof ViewFlipper) {
            return (ViewFlipper) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ViewFlipper found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Expects each story to be a ViewGroup whose child at index 1 is the title TextView.
     */
    private static String title(View story) {
        return ((TextView) ((ViewGroup) story).getChildAt(1)).getText().toString();
    }
}
