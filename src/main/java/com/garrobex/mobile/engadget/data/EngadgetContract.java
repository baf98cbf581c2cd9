/*
 * Defines the provider contract used by the data layer. Two column-name interfaces are shared by
 * the table definitions in EngadgetDatabase and by the Notification and Post contract classes.
 * Those classes add BaseColumns' _ID, a content URI built from the authority and a path, per-row
 * URIs, MIME types and a full projection. ApiResponseProcessor builds its queries and batch
 * operations from these constants, so a column renamed here changes both the schema and the
 * queries.
 */
package com.garrobex.mobile.engadget.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Groups the constants for both tables; it holds no state and is used only through its static
 * members.
 */
public class EngadgetContract {

    /**
     * Column names for the notifications table; NOTIFICATION_ID is stored as text and is unique in
     * the schema.
     */
    public interface NotificationColumns {

        /** Notification id  */
        String NOTIFICATION_ID = "notification_id";

        /** Notification topic */
        String NOTIFICATION_TOPIC = "notification_topic";

        /** Notification title */
        String NOTIFICATION_TITLE = "notification_title";

        /** Alert sent with the notification */
        String NOTIFICATION_ALERT = "notification_alert";

        /** Read status of the notification */
        String NOTIFICATION_IS_READ = "notification_is_read";

        /** Time at which notification was received */
        String NOTIFICATION_TIME = "notification_time";
    }

    /**
     * Column names for the posts table; the POST_IS_* columns are 0/1 flags for list membership,
     * and POST_MOST_POPULAR_INDEX is the position within the most-popular list.
     */
    public interface PostColumns {

        String POST_ID = "post_id";
        String POST_TYPE = "post_type";
        String POST_DATE = "post_date";
        String POST_TITLE = "post_title";
        String POST_URL = "post_url";
        String POST_ARTICLE_IS_FEATURED_LENGTH = "post_article_is_featured_length";
        String POST_ARTICLE_HAS_SLIDESHOW = "post_article_has_slideshow";
        String POST_ARTICLE_EXCERPT = "post_article_excerpt";
        String POST_ARTICLE_AUTHORS = "post_article_authors";
        String POST_ARTICLE_FEATURED_IMAGE_CONTENT_STRING = "post_article_featured_image_content_string";
        String POST_ARTICLE_FEATURED_CATEGORY = "post_article_featured_category";
        String POST_ARTICLE_CONTENT_STRING = "post_article_content_string";
        String POST_ARTICLE_TAGS = "post_article_tags";
        String POST_ARTICLE_VIR_TYPE = "post_article_vir_type";
        String POST_ARTICLE_VIR_HASH = "post_article_vir_hash";
        String POST_ARTICLE_VIR_THUMBNAIL = "post_article_vir_thumbnail";
        String POST_ARTICLE_FEATURED_MEDIA_CONTENT_STRING = "post_article_featured_media_content_string";
        String POST_ARTICLE_REVIEW_SCORE = "post_article_review_score";
        String POST_VIDEO_LENGTH = "post_video_length";
        String POST_VIDEO_HASH = "post_video_hash";
        String POST_VIDEO_THUMBNAIL = "post_video_thumbnail";
        String POST_ARTICLE_SOURCE_CONTENT_STRING = "post_article_source_content_string";
        String POST_ARTICLE_VIA_CONTENT_STRING = "post_article_via_content_string";
        String POST_ARTICLE_COVERAGE_CONTENT_STRING = "post_article_coverage_content_string";
        String POST_IS_LATEST_REVIEWS = "post_is_latest_reviews";
        String POST_IS_LATEST_VIDEOS = "post_is_latest_videos";
        String POST_IS_FEATURED_POSTS = "post_is_featured_posts";
        String POST_IS_LATEST_POSTS = "post_is_latest_posts";
        String POST_IS_MOST_POPULAR_POSTS = "post_is_most_popular_posts";
        String POST_IS_POSTS_BY_TAG = "post_is_posts_by_tag";
        String POST_IS_POSTS_BY_ID = "post_is_posts_by_id";
        String POST_MOST_POPULAR_INDEX = "post_most_popular_index";
    }

    /**
     * Must match the authority that the provider registers, because applyBatch calls resolve it by
     * this string.
     */
    public static final String CONTENT_AUTHORITY = "com.garrobex.mobile.engadget";
    private static final String TAG = EngadgetContract.class.getSimpleName();

    /**
     * Root URI that both table URIs are built from by appending a path segment.
     */
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * Path segments that tell the notification URI from the post URI.
     */
    public static final String PATH_NOTIFICATION = "notification";
    public static final String PATH_POST = "post";

    /** Notification contract */

    public static class Notification implements NotificationColumns, BaseColumns {
        /**
         * Collection URI used by ApiResponseProcessor for queries, inserts and updates of
         * notifications.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_NOTIFICATION).build();

        /**
         * The dir type describes the whole collection, and the item type describes a single row
         * reached through getUriFromId.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.engadget.notifications";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.engadget.notification";

        /**
         * Appends the id as a further path segment, so "7" gives CONTENT_URI followed by /7; the
         * id is not checked.
         */
        public static final Uri getUriFromId(final String id) {
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        /**
         * Every column, with _ID first and then the columns in the order the table declares them.
         */
        public static final String[] FULL_PROJECTION = {


                _ID,

                NOTIFICATION_ID,
                NOTIFICATION_TOPIC,
                NOTIFICATION_TITLE,
                NOTIFICATION_ALERT,
                NOTIFICATION_IS_READ,
                NOTIFICATION_TIME
        };

    }

    /** Post contract */

    public static class Post implements PostColumns, BaseColumns {
        /**
         * Collection URI for posts, used for all post reads and writes.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_POST).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.engadget.posts";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.engadget.post";

        /**
         * Appends the given id as a trailing segment of the post collection URI.
         */
        public static final Uri getUriFromId(final String id) {
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        /**
         * _ID first and then every post column in table order, ending with the flags and the
         * most-popular position.
         */
        public static final String[] FULL_PROJECTION = {


                _ID,

                POST_ID,
                POST_TYPE,
                POST_DATE,
                POST_TITLE,
                POST_URL,

                POST_ARTICLE_IS_FEATURED_LENGTH,
                POST_ARTICLE_HAS_SLIDESHOW,
                POST_ARTICLE_EXCERPT,
                POST_ARTICLE_AUTHORS,
                POST_ARTICLE_FEATURED_IMAGE_CONTENT_STRING,
                POST_ARTICLE_FEATURED_CATEGORY,
                POST_ARTICLE_CONTENT_STRING,
                POST_ARTICLE_TAGS,

                POST_ARTICLE_VIR_TYPE,
                POST_ARTICLE_VIR_HASH,
                POST_ARTICLE_VIR_THUMBNAIL,

                POST_ARTICLE_FEATURED_MEDIA_CONTENT_STRING,

                POST_ARTICLE_REVIEW_SCORE,

                POST_VIDEO_LENGTH,
                POST_VIDEO_HASH,
                POST_VIDEO_THUMBNAIL,

                POST_ARTICLE_SOURCE_CONTENT_STRING,
                POST_ARTICLE_VIA_CONTENT_STRING,
                POST_ARTICLE_COVERAGE_CONTENT_STRING,

                POST_IS_LATEST_REVIEWS,
                POST_IS_LATEST_VIDEOS,
                POST_IS_FEATURED_POSTS,
                POST_IS_LATEST_POSTS,
                POST_IS_MOST_POPULAR_POSTS,
                POST_IS_POSTS_BY_TAG,
                POST_IS_POSTS_BY_ID,
                POST_MOST_POPULAR_INDEX
        };

    }

}
