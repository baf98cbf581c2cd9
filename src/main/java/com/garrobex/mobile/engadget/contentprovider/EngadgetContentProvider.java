package com.garrobex.mobile.engadget.contentprovider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;

/**
 * The articles provider (authority com.garrobex.mobile.engadget.articles.provider) over
 * {@link EngadgetDBHelper}: one URI per table (article_table, media_table, slideshow_table),
 * selections and sort orders passed through as given.
 * <p>
 * Inserting an article whose guid is already stored updates that row and returns its URI, so a
 * batch may queue the same article twice and back references still get the row id. Media and
 * slideshow rows replace an existing row with the same key. A batch runs in one transaction and
 * notifies observers once, at its end.
 */
public class EngadgetContentProvider extends ContentProvider {

    public static final String AUTHORITY = "com.garrobex.mobile.engadget.articles.provider";

    private static final int ARTICLES = 1;
    private static final int MEDIA = 2;
    private static final int SLIDESHOWS = 3;

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sUriMatcher.addURI(AUTHORITY, ArticleTableColumns.TABLE_NAME, ARTICLES);
        sUriMatcher.addURI(AUTHORITY, MediaTableColumns.TABLE_NAME, MEDIA);
        sUriMatcher.addURI(AUTHORITY, SlideshowTableColumns.TABLE_NAME, SLIDESHOWS);
    }

    private EngadgetDBHelper mOpenHelper;
    private SQLiteDatabase mConfiguredDb;
    private final ThreadLocal<Boolean> mInBatch = new ThreadLocal<Boolean>();

    @Override
    public boolean onCreate() {
        mOpenHelper = new EngadgetDBHelper(getContext());
        return true;
    }

    /**
     * The writable database, with foreign keys on for its connection, so deleting an article
     * deletes its media and slideshow rows.
     */
    private synchronized SQLiteDatabase getDatabase() {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        if (db != mConfiguredDb && !db.inTransaction()) {
            db.execSQL("PRAGMA foreign_keys=ON;");
            mConfiguredDb = db;
        }
        return db;
    }

    private static String getTable(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case ARTICLES:
                return ArticleTableColumns.TABLE_NAME;
            case MEDIA:
                return MediaTableColumns.TABLE_NAME;
            case SLIDESHOWS:
                return SlideshowTableColumns.TABLE_NAME;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + getTable(uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = getDatabase().query(getTable(uri), projection, selection, selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = getTable(uri);
        SQLiteDatabase db = getDatabase();
        long id;
        if (sUriMatcher.match(uri) == ARTICLES) {
            // New rows start as not favourite, so the prune selections "favouritearticle != 1"
            // match them (a NULL never compares unequal).
            ContentValues insertValues = new ContentValues(values);
            if (!insertValues.containsKey(ArticleTableColumns.FAVOURITE)) {
                insertValues.put(ArticleTableColumns.FAVOURITE, 0);
            }
            id = db.insertWithOnConflict(table, null, insertValues, SQLiteDatabase.CONFLICT_IGNORE);
            String guid = values.getAsString(ArticleTableColumns.GUID);
            if (id < 0 && guid != null) {
                id = findArticleId(db, guid);
                if (id >= 0) {
                    db.update(table, values, ArticleTableColumns._ID + " = ?", new String[] { String.valueOf(id) });
                }
            }
        } else {
            id = db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
        if (id < 0) {
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    private static long findArticleId(SQLiteDatabase db, String guid) {
        Cursor c = db.query(ArticleTableColumns.TABLE_NAME, new String[] { ArticleTableColumns._ID },
                ArticleTableColumns.GUID + " = ?", new String[] { guid }, null, null, null);
        try {
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = getDatabase().update(getTable(uri), values, selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = getDatabase().delete(getTable(uri), selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = getDatabase();
        ContentProviderResult[] results;
        mInBatch.set(Boolean.TRUE);
        db.beginTransaction();
        try {
            results = super.applyBatch(operations);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            mInBatch.set(Boolean.FALSE);
        }
        if (!operations.isEmpty()) {
            notifyChange(ArticleTableColumns.CONTENT_URI);
            notifyChange(MediaTableColumns.CONTENT_URI);
            notifyChange(SlideshowTableColumns.CONTENT_URI);
        }
        return results;
    }

    private void notifyChange(Uri uri) {
        if (!Boolean.TRUE.equals(mInBatch.get())) {
            // No sync to network: local changes have nothing to upload.
            getContext().getContentResolver().notifyChange(uri, null, false);
        }
    }
}
