package stubs.server;

import java.util.List;
import java.util.Map;

/** Stand-in for a set of the content service's feeds (not its code): answers some requests from the data folder. */
public interface Feeds {

    /** The answer to a request, or null where the request is none of these feeds'. */
    Answer answer(String host, String path, Map<String, List<String>> query, ContentStore data);

    final class Answer {
        public final int code;
        public final String type;
        public final String body;

        public Answer(int code, String type, String body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }
}
