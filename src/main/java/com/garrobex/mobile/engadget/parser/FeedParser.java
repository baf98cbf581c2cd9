package com.garrobex.mobile.engadget.parser;

import com.garrobex.mobile.engadget.data.Article;
import com.garrobex.mobile.engadget.data.Category;

import java.util.HashMap;
import java.util.List;

/**
 * Generic interface for feed parsing
 */
public interface FeedParser {
  /**
   * Parse the feed.
   * 
   * @return Returns a list of parsed articles
   */
  List<Article> parseArticles(boolean refresh);

  HashMap<String, Object> parseGallery();

  HashMap<String, Object> parseGalleryGrid();

  List<HashMap<String, String>> parseVideos(int type);

  List<Category> parseTopics();

  List<HashMap<String, String>> parseAppInfo();

  // parses the podcast RSS feed
  List<HashMap<String, String>> parsePodcast();

  /**
   * Lets callers tell a failed fetch apart from an empty result.
   */
  int getErrorCode();

}
