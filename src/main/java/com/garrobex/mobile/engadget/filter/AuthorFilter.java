/*
 * Filters articles whose byline contains the filter value, using one LIKE placeholder; the display
 * name and parcelling come from the base class.
 */
package com.garrobex.mobile.engadget.filter;

import android.content.Context;
import android.os.Parcel;

import com.garrobex.mobile.engadget.R;

public class AuthorFilter extends ArticleFilter {

    /**
     * Android uses this to rebuild the filter from a Parcel through the private constructor.
     */
    public static final Creator<AuthorFilter> CREATOR = new Creator<AuthorFilter>() {
        @Override
        public AuthorFilter createFromParcel(Parcel source) {
            return new AuthorFilter(source);
        }

        @Override
        public AuthorFilter[] newArray(int size) {
            return new AuthorFilter[size];
        }
    };

    public AuthorFilter(String filterValue, String prettyName) {
        super(filterValue, prettyName);
    }

    public AuthorFilter(String filterVal) {
        this(filterVal, null);
    }

    private AuthorFilter(Parcel in){
        super(in);
    }

    @Override
    public String getWhere() {
        StringBuilder sb = new StringBuilder();
        sb.append("byline").append(" LIKE ?");
        return sb.toString();
    }

    @Override
    public String[] getWhereArgs() {
        // Wraps the value in % wildcards for a substring match, so "editor" becomes "%editor%".
        return new String[] {"%"+getFilterValue()+"%"};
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
        // The type label comes from a string resource and does not depend on the value.
        return context.getString(R.string.filter_name_author);
    }

}
