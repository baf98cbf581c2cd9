package com.garrobex.mobile.engadget.parse;

import android.util.Xml;

import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.engadget.model.Podcast;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Generic Podcast feed parser.
 */
@Deprecated
public class PodcastFeedParser extends FeedParser
{

    /**
     * Parses the specified input stream into a List of {@code Podcast} instances.
     * 
     * @param in
     *            The input stream to parse.
     * 
     * @return A list of {@code Podcast} instances.
     * 
     * @throws XmlPullParserException
     *             If exception occurs reading the feed.
     * 
     * @throws IOException
     *             If exception occurs reading the feed.
     */
    public List<Podcast> parse(InputStream in) throws XmlPullParserException, IOException
    {
        // The stream is closed in the finally block whether parsing succeeds or throws, so callers
        // must not reuse it afterwards.
        try
        {
            XmlPullParser parser = Xml.newPullParser();
            // With namespace processing off, getName() returns the raw qualified name, so prefixed
            // tags are matched as plain strings such as "dc:creator" or "itunes:duration".
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect the encoding from the XML declaration or byte
            // order mark.
            parser.setInput(in, null);
            // Moves to the root element; throws XmlPullParserException if the document does not
            // start with a tag.
            parser.nextTag();
            return readFeed(parser);
        }
        finally
        {
            in.close();
        }
    }
    
    
    
    /**
     * Parses the specified String into a List of {@code Podcast} instances.
     * 
     * @param in
     *            The string to parse.
     * 
     * @return A list of {@code Podcast} instances.
     * 
     * @throws XmlPullParserException
     *             If exception occurs reading the feed.
     * 
     * @throws IOException
     *             If exception occurs reading the feed.
     */
    public List<Podcast> parse(String in) throws XmlPullParserException, IOException
    {
        // Unlike the stream overload, there is nothing to close here, and no encoding detection is
        // needed because the input is already characters.
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(in));
        parser.nextTag();
        return readFeed(parser);
    }

    
    
    /**
     * Parses an RSS feed.
     * 
     * @param parser
     *            The XmlPullParse.
     * 
     * @return List of {@link Podcast} instances that is parsed.
     * 
     * @throws XmlPullParserException
     *             If exception occurs reading the feed.
     * 
     * @throws IOException
     *             If exception occurs reading the feed.
     */
    private List<Podcast> readFeed(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        List<Podcast> entries = new ArrayList<Podcast>();
        // Throws XmlPullParserException unless the root element is <rss>.
        parser.require(XmlPullParser.START_TAG, ns, "rss");

        while (parser.next() != XmlPullParser.END_DOCUMENT)
        {
            if (parser.getEventType() != XmlPullParser.START_TAG)
            {
                continue;
            }

            String name = parser.getName();

            // <channel> is deliberately not skipped, so the loop walks into its children and
            // reaches the <item> elements inside it.
            if (name.equals("channel"))
            {
                continue;
            }
            if (name.equals("item"))
            {
                Podcast item = readEntry(parser);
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

        return entries;

    }
    
    

    /**
     * Parses an &lt;item&gt; tag and extracts its information.
     * 
     * @param parser
     *            {@link XmlPullParser} instance.
     * 
     * @return {@link Podcast} instance that represents an &lt;item&gt; tag.
     * 
     * @throws XmlPullParserException
     *             If exception occurs reading the feed.
     * 
     * @throws IOException
     *             If exception occurs reading the feed.
     */
    private Podcast readEntry(XmlPullParser parser) throws XmlPullParserException, 
    IOException
    {
        // Precondition: the parser is positioned on an <item> start tag.
        parser.require(XmlPullParser.START_TAG, ns, "item");
        Podcast podcastItem = new Podcast();
        boolean done = false;
        // This tracks whether the most recent child start tag had a body; an empty element like
        // <enclosure .../> still reports its own END_TAG, and that END_TAG must not end the item.
        boolean endTagCheck = true;
        // The done flag is never set, so the loop ends only through the return on an end tag or
        // through an exception.
        while (done  == false)
        {
            int next = parser.next();
            if (next == XmlPullParser.START_TAG)
            {
                if (parser.isEmptyElementTag())
                    endTagCheck = false;
                else
                    endTagCheck = true;
                String name = parser.getName();

                if (name == null)
                    continue;

                if (name.equals("title"))
                {
                    podcastItem.setTitle(readTextTag(parser, "title"));
                }
                else if (name.equals("link"))
                {
                    podcastItem.setLink(readTextTag(parser, "link"));
                }
                else if (name.equals("guid"))
                {
                    // Attributes are only readable while the parser is on the START_TAG, so
                    // isPermaLink must be read before readTextTag moves past it.
                    String isPermaLink = 
                    readAttribute(parser, "guid", "isPermaLink");
                    if (StringUtil.isNullOrEmpty(isPermaLink) == false)
                    {
                        // Boolean.valueOf yields true only for "true" in any case; any other
                        // non-empty value gives false, and an absent or empty attribute leaves the
                        // flag unchanged.
                        Boolean isPermaLinkBool = Boolean.valueOf(isPermaLink);
                        podcastItem.setIsGuidPermaLink(isPermaLinkBool);
                    }
                    podcastItem.setGuid(readTextTag(parser, "guid"));
                }
                else if (name.equals("comments"))
                {
                    podcastItem.setCommentsUrl(readTextTag(parser, "comments"));
                }
                else if (name.equals("description"))
                {
                    podcastItem.setDescription(readTextTag(parser, "description"));
                }
                else if (name.equals("enclosure"))
                {
                    podcastItem.setMp3Url(
                            readAttribute(parser, "enclosure", "url"));
                    // A missing length attribute, or one that is not a valid long, leaves the
                    // length unset.
                    String length = readAttribute(parser, "enclosure", "length");
                    try
                    {
                        podcastItem.setLength(Long.valueOf(length));
                    }
                    catch (NumberFormatException e)
                    {
                        // Length stays unset.
                    }
                    podcastItem.setMimeType(
                            readAttribute(parser, "enclosure", "type"));
                }
                else if (name.equals("dc:creator"))
                {
                    // Both dc:creator and itunes:author set the author, so whichever appears later
                    // in the item wins.
                    podcastItem.setAuthor(readTextTag(parser, "dc:creator"));
                }
                else if (name.equals("dc:date"))
                {
                    // dc:date and pubDate both set the date; the later one in the item wins.
                    podcastItem.setDate(readTextTag(parser, "dc:date"));
                }
                else if (name.equals("pubDate"))
                {
                    podcastItem.setDate(readTextTag(parser, "pubDate"));
                }
                else if (name.equals("category"))
                {
                    // Categories accumulate, so an item with three <category> tags gets three
                    // entries.
                    podcastItem.addCategory(readTextTag(parser, "category"));
                }
                else if (name.equals("dc:identifier"))
                {
                    podcastItem.setIdentifier(readTextTag(parser, "dc:identifier"));    
                }
                else if (name.equals("itunes:subtitle"))
                {
                    podcastItem.setSubtitle(readTextTag(parser, "itunes:subtitle"));    
                }
                else if (name.equals("itunes:author"))
                {
                    podcastItem.setAuthor(readTextTag(parser, "itunes:author"));
                }
                else if (name.equals("itunes:duration"))
                {
                    podcastItem.setDuration(readTextTag(parser, "itunes:duration"));
                }
                else if (name.equals("itunes:keywords"))
                {
                    podcastItem.setKeywords(readTextTag(parser, "itunes:keywords"));
                }
                else
                {
                    skip(parser);
                }
            }
            else if (next == XmlPullParser.END_TAG
                    && (endTagCheck || "item".equals(parser.getName())))
            {
                return podcastItem;
            }
        }
        return podcastItem;
    }
}
