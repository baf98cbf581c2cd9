/*
 * Shows one featured post as a card with title, byline, optional play indicator, optional review
 * score and a Glide-loaded thumbnail. newInstance stores the post as a Parcelable argument and
 * onCreate reads it back as an Article, so onCreateView relies on onCreate having run. Tapping the
 * card opens ArticleActivity, tapping the play indicator opens VideoActivity with the video hash,
 * and both report a metrics event.
 */
package com.garrobex.mobile.engadget.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.activities.ArticleActivity;
import com.garrobex.mobile.engadget.activities.VideoActivity;
import com.garrobex.mobile.engadget.models.Article;
import com.garrobex.mobile.engadget.models.Post;
import com.garrobex.mobile.engadget.models.Review;
import com.garrobex.mobile.engadget.utils.EngadgetUtils;
import com.garrobex.mobile.engadget.utils.MetricsHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.Hashtable;

public class FeaturedPostFragment extends Fragment {

    public static final String TAG = FeaturedPostFragment.class.getSimpleName();
    public static final String FEATURED_POST = "featured_post";
    private Article post;
    private ImageView thumbnail;
    private ImageView play_indicator;
    private TextView score;
    private TextView title;
    private TextView author;
    private RelativeLayout layout;
    private RelativeLayout score_layout;
    /**
     * Shared by both click listeners; each clears it before filling it, so keys never carry over
     * from one event to the next.
     */
    private Hashtable<String, String> mParams = new Hashtable<String, String>();


    public static FeaturedPostFragment newInstance(Post post) {
        FeaturedPostFragment fragment = new FeaturedPostFragment();
        Bundle args = new Bundle();
        // onCreate casts this back to Article, so the post's runtime type must be Article or a
        // subclass or the cast throws.
        args.putParcelable(FEATURED_POST, post);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            post = (Article) getArguments().getParcelable(FEATURED_POST);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_featured_post, container, false);

        thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
        play_indicator = (ImageView) v.findViewById(R.id.play_indicator);
        score = (TextView) v.findViewById(R.id.score);
        title = (TextView) v.findViewById(R.id.featured_title);
        author = (TextView) v.findViewById(R.id.featured_author);
        layout = (RelativeLayout) v.findViewById(R.id.layout);
        score_layout = (RelativeLayout) v.findViewById(R.id.score_layout);
        title.setText(EngadgetUtils.fromHtml(post.getTitle()));

        // Without authors the whole author view is hidden rather than left blank.
        if(post.getAuthors()!= null){
            author.setText("By " + post.getAuthors() + ", " + EngadgetUtils.calculateTimeAgo(post.getDate()));
        }else{
            author.setVisibility(View.GONE);
        }

        // Two separate checks can each show the play indicator, a post typed video or one with an
        // in-river video; neither hides it, so otherwise it keeps its layout visibility.
        if (post.getType().equals("video")) {
            play_indicator.setVisibility(View.VISIBLE);
        }

        if (post instanceof Article) {
            if (post.isVideoInRiver()) {
                play_indicator.setVisibility(View.VISIBLE);
            }
        }

        // The score badge shows the score and the colour from setScoreColor only when hasScore is
        // true; otherwise it is hidden.
        if (post instanceof Review) {
            if (((Review) post).hasScore()) {
                score_layout.setVisibility(View.VISIBLE);
                score.setText(String.valueOf(((Review) post).getReviewScore()));
                score_layout.setBackgroundColor(((Review) post).setScoreColor(getActivity()));
            } else {
                score_layout.setVisibility(View.GONE);
            }
        }

        // In-river videos use the video's thumbnail and get the play listener; other posts load
        // the featured image, and URLs ending in .gif are decoded as animated GIFs with the full
        // disk cache.
        if (post.isVideoInRiver()) {
            Glide.with(getActivity())
                    .load(post.getVideoInRiver().getThumbnail())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .into(thumbnail);
            play_indicator.setOnClickListener(playButtonOnclickListener);
        } else {
            if (post.getFeaturedImage().getUrl().endsWith(".gif")) {
                Glide.with(getActivity())
                        .load(post.getFeaturedImage().getUrl())
                        .asGif()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .into(thumbnail);
            } else {
                Glide.with(getActivity())
                        .load(post.getFeaturedImage().getUrl())
                        .centerCrop()
                        .into(thumbnail);
            }
        }

        layout.setOnClickListener(layoutOnClickListener);
        return v;
    }

    /**
     * Field initialisers run before onCreate, but post is read only on click, after onCreate has
     * set it.
     */
    View.OnClickListener layoutOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent articleIntent = new Intent(getActivity(), ArticleActivity.class);
            articleIntent.putExtra("article", post);
            getActivity().startActivity(articleIntent);

            mParams.clear();
            if (post != null) {
                mParams.put("Title", post.getTitle());
                mParams.put("URL", post.getUrl());
            }
            // The label joins title and URL with a comma, so title T and URL U give "T, U".
            MetricsHelper.trackEvent("EVENT: Top Story Selected", post.getTitle() + ", " + post.getUrl(), mParams);

        }
    };

    /**
     * Attached only in the in-river video branch of onCreateView, so getVideoInRiver returns the
     * video shown on the card.
     */
    View.OnClickListener playButtonOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent videoIntent = new Intent(getActivity(), VideoActivity.class);
            videoIntent.putExtra("video_hash", post.getVideoInRiver().getVideoHash());
            getActivity().startActivity(videoIntent);

            mParams.clear();
            if (post != null) {
                mParams.put("ID", post.getVideoInRiver().getVideoHash());
            }
            MetricsHelper.trackEvent("EVENT: Video Played", post.getVideoInRiver().getVideoHash(), mParams);
        }
    };
}
