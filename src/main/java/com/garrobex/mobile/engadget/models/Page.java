package com.garrobex.mobile.engadget.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One search result, with the fields that the search request asks for in fetch_fields. The type
 * is "articles", "reviews" or "videos"; id is the post id, as a string.
 */
public class Page {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("dek")
    @Expose
    private String excerpt;
    @SerializedName("blogger_name")
    @Expose
    private String author;
    @SerializedName("published_at")
    @Expose
    private String date;
    @SerializedName("image")
    @Expose
    private String imageUrl;
    @SerializedName("duration")
    @Expose
    private int videoLength;
    @SerializedName("engadget_score")
    @Expose
    private int reviewScore;
    @SerializedName("has_gallery")
    @Expose
    private int hasGallery;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public String getAuthor() {
        return author;
    }

    public String getDate() {
        return date;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * The image URL with the same quality rewrite that article images get.
     */
    public String getImageUrl(String quality) {
        return Article.compressImage(imageUrl, quality);
    }

    /**
     * In seconds.
     */
    public int getVideoLength() {
        return videoLength;
    }

    public int getReviewScore() {
        return reviewScore;
    }

    /**
     * 1 when the post has a gallery, else 0.
     */
    public int hasGallery() {
        return hasGallery;
    }
}
