package com.garrobex.mobile.engadget.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Base of every feed entry. Gson fills the fields from API JSON, the Cursor constructor from the
 * post_id, post_type, post_date, post_title and post_url columns, and the Parcel pair writes them
 * out and reads them back. A Post built with no type, or with a marker type such as "ad", is a
 * feed slot rather than content.
 */
public class Post implements Parcelable {

    @SerializedName("id")
    @Expose
    protected Integer id;
    @SerializedName("type")
    @Expose
    protected String type;
    @SerializedName("date")
    @Expose
    protected String date;
    @SerializedName("title")
    @Expose
    protected String title;
    @SerializedName("url")
    @Expose
    protected String url;

    public Post() {
    }

    public Post(String type) {
        this.type = type;
    }

    public Post(Cursor cursor) {
        this.id = cursor.getInt(cursor.getColumnIndexOrThrow("post_id"));
        this.type = cursor.getString(cursor.getColumnIndexOrThrow("post_type"));
        this.date = cursor.getString(cursor.getColumnIndexOrThrow("post_date"));
        this.title = cursor.getString(cursor.getColumnIndexOrThrow("post_title"));
        this.url = cursor.getString(cursor.getColumnIndexOrThrow("post_url"));
    }

    public Integer getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Subclasses write their own fields after these, so this order must match Post(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeString(this.type);
        dest.writeString(this.date);
        dest.writeString(this.title);
        dest.writeString(this.url);
    }

    protected Post(Parcel in) {
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.type = in.readString();
        this.date = in.readString();
        this.title = in.readString();
        this.url = in.readString();
    }

    public static final Creator<Post> CREATOR = new Creator<Post>() {
        @Override
        public Post createFromParcel(Parcel source) {
            return new Post(source);
        }

        @Override
        public Post[] newArray(int size) {
            return new Post[size];
        }
    };
}
