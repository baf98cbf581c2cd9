package com.garrobex.mobile.engadget.contenthub;

/**
 * The feed's "channel" object. Filled by Gson; item stays null when the key is missing.
 */
public class ChannelItem {

    private ArticleItem[] item;

    public ArticleItem[] getItem() {
        return item;
    }
}
