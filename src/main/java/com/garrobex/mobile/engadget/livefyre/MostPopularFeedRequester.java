/*
 * Fetches the most-popular feed from one of the URLs in the server_most_popular array and parses
 * it with MostPopularFeedParser. The URL is chosen by the server setting stored in default shared
 * preferences. On a malformed URL the method prints the error and returns null.
 */
package com.garrobex.mobile.engadget.livefyre;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.garrobex.mobile.engadget.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public final class MostPopularFeedRequester {
    /**
     * Loaded on the first call and reused afterwards, so it keeps the preferences from the first
     * context passed in.
     */
    static SharedPreferences mPrefs;

    public static MostPopularFeedItem getFeed(Context ctx) throws IOException {
        String urlStr = getFeedBaseUrl(ctx);

        return getFeed(urlStr);
    }

    private static MostPopularFeedItem getFeed(String urlStr) throws IOException {
        InputStream myInput = null;

        try {
            URL url = new URL(urlStr);
            myInput = url.openConnection().getInputStream();

            return MostPopularFeedParser.parse(myInput);
        } catch(MalformedURLException e) {
            e.printStackTrace();
        } finally {
            try{if(myInput != null) myInput.close();}catch(Exception e){}
        }

        return null;
    }

    private static String getFeedBaseUrl(Context ctx) {
        if(mPrefs == null){
            mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        }

        String[] urls = ctx.getResources().getStringArray(R.array.server_most_popular);
        // The setting is stored as a string index and defaults to "0", the first URL; "2" would
        // pick the third. A non-numeric value throws NumberFormatException, and an index past the
        // array's end throws ArrayIndexOutOfBoundsException.
        int urlIndex = Integer.valueOf(mPrefs.getString(ctx.getString(R.string.prefServerSettingKey), "0"));

        String urlStr = urls[urlIndex];
        return urlStr;
    }
}
