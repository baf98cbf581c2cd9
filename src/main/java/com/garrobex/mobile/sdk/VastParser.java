/*
 * Reads a VAST XML string with a pull parser in one forward pass and builds a VastAd from the
 * first Ad element. Boolean flags record which container elements (InLine, Wrapper, Linear,
 * VideoClicks, TrackingEvents) the parser is currently inside, and leaf elements are read only
 * inside the right containers. Tracking URLs are collected in a map keyed by element name or
 * Tracking event, then fixed into TrackingUrls. An inline media file takes priority over a wrapper
 * URL; with neither one, or with a sequenced ad, the result is null.
 */
package com.garrobex.mobile.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VastParser {

    /**
     * Throws XmlPullParserException when the XML is malformed or the root element is not VAST.
     * scalable defaults to true and maintainAspectRatio to false when no MediaFile sets them.
     */
    @Nullable
    public static VastAd parse(@Nullable final String vast) throws XmlPullParserException, IOException {
        final HashMap<String, List<String>> map = new HashMap<>();
        boolean scalable = true;
        boolean maintainAspectRatio = false;

        String adId = null;
        final XmlPullParser parser = Xml.newPullParser();
        // With namespace processing off, getName returns each tag exactly as written, including
        // any prefix, so a prefixed tag does not match the names below.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        final StringReader reader = new StringReader(vast);
        parser.setInput(reader);
        try {
            // Moves to the first tag, skipping whitespace before it.
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "VAST");
            boolean linear = false;
            boolean trackingEvents = false;
            String clickThrough = null;
            boolean videoClicks = false;
            String mediaFileUrl = null;

            boolean inline = false;
            boolean wrapper = false;
            String vastUrl = null;

            // The loop ends at the end of the document or at the first closing Ad tag, so only the
            // first Ad is read.
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                final String name = parser.getName();

                if (name != null) {
                    if ("Ad".equals(name)) {
                        if (parser.getEventType() == XmlPullParser.START_TAG) {
                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                if (parser.getAttributeName(i).equals("sequence")) {
                                    // Sequenced ads are not handled
                                    return null;
                                } else if (parser.getAttributeName(i).equals("id")) {
                                    adId = parser.getAttributeValue(i);
                                }
                            }
                        } else if (parser.getEventType() == XmlPullParser.END_TAG) {
                            break;
                        }
                    }

                    // Container elements set their flag on a start tag and clear it on an end tag,
                    // then skip the rest of the loop; every other element goes to default, which
                    // acts only on start tags.
                    switch (parser.getName()) {
                        case "TrackingEvents":
                            trackingEvents = updateFlag(parser.getEventType(), trackingEvents);
                            continue;
                        case "VideoClicks":
                            videoClicks = updateFlag(parser.getEventType(), videoClicks);
                            continue;
                        case "Linear":
                            linear = updateFlag(parser.getEventType(), linear);
                            continue;
                        case "InLine":
                            inline = updateFlag(parser.getEventType(), inline);
                            continue;
                        case "Wrapper":
                            wrapper = updateFlag(parser.getEventType(), wrapper);
                            continue;
                        default:
                            if (parser.getEventType() == XmlPullParser.START_TAG) {
                                if (inline || wrapper) {
                                    // Impression and Error are recorded anywhere inside InLine or
                                    // Wrapper and keyed by their element name.
                                    if ("Impression".equals(name) || "Error".equals(name)) {
                                        // nextText moves the parser to this element's end tag, so
                                        // the loop never sees that end event.
                                        addTracking(trimOrNull(parser.nextText()), name, map);
                                    }
                                    if (linear) {
                                        // ClickTracking is recorded only inside both Linear and
                                        // VideoClicks.
                                        if (videoClicks && "ClickTracking".equals(name)) {
                                            addTracking(trimOrNull(parser.nextText()), name, map);
                                        }
                                        // Tracking entries are keyed by their event attribute; for
                                        // example, event="start" is stored under start, which
                                        // TrackingUrls reads as startUrls. Entries without an
                                        // event are skipped, and events TrackingUrls does not name
                                        // are stored but never read.
                                        if (trackingEvents && "Tracking".equals(name)) {
                                            String event = null;
                                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                                if (parser.getAttributeName(i).equals("event")) {
                                                    event = parser.getAttributeValue(i);
                                                    break;
                                                }
                                            }
                                            if (!TextUtils.isEmpty(event)) {
                                                addTracking(trimOrNull(parser.nextText()), event, map);
                                            }
                                        }
                                    }
                                }
                                // MediaFile elements are checked until the first video/mp4 one
                                // supplies the URL. Each checked file's scalable and
                                // maintainAspectRatio attributes overwrite the flags, so a non-mp4
                                // file placed before the mp4 one can set them; files after it are
                                // ignored.
                                if (inline && linear) {
                                    if ("MediaFile".equals(name) && mediaFileUrl == null) {
                                        final String type = parser.getAttributeValue(null, "type");
                                        final String scalableValue = parser.getAttributeValue(null, "scalable");
                                        final String maintainAspectRatioValue = parser.getAttributeValue(null, "maintainAspectRatio");
                                        if (!TextUtils.isEmpty(scalableValue)) {
                                            // Boolean.valueOf gives true only for "true" in any
                                            // letter case, so any other non-empty text sets false.
                                            scalable = Boolean.valueOf(scalableValue);
                                        }
                                        if (!TextUtils.isEmpty(maintainAspectRatioValue)) {
                                            maintainAspectRatio = Boolean.valueOf(maintainAspectRatioValue);
                                        }
                                        if ("video/mp4".equals(type)) {
                                            mediaFileUrl = trimOrNull(parser.nextText());
                                        }
                                    }
                                    // Only the first ClickThrough of an inline linear ad is kept.
                                    if ("ClickThrough".equals(name) && clickThrough == null) {
                                        clickThrough = trimOrNull(parser.nextText());
                                    }
                                }
                                if (wrapper) {
                                    // wrapper (sub)url
                                    if ("VASTAdTagURI".equals(name)) {
                                        // A later VASTAdTagURI replaces an earlier one.
                                        vastUrl = trimOrNull(parser.nextText());
                                    }
                                }
                            }
                            continue;
                    }
                }
            }


            // The media URL takes priority, so a document with both gives an inline ad; isEmpty
            // also rejects a URL that is empty after trimming.
            if (!TextUtils.isEmpty(mediaFileUrl)) {
                return new VastAd(mediaFileUrl, clickThrough, new VastAd.TrackingUrls(map), scalable, maintainAspectRatio, adId);
            } else if (!TextUtils.isEmpty(vastUrl)) {
                return new VastAd(vastUrl, new VastAd.TrackingUrls(map), scalable, maintainAspectRatio, adId);
            } else {
                return null;
            }
        } finally {
            reader.close();
        }
    }

    /**
     * Appends url to the list for trackerType, creating the list on first use; duplicates are kept
     * in document order.
     */
    private static void addTracking(@Nullable final String url, @NonNull final String trackerType,
                                    @NonNull final HashMap<String, List<String>> map)
            throws IOException, XmlPullParserException {
        if (map.get(trackerType) == null) {
            map.put(trackerType, new ArrayList<String>());
        }
        map.get(trackerType).add(url);
    }

    /**
     * Returns true on a start tag, false on an end tag, and the flag unchanged for any other
     * event. A nested container with the same name therefore clears the flag at its inner end tag.
     */
    private static boolean updateFlag(final int eventType, final boolean flag)
            throws XmlPullParserException {
        return eventType == XmlPullParser.START_TAG
                || (eventType != XmlPullParser.END_TAG && flag);
    }

    /**
     * Removes leading and trailing whitespace; null stays null.
     */
    @Nullable
    private static String trimOrNull(@Nullable final String value) {
        return value == null ? null : value.trim();
    }
}
