/*
 * Collects the remote addresses the app reads. These are two image-service prefixes, a proxy
 * endpoint, a sponsor info document, and arrays of feed addresses for featured stories,
 * categories, articles, podcasts, videos and galleries. In the one-dimensional arrays the same
 * position picks the same site variant, and each has four entries. The tablet gallery table is
 * two-dimensional, with a row for each of those four positions.
 */
package com.garrobex.mobile.engadget.utils;

public final class FeedData {
	 
    /**
     * Both image prefixes end in a slash, so any text joined after them begins a new path segment.
     */
    public static final String dimsResize = "http://o.imagecdn.example/dims-global/dims3/GLOB/resize/";
    public static final String dimsThumb = "http://o.imagecdn.example/dims-global/dims3/GLOB/thumbnail/";
    public static final String proxyfeed = "http://apps.portal.example/android/proxy_widget.php";
    
    /**
     * Positions 0 and 3 use the main host in every array. The articles array is the only one whose
     * position 3 differs from position 0, by adding a tag query.
     */
    public static final String[] featuredFeed={"http://www.technews.example/iphone_featured_rss.xml", "http://mobile.technews.example/iphone_featured_rss.xml", "http://hd.technews.example/iphone_featured_rss.xml", "http://www.technews.example/iphone_featured_rss.xml"};
    public static final String[] categoryFeed={"http://www.technews.example/iphone_supertags.xml", "http://mobile.technews.example/iphone_supertags.xml", "http://hd.technews.example/iphone_supertags.xml", "http://www.technews.example/iphone_supertags.xml"};
    public static final String[] articlesFeed={"http://www.technews.example/iphone_rss.xml", "http://mobile.technews.example/iphone_rss.xml", "http://hd.technews.example/iphone_rss.xml", "http://www.technews.example/iphone_rss.xml?tag=@alt"};
    public static final String[] podcastFeed={"http://www.technews.example/iphone_podcasts.xml", "http://www.mobile.technews.example/iphone_podcasts.xml", "http://www.hd.technews.example/iphone_podcasts.xml", "http://www.technews.example/iphone_podcasts.xml"};
    /**
     * All four video entries are the same address, so the position chosen does not change the
     * video feed.
     */
    public static final String[] videoFeed={"http://www.technews.example/engadgetshow_3gp.xml", "http://www.technews.example/engadgetshow_3gp.xml", "http://www.technews.example/engadgetshow_3gp.xml", "http://www.technews.example/engadgetshow_3gp.xml"};
    public static final String[] galleryFeed={"http://www.technews.example/iphone_gallery_hub.xml", "http://mobile.technews.example/iphone_gallery_hub.xml", "http://hd.technews.example/iphone_gallery_hub.xml", "http://www.technews.example/iphone_gallery_hub.xml"};
    /**
     * Rows 0 and 3 hold four addresses, but rows 1 and 2 hold only three, so inner index 3 exists
     * only in rows 0 and 3. The same inner index also names different galleries across rows. For
     * example, index 1 is the featured file in row 0 but the unboxing query in row 1.
     */
    public static final String[][] galleryTabletFeed={{"http://www.technews.example/ipad_gallery_hub.xml", "http://www.technews.example/ipad_gallery_hub_featured.xml", "http://www.technews.example/ipad_gallery_hub_unboxing.xml", "http://www.technews.example/ipad_gallery_hub_handson.xml"}, {"http://mobile.technews.example/ipad_gallery_hub.xml", "http://mobile.technews.example/ipad_gallery_hub.xml?gallerytag=unboxing", "http://mobile.technews.example/ipad_gallery_hub.xml?gallerytag=handson"}, {"http://hd.technews.example/ipad_gallery_hub.xml", "http://hd.technews.example/ipad_gallery_hub.xml?gallerytag=unboxing", "http://hd.technews.example/ipad_gallery_hub.xml?gallerytag=handson"}, {"http://www.technews.example/ipad_gallery_hub.xml", "http://www.technews.example/ipad_gallery_hub_featured.xml", "http://www.technews.example/ipad_gallery_hub_unboxing.xml", "http://www.technews.example/ipad_gallery_hub_handson.xml"}};
    /**
     * Each entry ends with galleryid=, so appending a gallery id gives the address of that one
     * gallery.
     */
    public static final String[] galleryviewFeed={"http://www.technews.example/iphone_gallery.xml?galleryid=", "http://mobile.technews.example/iphone_gallery.xml?galleryid=", "http://hd.technews.example/iphone_gallery.xml?galleryid=", "http://www.technews.example/iphone_gallery.xml?galleryid="};
    public static final String appInfoXml="http://www.technews.example/android-sponsor.xml";
    /**
     * The value is a final compile-time constant, so Java copies 0 into any code that reads it,
     * and it cannot change at runtime.
     */
    public static final int currentIndex=0;
 
}
