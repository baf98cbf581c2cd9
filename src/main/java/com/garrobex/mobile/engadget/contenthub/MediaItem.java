package com.garrobex.mobile.engadget.contenthub;

/**
 * A "media_content" entry of an article, slideshow or slide. Filled by Gson, so the field names are
 * the feed's keys.
 */
public class MediaItem {

    private String url;

    private String title;

    private String identifier;

    private String media_medium;

    private String media_description;

    private String media_credit;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getMedia_medium() {
        return media_medium;
    }

    public String getMedia_description() {
        return media_description;
    }

    public String getMedia_credit() {
        return media_credit;
    }
}
