/*
 * Creates and migrates the SQLite database holding the article, media and slideshow tables.
 * onCreate and onUpgrade both hand off to createDB, which walks each version from oldVersion+1 to
 * newVersion and runs that version's case, so a fresh install replays the same steps as an
 * upgrade. Media and slideshow rows point at an article's _id with ON DELETE CASCADE. Step 38
 * drops and recreates all three tables, so an upgrade from below 38 loses stored rows.
 */
package com.garrobex.mobile.engadget.contentprovider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class EngadgetDBHelper extends SQLiteOpenHelper {
	private static final String TAG = EngadgetDBHelper.class.getSimpleName();
	// Its own file: data.EngadgetDatabase opens "engadget_new.db" at version 53 in the same process.
	public final static String DATABASE_NAME = "engadget_articles.db";

	/**
	 * Raising this needs a matching case in createDB; the loop runs no case above this number.
	 */
	private final static int DATABASE_VERSION = 52;

	/**
	 * Article schema as run at step 38; later columns come from ALTER steps. A column added both
	 * here and in a new ALTER step would fail on a fresh install, since both run.
	 */
	private static final String SQL_CREATE_TABLE_ARTICLE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ ArticleTableColumns.TABLE_NAME
			+ " ( "
			+ ArticleTableColumns._ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ ArticleTableColumns.TITLE
			+ " TEXT, "
			+ ArticleTableColumns.BYLINE
			+ " TEXT, "
			+ ArticleTableColumns.CATEGORY
			+ " TEXT, "
			+ ArticleTableColumns.FEATURED
			+ " INTEGER DEFAULT 0 NOT NULL, "
			+ ArticleTableColumns.SNIPPET
			+ " TEXT, "
			+ ArticleTableColumns.PUBLISHED_UNIX
			+ " LONG, "
			+ ArticleTableColumns.UPDATED_UNIX
			+ " LONG, "
			+ ArticleTableColumns.URL
			+ " TEXT, "
			+ ArticleTableColumns.GUID
			+ " TEXT UNIQUE, "
			+ ArticleTableColumns.TAGS
			+ " TEXT, "
			+ ArticleTableColumns.COMMENT_COUNT
			+ " INTEGER DEFAULT 0, "
			+ ArticleTableColumns.BODY
			+ " TEXT, "
			+ ArticleTableColumns.RELATED
			+ " TEXT, "
			+ ArticleTableColumns.CREDIT
			+ " TEXT, "
			+ ArticleTableColumns.SAVEDARTICLE
			+ " INTEGER, "
			+ ArticleTableColumns.FAVOURITE
			+ " INTEGER, "
			+ ArticleTableColumns.ISLATEST
			+ " INTEGER DEFAULT 0 NOT NULL, "
			+ ArticleTableColumns.POSTID
			+ " TEXT, "
			+ ArticleTableColumns.BLOGID
			+ " TEXT, "
			+ ArticleTableColumns.HEAT
			+ " FLOAT DEFAULT 0, "
			+

			ArticleTableColumns.ISREAD + " INTEGER" +

			" );";

	/**
	 * The composite primary key (articleid, dc_identifier, media_medium, url) lets an article keep
	 * many media rows but only one row per combination of those four values.
	 */
	private static final String SQL_CREATE_TABLE_MEDIA_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ MediaTableColumns.TABLE_NAME
			+ " ( "
			+ MediaTableColumns.ARTICLE_ID
			+ " LONG REFERENCES "
			+ ArticleTableColumns.TABLE_NAME
			+ " ( "
			+ ArticleTableColumns._ID
			+ " ) "
			+ "ON DELETE CASCADE, "
			+ MediaTableColumns.TITLE
			+ " TEXT, "
			+ MediaTableColumns.DESCRIPTION
			+ " TEXT, "
			+ MediaTableColumns.URL
			+ " TEXT NOT NULL, "
			+ MediaTableColumns.DC_IDENTIFIER
			+ " TEXT NOT NULL, "
			+ MediaTableColumns.MEDIA_MEDIUM
			+ " TEXT, "
			+ MediaTableColumns.ALT
			+ " TEXT, "
			+ MediaTableColumns.CAPTION
			+ " TEXT, "
			+ MediaTableColumns.TYPE
			+ " TEXT, "
			+ MediaTableColumns.SUBTYPE
			+ " TEXT, "
			+ MediaTableColumns.MIME_TYPE
			+ " TEXT, "
			+ MediaTableColumns.FILE_SIZE
			+ " INTEGER, "
			+ MediaTableColumns.DURATION
			+ " TEXT, "
			+ MediaTableColumns.WIDTH
			+ " INTEGER, "
			+ MediaTableColumns.HEIGHT
			+ " INTEGER, "
			+ MediaTableColumns.THUMBNAIL
			+ " TEXT, "
			+ MediaTableColumns.STATISTCIS
			+ " TEXT, "
			+ MediaTableColumns.CREDIT
			+ " TEXT, "
			+ "PRIMARY KEY ("
			+ MediaTableColumns.ARTICLE_ID
			+ ", "
			+ MediaTableColumns.DC_IDENTIFIER
			+ ", "
			+ MediaTableColumns.MEDIA_MEDIUM
			+ ", "
			+ MediaTableColumns.URL
			+ ")  "
			+ ");";

	/**
	 * Keyed on article, dc_identifier and media URL, so one slide per identifier and URL for each
	 * article.
	 */
	private static final String SQL_CREATE_TABLE_SLIDESHOW_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ SlideshowTableColumns.TABLE_NAME
			+ " ( "
			+ SlideshowTableColumns.ARTICLE_ID
			+ " LONG REFERENCES "
			+ ArticleTableColumns.TABLE_NAME
			+ " ( "
			+ ArticleTableColumns._ID
			+ " ) "
			+ "ON DELETE CASCADE, "
			+ SlideshowTableColumns.SLIDESHOW_TITLE
			+ " TEXT, "
			+ SlideshowTableColumns.DC_TITLE
			+ " TEXT, "
			+ SlideshowTableColumns.DC_DESCRIPTION
			+ " TEXT, "
			+ SlideshowTableColumns.MEDIA_TITLE
			+ " TEXT, "
			+ SlideshowTableColumns.MEDIA_URL
			+ " TEXT NOT NULL, "
			+ SlideshowTableColumns.DC_IDENTIFIER
			+ " TEXT NOT NULL, "
			+ "PRIMARY KEY ("
			+ SlideshowTableColumns.ARTICLE_ID
			+ ", "
			+ SlideshowTableColumns.DC_IDENTIFIER
			+ ", "
			+ SlideshowTableColumns.MEDIA_URL
			+ ")  "
			+ ");";

	public EngadgetDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(TAG, "onCreate");

		// Passing -1 starts the loop at version 0, so every case up to DATABASE_VERSION runs,
		// beginning with the full create at 38.
		createDB(db, -1, DATABASE_VERSION);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		createDB(db, oldVersion, newVersion);
	}

	private void createDB(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion);

		// Example: upgrading from 44 to 52 runs 45, 46, 51 and 52; versions with no case do
		// nothing.
		for (int i = oldVersion + 1; i <= newVersion; ++i) {
			switch (i) {
			case 38:
				db.execSQL("DROP TABLE IF EXISTS "
						+ ArticleTableColumns.TABLE_NAME);
				db.execSQL("DROP TABLE IF EXISTS "
						+ MediaTableColumns.TABLE_NAME);
				db.execSQL("DROP TABLE IF EXISTS "
						+ SlideshowTableColumns.TABLE_NAME);
				// Asks SQLite for foreign-key enforcement, which the cascade clauses of the media
				// and slideshow tables depend on.
				db.execSQL("PRAGMA foreign_keys=ON;");
				// The article table is created first because the other two reference it.
				db.execSQL(SQL_CREATE_TABLE_ARTICLE_TABLE);
				db.execSQL(SQL_CREATE_TABLE_MEDIA_TABLE);
				db.execSQL(SQL_CREATE_TABLE_SLIDESHOW_TABLE);
				break;
			case 40:
				// Existing rows get 0 here, which step 51 compares against.
				db.execSQL("ALTER TABLE " + ArticleTableColumns.TABLE_NAME
						+ " ADD COLUMN " + ArticleTableColumns.NOTIFICATION_TIME
						+ " INTEGER DEFAULT 0;");
				break;
			case 41:
				db.execSQL("ALTER TABLE " + ArticleTableColumns.TABLE_NAME
						+ " ADD COLUMN " + ArticleTableColumns.MAIN_IMAGE_URL
						+ " TEXT;");
				break;
			case 45: {
				// Fill in the missing main image URL from the first media entry of each article
				db.beginTransaction();
				// setTransactionSuccessful is reached only if every query and update finishes;
				// otherwise endTransaction rolls the whole backfill back.
				try {
					Cursor cMain = null, cInner = null;
					try {

						cMain = db.query(ArticleTableColumns.TABLE_NAME,
								new String[] { ArticleTableColumns._ID,
										ArticleTableColumns.MAIN_IMAGE_URL },
								ArticleTableColumns.MAIN_IMAGE_URL
										+ " IS NULL", null, null, null, null);
						if (cMain != null && cMain.moveToFirst())
							do {
								// The id is read as a string because it is bound as a selection
								// argument to both the media lookup and the update.
								String articleId = cMain
										.getString(cMain
												.getColumnIndexOrThrow(ArticleTableColumns._ID));
								try {

									// No sort order is given, so the first media row is whatever
									// SQLite returns first; an article with no media keeps a null
									// main_image_url.
									cInner = db.query(
											MediaTableColumns.TABLE_NAME,
											new String[] { MediaTableColumns.URL },
											MediaTableColumns.ARTICLE_ID
													+ " = ?",
											new String[] { articleId }, null,
											null, null);
									if (cInner != null && cInner.moveToFirst()) {
										String main_image_url = cInner
												.getString(cInner
														.getColumnIndexOrThrow(MediaTableColumns.URL));
										ContentValues values = new ContentValues(
												1);
										values.put(
												ArticleTableColumns.MAIN_IMAGE_URL,
												main_image_url);
										db.update(
												ArticleTableColumns.TABLE_NAME,
												values, ArticleTableColumns._ID
														+ " = ?",
												new String[] { articleId });
									}
								} finally {
									// Closed after each article, before the next iteration
									// reassigns cInner.
									if (cInner != null)
										cInner.close();
								}

							} while (cMain.moveToNext());
					} finally {
						if (cMain != null)
							cMain.close();
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
				break;
			case 46:
				db.execSQL("ALTER TABLE " + ArticleTableColumns.TABLE_NAME
						+ " ADD COLUMN " + ArticleTableColumns.SIDS
						+ " TEXT;");
				break;
			case 51:
				// Removes non-favourite articles with no notification time. Example: favourite 0
				// and notification_time 0 is deleted; favourite 1 is kept. A row with a null
				// favourite is also kept, since null != 1 is not true in SQL.
				db.delete(ArticleTableColumns.TABLE_NAME, ArticleTableColumns.FAVOURITE+" != ? AND "+ArticleTableColumns.NOTIFICATION_TIME+" <= ? ", new String[]{"1","0"}) ;
				break;
			case 52:
				// No default, so rows that already exist get null.
				db.execSQL("ALTER TABLE " + ArticleTableColumns.TABLE_NAME
						+ " ADD COLUMN " + ArticleTableColumns.ISRECOMMENDED
						+ " INTEGER;");
				break;
			}
		}
	}

}
