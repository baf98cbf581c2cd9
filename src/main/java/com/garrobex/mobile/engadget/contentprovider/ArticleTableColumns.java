/*
 * Holds the content URI, table name, default sort order and column names for the article table.
 * EngadgetDBHelper builds its create and alter statements from these names, so a value changed
 * here changes the stored column name.
 */
package com.garrobex.mobile.engadget.contentprovider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * CONTENT_URI can use TABLE_NAME even though TABLE_NAME is declared later, because it is a
 * compile-time constant; the URI ends in /article_table under the same authority the media and
 * slideshow classes use.
 */
public class ArticleTableColumns implements BaseColumns {
	// All classes implementing BaseColumns have “_ID” field. Content providers
	// can use it implicitly

	public static final Uri CONTENT_URI = Uri
			.parse("content://com.garrobex.mobile.engadget.articles.provider/"
					+ ArticleTableColumns.TABLE_NAME);

	// Define how content is sorted by default
	public static final String DEFAULT_ORDER = ArticleTableColumns.PUBLISHED_UNIX + " DESC ";

	// Simple name of the table
	public static final String TABLE_NAME = "article_table";

	// Column names for this table;
	public static final String _ID = "_id";
	public static final String TITLE = "title";
	public static final String BYLINE = "byline";
	public static final String CATEGORY = "category";
	public static final String FEATURED = "featured";
	public static final String SNIPPET = "snippet";
	/**
	 * DEFAULT_ORDER sorts on this column descending, so the newest published articles come first.
	 */
	public static final String PUBLISHED_UNIX = "published_unix";
	public static final String UPDATED_UNIX = "updated_unix";

	public static final String URL = "url";
	/**
	 * Declared TEXT UNIQUE in the table, so a second row with the same guid breaks the constraint.
	 */
	public static final String GUID = "guid";
	public static final String TAGS = "tags";
	public static final String COMMENT_COUNT = "comment_count";
	public static final String BODY = "body";
	public static final String RELATED = "related";
	public static final String CREDIT = "credit";
	public static final String SAVEDARTICLE = "savedarticle";
	/**
	 * The stored column is readarticle, not the constant's name.
	 */
	public static final String ISREAD = "readarticle";
	public static final String ISLATEST = "islatest";
	public static final String FAVOURITE = "favouritearticle";
	public static final String POSTID = "postid";
	public static final String BLOGID = "blogid";
	public static final String HEAT = "heat";
	/**
	 * This column and the next three are not in the create statement; the helper adds them with
	 * ALTER TABLE steps 40, 41, 46 and 52, which also run on a fresh install.
	 */
	public static final String NOTIFICATION_TIME = "notification_time";
	public static final String MAIN_IMAGE_URL = "main_image_url";
	public static final String SIDS = "sids";
	public static final String ISRECOMMENDED = "isrecommended";

}
