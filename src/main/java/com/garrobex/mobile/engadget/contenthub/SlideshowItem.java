/*
 * Holds one slideshow from an article entry: its title, identifier, a media entry of its own and
 * the ordered slides Gson reads from the JSON array.
 */
package com.garrobex.mobile.engadget.contenthub;

public class SlideshowItem {
    
    private String title;
    
    private String dc_identifier;
    
    private SlideItem[] slide;
    
    private MediaItem media_content;
    
    public String getTitle() {
        return title;
    }
    
    public String getDc_identifier() {
        return dc_identifier;
    }
    
    public SlideItem[] getSlide() {
        return slide;
    }
    
    public MediaItem getMedia_content() {
        return media_content;
    }
}
