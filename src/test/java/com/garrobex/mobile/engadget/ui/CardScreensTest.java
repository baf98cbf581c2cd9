/*
 * Exercises the main screen on rows a sync writes into the articles provider, and holds the
 * helpers the other card tests import. Tests build EngadgetActivity, call run to advance the main
 * looper for a span of wall-clock time so loads and syncs finish, and then read views through
 * texts and card or provider rows through count and column. Robolectric does not launch started
 * activities, so each test takes the next started intent from the application shadow and builds
 * the target activity from it. Gestures are MotionEvent sequences sent to a view: pull drags down,
 * swipe drags a row sideways. Sync requests are checked through the status ShadowContentResolver
 * records for the account and authority.
 */
package com.garrobex.mobile.engadget.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.accounts.Account;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.garrobex.mobile.engadget.EngadgetApplication;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.contentprovider.ArticleTableColumns;
import com.garrobex.mobile.engadget.host.DeviceTestRunner;
import com.garrobex.mobile.engadget.host.Steps;
import com.garrobex.mobile.engadget.host.StubServers;
import com.garrobex.mobile.engadget.intent.IntentUtil;
import com.garrobex.mobile.engadget.ui.navigation.EditionsUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import stubs.collector.Collector;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The card generation's main screen, its river, drawers and article reader, on the rows a sync wrote. */
@RunWith(DeviceTestRunner.class)
public class CardScreensTest {

    /**
     * Used only to read, through ShadowContentResolver, the extras of the last sync requested for
     * the sync account.
     */
    private static final String AUTHORITY = "com.garrobex.mobile.engadget.articles.provider";
    /**
     * Guids of two synced stories; they key the column lookups and the intents that open a story.
     */
    private static final String KITES = "https://www.technews.example/2019/03/08/solar-kites-weather-station/";
    private static final String REVIEW = "https://www.technews.example/2019/03/06/lumen-phone-3-review/";

    @Rule
    public final StubServers servers = new StubServers();

    /**
     * The widget (or the editorial notification) opens the main screen with an article's guid: the home river and
     * its top-stories header show the synced posts, and the article opens over it, is marked read and shows the
     * bottom banner; the screens report their page views to the metrics collector.
     */
    @Test
    public void widgetOpensMainScreenWithSyncedRiverAndTheArticle() throws Exception {
        // The guid extra is what makes the main screen open that story over its river.
        Intent widget = new Intent(RuntimeEnvironment.getApplication(), EngadgetActivity.class)
                .putExtra(IntentUtil.EXTRA_ARTICLE_GUID, REVIEW);
        ActivityController<EngadgetActivity> controller = Robolectric.buildActivity(EngadgetActivity.class, widget);
        EngadgetActivity main = controller.setup().get();
        // Three seconds let the sync finish and the river fill before its cards are read.
        run(3);

        List<String> river = texts(main.findViewById(R.id.staggeredCardView), R.id.text_card_title);
        // The river is ordered newest first: kites, then the laptop.
        assertEquals("Solar kites keep a remote weather station running through winter", river.get(0));
        assertEquals("Hands-on with the Ferrite modular laptop", river.get(1));
        // The sync flags eight rows as latest.
        assertEquals(8, count("islatest <> 0"));
        // The top-stories header's first title is the river's first story.
        assertEquals(river.get(0), texts(main.findViewById(R.id.staggeredCardView), R.id.dl_item_title).get(0));

        // The main screen started the reader for the guid extra on its own.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ArticleViewActivity.class.getName(), opened.getComponent().getClassName());
        Activity article = Robolectric.buildActivity(ArticleViewActivity.class, opened).setup().get();
        run(2);
        assertTrue(texts(article.findViewById(R.id.articleViewPager), 0)
                .contains("Lumen Phone 3 review: a great screen let down by its battery"));
        // Opening the story sets its readarticle column to 1.
        assertEquals(1, column(REVIEW, "readarticle"));
        assertTrue(texts(article.findViewById(R.id.article_banner_ad), 0).contains("Ad"));

        // newIntent hands the notification intent to the running screen, which starts the reader
        // for KITES and stores when the notification drawer was last opened; the 0 fallback means
        // any stored time passes.
        controller.newIntent(IntentUtil.newOpenNotificationArticleIntent(main, KITES));
        Intent notified = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(KITES, notified.getStringExtra(IntentUtil.EXTRA_ARTICLE_GUID));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getLong("prefNotificationDrawerLastOpened", 0) > 0);

        List<String> pageViews = new ArrayList<>();
        // Keeps the name of each hit that arrived at the metrics host with type pageview.
        for (Collector.Received hit : Collector.received()) {
            if (hit.host.equals("metrics.news.example") && "pageview".equals(hit.query.get("type"))) {
                pageViews.add(hit.query.get("name"));
            }
        }
        assertTrue(pageViews.toString(), pageViews.contains("SCREEN: River: LatestFilter: 0"));
    }

    /**
     * A card shows its comment count and shares its link; its star keeps the story in the favourites drawer, where a
     * tap opens it and a swipe removes it.
     */
    @Test
    public void riverCardsShareCountCommentsAndFavourite() throws Exception {
        EngadgetActivity main = Robolectric.buildActivity(EngadgetActivity.class).setup().get();
        // Four seconds let the river fill and the cards bind their comment counts.
        run(4);
        View card = card(main, "Solar kites keep a remote weather station running through winter");
        assertEquals("14", ((TextView) card.findViewById(R.id.btn_comment_count)).getText().toString());

        card.findViewById(R.id.image_card_share).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started intent is a chooser; the share intent it offers rides in its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(KITES));

        ((CheckBox) card.findViewById(R.id.image_card_favorite)).setChecked(true);
        // Checking the star writes the favourite flag to the story's row.
        run(1);
        assertEquals(1, column(KITES, "favouritearticle"));
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.END, false);
        // The drawer is opened without animation, so one second is enough for its list to load.
        run(1);
        ListView favourites = (ListView) main.findViewById(R.id.fragment_favorites_list).findViewById(android.R.id.list);
        assertEquals(Collections.singletonList("Solar kites keep a remote weather station running through winter"),
                texts(favourites, R.id.item_title));
        // Position 0 and id 0 stand for the first and only favourite; the intent it starts marks
        // the story as opened from the favourites.
        favourites.performItemClick(favourites.getChildAt(0), 0, 0);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(opened.getBooleanExtra(IntentUtil.EXTRA_FAVORITES, false));

        swipe(favourites, favourites.getChildAt(0));
        // The swipe clears the row's favourite flag and the drawer's list empties.
        run(1);
        assertEquals(0, column(KITES, "favouritearticle"));
        assertEquals(Collections.emptyList(), texts(favourites, R.id.item_title));
    }

    /**
     * Pulling the river down resyncs from the start, scrolling to its end loads more of the section, a top story
     * opens in the reader, and a section of the navigation list fills the river with that section's posts.
     */
    @Test
    public void riverRefreshesLoadsMoreAndFollowsTheNavigation() throws Exception {
        // The screen also gets window focus before any gesture is sent.
        EngadgetActivity main = Robolectric.buildActivity(EngadgetActivity.class).setup().windowFocusChanged(true).get();
        run(3);
        Account account = EngadgetApplication.getSyncAccount();
        View river = main.findViewById(R.id.staggeredCardView);
        // The pull reaches the refresh layout as touches; the sync it requests carries clear set
        // to true, so the river is resynced from the start.
        pull(main.findViewById(R.id.ptr_layout));
        assertTrue(ShadowContentResolver.getStatus(account, AUTHORITY).syncExtras.getBoolean("clear"));
        run(2);
        ViewGroup layout = (ViewGroup) main.findViewById(R.id.ptr_layout);
        // Once the sync has run, the layout's last child is gone from view.
        assertEquals(View.GONE, layout.getChildAt(layout.getChildCount() - 1).getVisibility());

        ((AbsListView) river).setSelection(8);
        run(1);
        Bundle more = ShadowContentResolver.getStatus(account, AUTHORITY).syncExtras;
        assertEquals(EditionsUtil.NAV_ITEM_US_HOME, more.getInt("nav_item_ID", -1));
        assertFalse(more.containsKey("clear"));

        ((AbsListView) river).setSelection(0);
        run(1);
        AdapterView<?> topStories = (AdapterView<?>) main.findViewById(R.id.featured_gallery);
        // The second top story is tapped through the decor view; the intent it starts carries
        // EXTRA_DL.
        Steps.tap(main.getWindow().getDecorView(), topStories.getChildAt(1));
        run(0.5);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(opened.getBooleanExtra(IntentUtil.EXTRA_DL, false));
        ViewPager pager = (ViewPager) Robolectric.buildActivity(ArticleViewActivity.class, opened).setup().get()
                .findViewById(R.id.articleViewPager);
        // The pager fills only after the reader has run a while.
        run(2);
        assertTrue(texts(ArticleViewActivityTest.current(pager), 0).contains("Hands-on with the Ferrite modular laptop"));

        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        run(0.5);
        ListView sections = (ListView) main.findViewById(R.id.fragment_navigation_list).findViewById(android.R.id.list);
        // The list position is the text's index plus one: if Reviews is the fourth text (index 3),
        // child and position 4 are clicked.
        int reviews = texts(sections, 0).indexOf("Reviews");
        sections.performItemClick(sections.getChildAt(reviews + 1), reviews + 1, 0);
        run(3);
        // The screen keeps the chosen section in a static field.
        assertEquals(EditionsUtil.NAV_ITEM_US_REVIEWS, EngadgetActivity.curentSelectedNavItem.getId());
        assertEquals(Arrays.asList("Lumen Phone 3 review: a great screen let down by its battery",
                "Arcwave ANC headphones review: quiet, light and long-lasting"),
                texts(main.findViewById(R.id.staggeredCardView), R.id.text_card_title));

        // the show's section: its video feed, synced into the river
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        run(0.5);
        int show = texts(sections, 0).indexOf("The Show");
        // The show's section is found the same way, by its text's index plus one.
        sections.performItemClick(sections.getChildAt(show + 1), show + 1, 0);
        run(3);
        assertEquals(Arrays.asList("Watch a robot fold laundry in under a minute", "Inside a battery recycling plant"),
                texts(main.findViewById(R.id.staggeredCardView), R.id.text_card_title));
    }

    static void pull(View layout) {
        // Every event shares the down time t, and each later event is timed y ms after it.
        long t = SystemClock.uptimeMillis();
        // Starts with a down at y 100 and moves 20 px at a time to half the view's height: for a
        // 400 px view that is a down and 10 moves, with no up.
        for (int y = 0; y <= layout.getHeight() / 2; y += 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, y == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    layout.getWidth() / 2f, 100 + y, 0));
        }
    }

    /** The card (the river's row) that shows this title. */
    static View card(Activity activity, String title) {
        // Only the cards the river has laid out are searched.
        ViewGroup river = (ViewGroup) activity.findViewById(R.id.staggeredCardView);
        for (int i = 0; i < river.getChildCount(); i++) {
            if (texts(river.getChildAt(i), R.id.text_card_title).contains(title)) {
                return river.getChildAt(i);
            }
        }
        throw new AssertionError("no card " + title);
    }

    /** Swipes the row sideways, in screen coordinates as a finger gives them. */
    static void swipe(View list, View row) {
        int[] at = new int[2];
        // Touches come in screen coordinates, so the list's place on screen is added to the row's
        // offset within it.
        list.getLocationOnScreen(at);
        long t = SystemClock.uptimeMillis();
        float y = at[1] + row.getTop() + row.getHeight() / 2f;
        // A down, then moves every 50 px across the row, 5 px in from the list's left: a 300 px
        // row gives a down and 6 moves, then the up at its right edge 400 ms after the start.
        for (int x = 0; x <= row.getWidth(); x += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + x, x == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    at[0] + x + 5, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, at[0] + row.getWidth(), y, 0));
    }

    /**
     * Ends on wall-clock time: each pass advances the looper's clock 100 ms and sleeps at least 50
     * ms, so run(1) makes at most 20 passes while work on other threads runs in real time.
     */
    static void run(double seconds) throws InterruptedException {
        for (long end = System.currentTimeMillis() + (long) (seconds * 1000); System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** The texts of the shown text views with that id (0: any) under the view, in layout order. */
    static List<String> texts(View view, int id) {
        List<String> found = new ArrayList<>();
        // isShown needs the view and all its ancestors visible, so hidden branches are walked but
        // add nothing.
        if (view instanceof TextView && view.isShown() && (id == 0 || view.getId() == id)) {
            found.add(((TextView) view).getText().toString());
        }
        // Children are visited in index order, which gives the texts in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return found;
    }

    static int count(String where) {
        // The where clause is raw SQL with no arguments, and every column is fetched just to count
        // the rows.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ArticleTableColumns.CONTENT_URI,
                null, where, null, null)) {
            return c.getCount();
        }
    }

    static int column(String guid, String column) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ArticleTableColumns.CONTENT_URI,
                new String[] {column}, "guid = ?", new String[] {guid}, null)) {
            // Fails when no row has the guid; otherwise returns the column's value on the first
            // matching row as an int.
            assertTrue(c.moveToFirst());
            return c.getInt(0);
        }
    }
}
