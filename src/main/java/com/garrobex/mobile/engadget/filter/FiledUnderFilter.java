/*
 * Filter type for filed-under categories that keeps a value and display name and parcels them, but
 * contributes no selection: its clause is empty and it has no arguments.
 */
package com.garrobex.mobile.engadget.filter;

import android.content.Context;
import android.os.Parcel;

import com.garrobex.mobile.engadget.R;

public class FiledUnderFilter extends ArticleFilter {

    public static final Creator<FiledUnderFilter> CREATOR = new Creator<FiledUnderFilter>() {
        @Override
        public FiledUnderFilter createFromParcel(Parcel source) {
            return new FiledUnderFilter(source);
        }

        @Override
        public FiledUnderFilter[] newArray(int size) {
            return new FiledUnderFilter[size];
        }
    };

    public FiledUnderFilter(String filterValue, String prettyName) {
        super(filterValue, prettyName);
    }

    /**
     * The single-argument form has no display name, so the header stays hidden.
     */
    public FiledUnderFilter(String filterVal) {
        super(filterVal);
    }

    private FiledUnderFilter(Parcel in){
        super(in);
    }

    @Override
    public String getWhere() {
        StringBuilder sb = new StringBuilder();
        // The builder is returned empty, so the value never enters the clause.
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
        return context.getString(R.string.filter_name_filed_under);
    }
}
