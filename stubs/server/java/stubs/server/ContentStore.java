package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stand-in for the content service's data (not the service's own code): the posts of a data folder, answered by
 * the queries that the content API and the search API take. A data folder holds:
 * <ul>
 * <li>posts/*.json: one post (or an array of posts) each, in the JSON the app's models parse: "type" (article,
 * review or video), "id", "date" (yyyy-MM-dd'T'HH:mm:ss'Z', UTC), "title", "url" and the type's own keys. Two keys
 * are the server's own and are never sent: "views" (a number; the popular order) and "featured" (true for the
 * featured carousel).</li>
 * <li>images/: files served by name for the image URLs in the posts, on any host that resolves here.</li>
 * <li>videos/: optional &lt;hash&gt;.mp4 streams, served by name the same way; audio/: audio files, likewise.</li>
 * <li>privacy_config.json: optional, the app's remote privacy flags, "privacy_dashboard_enable" and
 * "updated_tos_label" (true or false).</li>
 * </ul>
 */
public class ContentStore {

    private static final List<String> SERVER_KEYS = Arrays.asList("views", "featured");

    private final File dataDir;
    /** Newest first. */
    private final List<JsonObject> posts = new ArrayList<>();

    public ContentStore(File dataDir) throws IOException {
        this.dataDir = dataDir;
        File[] files = new File(dataDir, "posts").listFiles();
        if (files == null) {
            throw new IOException("no posts folder in " + dataDir);
        }
        Arrays.sort(files);
        for (File file : files) {
            if (!file.getName().endsWith(".json")) {
                continue;
            }
            try (Reader in = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
                JsonElement json = JsonParser.parseReader(in);
                if (json.isJsonArray()) {
                    for (JsonElement post : json.getAsJsonArray()) {
                        posts.add(post.getAsJsonObject());
                    }
                } else {
                    posts.add(json.getAsJsonObject());
                }
            }
        }
        Collections.sort(posts, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(time(b), time(a));
            }
        });
    }

    /** Newest first; only posts of the given type, or all when type is null. */
    public List<JsonObject> latest(String type) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject post : posts) {
            if (type == null || type.equals(string(post, "type"))) {
                found.add(post);
            }
        }
        return found;
    }

    /** Most viewed first, newest first among equals. */
    public List<JsonObject> popular() {
        List<JsonObject> found = new ArrayList<>(posts);
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(number(b, "views"), number(a, "views"));
            }
        });
        return found;
    }

    /** The posts marked "featured", newest first. */
    public List<JsonObject> featured() {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject post : posts) {
            if (post.has("featured") && post.get("featured").getAsBoolean()) {
                found.add(post);
            }
        }
        return found;
    }

    /** Posts whose tags or featured category match the tag, ignoring case, spaces and dashes; newest first. */
    public List<JsonObject> byTag(String tag) {
        String wanted = slug(tag);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject post : posts) {
            boolean match = slug(string(post, "featured_category")).equals(wanted);
            if (post.has("tags") && post.get("tags").isJsonArray()) {
                for (JsonElement t : post.getAsJsonArray("tags")) {
                    match |= slug(t.getAsString()).equals(wanted);
                }
            }
            if (match && !wanted.isEmpty()) {
                found.add(post);
            }
        }
        return found;
    }

    /** The posts with the comma-separated ids, in the order asked; unknown ids are left out. */
    public List<JsonObject> byIds(String ids) {
        List<JsonObject> found = new ArrayList<>();
        for (String id : ids.split(",")) {
            for (JsonObject post : posts) {
                if (!id.trim().isEmpty() && id.trim().equals(string(post, "id"))) {
                    found.add(post);
                }
            }
        }
        return found;
    }

    /** The post whose url has this path (trailing slash ignored), or null. */
    public JsonObject byPath(String path) {
        for (JsonObject post : posts) {
            String url = string(post, "url");
            if (!url.isEmpty() && trimSlash(URI.create(url).getPath()).equals(trimSlash(path))) {
                return post;
            }
        }
        return null;
    }

    /**
     * Posts of the given search types ("articles", "reviews", "videos"; all when empty) in which every word of the
     * query appears in the title, the excerpt, the text of the content blocks, the author or the tags. Newest first.
     */
    public List<JsonObject> search(String query, List<String> types) {
        String[] words = query == null ? new String[0] : query.toLowerCase(Locale.US).trim().split("\\s+");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject post : posts) {
            if (!types.isEmpty() && !types.contains(searchType(post))) {
                continue;
            }
            String text = searchText(post);
            boolean match = true;
            for (String word : words) {
                match &= text.contains(word);
            }
            if (match) {
                found.add(post);
            }
        }
        return found;
    }

    /** The given page (from 1) of the list, limit long. */
    public static <T> List<T> page(List<T> list, int page, int limit) {
        int from = Math.max(page - 1, 0) * Math.max(limit, 0);
        if (from >= list.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(list.subList(from, Math.min(from + limit, list.size())));
    }

    /** The post as the content API sends it: without the server's own keys. */
    public static JsonObject wire(JsonObject post) {
        JsonObject copy = post.deepCopy();
        for (String key : SERVER_KEYS) {
            copy.remove(key);
        }
        return copy;
    }

    /**
     * The post as a search result: the asked fetch fields (all when none asked) and its id, as a string; a video is
     * indexed under its video hash, which is what the app plays a video result by.
     */
    public static JsonObject searchRecord(JsonObject post, List<String> fetchFields) {
        JsonObject all = new JsonObject();
        all.addProperty("type", searchType(post));
        all.addProperty("content_type_id", string(post, "type"));
        all.addProperty("has_gallery", post.has("has_slideshow") && post.get("has_slideshow").getAsBoolean() ? 1 : 0);
        all.addProperty("title", string(post, "title"));
        all.addProperty("dek", string(post, "excerpt"));
        all.addProperty("blogger_name", string(post, "authors"));
        all.addProperty("published_at", string(post, "date"));
        all.addProperty("image", image(post));
        all.addProperty("duration", number(post, "length"));
        all.addProperty("engadget_score", number(post, "score"));
        JsonObject record = new JsonObject();
        record.addProperty("id", string(post, "type").equals("video") ? string(post, "hash") : string(post, "id"));
        for (String field : all.keySet()) {
            if (fetchFields.isEmpty() || fetchFields.contains(field)) {
                record.add(field, all.get(field));
            }
        }
        return record;
    }

    /** The data folder's sub-folder or file of this name, for the feeds' own data. */
    public File folder(String name) {
        return new File(dataDir, name);
    }

    /** The text of a file of the data folder, read as UTF-8. */
    public static String text(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A file of the data folder's images/, videos/ or audio/ with this name, or null. */
    public File media(String name) {
        for (String folder : new String[]{"images", "videos", "audio"}) {
            File file = new File(new File(dataDir, folder), name);
            if (!name.isEmpty() && !name.contains("/") && !name.startsWith(".") && file.isFile()) {
                return file;
            }
        }
        return null;
    }

    private static String searchType(JsonObject post) {
        return string(post, "type") + "s";
    }

    private static String image(JsonObject post) {
        if (post.has("featured_image") && post.get("featured_image").isJsonObject()) {
            return string(post.getAsJsonObject("featured_image"), "url");
        }
        return string(post, "thumbnail");
    }

    private static String searchText(JsonObject post) {
        StringBuilder text = new StringBuilder();
        for (String key : new String[]{"title", "excerpt", "authors", "tags", "content"}) {
            if (post.has(key)) {
                collectText(post.get(key), text);
            }
        }
        return text.toString().replaceAll("<[^>]*>", " ").toLowerCase(Locale.US);
    }

    /** The strings of the element, but of a block only its text, caption and title (not its urls or hashes). */
    private static void collectText(JsonElement element, StringBuilder text) {
        if (element.isJsonPrimitive()) {
            text.append(element.getAsString()).append('\n');
        } else if (element.isJsonArray()) {
            for (JsonElement e : element.getAsJsonArray()) {
                collectText(e, text);
            }
        } else if (element.isJsonObject()) {
            JsonObject block = element.getAsJsonObject();
            for (String key : new String[]{"text", "caption", "title", "summary", "product", "components", "items"}) {
                if (block.has(key)) {
                    collectText(block.get(key), text);
                }
            }
        }
    }

    private static long time(JsonObject post) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(string(post, "date")).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** A key's value as text, "" where it has none or no plain value. */
    static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() || !value.isJsonPrimitive() ? "" : value.getAsString();
    }

    /** A key's value as a number, 0 where it has none. */
    static long number(JsonObject object, String key) {
        try {
            return Long.parseLong(string(object, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The text, escaped for XML. */
    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String slug(String name) {
        return name.toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "");
    }

    private static String trimSlash(String path) {
        return path.replaceAll("^/+|/+$", "");
    }

    static JsonArray array(List<JsonObject> posts) {
        JsonArray array = new JsonArray();
        for (JsonObject post : posts) {
            array.add(wire(post));
        }
        return array;
    }
}
