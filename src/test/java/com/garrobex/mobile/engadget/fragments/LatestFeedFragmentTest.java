/*
 * Runs MainActivity against a stub content server holding 25 generated articles and checks the
 * Home feed. The tests cover the full latest list newest first, the featured header, the popular
 * order, and the stored posts shown once the server is stopped. startServer writes each test's
 * posts to a temporary folder, and they are served until stopServer. The helpers scroll the feed
 * and drive the main looper by wall-clock time, since pages load in the background.
 */
package com.garrobex.mobile.engadget.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.activities.MainActivity;
import com.garrobex.mobile.engadget.api.ApiClient;
import com.garrobex.mobile.engadget.models.Post;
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
import org.robolectric.android.controller.ActivityController;

import stubs.server.ContentServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LatestFeedFragmentTest {

    /** Stories 1..25, newest last; "views" (the popular order) is (7 * n) % 26; story 24 is featured. */
    private static final int STORIES = 25;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void startServer() throws Exception {
        File data = folder.newFolder("data");
        JsonArray posts = new JsonArray();
        for (int n = 1; n <= STORIES; n++) {
            JsonObject post = new JsonObject();
            post.addProperty("type", "article");
            post.addProperty("id", n);
            // Story n is dated on day n of the month, so higher numbers are newer and the latest
            // list reads Story 25 down to Story 1.
            post.addProperty("date", String.format("2019-01-%02dT10:00:00Z", n));
            post.addProperty("title", "Story " + n);
            post.addProperty("url", "https://www.technews.example/2019/01/story-" + n + "/");
            // Since 7 and 26 share no factor, 7n % 26 for n from 1 to 25 takes each value from 1
            // to 25 exactly once, so the popular order has no ties; for example, n = 11 gives 77 %
            // 26 = 25, the highest.
            post.addProperty("views", 7 * n % 26);
            post.addProperty("featured", n == 24);
            JsonObject image = new JsonObject();
            image.addProperty("type", "image");
            image.addProperty("url", "https://images.newsapp.example/story.png");
            post.add("featured_image", image);
            posts.add(post);
        }
        new File(data, "posts").mkdir();
        Files.write(new File(data, "posts/stories.json").toPath(), posts.toString().getBytes(StandardCharsets.UTF_8));
        ContentServer.start(data);
    }

    @After
    public void stopServer() {
        ContentServer.stop();
    }

    /** Home shows the featured story and the latest stories page by page to the end, then the popular order. */
    @Test
    public void homeShowsTheServersFeedPageByPageAndItsPopularOrder() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = (RecyclerView) activity.findViewById(R.id.posts_recycler);

        List<String> latest = titles(feed, STORIES);
        List<String> expected = new ArrayList<>();
        for (int n = STORIES; n >= 1; n--) {
            expected.add("Story " + n);
        }
        assertEquals(expected, latest);
        // scrolling on at the end asks for the page after the last one, which is empty
        feed.scrollBy(0, -300);
        feed.scrollBy(0, 3000);
        settle(0.5);

        // Goes back to the top so the featured header is bound before its title is read.
        feed.scrollToPosition(0);
        settle(0.3);
        assertEquals("Story 24", ((TextView) activity.findViewById(R.id.featured_title)).getText().toString());
        activity.findViewById(R.id.popular_button).performClick();
        settle(1);
        // Views in descending order: 11 gives 25, 22 gives 24, 7 gives 23, 18 gives 22 and 3 gives
        // 21.
        assertEquals(Arrays.asList("Story 11", "Story 22", "Story 7", "Story 18", "Story 3"), titles(feed, 5));
    }

    /** The posts the server sent are stored, so a start without the server shows them. */
    @Test
    public void aStartWithTheServerDownShowsTheStoredPosts() throws Exception {
        ActivityController<MainActivity> online = Robolectric.buildActivity(MainActivity.class).setup();
        titles((RecyclerView) online.get().findViewById(R.id.posts_recycler), 3);
        // Gives the loaded posts time to be stored before the activity and the server go away.
        settle(1);
        online.pause().stop().destroy();
        ContentServer.stop();

        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Arrays.asList("Story 25", "Story 24", "Story 23"),
                titles((RecyclerView) offline.findViewById(R.id.posts_recycler), 3));
    }

    /** A next page that repeats the end of the list (stories published meanwhile) adds only its new posts. */
    @Test
    public void aPageKeepsOnlyThePostsAfterTheListsEnd() {
        List<Post> shown = posts(20, 1);
        List<Post> next = posts(3, 19);
        // The shown ids are 1 to 20 and the next page holds 19, 20 and 21, so only 21 is kept; the
        // fragment here is never attached.
        List<Post> added = new LatestFeedFragment().removeAllDup(shown, next);
        assertEquals(1, added.size());
        assertEquals(Integer.valueOf(21), added.get(0).getId());
    }

    /**
     * Builds count articles with consecutive ids starting at firstId, each with only a type and an
     * id.
     */
    private static List<Post> posts(int count, int firstId) {
        List<Post> posts = new ArrayList<>();
        for (int id = firstId; id < firstId + count; id++) {
            posts.add(ApiClient.gson.fromJson("{\"type\": \"article\", \"id\": " + id + "}", Post.class));
        }
        return posts;
    }

    /** Scrolls the feed as a reader would, waiting for pages, and returns the first count post titles. */
    private static List<String> titles(RecyclerView feed, int count) throws InterruptedException {
        // Keeps insertion order and drops a title seen again in a later, overlapping step, so each
        // title appears once, in feed order.
        Set<String> titles = new LinkedHashSet<>();
        // Gives up after 300 steps even if fewer than count titles were found, so the caller then
        // compares a shorter list.
        for (int step = 0; step < 300 && titles.size() < count; step++) {
            settle(0.05);
            for (int i = 0; i < feed.getChildCount(); i++) {
                View title = feed.getChildAt(i).findViewById(R.id.post_title);
                if (title != null && title.isShown()) {
                    titles.add(((TextView) title).getText().toString());
                }
            }
            feed.scrollBy(0, 300);
        }
        return new ArrayList<>(titles);
    }

    /**
     * Idles the main looper every 20 ms until the time is up, then once more so work posted during
     * the last sleep also runs; settle(0.05) gives two or three idles plus that final one.
     */
    private static void settle(double seconds) throws InterruptedException {
        for (long end = System.currentTimeMillis() + (long) (seconds * 1000); System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
