/*
 * Gson fills a Content from article JSON by the serialized names, and the Parcel pair lets a block
 * pass between Android components. Nested blocks recurse: components is a list of ContentList,
 * each itself a list of Content, and items holds SlideshowItem objects that each wrap a Content of
 * their own. writeToParcel and the Parcel constructor must stay in step field by field, because a
 * Parcel is read by position, with no names.
 */
package com.garrobex.mobile.engadget.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One block of an article body, or a featured image or media, or a via / source / coverage link.
 * The type says which fields are set: "paragraph" and "header" carry text, "image" url, caption
 * and credit, "video" hash and thumbnail, "embedded_video" source, url or hash, "list" and
 * "blockquote" components, "slideshow" title and items, "review_card" the product fields, "tweet"
 * tweet_id.
 */
public class Content implements Parcelable {

    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("text")
    @Expose
    private String text;
    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("caption")
    @Expose
    private String caption;
    @SerializedName("credit")
    @Expose
    private String credit;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("hash")
    @Expose
    private String hash;
    @SerializedName("source")
    @Expose
    private String source;
    @SerializedName("thumbnail")
    @Expose
    private String thumbnail;
    @SerializedName("components")
    @Expose
    private List<ContentList> components;
    @SerializedName("items")
    @Expose
    private List<SlideshowItem> items;
    @SerializedName("company")
    @Expose
    private String company;
    @SerializedName("product")
    @Expose
    private String product;
    @SerializedName("price")
    @Expose
    private String price;
    /**
     * A primitive, so a block with no score field reads 0, not null.
     */
    @SerializedName("score")
    @Expose
    private int score;
    @SerializedName("summary")
    @Expose
    private String summary;
    @SerializedName("buylink")
    @Expose
    private String buylink;
    @SerializedName("pros")
    @Expose
    private List<String> pros;
    @SerializedName("cons")
    @Expose
    private List<String> cons;
    /**
     * Kept as a string, so the id is carried as given instead of being parsed as a number.
     */
    @SerializedName("tweet_id")
    @Expose
    private String tweetId;

    /**
     * Sets only the type; every other field stays null, and score stays 0.
     */
    public Content(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getCaption() {
        return caption;
    }

    public String getCredit() {
        return credit;
    }

    public String getTitle() {
        return title;
    }

    public String getHash() {
        return hash;
    }

    public String getSource() {
        return source;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * Treats a missing list and an empty one alike, so callers need not check for null before
     * rendering bullets.
     */
    public boolean hasComponents() {
        return components != null && !components.isEmpty();
    }

    public List<ContentList> getComponents() {
        return components;
    }

    public List<SlideshowItem> getItems() {
        return items;
    }

    public String getCompany() {
        return company;
    }

    public String getProduct() {
        return product;
    }

    public String getPrice() {
        return price;
    }

    public int getScore() {
        return score;
    }

    public String getSummary() {
        return summary;
    }

    public String getBuylink() {
        return buylink;
    }

    public List<String> getPros() {
        return pros;
    }

    public List<String> getCons() {
        return cons;
    }

    public String getTweetId() {
        return tweetId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order must match Content(Parcel). Components are written as their count (-1 for
     * none) followed by one typed list each.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.text);
        dest.writeString(this.url);
        dest.writeString(this.caption);
        dest.writeString(this.credit);
        dest.writeString(this.title);
        dest.writeString(this.hash);
        dest.writeString(this.source);
        dest.writeString(this.thumbnail);
        // -1 marks a null list so the reader can tell it from an empty one (count 0). For example,
        // two bullets write 2 followed by two typed lists.
        if (this.components == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(this.components.size());
            for (ContentList component : this.components) {
                // Each ContentList is a list of Content, so writeTypedList calls writeToParcel for
                // every nested block.
                dest.writeTypedList(component);
            }
        }
        // writeTypedList writes a null list as -1, and createTypedArrayList reads that back as
        // null.
        dest.writeTypedList(this.items);
        dest.writeString(this.company);
        dest.writeString(this.product);
        dest.writeString(this.price);
        dest.writeInt(this.score);
        dest.writeString(this.summary);
        dest.writeString(this.buylink);
        // writeStringList and createStringArrayList pair the same way, so null pros or cons stay
        // null.
        dest.writeStringList(this.pros);
        dest.writeStringList(this.cons);
        dest.writeString(this.tweetId);
    }

    protected Content(Parcel in) {
        this.type = in.readString();
        this.text = in.readString();
        this.url = in.readString();
        this.caption = in.readString();
        this.credit = in.readString();
        this.title = in.readString();
        this.hash = in.readString();
        this.source = in.readString();
        this.thumbnail = in.readString();
        int componentCount = in.readInt();
        // A negative count leaves components null, matching a null list on the writing side; a
        // count of 0 gives an empty list.
        if (componentCount >= 0) {
            this.components = new ArrayList<>();
            for (int i = 0; i < componentCount; i++) {
                ContentList component = new ContentList();
                // readTypedList fills the given list through Content.CREATOR, which calls this
                // constructor again for each nested block.
                in.readTypedList(component, Content.CREATOR);
                this.components.add(component);
            }
        }
        // Read right after the components, in the same position writeToParcel wrote them.
        this.items = in.createTypedArrayList(SlideshowItem.CREATOR);
        this.company = in.readString();
        this.product = in.readString();
        this.price = in.readString();
        this.score = in.readInt();
        this.summary = in.readString();
        this.buylink = in.readString();
        this.pros = in.createStringArrayList();
        this.cons = in.createStringArrayList();
        this.tweetId = in.readString();
    }

    /**
     * Android looks up this static CREATOR by name to rebuild a Content from a Parcel, including
     * the nested reads above.
     */
    public static final Creator<Content> CREATOR = new Creator<Content>() {
        @Override
        public Content createFromParcel(Parcel source) {
            return new Content(source);
        }

        @Override
        public Content[] newArray(int size) {
            return new Content[size];
        }
    };
}
