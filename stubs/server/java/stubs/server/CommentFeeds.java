package stubs.server;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the comments service that the Spot.IM stand-in (stubs/java/im/spot) loads a post's conversation from
 * (not the service's code): https://api.spot.example/v1/conversations/&lt;post id&gt;/comments answers the data
 * folder's comments/&lt;post id&gt;.json, a JSON array of the post's comments, each with "author", "time" and "text".
 * A post of the data folder without such a file answers an empty array; an id that names no post answers 404.
 */
public class CommentFeeds implements Feeds {

    private static final String HOST = "api.spot.example";

    @Override
    public Answer answer(String host, String path, Map<String, List<String>> query, ContentStore data) {
        if (!host.equals(HOST) || !path.matches("/v1/conversations/[^/]+/comments")) {
            return null;
        }
        String id = path.split("/")[3];
        if (!id.matches("\\d+") || data.byIds(id).isEmpty()) {
            return new Answer(404, "application/json", "{\"error\": \"no post " + id + "\"}");
        }
        File comments = new File(data.folder("comments"), id + ".json");
        return new Answer(200, "application/json; charset=utf-8", comments.isFile() ? ContentStore.text(comments) : "[]");
    }
}
