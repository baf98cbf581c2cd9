package stubs.server;

import static stubs.server.ContentStore.escape;
import static stubs.server.ContentStore.string;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the feeds the oldest (tab) generation reads (not the services' code), each built from the posts of
 * the data folder. A channel is a host: www.technews.example has every post; mobile. (or www.mobile.) and hd. (or
 * www.hd.) the posts tagged "Mobile" and "HD"; tag=@alt the posts tagged "Alt".
 * <ul>
 * <li>/iphone_rss.xml: RSS 2.0 of the channel's posts, newest first, 20 a page (postpage=N, from 1); tag=&lt;topic&gt;
 * the posts of that tag; q=&lt;words&gt; the posts holding every word, those with a word in the title first unless
 * sort=date. An item has title, link, description (a thumbnail div, then the story as HTML: its lead image,
 * paragraphs, images, a %Gallery-&lt;post id&gt;% marker for a slideshow, a viddler &lt;object&gt; for a video and
 * an &lt;iframe&gt; for an embedded video or a tweet),
 * dc:date (yyyy-MM-dd'T'HH:mm:ss +0000), dc:creator, comments (the post's comments page), numcomments (the post's
 * "comments" number) and the lead image as enclosure;</li>
 * <li>/iphone_featured_rss.xml: the same for the channel's featured posts;</li>
 * <li>/iphone_supertags.xml: the tags of the channel's posts as items, each linking its /iphone_rss.xml?tag=;</li>
 * <li>&lt;post url&gt;wap-rss.xml: that post alone; &lt;post url&gt;comments/: its comments page;</li>
 * <li>/iphone_gallery_hub.xml and /ipad_gallery_hub[_featured|_unboxing|_handson].xml (gallerytag=, postpage=, 9 a
 * page): the channel's posts that hold a slideshow, as &lt;rss&gt;&lt;response&gt;&lt;result numFound&gt;&lt;doc&gt;;
 * /iphone_gallery.xml?galleryid=&lt;post id&gt;: that slideshow as &lt;gallery&gt;&lt;images&gt;&lt;image&gt;, captions as
 * plain text;</li>
 * <li>/ipad/most-commented/N (www.news.example): the N posts with most comments, as &lt;data&gt;&lt;unit&gt;;</li>
 * <li>/iphone_podcasts.xml: RSS of the episodes in the data folder's podcasts/ (one JSON file each: {"title", "date"
 * (yyyy-MM-dd'T'HH:mm:ss'Z'), "audio": a file name in the folder's audio/}), newest first, 20 a page;</li>
 * <li>videos: api.viddler.com's viddler.videos.getByUser.xml (page, per_page, tags=featured) and feeds.castfire.com's
 * /mrss/&lt;start&gt;:&lt;count&gt;/... (the posts tagged "Show") list the video posts; www.viddler.com's
 * /file/&lt;hash&gt;/html5/ redirects to the video's file on videos.newsapp.example;</li>
 * <li>tinyurl.com's /api-create.php?url=: a short url, which redirects to the url.</li>
 * </ul>
 */
public class TabFeeds implements Feeds {

    private static final int PAGE = 20;
    private static final int GALLERY_PAGE = 9;
    private static final String RSS_TYPE = "application/rss+xml; charset=utf-8";
    private static final String XML_TYPE = "text/xml; charset=utf-8";
    private static final Map<String, String> SHORT_URLS = new ConcurrentHashMap<>();

    @Override
    public Answer answer(String host, String path, Map<String, List<String>> query, ContentStore data) {
        if (host.equals("tinyurl.com")) {
            return shortUrl(path, query);
        } else if (host.equals("www.viddler.com") && path.matches("/file/[^/]+/html5/?")) {
            return new Answer(302, "text/plain", videoUrl(path.split("/")[2]));
        } else if (host.equals("api.viddler.com") && path.endsWith("/viddler.videos.getByUser.xml")) {
            List<JsonObject> videos = "featured".equals(param(query, "tags")) ? only(data.featured(), data.latest("video"))
                    : data.latest("video");
            return new Answer(200, XML_TYPE, viddler(ContentStore.page(videos, number(query, "page", 1),
                    number(query, "per_page", 30))));
        } else if (host.equals("feeds.castfire.com") && path.matches("/mrss/\\d+:\\d+/.*")) {
            String[] range = path.split("/")[2].split(":");
            List<JsonObject> shows = only(data.byTag("Show"), data.latest("video"));
            int from = Math.min(Math.max(Integer.parseInt(range[0]) - 1, 0), shows.size());
            return new Answer(200, RSS_TYPE, mrss(shows.subList(from, Math.min(from + Integer.parseInt(range[1]),
                    shows.size()))));
        } else if (host.equals("www.news.example") && path.matches("/ipad/most-commented/\\d+")) {
            return new Answer(200, XML_TYPE, mostCommented(data, Integer.parseInt(path.substring(path.lastIndexOf('/') + 1))));
        } else if (!host.endsWith("technews.example")) {
            return null;
        }
        List<JsonObject> channel = channel(host, param(query, "tag"), data);
        int page = number(query, "postpage", 1);
        if (path.equals("/iphone_rss.xml")) {
            List<JsonObject> posts = channel;
            if (!param(query, "tag").isEmpty() && !param(query, "tag").startsWith("@")) {
                posts = only(data.byTag(param(query, "tag")), posts);
            }
            if (query.containsKey("q")) {
                posts = search(param(query, "q"), "date".equals(param(query, "sort")), posts, data);
            }
            return new Answer(200, RSS_TYPE, rss(ContentStore.page(posts, page, PAGE)));
        } else if (path.equals("/iphone_featured_rss.xml")) {
            return new Answer(200, RSS_TYPE, rss(ContentStore.page(only(data.featured(), channel), page, PAGE)));
        } else if (path.equals("/iphone_supertags.xml")) {
            return new Answer(200, RSS_TYPE, topics(host, channel));
        } else if (path.endsWith("/wap-rss.xml") || path.endsWith("/comments/")) {
            JsonObject post = data.byPath(path.substring(0, path.lastIndexOf('/', path.length() - 2) + 1));
            if (post == null) {
                return new Answer(404, "text/plain", "no post at " + path);
            }
            return path.endsWith("/comments/") ? new Answer(200, "text/html; charset=utf-8", "<html><body><h3>"
                    + escape(string(post, "title")) + "</h3><p>" + ContentStore.number(post, "comments") + " comments</p></body></html>")
                    : new Answer(200, RSS_TYPE, rss(Collections.singletonList(post)));
        } else if (path.equals("/iphone_gallery_hub.xml") || path.matches("/ipad_gallery_hub(_\\w+)?\\.xml")) {
            String tag = path.matches("/ipad_gallery_hub_\\w+\\.xml") ? path.replaceAll(".*hub_|\\.xml", "")
                    : param(query, "gallerytag");
            List<JsonObject> galleries = new ArrayList<>();
            List<JsonObject> from = tag.equals("featured") ? only(data.featured(), channel)
                    : tag.isEmpty() ? channel : only(data.byTag(tag), channel);
            for (JsonObject post : from) {
                if (slideshow(post) != null) {
                    galleries.add(post);
                }
            }
            return new Answer(200, XML_TYPE, galleryHub(galleries, ContentStore.page(galleries, page, GALLERY_PAGE)));
        } else if (path.equals("/iphone_gallery.xml")) {
            List<JsonObject> found = data.byIds(param(query, "galleryid"));
            if (found.isEmpty() || slideshow(found.get(0)) == null) {
                return new Answer(404, "text/plain", "no gallery " + param(query, "galleryid"));
            }
            return new Answer(200, XML_TYPE, gallery(found.get(0)));
        } else if (path.equals("/iphone_podcasts.xml")) {
            try {
                return new Answer(200, RSS_TYPE, podcasts(data, page));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    /** The posts of the channel a host (and the tag=@alt query) names, newest first. */
    private static List<JsonObject> channel(String host, String tag, ContentStore data) {
        if (host.matches("(www\\.)?mobile\\..*")) {
            return data.byTag("Mobile");
        } else if (host.matches("(www\\.)?hd\\..*")) {
            return data.byTag("HD");
        } else if (tag.startsWith("@")) {
            return data.byTag(tag.substring(1));
        }
        return data.latest(null);
    }

    /** The posts of the first list that the second holds, in the first's order. */
    private static List<JsonObject> only(List<JsonObject> posts, List<JsonObject> among) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject post : posts) {
            if (among.contains(post)) {
                found.add(post);
            }
        }
        return found;
    }

    private static List<JsonObject> search(String q, boolean byDate, List<JsonObject> among, ContentStore data) {
        final List<JsonObject> found = only(data.search(q, new ArrayList<String>()), among);
        if (!byDate) {
            final String[] words = q.toLowerCase(Locale.US).trim().split("\\s+");
            Collections.sort(found, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return Integer.compare(inTitle(b, words), inTitle(a, words));
                }
            });
        }
        return found;
    }

    private static int inTitle(JsonObject post, String[] words) {
        int n = 0;
        for (String word : words) {
            n += string(post, "title").toLowerCase(Locale.US).contains(word) ? 1 : 0;
        }
        return n;
    }

    private static String rss(List<JsonObject> posts) {
        StringBuilder xml = new StringBuilder(head());
        for (JsonObject post : posts) {
            String link = http(string(post, "url"));
            xml.append("<item>\n<title>").append(escape(string(post, "title"))).append("</title>\n<link>")
                    .append(escape(link)).append("</link>\n<guid isPermaLink=\"true\">").append(escape(link))
                    .append("</guid>\n<pubDate>").append(date(string(post, "date"), "EEE, dd MMM yyyy HH:mm:ss Z"))
                    .append("</pubDate>\n<description>").append(escape(description(post))).append("</description>\n")
                    .append("<dc:date>").append(date(string(post, "date"), "yyyy-MM-dd'T'HH:mm:ss Z"))
                    .append("</dc:date>\n<dc:creator>").append(escape(string(post, "authors")))
                    .append("</dc:creator>\n<comments>").append(escape(link)).append("comments/</comments>\n")
                    .append("<numcomments>").append(ContentStore.number(post, "comments")).append("</numcomments>\n");
            if (!lead(post).isEmpty()) {
                xml.append("<enclosure url=\"").append(escape(lead(post))).append("\" type=\"image/png\"/>\n");
            }
            xml.append("</item>\n");
        }
        return xml.append("</channel>\n</rss>\n").toString();
    }

    /** A thumbnail div, then the story: its lead image and its blocks as HTML. */
    private static String description(JsonObject post) {
        StringBuilder html = new StringBuilder();
        if (!lead(post).isEmpty()) {
            html.append("<div><a><img src=\"").append(lead(post)).append("\" /></a></div>");
            html.append("<img src=\"").append(lead(post)).append("\" />");
        }
        if (string(post, "type").equals("video")) {
            html.append(video(string(post, "hash")));
        }
        for (JsonElement element : post.has("content") ? post.getAsJsonArray("content") : new JsonArray()) {
            JsonObject block = element.getAsJsonObject();
            String type = string(block, "type");
            if (type.equals("paragraph")) {
                html.append("<p>").append(string(block, "text")).append("</p>");
            } else if (type.equals("header")) {
                html.append("<h3>").append(string(block, "text")).append("</h3>");
            } else if (type.equals("blockquote")) {
                html.append("<blockquote>").append(string(block, "text")).append("</blockquote>");
            } else if (type.equals("image")) {
                html.append("<img src=\"").append(http(string(block, "url"))).append("\" />");
            } else if (type.equals("list")) {
                html.append("<ul>");
                for (JsonElement entry : block.getAsJsonArray("components")) {
                    html.append("<li>").append(string(entry.getAsJsonArray().get(0).getAsJsonObject(), "text"))
                            .append("</li>");
                }
                html.append("</ul>");
            } else if (type.equals("video")) {
                html.append(video(string(block, "hash")));
            } else if (type.equals("embedded_video")) {
                html.append("<iframe src=\"").append(string(block, "url")).append("\"></iframe>");
            } else if (type.equals("tweet")) {
                html.append("<iframe src=\"https://platform.twitter.com/embed/Tweet.html?id=")
                        .append(string(block, "tweet_id")).append("\"></iframe>");
            } else if (type.equals("slideshow")) {
                html.append("<p> %Gallery-").append(string(post, "id")).append("% </p>");
            }
        }
        return html.toString();
    }

    private static String video(String hash) {
        return "<object data=\"http://www.viddler.com/player/" + hash + "/\"></object>";
    }

    private static String topics(String host, List<JsonObject> channel) {
        Set<String> tags = new LinkedHashSet<>();
        for (JsonObject post : channel) {
            for (JsonElement tag : post.has("tags") ? post.getAsJsonArray("tags") : new JsonArray()) {
                tags.add(tag.getAsString());
            }
        }
        StringBuilder xml = new StringBuilder(head());
        for (String tag : tags) {
            xml.append("<item>\n<title>").append(escape(tag)).append("</title>\n<link>http://").append(host)
                    .append("/iphone_rss.xml?tag=").append(escape(tag.replace(" ", "+"))).append("</link>\n</item>\n");
        }
        return xml.append("</channel>\n</rss>\n").toString();
    }

    private static String mostCommented(ContentStore data, int count) {
        List<JsonObject> posts = data.latest(null);
        Collections.sort(posts, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(ContentStore.number(b, "comments"), ContentStore.number(a, "comments"));
            }
        });
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<data>\n");
        for (JsonObject post : posts.subList(0, Math.min(count, posts.size()))) {
            xml.append("<unit>\n<title>").append(escape(string(post, "title"))).append("</title>\n<url>")
                    .append(escape(http(string(post, "url")))).append("</url>\n<date>")
                    .append(time(string(post, "date")) / 1000).append("</date>\n<comments>")
                    .append(ContentStore.number(post, "comments")).append("</comments>\n</unit>\n");
        }
        return xml.append("</data>\n").toString();
    }

    private static JsonObject slideshow(JsonObject post) {
        for (JsonElement element : post.has("content") ? post.getAsJsonArray("content") : new JsonArray()) {
            if (string(element.getAsJsonObject(), "type").equals("slideshow")) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static String galleryHub(List<JsonObject> all, List<JsonObject> page) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss>\n<response>\n"
                + "<result numFound=\"" + all.size() + "\" start=\"0\">\n");
        for (JsonObject post : page) {
            JsonArray items = slideshow(post).getAsJsonArray("items");
            String thumb = items.size() > 0 ? http(string(items.get(0).getAsJsonObject().getAsJsonObject("media"), "url"))
                    : lead(post);
            xml.append("<doc>\n<str name=\"sample_thumb_url\">").append(escape(thumb)).append("</str>\n")
                    .append("<str name=\"title\">").append(escape(string(slideshow(post), "title"))).append("</str>\n")
                    .append("<int name=\"gallery_id_pgc\">").append(string(post, "id")).append("</int>\n")
                    .append("<int name=\"length\">").append(items.size()).append("</int>\n</doc>\n");
        }
        return xml.append("</result>\n</response>\n</rss>\n").toString();
    }

    private static String gallery(JsonObject post) {
        JsonObject slideshow = slideshow(post);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gallery>\n<dims_url>")
                .append("http://images.news.example/dims-global/dims3/GLOB/resize/</dims_url>\n<gallery_page_url>")
                .append(escape(http(string(post, "url")))).append("</gallery_page_url>\n<title>")
                .append(escape(string(slideshow, "title"))).append("</title>\n<images>\n");
        for (JsonElement element : slideshow.getAsJsonArray("items")) {
            JsonObject item = element.getAsJsonObject();
            String url = http(string(item.getAsJsonObject("media"), "url"));
            xml.append("<image>\n<imageurl>").append(escape(url)).append("</imageurl>\n<thumbnail_imageurl>")
                    .append(escape(url)).append("</thumbnail_imageurl>\n<image_width>640</image_width>\n")
                    .append("<image_height>480</image_height>\n<caption>")
                    .append(escape(string(item, "caption").replaceAll("<[^>]*>", "")))
                    .append("</caption>\n<credit>").append(escape(string(item, "credit"))).append("</credit>\n</image>\n");
        }
        return xml.append("</images>\n</gallery>\n").toString();
    }

    private static String podcasts(ContentStore data, int page) throws IOException {
        List<JsonObject> episodes = new ArrayList<>();
        File[] files = data.folder("podcasts").listFiles();
        for (File file : files == null ? new File[0] : files) {
            episodes.add(JsonParser.parseString(ContentStore.text(file))
                    .getAsJsonObject());
        }
        Collections.sort(episodes, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(time(string(b, "date")), time(string(a, "date")));
            }
        });
        StringBuilder xml = new StringBuilder(head());
        for (JsonObject episode : ContentStore.page(episodes, page, PAGE)) {
            File audio = data.media(string(episode, "audio"));
            xml.append("<item>\n<title>").append(escape(string(episode, "title"))).append("</title>\n<pubDate>")
                    .append(date(string(episode, "date"), "EEE, dd MMM yyyy HH:mm:ss zzz")).append("</pubDate>\n")
                    .append("<enclosure url=\"http://www.technews.example/").append(escape(string(episode, "audio")))
                    .append("\" length=\"").append(audio == null ? 0 : audio.length())
                    .append("\" type=\"").append(audio == null ? "audio/mpeg" : Files.probeContentType(audio.toPath()))
                    .append("\"/>\n</item>\n");
        }
        return xml.append("</channel>\n</rss>\n").toString();
    }

    private static String viddler(List<JsonObject> videos) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<list_result>\n<video_list>\n");
        for (JsonObject post : videos) {
            xml.append("<video>\n<title>").append(escape(string(post, "title"))).append("</title>\n<thumbnail_url>")
                    .append(escape(lead(post))).append("</thumbnail_url>\n<html5_video_source>")
                    .append(escape(videoUrl(string(post, "hash")))).append("</html5_video_source>\n<made_public_time>")
                    .append(time(string(post, "date")) / 1000).append("</made_public_time>\n</video>\n");
        }
        return xml.append("</video_list>\n</list_result>\n").toString();
    }

    private static String mrss(List<JsonObject> videos) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\" "
                + "xmlns:media=\"http://search.yahoo.com/mrss/\">\n<channel>\n");
        for (JsonObject post : videos) {
            xml.append("<item>\n<title>").append(escape(string(post, "title"))).append("</title>\n<pubDate>")
                    .append(date(string(post, "date"), "EEE, dd MMM yyyy HH:mm:ss Z")).append("</pubDate>\n")
                    .append("<media:group>\n<media:content type=\"image/png\" url=\"").append(escape(lead(post)))
                    .append("\"/>\n<media:content type=\"video/mp4\" url=\"")
                    .append(escape(videoUrl(string(post, "hash")).replace(".mp4", ".default.mp4")))
                    .append("\"/>\n</media:group>\n</item>\n");
        }
        return xml.append("</channel>\n</rss>\n").toString();
    }

    private static Answer shortUrl(String path, Map<String, List<String>> query) {
        if (path.equals("/api-create.php")) {
            String url = param(query, "url");
            // Unlike tinyurl.com, which assigns its own codes and keeps them, this stub takes the
            // code from the url's hashCode, with the sign bit masked off and written in base 36.
            // So the same url always gets the same code, and a hashCode of 35 gives "z". Two urls
            // with equal hashCodes share one code, and the later put replaces the earlier mapping.
            String code = Integer.toString(url.hashCode() & 0x7fffffff, 36);
            // The mapping lives only in this static in-memory map, so a short url made before the
            // process restarts answers 404 afterwards.
            SHORT_URLS.put(code, url);
            return new Answer(200, "text/plain", "http://tinyurl.com/" + code);
        }
        String url = SHORT_URLS.get(path.substring(1));
        return url == null ? new Answer(404, "text/plain", "no short url " + path) : new Answer(301, "text/plain", url);
    }

    private static String head() {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\" "
                + "xmlns:dc=\"http://purl.org/dc/elements/1.1/\">\n<channel>\n";
    }

    private static String lead(JsonObject post) {
        if (post.has("featured_image") && post.get("featured_image").isJsonObject()) {
            return http(string(post.getAsJsonObject("featured_image"), "url"));
        }
        return http(string(post, "thumbnail"));
    }

    /** This generation reads plain http only. */
    private static String http(String url) {
        return url.replaceFirst("^https://", "http://");
    }

    private static String videoUrl(String hash) {
        return "http://videos.newsapp.example/" + hash + ".mp4";
    }

    private static String date(String date, String pattern) {
        SimpleDateFormat out = new SimpleDateFormat(pattern, Locale.US);
        out.setTimeZone(TimeZone.getTimeZone("UTC"));
        return out.format(time(date));
    }

    private static long time(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private static String param(Map<String, List<String>> query, String name) {
        return query.containsKey(name) ? query.get(name).get(0) : "";
    }

    private static int number(Map<String, List<String>> query, String name, int otherwise) {
        try {
            return query.containsKey(name) ? Integer.parseInt(query.get(name).get(0).trim()) : otherwise;
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
