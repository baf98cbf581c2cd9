/*
 * Runs the tablet home: Tabs3, started as the splash starts it, hands over to the action-bar home.
 * The test visits each of the five tabs, then uses the menu items and the channel switcher. The
 * audio service that the app starts first is run with a media player that has media info for "",
 * so its creation does not fail. Each started screen is taken from the application's queue by
 * started, which checks the class. The second test checks that the switcher fragment, found by its
 * "feedChanger" tag, survives a recreate and still marks the current channel.
 */
package com.garrobex.mobile.engadget.tabview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.SearchView;

import com.garrobex.mobile.engadget.Engadget;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.host.DeviceTestRunner;
import com.garrobex.mobile.engadget.host.Start;
import com.garrobex.mobile.engadget.host.StubServers;
import com.garrobex.mobile.engadget.info.Info;
import com.garrobex.mobile.engadget.podcast.AudioPlayerBackgroundService;
import com.garrobex.mobile.engadget.searchengine.SearchArticleTablet;
import com.garrobex.mobile.engadget.settings.Settings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Extra-large landscape qualifiers make Tabs3 hand over to the tablet home.
 */
@RunWith(DeviceTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-xlarge-land-mdpi")
public class ActionBarActivityTest {

    @Rule
    public final StubServers servers = new StubServers();

    /**
     * On a tablet Tabs3, started as the splash starts it, hands over to the action-bar home, whose five tabs show the
     * server's posts, topics, videos, podcasts and galleries; home opens the channel switcher, whose pick restarts the
     * home on the same tab; search opens the tablet search; settings, info and tip open theirs.
     */
    @Test
    public void tabsShowTheFeedsAndTheBarOpensItsScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the service the app starts at its start (its player opens "" when created)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(""), new ShadowMediaPlayer.MediaInfo(0, 0));
        // The start command uses flags 0 and start id 1; running the queued service first also
        // clears it from the queue before activities are read.
        Robolectric.buildService(AudioPlayerBackgroundService.class, shadowOf(app).getNextStartedService()).create()
                .startCommand(0, 1);
        // The three extras mirror the splash's start; the Tabs3 activity itself is not used
        // afterwards.
        Robolectric.buildActivity(Tabs3.class, new Intent(app, Tabs3.class)
                .putExtra("com.garrobex.mobile.engadget.tabview.IS_FROM_WIDGET", "false")
                .putExtra("com.garrobex.mobile.engadget.tabview.ARTICLE_INDEX", 0)
                .putExtra("com.garrobex.mobile.engadget.tabview.APP_STATE", "destroy")).setup();
        ActionBarActivity home = Robolectric.buildActivity(ActionBarActivity.class, started(ActionBarActivity.class))
                .setup().get();

        // Holds one expected text per navigation item, in tab order, from the stub feeds.
        String[] shown = {"Solar kites keep a remote weather station running through winter", "Science",
                "Watch a robot fold laundry in under a minute", "Podcast 12", "Ferrite, part by part"};
        for (int tab = 0; tab < shown.length; tab++) {
            home.getActionBar().setSelectedNavigationItem(tab);
            // Polls the fragment frame up to 200 times, 25 ms apart, until the tab's expected text
            // appears.
            for (int i = 0; i < 200 && !Start.texts(home.findViewById(R.id.frag1)).contains(shown[tab]); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(shown[tab], Start.texts(home.findViewById(R.id.frag1)).contains(shown[tab]));
        }

        SearchView search = (SearchView) shadowOf(home).getOptionsMenu().findItem(R.id.search).getActionView();
        // Passing true submits the query, which is what starts the tablet search screen.
        search.setQuery("laptop", true);
        Activity results = Robolectric.buildActivity(SearchArticleTablet.class, started(SearchArticleTablet.class))
                .setup().get();
        for (int i = 0; i < 200 && !Start.texts(results.getWindow().getDecorView())
                .contains("Hands-on with the Ferrite modular laptop"); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(Start.texts(results.getWindow().getDecorView()).contains("Hands-on with the Ferrite modular laptop"));
        shadowOf(home).clickMenuItem(R.id.settings);
        started(Settings.class);
        shadowOf(home).clickMenuItem(R.id.info);
        started(Info.class);
        shadowOf(home).clickMenuItem(R.id.tipUs);
        // Tip opens a chooser; the mail intent is the chooser's EXTRA_INTENT, and its first
        // recipient is checked.
        Intent tip = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("tips@mail.example", tip.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // The home item shows the channel switcher fragment; idling commits that fragment before
        // it is looked up.
        shadowOf(home).clickMenuItem(android.R.id.home);
        shadowOf(Looper.getMainLooper()).idle();
        ChangeFeedFragment switcher = (ChangeFeedFragment) home.getFragmentManager().findFragmentByTag("feedChanger");
        switcher.getView().findViewById(R.id.engadget_hd_feed_img).performClick();
        Intent restart = started(ActionBarActivity.class);
        // The restart keeps tab 4, the Galleries tab, because the tab loop above left it selected.
        assertEquals(4, restart.getIntExtra("tabIndex", 0));
        assertEquals("2", app.getSharedPreferences("EngadgetPref", 0).getString("showID", ""));
    }

    /** The channel switcher comes back with the current channel when the screen is recreated under it. */
    @Test
    public void theChannelSwitcherOutlivesARecreate() {
        Application app = RuntimeEnvironment.getApplication();
        ((Engadget) app).dataStoreObj.currentFeedIndex = 1;
        ActivityController<ActionBarActivity> home = Robolectric.buildActivity(ActionBarActivity.class).setup();
        shadowOf(home.get()).clickMenuItem(android.R.id.home);
        shadowOf(Looper.getMainLooper()).idle();

        // After recreate the fragment manager restores the switcher, so it is found again by its
        // tag.
        home.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        ChangeFeedFragment switcher = (ChangeFeedFragment) home.get().getFragmentManager().findFragmentByTag("feedChanger");
        // The grey background marks the current channel's image, here the mobile feed for index 1,
        // and showID is stored as "1".
        assertEquals(R.color.grey, shadowOf(switcher.getView().findViewById(R.id.engadget_mobile_feed_img).getBackground())
                .getCreatedFromResId());
        assertEquals("1", app.getSharedPreferences("EngadgetPref", 0).getString("showID", ""));
    }

    /**
     * Removes the next started activity intent and asserts its target class; a missing start fails
     * with a null pointer.
     */
    private static Intent started(Class<? extends Activity> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
