package com.garrobex.mobile.engadget.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garrobex.mobile.engadget.host.DeviceTestRunner;
import com.garrobex.mobile.engadget.model.Article;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.List;

@RunWith(DeviceTestRunner.class)
public class ArticleFeedParserTest {

    /**
     * Each RSS item becomes an article: the description's leading image is its thumbnail, the image of its first
     * paragraph its main image (both taken out of the text), the enclosure (self-closed, last) its large thumbnail;
     * categories are collected, the dc:date gives its time (a noon hour stays afternoon), the guid's isPermaLink is read,
     * and an item without a guid is known by its link.
     */
    @Test
    public void parsesItemsWithImagesEnclosuresAndCategories() throws Exception {
        String rss = "<rss><channel><title>Latest</title>"
                + "<item><title>First</title><link>https://www.technews.example/first/</link>"
                + "<guid isPermaLink=\"true\">https://www.technews.example/first/</guid><postid>7</postid>"
                + "<category>Gear</category><category>Science</category><dc:date>2019-03-07T12:30:00 +0000</dc:date>"
                + "<description>&lt;img src=\"https://images.newsapp.example/thumb.png\"/&gt;"
                + "&lt;p&gt;&lt;img src=\"https://images.newsapp.example/main.png\"/&gt;&lt;/p&gt;"
                + "&lt;p&gt;Body&lt;/p&gt;"
                + "</description><enclosure url=\"https://images.newsapp.example/large.png\" type=\"image/png\"/>"
                + "</item>"
                + "<item><title>Second</title><link>https://www.technews.example/second/</link></item>"
                + "</channel></rss>";
        List<Article> articles = new ArticleFeedParser(false).parse(rss);

        assertEquals(2, articles.size());
        Article first = articles.get(0);
        assertEquals("First", first.getTitle());
        assertEquals(7, first.getPostId());
        assertTrue(first.isGuidPermaLink());
        assertEquals("https://images.newsapp.example/large.png", first.getLargeThumbnail());
        assertEquals("https://images.newsapp.example/thumb.png", first.getThumbnail());
        assertEquals("https://images.newsapp.example/main.png", first.getMainImageUrl());
        assertEquals(Arrays.asList("Gear", "Science"), first.getCategories());
        assertEquals("12:30PM", first.getDateTime());
        assertTrue(first.getDescription().contains("<p>Body</p>") && !first.getDescription().contains("img"));
        assertEquals("https://www.technews.example/second/", articles.get(1).getGuid());
    }
}
