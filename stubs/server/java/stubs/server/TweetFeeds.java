package stubs.server;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the tweet service that the Twitter Kit stand-in (stubs/java/com/twitter) loads tweets from (not the
 * service's code): https://api.twitter.example/1.1/statuses/show.json?id=&lt;id&gt; answers the data folder's
 * tweets/&lt;id&gt;.json, one tweet each, in the JSON the stand-in parses: "id" (a number), "created_at", "text" and
 * "user" with "name" and "screen_name". The posts' "tweet" blocks name these ids in "tweet_id". A tweet that is not
 * there answers 404.
 */
public class TweetFeeds implements Feeds {

    private static final String HOST = "api.twitter.example";

    @Override
    public Answer answer(String host, String path, Map<String, List<String>> query, ContentStore data) {
        if (!host.equals(HOST) || !path.equals("/1.1/statuses/show.json")) {
            return null;
        }
        String id = query.containsKey("id") ? query.get("id").get(0) : "";
        File tweet = new File(data.folder("tweets"), id + ".json");
        if (!id.matches("\\d+") || !tweet.isFile()) {
            return new Answer(404, "application/json", "{\"errors\": [{\"message\": \"No status found with that ID.\"}]}");
        }
        return new Answer(200, "application/json; charset=utf-8", ContentStore.text(tweet));
    }
}
