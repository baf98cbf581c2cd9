/*
 * Shared constants: the analytics API key and space id, three distinct request ids, and one intent
 * extra key.
 */
package com.garrobex.mobile.engadget;

public class Const {

    public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
    public static final long SPACE_ID = 1197802880L;
    public static final int REQUEST_ID_CLEAR_SAVED_CONTENT_DIALOG = 1,
            REQUEST_ID_OFFLINE_READING_DIALOG = 2,
            REQUEST_ID_DND_ACTIVITY = 3;
    public static final String EXTRA_FEATURED_CATEGORY = "extra_featured_category";
}
