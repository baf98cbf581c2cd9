/*
 * Serves two SQLite tables, posts and notifications, through a content provider keyed by URI path.
 * Each call first matches its URI to one of four codes. insert writes straight to the matched
 * table, while query, update and delete build a SelectionBuilder for that table in
 * buildSimpleSelection and add the caller's selection. Each write notifies observers of the URI it
 * was given, and each query cursor is registered on its own URI. Deleting the base content URI
 * closes, deletes and recreates the whole database.
 */
package com.garrobex.mobile.engadget.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.garrobex.mobile.engadget.utils.SelectionBuilder;

public class EngadgetProvider extends ContentProvider {

    private final static String TAG = EngadgetProvider.class.getSimpleName();
    /**
     * Replaced by deleteDatabase, so each method asks it for a database on every call rather than
     * keeping one from an earlier call.
     */
    private EngadgetDatabase mOpenHelper;

    /**
     * Codes returned by sUriMatcher: collection paths give 100 and 102, single-item paths give 101
     * and 103; getType and buildSimpleSelection switch on them.
     */
    private static final int MATCH_CODE_POSTS = 100;
    private static final int MATCH_CODE_POST = 101;
    private static final int MATCH_CODE_NOTIFICATIONS = 102;
    private static final int MATCH_CODE_NOTIFICATION = 103;

    private static final UriMatcher sUriMatcher = buildUriMatcher();

    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Must equal the authority used by the contract's URIs; a URI with any other authority
        // matches nothing and reaches the default branches, which throw.
        final String authority = "com.garrobex.mobile.engadget";

        matcher.addURI(authority, "post", MATCH_CODE_POSTS);
        // The * wildcard matches exactly one segment, so post/42 gives 101, post alone gives 100
        // and post/42/x gives no match.
        matcher.addURI(authority, "post/*", MATCH_CODE_POST);
        matcher.addURI(authority, "notification", MATCH_CODE_NOTIFICATIONS);
        matcher.addURI(authority, "notification/*", MATCH_CODE_NOTIFICATION);
        return matcher;
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = new EngadgetDatabase(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        final int match = sUriMatcher.match(uri);
        // Collection codes map to cursor.dir types and item codes to cursor.item types; an
        // unmatched URI throws instead of returning null.
        switch (match) {
            case MATCH_CODE_POSTS:
                return "vnd.android.cursor.dir/vnd.engadget.posts";
            case MATCH_CODE_POST:
                return "vnd.android.cursor.item/vnd.engadget.post";
            case MATCH_CODE_NOTIFICATIONS:
                return "vnd.android.cursor.dir/vnd.engadget.notifications";
            case MATCH_CODE_NOTIFICATION:
                return "vnd.android.cursor.item/vnd.engadget.notification";
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        Uri retUri;

        // Only collection URIs accept inserts; an item URI such as post/42 falls to the default
        // branch and throws.
        switch (match) {
            case MATCH_CODE_POSTS: {
                // insertOrThrow raises SQLException when the row is not stored, so observers are
                // notified only after a real insert, and the new row id becomes the last segment
                // of the returned URI.
                long _id = db.insertOrThrow("posts", null, values);
                getContext().getContentResolver().notifyChange(uri, null, false);
                retUri = EngadgetContract.Post.getUriFromId(Long.toString(_id));
                break;
            }

            case MATCH_CODE_NOTIFICATIONS: {
                long _id = db.insertOrThrow("notifications", null, values);
                getContext().getContentResolver().notifyChange(uri, null, false);
                retUri = EngadgetContract.Notification.getUriFromId(Long.toString(_id));
                break;
            }

            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        return retUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final int count;

        // Deleting the base URI wipes the whole database
        if (uri.equals(EngadgetContract.BASE_CONTENT_URI)) {
            deleteDatabase();
            getContext().getContentResolver().notifyChange(uri, null, false);
            // A wipe reports 1 rather than a row count.
            count = 1;
        } else {
            final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            SelectionBuilder builder = buildSimpleSelection(uri);
            count = builder.where(selection, selectionArgs).delete(db);
            getContext().getContentResolver().notifyChange(uri, null, false);
        }
        return count;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        SelectionBuilder builder = buildSimpleSelection(uri);
        Cursor c = null;

        if (builder != null) {
            c = builder.where(selection, selectionArgs).query(db, projection, sortOrder);
            // Registering on the request URI lets the notifyChange calls in insert, update and
            // delete tell this cursor its data changed.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        SelectionBuilder builder = buildSimpleSelection(uri);
        int retVal = builder.where(selection, selectionArgs).update(db, values);
        getContext().getContentResolver().notifyChange(uri, null, false);
        return retVal;
    }

    private SelectionBuilder buildSimpleSelection(Uri uri) {
        final SelectionBuilder builder = new SelectionBuilder();
        final int match = sUriMatcher.match(uri);

        switch (match) {
            case MATCH_CODE_POSTS:
                // Item and collection codes give the same table, and the trailing segment adds no
                // condition, so the rows read, changed or deleted depend only on the selection the
                // caller passes.
                return builder.table("posts");
            case MATCH_CODE_POST:
                return builder.table("posts");
            case MATCH_CODE_NOTIFICATIONS:
                return builder.table("notifications");
            case MATCH_CODE_NOTIFICATION:
                return builder.table("notifications");
            default:
                throw new UnsupportedOperationException("Unknown uri for " + match + ": " + uri);
        }
    }

    private void deleteDatabase() {
        // The helper is closed before its file is removed and a new one is made right after, so
        // later calls open a fresh database instead of using the closed helper.
        mOpenHelper.close();
        EngadgetDatabase.deleteDatabase(getContext());
        mOpenHelper = new EngadgetDatabase(getContext());
    }
}
