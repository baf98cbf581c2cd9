/*
 * Shows search results as a RecyclerView list where each Page becomes either a video row or an
 * article row, and article rows also cover reviews. getItemViewType turns the page's type string
 * into a view type, onCreateViewHolder picks a layout from that, and onBindViewHolder hands the
 * page and its position to the matching holder's bind. Both holders size their views from the
 * device's full display width and hide the divider on the last row. A tap opens VideoActivity or
 * ArticleActivity, and an article tap also records an analytics event through MetricsHelper.
 */
package com.garrobex.mobile.engadget.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.activities.ArticleActivity;
import com.garrobex.mobile.engadget.activities.VideoActivity;
import com.garrobex.mobile.engadget.models.Page;
import com.garrobex.mobile.engadget.models.Review;
import com.garrobex.mobile.engadget.utils.EngadgetUtils;
import com.garrobex.mobile.engadget.utils.MetricsHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.Hashtable;
import java.util.List;

public class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private final String TAG = SearchResultsAdapter.class.getSimpleName();
    /**
     * These strings are compared with Page.getType(); being final fields with literal values, they
     * are constants and can be used as switch case labels.
     */
    private final String TYPE_ARTICLE = "articles";
    private final String TYPE_REVIEW = "reviews";
    private final String TYPE_VIDEO = "videos";
    private final int ARTICLE = 1;
    private final int REVIEW = 2;
    private final int VIDEO = 3;
    private List<Page> searchResults;
    private Context context;
    private LayoutInflater inflater;
    /**
     * One map is shared by every holder of this adapter; each click clears it before filling it,
     * so an event carries only the current page's values.
     */
    private Hashtable<String, String> mParams = new Hashtable<>();
    /**
     * These are the system resources' metrics, so widthPixels is the whole display's width in
     * pixels, not the width of the RecyclerView.
     */
    DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

    public SearchResultsAdapter(Context context, List<Page> searchResults) {
        this.context = context;
        this.searchResults = searchResults;
        inflater = LayoutInflater.from(context);

    }


    /**
     * Method to set search results.
     */
    public void setResults(List<Page> searchResults) {
        // Only the list reference is swapped; nothing here tells RecyclerView that the data
        // changed.
        this.searchResults = searchResults;
    }

    /**
     * Get count of results.
     */
    @Override
    public int getItemCount() {
        return searchResults != null ? searchResults.size() : 0;
    }

    /**
     * Returns type of result depending the position.
     */
    @Override
    public int getItemViewType(int position) {
        Page page = searchResults.get(position);

        String type = page.getType();

        // A type other than the three known strings maps to -1.
        switch (type) {
            case TYPE_ARTICLE:
                return ARTICLE;
            case TYPE_REVIEW:
                return REVIEW;
            case TYPE_VIDEO:
                return VIDEO;
            default:
                return -1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;
        View v;

        // Every view type except VIDEO gets the article layout, including REVIEW and -1.
        switch (viewType) {

            case VIDEO:
                v = inflater.inflate(R.layout.cardless_video, parent, false);
                viewHolder = new VideoHolder(v);
                break;


            default:
                v = inflater.inflate(R.layout.cardless_article, parent, false);
                viewHolder = new ArticleHolder(v);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        // This uses the view type the holder was created with; a -1 holder matches no case, so
        // bind is not called for it.
        switch (holder.getItemViewType()) {


            case ARTICLE:
            case REVIEW:

                ArticleHolder articleHolder = (ArticleHolder) holder;
                articleHolder.bind(searchResults.get(position), position);

                break;
            case VIDEO:

                VideoHolder videoHolder = (VideoHolder) holder;
                videoHolder.bind(searchResults.get(position), position);

                break;

        }


    }


    /**
     * ViewHolder class for Video result.
     */
    private class VideoHolder extends RecyclerView.ViewHolder {

        RelativeLayout video_layout;
        TextView title, video_lenght;
        ImageView thumbnail;


        public VideoHolder(View itemView) {
            super(itemView);

            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            title = (TextView) itemView.findViewById(R.id.post_title);
            video_lenght = (TextView) itemView.findViewById(R.id.video_length);
            video_layout = (RelativeLayout) itemView.findViewById(R.id.video_layout);

        }

        public void bind(final Page page, int position) {


            // The thumbnail gets a 16:9 height from the display width minus this value; for a
            // 1080-pixel width that is 1080*9/16 = 607 (integer division), minus 32, giving 575.
            int thumbnail_height = 32;

            // Set height of thumbnail image
            thumbnail.getLayoutParams().height = ((metrics.widthPixels * 9) / 16) - thumbnail_height;

            // Title
            title.setText(page.getTitle());

            // Video length
            video_lenght.setText(EngadgetUtils.secondsToHMS(page.getVideoLength()));


            // Rows are recycled, so the divider is set in both branches; otherwise a view that was
            // once the last row would keep its line hidden at a new position.
            View bottom_line = itemView.findViewById(R.id.line);

            // Hide bottom line if this is the las item on the list
            if(position == (searchResults.size() -1)){
                bottom_line.setVisibility(View.GONE);
            }else{
                // Set visible if this isn't the last item
                bottom_line.setVisibility(View.VISIBLE);
            }

            // Set thumbnail image
            Glide.with(context).load(page.getImageUrl()).centerCrop().into(thumbnail);

            // Click listener for opening video
            video_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The activity receives the page id under the key "video_hash".
                    Intent videoIntent = new Intent(context, VideoActivity.class);
                    videoIntent.putExtra("video_hash", page.getId());

                    context.startActivity(videoIntent);
                }
            });
        }


    }


    /**
     * ViewHolder class for Article result.
     */
    private class ArticleHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;
        public RelativeLayout layout, score_layout, video_thumbnail_layout;
        public LinearLayout slideshow_indicator;
        private TextView title, author, excerpt, score;
        private ImageButton bookmark;
        private Page page;
        public ImageView play_button;

        public ArticleHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.post_title);
            author = (TextView) itemView.findViewById(R.id.author);
            score = (TextView) itemView.findViewById(R.id.score);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            bookmark = (ImageButton) itemView.findViewById(R.id.bookmark);
            excerpt = (TextView) itemView.findViewById(R.id.excerpt);
            layout = (RelativeLayout) itemView.findViewById(R.id.layout);
            score_layout = (RelativeLayout)itemView.findViewById(R.id.score_layout);
            video_thumbnail_layout = (RelativeLayout) itemView.findViewById(R.id.video_thumbnail_layout);
            slideshow_indicator = (LinearLayout) itemView.findViewById(R.id.slideshow_indicator);
            play_button = (ImageView) itemView.findViewById(R.id.play_button);
        }


        /**
         * The page is kept in a field because the shared click listener reads it when tapped, so a
         * recycled row opens whatever it last showed.
         */
        public void bind(final Page page, int position) {

            this.page = page;

            title.setText(Html.fromHtml(page.getTitle()));

            // The byline joins the author with the time text that
            // EngadgetUtils.calculateTimeSearch builds from the page date.
            author.setText("By " + page.getAuthor() + ", " + EngadgetUtils.calculateTimeSearch(page.getDate()));


            // Converting the parsed HTML to a String drops its formatting spans, keeping only
            // plain text with the entities decoded.
            excerpt.setText(Html.fromHtml(page.getExcerpt()).toString());


            // Search rows never show the bookmark button.
            bookmark.setVisibility(View.GONE);

            // Set thumbnail image size as 30% of screen width.
            video_thumbnail_layout.getLayoutParams().width = ((int) (metrics.widthPixels * 0.30));
            // Height and width are both 30% of the display width, so the box is square: a
            // 1080-pixel display gives 324 by 324.
            video_thumbnail_layout.getLayoutParams().height = ((int) (metrics.widthPixels * 0.30));

            View bottom_line = itemView.findViewById(R.id.line);

            // Hide bottom line if this is the las item on the list
            if(position == (searchResults.size() -1)){
                bottom_line.setVisibility(View.GONE);
            }else{
                // Set visible if this isn't the last item
                bottom_line.setVisibility(View.VISIBLE);
            }

            // The same listener object is reattached on every bind, and it reads the page field
            // set above.
            layout.setOnClickListener(layoutOnClickListener);


            // Article rows always hide the play button.
            play_button.setVisibility(View.GONE);

            // Show review score if is a review
            score_layout.setVisibility(View.GONE);
            // The score box was hidden just above, so a recycled row never keeps an old score; it
            // reappears only for the "reviews" type with a score above zero.
            if(page.getType().equals("reviews")){
                if(page.getReviewScore() > 0){
                    // Show score layout
                    score_layout.setVisibility(View.VISIBLE);
                    // Set score
                    score.setText(String.valueOf(page.getReviewScore()));
                    // Set backgound
                    score_layout.setBackgroundColor(Review.setScoreColor(context, page.getReviewScore()));

                }else{
                    // Don't show score layout
                    score_layout.setVisibility(View.GONE);
                }
            }

            // Check if post has gallery
            if(page.hasGallery() == 1){
                // The gallery indicator is shown only when hasGallery() returns exactly 1.
                slideshow_indicator.setVisibility(View.VISIBLE);
            }else {
                slideshow_indicator.setVisibility(View.GONE);
            }

            // Check is image is a gif
            if(page.getImageUrl().endsWith(".gif")){
                // A URL ending in ".gif" is loaded at its full address as an animated GIF.
                Glide.with(context).load(page.getImageUrl()).asGif().centerCrop().into(thumbnail);
            }else{
                // Other images are loaded through getImageUrl("40"), and Glide's disk cache keeps
                // the source data.
                Glide.with(context).load(page.getImageUrl("40")).diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().into(thumbnail);

            }

        }

        View.OnClickListener layoutOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent articleIntent = new Intent(context, ArticleActivity.class);
                // The page id is parsed to an int before it is passed under "article_id".
                articleIntent.putExtra("article_id", Integer.parseInt(page.getId()));
                context.startActivity(articleIntent);

                // The shared map is cleared first so the event carries only this page's title.
                mParams.clear();
                if (page != null) {
                    mParams.put("Title", page.getTitle());
                }

                MetricsHelper.trackEvent("EVENT: Article Selected", page.getTitle(), mParams);
            }
        };

    }


}
