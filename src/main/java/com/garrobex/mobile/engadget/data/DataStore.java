/*
 * Plain container of public, mutable app state: the article, featured, most-commented and media
 * lists, the selected feed index and widget settings. It does no loading or checking, so callers
 * fill and read the fields directly.
 */
package com.garrobex.mobile.engadget.data;

import com.garrobex.mobile.engadget.tabview.Tabs3;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class DataStore 
{
	public List<Category> topics;
    public List<HashMap<String,String>> videoList;
    public List<HashMap<String,String>> podcastList;
    public List<HashMap<String,String>> galleryList;
    public HashMap<String,Object> galleryImageList;
    
    // Feed indexes
    public static final int MAIN_FEED = 0;
    public static final int MOBILE_FEED = 1;
    public static final int HD_FEED = 2;
    public static final int ALT_FEED = 3;
    
    /**
     * Defaults to MAIN_FEED, 0.
     */
    public int currentFeedIndex = MAIN_FEED;
    public String PREFS_NAME = "EngadgetPref";
    
    public int widgetRefreshTime;
    
    /**
     * Static, so this reference and articleListFromWidget are shared by every DataStore instance.
     */
    public static Tabs3 tabViewRef;
    
    public static List<Article> articleListFromWidget;
    
    public List<Article> articleList;
    
    public List<Article> featuredList;
    
    public static final String XMLNS = "http://www.engadget.com/schema";
    
	public List<Article> mostCommentedList;
	
	public LinkedList<String> imageList;
}
