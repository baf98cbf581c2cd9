/*
 * Runs real syncs of the app's account against the stub content servers and reads the results back
 * through the article, media and slideshow content uris. Each SyncHelper request is followed by
 * await, which idles the main looper until the sync is no longer active, so the checks after it
 * see finished data. The rows and column helpers turn query results into strings in a fixed order,
 * which lets a whole table's outcome be compared in one assertion.
 */
package com.garrobex.mobile.engadget.contentsyncadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.garrobex.mobile.engadget.EngadgetApplication;
import com.garrobex.mobile.engadget.contentprovider.ArticleTableColumns;
import com.garrobex.mobile.engadget.contentprovider.MediaTableColumns;
import com.garrobex.mobile.engadget.contentprovider.SlideshowTableColumns;
import com.garrobex.mobile.engadget.host.DeviceTestRunner;
import com.garrobex.mobile.engadget.host.StubServers;
import com.garrobex.mobile.engadget.ui.navigation.EditionsUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.ContentServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(DeviceTestRunner.class)
public class EngadgetSyncAdapterTest {

    /**
     * Authority used to ask whether the account's sync is still active.
     */
    private static final String AUTHORITY = ArticleTableColumns.CONTENT_URI.getAuthority();

    @Rule
    public final StubServers servers = new StubServers();

    /**
     * A sync requested for the account fills the provider from the content hub, newest first, with the edition's top
     * stories ranked, media and slides; most popular and recommended syncs mark their articles; the cards' comment
     * count refresh stores the counts; with the server gone a sync broadcasts the connection error with its extras.
     */
    @Test
    public void syncsFillTheProviderAndAFailedFetchIsBroadcast() throws Exception {
        Account account = EngadgetApplication.getSyncAccount();
        SyncHelper.requestInitialSync(account);
        await(account);
        // Top stories get ranks 1 to 3 in the featured column and every other article 0, while
        // rows stay in default order, newest first.
        assertEquals("[Solar kites keep a remote weather station running through winter:1, "
                + "Hands-on with the Ferrite modular laptop:2, "
                + "Lumen Phone 3 review: a great screen let down by its battery:3, "
                + "Watch a robot fold laundry in under a minute:0, The co-op games worth playing this spring:0, "
                + "A streaming service raises its prices for the second time this year:0, "
                + "Arcwave ANC headphones review: quiet, light and long-lasting:0, Inside a battery recycling plant:0]",
                rows("title", "featured", null).toString());
        // Non-article queries sort by the requested column, so slides come back ordered by
        // media_uri.
        assertEquals("[https://images.newsapp.example/slide-1.png, https://images.newsapp.example/slide-2.png, "
                + "https://images.newsapp.example/slide-3.png]",
                column(SlideshowTableColumns.CONTENT_URI, "media_uri"));
        // The subselect limits media to the video of the article whose postid is 1004.
        assertEquals("[https://videos.newsapp.example/robot-fold-01.mp4]", column(MediaTableColumns.CONTENT_URI,
                "url", "media_medium = 'video' AND articleid = (SELECT _id FROM article_table WHERE postid = '1004')"));

        SyncHelper.requestManualSync(account, EditionsUtil.findNavItem(EditionsUtil.NAV_ITEM_US_MOST_POPULAR));
        await(account);
        // A most popular sync stores heat per article; the filter keeps only values above 600.
        assertEquals("[1002:820, 1003:610, 1004:900]", rows("postid", "heat", "heat > 600").toString());
        SyncHelper.requestManualSync(account, EditionsUtil.findNavItem(EditionsUtil.NAV_ITEM_RECOMMENDED));
        await(account);
        assertEquals("[1001, 1002, 1003, 1004, 1007]", column(ArticleTableColumns.CONTENT_URI, "postid",
                "isrecommended = 1"));
        // No await follows this call, so the counts are expected to be stored by the time it
        // returns.
        SyncHelper.updateCommentsCounts(RuntimeEnvironment.getApplication(), null, null, "published_unix DESC", 0, -1);
        assertEquals("[1001:14, 1003:37]", rows("postid", "comment_count", "comment_count > 0").toString());

        // With the server stopped the next fetch fails; the loop keeps the last broadcast with the
        // connection error action, and a sync started by requestInitialSync reports clear as true.
        ContentServer.stop();
        SyncHelper.requestInitialSync(account);
        await(account);
        Intent error = null;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            error = "BROADCAST_SYNC_CONNECTION_ERROR".equals(sent.getAction()) ? sent : error;
        }
        assertTrue(error.getBooleanExtra("clear", false));
    }

    /**
     * Each sync of a section fetches its next page of 25; a refresh ("clear") fetches the first page again and drops
     * the section's older rows, except favourites and notified ones.
     */
    @Test
    public void syncPagesThroughASectionAndARefreshPrunesOlderRows() throws Exception {
        // A temp data folder of 30 posts, ids 2001 to 2030 and titles Story 1 to Story 30, makes
        // the section longer than one page of 25.
        File data = Files.createTempDirectory("posts").toFile();
        new File(data, "posts").mkdir();
        for (int i = 1; i <= 30; i++) {
            String post = String.format("{\"type\": \"article\", \"id\": %d, \"date\": \"2019-02-%02dT10:00:00Z\", "
                    + "\"title\": \"Story %d\", \"url\": \"https://www.technews.example/story-%d/\", \"tags\": []}",
                    2000 + i, i, i, i);
            Files.write(new File(data, "posts/" + i + ".json").toPath(), post.getBytes(StandardCharsets.UTF_8));
        }
        ContentServer.start(data);
        Account account = EngadgetApplication.getSyncAccount();
        SyncHelper.requestInitialSync(account);
        await(account);
        // Titles contain no commas, so splitting the list's string on commas counts rows: 25 after
        // the first page.
        assertEquals(25, column(ArticleTableColumns.CONTENT_URI, "title", null).split(",").length);
        // A manual sync of Home asks for the next page, adding the remaining 5 for 30.
        SyncHelper.requestManualSync(account, EditionsUtil.getHomeNavItem());
        await(account);
        assertEquals(30, column(ArticleTableColumns.CONTENT_URI, "title", null).split(",").length);

        ContentValues favourite = new ContentValues();
        favourite.put(ArticleTableColumns.FAVOURITE, 1);
        // Story 2 is marked favourite before the refresh, so it must survive pruning.
        resolver().update(ArticleTableColumns.CONTENT_URI, favourite, "title = ?", new String[]{"Story 2"});
        SyncHelper.requestInitialSync(account);
        await(account);
        List<String> kept = new ArrayList<>();
        // Expected after the refresh: the first page again, Story 30 down to Story 6 (25 rows),
        // then the favourite Story 2, so Story 1, 3, 4 and 5 are dropped.
        for (int i = 30; i >= 6; i--) {
            kept.add("Story " + i);
        }
        kept.add("Story 2");
        assertEquals(kept.toString(), column(ArticleTableColumns.CONTENT_URI, "title"));
    }

    /** Lets the main looper run until the account's sync is over. */
    private static void await(Account account) throws InterruptedException {
        // Up to 200 rounds of idling and 50 ms sleeps, about 10 s, while the sync is active; the
        // idle after the loop runs callbacks posted as the sync ended.
        for (int i = 0; i < 200 && ContentResolver.isSyncActive(account, AUTHORITY); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** "a:b" for each article row, newest first. */
    private static List<String> rows(String a, String b, String where) {
        // Both values are read as strings, so numbers come out as text, for example 1002:820.
        List<String> rows = new ArrayList<>();
        try (Cursor c = resolver().query(ArticleTableColumns.CONTENT_URI, new String[]{a, b}, where, null,
                ArticleTableColumns.DEFAULT_ORDER)) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + ":" + c.getString(1));
            }
        }
        return rows;
    }

    private static String column(android.net.Uri uri, String name, String where) {
        List<String> values = new ArrayList<>();
        try (Cursor c = resolver().query(uri, new String[]{name}, where, null,
                uri.equals(ArticleTableColumns.CONTENT_URI) ? ArticleTableColumns.DEFAULT_ORDER : name)) {
            while (c.moveToNext()) {
                values.add(c.getString(0));
            }
        }
        return values.toString();
    }

    private static String column(android.net.Uri uri, String name) {
        return column(uri, name, null);
    }
}
