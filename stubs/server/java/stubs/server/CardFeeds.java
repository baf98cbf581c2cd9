/*
 * Answers each request by matching its host prefix and path to one branch and building the body
 * from the ContentStore's posts, returning null when no branch matches. A content hub query takes
 * one mode by priority: permalink lookups first, then the since filter, else a start/max page
 * (default 0 and 25, clamped to the section's size). A section merges the posts tagged with the
 * sid's name with the latest posts whose type is that name without a trailing s, skipping
 * duplicates. item renders each content block to HTML, and its image and slideshow anchors carry
 * ids of the block type plus its 1-based position, such as "image-3", which also serve as the
 * identifiers of the matching media_content or slideshow entries. Dates are read and written in
 * UTC, and a date that fails to parse counts as the epoch, so it falls before any since value that
 * parses.
 */
package stubs.server;

import static stubs.server.ContentStore.escape;
import static stubs.server.ContentStore.string;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in for the feeds the middle (card) generation reads (not the services' code), each built from the posts of
 * the data folder:
 * <ul>
 * <li>the content hub, /api/v2/feed.json?sid=&lt;section&gt; (contenthub*.news.example): {"channel": {"item": [...]}},
 * newest first; with &amp;start=&amp;max= a page of the section (a sid ending in "home" is every post, any other
 * "xx-&lt;name&gt;" the posts tagged &lt;name&gt; or of type &lt;name&gt; without its plural s); with &amp;permalink=
 * (repeatable) the posts at those urls, in the order asked; with &amp;since=yyyy-MM-dd'T'HH:mm:ss (UTC) the posts
 * published after it. An item's body is its content blocks as HTML, its images, video and slideshow standing as
 * &lt;a data-ch-...-id="..."&gt; anchors that name its media_content and slideshow entries;</li>
 * <li>the top stories of an edition, /api/v2/topstories/&lt;edition&gt;.xml: &lt;posts&gt; holding the featured posts'
 * &lt;guid&gt;s (their urls), in rank order;</li>
 * <li>most popular, /api/v1/mostpopular.json (popular*.news.example): {"data": [{url, heat, ...}]}, most viewed
 * first, heat being the post's views;</li>
 * <li>comment counts, /api/v1.1/public/comments/ncomments/&lt;base64 of "site:id,id"&gt;.json
 * (bootstrap.livefyre.com): {"data": {"&lt;site&gt;": {"&lt;id&gt;": {"livefyre": n, "total": n, ...}}}}, n being the
 * post's "comments" (a number a post may carry; 0 when it has none);</li>
 * <li>recommended, /api/v1/recommendations.json (recommend.news.example): {"payload": [{targetUrl, title, ...}],
 * "meta": {impressionViewedCallback}}, the five most viewed posts other than the asked url; the callback answers
 * 200;</li>
 * <li>the daydream's RSS, /iphone_rss.xml: &lt;rss&gt;&lt;channel&gt; of the newest posts, each with its lead image as
 * enclosure and as the first paragraph of its description.</li>
 * </ul>
 */
public class CardFeeds implements Feeds {

    private static final String SITE_ID = "296092";
    private static final String FEED_PATH = "/api/v2/feed.json";
    private static final String IMPRESSION_PATH = "/api/v1/impression";

    @Override
    public Answer answer(String host, String path, Map<String, List<String>> query, ContentStore data) {
        if (host.startsWith("contenthub") && path.equals(FEED_PATH)) {
            return json(contenthub(query, data));
        } else if (host.startsWith("contenthub") && path.matches("/api/v2/topstories/\\w+\\.xml")) {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<posts>\n");
            for (JsonObject post : data.featured()) {
                xml.append("  <guid>").append(escape(string(post, "url"))).append("</guid>\n");
            }
            return new Answer(200, "text/xml; charset=utf-8", xml.append("</posts>\n").toString());
        } else if (host.startsWith("popular") && path.equals("/api/v1/mostpopular.json")) {
            JsonArray items = new JsonArray();
            for (JsonObject post : data.popular()) {
                JsonObject item = new JsonObject();
                item.addProperty("id", ContentStore.number(post, "id"));
                item.addProperty("articleId", string(post, "id"));
                item.addProperty("url", string(post, "url"));
                item.addProperty("initUrl", string(post, "url"));
                item.addProperty("title", string(post, "title"));
                item.addProperty("siteId", Integer.parseInt(SITE_ID));
                item.addProperty("heat", ContentStore.number(post, "views"));
                item.addProperty("updated", string(post, "date"));
                items.add(item);
            }
            JsonObject body = new JsonObject();
            body.add("data", items);
            return json(body);
        } else if (host.equals("bootstrap.livefyre.com") && path.startsWith("/api/v1.1/public/comments/ncomments/")) {
            String encoded = path.substring(path.lastIndexOf('/') + 1).replaceAll("\\.json$", "");
            String[] siteAndIds = new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8).split(":", 2);
            JsonObject counts = new JsonObject();
            for (String id : siteAndIds.length > 1 ? siteAndIds[1].split(",") : new String[0]) {
                for (JsonObject post : data.byIds(id)) {
                    JsonObject count = new JsonObject();
                    long comments = ContentStore.number(post, "comments");
                    count.addProperty("feed", 0);
                    count.addProperty("livefyre", comments);
                    count.addProperty("total", comments);
                    count.addProperty("facebook", 0);
                    count.addProperty("twitter", 0);
                    counts.add(id, count);
                }
            }
            JsonObject site = new JsonObject();
            site.add(siteAndIds[0], counts);
            JsonObject body = new JsonObject();
            body.add("data", site);
            return json(body);
        } else if (host.startsWith("recommend") && path.equals("/api/v1/recommendations.json")) {
            String current = query.containsKey("url") ? query.get("url").get(0) : "";
            String user = query.containsKey("user_guid") ? query.get("user_guid").get(0) : "";
            JsonArray payload = new JsonArray();
            for (JsonObject post : data.popular()) {
                if (payload.size() < 5 && !string(post, "url").equals(current)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("title", string(post, "title"));
                    item.addProperty("url", string(post, "url"));
                    item.addProperty("targetUrl", string(post, "url"));
                    item.addProperty("image", leadImage(post));
                    item.addProperty("publish_timestamp", string(post, "date"));
                    item.addProperty("summary", string(post, "excerpt"));
                    item.addProperty("author", string(post, "authors"));
                    payload.add(item);
                }
            }
            JsonObject meta = new JsonObject();
            String hash = Integer.toHexString((user + payload).hashCode());
            meta.addProperty("impressionHash", hash);
            meta.addProperty("impressionViewedCallback", "http://" + host + IMPRESSION_PATH + "?hash=" + hash);
            JsonObject body = new JsonObject();
            body.add("payload", payload);
            body.add("meta", meta);
            return json(body);
        } else if (host.startsWith("recommend") && path.equals(IMPRESSION_PATH)) {
            return new Answer(200, "application/json", "{}");
        } else if (path.equals("/iphone_rss.xml")) {
            return new Answer(200, "application/rss+xml; charset=utf-8", rss(data.latest(null)));
        }
        return null;
    }

    private static JsonObject contenthub(Map<String, List<String>> query, ContentStore data) {
        List<JsonObject> posts = new ArrayList<>();
        String sid = query.containsKey("sid") ? query.get("sid").get(0) : "";
        if (query.containsKey("permalink")) {
            for (String link : query.get("permalink")) {
                JsonObject post = data.byPath(URI.create(link.replace(" ", "%20")).getPath());
                if (post != null) {
                    posts.add(post);
                }
            }
        } else if (query.containsKey("since")) {
            long since = time(query.get("since").get(0), "yyyy-MM-dd'T'HH:mm:ss");
            for (JsonObject post : section(sid, data)) {
                if (time(string(post, "date"), "yyyy-MM-dd'T'HH:mm:ss'Z'") > since) {
                    posts.add(post);
                }
            }
        } else {
            int start = (int) number(query, "start");
            int max = query.containsKey("max") ? (int) number(query, "max") : 25;
            List<JsonObject> section = section(sid, data);
            posts = section.subList(Math.min(start, section.size()), Math.min(start + max, section.size()));
        }
        JsonArray items = new JsonArray();
        for (JsonObject post : posts) {
            items.add(item(post));
        }
        JsonObject channel = new JsonObject();
        channel.add("item", items);
        JsonObject body = new JsonObject();
        body.add("channel", channel);
        return body;
    }

    private static List<JsonObject> section(String sid, ContentStore data) {
        if (sid.endsWith("home") || !sid.contains("-")) {
            return data.latest(null);
        }
        String name = sid.substring(sid.indexOf('-') + 1);
        List<JsonObject> found = data.byTag(name);
        for (JsonObject post : data.latest(name.replaceAll("s$", ""))) {
            if (!found.contains(post)) {
                found.add(post);
            }
        }
        return found;
    }

    /** A post as a content hub item. */
    private static JsonObject item(JsonObject post) {
        JsonObject item = new JsonObject();
        String date = pubDate(string(post, "date"));
        item.addProperty("title", string(post, "title"));
        item.addProperty("link", string(post, "url"));
        item.addProperty("guid", string(post, "url"));
        item.addProperty("pubDate", date);
        item.addProperty("dc_modified", date);
        item.addProperty("postId", string(post, "id"));
        item.addProperty("blogId", "1");
        item.addProperty("dc_creator", string(post, "authors"));
        item.addProperty("dc_publisher", "technews");
        JsonArray categories = new JsonArray();
        if (string(post, "type").equals("review")) {
            categories.add("review");
        }
        if (post.has("tags")) {
            for (JsonElement tag : post.getAsJsonArray("tags")) {
                categories.add(tag.getAsString());
            }
        }
        item.add("category", categories);
        JsonArray media = new JsonArray();
        JsonArray slideshows = new JsonArray();
        String lead = leadImage(post);
        if (!lead.isEmpty()) {
            media.add(media("lead", "image", lead, string(post, "title"), ""));
        }
        StringBuilder body = new StringBuilder();
        if (string(post, "type").equals("video")) {
            media.add(media(string(post, "hash"), "video", videoUrl(string(post, "hash")), string(post, "title"), ""));
            body.append("<p><a data-ch-video-id=\"").append(string(post, "hash")).append("\"></a></p>");
        }
        int n = 0;
        for (JsonElement element : post.has("content") ? post.getAsJsonArray("content") : new JsonArray()) {
            JsonObject block = element.getAsJsonObject();
            String type = string(block, "type");
            String id = type + "-" + (++n);
            if (type.equals("paragraph")) {
                body.append("<p>").append(string(block, "text")).append("</p>");
            } else if (type.equals("header")) {
                body.append("<h3>").append(string(block, "text")).append("</h3>");
            } else if (type.equals("blockquote")) {
                body.append("<blockquote>").append(string(block, "text")).append("</blockquote>");
            } else if (type.equals("review_card")) {
                body.append("<p>").append(string(block, "summary")).append("</p>");
            } else if (type.equals("list")) {
                body.append("<ul>");
                for (JsonElement entry : block.getAsJsonArray("components")) {
                    body.append("<li>").append(string(entry.getAsJsonArray().get(0).getAsJsonObject(), "text"))
                            .append("</li>");
                }
                body.append("</ul>");
            } else if (type.equals("image")) {
                media.add(media(id, "image", string(block, "url"), string(block, "caption"), string(block, "credit")));
                body.append("<p><a data-ch-image-id=\"").append(id).append("\"></a></p>");
            } else if (type.equals("video")) {
                media.add(media(string(block, "hash"), "video", videoUrl(string(block, "hash")), "", ""));
                body.append("<p><a data-ch-video-id=\"").append(string(block, "hash")).append("\"></a></p>");
            } else if (type.equals("slideshow")) {
                JsonArray slides = new JsonArray();
                for (JsonElement s : block.getAsJsonArray("items")) {
                    JsonObject source = s.getAsJsonObject();
                    JsonObject slide = new JsonObject();
                    slide.addProperty("title", string(source, "title"));
                    slide.addProperty("dc_title", string(source, "title"));
                    slide.addProperty("dc_description", string(source, "caption"));
                    slide.add("media_content", media(id + "-" + slides.size(), "image",
                            string(source.getAsJsonObject("media"), "url"), string(source, "title"),
                            string(source, "credit")));
                    slides.add(slide);
                }
                JsonObject slideshow = new JsonObject();
                slideshow.addProperty("title", string(block, "title"));
                slideshow.addProperty("dc_identifier", id);
                slideshow.add("slide", slides);
                slideshow.add("media_content", slides.size() > 0
                        ? slides.get(0).getAsJsonObject().get("media_content") : new JsonObject());
                slideshows.add(slideshow);
                body.append("<p><a data-ch-slideshow-id=\"").append(id).append("\"></a></p>");
            }
        }
        item.addProperty("description", body.toString());
        item.add("media_content", media);
        item.add("slideshow", slideshows);
        return item;
    }

    private static JsonObject media(String id, String medium, String url, String title, String credit) {
        JsonObject media = new JsonObject();
        media.addProperty("url", url);
        media.addProperty("title", title);
        media.addProperty("identifier", id);
        media.addProperty("media_medium", medium);
        media.addProperty("media_description", title);
        media.addProperty("media_credit", credit);
        return media;
    }

    private static String rss(List<JsonObject> posts) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\" "
                + "xmlns:dc=\"http://purl.org/dc/elements/1.1/\">\n<channel>\n<title>Latest</title>\n");
        for (JsonObject post : posts) {
            String lead = leadImage(post);
            String description = (lead.isEmpty() ? "" : "<p><img src=\"" + lead + "\"/></p>") + "<p>"
                    + string(post, "excerpt") + "</p>";
            xml.append("<item>\n<title>").append(escape(string(post, "title"))).append("</title>\n<link>")
                    .append(escape(string(post, "url"))).append("</link>\n<guid isPermaLink=\"true\">")
                    .append(escape(string(post, "url"))).append("</guid>\n<postid>").append(string(post, "id"))
                    .append("</postid>\n<dc:creator>").append(escape(string(post, "authors")))
                    .append("</dc:creator>\n<pubDate>").append(pubDate(string(post, "date")))
                    .append("</pubDate>\n<description>").append(escape(description)).append("</description>\n");
            if (!lead.isEmpty()) {
                xml.append("<enclosure url=\"").append(escape(lead)).append("\" type=\"image/png\"/>\n");
            }
            xml.append("</item>\n");
        }
        return xml.append("</channel>\n</rss>\n").toString();
    }

    private static String leadImage(JsonObject post) {
        if (post.has("featured_image") && post.get("featured_image").isJsonObject()) {
            return string(post.getAsJsonObject("featured_image"), "url");
        }
        return string(post, "thumbnail");
    }

    private static String videoUrl(String hash) {
        return "https://videos.newsapp.example/" + hash + ".mp4";
    }

    private static String pubDate(String date) {
        SimpleDateFormat out = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        out.setTimeZone(TimeZone.getTimeZone("UTC"));
        return out.format(time(date, "yyyy-MM-dd'T'HH:mm:ss'Z'"));
    }

    private static long time(String date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private static Answer json(JsonObject body) {
        return new Answer(200, "application/json; charset=utf-8", body.toString());
    }

    private static long number(Map<String, List<String>> query, String key) {
        try {
            return query.containsKey(key) ? Long.parseLong(query.get(key).get(0).trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
