/*
 * Names the media table, its content URI under the article provider's authority, and its columns.
 * Each media row belongs to an article through articleid and is keyed together with dc_identifier,
 * media_medium and url.
 */
package com.garrobex.mobile.engadget.contentprovider;

import android.net.Uri;
import android.provider.BaseColumns;

public class MediaTableColumns implements BaseColumns {

	public static final Uri CONTENT_URI = Uri.parse("content://com.garrobex.mobile.engadget.articles.provider/"
			+ MediaTableColumns.TABLE_NAME);

	// Simple name of the table
	public static final String TABLE_NAME = "media_table";

	// Column names for this table;
	public static final String ARTICLE_ID = "articleid";

	// Define how content is sorted by default
	public static final String DEFAULT_ORDER = "dc_identifier";

	/**
	 * The same value as the article table's title column, so a query over both tables must qualify
	 * it with the table name; credit is the same.
	 */
	public static final String TITLE = "title";
	public static final String DESCRIPTION = "description";
	/**
	 * NOT NULL and part of the primary key, as dc_identifier is.
	 */
	public static final String URL = "url";
	public static final String DC_IDENTIFIER = "dc_identifier";
	public static final String MEDIA_MEDIUM = "media_medium";
	public static final String ALT = "alt";
	public static final String CAPTION = "caption";
	public static final String TYPE = "type";
	public static final String SUBTYPE = "subtype";
	public static final String MIME_TYPE = "mime_type";
	public static final String FILE_SIZE = "file_size";
	public static final String DURATION = "duration";
	public static final String WIDTH = "width";
	public static final String HEIGHT = "height";
	public static final String THUMBNAIL = "thumbnail";
	/**
	 * The stored column name is spelled statistcis, so queries must use this value.
	 */
	public static final String STATISTCIS = "statistcis";
	public static final String CREDIT = "credit";

}
