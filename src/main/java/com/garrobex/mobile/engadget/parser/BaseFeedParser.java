/*
 * Shared base for the feed parsers: it parses the feed URL once, keeps the context, the refresh
 * flag and an error code that its failure paths set. Subclasses read a feed either as a live
 * stream through getInputStream and then close it with closeInputStream, or as cached text through
 * getXmlResponse. The sponsor feed is opened separately by getAppInfoInputStream.
 */
package com.garrobex.mobile.engadget.parser;

import android.content.Context;
import android.util.Log;

import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.engadget.Engadget;
import com.garrobex.mobile.engadget.http.HttpCacheRequest;
import com.garrobex.mobile.engadget.http.HttpCacheResponse;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Base class for all feed parsing tasks
 */
public abstract class BaseFeedParser implements FeedParser {
  /**
   * URL of the feed to parse
   */
  private URL feedUrl;

  /**
   * Stays 0 until a failure in getInputStream stores one of the Engadget error constants; only the
   * constructors reset it.
   */
  protected int errCode;
  protected Context mContext;
  /**
   * Only the four-argument constructor sets this; with the other constructor it stays false and
   * mContext stays null.
   */
  protected boolean mRefresh;

  protected final Engadget appObj;
  // Members to close the input stream manually
  InputStream feedInputStream;
  /**
   * Both streams are kept so closeInputStream can close them after the subclass has read the feed;
   * only openFeedConnection sets them.
   */
  BufferedInputStream feedBufferedInputStream;

  // Sponsor app banner feed
  private final String appInfoXml = "http://www.engadget.com/android-sponsor.xml";

  /**
   * Element names shared by the subclass SAX handlers; date and creator are looked up in the
   * Dublin Core NAMESPACE.
   */
  static final String CHANNEL = "channel";
  static final String PUBDATE = "pubDate";
  static final String DATE = "date";
  static final String DESCRIPTION = "description";
  static final String LINK = "link";
  static final String TITLE = "title";
  static final String ITEM = "item";
  static final String ENCLOSURE = "enclosure";
  static final String NAMESPACE = "http://purl.org/dc/elements/1.1/";
  static final String CREATOR = "creator";
  static final String COMMENTS = "comments";
  static final String NUMCOMMENTS = "numcomments";

  /**
   * Creates a new instance of this feed parser class.
   * 
   * @param feedUrl The URL of the feed to parse.
   */
  protected BaseFeedParser(String feedUrl, Engadget appObj) {
    // A malformed URL is rethrown unchecked, so construction fails instead of leaving feedUrl
    // null.
    try {
      this.feedUrl = new URL(feedUrl);
      this.appObj = appObj;
      errCode = 0;
    }
    catch (MalformedURLException e) {
      throw new RuntimeException(e);
    }
  }

  protected BaseFeedParser(String feedUrl, Engadget appObj, Context context, boolean refresh) {
    try {
      this.feedUrl = new URL(feedUrl);
      this.mContext = context;
      this.appObj = appObj;
      errCode = 0;
      this.mRefresh = refresh;
    }
    catch (MalformedURLException e) {
      throw new RuntimeException(e);
    }

  }

  /**
   * Returns null when the stream cannot be opened, after recording why: CONNECTION_ERR when appObj
   * reports no network (a null appObj skips that check), TIMEOUT_ERR for a socket timeout,
   * URL_NOT_FOUND_ERR for other IO errors and PARSER_ERR for anything else. Callers must test for
   * null before reading.
   */
  protected BufferedInputStream getInputStream() {
    BufferedInputStream iStream = null;
    if (appObj != null && !appObj.isNetworkAvailable()) {
      errCode = Engadget.CONNECTION_ERR;
    }
    else {
      try {
        return openFeedConnection();
      }
      catch (SocketTimeoutException e) {
        errCode = Engadget.TIMEOUT_ERR;
        if (e != null && !StringUtil.isNullOrEmpty(e.getMessage()))
          Log.e("BaseFeedParser", "SocketException" + e.getMessage());
        e.printStackTrace();
      }
      catch (IOException e) {
        if (e != null && !StringUtil.isNullOrEmpty(e.getMessage()))
          Log.e("BaseFeedParser", "IOException" + e.getMessage());
        errCode = Engadget.URL_NOT_FOUND_ERR;
        e.printStackTrace();
      }
      catch (Exception e) {
        errCode = Engadget.PARSER_ERR;
        if (e != null && !StringUtil.isNullOrEmpty(e.getMessage()))
          Log.e("BaseFeedParser", "Exception" + e.getMessage());
        e.printStackTrace();
      }
    }
    return iStream;
  }

  protected BufferedInputStream openFeedConnection() throws SocketTimeoutException, IOException {

    URLConnection feedCon = this.feedUrl.openConnection();

    // Connecting and each read give up after 15000 ms, which surfaces as TIMEOUT_ERR in
    // getInputStream.
    feedCon.setConnectTimeout(15000);
    feedCon.setReadTimeout(15000);

    feedInputStream = feedCon.getInputStream();
    feedBufferedInputStream = new BufferedInputStream(feedInputStream, 8192);
    return feedBufferedInputStream;
  }

  /**
   * Call only after a successful openFeedConnection, since both fields are set there alone; the
   * buffered wrapper is closed before the raw stream.
   */
  protected void closeInputStream() {
    try {
      feedBufferedInputStream.close();
      feedInputStream.close();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }

  protected String getXmlResponse() {
    long cacheLimit;
    // A refresh passes -1 and a normal load passes Long.MIN_VALUE; HttpCacheRequest decides how
    // each limit applies to cached copies.
    if (mRefresh) {
      cacheLimit = -1;
    }
    else {
      cacheLimit = Long.MIN_VALUE;
    }
    HttpCacheResponse response = HttpCacheRequest.get(this.mContext, feedUrl.toString(), cacheLimit);
    return response.getResponseText();
  }

  /**
   * Opens the sponsor feed without timeouts or a network check; an IO failure is rethrown
   * unchecked instead of going into errCode, and the caller must close the stream.
   */
  protected InputStream getAppInfoInputStream() {
    URL appInfoUrl = null;
    try {
      appInfoUrl = new URL(appInfoXml);
      URLConnection feedCon = appInfoUrl.openConnection();
      return feedCon.getInputStream();
    }
    catch (IOException e) {
      throw new RuntimeException(e);
    }
  }
}
