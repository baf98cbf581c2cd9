package com.garrobex.mobile.engadget.api;

/**
 * One page of the show's video feed: {"items": [ ... ]}.
 */
public class EngadgetShowFeedItem {

    private VideoItem[] items;

    public VideoItem[] getItems() {
        return items;
    }
}
