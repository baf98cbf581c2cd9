/*
 * Shows recent videos as rows sized from the display width, each with a thumbnail and a title, and
 * a tap opens VideoActivity for that video. The list holds Post objects, but binding casts each
 * one to Video, so every element must be a Video. Each tap also sends an analytics event through
 * MetricsHelper, using one parameter map that all holders share.
 */
package com.garrobex.mobile.engadget.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.activities.VideoActivity;
import com.garrobex.mobile.engadget.models.Post;
import com.garrobex.mobile.engadget.models.Video;
import com.garrobex.mobile.engadget.utils.EngadgetUtils;
import com.garrobex.mobile.engadget.utils.MetricsHelper;
import com.bumptech.glide.Glide;

import java.util.Hashtable;
import java.util.List;

public class VideosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<Post> videos;
    private Context context;
    private LayoutInflater inflater;

    /**
     * Full display metrics from the system resources, in pixels.
     */
    DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
    /**
     * One map for all holders, cleared before each tap's event.
     */
    private Hashtable<String, String> mParams = new Hashtable<>();

    public VideosAdapter(Context context, List<Post> videos) {
        this.context = context;
        this.videos = videos;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = inflater.inflate(R.layout.latest_videos_item, parent, false);
        VideoHolder videoHolder = new VideoHolder(v);

        return videoHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoHolder videoHolder = (VideoHolder) holder;

        // The cast fails with a ClassCastException if the element at this position is not a Video.
        videoHolder.bind((Video) videos.get(position));
    }

    @Override
    public int getItemCount() {
        return videos != null ? videos.size() : 0;
    }

    private class VideoHolder extends RecyclerView.ViewHolder{

        RelativeLayout video_layout;
        ImageView thumbnail;
        TextView title;


        public VideoHolder(View itemView) {
            super(itemView);

            video_layout = (RelativeLayout) itemView.findViewById(R.id.video_layout);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            title = (TextView) itemView.findViewById(R.id.title);
        }

        public void bind(final Video video){
            // Evaluated left to right as (width*3)/5 and then (width*9)/16 with integer division:
            // a 1080-pixel display gives a width of 648 and a thumbnail height of 364, which is
            // 16:9.
            int thumbnail_width = metrics.widthPixels * 3/5;
            int thumbnail_height = thumbnail_width * 9/16;

            // The width goes on the whole row, while the computed height goes only on the
            // thumbnail.
            video_layout.getLayoutParams().width = thumbnail_width;

            thumbnail.getLayoutParams().height = thumbnail_height;

            // Set video title
            title.setText(EngadgetUtils.fromHtml(video.getTitle()));

            // Load video thumbnail
            Glide.with(context).load(video.getThumbnail()).centerCrop().into(thumbnail);

            video_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent videoIntent = new Intent(context, VideoActivity.class);
                    // The video's hash, not a post id, is passed under "video_hash", and the event
                    // below uses it too.
                    videoIntent.putExtra("video_hash", video.getVideoHash());
                    context.startActivity(videoIntent);

                    mParams.clear();
                    if (video != null) {
                        mParams.put("ID", video.getVideoHash());
                    }

                    MetricsHelper.trackEvent("EVENT: Latest Video Selected", video.getVideoHash(), mParams);
                }
            });


        }
    }
}
