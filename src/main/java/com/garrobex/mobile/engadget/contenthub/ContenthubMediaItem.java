/*
 * Holds one media entry, with its size and text set once through the constructor. Each string
 * getter calls toString on its field, so it throws NullPointerException when the matching
 * constructor argument was null.
 */
package com.garrobex.mobile.engadget.contenthub;

public class ContenthubMediaItem {
    
    protected int height;
    
    protected int width;
    
    protected String mediurl;
    
    protected String mediatitle;
    
    protected String mediacredit;
    
    protected String mediadesc;
    
    /**
     * Takes width before height, the reverse of the field declaration order.
     */
    public ContenthubMediaItem(int pw,int ph,String purl, String ptitle, String pcredit, String pdesc) {
        width = pw;
        height = ph;
        mediurl = purl;
        mediatitle = ptitle;
        mediacredit = pcredit;
        mediadesc = pdesc;
    }
    
    public int getWidth() {
        return width;
    }
    
    public int getHeight() {
        return height;
    }
    
    public String getMediaUrl() {
        return mediurl.toString();
    }
    
    public String getTitle() {
        return mediatitle.toString();
    }
    
    public String getCredit() {
        return mediacredit.toString();
    }
    
    public String getDesc() {
        return mediadesc.toString();
    }
}
