/*
 * Stand-in for Spot.IM's comments SDK, which no registry serves: a post's conversation. It loads the
 * post's comments from the comments service on a worker thread and lists each one's author, time and
 * text, or a "No comments yet" line where the post has none. There is no sign-in and no writing. In
 * runs and tests the service's host resolves to the stub server (stubs/hosts).
 */
package im.spot.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class ConversationView extends ScrollView {

    private static final String COMMENTS_URL = "https://api.spot.example/v1/conversations/%s/comments";

    private final LinearLayout mList;

    public ConversationView(Context context, final String postId) {
        super(context);
        mList = new LinearLayout(context);
        mList.setOrientation(LinearLayout.VERTICAL);
        addView(mList);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> lines = load(postId);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        show(lines);
                    }
                });
            }
        }, "conversation-" + postId).start();
    }

    private static List<String> load(String postId) {
        List<String> lines = new ArrayList<>();
        try {
            JSONArray comments = new JSONArray(get(String.format(COMMENTS_URL, postId)));
            for (int i = 0; i < comments.length(); i++) {
                JSONObject comment = comments.getJSONObject(i);
                lines.add(comment.getString("author") + " · " + comment.getString("time") + "\n"
                        + comment.getString("text"));
            }
            if (lines.isEmpty()) {
                lines.add("No comments yet");
            }
        } catch (Exception e) {
            lines.add("Comments could not be loaded");
        }
        return lines;
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != 200) {
                throw new IllegalStateException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream(); Scanner body = new Scanner(in, "UTF-8")) {
                return body.useDelimiter("\\A").hasNext() ? body.next() : "";
            }
        } finally {
            connection.disconnect();
        }
    }

    private void show(List<String> lines) {
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        for (String line : lines) {
            TextView text = new TextView(getContext());
            text.setPadding(padding, padding, padding, padding);
            text.setText(line);
            mList.addView(text);
        }
    }
}
