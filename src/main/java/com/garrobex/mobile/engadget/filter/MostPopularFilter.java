/*
 * Selects articles with positive heat and orders them hottest first; the filter value is always
 * "0", and only the display name varies between constructors.
 */
package com.garrobex.mobile.engadget.filter;

import android.content.Context;
import android.os.Parcel;

import com.garrobex.mobile.engadget.R;

public class MostPopularFilter extends ArticleFilter {

    public static final Creator<MostPopularFilter> CREATOR = new Creator<MostPopularFilter>() {
        @Override
        public MostPopularFilter createFromParcel(Parcel source) {
            return new MostPopularFilter(source);
        }

        @Override
        public MostPopularFilter[] newArray(int size) {
            return new MostPopularFilter[size];
        }
    };

    public MostPopularFilter(boolean showHeader) {
        // Passes through the boolean form, which hides the header and drops any name.
        super("0",showHeader);
    }

    public MostPopularFilter() {
        super("0");
    }

    public MostPopularFilter(String prettyName) {
        // A non-empty name here turns the header on.
        super("0",prettyName);
    }

    private MostPopularFilter(Parcel in) {
        super(in);
    }

    @Override
    public String getWhere() {
        StringBuilder sb = new StringBuilder();
        sb.append("heat").append( " > ?");
        return sb.toString();
    }

    @Override
    public String[] getWhereArgs() {
        // Bound to the placeholder so the clause reads heat > '0'; the trailing comma adds no
        // element.
        return new String[]{"0",};
    }

    @Override
    public String getSortOrder() {
        return "heat DESC";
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
