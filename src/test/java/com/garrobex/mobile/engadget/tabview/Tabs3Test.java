package com.garrobex.mobile.engadget.tabview;

import static com.garrobex.mobile.engadget.tabview.TabScreens.settle;
import static com.garrobex.mobile.engadget.tabview.TabScreens.tap;
import static com.garrobex.mobile.engadget.tabview.TabScreens.texts;
import static com.garrobex.mobile.engadget.tabview.TabScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.garrobex.mobile.engadget.Engadget;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.gallery.GalleryView;
import com.garrobex.mobile.engadget.host.DeviceTestRunner;
import com.garrobex.mobile.engadget.host.StubServers;
import com.garrobex.mobile.engadget.podcast.AudioPlayerBackgroundService;
import com.garrobex.mobile.engadget.searchengine.SearchArticle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.List;

@RunWith(DeviceTestRunner.class)
public class Tabs3Test {

    private static final String EXTRA = "com.garrobex.mobile.engadget.tabview.";

    @Rule
    public final StubServers servers = new StubServers();

    /**
     * Opened as the splash opens it, the phone's tabs show the server's latest posts, its topics (a topic opens its
     * posts in the tab, Back returns to the topics), videos, podcasts (a short last page offers no next page, a tap
     * plays the episode in place) and galleries (a tap opens the gallery); the options menu opens the search.
     */
    @Test
    public void tabsShowTheFeedsAndOpenTheirScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TabScreens.phone();
        // what the device's media player reads of the service's empty source and of the served episode
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(""), new ShadowMediaPlayer.MediaInfo(0, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://www.technews.example/podcast-1.wav"),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        // the service the app started at its start, running as on a device
        Robolectric.buildService(AudioPlayerBackgroundService.class, shadowOf(app).getNextStartedService()).create()
                .startCommand(0, 1);
        Intent intent = new Intent(app, Tabs3.class).putExtra(EXTRA + "IS_FROM_WIDGET", "false")
                .putExtra(EXTRA + "ARTICLE_INDEX", 0).putExtra(EXTRA + "APP_STATE", "destroy");
        Tabs3 tabs = Robolectric.buildActivity(Tabs3.class, intent).setup().get();
        waitFor(tabs, "Hands-on with the Ferrite modular laptop");

        tabs.getTabHost().setCurrentTab(1);
        waitFor(tabs, "Science");
        List<String> topics = texts(tabs);
        assertTrue(topics.toString(), topics.containsAll(Arrays.asList("Science", "Gear", "Reviews", "Gaming")));
        tap(tabs, "Gaming");
        waitFor(tabs, "The co-op games worth playing this spring");
        assertTrue(texts(tabs).contains("GAMING"));
        assertFalse(texts(tabs).contains("Hands-on with the Ferrite modular laptop"));
        tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        assertTrue(texts(tabs).contains("Science"));

        tabs.getTabHost().setCurrentTab(2);
        waitFor(tabs, "Watch a robot fold laundry in under a minute");

        tabs.getTabHost().setCurrentTab(3);
        waitFor(tabs, "Podcast 12");
        assertEquals(View.INVISIBLE, tabs.getTabHost().getCurrentView().findViewById(R.id.nextArrow).getVisibility());
        tap(tabs, "Podcast 12");
        settle();
        assertTrue(Engadget.sAudioPlayerBackgroundService.isMediaPlayerPlaying());

        tabs.getTabHost().setCurrentTab(4);
        waitFor(tabs, "Ferrite, part by part");
        tap(tabs, "Ferrite, part by part");
        Intent gallery = shadowOf(app).getNextStartedActivity();
        assertEquals(GalleryView.class.getName(), gallery.getComponent().getClassName());
        assertEquals("1002", gallery.getStringExtra("galleryIndex"));

        RoboMenu menu = new RoboMenu(tabs);
        tabs.onCreateOptionsMenu(menu);
        assertEquals("Search", menu.findItem(5).getTitle().toString());
        tabs.onOptionsItemSelected(menu.findItem(5));
        assertEquals(SearchArticle.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
