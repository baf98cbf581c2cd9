/*
 * Holds one article post on top of Post's shared fields, filled by Gson from JSON, from a database
 * row, or from a Parcel. The Cursor constructor reads flat columns for scalars and JSON-text
 * columns for nested Content objects and lists, decoding them with ApiClient.gson. The Parcel
 * constructor and writeToParcel must read and write the same fields in the same order, each after
 * the Post part handled by super. compressImage rewrites image URLs so the requested image quality
 * is served.
 */
package com.garrobex.mobile.engadget.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.garrobex.mobile.engadget.api.ApiClient;
import com.garrobex.mobile.engadget.utils.EngadgetUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class Article extends Post implements Parcelable {

    @SerializedName("featured_length")
    @Expose
    protected boolean isFeaturedLength;
    @SerializedName("has_slideshow")
    @Expose
    protected boolean hasSlideshow;
    @SerializedName("excerpt")
    @Expose
    protected String excerpt;
    @SerializedName("authors")
    @Expose
    protected String authors;
    @SerializedName("featured_image")
    @Expose
    protected Content featuredImage;
    @SerializedName("featured_category")
    @Expose
    protected String featuredCategory;
    @SerializedName("content")
    @Expose
    protected List<Content> content;
    @SerializedName("tags")
    @Expose
    protected String[] tags;
    @SerializedName("video_in_river")
    @Expose
    protected VideoInRiver videoInRiver;
    @SerializedName("featured_media")
    @Expose
    protected Content featuredMedia;
    @SerializedName("source")
    @Expose
    private List<Content> source;
    @SerializedName("via")
    @Expose
    private List<Content> via;
    @SerializedName("coverage")
    @Expose
    private List<Content> coverage;

    /**
     * The no-arg constructor, which Gson also uses for JSON-built instances, sets the post type to
     * article.
     */
    public Article() {
        setType("article");
    }

    public boolean isFeaturedLength() {
        return isFeaturedLength;
    }

    public void setFeaturedLength(boolean featuredLength) {
        isFeaturedLength = featuredLength;
    }

    public boolean hasSlideshow() {
        return hasSlideshow;
    }

    public void setHasSlideshow(boolean hasSlideshow) {
        this.hasSlideshow = hasSlideshow;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public void setExcerpt(String excerpt) {
        this.excerpt = excerpt;
    }

    public String getAuthors() {
        return authors;
    }

    public void setAuthors(String authors) {
        this.authors = authors;
    }

    public Content getFeaturedImage() {
        return featuredImage;
    }

    /**
     * Returns the featured image URL rewritten by compressImage for the given quality;
     * featuredImage must be set, since its URL is read without a null check.
     */
    public String getFeaturedImage(String quality) {
        return compressImage(featuredImage.getUrl(), quality);
    }

    /**
     * Returns null for a null URL; otherwise it applies the requested quality in up to two steps,
     * inserting the quality string, such as "70", verbatim into the path.
     */
    public static String compressImage(String imageUrl, String quality) {
        if (imageUrl != null) {
            // Only non-GIF URLs under the matched storage path are wrapped in the image service
            // prefix that asks for a JPEG at the given quality; GIF URLs are left unwrapped.
            if (imageUrl.contains("media-cdn.example/hss/storage/midas/")
                    && !imageUrl.contains(".gif")) {
                imageUrl = "http://o.media-cdn.example/dims-shared/dims3/GLOB/format/jpg/quality/"
                        + quality + "/" + imageUrl;
            }

            // Any quality/85 segment is swapped for the requested value, so with quality "60",
            // .../quality/85/img.jpg becomes .../quality/60/img.jpg; URLs without that segment
            // pass through unchanged.
            imageUrl = imageUrl.replace("quality/85", "quality/" + quality);
        }
        return imageUrl;
    }

    public void setFeaturedImage(Content featuredImage) {
        this.featuredImage = featuredImage;
    }

    public String getFeaturedCategory() {
        return featuredCategory;
    }

    public void setFeaturedCategory(String featuredCategory) {
        this.featuredCategory = featuredCategory;
    }

    public List<Content> getContent() {
        return content;
    }

    public void setContent(List<Content> content) {
        this.content = content;
    }

    public String[] getTags() {
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public VideoInRiver getVideoInRiver() {
        return videoInRiver;
    }

    public void setVideoInRiver(VideoInRiver videoInRiver) {
        this.videoInRiver = videoInRiver;
    }

    public Content getFeaturedMedia() {
        return featuredMedia;
    }

    public void setFeatured_media(Content featured_media) {
        this.featuredMedia = featured_media;
    }

    public List<Content> getSource() {
        return source;
    }

    public void setSource(List<Content> source) {
        this.source = source;
    }

    public List<Content> getVia() {
        return via;
    }

    public void setVia(List<Content> via) {
        this.via = via;
    }

    public List<Content> getCoverage() {
        return coverage;
    }

    public void setCoverage(List<Content> coverage) {
        this.coverage = coverage;
    }

    /**
     * True whenever a VideoInRiver object is attached; the Cursor constructor attaches one only
     * when the row has a vir type.
     */
    public boolean isVideoInRiver() {
        return videoInRiver != null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes Post's fields first via super, then this class's fields in a fixed order that
     * Article(Parcel) reads back one for one. Adding, removing or reordering a field here needs
     * the same change there, or every later field is read from the wrong position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Each flag is stored as a byte, 1 or 0, and read back as true when nonzero.
        dest.writeByte((byte) (isFeaturedLength ? 1 : 0));
        dest.writeByte((byte) (hasSlideshow ? 1 : 0));
        dest.writeString(this.excerpt);
        dest.writeString(this.authors);
        dest.writeParcelable(this.featuredImage, flags);
        dest.writeString(this.featuredCategory);
        dest.writeTypedList(this.content);
        dest.writeStringArray(this.tags);
        dest.writeParcelable(this.videoInRiver, flags);
        dest.writeParcelable(this.featuredMedia, flags);
        dest.writeTypedList(this.source);
        dest.writeTypedList(this.via);
        dest.writeTypedList(this.coverage);
    }

    /**
     * Builds an article from a database row; every named column must be present, because
     * getColumnIndexOrThrow throws IllegalArgumentException for a missing one.
     */
    public Article(Cursor cursor) {
        super(cursor);

        // Any nonzero integer in the flag columns counts as true, and only 0 counts as false.
        if (cursor.getInt(cursor.getColumnIndexOrThrow("post_article_is_featured_length")) == 0) {
            this.isFeaturedLength = false;
        } else {
            this.isFeaturedLength = true;
        }
        if (cursor.getInt(cursor.getColumnIndexOrThrow("post_article_has_slideshow")) == 0) {
            this.hasSlideshow = false;
        } else {
            this.hasSlideshow = true;
        }

        this.excerpt = cursor.getString(cursor.getColumnIndexOrThrow("post_article_excerpt"));
        this.authors = cursor.getString(cursor.getColumnIndexOrThrow("post_article_authors"));
        // Nested objects and lists are stored as JSON text and parsed back with ApiClient.gson;
        // the list columns need a TypeToken so Gson builds a List of Content rather than untyped
        // maps.
        this.featuredImage = ApiClient.gson.fromJson(cursor.getString(cursor.getColumnIndexOrThrow("post_article_featured_image_content_string")), Content.class);
        this.featuredCategory = cursor.getString(cursor.getColumnIndexOrThrow("post_article_featured_category"));
        this.content = ApiClient.gson.fromJson(cursor.getString(cursor.getColumnIndexOrThrow("post_article_content_string")), new TypeToken<List<Content>>() {
        }.getType());
        // Tags are kept as one string in the row and converted back into an array by
        // EngadgetUtils.
        this.tags = EngadgetUtils.convertStringToStringArray(cursor.getString(cursor.getColumnIndexOrThrow("post_article_tags")));
        // The three vir columns are read only when the type column is non-null, so a row without a
        // type leaves videoInRiver null and isVideoInRiver false.
        if (cursor.getString(cursor.getColumnIndexOrThrow("post_article_vir_type")) != null) {
            this.setVideoInRiver(new VideoInRiver(cursor.getString(cursor.getColumnIndexOrThrow("post_article_vir_type")),
                    cursor.getString(cursor.getColumnIndexOrThrow("post_article_vir_hash")),
                    cursor.getString(cursor.getColumnIndexOrThrow("post_article_vir_thumbnail"))));
        }
        this.featuredMedia = ApiClient.gson.fromJson(cursor.getString(cursor.getColumnIndexOrThrow("post_article_featured_media_content_string")), Content.class);
        this.source = ApiClient.gson.fromJson(cursor.getString(cursor.getColumnIndexOrThrow("post_article_source_content_string")),
                new TypeToken<List<Content>>() {
                }.getType());
        this.via = ApiClient.gson.fromJson(cursor.getString(cursor.getColumnIndexOrThrow("post_article_via_content_string")),
                new TypeToken<List<Content>>() {
                }.getType());
        this.coverage = ApiClient.gson.fromJson(cursor.getString(cursor.getColumnIndexOrThrow("post_article_coverage_content_string")),
                new TypeToken<List<Content>>() {
                }.getType());
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them, after super has consumed the
     * Post part.
     */
    protected Article(Parcel in) {
        super(in);
        this.isFeaturedLength = in.readByte() != 0;
        this.hasSlideshow = in.readByte() != 0;
        this.excerpt = in.readString();
        this.authors = in.readString();
        this.featuredImage = in.readParcelable(Content.class.getClassLoader());
        this.featuredCategory = in.readString();
        // Typed lists are rebuilt with Content.CREATOR to match writeTypedList, while single
        // objects use readParcelable to match writeParcelable.
        this.content = in.createTypedArrayList(Content.CREATOR);
        this.tags = in.createStringArray();
        this.videoInRiver = in.readParcelable(VideoInRiver.class.getClassLoader());
        this.featuredMedia = in.readParcelable(Content.class.getClassLoader());
        this.source = in.createTypedArrayList(Content.CREATOR);
        this.via = in.createTypedArrayList(Content.CREATOR);
        this.coverage = in.createTypedArrayList(Content.CREATOR);
    }

    /**
     * Lets Android recreate an Article from a Parcel through the protected Parcel constructor.
     */
    public static final Creator<Article> CREATOR = new Creator<Article>() {
        @Override
        public Article createFromParcel(Parcel source) {
            return new Article(source);
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };
}
