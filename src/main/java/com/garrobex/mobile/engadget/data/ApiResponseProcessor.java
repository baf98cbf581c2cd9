/*
 * Writes API and push data into the content provider behind EngadgetContract. Push messages become
 * one insert-or-update operation on the notification URI, and lists of posts become one batch of
 * insert-or-update operations on the post URI. For each item, a query first decides between insert
 * and update. The same builder then gets the shared columns, the type-specific columns and one
 * membership flag column chosen by the API type constant. Most-popular posts also get a running
 * position that continues from the number of rows already flagged; a preference flag decides
 * whether that count is first reset to zero.
 */
package com.garrobex.mobile.engadget.data;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import com.garrobex.mobile.engadget.EngadgetApplication;
import com.garrobex.mobile.engadget.api.ApiClient;
import com.garrobex.mobile.engadget.models.Article;
import com.garrobex.mobile.engadget.models.Content;
import com.garrobex.mobile.engadget.models.Post;
import com.garrobex.mobile.engadget.models.Review;
import com.garrobex.mobile.engadget.models.Video;
import com.garrobex.mobile.engadget.models.VideoInRiver;
import com.garrobex.mobile.engadget.utils.EngadgetUtils;
import com.garrobex.mobile.engadget.utils.SharedPreferenceHelper;
import com.google.gson.reflect.TypeToken;
import com.urbanairship.push.PushMessage;

import java.util.ArrayList;
import java.util.List;

/** Inserts/updates notifications/posts into the notification/post tables
 *
 */
public class ApiResponseProcessor {

    private static final String TAG = ApiResponseProcessor.class.getSimpleName();

    /**
     * Flag values are passed as strings because selection arguments are always bound as strings;
     * clearFlag and getIndexCount compare the flag columns against these.
     */
    private static final String TRUE = "1";
    private static final String FALSE = "0";

    /**
     * Selects which POST_IS_* flag parsePostsData sets and how the row is keyed;
     * API_TYPE_LATEST_VIDEOS keys rows by video hash and every other type keys them by post id.
     */
    public static final int API_TYPE_LATEST_REVIEWS = 0;
    public static final int API_TYPE_LATEST_VIDEOS = 1;
    public static final int API_TYPE_FEATURED_POSTS = 2;
    public static final int API_TYPE_LATEST_POSTS = 3;
    public static final int API_TYPE_MOST_POPULAR_POSTS = 4;
    public static final int API_TYPE_POSTS_BY_TAG = 5;
    public static final int API_TYPE_POSTS_BY_ID = 6;
    public static final int API_TYPE_POST_BY_ID = 7;

    /**
     * Stores the received push notification in the notification table
     */
    public static void processNotificationResponse(final Context context, final PushMessage message, final int isRead) {
        // A null message is ignored and nothing is written.
        if (message != null) {
            ContentResolver cr = context.getContentResolver();

            final ArrayList<ContentProviderOperation> ops = new ArrayList<>();

            // The insert-or-update decision is made here with a query, before the batch is
            // applied.
            final ContentProviderOperation.Builder activityBuilder = parseNotificationData(context, message, isRead);
            ops.add(activityBuilder.build());

            // On failure the stack trace is printed and the method returns normally, so callers
            // cannot tell that the notification was not stored.
            try {
                cr.applyBatch(EngadgetContract.CONTENT_AUTHORITY, ops);
            } catch (final OperationApplicationException e) {
                e.printStackTrace();
            } catch (final RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /** Builds the insert or update operation for the notification
     */
    private static ContentProviderOperation.Builder parseNotificationData(final Context context, final PushMessage message, final int isRead) {
        Cursor cursor = null;

        final ContentResolver cr = context.getContentResolver();
        ContentProviderOperation.Builder activityBuilder = null;

        // The push extras carry the id under "postID", so a notification row is keyed by the post
        // it refers to.
        final Bundle bundle = message.getPushBundle();
        final String notificationId = bundle.getString("postID");

        try {
            // Looks for an existing row with the same notification id; any match turns the
            // operation into an update of that row.
            cursor = cr.query(EngadgetContract.Notification.CONTENT_URI, null, EngadgetContract.Notification.NOTIFICATION_ID + " = ? ", new String[] { notificationId }, null);
            if ((cursor != null) && (cursor.getCount() > 0)) {
                activityBuilder = ContentProviderOperation.newUpdate(EngadgetContract.Notification.CONTENT_URI);
                activityBuilder.withSelection(EngadgetContract.Notification.NOTIFICATION_ID + " = ? ", new String[] { notificationId });
            } else {
                // Only inserts need the key written, because updates find the row through the
                // selection.
                activityBuilder = ContentProviderOperation.newInsert(EngadgetContract.Notification.CONTENT_URI);
                activityBuilder.withValue(EngadgetContract.Notification.NOTIFICATION_ID, notificationId);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Column values are added after the branch so that inserts and updates write the same
        // fields; the time is stored in whole seconds, for example 1700000000123 ms becomes
        // 1700000000.
        activityBuilder
        .withValue(EngadgetContract.Notification.NOTIFICATION_ID, notificationId)
        .withValue(EngadgetContract.Notification.NOTIFICATION_TOPIC, bundle.getString("push_tags"))
        .withValue(EngadgetContract.Notification.NOTIFICATION_TITLE, bundle.getString("article_title"))
        .withValue(EngadgetContract.Notification.NOTIFICATION_ALERT, message.getAlert())
        .withValue(EngadgetContract.Notification.NOTIFICATION_IS_READ, isRead)
        .withValue(EngadgetContract.Notification.NOTIFICATION_TIME, System.currentTimeMillis() / 1000);

        return activityBuilder;
    }

    /** Updates the read status of a notification
     */
    public static void updateNotificationReadStatus(final int isRead, final int notificationId,final  Context context) {
        // Updates every row whose NOTIFICATION_ID equals the decimal form of notificationId; if no
        // row matches, nothing changes.
        final ContentResolver resolver = context.getContentResolver();
        final ContentValues cv = new ContentValues();
        cv.put(EngadgetContract.Notification.NOTIFICATION_IS_READ, isRead);
        resolver.update(EngadgetContract.Notification.CONTENT_URI, cv, EngadgetContract.Notification.NOTIFICATION_ID + "=?", new String[] { Integer.toString(notificationId)});
    }

    /** Inserts or updates the given posts and flags them according to typeOfPost
     */
    public static void processPostsResponse(final List<Post> posts, final int typeOfPost) {

        // Uses the application context, so this method does not need a caller-supplied Context.
        final Context context = EngadgetApplication.getAppContext();

        // An empty list returns at once, so no flags are cleared and the first-fetch preference is
        // left as it is.
        if (posts.size() != 0) {

            final ContentResolver cr = context.getContentResolver();

            final ArrayList<ContentProviderOperation> ops = new ArrayList<>();

            // Holds the last most-popular position handed out and stays 0 for other API types.
            int streamIndex = 0;

            if (typeOfPost == API_TYPE_MOST_POPULAR_POSTS) {
                // On the first most-popular fetch, every row loses its most-popular flag, so the
                // count below returns 0 and positions restart at 1.
                if (SharedPreferenceHelper.isMostPopularFirstFetch(context)) {
                    clearFlag(cr, EngadgetContract.Post.POST_IS_MOST_POPULAR_POSTS);
                }
                // Later fetches continue after the rows already flagged: with 20 flagged rows, a
                // page of 10 posts gets positions 21 to 30.
                streamIndex = getMostPopularStreamCount(cr);
                // Cleared after the first fetch so that later pages append instead of resetting.
                SharedPreferenceHelper.setIsMostPopularFirstFetch(context, false);
            }

            for (int i = 0; i < posts.size(); i++) {
                final Post post = posts.get(i);

                // Null entries are skipped and use up no position.
                if (post != null) {

                    final ContentProviderOperation.Builder activityBuilder = parsePostsData(context, post, typeOfPost);

                    // The position is added to the builder here because parsePostsData does not
                    // know where the post sits in the list.
                    if (typeOfPost == API_TYPE_MOST_POPULAR_POSTS) {
                        ++streamIndex;
                        activityBuilder.withValue(EngadgetContract.Post.POST_MOST_POPULAR_INDEX, streamIndex);
                    }

                    // Each post is checked against the table on its own before anything is
                    // applied, so two posts with the same key in one list both become inserts.
                    ops.add(activityBuilder.build());
                }
            }

            // All operations go to the provider in one applyBatch call; errors are only printed,
            // as in the notification path.
            try {
                cr.applyBatch(EngadgetContract.CONTENT_AUTHORITY, ops);
            } catch (final OperationApplicationException e) {
                e.printStackTrace();
            } catch (final RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /** Builds the insert or update operation for the post
     */
    private static ContentProviderOperation.Builder parsePostsData(final Context context, final Post post, final int typeOfPost) {
        Cursor cursor = null;

        final ContentResolver cr = context.getContentResolver();
        ContentProviderOperation.Builder activityBuilder = null;

        // -1 and null are the values written for the key that a given API type does not use.
        int postId = -1;
        String postHash = null;

        // For the videos API, the post must be a Video, or the cast throws ClassCastException.
        if (typeOfPost == API_TYPE_LATEST_VIDEOS) {
            final Video video = (Video) post;
            postHash = video.getVideoHash();
        } else {
            postId = post.getId();
        }

        try {
            if (typeOfPost == API_TYPE_LATEST_VIDEOS) {
                cursor = cr.query(EngadgetContract.Post.CONTENT_URI, null, EngadgetContract.Post.POST_VIDEO_HASH + " = ? ", new String[] { postHash }, null);
            } else {
                cursor = cr.query(EngadgetContract.Post.CONTENT_URI, null, EngadgetContract.Post.POST_ID + " = ? ", new String[] { Integer.toString(postId) }, null);
            }

            // Any matching row turns the operation into an update, and the same key column is used
            // in the selection.
            if ((cursor != null) && (cursor.getCount() > 0)) {
                activityBuilder = ContentProviderOperation.newUpdate(EngadgetContract.Post.CONTENT_URI);
                if (typeOfPost == API_TYPE_LATEST_VIDEOS) {
                    activityBuilder.withSelection(EngadgetContract.Post.POST_VIDEO_HASH + " = ? ", new String[] { postHash });
                } else {
                    activityBuilder.withSelection(EngadgetContract.Post.POST_ID + " = ? ", new String[] { Integer.toString(postId) });
                }
            } else {
                activityBuilder = ContentProviderOperation.newInsert(EngadgetContract.Post.CONTENT_URI);
                if (typeOfPost == API_TYPE_LATEST_VIDEOS) {
                    activityBuilder.withValue(EngadgetContract.Post.POST_VIDEO_HASH, postHash)
                    .withValue(EngadgetContract.Post.POST_ID, postId);
                } else {
                    activityBuilder.withValue(EngadgetContract.Post.POST_ID, postId);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // POST_ID is written only on insert, so new video rows store -1.
        activityBuilder.withValue(EngadgetContract.Post.POST_TYPE, post.getType())
        .withValue(EngadgetContract.Post.POST_DATE, post.getDate())
        .withValue(EngadgetContract.Post.POST_TITLE, post.getTitle())
        .withValue(EngadgetContract.Post.POST_URL, post.getUrl());

        // With a null type, only the shared columns and the API flag are written.
        if (post.getType() != null) {
            // Type names are matched case-insensitively; both "article" and "review" posts must be
            // Article instances for this cast to succeed.
            if ((post.getType().equalsIgnoreCase("article")) || (post.getType().equalsIgnoreCase("review"))) {
                final Article article = (Article) post;

                final VideoInRiver vir = article.getVideoInRiver();

                // Booleans are stored as 1 or 0, and nested objects and Content lists are stored
                // as Gson JSON strings; the TypeToken gives Gson the generic element type for the
                // lists.
                activityBuilder.withValue(EngadgetContract.Post.POST_ARTICLE_IS_FEATURED_LENGTH, article.isFeaturedLength() ? 1 : 0)
                .withValue(EngadgetContract.Post.POST_ARTICLE_HAS_SLIDESHOW, article.hasSlideshow() ? 1 : 0)
                .withValue(EngadgetContract.Post.POST_ARTICLE_EXCERPT, article.getExcerpt())
                .withValue(EngadgetContract.Post.POST_ARTICLE_AUTHORS, article.getAuthors())
                .withValue(EngadgetContract.Post.POST_ARTICLE_FEATURED_IMAGE_CONTENT_STRING, ApiClient.gson.toJson(article.getFeaturedImage()))
                .withValue(EngadgetContract.Post.POST_ARTICLE_FEATURED_CATEGORY, article.getFeaturedCategory())
                .withValue(EngadgetContract.Post.POST_ARTICLE_CONTENT_STRING, ApiClient.gson.toJson(article.getContent(), new TypeToken<List<Content>>() {
                }.getType()))
                        .withValue(EngadgetContract.Post.POST_ARTICLE_TAGS, EngadgetUtils.covertStringArrayToString(article.getTags()))
                        .withValue(EngadgetContract.Post.POST_ARTICLE_FEATURED_MEDIA_CONTENT_STRING, ApiClient.gson.toJson(article.getFeaturedMedia()))
                        .withValue(EngadgetContract.Post.POST_ARTICLE_SOURCE_CONTENT_STRING, ApiClient.gson.toJson(article.getSource(), new TypeToken<List<Content>>() {
                        }.getType()))
                        .withValue(EngadgetContract.Post.POST_ARTICLE_VIA_CONTENT_STRING, ApiClient.gson.toJson(article.getVia(), new TypeToken<List<Content>>() {
                        }.getType()))
                        .withValue(EngadgetContract.Post.POST_ARTICLE_COVERAGE_CONTENT_STRING, ApiClient.gson.toJson(article.getCoverage(), new TypeToken<List<Content>>() {
                        }.getType()));

                // Video-in-river columns are written only when present; on an update, their
                // absence leaves the stored values untouched.
                if (vir != null) {
                    activityBuilder.withValue(EngadgetContract.Post.POST_ARTICLE_VIR_TYPE, article.getVideoInRiver().getType())
                    .withValue(EngadgetContract.Post.POST_ARTICLE_VIR_HASH, article.getVideoInRiver().getVideoHash())
                    .withValue(EngadgetContract.Post.POST_ARTICLE_VIR_THUMBNAIL, article.getVideoInRiver().getThumbnail());
                }
            }

            // A review also needs to be a Review instance for the score cast to succeed.
            if (post.getType().equalsIgnoreCase("review")) {
                activityBuilder.withValue(EngadgetContract.Post.POST_ARTICLE_REVIEW_SCORE, ((Review) post).getReviewScore());
            }

            // This block uses the post's own type string, independent of typeOfPost.
            if (post.getType().equalsIgnoreCase("video")) {
                final Video video = (Video) post;

                activityBuilder.withValue(EngadgetContract.Post.POST_VIDEO_LENGTH, video.getLength())
                .withValue(EngadgetContract.Post.POST_VIDEO_HASH, video.getVideoHash())
                .withValue(EngadgetContract.Post.POST_VIDEO_THUMBNAIL, video.getThumbnail());
            }

        }

        // Only one flag is set to 1 and the others are not written, so an updated row keeps flags
        // from other API types and can belong to several lists.
        switch (typeOfPost) {
            case API_TYPE_LATEST_REVIEWS:
                activityBuilder.withValue(EngadgetContract.Post.POST_IS_LATEST_REVIEWS, 1);
                break;
            case API_TYPE_LATEST_VIDEOS:
                activityBuilder.withValue(EngadgetContract.Post.POST_IS_LATEST_VIDEOS, 1);
                break;
            case API_TYPE_FEATURED_POSTS:
                activityBuilder.withValue(EngadgetContract.Post.POST_IS_FEATURED_POSTS, 1);
                break;
            case API_TYPE_LATEST_POSTS:
                activityBuilder.withValue(EngadgetContract.Post.POST_IS_LATEST_POSTS, 1);
                break;
            case API_TYPE_MOST_POPULAR_POSTS:
                activityBuilder.withValue(EngadgetContract.Post.POST_IS_MOST_POPULAR_POSTS, 1);
                break;
            case API_TYPE_POSTS_BY_TAG:
                activityBuilder.withValue(EngadgetContract.Post.POST_IS_POSTS_BY_TAG, 1);
                break;
            case API_TYPE_POSTS_BY_ID:
                activityBuilder.withValue(EngadgetContract.Post.POST_IS_POSTS_BY_ID, 1);
                break;
            // API_TYPE_POST_BY_ID and unknown values set no flag.
            default:
                break;
        }

        return activityBuilder;
    }

    /** Gets the number of posts flaged as the passed parameter 'columnName' to true from table
     */
    protected static final int getIndexCount(final ContentResolver resolver, final Uri uri, final String columnName) {

        Cursor cursor = null;
        int streamIndex = 0;
        try {
            // Counts rows whose flag column equals "1"; SQLite applies the integer column's
            // affinity to the bound string, so it matches stored 1 values.
            cursor = resolver.query(uri, new String[] { "COUNT (*)" }, columnName + "=?", new String[] { TRUE }, null);

            // The count query returns one row, so the first column of that row is the total.
            if (cursor != null) {
                cursor.moveToFirst();
                streamIndex = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return streamIndex;
    }

    /** Gets the number of posts flaged as Most Popular
     */
    public static int getMostPopularStreamCount(final ContentResolver resolver) {
        // Gives the last most-popular position already in use; processPostsResponse continues
        // numbering from it.
        return getIndexCount(resolver, EngadgetContract.Post.CONTENT_URI, EngadgetContract.Post.POST_IS_MOST_POPULAR_POSTS);
    }

    /** Clears all the posts flags to false passed as the parameter 'flag'
     */
    public static void clearFlag(final ContentResolver resolver, final String flag) {

        // Updates every post row where the flag is "1" to "0", leaving all other columns,
        // including positions, as they are.
        final ContentValues cv = new ContentValues();
        cv.put(flag, FALSE);

        resolver.update(EngadgetContract.Post.CONTENT_URI, cv, flag + " = ?", new String[] { TRUE });
    }

    /** Sets the flag passed as the parameter 'flag' to true for the given post ids
     */
    public static void updatePostsToTrue(final ContentResolver resolver, final String flag, final List<Integer> articleIds) {
        // One update per id is issued, with no batch; an empty list makes no calls, and an id that
        // matches no row changes nothing.
        final ContentValues cv = new ContentValues();

        cv.put(flag, TRUE);

        for (int i = 0; i < articleIds.size(); i++) {
            resolver.update(EngadgetContract.Post.CONTENT_URI, cv, EngadgetContract.Post.POST_ID + " = ?", new String[] { String.valueOf(articleIds.get(i).intValue()) });
        }
    }
}
