/*
 * Starts MainActivity on a stub server holding the sample posts plus ten extra articles, and walks
 * the find-topics onboarding twice. The first pass is reached from the Home feed's banner and ends
 * with Enable alerts. The second is started by posting FindTopicClicked and ends with Not now. The
 * onboard helper taps topics in the chooser grid and Next, then returns the overlay so its caller
 * picks the alert button. Push state is read from EngadgetUAAutopilot, the preference helper and
 * the Urban Airship push manager's tags.
 */
package com.garrobex.mobile.engadget.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.garrobex.mobile.engadget.EngadgetUAAutopilot;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.activities.MainActivity;
import com.garrobex.mobile.engadget.events.FindTopicClicked;
import com.garrobex.mobile.engadget.host.DeviceTestRunner;
import com.garrobex.mobile.engadget.host.Start;
import com.garrobex.mobile.engadget.utils.SharedPreferenceHelper;
import com.urbanairship.UAirship;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubs.server.ContentServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(DeviceTestRunner.class)
public class MyNewsFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The sample posts and ten more, so that the feed reaches its third module slot, the banner's. */
    @Before
    public void startServer() throws Exception {
        File data = folder.newFolder("data");
        File posts = new File(data, "posts");
        posts.mkdir();
        // Copies every file from stubs/data/posts, a path relative to the working directory; if
        // that folder is missing, listFiles returns null and the loop throws.
        for (File post : new File("stubs/data/posts").listFiles()) {
            Files.copy(post.toPath(), new File(posts, post.getName()).toPath());
        }
        for (int n = 1; n <= 10; n++) {
            // Ids start at 2001; n % 9 + 1 keeps the day a single digit after the fixed 0, so n =
            // 9 gives day 1 and n = 10 gives day 2.
            Files.write(new File(posts, "extra-" + n + ".json").toPath(), ("{\"type\": \"article\", \"id\": " + (2000 + n)
                    + ", \"date\": \"2019-02-0" + (n % 9 + 1) + "T09:00:00Z\", \"title\": \"Extra story " + n
                    + "\", \"url\": \"https://www.technews.example/extra-" + n + "/\"}").getBytes(StandardCharsets.UTF_8));
        }
        ContentServer.start(data);
    }

    @After
    public void stopServer() {
        ContentServer.stop();
    }

    /**
     * The Home feed's find-topics banner opens the onboarding over Home: the chosen topics are saved and become push
     * tags on Next; "Enable alerts" turns push on and shows My News, "Not now" turns it off.
     */
    @Test
    public void onboardingFromTheBannerSavesTopicsAndTurnsAlertsOnOrOff() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Start.run(1);
        assertFalse(EngadgetUAAutopilot.isPushOn());

        RecyclerView feed = (RecyclerView) activity.findViewById(R.id.posts_recycler);
        View banner = null;
        // Scrolls one position at a time until the banner's button is bound; if no position has
        // it, banner stays null and the click below throws.
        for (int i = 0; banner == null && i < feed.getAdapter().getItemCount(); i++) {
            feed.scrollToPosition(i);
            Start.run(0.1);
            banner = feed.findViewById(R.id.find_topics_button);
        }
        banner.performClick();
        // Grid children 1 and 4 are the topics the tag check expects to be gaming and science.
        ViewGroup overlay = onboard(activity, 1, 4);
        overlay.findViewById(R.id.enable_alerts).performClick();
        Start.run(1);
        assertTrue(EngadgetUAAutopilot.isPushOn());
        assertTrue(SharedPreferenceHelper.getAllowPushNotificationsState(activity));
        assertEquals(new HashSet<>(Arrays.asList("gaming", "science")), UAirship.shared().getPushManager().getTags());
        assertEquals(0, overlay.getChildCount());
        // Page 1 of the main pager is where My News is shown.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());

        // the banner is gone once used; its event starts the onboarding again
        EventBus.getDefault().post(new FindTopicClicked());
        // No topics are tapped this time; only the alert choice is checked.
        onboard(activity).findViewById(R.id.not_now).performClick();
        Start.run(1);
        assertFalse(EngadgetUAAutopilot.isPushOn());
        assertFalse(SharedPreferenceHelper.getAllowPushNotificationsState(activity));
    }

    /** In the onboarding shown, taps the given topics, then Next. */
    private static ViewGroup onboard(MainActivity activity, int... topics) throws Exception {
        Start.run(1);
        ViewGroup overlay = (ViewGroup) activity.findViewById(R.id.content_frame);
        RecyclerView grid = (RecyclerView) overlay.findViewById(R.id.topics_recycler);
        for (int topic : topics) {
            // A child index equals the adapter position only while the grid is unscrolled.
            grid.getChildAt(topic).findViewById(R.id.clickeable_view).performClick();
        }
        overlay.findViewById(R.id.next_button).performClick();
        Start.run(1);
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.enable_layout).getVisibility());
        return overlay;
    }
}
