/*
 * Filter type for article sources that holds a value and optional display name and parcels them,
 * yet adds no condition: its clause is empty with no arguments, and it keeps the base newest-first
 * sort.
 */
package com.garrobex.mobile.engadget.filter;

import android.content.Context;
import android.os.Parcel;

import com.garrobex.mobile.engadget.R;

public class SourceFilter extends ArticleFilter {

    public static final Creator<SourceFilter> CREATOR = new Creator<SourceFilter>() {
        @Override
        public SourceFilter createFromParcel(Parcel source) {
            return new SourceFilter(source);
        }

        @Override
        public SourceFilter[] newArray(int size) {
            return new SourceFilter[size];
        }
    };

    public SourceFilter(String filterValue, String prettyName) {
        super(filterValue, prettyName);
    }

    public SourceFilter(String filterVal) {
        // There is no display name, so there is no header.
        super(filterVal);
    }

    private SourceFilter(Parcel in){
        super(in);
    }

    @Override
    public String getWhere() {
        StringBuilder sb = new StringBuilder();
        // The builder is returned empty, so the value is never used in the clause.
        return sb.toString();
    }

    @Override
    public String[] getWhereArgs() {
        return new String[]{};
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
        // The label comes from a resource only.
        return context.getString(R.string.filter_name_source);
    }
}
