/*
 * Downloads the XML document at an edition's feed URL and collects the text of its guid elements
 * into a list. getTopStoriesGuids resolves the edition from its type, opens the URL and passes the
 * stream to parse. parse sets up a pull parser with namespace processing off and hands it to
 * readFeed. readFeed requires a root posts element and reads each guid it reaches, calling skip on
 * every other start tag.
 */
package com.garrobex.mobile.engadget.parse;

import android.util.Xml;

import com.garrobex.mobile.core.logging.Logger;
import com.garrobex.mobile.engadget.ui.navigation.EditionItem;
import com.garrobex.mobile.engadget.ui.navigation.EditionsUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TopStoriesFeedParser extends FeedParser
{
    protected static final String GUID_TAGNAME = "guid" ;

    /**
     * Returns a list of top stories guids
     * @return String list of guids
     */
    public static List<String> getTopStoriesGuids(int editionType)
    {
        // Stays null when the edition has no feed URL or when fetching or parsing fails. An empty
        // list means the feed parsed but held no guids.
        List<String> guids = null;
        
        EditionItem edition = EditionsUtil.getEdition(editionType);
        String dlFeed = edition.getDlFeed();

        if (dlFeed != null && !dlFeed.isEmpty())
        {
            InputStream myInput = null;
            
            try 
            {
                URL u = new URL(dlFeed);
                myInput = u.openConnection().getInputStream();
                
                guids = parse(myInput);
            }
            catch (Exception e) 
            {
                // Any failure, including a malformed URL, leaves the result null rather than
                // returning the guids read so far.
                Logger.e("Exception:" + e.getMessage());
            }
            finally
            {
                // Errors from this close are ignored, so they cannot replace the result.
                try 
                {
                    if (myInput != null) 
                    {
                        myInput.close();
                    }
                } 
                catch (Exception e) 
                {
                }
            }
        }
        
        return guids;
                
    }

    private static List<String> parse(InputStream in) throws XmlPullParserException, IOException
    {
        try
        {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            // Moves to the root start tag so that the require call in readFeed sees it.
            parser.nextTag();
            return readFeed(parser);
        }
        finally
        {
            in.close();
        }
    }

    private static List<String> readFeed(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        List<String> guids = new ArrayList<String>();
        parser.require(XmlPullParser.START_TAG, ns, "posts");

        while (parser.next() != XmlPullParser.END_DOCUMENT)
        {
            if (parser.getEventType() != XmlPullParser.START_TAG)
            {
                continue;
            }

            String name = parser.getName();

            // With namespace processing off, a prefixed name such as x:guid does not match here.
            if (name.equals(GUID_TAGNAME))
            {
                String guid = readTextTag(parser, GUID_TAGNAME);
                if (guid != null)
                {
                    guids.add(guid);
                }                
            }
            else
            {
                skip(parser);
            }
        }

        return guids;
    }
}
