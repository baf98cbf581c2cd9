/*
 * Holds one video's metadata and keeps a formatted text copy of its upload and publish times. Each
 * time can be set from a string or long of seconds or from a Date; the string and long setters
 * funnel into the Date setter, which stores the Date and refreshes the formatted string using
 * DATE_FORMAT. Parcelable support writes the fields in a fixed order, and the Parcel constructor
 * reads them back in that order, rebuilding the formatted times rather than storing them.
 */
package com.garrobex.mobile.engadget.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.engadget.utils.UtilityMethods;

import java.util.Date;

/**
 * ViddlerVideo object
 */
@Deprecated
public class ViddlerVideo implements Parcelable {


    /**
     * Pattern passed to UtilityMethods.getFormatedDate for both formatted time strings.
     */
    private static final String DATE_FORMAT = "MMM dd, yyyy h:mma";
    /**
     * Multiplier from the seconds taken by the long and string setters to the milliseconds Date
     * expects; because the seconds argument is a long, the product is computed in long arithmetic,
     * so 1,400,000,000 seconds becomes 1,400,000,000,000 ms without int overflow.
     */
    private static final int MILLISECONDS = 1000;

    private String id;
    private String status;
    private String author;
    private String title;
    private Date uploadTime;
    private String uploadTimeFormatted;
    private Date publishTime;
    private String publishTimeFormatted;
    private int length;
    private String description;
    private String webUrl;
    private String thumbnailUrl;
    private String thumbnailVersion;
    private String videoSource;
    private int viewCount;
    private int impressionCount;
    private int favoriteCount;
    private int commentCount;
    private String displayRatio;


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order and types written here must match the reads in the Parcel constructor one for one.
     * The two times are written as millisecond values from getTime(); the formatted strings are
     * not written.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(status);
        out.writeString(author);
        out.writeString(title);
        out.writeLong(uploadTime.getTime());
        out.writeLong(publishTime.getTime());
        out.writeInt(length);
        out.writeString(description);
        out.writeString(webUrl);
        out.writeString(thumbnailUrl);
        out.writeString(thumbnailVersion);
        out.writeString(videoSource);
        out.writeInt(viewCount);
        out.writeInt(impressionCount);
        out.writeInt(favoriteCount);
        out.writeInt(commentCount);
        out.writeString(displayRatio);
    }

    public static final Creator<ViddlerVideo> CREATOR = new Creator<ViddlerVideo>() {
        @Override
        public ViddlerVideo createFromParcel(Parcel in) {
            return new ViddlerVideo(in);
        }

        @Override
        public ViddlerVideo[] newArray(int size) {
            return new ViddlerVideo[size];
        }
    };

    public ViddlerVideo() {
    }

    protected ViddlerVideo(Parcel in) {
        id = in.readString();
        status = in.readString();
        author = in.readString();
        title = in.readString();
        // The value is milliseconds from getTime(), so it goes to the Date setters directly.
        setUploadTime(new Date(in.readLong()));
        setPublishTime(new Date(in.readLong()));
        length = in.readInt();
        description = in.readString();
        webUrl = in.readString();
        thumbnailUrl = in.readString();
        thumbnailVersion = in.readString();
        videoSource = in.readString();
        viewCount = in.readInt();
        impressionCount = in.readInt();
        favoriteCount = in.readInt();
        commentCount = in.readInt();
        displayRatio = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getUploadTime() {
        return uploadTime;
    }

    /**
     * A null or empty string means the current time is used. Otherwise the text is read as a count
     * of seconds, so Long.valueOf throws NumberFormatException for non-numeric text, and the value
     * passes through the long overload into the Date setter.
     */
    public void setUploadTime(String uploadTimeInSecs) {
        if(StringUtil.isNullOrEmpty(uploadTimeInSecs)) {
            setUploadTime(new Date());
        } else {
            setUploadTime(Long.valueOf(uploadTimeInSecs));
        }
    }

    /**
     * Converts seconds to milliseconds, e.g. 90 seconds gives a Date 90,000 ms after the epoch.
     */
    public void setUploadTime(long uploadTimeInSecs) {
        setUploadTime(new Date(MILLISECONDS * uploadTimeInSecs));
    }

    /**
     * Every upload time setter ends here, so uploadTimeFormatted is refreshed whenever uploadTime
     * changes through a setter.
     */
    public void setUploadTime(Date uploadTime) {
        this.uploadTime = uploadTime;
        setUploadTimeFormatted(this.uploadTime);
    }

    /**
     * Public, so callers can set the formatted text from any Date without changing uploadTime
     * itself.
     */
    public void setUploadTimeFormatted(Date uploadTime) {
        this.uploadTimeFormatted = UtilityMethods.getFormatedDate(uploadTime, DATE_FORMAT);
    }

    public String getUploadTimeFormatted() {
        return uploadTimeFormatted;
    }

    public Date getPublishTime() {
        return publishTime;
    }

    /**
     * Same rules as setUploadTime(String): null or empty means the current time, otherwise a whole
     * number of seconds.
     */
    public void setPublishTime(String publishTimeInSecs) {
        if(StringUtil.isNullOrEmpty(publishTimeInSecs)) {
            setPublishTime(new Date());
        } else {
            setPublishTime(Long.valueOf(publishTimeInSecs));
        }
    }

    public void setPublishTime(long publishTimeInSecs) {
        setPublishTime(new Date(MILLISECONDS * publishTimeInSecs));
    }

    /**
     * Every publish time setter ends here, which keeps publishTimeFormatted in step with
     * publishTime.
     */
    public void setPublishTime(Date publishTime) {
        this.publishTime = publishTime;
        setPublishTimeFormatted(this.publishTime);
    }

    public void setPublishTimeFormatted(Date publishTime) {
        this.publishTimeFormatted = UtilityMethods.getFormatedDate(publishTime, DATE_FORMAT);
    }

    public String getPublishTimeFormatted() {
        return publishTimeFormatted;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getThumbnailVersion() {
        return thumbnailVersion;
    }

    public void setThumbnailVersion(String thumbnailVersion) {
        this.thumbnailVersion = thumbnailVersion;
    }

    public String getVideoSource() {
        return videoSource;
    }

    public void setVideoSource(String videoSource) {
        this.videoSource = videoSource;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getImpressionCount() {
        return impressionCount;
    }

    public void setImpressionCount(int impressionCount) {
        this.impressionCount = impressionCount;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public String getDisplayRatio() {
        return displayRatio;
    }

    public void setDiaplyRatio(String displayRatio) {
        this.displayRatio = displayRatio;
    }


    @Override
    public String toString() {
        return this.title;
    }
}
