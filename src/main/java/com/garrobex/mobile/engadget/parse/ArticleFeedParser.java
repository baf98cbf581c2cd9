/*
 * Parses an RSS document into a list of Article objects with a pull parser. It checks the rss
 * root, steps into channel and turns each item into an Article, skipping the subtree of every
 * other element it meets. Each item's child tags map to Article setters. The description HTML is
 * then cleaned with Jsoup to pull out a thumbnail and a main image before the remaining markup is
 * stored. Tag names and the text, attribute and skip helpers come from FeedParser.
 */
package com.garrobex.mobile.engadget.parse;

import android.util.Xml;

import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.engadget.model.Article;
import com.garrobex.mobile.engadget.utils.UtilityMethods;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@Deprecated
public class ArticleFeedParser extends FeedParser
{
	/**
	 * Stamped onto every Article this parser returns, so a whole feed is marked as featured or
	 * not.
	 */
	boolean isFeaturedArticles = false;


	public ArticleFeedParser(boolean isFeaturedArticles)
	{
		this.isFeaturedArticles = isFeaturedArticles;
	}


	/**
	 * The stream is closed in the finally block whether parsing succeeds or throws, and a null
	 * encoding lets the parser detect the encoding itself. nextTag moves to the root element so
	 * that readFeed can require it to be rss.
	 */
	public List<Article> parse(InputStream in) throws XmlPullParserException, IOException
	{
		try
		{
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			parser.nextTag();
			return readFeed(parser);
		}
		finally
		{
			in.close();
		}
	}


	public List<Article> parse(String in) throws XmlPullParserException, IOException
	{
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(new StringReader(in));
		parser.nextTag();
		return readFeed(parser);
	}


	// <rss...>
	private List<Article> readFeed(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		List<Article> entries = new ArrayList<Article>();

		// Throws XmlPullParserException if the root element is not rss.
		parser.require(XmlPullParser.START_TAG, ns, RSS_TAGNAME);
		while (parser.next() != XmlPullParser.END_DOCUMENT)
		{
			if (parser.getEventType() == XmlPullParser.START_TAG)
			{
				String name = parser.getName();
				// Starts by looking for the entry tag
				if (!name.equals(CHANNEL_TAGNAME)) // Channel is essentially the Root nodes of the response. bypass.
				{
					// Because channel is not skipped, the loop walks into its children: each item
					// is read in full, and any other element, such as the channel title, is
					// skipped with its subtree.
					if (name.equals(ITEM_TAGNAME))
					{
						Article item = readEntry(parser);
						if (item != null)
						{
							entries.add(item);
						}
					}
					else
					{
						skip(parser);
					}
				}
			}
		}

		return entries;
	}


	// <item...>
	private Article readEntry(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		parser.require(XmlPullParser.START_TAG, ns, ITEM_TAGNAME);

		Article articleItem = new Article();
		boolean done = false;
		// endTagCheck becomes false right after a self-closing child such as enclosure, whose
		// handler does not advance the parser. The END_TAG that follows then belongs to that child
		// rather than to the item.
		boolean endTagCheck = true;

		while (!done)
		{
			int next = parser.next();
			if (next == XmlPullParser.START_TAG)
			{
				if (parser.isEmptyElementTag())
				{
					endTagCheck = false;
				}
				else
				{
					endTagCheck = true;
				}

				String name = parser.getName();

				if (name != null)
				{
					if (name.equals(TITLE_TAGNAME))
					{
						articleItem.setTitle(readTextTag(parser, TITLE_TAGNAME));
					}
					else if (name.equals(LINK_TAGNAME))
					{
						articleItem.setLink(readTextTag(parser, LINK_TAGNAME));
					}
					else if (name.equals(GUID_TAGNAME))
					{
						// readAttribute leaves the parser on the start tag, so readTextTag can
						// still read the guid text. The flag is set only when isPermaLink is
						// present, and Boolean.valueOf turns any value other than "true" (case
						// ignored) into false.
						String isPermaLink = readAttribute(parser, GUID_TAGNAME, ISPERMALINK_ATTRIBUTE_NAME);
						if (!StringUtil.isNullOrEmpty(isPermaLink)) // only set when the attribute is present
						{
							Boolean isPermaLinkBool = Boolean.valueOf(isPermaLink);
							articleItem.setIsGuidPermaLink(isPermaLinkBool);
						}
						articleItem.setGuid(readTextTag(parser, GUID_TAGNAME));
					}
					else if (name.equals(NUMCOMMENTS_TAGNAME))
					{
						articleItem.setNumComments(readTextTag(parser, NUMCOMMENTS_TAGNAME));
					}
					else if (name.equals(BLOGID_TAGNAME))
					{
						articleItem.setBlogId(readTextTag(parser, BLOGID_TAGNAME));
					}
					else if (name.equals(POSTID_TAGNAME))
					{
						articleItem.setPostId(readTextTag(parser, POSTID_TAGNAME));
					}
					else if (name.equals(COMMENTS_TAGNAME))
					{
						articleItem.setCommentsUrl(readTextTag(parser, COMMENTS_TAGNAME));
					}
					else if (name.equals(DESCRIPTION_TAGNAME))
					{
						setArticleInfoFromFullDescription(articleItem, readTextTag(parser, DESCRIPTION_TAGNAME));
					}
					else if (name.equals(ENCLOSURE_TAGNAME))
					{
						articleItem.setLargeThumbnail(readAttribute(parser, ENCLOSURE_TAGNAME, URL_ATTRIBUTE_NAME));
					}
					else if (name.equals(DC_CREATOR_TAGNAME))
					{
						articleItem.setAuthor(readTextTag(parser, DC_CREATOR_TAGNAME));
					}
					else if (name.equals(DC_DATE_TAGNAME))
					{
						// dc:date and pubDate both set the date, so whichever comes later in the
						// item wins.
						articleItem.setDate(readTextTag(parser, DC_DATE_TAGNAME));
					}
					else if (name.equals(PUB_DATE_TAG))
					{
						articleItem.setDate(readTextTag(parser, PUB_DATE_TAG));
					}
					else if (name.equals(CATEGORY_TAGNAME))
					{
						articleItem.addCategory(readTextTag(parser, CATEGORY_TAGNAME));
					}
					else if (name.equals(TOPIC_TAGNAME))
					{
						articleItem.addTopic(readTextTag(parser, TOPIC_TAGNAME));
					}
					else
					{
						skip(parser);
					}
				}
			}
			else if (next == XmlPullParser.END_TAG)
			{
				// a self-closing child's end tag only sets the check again, so an item that ends with one still ends
				done = endTagCheck;
				endTagCheck = true;
			}
		}

		articleItem.setIsFeaturedArticle(isFeaturedArticles);

		return articleItem;
	}


	/**
	 * Stores the raw HTML first, then edits a Jsoup document built from it and stores the edited
	 * markup as the description.
	 */
	public static void setArticleInfoFromFullDescription(Article articleItem, String fullDesc)
	{
		articleItem.setRawDesc(fullDesc);

		Document doc = Jsoup.parse(fullDesc);
		// Only the first element carrying src is checked, so if it is, say, an iframe, no
		// thumbnail is set. abs:src asks Jsoup for the src resolved to an absolute URL.
		Elements e = doc.select("[src]");
		Element img;
		if (e.size() > 0)
		{
			img = e.get(0);

			if (img.tagName().equals("img"))
			{
				articleItem.setThumbnail(img.attr("abs:src"));
				img.remove();
			}
		}

		// This runs after the thumbnail img was removed, so if two images sat in the first
		// paragraph, the second becomes the main image. The whole paragraph, text included, is
		// then dropped.
		e = doc.getElementsByTag("p");
		if (e.size() > 0)
		{
			Element firstPara = e.first();

			// get main image from the first paragraph
			e = firstPara.getElementsByTag("img");
			if (e.size() > 0)
			{
				Element mainImage = e.first();
				articleItem.setMainImageUrl(mainImage.attr("abs:src"));
				firstPara.remove(); // remove the first paragraph holding the main image
			}
		}

		e = doc.getElementsByTag("br");
		for (Element item : e)
		{
			item.remove();
		}

		e = doc.getElementsByClass("live_update");
		for (Element item : e)
		{
			// The timestamp attribute is in seconds and is scaled to milliseconds, so "90" becomes
			// 90000. A missing or non-numeric value makes parseLong throw NumberFormatException,
			// which is not caught here.
			long timestamp = Long.parseLong(item.attr("timestamp")) * 1000;
			String timeStr = UtilityMethods.getTimeString(timestamp);
			StringBuffer buff = new StringBuffer();
			buff.append("<div class = \"");
			buff.append("timestamp");
			buff.append("\">");
			buff.append(timeStr);
			buff.append("</div>");
			item.prepend(buff.toString());
		}

		// doc.html() serializes the whole document, including the html and body wrapper that Jsoup
		// adds when it parses a fragment.
		articleItem.setDescription(doc.html());
	}
}
