/*
 * Holds one article entry as Gson fills it from the feed JSON, matching each private field to the
 * key with the same name, so renaming a field breaks the mapping. Getters return the raw values,
 * except two kinds: getGuid normalizes the identifier, and the two date methods turn feed date
 * strings into epoch milliseconds through one shared formatter.
 */
package com.garrobex.mobile.engadget.contenthub;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ArticleItem {//Entry from Feed
    
    /**
     * Expects English day and month names with a numeric zone offset; Locale.US keeps the name
     * parsing independent of the device language.
     */
    private static SimpleDateFormat dateFormatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
    
    private String title;
    
    private String link;
    
    private String description;
    
    private String guid;
    
    private String pubDate;
    
    private String dc_modified;
    
    private String postId;
    
    private String blogId;
    
    private String[] category;
    
    private MediaItem[] media_content;
    
    private SlideshowItem[] slideshow;
    
    private String dc_creator;
    private String dc_publisher;
    
    public String getTitle() {
        return title;
    }
    
    public String getDescription() {
        return description;
    }
    
    public String getLink() {
        return link;
    }
    
    /**
     * The slash is appended to the stored field, so later calls find it present and add no second
     * one; for "a b" the field becomes "a b/" and the result is "a%20b/".
     */
    public String getGuid() {
        if (!TextUtils.isEmpty(guid) && !guid.endsWith("/")) {
            guid+="/";
        }
        return guid == null ? null : guid.replace(" ", "%20");
    }
    
    public String getPubDate() {
        return pubDate;
    }
    
    public String getDc_modified() {
        return dc_modified;
    }
    
    public String getPostId() {
        return postId;
    }
    public String getBlogId() {
        return blogId;
    }
    
    /**
     * Date.getTime gives milliseconds since the epoch; text that does not match the pattern throws
     * ParseException.
     */
    public long getPubDateUnix() throws ParseException{
        return dateFormatter.parse(getPubDate()).getTime();
    }
    
    public long getModifiedDateUnix() throws ParseException{
        return dateFormatter.parse(getDc_modified()).getTime();
    }
    
    public String getDc_creator() {
        return dc_creator;
    }
    
    public String getDc_publisher() {
        return dc_publisher;
    }
    
    public String[] getCategory() {
        return category;
    }
    
    public MediaItem[] getMedia_content() {
        return media_content;
    }
    
    public SlideshowItem[] getSlideshow() {
        return slideshow;
    }
}
