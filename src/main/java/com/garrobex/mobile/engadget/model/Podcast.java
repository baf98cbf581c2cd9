/*
 * Extends Article with episode fields that are filled one by one through setters. Only the audio
 * URL has a getter, so the other values are not read back through this class.
 */
package com.garrobex.mobile.engadget.model;

/**
 * A podcast episode: an article entry with its audio enclosure and the feed's iTunes details.
 */
@Deprecated
public class Podcast extends Article {

    protected String mp3Url;
    /**
     * Kept as a long so that a length above Integer.MAX_VALUE still fits.
     */
    protected long length;
    protected String mimeType;
    protected String identifier;
    protected String subtitle;
    /**
     * Kept as a string, so the duration text is stored unparsed.
     */
    protected String duration;
    protected String keywords;

    public Podcast() {
        super();
    }

    public String getMp3Url() {
        return mp3Url;
    }

    public void setMp3Url(String mp3Url) {
        this.mp3Url = mp3Url;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }
}
