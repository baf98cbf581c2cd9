package com.garrobex.mobile.engadget.api;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One video of the show feed. Filled by Gson, so the field names are the feed's keys.
 */
public class VideoItem {

    private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);

    /**
     * The video's player page.
     */
    public static class Player {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    private long id;
    private String title;
    private String description;
    private String image;
    private String videoOwner;
    private String pubDate;
    private String keywords;
    private Player player;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getVideoOwner() {
        return videoOwner;
    }

    public String getKeywords() {
        return keywords;
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * Epoch milliseconds of pubDate ("EEE, dd MMM yyyy HH:mm:ss Z").
     */
    public long getPubDateUnix() throws ParseException {
        synchronized (dateFormatter) {
            return dateFormatter.parse(pubDate).getTime();
        }
    }
}
