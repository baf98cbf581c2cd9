/*
 * Carries one article for display and for passing between Android components as a Parcelable.
 * Values come in through setters, some of which trim their input. Categories and tags are lists
 * created on first access, and their setters copy into them rather than replace them. Only title,
 * description, link, author, guid, publication date, article id and publisher travel through a
 * Parcel, in the same order on write and read. Media items, lists, snippet and the read, saved,
 * favorite and featured flags are not carried.
 */
package com.garrobex.mobile.engadget.contenthub;

import android.os.Parcel;
import android.os.Parcelable;

import com.garrobex.mobile.core.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ContenthubArticleFeed implements Parcelable {/* parcelable for passing the object between activities */


    protected List<String> categories;

    protected String snippet;

    protected String statistics;

    protected String related;

    protected String credit;

    protected String author;

    /**
     * Starts as an empty string rather than null, so getCommentsUrl returns "" until
     * setCommentsUrl is called.
     */
    protected String commentsURL = "";

    protected String link;

    /**
     * Publication time as a long; it is parceled right after guid.
     */
    public long pubDate;

    protected String publisher;

    protected String title;

    protected String description;

    protected long articleId;

    protected boolean isFavoriteArticle;

    protected boolean isSavedArticle;

    protected boolean isReadArticle;

    protected boolean isFeaturedArticle;

    protected long updDate;

    protected List<String> tags;

    protected String mainImageUrl;

    protected String guid;

    protected List<ContenthubMediaItem> mediaItems;

    public ContenthubArticleFeed() {
        mediaItems = new ArrayList<ContenthubMediaItem>();
    }

    /**
     * Reads in exactly the order writeToParcel writes; adding or moving a field on one side only
     * shifts every later value.
     */
    protected ContenthubArticleFeed(Parcel in) {
        title = in.readString();
        description = in.readString();
        link = in.readString();
        author = in.readString();
        guid = in.readString();
        pubDate = in.readLong();
        articleId = in.readLong();
        publisher = in.readString();
    }

    public String getTitle() {
        return title.toString();
    }

    /**
     * Returns its argument, so a caller can assign the title and use it in one expression.
     */
    public String setTitle(String ptitle) {
        title = ptitle;
        return ptitle;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Trims surrounding whitespace before storing, so the argument must not be null; setAuthor
     * works the same way.
     */
    public void setDescription(String description) {
        this.description = description.trim();
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author.trim();
    }

    /**
     * When no guid was set, copies link into guid and keeps it, so later calls return that value
     * even if link changes afterwards.
     */
    public String getGuid() {
        if (guid == null) {
            guid = link;
        }
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * @return Article published date in long format
     */
    public long getPublishedDate() {
        return pubDate;
    }

    public long setPublishedDate(long time) {
        pubDate = time;
        return time;
    }

    public long getArticleId() {
        return articleId;
    }

    /**
     * Null or empty text leaves the current id unchanged; other text is parsed as a decimal long,
     * so "42" gives 42, and non-numeric text throws NumberFormatException.
     */
    public void setArticleId(String no) {
        if (!StringUtil.isNullOrEmpty(no)) {
            articleId = Long.parseLong(no);
        }
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String pub) {
        publisher = pub;
    }

    public List<ContenthubMediaItem> getMediaItems() {
        return mediaItems;
    }

    public void setMediaItems(List<ContenthubMediaItem> items) {
        mediaItems = items;
    }

    public void setIsFeaturedArticle(boolean value) {
        isFeaturedArticle = value;
    }

    public boolean isFeaturedArticle() {
        return isFeaturedArticle;
    }

    public List<String> getCategories() {
        if (categories == null) {
            categories = new ArrayList<String>();
        }
        return categories;
    }

    /**
     * Clears and refills this article's own list instead of keeping the caller's list, so later
     * changes to the argument do not reach this article; setTags does the same.
     */
    public void setCategories(List<String> categories) {
        getCategories().clear();
        getCategories().addAll(categories);
    }

    public void addCategory(String category) {
        getCategories().add(category);
    }

    /**
     * Created on first access, so callers never see null and addTag works before any setTags.
     */
    public List<String> getTags() {
        if(tags == null) {
            tags = new ArrayList<String>();
        }
        return tags;
    }

    public void setTags(List<String> topics) {
        getTags().clear();
        getTags().addAll(topics);
    }

    public void addTag(String topic) {
        getTags().add(topic);
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public long getUpdatedDate() {
        return updDate;
    }

    public String getStatistics() {
        return statistics;
    }

    public void setStatistics(String stat) {
        statistics = stat;
    }

    public String getRelated() {
        return related;
    }

    public void setRelated(String prelated) {
        related = prelated;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String cre) {
        credit = cre;
    }

    public void setIsSavedArticle(boolean value) {
        isSavedArticle = value;
    }

    public boolean isSavedArticle() {
        return isSavedArticle;
    }

    public void setIsFavoriteArticle(boolean value) {
        isFavoriteArticle = value;
    }

    public boolean isFavoriteArticle() {
        return isFavoriteArticle;
    }

    public void setIsReadArticle(boolean value) {
        isReadArticle = value;
    }

    public boolean isReadArticle() {
        return isReadArticle;
    }

    @Override
    public String toString() {
        return title.toString();
    }

    // Parcelable implementers ---------------------------------

    @Override
    public int describeContents() {
        // Zero means the parceled data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Written in the order the Parcel constructor reads. guid is taken from the field, not
        // from getGuid, so a guid never set or derived is written as null.
        out.writeString(title.toString());
        out.writeString(description);
        out.writeString(link);
        out.writeString(author);
        out.writeString(guid);
        out.writeLong(pubDate);
        out.writeLong(articleId);
        out.writeString(publisher);
    }

    /**
     * Android finds this static field by the name CREATOR and uses it to rebuild instances and
     * arrays from a Parcel.
     */
    public static final Parcelable.Creator<ContenthubArticleFeed> CREATOR = new Parcelable.Creator<ContenthubArticleFeed>() {
        @Override
        public ContenthubArticleFeed createFromParcel(Parcel in) {
            return new ContenthubArticleFeed(in);
        }

        @Override
        public ContenthubArticleFeed[] newArray(int size) {
            return new ContenthubArticleFeed[size];
        }
    };

    // ---------------------------------------------------------

    public void setArticleMainImageUrl(String url) {
        mainImageUrl = url;
    }

    /**
     * @return Article main image URL
     */
    public String getArticleMainImageUrl() {
        return mainImageUrl;
    }

    public String getCommentsUrl() {
        return commentsURL;
    }
    
    public void setCommentsUrl(String link) {
        commentsURL = link;
    }
}
