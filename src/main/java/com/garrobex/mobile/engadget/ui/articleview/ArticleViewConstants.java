/*
 * Holds string constants for the article view package; as interface fields they are implicitly
 * public, static and final.
 */
package com.garrobex.mobile.engadget.ui.articleview;

public interface ArticleViewConstants {
	
	public static final String CUSTOM_ENGADGET_URL = "aol://engadget.com/";
	/**
	 * Opening of an HTML anchor whose href starts with CUSTOM_ENGADGET_URL, so changing that URL
	 * changes this prefix too.
	 */
	public static final String CUSTOM_LINK_PREFIX = "<a href=\""+CUSTOM_ENGADGET_URL;
	public static final String RESULT_RECEIVER_NAME = "fontResultReceiver";
	
	
	public static final String BR_FLAG_FONT_RESULT="fontResult";
	public static final String BR_FLAG_FONT_FLAG="fontFlag";
	public static final String BR_FLAG_FONT_SIZE="fontSize";
	public static final String BR_FLAG_FONT_METHOD="fontMethod";

	public static final String ARTICLE_AUTHOR="author";
	public static final String ARTICLE_SOURCE="source";
	public static final String ARTICLE_TAG="tag";
	public static final String ARTICLE_FILED_UNDER="filedunder";
}
