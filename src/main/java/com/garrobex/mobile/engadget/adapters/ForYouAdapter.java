/*
 * Shows one row per topic, each holding the topic's name and a nested vertical list of its posts.
 * Binding a row looks up the posts in topicPosts by topic name. On a miss it asks ContentApiHelper
 * for POSTS_PER_TOPIC posts, and the success callback stores them and redraws the whole list, so
 * the row binds again, this time with a PostsFeedAdapter. The loading set allows one request per
 * name in flight, and a failure only clears that mark, so the next bind of that topic retries.
 */
package com.garrobex.mobile.engadget.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.activities.TagActivity;
import com.garrobex.mobile.engadget.api.ContentApiHelper;
import com.garrobex.mobile.engadget.interfaces.PostsCallback;
import com.garrobex.mobile.engadget.models.Post;
import com.garrobex.mobile.engadget.models.Topic;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One section for each chosen topic: its name, which opens the topic's full list, over its latest
 * posts from the server. Each topic's posts are fetched once and kept.
 */
public class ForYouAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Count passed to each getPostsByTagName request.
     */
    private static final int POSTS_PER_TOPIC = 3;

    private List<Topic> topics;
    private Context context;
    private LayoutInflater inflater;
    private ContentApiHelper contentApiHelper = new ContentApiHelper();
    /**
     * Posts by topic name; entries are only added, so a topic that loaded once is not fetched
     * again by this adapter.
     */
    private Map<String, List<Post>> topicPosts = new HashMap<>();
    /**
     * Names with a request in flight, so rebinding a row before its answer arrives sends no second
     * request.
     */
    private Set<String> loading = new HashSet<>();

    public ForYouAdapter(Context context, List<Topic> topics) {
        this.context = context;
        this.topics = topics;
        inflater = LayoutInflater.from(context);
    }

    /**
     * This only swaps the reference. The caller must notify the adapter to redraw.
     */
    public void setTopics(List<Topic> topics) {
        this.topics = topics;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TopicHolder(inflater.inflate(R.layout.for_you_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TopicHolder) holder).bind(topics.get(position));
    }

    @Override
    public int getItemCount() {
        return topics != null ? topics.size() : 0;
    }

    private void loadPosts(final String name) {
        // Returns at once while a request for this name is pending; the mark is set before the
        // call.
        if (loading.contains(name)) {
            return;
        }
        loading.add(name);
        contentApiHelper.getPostsByTagName(name, POSTS_PER_TOPIC, new PostsCallback() {
            @Override
            public void onSuccess(List<Post> posts) {
                loading.remove(name);
                topicPosts.put(name, posts);
                // Redraws every row, because the topic's position is not kept; the row for this
                // name binds again and now finds its posts.
                notifyDataSetChanged();
            }

            @Override
            public void onFailure() {
                loading.remove(name);
            }
        });
    }

    private class TopicHolder extends RecyclerView.ViewHolder {

        TextView topic_name;
        RecyclerView topic_posts_recycler;

        TopicHolder(View itemView) {
            super(itemView);
            topic_name = (TextView) itemView.findViewById(R.id.topic_name);
            topic_posts_recycler = (RecyclerView) itemView.findViewById(R.id.topic_posts_recycler);
            // Each row gets its own layout manager; nested scrolling is off, so the outer list
            // does the scrolling.
            topic_posts_recycler.setLayoutManager(new LinearLayoutManager(context));
            topic_posts_recycler.setNestedScrollingEnabled(false);
        }

        void bind(final Topic topic) {
            topic_name.setText(topic.getName());
            topic_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent tagIntent = new Intent(context, TagActivity.class);
                    // The topic is passed to TagActivity by name, under the
                    // "extra_featured_category" key.
                    tagIntent.putExtra("extra_featured_category", topic.getName());
                    context.startActivity(tagIntent);
                }
            });

            List<Post> posts = topicPosts.get(topic.getName());
            // A miss starts a load, and the row shows no posts until the redraw.
            if (posts == null) {
                loadPosts(topic.getName());
            }
            // Without posts the inner list gets a null adapter, which also clears posts a recycled
            // row showed for another topic. The true argument makes the inner rows condensed.
            topic_posts_recycler.setAdapter(posts != null ? new PostsFeedAdapter(context, posts, true) : null);
        }
    }
}
