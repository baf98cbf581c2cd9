/*
 * Selects articles whose tags column contains the tag, trying both the tag as given and its
 * lowercase form in two LIKE placeholders; the display name and header follow the base
 * constructors.
 */
package com.garrobex.mobile.engadget.filter;

import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;

import com.garrobex.mobile.engadget.R;

public class TagFilter extends ArticleFilter {

    public static final Creator<TagFilter> CREATOR = new Creator<TagFilter>() {
        @Override
        public TagFilter createFromParcel(Parcel source) {
            return new TagFilter(source);
        }

        @Override
        public TagFilter[] newArray(int size) {
            return new TagFilter[size];
        }
    };

    public TagFilter(String filterValue, boolean showHeader) {
        // The boolean form hides the header and keeps no name.
        super(filterValue,showHeader);
    }
    public TagFilter(String filterVal) {
        super(filterVal);
    }

    public TagFilter(String filterVal,String prettyName) {
        super(filterVal,prettyName);
    }

    private TagFilter(Parcel in){
        super(in);
    }

    @Override
    public String getWhere() {
        StringBuilder sb = new StringBuilder();
        // There are two placeholders, so getWhereArgs supplies two patterns when the value is
        // non-empty.
        sb.append("(").append("tags").append(" LIKE ? OR ").append("tags").append(" LIKE ?)");
        return sb.toString();
    }

    @Override
    public String[] getWhereArgs() {
        String filterVal = getFilterValue();
        if (TextUtils.isEmpty(filterVal)) {
            // A null or empty tag gives no arguments.
            return new String[0];
        }
        // Tag "Phones" gives "%Phones%" and "%phones%"; the lowercasing uses the default locale.
        return new String[] {"%"+filterVal+"%","%"+filterVal.toLowerCase()+"%"};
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
        return context.getString(R.string.filter_name_tags);
    }

}
