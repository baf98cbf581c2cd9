/*
 * Base for feed parsers, holding the shared tag and attribute names and pull-parser helpers that
 * read a tag's text, read an attribute or skip an element. Each helper expects the parser to be on
 * a START_TAG. readTextTag leaves it on the matching END_TAG, readAttribute does not move it, and
 * skip consumes the whole subtree.
 */
package com.garrobex.mobile.engadget.parse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class FeedParser
{
	/**
	 * A null namespace makes require skip the namespace check, so only the event type and name are
	 * matched. With namespace processing off, prefixed names such as dc:creator are matched as
	 * plain strings.
	 */
	protected static final String ns = null;

	protected static final String CHANNEL_TAGNAME = "channel";
	protected static final String POSTS_TAGNAME = "posts";
	protected static final String RSS_TAGNAME = "rss";
	protected static final String TITLE_TAGNAME = "title";
	protected static final String LINK_TAGNAME = "link";
	protected static final String IMAGE_TAGNAME = "image";
	protected static final String DESCRIPTION_TAGNAME = "description";
	protected static final String LANGUAGE_TAGNAME = "language";
	protected static final String ITUNES_AUTHOR_TAGNAME = "itunes:author";
	protected static final String ITUNES_SUBTITLE_TAGNAME = "itunes:subtitle";
	protected static final String ITUNES_KEYWORDS_TAGNAME = "itunes:keywords";
	protected static final String GUID_TAGNAME = "guid";
	protected static final String NUMCOMMENTS_TAGNAME = "numcomments";
	protected static final String BLOGID_TAGNAME = "blogid";
	protected static final String POSTID_TAGNAME = "postid";
	protected static final String COMMENTS_TAGNAME = "comments";
	protected static final String ENCLOSURE_TAGNAME = "enclosure";
	protected static final String DC_IDENTIFIER_TAGNAME = "dc:identifier";
	protected static final String DC_CREATOR_TAGNAME = "dc:creator";
	protected static final String DC_DATE_TAGNAME = "dc:date";
	protected static final String PUB_DATE_TAG = "pubDate";
	protected static final String CATEGORY_TAGNAME = "category";
	protected static final String TOPIC_TAGNAME = "topic";
	protected static final String ITUNES_DURATION_TAGNAME = "itunes:duration";
	protected static final String ITEM_TAGNAME = "item";
	protected static final String ID_TAGNAME = "id";
	protected static final String URL_TAGNAME = "url";
	protected static final String TYPE_ATTRIBUTE_NAME = "type";
	protected static final String URL_ATTRIBUTE_NAME = "url";
	protected static final String LENGTH_ATTRIBUTE_NAME = "length";
	protected static final String ID_ATTRIBUTE_NAME = "id";
	protected static final String ISPERMALINK_ATTRIBUTE_NAME = "isPermaLink";


	protected static String readTextTag(XmlPullParser parser, String tagName) throws IOException, XmlPullParserException
	{
		parser.require(XmlPullParser.START_TAG, ns, tagName);
		String title = readText(parser);
		parser.require(XmlPullParser.END_TAG, ns, tagName);
		return title;
	}
	
	protected static String readAttribute(XmlPullParser parser, String tagName, String attributeName) throws IOException, XmlPullParserException
	{
		String attrValue = "";
		parser.require(XmlPullParser.START_TAG, ns, tagName);
		String tag = parser.getName();
		if (tag.equals(tagName))
		{
			// Returns null when the attribute is absent, so callers must check for null as well as
			// empty.
			attrValue = parser.getAttributeValue(null, attributeName);
		}
		return attrValue;
	}
	
	

	/**
	 * For <title>Hi</title> this returns "Hi" and leaves the parser on </title>. For
	 * <title></title>, next already lands on the END_TAG and "" is returned.
	 */
	protected static String readText(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		String result = "";
		if (parser.next() == XmlPullParser.TEXT)
		{
			result = parser.getText();
			parser.nextTag();
		}
		return result;
	}


	// Skips whole sub tree on any child tag that is not handled.
	protected static void skip(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		if (parser.getEventType() != XmlPullParser.START_TAG)
		{
			throw new IllegalStateException();
		}
		// Depth counts open tags from the current one. For <a><b/></a>, starting at <a>, depth
		// goes 1, 2, 1, 0 and the loop stops on </a>; calling this when not on a START_TAG throws
		// IllegalStateException.
		int depth = 1;
		while (depth != 0)
		{
			switch (parser.next())
			{
				case XmlPullParser.END_TAG:
					depth--;
					break;
				case XmlPullParser.START_TAG:
					depth++;
					break;
			}
		}
	}


}
