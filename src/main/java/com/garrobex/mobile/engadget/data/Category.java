package com.garrobex.mobile.engadget.data;

/**
 * One topic of the topics feed: its name and the URL of its own article feed.
 */
public class Category
{
    private String title;
    private String link;

    public String getTitle()
    {
        return title;
    }

    public void setTitle( String title )
    {
        this.title = (title == null) ? null : title.trim();
    }

    public String getLink()
    {
        return link;
    }

    public void setLink( String link )
    {
        this.link = (link == null) ? null : link.trim();
    }

    /**
     * The parser fills one instance and copies it at the end of each item.
     */
    public Category copy()
    {
        Category copy = new Category();
        copy.title = title;
        copy.link = link;
        return copy;
    }
}
