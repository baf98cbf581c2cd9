/*
 * Opens and versions the SQLite file that stores notifications and posts. Creating the database
 * and upgrading it both call createTables, which uses CREATE TABLE IF NOT EXISTS, so the two table
 * layouts live in one place. Column names come from EngadgetContract, which keeps the schema in
 * step with the queries in ApiResponseProcessor. Each table has a UNIQUE constraint with ON
 * CONFLICT REPLACE, so an insert that collides with an existing key replaces the old row instead
 * of failing.
 */
package com.garrobex.mobile.engadget.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.garrobex.mobile.engadget.data.EngadgetContract.NotificationColumns;
import com.garrobex.mobile.engadget.data.EngadgetContract.PostColumns;

/**
 * Handles the creation of the tables
 */
public class EngadgetDatabase extends SQLiteOpenHelper {

    private static final String TAG = EngadgetDatabase.class.getSimpleName();
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade the next time the database is
     * opened.
     */
    private static final int DATABASE_VERSION = 53;
    private static final String DATABASE_NAME = "engadget_new.db";

    /**
     * Only NOTIFICATIONS and POSTS are created; the other three names are used only to drop those
     * tables during an upgrade.
     */
    public interface Tables {
        String NOTIFICATIONS = "notifications";
        String POSTS = "posts";
        String ARTICLE_TABLE = "article_table";
        String MEDIA_TABLE = "media_table";
        String SLIDESHOW_TABLE = "slideshow_table";
    }

    public EngadgetDatabase(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }



    @Override
    public void onCreate(final SQLiteDatabase db) {
        // In posts, the unique key is the pair (post_id, post_video_hash); SQLite treats NULLs as
        // distinct, so article rows with a null hash never conflict with each other, and video
        // rows keyed by (-1, hash) conflict only when the hash repeats.
        createTables(db);
    }

    /** Creates the notifications and posts tables if they don't exist.
     */
    private void createTables(final SQLiteDatabase db) {
        // Notifications table
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.NOTIFICATIONS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + NotificationColumns.NOTIFICATION_ID + " TEXT,"
                + NotificationColumns.NOTIFICATION_TOPIC + " TEXT,"
                + NotificationColumns.NOTIFICATION_TITLE + " TEXT,"
                + NotificationColumns.NOTIFICATION_ALERT + " TEXT,"
                + NotificationColumns.NOTIFICATION_IS_READ + " INTEGER,"
                + NotificationColumns.NOTIFICATION_TIME + " BIGINT,"
                + "UNIQUE (" + NotificationColumns.NOTIFICATION_ID + ") ON CONFLICT REPLACE)");


        // Posts table
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.POSTS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + PostColumns.POST_ID + " INTEGER,"
                + PostColumns.POST_TYPE + " TEXT,"
                + PostColumns.POST_DATE + " TEXT,"
                + PostColumns.POST_TITLE + " TEXT,"
                + PostColumns.POST_URL + " TEXT,"

                + PostColumns.POST_ARTICLE_IS_FEATURED_LENGTH + " INTEGER,"
                + PostColumns.POST_ARTICLE_HAS_SLIDESHOW + " INTEGER,"
                + PostColumns.POST_ARTICLE_EXCERPT + " TEXT,"
                + PostColumns.POST_ARTICLE_AUTHORS + " TEXT,"
                + PostColumns.POST_ARTICLE_FEATURED_IMAGE_CONTENT_STRING + " TEXT,"
                + PostColumns.POST_ARTICLE_FEATURED_CATEGORY + " TEXT,"
                + PostColumns.POST_ARTICLE_CONTENT_STRING + " TEXT,"
                + PostColumns.POST_ARTICLE_TAGS + " TEXT,"

                + PostColumns.POST_ARTICLE_VIR_TYPE + " TEXT,"
                + PostColumns.POST_ARTICLE_VIR_HASH + " TEXT,"
                + PostColumns.POST_ARTICLE_VIR_THUMBNAIL + " TEXT,"

                + PostColumns.POST_ARTICLE_FEATURED_MEDIA_CONTENT_STRING + " TEXT,"

                + PostColumns.POST_ARTICLE_REVIEW_SCORE + " INTEGER,"

                + PostColumns.POST_VIDEO_LENGTH + " TEXT,"
                + PostColumns.POST_VIDEO_HASH + " TEXT,"
                + PostColumns.POST_VIDEO_THUMBNAIL + " TEXT,"

                + PostColumns.POST_ARTICLE_SOURCE_CONTENT_STRING + " TEXT,"
                + PostColumns.POST_ARTICLE_VIA_CONTENT_STRING + " TEXT,"
                + PostColumns.POST_ARTICLE_COVERAGE_CONTENT_STRING + " TEXT,"


                + PostColumns.POST_IS_LATEST_REVIEWS + " INTEGER,"
                + PostColumns.POST_IS_LATEST_VIDEOS + " INTEGER,"
                + PostColumns.POST_IS_FEATURED_POSTS + " INTEGER,"
                + PostColumns.POST_IS_LATEST_POSTS + " INTEGER,"
                + PostColumns.POST_IS_MOST_POPULAR_POSTS + " INTEGER,"
                + PostColumns.POST_IS_POSTS_BY_TAG + " INTEGER,"
                + PostColumns.POST_IS_POSTS_BY_ID + " INTEGER,"
                + PostColumns.POST_MOST_POPULAR_INDEX + " INTEGER,"
                + "UNIQUE (" + PostColumns.POST_ID + "," + PostColumns.POST_VIDEO_HASH + ") ON CONFLICT REPLACE)");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Drops the three listed tables and then runs createTables; because of IF NOT EXISTS,
        // notifications and posts tables that already exist keep their current columns.
        if (oldVersion != DATABASE_VERSION) {
            db.execSQL("DROP TABLE IF EXISTS " + Tables.ARTICLE_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.MEDIA_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.SLIDESHOW_TABLE);
            createTables(db);
        }
    }

    @Override
    public void onOpen(final SQLiteDatabase db) {
        super.onOpen(db);
        // Foreign-key enforcement in SQLite is a per-connection setting, so it is set on every
        // writable open and skipped for read-only connections.
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");

        }
    }

    /** Deletes the database */
    public static void deleteDatabase(final Context context) {
        // Removes the database file by name; the next helper open runs onCreate again on an empty
        // database.
        context.deleteDatabase(DATABASE_NAME);
    }
}
