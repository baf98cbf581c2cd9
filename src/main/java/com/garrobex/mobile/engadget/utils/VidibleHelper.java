/*
 * Holds four public string constants naming the app, buying, company and player identifiers for
 * the video player integration.
 */
package com.garrobex.mobile.engadget.utils;

public class VidibleHelper {
    public final static String APP_ID = "YOUR_VIDIBLE_APP_ID";
    public final static String BUYING_ID = "YOUR_VIDIBLE_BUYING_ID";
    public final static String COMPANY_ID = "YOUR_VIDIBLE_COMPANY_ID";
    public final static String PLAYER_ID = "YOUR_VIDIBLE_PLAYER_ID";
}
