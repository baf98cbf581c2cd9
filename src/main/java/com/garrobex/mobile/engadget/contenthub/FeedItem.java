/*
 * Root object that Gson fills from the feed JSON; it holds the channel.
 */
package com.garrobex.mobile.engadget.contenthub;

public class FeedItem {
    
    private ChannelItem channel;
    
    public ChannelItem getChannel() {
        return channel;
    }
}
