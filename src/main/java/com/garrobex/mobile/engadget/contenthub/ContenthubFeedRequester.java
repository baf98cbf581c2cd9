/*
 * Builds content-hub request URLs and fetches them over HTTP, passing each response stream to
 * ContenthubFeedParser. Each public method forms a query fragment. getFeed(sid, request) appends
 * that fragment after "&" to a base URL that getFeedBaseUrl picks from resources and a stored
 * server preference. The final getFeed opens the connection, parses the response and disconnects
 * in a finally block. HTTP and read failures surface as IOException.
 */
package com.garrobex.mobile.engadget.contenthub;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.garrobex.mobile.engadget.EngadgetApplication;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.ui.navigation.EditionsUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ContenthubFeedRequester {// static

    /**
     * Fixed section id used for permalink lookups, which are not tied to a caller's section.
     */
    private static final String GLOBAL_SID = "9498605468894939af7b0a0bff1902ed";

    /**
     * Default SharedPreferences, loaded once on first use in getFeedBaseUrl and then reused.
     */
    static SharedPreferences mPrefs = null;

    /**
     * Formats the since parameter without a zone suffix, in the device's default time zone.
     */
    private static SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    /**
     * @param sid section id
     * @param startIndex rss position from which to start
     * @param count how many
     * @return Feed
     * @throws IOException
     */
    public static FeedItem getArticles(String sid, int startIndex, int count)
            throws IOException {

        // For startIndex 20 and count 10, the fragment passed on is "&start=20&max=10".
        return getFeed(sid, "&start=" + startIndex
                + "&max=" + count);
    }

    private static FeedItem getFeed(String sid, String request)
            throws IOException {
        String urlStr = getFeedBaseUrl(sid);
        if (urlStr == null)
            return null;
        else
            return getFeed(urlStr + "&" + request);
    }

    /**
     * @return Articles by permalinks
     * @throws IOException
     */
    public static FeedItem getArticles(String[] permalinks)
            throws IOException {

        // Null or empty input returns null without any network call.
        if (permalinks != null && permalinks.length > 0) {

            StringBuilder sb = new StringBuilder();
            sb.append("permalink=").append(
                    permalinks[0].replace(" ", "%20"));

            // Each further permalink adds its own parameter, so ["a b","c"] gives
            // "permalink=a%20b&permalink=c". Only spaces are escaped.
            for (int i = 1; i < permalinks.length; i++) {
                sb.append("&permalink=")
                        .append(permalinks[i].replace(" ", "%20"));
            }

            return getFeed(GLOBAL_SID, sb.toString());
        } else {
            return null;
        }
    }

    /**
     * @return Article by permalink
     * @throws IOException
     */
    public static FeedItem getArticle(String permalink)
            throws IOException {

        // The permalink must not be null.
        return getFeed(GLOBAL_SID, "permalink=" + permalink.replace(" ", "%20"));
    }

    /**
     * @return Articles since the given time
     * @throws IOException
     */
    public static FeedItem getArticlesSince(String sid, long time) throws IOException {

        return getFeed(sid, "since=" + dateFormatter.format(new Date(time)));
    }

    /**
     * For HTTP error statuses getInputStream throws IOException, which propagates after the
     * finally block disconnects.
     */
    private static FeedItem getFeed(String urlStr) throws IOException {

        URL url = new URL(urlStr);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

        InputStream myInput = null;
        try {
            myInput = urlConnection.getInputStream();
            if (myInput != null) {
                return ContenthubFeedParser.parse(myInput);
            } else
                return null;
        } finally {
            // Runs on every path; the close that follows ignores errors because the parser has
            // already closed the stream.
            urlConnection.disconnect();
            if (myInput != null)
                try {
                    myInput.close();
                } catch (Exception e) {
                }
        }

    }

    /**
     * Section base feed link, picked from the configured server list and filled with the section id.
     */
    private static String getFeedBaseUrl(String sid) {

        Context ctx = EngadgetApplication.getAppContext();

        if (mPrefs == null) {
            mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        }

        String[] urls;
        // The QA flag in resources selects the test server list instead of the production one.
        if (!ctx.getResources().getBoolean(R.bool.bool_qa_settings)) {
            urls = ctx.getResources().getStringArray(R.array.server_contenthub_base_url);
        } else {
            urls = ctx.getResources().getStringArray(R.array.server_contenthub_base_url_v2_test);
        }
        // The preference stores the index as text, default "0". A non-numeric value throws
        // NumberFormatException, and an index outside the array throws
        // ArrayIndexOutOfBoundsException.
        int urlIndex = Integer.valueOf(mPrefs.getString(ctx.getString(R.string.prefServerSettingKey), "0"));

        String urlStr = urls[urlIndex];
        // no section id given: fall back to the home section
        return String.format(urlStr, sid == null || sid.isEmpty() ? EditionsUtil.getHomeNavItem().getSid() : sid);
    }
}
