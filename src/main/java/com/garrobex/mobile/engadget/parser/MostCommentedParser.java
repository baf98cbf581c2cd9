/*
 * Fetches the most-commented story list and then the articles for one story, parsing both with
 * android.sax handlers. parse turns each unit into a CommentStoryData record. parseRest takes one
 * record, downloads that story's wap-rss.xml and builds Article objects whose comment link and
 * count come from the record. Both methods close the stream after parsing and return null on any
 * failure, including a malformed number in the XML.
 */
package com.garrobex.mobile.engadget.parser;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.garrobex.mobile.engadget.data.Article;
import com.garrobex.mobile.engadget.mostcommented.CommentStoryData;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class MostCommentedParser {
  static final String NAMESPACE = "http://purl.org/dc/elements/1.1/";

  private int numArticles = 5;
  /**
   * Built once when the object is created from numArticles, giving a path ending in /5; a later
   * change to numArticles does not update it.
   */
  private String COMMENT_URL = "http://www.engadget.com/ipad/most-commented/" + numArticles;

  public List<CommentStoryData> parse() {

    // One mutable record is filled by the child listeners and copied at each unit end, so a unit
    // that lacks a child keeps the previous unit's value for it.
    final CommentStoryData data = new CommentStoryData();
    final List<CommentStoryData> commentArticles = new ArrayList<CommentStoryData>();

    RootElement root = new RootElement("data");
    Element entry = root.getChild("unit");

    entry.setEndElementListener(new EndElementListener() {
      public void end() {
        commentArticles.add(data.copy());
      }
    });

    // child for TITLE
    entry.getChild("title").setEndTextElementListener(new EndTextElementListener() {
      public void end(String body) {
        data.setTitle(body);
      }
    });

    // child for URL
    entry.getChild("url").setEndTextElementListener(new EndTextElementListener() {
      public void end(String body) {
        data.setUrl(body);
      }
    });

    // child for DATE
    entry.getChild("date").setEndTextElementListener(new EndTextElementListener() {
      // parseInt throws on non-numeric text; that escapes Xml.parse and the outer catch turns it
      // into a null result.
      public void end(String body) {
        data.setDate(Integer.parseInt(body));
      }
    });

    // child for COMMENTS
    entry.getChild("comments").setEndTextElementListener(new EndTextElementListener() {
      public void end(String body) {
        data.setComments(Integer.parseInt(body));
      }
    });

    try {
      URL url = new URL(COMMENT_URL);
      InputStream input = url.openConnection().getInputStream();
      if (input != null) {
        try {
          Xml.parse(input, Xml.Encoding.UTF_8, root.getContentHandler());
        } finally {
          input.close();
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      return null;
    }
    return commentArticles;
  }

  // we also need to get wap-rss.xml ...
  public List<Article> parseRest(final CommentStoryData info) {

    // Same pattern as parse: one Article is filled and copied at each item end, so fields missing
    // from an item carry over from the one before.
    final Article currentArticle = new Article();

    RootElement root = new RootElement("rss");
    final List<Article> articles = new ArrayList<Article>();
    Element channel = root.getChild("channel");
    Element item = channel.getChild("item");

    item.setEndElementListener(new EndElementListener() {
      public void end() {
        // Every item in the file gets the same comment link and count, taken from the record
        // passed in.
        currentArticle.setCommentsUrl(baseToCommentUrl(info.getUrl()));
        currentArticle.setNumComments(String.valueOf(info.getComments()));
        articles.add(currentArticle.copy());
      }
    });

    item.getChild("title").setEndTextElementListener(new EndTextElementListener() {
      public void end(String body) {
        currentArticle.setTitle(body);
      }
    });

    item.getChild("link").setEndTextElementListener(new EndTextElementListener() {
      public void end(String body) {
        currentArticle.setLink(body);
      }
    });

    item.getChild("description").setEndTextElementListener(new EndTextElementListener() {
      public void end(String body) {
        currentArticle.setDescription(body);
      }
    });

    // date and creator match only in the Dublin Core namespace; unqualified tags with those names
    // are ignored.
    item.getChild(NAMESPACE, "date").setEndTextElementListener(new EndTextElementListener() {
      public void end(String body) {
        currentArticle.setDate(body);
      }
    });

    item.getChild(NAMESPACE, "creator").setEndTextElementListener(new EndTextElementListener() {
      public void end(String body) {
        currentArticle.setAuthor(body);
      }
    });

    // The enclosure carries its value in the url attribute, so it is read when the element starts,
    // not from its text.
    item.getChild("enclosure").setStartElementListener(new StartElementListener() {
      @Override
      public void start(Attributes attributes) {
        currentArticle.setEnclosure(attributes.getValue("url"));
      }
    });

    try {
      // The story URL is joined to the file name with no separator, so it must end with a slash.
      URL url = new URL(info.getUrl() + "wap-rss.xml");
      InputStream input = url.openConnection().getInputStream();
      if (input != null) {
        try {
          Xml.parse(input, Xml.Encoding.UTF_8, root.getContentHandler());
        } finally {
          input.close();
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      return null;
    }
    return articles;
  }

  /**
   * For example a path like host.com/2010/story/ becomes host.com/mobile-comments/2010/story/;
   * String.replace changes every occurrence of .com/, not only the first.
   */
  private String baseToCommentUrl(String url) {

    // inserts /mobile-comments/ right after the host part of the article URL
    return url.replace(".com/", ".com/mobile-comments/");
  }
}
