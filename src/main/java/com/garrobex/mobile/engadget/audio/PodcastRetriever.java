package com.garrobex.mobile.engadget.audio;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.garrobex.mobile.engadget.contentprovider.MediaTableColumns;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Retrieves and organizes media to play. Before being used, you must call
 * {@link #prepare()}, which will retrieve all audio media entries
 * (by performing a query on a content resolver). After that, it's ready to
 * retrieve a random item, with its title and URI, upon request.
 */
public class PodcastRetriever {
    final String TAG = "Engadget - Retriever";

    ContentResolver mContentResolver;

    /**
     * Filled only by prepare. It stays empty if the query fails or finds no rows.
     */
    List<Item> mItems = new ArrayList<Item>();

    Random mRandom = new Random();


    /**
     * prepare always stores a duration of 0 for each item.
     */
    public static class Item {
        long duration;
        String album;
        Uri uri;
        String artist;
        String title;

        public Item(Uri uri, String title, long duration) {
            this.uri = uri;
            this.title = title;
            this.duration = duration;
        }

        public Uri getUri() {
            return uri;
        }

        public String getTitle() {
            return title;
        }

        public long getDuration() {
            return duration;
        }
    }

    public PodcastRetriever(ContentResolver cr) {
        mContentResolver = cr;
    }

	/**
	* Loads podcast data. This method may take long, so be sure to call it
	* asynchronously without blocking the main thread.
	*/
    public void prepare() {
        Uri uri = MediaTableColumns.CONTENT_URI;
        Log.i(TAG, "Querying podcasts...");
        Log.i(TAG, "URI: " + uri.toString());

        // Query the media table for all entries whose medium is audio
        Cursor cur = mContentResolver.query(uri,
                null,
                "media_medium LIKE ?", new String[]{"audio"},
                null);
        Log.i(TAG, "Query finished. " +
                (cur == null ? "Returned NULL." : "Returned a cursor."));

        // A null cursor leaves the list unchanged and returns without throwing.
        if (cur == null) {
            // Query failed...
            Log.e(TAG, "Failed to retrieve music: cursor is null :-(");
            return;
        }

        // add each item to mItems
        String sTitle;
        Uri cur_uri;

        try {
            // An empty result returns here, and the finally block still closes the cursor.
            if (!cur.moveToFirst()) {
                // No audio entries were found.
                Log.e(TAG, "Failed to move cursor to first row (no query results).");
                return;
            }

            // getColumnIndexOrThrow throws IllegalArgumentException if the title or url column is
            // missing. The cursor is still closed.
            Log.i(TAG, "Listing...");
            // retrieve the indices of the title and URL columns
            int titleColumn = cur.getColumnIndexOrThrow(
                    "title");
            int urlColumn = cur.getColumnIndexOrThrow(
                    "url");

            Log.i(TAG, "Title column index: " + String.valueOf(titleColumn));
            Log.i(TAG, "URL column index: " + String.valueOf(urlColumn));

            do {
                sTitle = cur.getString(urlColumn);
                Log.i(TAG, "URL: " + sTitle +
                        " Title: " + cur.getString(titleColumn));

                cur_uri = Uri.parse(cur.getString(urlColumn));

                // Items are appended, so calling prepare twice lists every entry twice.
                mItems.add(new Item(cur_uri, cur.getString(titleColumn), 0));
            } while (cur.moveToNext());
        } finally {
            if(cur != null) {
                cur.close();
            }
        }

        Log.i(TAG, "Done querying media. MusicRetriever is ready.");
    }

    public ContentResolver getContentResolver() {
        return mContentResolver;
    }

    /**
     * Returns null when nothing is loaded. Otherwise every item is equally likely and repeats can
     * occur.
     */
    public Item getRandomItem() {
        if (mItems.size() <= 0) return null;
        return mItems.get(mRandom.nextInt(mItems.size()));
    }
}
