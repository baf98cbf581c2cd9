/*
 * Base for parcelable article filters: each subclass builds a SQL selection with ? placeholders
 * plus the matching arguments, and this class keeps the filter value and optional display name,
 * derives the header flag and gives a newest-first default sort. Only the value and the name are
 * parcelled.
 */
package com.garrobex.mobile.engadget.filter;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public abstract class ArticleFilter implements Parcelable {

    private final String filterValue;
    private final String prettyName;
    private final boolean showHeader;

    public ArticleFilter(String mFilterValue) {
       this(mFilterValue, null);
    }

    public ArticleFilter(String mFilterValue, String mPrettyName) {
        filterValue = mFilterValue;
        prettyName = mPrettyName;
        // The header shows only when a non-empty display name is given.
        showHeader = !TextUtils.isEmpty(prettyName);
    }

    public ArticleFilter(String mFilterValue, boolean showHeader) {
        filterValue = mFilterValue;
        // This form always leaves the name null and the header hidden.
        prettyName = null;
        this.showHeader = false;
    }


    public ArticleFilter(Parcel in){
        // Reads the strings in writeToParcel's order; the header flag is recomputed from the
        // restored name.
        this(in.readString(),in.readString());
    }


    public abstract String getWhere();

    public abstract String[] getWhereArgs();

    public String getPrettyName() {
        return prettyName;
    }

    public String getFilterValue() {
        return filterValue;
    }

    public boolean isShowHeader(){
        return showHeader;
    }

    public abstract String getTypeString(Context context);

    public String getSortOrder() {
        return "published_unix DESC ";
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filterValue);
        dest.writeString(prettyName);
    }

    @Override
    public String toString() {
        String val = getPrettyName();
        // Without a name, the text falls back to class and value, e.g. "AuthorFilter: phones".
        if(val == null || val.isEmpty()){
            val = getClass().getSimpleName();
            if(getFilterValue() != null && !getFilterValue().isEmpty()){
                String s = val+": "+getFilterValue();
            }
            val = getClass().getSimpleName()+": "+getFilterValue();
        }
        return val;
    }
}
