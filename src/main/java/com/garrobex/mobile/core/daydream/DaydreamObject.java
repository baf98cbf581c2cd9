package com.garrobex.mobile.core.daydream;

/**
 * One item a daydream shows: a title and an image. Subclasses add what a tap needs.
 */
public class DaydreamObject {

    protected String mDaydreamTitle;
    protected String mDaydreamImageUrl;

    public DaydreamObject() {
    }

    public String getDaydreamTitle() {
        return mDaydreamTitle;
    }

    public void setDaydreamTitle(String title) {
        mDaydreamTitle = title;
    }

    public String getDaydreamImageUrl() {
        return mDaydreamImageUrl;
    }

    /**
     * The image URL to use for a view of the given size; the base has only one URL.
     */
    public String getDaydreamImageUrl(int height, int width) {
        return mDaydreamImageUrl;
    }

    public void setDaydreamImageUrl(String imageUrl) {
        mDaydreamImageUrl = imageUrl;
    }
}
