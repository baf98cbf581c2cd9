package stubs.server;

import java.util.List;
import java.util.Map;

/** Stand-in for the feeds the oldest (tab) generation reads (not the service's code). */
public class TabFeeds implements Feeds {

    @Override
    public Answer answer(String host, String path, Map<String, List<String>> query, ContentStore data) {
        return null;
    }
}
