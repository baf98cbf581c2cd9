/*
 * Selects articles whose isrecommended column equals "1", newest first; it stores "0" as its
 * value, and its constructors differ only in display name and header.
 */
package com.garrobex.mobile.engadget.filter;

import android.content.Context;
import android.os.Parcel;

import com.garrobex.mobile.engadget.R;

public class RecommendedFilter extends ArticleFilter {

    public static final Creator<RecommendedFilter> CREATOR = new Creator<RecommendedFilter>() {
        @Override
        public RecommendedFilter createFromParcel(Parcel source) {
            return new RecommendedFilter(source);
        }

        @Override
        public RecommendedFilter[] newArray(int size) {
            return new RecommendedFilter[size];
        }
    };

    public RecommendedFilter(boolean showHeader) {
        super("0",showHeader);
    }
    /**
     * There is no name, so there is no header.
     */
    public RecommendedFilter() {
        super("0");
    }

    public RecommendedFilter(String prettyName) {
        super("0",prettyName);
    }

    /**
     * Restores the value and name; the header follows from the name.
     */
    private RecommendedFilter(Parcel in) {
        super(in);
    }

    @Override
    public String getWhere() {
        StringBuilder sb = new StringBuilder();
        // The single placeholder is bound to "1" by getWhereArgs.
        sb.append("isrecommended").append( " = ?");
        return sb.toString();
    }

    @Override
    public String[] getWhereArgs() {
        return new String[]{"1",};
    }

    @Override
    public String getSortOrder() {
        // Matches the base default order.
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
        // Shares the tags label resource.
        return context.getString(R.string.filter_name_tags);
    }

}
