/*
 * Holds one article's fields and derives display values as they are set: the title setter also
 * builds a shortened title, the thumbnail setter derives a main image url, and each date setter
 * fills month-day-year and time strings. Android Parcelable support writes the fields in one fixed
 * order, and the Parcel constructor reads them back in that same order, mostly through those
 * setters so the derived values are rebuilt. Categories and topics are lists owned by the object;
 * their setters copy elements into them rather than keeping the caller's list.
 */
package com.garrobex.mobile.engadget.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;

import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.engadget.livefyre.LiveFyreCommentsCount;
import com.garrobex.mobile.engadget.utils.UtilityMethods;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Article entry object
 */
@Deprecated
public class Article implements Parcelable {

    private static final String MAIN_IMAGE_KEY = "MAIN_IMAGE_KEY";
    private static final String PARAGRAPHS_KEY = "PARAGRAPHS_KEY";
    private static final String THUMBNAIL_KEY = "THUMBNAIL_KEY";


    protected int blogId;
    protected int postId;
    protected Spanned title;
    protected Spanned truncTitle;
    protected boolean isFeaturedArticle;
    protected String author;
    protected String link;
    protected String guid;
    protected boolean isGuidPermaLink;
    protected String thumbnail = "";
    protected String largeThumbnail;
    protected String mainImageUrl = "";
    protected String commentsURL = "";
    protected String description;
    protected Date date;
    protected String dateAsMonthDayYear;
    protected String dateTime;
    protected String rawDesc;
    protected List<String> contentParagraphs;
    /**
     * New articles are of the liveblog type unless setType changes it; the type travels through
     * the parcel as its enum name.
     */
    protected ArticleType type = ArticleType.liveblog;
    protected int numComments;
    protected LiveFyreCommentsCount articleCommentsCount;

    /**
     * Created eagerly, while topics is created on first use by getTopics; both getters also
     * recreate a missing list, so callers never receive null from them.
     */
    protected List<String> categories = new ArrayList<String>();

    protected List<String> topics;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the wire format: the Parcel constructor must read the same types in
     * the same sequence, so a field added or moved here must be mirrored there. The shortened
     * title, the date strings and the topics list are not written; they are rebuilt or left empty
     * on read.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title.toString());
        out.writeString(link);
        out.writeString(guid);
        // Written as a single byte, whereas the featured flag below is written as an int; the
        // reader uses readByte and readInt to match.
        out.writeByte((byte) (isGuidPermaLink ? 1 : 0));
        out.writeString(description);
        out.writeLong(date.getTime());
        out.writeString(rawDesc);
        out.writeList(getCategories());
        out.writeString(thumbnail.toString());
        out.writeString(commentsURL.toString());
        out.writeInt(numComments);
        out.writeString(author);
        out.writeString(largeThumbnail);
        out.writeString(mainImageUrl);
        out.writeInt(blogId);
        out.writeInt(postId);
        out.writeString(type.name());
        out.writeInt(isFeaturedArticle ? 1 : 0);
        out.writeParcelable(articleCommentsCount, flags);
    }

    public static final Creator<Article> CREATOR = new Creator<Article>() {
        @Override
        public Article createFromParcel(Parcel in) {
            return new Article(in);
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };

    public Article() {
    }

    /**
     * Going through setTitle, setDate and setThumbnail rebuilds the shortened title, the date
     * strings and a derived main image url from the parceled values.
     */
    protected Article(Parcel in) {
        setTitle(in.readString());
        setLink(in.readString());
        setGuid(in.readString());
        setIsGuidPermaLink(in.readByte() == 1 ? true : false);
        description = in.readString();
        Date date = new Date(in.readLong());
        setDate(date);
        rawDesc = in.readString();
        // Appends into the list the object already holds, which starts empty for a new instance.
        in.readList(getCategories(), String.class.getClassLoader());
        setThumbnail(in.readString());
        setCommentsUrl(in.readString());
        numComments = in.readInt();
        author = in.readString();
        largeThumbnail = in.readString();
        // Reading mainImageUrl after setThumbnail replaces the url that setThumbnail derived, so
        // the written value wins.
        mainImageUrl = in.readString();
        blogId = in.readInt();
        postId = in.readInt();
        // valueOf needs the exact constant name that writeToParcel stored with name().
        setType(ArticleType.valueOf(in.readString()));
        setIsFeaturedArticle(in.readInt() == 1 ? true : false);
        setArticleCommentsCount((LiveFyreCommentsCount) in.readParcelable(LiveFyreCommentsCount.class.getClassLoader()));
    }


    /** Getters and Setters go below here**/
    public String getTitle() {
        return title.toString();
    }

    public String getTruncTitle() {
        return truncTitle.toString();
    }

    /**
     * A null title leaves both the title and the shortened title unchanged. The full title is
     * trimmed and HTML-decoded; the shortened one is cut from the untrimmed string, so an
     * 80-character title becomes its first 75 characters plus "..." (78 characters) before
     * decoding, while a title of 75 characters or fewer is used as is.
     */
    public void setTitle(String title) {
        if (title != null) {
            this.title = Html.fromHtml(title.trim());
            int len = 75;
            String trunc = title;
            if (trunc.length() > len) {
                trunc = trunc.substring(0, len);
                trunc += "...";
            }
            truncTitle = Html.fromHtml(trunc);
        }
    }


    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author.trim();
    }

    public String getLinkString() {
        return (link != null) ? link.toString() : "";
    }

    public String getLink() {
        return link;
    }


    public void setLink(String link) {
        this.link = link;
    }

    /**
     * When no guid was set, the link is copied into guid and that copy is returned from then on,
     * even if the link later changes; if the link is also null, null is returned and the fallback
     * is tried again next call.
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

    public void setIsGuidPermaLink(boolean value) {
        this.isGuidPermaLink = value;
    }

    public boolean isGuidPermaLink() {
        return this.isGuidPermaLink;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * Also overwrites mainImageUrl with a url derived from the thumbnail, so setMainImageUrl must
     * come afterwards to keep a different main image.
     */
    public void setThumbnail(String link) {
        thumbnail = link;
        setMainImageUrlUsingThumbUrl(link);
    }

    public String getLargeThumbnail() {
        return largeThumbnail;
    }

    public void setLargeThumbnail(String val) {
        largeThumbnail = val;
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }

    public void setMainImageUrl(String link) {
        mainImageUrl = link;
    }

    // Derives the full-size image url by cutting the "_thumbnail" part and keeping the extension
    public void setMainImageUrlUsingThumbUrl(String thumbUrl) {
        // Everything from the first "_thumbnail" onwards is replaced by the extension taken at the
        // last dot, e.g. "img/pic_thumbnail_small.png" gives "img/pic.png"; a url without
        // "_thumbnail" is used unchanged, and a null or empty one clears the main image url.
        if (!StringUtil.isNullOrEmpty(thumbUrl)) {
            String ext = thumbUrl.substring(thumbUrl.lastIndexOf("."), thumbUrl.length());
            String thumbnail = "_thumbnail";
            if (thumbUrl.indexOf(thumbnail) > -1) {
                mainImageUrl = thumbUrl.substring(0, thumbUrl.indexOf(thumbnail)) + ext;
            } else {
                mainImageUrl = thumbUrl;
            }
        } else {
            mainImageUrl = "";
        }
    }

    public int getNumComments() {
        return numComments;
    }

    public void setNumComments(String no) {
        numComments = Integer.parseInt(no);
    }

    public void setNumComments(int no) {
        numComments = no;
    }

    public String getCommentsUrl() {
        return commentsURL;
    }

    public void setCommentsUrl(String link) {
        commentsURL = link;
    }

    public String getDescription() {
        return description;
    }

    public void setDescriptionWithoutThumbnail(String description) {
        this.description = description.trim();
    }

    public void setDescription(String description) {
        this.description = description.trim();
    }

    public Date getDate() {
        return date;
    }

    /**
     * Recomputes the month-day-year and time strings from the new date through UtilityMethods.
     */
    public void setDate(Date date) {
        this.date = date;
        dateAsMonthDayYear = UtilityMethods.getMonthDayYearDateString(date);
        dateTime = UtilityMethods.getTimeString(date);
    }

    /**
     * Only the text before the first space is handed to UtilityMethods.formatDate; input without a
     * space is passed whole. The two display strings are then rebuilt from the parsed date, as in
     * the Date overload.
     */
    public void setDate(String dateStr) {
        date = UtilityMethods.formatDate(dateStr.indexOf(" ") > -1 ? dateStr.substring(0, dateStr.indexOf(" ")) : dateStr);
        dateAsMonthDayYear = UtilityMethods.getMonthDayYearDateString(date);
        dateTime = UtilityMethods.getTimeString(date);
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getDateAsMonthDayYear() {
        return dateAsMonthDayYear;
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
     * Copies the given elements into the existing list, so later changes to the caller's list do
     * not reach this article.
     */
    public void setCategories(List<String> categories) {
        getCategories().clear();
        getCategories().addAll(categories);
    }

    public void addCategory(String category) {
        getCategories().add(category);
    }


    public List<String> getTopics() {
        if (topics == null) {
            topics = new ArrayList<String>();
        }
        return topics;
    }

    /**
     * Unlike setCategories, a null argument is accepted and leaves the topics list empty.
     */
    public void setTopics(List<String> topics) {
        getTopics().clear();
        if (topics != null) {
            getTopics().addAll(topics);
        }
    }

    public void addTopic(String topic) {
        getTopics().add(topic);
    }

    public int getPostId() {
        return this.postId;
    }

    /**
     * A null or empty string leaves the current post id unchanged; other text is parsed with
     * Integer.parseInt.
     */
    public void setPostId(String no) {
        if (!StringUtil.isNullOrEmpty(no)) {
            this.postId = Integer.parseInt(no);
        }
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public int getBlogId() {
        return this.blogId;
    }

    public void setBlogId(String no) {
        this.blogId = Integer.parseInt(no);
    }

    public void setBlogId(int postId) {
        this.blogId = postId;
    }

    public String getRawDesc() {
        return this.rawDesc;
    }

    public void setRawDesc(String rawDesc) {
        this.rawDesc = rawDesc;
    }

    public void setType(ArticleType type) {
        this.type = type;
    }

    public ArticleType getType() {
        return type;
    }

    public void setArticleCommentsCount(LiveFyreCommentsCount articleCommentsCount) {
        this.articleCommentsCount = articleCommentsCount;
    }

    public LiveFyreCommentsCount getArticleCommentsCount() {
        return articleCommentsCount;
    }


    @Override
    public String toString() {
        return title.toString();
    }

    public static enum ArticleType {
        liveblog,
        oldliveblog
    }
}
