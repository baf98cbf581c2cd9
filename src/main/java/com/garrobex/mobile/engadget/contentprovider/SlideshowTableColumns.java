/*
 * Names the slideshow table, its content URI under the article provider's authority, and its
 * columns; each slide points at an article through articleid.
 */
package com.garrobex.mobile.engadget.contentprovider;

import android.net.Uri;
import android.provider.BaseColumns;

public class SlideshowTableColumns implements BaseColumns {

	public static final Uri CONTENT_URI = Uri.parse("content://com.garrobex.mobile.engadget.articles.provider/"
			+ SlideshowTableColumns.TABLE_NAME);

	// Simple name of the table
	public static final String TABLE_NAME = "slideshow_table";

	// Column names for this table;
	public static final String ARTICLE_ID = "articleid";

	// Define how content is sorted by default
	public static final String DEFAULT_ORDER = "dc_identifier";

	public static final String SLIDESHOW_TITLE = "slideshow_title";
	public static final String DC_TITLE = "dc_title";
	public static final String DC_DESCRIPTION = "dc_description";
	public static final String MEDIA_TITLE = "media_title";
	/**
	 * The stored column is media_uri; it is NOT NULL and part of the primary key with articleid
	 * and dc_identifier.
	 */
	public static final String MEDIA_URL = "media_uri";
	public static final String DC_IDENTIFIER = "dc_identifier";

}
