/*
 * Holds a video post made of a length string, a video hash and a thumbnail, filled either by Gson
 * from JSON or from a database row, while Post handles the shared post fields.
 */
package com.garrobex.mobile.engadget.models;

import android.database.Cursor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Video extends Post {

    @SerializedName("length")
    @Expose
    private String length;
    @SerializedName("hash")
    @Expose
    private String videoHash;
    @SerializedName("thumbnail")
    @Expose
    private String thumbnail;

    /**
     * Sets the post type to video for instances built from JSON and for those created directly.
     */
    public Video() {
        setType("video");
    }

    /**
     * Reads the three video columns after Post's columns. Each column must exist in the row, since
     * getColumnIndexOrThrow throws IllegalArgumentException otherwise, but their values may be
     * null.
     */
    public Video(Cursor cursor) {
        super(cursor);

        this.length = cursor.getString(cursor.getColumnIndexOrThrow("post_video_length"));
        this.videoHash = cursor.getString(cursor.getColumnIndexOrThrow("post_video_hash"));
        this.thumbnail = cursor.getString(cursor.getColumnIndexOrThrow("post_video_thumbnail"));

    }

    /**
     * @return The length
     */
    public String getLength() {
        return length;
    }

    /**
     * @param length The length
     */
    public void setLength(String length) {
        this.length = length;
    }

    /**
     * @return The videoHash
     */
    public String getVideoHash() {
        return videoHash;
    }

    /**
     * @param videoHash The videoHash
     */
    public void setVideoHash(String videoHash) {
        this.videoHash = videoHash;
    }

    /**
     * @return The thumbnail
     */
    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * @param thumbnail The thumbnail
     */
    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

}
