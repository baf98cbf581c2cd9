/*
 * Pairs a display name with an ArticleFilter and writes both to a Parcel, so a topic can be passed
 * in bundles and intents. The private constructor and writeToParcel must stay in step.
 */
package com.garrobex.mobile.engadget.filter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A topic page of the card river: its name and the filter that selects its articles.
 */
public class Topic implements Parcelable {

    public static final Creator<Topic> CREATOR = new Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel source) {
            return new Topic(source);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };

    private final String name;
    private final ArticleFilter filter;

    public Topic(String name, ArticleFilter filter) {
        this.name = name;
        this.filter = filter;
    }

    private Topic(Parcel in) {
        name = in.readString();
        // Reads must follow the write order, name first and then filter. The filter is loaded with
        // ArticleFilter's class loader so its class can be found.
        filter = in.readParcelable(ArticleFilter.class.getClassLoader());
    }

    public String getName() {
        return name;
    }

    public ArticleFilter getFilter() {
        return filter;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        // writeParcelable stores the filter's class name with its data, which lets readParcelable
        // rebuild it.
        dest.writeParcelable(filter, flags);
    }
}
