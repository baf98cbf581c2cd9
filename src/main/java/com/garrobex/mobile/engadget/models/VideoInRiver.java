/*
 * Describes a video attached to an article, made of a type, a hash and a thumbnail. It is filled
 * by Gson from JSON, by Article's Cursor constructor, or from a Parcel when an Article is
 * parceled. Its fields are public as well as having getters and setters, so callers can change
 * them directly.
 */
package com.garrobex.mobile.engadget.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VideoInRiver implements Parcelable {

    @SerializedName("type")
    @Expose
    public String type;
    @SerializedName("hash")
    @Expose
    public String videoHash;
    @SerializedName("thumbnail")
    @Expose
    public String thumbnail;

    /**
     * Article's Cursor constructor uses this to build the object from its three vir columns.
     */
    public VideoInRiver(String type, String videoHash, String thumbnail) {
        this.type = type;
        this.videoHash = videoHash;
        this.thumbnail = thumbnail;
    }

    /**
     * @return The type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type The type
     */
    public void setType(String type) {
        this.type = type;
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

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the three strings in a fixed order that VideoInRiver(Parcel) reads back in the same
     * order; changing one side alone swaps the values.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(type);
        parcel.writeString(videoHash);
        parcel.writeString(thumbnail);
    }

    protected VideoInRiver(Parcel in) {
        this.type = in.readString();
        this.videoHash = in.readString();
        this.thumbnail = in.readString();
    }

    /**
     * Article's readParcelable call rebuilds this object through this creator.
     */
    public static final Parcelable.Creator<VideoInRiver> CREATOR = new Parcelable.Creator<VideoInRiver>() {
        @Override
        public VideoInRiver createFromParcel(Parcel source) {
            return new VideoInRiver(source);
        }

        @Override
        public VideoInRiver[] newArray(int size) {
            return new VideoInRiver[size];
        }
    };
}
