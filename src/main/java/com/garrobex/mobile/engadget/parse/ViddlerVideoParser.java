package com.garrobex.mobile.engadget.parse;

import android.util.Xml;

import com.garrobex.mobile.engadget.model.ViddlerVideo;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Viddler video list parser.
 */
@Deprecated
public class ViddlerVideoParser extends FeedParser
{

    /**
     * Parses the specified input stream into a List of ViddlerVideo instances.
     * 
     * @param in
     *            The input stream to parse.
     * 
     * @return A list of {@code ViddlerVideo} instances.
     * 
     * @throws XmlPullParserException
     *             If exception occurs reading the feed.
     * 
     * @throws IOException
     *             If exception occurs reading the feed.
     */
    public List<ViddlerVideo> parse(InputStream in) throws XmlPullParserException, IOException
    {
        // The stream is closed in the finally block whether parsing succeeds or throws.
        try
        {
            XmlPullParser parser = Xml.newPullParser();
            // Namespace processing is off, so tag names are compared as raw strings.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect it from the document itself.
            parser.setInput(in, null);
            // Moves to the root element; throws if the document does not start with a tag.
            parser.nextTag();
            return readFeed(parser);
        }
        finally
        {
            in.close();
        }
    }
    
    
    
    /**
     * Parses the specified String into a List of ViddlerVideo instances.
     * 
     * @param in
     *            The string to parse.
     * 
     * @return A list of {@code ViddlerVideo} instances.
     * 
     * @throws XmlPullParserException
     *             If exception occurs reading the feed.
     * 
     * @throws IOException
     *             If exception occurs reading the feed.
     */
    public List<ViddlerVideo> parse(String in) throws XmlPullParserException, IOException
    {
        // There is no stream to close here, since the input is already a String.
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(in));
        parser.nextTag();
        return readFeed(parser);
    }

    
    /** List video tag */
    private static final String VIDEO_LIST_TAGNAME = "video_list";
    
    /** Video tag */
    private static final String VIDEO_TAGNAME = "video";
    
    /** Id tag */
    private static final String ID_TAGNAME = "id";
    
    /** Status tag */
    private static final String STATUS_TAGNAME = "status";
    
    /** Author tag */
    private static final String AUTHOR_TAGNAME = "author";
    
    /** Title tag */
    private static final String TITLE_TAGNAME = "title";
    
    /** Upload time tag */
    private static final String UPLOAD_TIME_TAGNAME = "upload_time";
    
    /** Published time tag */
    private static final String MADE_PUBLIC_TIME_TAGNAME = "made_public_time";
    
    /** Length tag */
    private static final String LENGTH_TAGNAME = "length";
    
    /** Description tag */
    private static final String DESCRIPTION_TAGNAME = "description";
    
    /** Url tag */
    private static final String URL_TAGNAME = "url";
    
    /** Thumbnail url tag */
    private static final String THUMBNAIL_URL_TAGNAME = "thumbnail_url";
    
    /** Thumbnail version tag */
    private static final String THUMBNAIL_VERSION_TAGNAME = "thumbnail_version";
    
    /** HTML5 video source tag */
    private static final String HTML5_VIDEO_SOURCE_TAGNAME = "html5_video_source";
    
    /** View count tag */
    private static final String VIEW_COUNT_TAGNAME = "view_count";
    
    /** Impression count tag */
    private static final String IMPRESSION_COUNT_TAGNAME = "impression_count";
    
    /** Favorite count tag */
    private static final String FAVORITE_TAGNAME = "favorite";
    
    /** Comment count tag */
    private static final String COMMENT_COUNT_TAGNAME = "comment_count";
    
    /** Aspect ratio tag */
    private static final String DISPLAY_ASPECT_RATIO_TAGNAME = "display_aspect_ratio";
    
    /** 
     * List result tag
     * Needed to find video_list tag, in order to get video info
     */
    private static final String LIST_RESULT_TAGNAME = "list_result";
    
    
    
    /**
     * Parses a Viddler feed.
     * 
     * @param parser
     *            The XmlPullParse.
     * 
     * @return List of {@link ViddlerVideo} instances that is parsed.
     * 
     * @throws XmlPullParserException
     *             If exception occurs reading the feed.
     * 
     * @throws IOException
     *             If exception occurs reading the feed.
     */
    private List<ViddlerVideo> readFeed(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        List<ViddlerVideo> entries = new ArrayList<ViddlerVideo>();
        // Throws XmlPullParserException unless the root element is <list_result>.
        parser.require(XmlPullParser.START_TAG, ns, LIST_RESULT_TAGNAME);

        while (parser.next() != XmlPullParser.END_DOCUMENT)
        {
            if (parser.getEventType() != XmlPullParser.START_TAG)
            {
                continue;
            }

            String name = parser.getName();
            // Starts by looking for the video tag
            if (name.equals(VIDEO_LIST_TAGNAME))
            {
                // Descend into the list to reach its video tags
            }
            else if (name.equals(VIDEO_TAGNAME))
            {
                ViddlerVideo item = readEntry(parser);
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
     * Parses a &lt;video&gt; tag and extracts its information.
     * 
     * @param parser
     *            {@link XmlPullParser} instance.
     * 
     * @return {@link ViddlerVideo} instance that represents a &lt;video&gt; tag.
     * 
     * @throws XmlPullParserException
     *             If exception occurs reading the feed.
     * 
     * @throws IOException
     *             If exception occurs reading the feed.
     */
    private ViddlerVideo readEntry(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        // Precondition: the parser is positioned on a <video> start tag.
        parser.require(XmlPullParser.START_TAG, ns, VIDEO_TAGNAME);
        ViddlerVideo videoItem = new ViddlerVideo();
        boolean done = false;
        // This is true while the most recent child start tag had a body; an empty child such as
        // <thumbnail_url/> still reports its own END_TAG, which must not end the video.
        boolean endTagCheck = true;
        // The done flag is never set, so the loop ends only through one of the breaks or through
        // an exception.
        while (done == false)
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

                if (name.equals(ID_TAGNAME))
                {
                    videoItem.setId(readTextTag(parser, ID_TAGNAME));
                }
                else if (name.equals(STATUS_TAGNAME))
                {
                    videoItem.setStatus(readTextTag(parser, STATUS_TAGNAME));
                }
                else if (name.equals(AUTHOR_TAGNAME))
                {
                    videoItem.setAuthor(readTextTag(parser, AUTHOR_TAGNAME));
                }
                else if (name.equals(TITLE_TAGNAME))
                {
                    videoItem.setTitle(readTextTag(parser, TITLE_TAGNAME));
                }
                else if (name.equals(UPLOAD_TIME_TAGNAME))
                {
                    videoItem.setUploadTime(readTextTag(parser, UPLOAD_TIME_TAGNAME));
                }
                else if (name.equals(MADE_PUBLIC_TIME_TAGNAME))
                {
                    videoItem.setPublishTime(readTextTag(parser, MADE_PUBLIC_TIME_TAGNAME));
                }
                else if (name.equals(LENGTH_TAGNAME))
                {
                    // Integer.parseInt throws NumberFormatException for empty or non-numeric text,
                    // or for values over 2147483647. That exception is not declared and aborts
                    // parsing of the whole list; the same applies to the count fields below.
                    int length = Integer.parseInt(readTextTag(parser, LENGTH_TAGNAME));
                    videoItem.setLength(length);
                }
                else if (name.equals(DESCRIPTION_TAGNAME))
                {
                    videoItem.setDescription(readTextTag(parser, DESCRIPTION_TAGNAME));
                }
                else if (name.equals(URL_TAGNAME))
                {
                    videoItem.setWebUrl(readTextTag(parser, URL_TAGNAME));
                }
                else if (name.equals(THUMBNAIL_URL_TAGNAME))
                {
                    videoItem.setThumbnailUrl(readTextTag(parser, THUMBNAIL_URL_TAGNAME));
                }
                else if (name.equals(THUMBNAIL_VERSION_TAGNAME))
                {
                    videoItem.setThumbnailVersion(readTextTag(parser, THUMBNAIL_VERSION_TAGNAME));
                }
                else if (name.equals(HTML5_VIDEO_SOURCE_TAGNAME))
                {
                    videoItem.setVideoSource(readTextTag(parser, HTML5_VIDEO_SOURCE_TAGNAME));
                }
                else if (name.equals(VIEW_COUNT_TAGNAME))
                {
                    int retInt = Integer.parseInt(readTextTag(parser, VIEW_COUNT_TAGNAME));
                    videoItem.setViewCount(retInt);
                }
                else if (name.equals(IMPRESSION_COUNT_TAGNAME))
                {
                    int retInt = Integer.parseInt(readTextTag(parser, IMPRESSION_COUNT_TAGNAME));
                    videoItem.setImpressionCount(retInt);
                }
                else if (name.equals(FAVORITE_TAGNAME))
                {
                    int retInt = Integer.parseInt(readTextTag(parser, FAVORITE_TAGNAME));
                    videoItem.setFavoriteCount(retInt);
                }
                else if (name.equals(COMMENT_COUNT_TAGNAME))
                {
                    int retInt = Integer.parseInt(readTextTag(parser, COMMENT_COUNT_TAGNAME));
                    videoItem.setCommentCount(retInt);
                }
                else if (name.equals(DISPLAY_ASPECT_RATIO_TAGNAME))
                {
                    videoItem.setDiaplyRatio(readTextTag(parser, DISPLAY_ASPECT_RATIO_TAGNAME));
                }
                else
                {
                    skip(parser);
                }
            }
            else if (endTagCheck && next == XmlPullParser.END_TAG)
            {
                break;
            }
            else
            {
                // After an empty child, END_TAGs are ignored unless they are named video. This way
                // </video> still ends the entry even when the last child before it was empty, for
                // example <video><id>1</id><thumbnail_url/></video>.
                if (next == XmlPullParser.END_TAG)
                {
                    String name = parser.getName();
                    if (name.equals(VIDEO_TAGNAME))
                    {
                        break;
                    }
                }
            }
        }
        return videoItem;
    }
}
