/*
 * Holds app-wide constants: integer codes for five content views, the ad area size, analytics
 * event names, a feed refresh interval, the keys of two feed-loaded flags and an ads layer name.
 * Every member is static. The class cannot be instantiated, so it is only ever read through its
 * fields.
 */
package com.garrobex.mobile.engadget.utils;

public final class Consts {
	/**
	 * The private constructor throws, so even a reflective call cannot create an instance.
	 */
	private Consts() {      
	    throw new AssertionError();     
	 }
	
	/**
	 * The view codes run from 0 to 4 with no gaps and no duplicates, so a new view needs a code
	 * that does not collide with these.
	 */
	public static final int ARTICLES_VIEW = 0;
	public static final int TOPICS_VIEW = 1;
	public static final int VIDEOS_VIEW = 2;
	public static final int GALLERIES_VIEW = 3;
	public static final int PODCASTS_VIEW = 4;
	
	/**
	 * The ad area is fixed at 320 wide by 48 high; the units depend on where callers apply these
	 * values.
	 */
	public static final int ADS_WIDTH = 320;
	public static final int ADS_HEIGHT = 48;
	
	//Flurry Keys
	public static String FLURRY_KEY = "YOUR_FLURRY_API_KEY";
	
	//application start/stop
	public static String FLURRY_APP_START = "APP_START";
	public static String FLURRY_APP_STOP = "APP_STOP";
	
	//Screen load events
	public static String FLURRY_ABOUT_VIEW = "About View Loaded";
	/**
	 * Each string value, not the constant's name, is the event text, so editing a value changes
	 * the event name that is sent.
	 */
	public static String FLURRY_SETTINGS_VIEW = "Settings View Loaded";
	public static String FLURRY_SETTINGS_CLICKED = "Settings Option Clicked";
	public static String FLURRY_TIPUS_CLICKED = "Tip Us";
	
	public static String FLURRY_HEADER_REFRESH = "Header Refresh Clicked";
	public static String FLURRY_HEADER_CHANNEL_CHANGE = "Header Channel Change";
	
	public static String FLURRY_PODCAST_LIST_VIEW = "Podcast List View Loaded";
	public static String FLURRY_PODCAST_VIEW = "Podcast View Loaded";
	public static String FLURRY_FEATURED_VIEW = "Featured View Loaded";
	public static String FLURRY_CATEGORY_VIEW = "Categories View Loaded";
	public static String FLURRY_ARTICLE_LIST_VIEW = "Article List View Loaded";
	public static String FLURRY_STORY_VIEW = "Story View Loaded";
	public static String FLURRY_COMMENTS_VIEW = "Comments View Loaded";
	public static String FLURRY_SEARCH_VIEW = "Article Search View Loaded";
	
	public static String FLURRY_VIDEO_LIST_VIEW = "Video List View Loaded";
	public static String FLURRY_VIDEO_VIEW_LOADED = "Video View Loaded";
	
	public static String FLURRY_MINI_BROWSER_VIEW = "Mini-Browser View Loaded";
	
	//Gallery Events
	public static String FLURRY_GALLERY_DEEPLINK = "Deep Link Gallery View Loaded";
	public static String FLURRY_GALLERY_GRID_VIEW = "Regular Gallery Grid View Loaded";
	public static String FLURRY_GALLERY_VIEW = "Regular Gallery View Loaded";
	public static String FLURRY_GALLERY_THUMBNAIL_VIEW = "Gallery Thumbnail View Loaded";
	
	//Story View Events
	public static String FLURRY_STORY_VIEW_ARTICLE_SAVED = "Story View: Article was Saved";
	public static String FLURRY_STORY_VIEW_ARTICLE_UNSAVED = "Story View: Article was UnSaved";
	public static String FLURRY_STORY_VIEW_ARTICLE_SHARED = "Story View: Article Shared";
	
	//Gallery View Events
	public static String FLURRY_GALLERY_PHOTO_VIEWED = "Gallery Photo was Viewed";
	public static String FLURRY_GALLERY_SHARED = "Gallery Photo Shared";
	
	//Deep Link Events
	public static String FLURRY_DEEPLINK_PHOTO_VIEWED = "Deep Link Photo was viewed";
	public static String FLURRY_DEEPLINK_GALLERY_SHARED = "Deep Link Gallery Photo Shared";
	
	public static final long REFRESH_THRESHOLD = 900000;	//15 minutes in milliseconds 
	/**
	 * Both flags are named through these keys, so any code that writes a flag and any code that
	 * reads it must use the same constant.
	 */
	public static final String ARTICLEFEEDLOADED = "articleFeedLoaded";
	public static final String FEATUREDFEEDLOADED = "featuredFeedLoaded";
	
	/**
	 * The ads layer name is a plain string like the event names above.
	 */
	public static String ADS_LAYER_NAME = "ads_layer";
	
}
