package com.garrobex.mobile.engadget.api;

import android.content.Context;

import com.garrobex.mobile.engadget.R;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a page of the show's videos (R.string.server_show_videos, which takes the page number).
 */
public final class EngadgetShowFeedRequester {

    private EngadgetShowFeedRequester() {
    }

    /**
     * @param page 1 for the newest videos
     * @return the page, or null when its JSON could not be read
     */
    public static EngadgetShowFeedItem getVideos(Context context, int page) throws IOException {
        URL url = new URL(String.format(context.getString(R.string.server_show_videos), page));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            InputStream in = connection.getInputStream();
            try {
                return new Gson().fromJson(new InputStreamReader(in, "UTF-8"), EngadgetShowFeedItem.class);
            } catch (JsonParseException e) {
                return null;
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
