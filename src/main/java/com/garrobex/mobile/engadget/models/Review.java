/*
 * Extends an article with a numeric review score that travels with it through JSON, database rows
 * and Parcels, and maps that score to one of four colour resources for display. In both the Cursor
 * and Parcel paths the score comes after all Article data.
 */
package com.garrobex.mobile.engadget.models;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;

import com.garrobex.mobile.engadget.R;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Review extends Article implements Parcelable {

    @SerializedName("score")
    @Expose
    private int score = 0;

    public Review() {
        setType("review");
    }

    public Review(Cursor cursor) {
        super(cursor);

        this.score = cursor.getInt(cursor.getColumnIndexOrThrow("post_article_review_score"));
    }

    public int getReviewScore() {
        return this.score;
    }

    public void setReviewScore(final int reviewScore) {
        this.score = reviewScore;
    }

    /**
     * A score of 0, which is also the default, is treated as no score at all.
     */
    public boolean hasScore() {
        return this.score != 0;
    }

    public int setScoreColor(Context context) {
        return setScoreColor(context, this.score);
    }

    /**
     * Picks a colour by band: 85 and up, 75 to 84, 50 to 74, and everything else, including 0 and
     * negatives. For example, 80 falls in the second band and gets topaz.
     */
    public static int setScoreColor(Context context, int score) {
        int color;

        if (score >= 85) {
            color = ContextCompat.getColor(context, R.color.greenish_teal);
        } else if (score >= 75 && score < 85) {
            color = ContextCompat.getColor(context, R.color.topaz);
        } else if (score >= 50 && score < 75) {
            color = ContextCompat.getColor(context, R.color.dark_sky_blue);
        } else {
            color = ContextCompat.getColor(context, R.color.deep_lavender);
        }

        return color;
    }

    /**
     * The score is written last, after Article's fields, and Review(Parcel) reads it last to
     * match.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.score);
    }

    protected Review(Parcel in) {
        super(in);
        this.score = in.readInt();
    }

    public static final Creator<Review> CREATOR = new Creator<Review>() {
        @Override
        public Review createFromParcel(Parcel source) {
            return new Review(source);
        }

        @Override
        public Review[] newArray(int size) {
            return new Review[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
