/*
 * Filters articles whose sids column contains a given feed sid, using one LIKE placeholder; the
 * label combines a feed resource string with the display name.
 */
package com.garrobex.mobile.engadget.filter;

import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;

import com.garrobex.mobile.engadget.R;

public class FeedSidFilter extends ArticleFilter {

    public static final Creator<FeedSidFilter> CREATOR = new Creator<FeedSidFilter>() {
        @Override
        public FeedSidFilter createFromParcel(Parcel source) {
            return new FeedSidFilter(source);
        }

        @Override
        public FeedSidFilter[] newArray(int size) {
            return new FeedSidFilter[size];
        }
    };

    /**
     * There is no display name, so there is no header.
     */
    public FeedSidFilter(String sid) {
        super(sid);
    }

    public FeedSidFilter(String sid,String prettyName) {
        super(sid,prettyName);
    }

    private FeedSidFilter(Parcel in){
        super(in);
    }


    @Override
    public String getWhere() {
        StringBuilder sb = new StringBuilder();
        sb.append("(").append("sids").append(" LIKE ?)");
        return sb.toString();
    }

    @Override
    public String[] getWhereArgs() {
        String filterVal = getFilterValue();
        // A null or empty sid yields no arguments rather than a "%%" pattern.
        if (TextUtils.isEmpty(filterVal)) {
            return new String[0];
        }
        // Substring match: sid "12" becomes "%12%", which matches any sids text containing 12,
        // such as "112".
        return new String[] {"%"+filterVal+"%"};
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
        // The display name is appended after a space, following the feed label.
        return context.getString(R.string.filter_name_feed)+" "+getPrettyName();
    }
}
