/*
 * Holds one gallery slide as Gson maps it from JSON, with its titles, description and a single
 * media entry; fields are filled by name and have no setters.
 */
package com.garrobex.mobile.engadget.contenthub;

public class SlideItem {// (galleries)
    
    private String title;
    
    private String dc_title;
    
    private String dc_description;
    
    private MediaItem media_content;
    
    public String getTitle() {
        return title;
    }
    
    public String getDc_title() {
        return dc_title;
    }
    
    public String getDc_description() {
        return dc_description;
    }
    
    public MediaItem getMedia_content() {
        return media_content;
    }
}
