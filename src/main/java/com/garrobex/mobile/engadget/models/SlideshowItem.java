/*
 * Gson fills a slide from JSON, and the Parcel pair carries it between components. The media block
 * is written as a full Parcelable, so a slide and its Content travel together. Content writes its
 * slide list with writeTypedList, which ends up in this writeToParcel, so the two classes parcel
 * each other.
 */
package com.garrobex.mobile.engadget.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One slide of a slideshow: its media block (usually an "image" Content), a title, an HTML
 * caption and a credit.
 */
public class SlideshowItem implements Parcelable {

    @SerializedName("media")
    @Expose
    private Content media;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("caption")
    @Expose
    private String caption;
    @SerializedName("credit")
    @Expose
    private String credit;

    public Content getMedia() {
        return media;
    }

    public String getTitle() {
        return title;
    }

    public String getCaption() {
        return caption;
    }

    public String getCredit() {
        return credit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable writes the class name before the object, and a null media is written as
        // null and read back as null.
        dest.writeParcelable(this.media, flags);
        dest.writeString(this.title);
        dest.writeString(this.caption);
        dest.writeString(this.credit);
    }

    protected SlideshowItem(Parcel in) {
        // The Content class loader lets readParcelable find the class named in the Parcel.
        this.media = in.readParcelable(Content.class.getClassLoader());
        this.title = in.readString();
        this.caption = in.readString();
        this.credit = in.readString();
    }

    public static final Creator<SlideshowItem> CREATOR = new Creator<SlideshowItem>() {
        @Override
        public SlideshowItem createFromParcel(Parcel source) {
            return new SlideshowItem(source);
        }

        @Override
        public SlideshowItem[] newArray(int size) {
            return new SlideshowItem[size];
        }
    };
}
