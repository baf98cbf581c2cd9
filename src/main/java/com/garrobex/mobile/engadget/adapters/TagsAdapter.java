/*
 * Lists an array of tag strings, one text view per entry, and a tap on a tag opens TagActivity for
 * it. A tap also sends two analytics events through MetricsHelper. The holders share a single
 * parameter map that the adapter owns.
 */
package com.garrobex.mobile.engadget.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.activities.TagActivity;
import com.garrobex.mobile.engadget.utils.MetricsHelper;

import java.util.Hashtable;

public class TagsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final String TAG = TagsAdapter.class.getSimpleName();
    private String[] tags;

    private Context context;
    private LayoutInflater inflater;
    /**
     * Shared by all tag holders and cleared before each click's events.
     */
    private Hashtable<String, String> mParams = new Hashtable<>();

    public TagsAdapter(Context context, String[] tags) {
        this.context = context;
        this.tags = tags;

        inflater = LayoutInflater.from(context);

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = inflater.inflate(R.layout.tag_layout, parent, false);
        TagsViewHolder tagsViewHolder = new TagsViewHolder(v);

        return tagsViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TagsViewHolder tagsViewHolder = (TagsViewHolder) holder;

        // The holder gets the array entry at this position; the item count is the array length, or
        // 0 when the array is null.
        tagsViewHolder.bind(tags[position]);
    }

    @Override
    public int getItemCount() {
        return tags != null ? tags.length : 0;
    }

    private class TagsViewHolder extends RecyclerView.ViewHolder {

        TextView tag_title;
        /**
         * The tag is stored in the holder so the listener, which is created once per holder, sends
         * whatever tag was bound last.
         */
        String tag;


        private TagsViewHolder(View itemView) {
            super(itemView);

            tag_title = (TextView) itemView.findViewById(R.id.tag_title);
        }

        public void bind(String tag) {

            this.tag = tag;

            tag_title.setText(tag);
            tag_title.setOnClickListener(tagOnClickListener);

        }

        /**
         * Listener for the tag views
         */
        View.OnClickListener tagOnClickListener=  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent tagIntent = new Intent(context, TagActivity.class);
                // The tag text is passed under the key "extra_featured_category".
                tagIntent.putExtra("extra_featured_category", tag);
                context.startActivity(tagIntent);

                mParams.clear();
                if (tag != null) {
                    mParams.put("Tag", tag);
                }

                // Both events are sent on every tap, with the same label and the same map.
                MetricsHelper.trackEvent("EVENT: Article Tag Selected", tag, mParams);
                MetricsHelper.trackEvent("EVENT: Tag Selected from Feed", tag, mParams);
            }
        };

    }
}
