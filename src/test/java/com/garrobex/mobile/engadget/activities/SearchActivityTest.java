/*
 * Tests search against a ContentServer that serves 25 generated posts from a temporary folder.
 * Before each test the server starts and search is opened through the main screen's action. The
 * type helper sets the query and advances the main looper's clock past the field's pause. It then
 * polls until the list holds the expected count. The tests cover newest-first ordering, paging by
 * scroll, opening a result, the empty-result message, clearing, and a query cleared before its
 * pause ends.
 */
package com.garrobex.mobile.engadget.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.garrobex.mobile.engadget.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import stubs.server.ContentServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * The data folder is deleted after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Built fresh before each test.
     */
    private SearchActivity search;

    /** 25 kite stories, newest last; stories 3 and 7 also tell of a lantern. */
    @Before
    public void startServerAndOpenSearch() throws Exception {
        File data = folder.newFolder("data");
        JsonArray posts = new JsonArray();
        // Post n gets id n and the nth day of the month, so a higher n is newer and the article id
        // matches the number in the title.
        for (int n = 1; n <= 25; n++) {
            JsonObject post = new JsonObject();
            post.addProperty("type", "article");
            post.addProperty("id", n);
            // %02d zero-pads the day, so the date strings also sort by n.
            post.addProperty("date", String.format("2019-01-%02dT10:00:00Z", n));
            post.addProperty("title", "Kite story " + n);
            // Only posts 3 and 7 contain "lantern".
            post.addProperty("excerpt", n == 3 || n == 7 ? "A kite with a lantern" : "A kite");
            posts.add(post);
        }
        new File(data, "posts").mkdir();
        // Stored under posts/stories.json inside the folder handed to the server.
        Files.write(new File(data, "posts/stories.json").toPath(), posts.toString().getBytes(StandardCharsets.UTF_8));
        ContentServer.start(data);

        // Search is reached the way a user reaches it; the intent the action started builds
        // SearchActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Runs what setup left queued before any test types.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopServer() {
        // Stops the server that the @Before method started.
        ContentServer.stop();
    }

    /** A typed word lists the posts that hold it, newest first, 20 at a time, and a result opens its article. */
    @Test
    public void listsTheMatchesPageByPageAndOpensOne() throws Exception {
        // Two hits, newest first: story 7 before story 3.
        RecyclerView results = type("lantern", 2);
        assertEquals("Kite story 7", title(results, 0));
        assertEquals("Kite story 3", title(results, 1));
        results.getChildAt(0).findViewById(R.id.layout).performClick();
        // The row's click starts the article with that row's id, 7.
        assertEquals(7, shadowOf(search).getNextStartedActivity().getIntExtra("article_id", 0));

        // "kite" matches all 25 posts; the first page holds 20.
        results = type("kite", 20);
        // Each step scrolls 2000 px to reach the end and load the next page, for at most 100
        // rounds, until all 25 posts are listed.
        for (int i = 0; i < 100 && results.getAdapter().getItemCount() < 25; i++) {
            results.scrollBy(0, 2000);
            settle();
        }
        assertEquals(25, results.getAdapter().getItemCount());
    }

    /** A word in no post says so; clearing the query clears the list and the message. */
    @Test
    public void aWordInNoPostShowsTheEmptyResult() throws Exception {
        // A count of 0 makes type skip both its wait and its assertion.
        type("zeppelin", 0);
        TextView empty = (TextView) search.findViewById(R.id.empty_view_text);
        for (int i = 0; i < 200 && empty.getText().length() == 0; i++) {
            settle();
        }
        assertEquals("No results for \"zeppelin\"", empty.getText().toString());

        // An empty query clears the message and shows the empty layout again.
        type("", 0);
        assertEquals("", empty.getText().toString());
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_empty_layout).getVisibility());
    }

    /** A word typed and cleared again within the search field's pause searches nothing: the list stays empty. */
    @Test
    public void aQueryClearedWithinThePauseSearchesNothing() throws Exception {
        Toolbar toolbar = (Toolbar) search.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("kite", false);
        RecyclerView results = type("", 0);
        // 120 rounds, about 3 s of sleep plus idling, so a search that fired late would still have
        // time to fill the list.
        for (int i = 0; i < 120; i++) {
            settle();
        }
        assertEquals(0, results.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_empty_layout).getVisibility());
    }

    /** Types the query, waits out the search field's pause and then for the given number of results. */
    private RecyclerView type(String query, int count) throws InterruptedException {
        Toolbar toolbar = (Toolbar) search.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, false);
        // Moves the looper clock 800 ms ahead; the test relies on the field's pause being shorter
        // than this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        RecyclerView results = (RecyclerView) search.findViewById(R.id.search_article_cards_recycler);
        // The adapter may still be null before the first results; a count of 0 skips the polling.
        for (int i = 0; i < 200 && count > 0 && (results.getAdapter() == null || results.getAdapter().getItemCount() < count); i++) {
            settle();
        }
        if (count > 0) {
            assertEquals(count, results.getAdapter().getItemCount());
        }
        // One more round after the count is reached lets pending binding and layout run before
        // rows are read by index.
        settle();
        return results;
    }

    private static String title(RecyclerView results, int row) {
        // getChildAt counts only laid-out rows, so row 0 is the top visible row, which is the
        // first result while the list is unscrolled.
        return ((TextView) results.getChildAt(row).findViewById(R.id.post_title)).getText().toString();
    }

    private static void settle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(25);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
