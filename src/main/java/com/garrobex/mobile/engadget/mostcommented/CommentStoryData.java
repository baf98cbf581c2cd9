package com.garrobex.mobile.engadget.mostcommented;

/**
 * One entry of the most-commented list: the post's title, its URL (ending in "/", so the post's
 * own feed is the URL plus "wap-rss.xml"), its date and its comment count.
 */
public class CommentStoryData
{
    private String title;
    private String url;
    private int date;
    private int comments;

    public String getTitle()
    {
        return title;
    }

    public void setTitle( String title )
    {
        this.title = (title == null) ? null : title.trim();
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl( String url )
    {
        this.url = (url == null) ? null : url.trim();
    }

    public int getDate()
    {
        return date;
    }

    public void setDate( int date )
    {
        this.date = date;
    }

    public int getComments()
    {
        return comments;
    }

    public void setComments( int comments )
    {
        this.comments = comments;
    }

    public CommentStoryData copy()
    {
        CommentStoryData copy = new CommentStoryData();
        copy.title = title;
        copy.url = url;
        copy.date = date;
        copy.comments = comments;
        return copy;
    }
}
