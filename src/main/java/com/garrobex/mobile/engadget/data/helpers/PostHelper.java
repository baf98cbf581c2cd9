/*
 * Queries posts through the content resolver and builds a Review, Video or Article from each row
 * according to its post_type column, keeping cursor order. Rows of any other type are left out,
 * and the finally block closes the cursor even if a model constructor throws.
 */
package com.garrobex.mobile.engadget.data.helpers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.garrobex.mobile.engadget.models.Article;
import com.garrobex.mobile.engadget.models.Post;
import com.garrobex.mobile.engadget.models.Review;
import com.garrobex.mobile.engadget.models.Video;

import java.util.ArrayList;

public class PostHelper {

    public static ArrayList<Post> getPosts(Context context,
                                           Uri uri,
                                           String selection,
                                           String[] selectionArgs,
                                           String ordering) {

        ArrayList<Post> posts = new ArrayList<>();
        Cursor c = null;

        try {
            c = context.getContentResolver().query(uri, null, selection, selectionArgs, ordering);

            // moveToFirst is false for an empty cursor, so no rows give an empty list, never null.
            if (c != null && c.moveToFirst()) {
                // moveToNext runs at the end of each pass, so every model constructor reads the
                // row the cursor currently points at.
                for (int i = 0; i < c.getCount(); i++) {
                    String type = c.getString(c.getColumnIndexOrThrow("post_type"));

                    switch (type) {
                        case "review":
                            posts.add(new Review(c));
                            break;

                        case "video":
                            posts.add(new Video(c));
                            break;

                        case "article":
                            posts.add(new Article(c));
                            break;
                    }

                    c.moveToNext();
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return posts;
    }
}
