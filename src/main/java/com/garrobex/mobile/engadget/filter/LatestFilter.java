/*
 * Selects articles flagged as latest, meaning their islatest column is not "0", sorted newest
 * first; the value is fixed at "0" and no header is shown.
 */
package com.garrobex.mobile.engadget.filter;

import android.content.Context;
import android.os.Parcel;

import com.garrobex.mobile.engadget.R;

public class LatestFilter extends ArticleFilter {

    public static final Creator<LatestFilter> CREATOR = new Creator<LatestFilter>() {
        @Override
        public LatestFilter createFromParcel(Parcel source) {
            return new LatestFilter(source);
        }

        @Override
        public LatestFilter[] newArray(int size) {
            return new LatestFilter[size];
        }
    };

    public LatestFilter() {
        // The boolean form leaves the display name null, so a parcelled copy also restores with
        // the header hidden.
        super("0",false);
    }

    private LatestFilter(Parcel in) {
        super(in);
    }



    @Override
    public String getWhere() {
        StringBuilder sb = new StringBuilder();
        sb.append("islatest").append(" <> ?");
        return sb.toString();
    }

    @Override
    public String[] getWhereArgs() {
        return new String[]{"0"};
    }

    @Override
    public String getSortOrder() {
        // Same order as the base default.
        return "published_unix DESC ";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public String getTypeString(Context context) {
        // Uses the same label resource as TagFilter.
        return context.getString(R.string.filter_name_tags);
    }

}
