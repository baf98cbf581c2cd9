/*
 * Applies one batch of content provider operations to the article provider and checks how it
 * merges repeats: articles with one guid share a row, media and slides with the same identifier
 * replace each other, back references resolve to the merged row, and observers hear a single
 * change. A delete then checks that an article's media go with it, and a query on the contract's
 * post uri checks that the second provider answers on its own.
 */
package com.garrobex.mobile.engadget.contentprovider;

import static org.junit.Assert.assertEquals;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;

import com.garrobex.mobile.engadget.data.EngadgetContract;
import com.garrobex.mobile.engadget.host.DeviceTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

@RunWith(DeviceTestRunner.class)
public class EngadgetContentProviderTest {

    /**
     * A batch that queues the same article twice updates the one row and hands its id to both back references, media
     * and slides keyed alike replace each other, observers hear once; deleting the article deletes its media; the
     * current app's provider works beside it.
     */
    @Test
    public void batchUpsertsArticlesWithBackReferencesAndNotifiesOnce() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // A one-element array lets the anonymous observer count; notifyForDescendants is true, so
        // changes on child uris count too.
        final int[] changes = {0};
        resolver.registerContentObserver(ArticleTableColumns.CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changes[0]++;
            }
        });
        // Batch indexes: 0 and 2 insert the same guid, 1 and 3 are media pointing back to them, 4
        // is a slide pointing back to 2.
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        batch.add(article("First title"));
        batch.add(media(0, "https://images.newsapp.example/lead-kites.png"));
        batch.add(article("Second title"));
        batch.add(media(2, "https://images.newsapp.example/lead-kites.png"));
        batch.add(ContentProviderOperation.newInsert(SlideshowTableColumns.CONTENT_URI)
                .withValue("dc_identifier", "ss-1").withValue("media_uri", "https://images.newsapp.example/slide-1.png")
                .withValueBackReference("articleid", 2).build());
        ContentProviderResult[] results = resolver.applyBatch(EngadgetContentProvider.AUTHORITY, batch);
        ShadowLooper.idleMainLooper();

        // Both article inserts return the same row uri, so the back references at 1, 3 and 4 all
        // resolve to one article id.
        assertEquals(results[0].uri, results[2].uri);
        assertEquals(1, changes[0]);
        // The row holds the later insert's title, and its favourite flag reads 0 since neither
        // insert set it.
        assertEquals("Second title|0", one(resolver.query(ArticleTableColumns.CONTENT_URI,
                new String[]{"title", "favouritearticle"}, null, null, null)));
        String id = results[0].uri.getLastPathSegment();
        // Two media rows with the same identifier and url collapse to one.
        assertEquals(1, count(resolver, MediaTableColumns.CONTENT_URI, id));
        assertEquals(1, count(resolver, SlideshowTableColumns.CONTENT_URI, id));

        // Deleting the article must leave no media rows with its id.
        resolver.delete(ArticleTableColumns.CONTENT_URI, "_id = ?", new String[]{id});
        assertEquals(0, count(resolver, MediaTableColumns.CONTENT_URI, id));
        // The post uri belongs to a different provider that the batch never wrote to, so its query
        // comes back empty.
        Cursor current = resolver.query(EngadgetContract.Post.CONTENT_URI, null, null, null, null);
        assertEquals(0, current.getCount());
        current.close();
    }

    /**
     * Every article built here has the same guid, which is what sends the second insert onto the
     * first row.
     */
    private static ContentProviderOperation article(String title) {
        return ContentProviderOperation.newInsert(ArticleTableColumns.CONTENT_URI).withValue("title", title)
                .withValue("guid", "https://www.technews.example/story/").build();
    }

    /**
     * The media row is the lead image of the article at that batch index, resolved through a back
     * reference.
     */
    private static ContentProviderOperation media(int article, String url) {
        return ContentProviderOperation.newInsert(MediaTableColumns.CONTENT_URI).withValue("url", url)
                .withValue("dc_identifier", "lead").withValue("media_medium", "image")
                .withValueBackReference("articleid", article).build();
    }

    private static int count(ContentResolver resolver, android.net.Uri uri, String articleId) {
        Cursor c = resolver.query(uri, null, "articleid = ?", new String[]{articleId}, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /**
     * Asserts exactly one row and returns its first two columns joined by a bar.
     */
    private static String one(Cursor c) {
        try {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            return c.getString(0) + "|" + c.getString(1);
        } finally {
            c.close();
        }
    }
}
