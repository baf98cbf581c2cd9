/*
 * Per-post comment counts from the comment service, split by source (feed, livefyre, facebook,
 * twitter) alongside a total. It implements Parcelable so instances can be flattened into a Parcel
 * and rebuilt. writeToParcel writes the six ints in a fixed order and the Parcel constructor reads
 * them back in that same order, so a new field must be added to both at the same position.
 */
package com.garrobex.mobile.engadget.livefyre;

import android.os.Parcel;
import android.os.Parcelable;

public class LiveFyreCommentsCount implements Parcelable {

    private int postId;
    private int feedCommentsAmount;
    private int livefyreCommentsAmount;
    private int totalCommentsAmount;
    private int facebookCommentsAmount;
    private int twitterCommentsAmount;

    /**
     * Used to regenerate the object.
     */
    public static final Parcelable.Creator<LiveFyreCommentsCount> CREATOR = new Parcelable.Creator<LiveFyreCommentsCount>() {
        // Delegates to the protected Parcel constructor, which reads the fields back.
        public LiveFyreCommentsCount createFromParcel(Parcel in) {
            return new LiveFyreCommentsCount(in);
        }

        public LiveFyreCommentsCount[] newArray(int size) {
            return new LiveFyreCommentsCount[size];
        }
    };

    /**
     * Leaves every count at 0; the parser then sets each field from the JSON.
     */
    public LiveFyreCommentsCount() {
    }

    public int getPostId() {
        return postId;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public int getFeedCommentsAmount() {
        return feedCommentsAmount;
    }

    public void setFeedCommentsAmount(int feedCommentsAmount) {
        this.feedCommentsAmount = feedCommentsAmount;
    }

    public int getLivefyreCommentsAmount() {
        return livefyreCommentsAmount;
    }

    public void setLivefyreCommentsAmount(int livefyreCommentsAmount) {
        this.livefyreCommentsAmount = livefyreCommentsAmount;
    }

    /**
     * Stored as received, not computed from the per-source counts.
     */
    public int getTotalCommentsAmount() {
        return totalCommentsAmount;
    }

    public void setTotalCommentsAmount(int totalCommentsAmount) {
        this.totalCommentsAmount = totalCommentsAmount;
    }

    public int getFacebookCommentsAmount() {
        return facebookCommentsAmount;
    }

    public void setFacebookCommentsAmount(int facebookCommentsAmount) {
        this.facebookCommentsAmount = facebookCommentsAmount;
    }

    public int getTwitterCommentsAmount() {
        return twitterCommentsAmount;
    }

    public void setTwitterCommentsAmount(int twitterCommentsAmount) {
        this.twitterCommentsAmount = twitterCommentsAmount;
    }

    @Override
    public int describeContents() {
        // 0 because the object carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(postId);
        out.writeInt(feedCommentsAmount);
        out.writeInt(livefyreCommentsAmount);
        out.writeInt(totalCommentsAmount);
        out.writeInt(facebookCommentsAmount);
        out.writeInt(twitterCommentsAmount);
    }

    /**
     * Reads must mirror writeToParcel; swapping two reads would, for example, put the facebook
     * count into the total.
     */
    protected LiveFyreCommentsCount(Parcel in) {
        setPostId(in.readInt());
        setFeedCommentsAmount(in.readInt());
        setLivefyreCommentsAmount(in.readInt());
        setTotalCommentsAmount(in.readInt());
        setFacebookCommentsAmount(in.readInt());
        setTwitterCommentsAmount(in.readInt());
    }

}
