/*
 * Fetches the recommended feed. It fills the CURRENT_URL and USER_GUID placeholders in the
 * server_recommended string resource, opens that URL and parses the stream with
 * RecommendedFeedParser. impressionViewed opens a given URL and discards any response body. On a
 * malformed URL both methods print the error and return without a result, and both close the
 * stream in finally.
 */
package com.garrobex.mobile.engadget.gravity;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public final class RecommendedFeedRequester {
    public static RecommendedFeedItem getFeed(Context ctx) throws IOException {
        String urlStr = getFeedBaseUrl(ctx);

        return getFeed(urlStr);
    }

    private static RecommendedFeedItem getFeed(String urlStr) throws IOException {
        InputStream myInput = null;

        try {
            URL url = new URL(urlStr);
            myInput = url.openConnection().getInputStream();

            // The parser closes this stream itself, so the close in finally is a second, silent
            // close.
            return RecommendedFeedParser.parse(myInput);
        } catch(MalformedURLException e) {
            e.printStackTrace();
        } finally {
            try{if(myInput != null) myInput.close();}catch(Exception e){}
        }

        // Null only for a malformed URL; connection and read errors propagate as IOException.
        return null;
    }
    
    private static String getFeedBaseUrl(Context ctx){
        String current_url = "http://www.engadget.com/";
        String user_guid = com.garrobex.mobile.engadget.utils.UUIDGenerator.id(ctx);
        
        // replaceAll replaces every occurrence of each placeholder, the page URL first and then
        // the per-device id from UUIDGenerator.
        return ctx.getString(com.garrobex.mobile.engadget.R.string.server_recommended).replaceAll("CURRENT_URL", current_url).replaceAll("USER_GUID", user_guid);
    }
    
    public static void impressionViewed(String urlStr) throws IOException {
        InputStream myInput = null;

        try {
            URL url = new URL(urlStr);
            // The connection is opened only to issue the request; nothing is read from the stream.
            myInput = url.openConnection().getInputStream();

            //No returning of feed here
        } catch(MalformedURLException e) {
            e.printStackTrace();
        } finally {
            try{if(myInput != null) myInput.close();}catch(Exception e){}
        }
    }
}
