package stubs.server;

import static stubs.server.ContentStore.string;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in for the services the middle (card) generation's screens load their media and settings from (not the
 * services' code), built from the data folder:
 * <ul>
 * <li>the video service's info, /video/&lt;id&gt;/info.json (api.5min.com), the id being a post's "id" (the part
 * after the last dash of an on.garrobex.com/video link): {"items": [{"id", "title", "videoUrl", "duration"}]}, the
 * post's video (its own "hash" for a video post, else its first video block's) as
 * https://videos.newsapp.example/&lt;hash&gt;.mp4; 404 for a post without video;</li>
 * <li>the image resizer, /dims-shared/dims4/&lt;site&gt;/&lt;key&gt;/&lt;expiry&gt;/legacy_thumbnail/&lt;w&gt;x&lt;h&gt;/&lt;encoded
 * url&gt; (images.example): a redirect to the image the url names, served by name (the image is not resized);</li>
 * <li>the maker's more-apps list, /api/v1/apps.json?platform=android&amp;package= (moreapps.news.example):
 * {"apps": [...]} of the data folder's apps/*.json, one app each: "package", "name", "storeUrl" and "iconUrl" (an
 * image of images/), in file-name order;</li>
 * <li>the ad manifest, /manifest/v1/android.json (adtech.news.example): the data folder's ads/android.json,
 * {"enabled", "services": {key: ad server}, "identifiers": {screen: {"BOTTOM": {"mobilePlacementId", "service",
 * ...}}}}; 404 when there is none;</li>
 * <li>the show's videos, /api/v1/show/videos.json?page=n (videos.news.example), 20 a page: the data folder's video
 * posts, newest first, {"items": [{"id", "title", "description", "image", "videoOwner", "pubDate" (EEE, dd MMM yyyy
 * HH:mm:ss Z), "keywords", "player": {"url"}}]}, the player's url an on.garrobex.com/video link ending in the post's
 * id, which the video service above answers.</li>
 * </ul>
 */
public class CardMediaFeeds implements Feeds {

    private static final String DIMS_PATH = "/dims-shared/dims4/";

    @Override
    public Answer answer(String host, String path, Map<String, List<String>> query, ContentStore data) {
        if (host.equals("api.5min.com") && path.matches("/video/[^/]+/info\\.json")) {
            return videoInfo(path.split("/")[2], data);
        } else if (host.equals("images.example") && path.startsWith(DIMS_PATH) && path.contains("/legacy_thumbnail/")) {
            String original = decode(path.substring(path.lastIndexOf('/') + 1));
            return new Answer(302, "text/plain", "/" + original.substring(original.lastIndexOf('/') + 1));
        } else if (host.equals("moreapps.news.example") && path.equals("/api/v1/apps.json")) {
            JsonArray apps = new JsonArray();
            File[] files = data.folder("apps").listFiles();
            if (files != null) {
                Arrays.sort(files);
                for (File file : files) {
                    if (file.getName().endsWith(".json")) {
                        apps.add(read(file));
                    }
                }
            }
            JsonObject body = new JsonObject();
            body.add("apps", apps);
            return new Answer(200, "application/json; charset=utf-8", body.toString());
        } else if (host.equals("adtech.news.example") && path.equals("/manifest/v1/android.json")) {
            File manifest = new File(data.folder("ads"), "android.json");
            if (!manifest.isFile()) {
                return new Answer(404, "application/json", "{\"error\": \"no manifest\"}");
            }
            return new Answer(200, "application/json; charset=utf-8", read(manifest).toString());
        } else if (host.equals("videos.news.example") && path.equals("/api/v1/show/videos.json")) {
            return showVideos(query.containsKey("page") ? query.get("page").get(0) : "1", data);
        }
        return null;
    }

    private static Answer showVideos(String page, ContentStore data) {
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        in.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat out = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        out.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonArray items = new JsonArray();
        for (JsonObject post : ContentStore.page(data.latest("video"), page.matches("\\d+") ? Integer.parseInt(page) : 1, 20)) {
            String url = string(post, "url").replaceAll("/+$", "");
            JsonObject item = new JsonObject();
            item.add("id", post.get("id"));
            item.addProperty("title", string(post, "title"));
            item.addProperty("description", string(post, "excerpt"));
            item.addProperty("image", string(post, "thumbnail"));
            item.addProperty("videoOwner", string(post, "authors"));
            try {
                item.addProperty("pubDate", out.format(in.parse(string(post, "date"))));
            } catch (ParseException e) {
                item.addProperty("pubDate", "");
            }
            List<String> tags = new ArrayList<>();
            for (JsonElement tag : post.has("tags") ? post.getAsJsonArray("tags") : new JsonArray()) {
                tags.add(tag.getAsString().toLowerCase(Locale.US));
            }
            item.addProperty("keywords", String.join(", ", tags));
            JsonObject player = new JsonObject();
            player.addProperty("url", "http://on.garrobex.com/video/" + url.substring(url.lastIndexOf('/') + 1) + "-"
                    + string(post, "id"));
            item.add("player", player);
            items.add(item);
        }
        JsonObject body = new JsonObject();
        body.add("items", items);
        return new Answer(200, "application/json; charset=utf-8", body.toString());
    }

    private static Answer videoInfo(String id, ContentStore data) {
        for (JsonObject post : data.latest(null)) {
            if (!id.equals(string(post, "id"))) {
                continue;
            }
            String hash = string(post, "type").equals("video") ? string(post, "hash") : "";
            if (hash.isEmpty() && post.has("content") && post.get("content").isJsonArray()) {
                for (JsonElement block : post.getAsJsonArray("content")) {
                    if (hash.isEmpty() && block.isJsonObject() && string(block.getAsJsonObject(), "type").equals("video")) {
                        hash = string(block.getAsJsonObject(), "hash");
                    }
                }
            }
            if (hash.isEmpty()) {
                break;
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.addProperty("title", string(post, "title"));
            item.addProperty("videoUrl", "https://videos.newsapp.example/" + hash + ".mp4");
            item.addProperty("duration", string(post, "length").isEmpty() ? "0" : string(post, "length"));
            JsonArray items = new JsonArray();
            items.add(item);
            JsonObject body = new JsonObject();
            body.add("items", items);
            return new Answer(200, "application/json; charset=utf-8", body.toString());
        }
        return new Answer(404, "application/json", "{\"items\": []}");
    }

    private static JsonElement read(File file) {
        return JsonParser.parseString(ContentStore.text(file));
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
