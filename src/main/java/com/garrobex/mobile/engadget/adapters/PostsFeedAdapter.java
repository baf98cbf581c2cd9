/*
 * Turns a list of Post objects into feed rows: getItemViewType chooses a type per position,
 * onCreateViewHolder makes the matching holder, and onBindViewHolder fills it. Content rows open
 * ArticleActivity or VideoActivity and log the event through MetricsHelper. The Home feed also
 * keeps side lists for the featured carousel, latest videos and latest reviews, which the setters
 * fill with filtered copies, and while attached it listens on EventBus so featured posts can
 * arrive from elsewhere. Its module rows in turn post EventBus events for the refresh gesture, the
 * Latest / Most popular choice and the topics banner.
 */
package com.garrobex.mobile.engadget.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.activities.ArticleActivity;
import com.garrobex.mobile.engadget.activities.VideoActivity;
import com.garrobex.mobile.engadget.events.EnableDisableSwipeRefresh;
import com.garrobex.mobile.engadget.events.FindTopicClicked;
import com.garrobex.mobile.engadget.events.LatestClicked;
import com.garrobex.mobile.engadget.events.MostPopularClicked;
import com.garrobex.mobile.engadget.events.ScrollToItem;
import com.garrobex.mobile.engadget.events.onFeaturedLoaded;
import com.garrobex.mobile.engadget.fragments.FeaturedPostFragment;
import com.garrobex.mobile.engadget.models.Article;
import com.garrobex.mobile.engadget.models.Post;
import com.garrobex.mobile.engadget.models.Review;
import com.garrobex.mobile.engadget.models.Video;
import com.garrobex.mobile.engadget.utils.EngadgetUtils;
import com.garrobex.mobile.engadget.utils.MetricsHelper;
import com.garrobex.mobile.engadget.utils.MillennialAdsUtils;
import com.garrobex.mobile.engadget.utils.PostsPreferenceHelper;
import com.garrobex.mobile.engadget.utils.SharedPreferenceHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * List of posts: articles and reviews, videos, and ad slots for posts of type "ad" or "MM_TO_FAN".
 * Built with a FragmentManager it is the Home feed, where the posts that are neither content nor
 * ads are slots for the feed's modules: the first is the featured carousel, the second the Latest
 * / Most popular toggle, the last the loading row, and the ones between them, in order, the latest
 * videos, the latest reviews and the find-topics banner.
 */
public class PostsFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType; onCreateViewHolder and onBindViewHolder switch
     * on them, and a code without its own case there, such as EMPTY, gets a zero-height view.
     */
    private static final int ARTICLE = 1;
    private static final int VIDEO = 2;
    private static final int AD = 3;
    private static final int FEATURED = 4;
    private static final int TOGGLE = 5;
    private static final int LATEST_VIDEOS = 6;
    private static final int LATEST_REVIEWS = 7;
    private static final int TOPICS_BANNER = 8;
    private static final int FOOTER = 9;
    private static final int EMPTY = 10;

    /**
     * Maps the n-th middle slot of the Home feed to a module; a fourth or later middle slot falls
     * past the end and becomes EMPTY.
     */
    private static final int[] MODULES = {LATEST_VIDEOS, LATEST_REVIEWS, TOPICS_BANNER};

    private Context context;
    private LayoutInflater inflater;
    private List<Post> posts;
    /**
     * These start empty, so size() and the row binds work before any setter runs; each setter
     * swaps in a new list rather than editing the old one.
     */
    private List<Post> featuredPosts = new ArrayList<>();
    private List<Post> latestVideos = new ArrayList<>();
    private List<Post> latestReviews = new ArrayList<>();
    /**
     * Set only by the Home constructor; isHomeFeed tests it.
     */
    private FragmentManager fragmentManager;
    private FeaturedPagerAdapter featuredPagerAdapter;
    private boolean condensed;
    private boolean hideBookmark;
    /**
     * Which toggle button is shown as chosen. It lives in the adapter, so a recycled ToggleHolder
     * binds with the current choice.
     */
    private boolean onLatest = true;
    /**
     * Shared by both metrics events and cleared before each one, so one event's parameters do not
     * carry into the next.
     */
    private Hashtable<String, String> mParams = new Hashtable<>();

    /**
     * Screen metrics from the system resources; thumbnail sizes below follow the full display
     * width, not the width of the list.
     */
    DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

    /**
     * Plain list; rows follow the condensed-feed setting.
     */
    public PostsFeedAdapter(Context context, List<Post> posts) {
        // The condensed setting is read once, here; condensed is never changed afterwards, so a
        // new setting shows only in a new adapter.
        this(context, posts, SharedPreferenceHelper.getCondensedFeedViewsState(context), false);
    }

    /**
     * Plain list of condensed rows when condensed is true.
     */
    public PostsFeedAdapter(Context context, List<Post> posts, boolean condensed) {
        this(context, posts, condensed, false);
    }

    public PostsFeedAdapter(Context context, List<Post> posts, boolean condensed, boolean hideBookmark) {
        this.context = context;
        this.posts = posts;
        this.condensed = condensed;
        this.hideBookmark = hideBookmark;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The Home feed, with its module slots; the featured pages are added through fragmentManager.
     */
    public PostsFeedAdapter(Context context, List<Post> posts, FragmentManager fragmentManager) {
        // The pager adapter is made once per feed adapter and shared by every FeaturedHolder, so
        // setFeaturedPosts can reach the carousel through it.
        this(context, posts, SharedPreferenceHelper.getCondensedFeedViewsState(context), false);
        this.fragmentManager = fragmentManager;
        featuredPagerAdapter = new FeaturedPagerAdapter(fragmentManager);
    }

    /**
     * This only swaps the list reference. The caller notifies the adapter.
     */
    public void setPosts(List<Post> posts) {
        this.posts = posts;
    }

    /**
     * Keeps a copy of the articles among the posts, since the carousel shows articles only.
     */
    public void setFeaturedPosts(List<Post> featuredPosts) {
        // A new list on each call, so later edits to the caller's list do not reach the carousel;
        // null gives an empty carousel.
        this.featuredPosts = new ArrayList<>();
        if (featuredPosts != null) {
            for (Post post : featuredPosts) {
                if (post instanceof Article) {
                    this.featuredPosts.add(post);
                }
            }
        }
        // Only the Home feed has a pager adapter. The feed itself is not notified, so the carousel
        // row's visibility changes at its next bind.
        if (featuredPagerAdapter != null) {
            featuredPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps Video posts only and notifies nothing, so the caller must refresh the feed for the
     * module to show them.
     */
    public void setLatestVideos(List<Post> latestVideos) {
        this.latestVideos = new ArrayList<>();
        if (latestVideos != null) {
            for (Post post : latestVideos) {
                if (post instanceof Video) {
                    this.latestVideos.add(post);
                }
            }
        }
    }

    /**
     * Keeps Article posts only, which ReviewsAdapter depends on when it casts each entry; nothing
     * is notified.
     */
    public void setLatestReviews(List<Post> latestReviews) {
        this.latestReviews = new ArrayList<>();
        if (latestReviews != null) {
            for (Post post : latestReviews) {
                if (post instanceof Article) {
                    this.latestReviews.add(post);
                }
            }
        }
    }

    private boolean isHomeFeed() {
        return fragmentManager != null;
    }

    /**
     * The Home feed receives its featured posts through onFeaturedLoaded while it is shown.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The isRegistered check keeps a second attach from registering again, which EventBus
        // would reject with an exception.
        if (isHomeFeed() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Unregisters only when registered, so a plain list, which never registers, passes
        // through.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe
    public void onEvent(onFeaturedLoaded featuredLoaded) {
        // With no thread mode given, this runs on the thread that posted the event, and then
        // notifies the pager adapter from there.
        setFeaturedPosts(featuredLoaded.getFeaturedPosts());
    }

    @Override
    public int getItemCount() {
        return posts != null ? posts.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The order of the checks matters: a null entry is EMPTY, an ad type wins over the post's
        // class, content comes next, and only what is left counts as a slot, whose module depends
        // on its position.
        Post post = posts.get(position);
        if (post == null) {
            return EMPTY;
        } else if ("ad".equals(post.getType()) || "MM_TO_FAN".equals(post.getType())) {
            return AD;
        } else if (post instanceof Video) {
            return VIDEO;
        } else if (post instanceof Article) {
            return ARTICLE;
        } else if (!isHomeFeed()) {
            return EMPTY;
        } else if (position == 0) {
            return FEATURED;
        } else if (position == 1) {
            return TOGGLE;
        } else if (position == posts.size() - 1) {
            return FOOTER;
        }
        // The n-th slot after the toggle holds the n-th module.
        int slot = 0;
        // Counts the slots between the toggle and this position. E.g. with slots at 0, 1, 5, 9 and
        // 14 and content elsewhere, position 5 counts 0 and gets LATEST_VIDEOS, 9 counts 1 and
        // gets LATEST_REVIEWS, 14 counts 2 and gets TOPICS_BANNER. The loop runs on every call, so
        // its cost grows with the position.
        for (int i = 2; i < position; i++) {
            if (isSlot(posts.get(i))) {
                slot++;
            }
        }
        return slot < MODULES.length ? MODULES[slot] : EMPTY;
    }

    private boolean isSlot(Post post) {
        // A slot is a non-null post that is neither content nor an ad, the same test
        // getItemViewType applies before it looks at the position.
        return post != null && !(post instanceof Article) && !(post instanceof Video)
                && !"ad".equals(post.getType()) && !"MM_TO_FAN".equals(post.getType());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case ARTICLE:
                // condensed is fixed for the adapter's life, so the single ARTICLE type can stand
                // for whichever layout it picks.
                return new ArticleHolder(inflater.inflate(condensed ? R.layout.cardless_article : R.layout.post_card, parent, false));
            case VIDEO:
                return new VideoHolder(inflater.inflate(R.layout.cardless_video, parent, false));
            case AD:
                return new AdHolder(inflater.inflate(R.layout.ad_item, parent, false));
            case FEATURED:
                return new FeaturedHolder(inflater.inflate(R.layout.featured_posts_item, parent, false));
            case TOGGLE:
                return new ToggleHolder(inflater.inflate(R.layout.feed_toggle_item, parent, false));
            case LATEST_VIDEOS:
            case LATEST_REVIEWS:
                return new ModuleHolder(inflater.inflate(R.layout.feed_module_item, parent, false));
            case TOPICS_BANNER:
                return new BannerHolder(inflater.inflate(R.layout.find_topics_banner, parent, false));
            case FOOTER:
                // The loading row is built in code, a full-width frame with a centred spinner; it
                // has no bind step, so it just spins while on screen.
                FrameLayout footer = new FrameLayout(context);
                footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ProgressBar progressBar = new ProgressBar(context);
                footer.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
                return new RecyclerView.ViewHolder(footer) {
                };
            default:
                // EMPTY and any other code get a full-width, zero-height view, so a null post or a
                // surplus slot takes no space.
                View empty = new View(context);
                empty.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                return new RecyclerView.ViewHolder(empty) {
                };
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switches on the holder's own type instead of computing it again; AD, FOOTER and EMPTY
        // rows need nothing per position.
        switch (holder.getItemViewType()) {
            case ARTICLE:
                ((ArticleHolder) holder).bind((Article) posts.get(position), position);
                break;
            case VIDEO:
                ((VideoHolder) holder).bind((Video) posts.get(position), position);
                break;
            case FEATURED:
                ((FeaturedHolder) holder).bind();
                break;
            case TOGGLE:
                ((ToggleHolder) holder).bind();
                break;
            case LATEST_VIDEOS:
                ((ModuleHolder) holder).bind(R.string.latest_videos, new VideosAdapter(context, latestVideos), latestVideos.size());
                break;
            case LATEST_REVIEWS:
                ((ModuleHolder) holder).bind(R.string.latest_reviews, new ReviewsAdapter(latestReviews), latestReviews.size());
                break;
            case TOPICS_BANNER:
                ((BannerHolder) holder).bind();
                break;
            default:
                break;
        }
    }

    /**
     * The whole Article goes in the extra, so putExtra takes it as Parcelable or Serializable.
     */
    private void openArticle(Article article) {
        Intent articleIntent = new Intent(context, ArticleActivity.class);
        articleIntent.putExtra("article", article);
        context.startActivity(articleIntent);

        mParams.clear();
        // Hashtable rejects null values, so the title goes into the map only when set, while the
        // event label may still be null.
        if (article.getTitle() != null) {
            mParams.put("Title", article.getTitle());
        }
        MetricsHelper.trackEvent("EVENT: Article Selected", article.getTitle(), mParams);
    }

    private void openVideo(String videoHash) {
        // "video_hash" matches VideoActivity.VIDEO_HASH. A null hash still starts that activity,
        // which then finishes at once. The null check before the put is the same Hashtable guard
        // as in openArticle.
        Intent videoIntent = new Intent(context, VideoActivity.class);
        videoIntent.putExtra("video_hash", videoHash);
        context.startActivity(videoIntent);

        mParams.clear();
        if (videoHash != null) {
            mParams.put("ID", videoHash);
        }
        MetricsHelper.trackEvent("EVENT: Video Played", videoHash, mParams);
    }

    private void loadImage(String url, ImageView into) {
        // Null cancels any pending Glide load and clears the image, so a recycled view does not
        // keep an old picture. URLs ending exactly in ".gif" load animated with
        // DiskCacheStrategy.ALL; the rest load as stills. Both are cropped to fill.
        if (url == null) {
            Glide.clear(into);
            into.setImageDrawable(null);
        } else if (url.endsWith(".gif")) {
            Glide.with(context).load(url).asGif().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(into);
        } else {
            Glide.with(context).load(url).centerCrop().into(into);
        }
    }

    private static String imageUrl(Article article) {
        // An article with a video in the river shows that video's thumbnail; otherwise its
        // featured image URL, or null when it has none, which loadImage treats as clear.
        if (article.isVideoInRiver()) {
            return article.getVideoInRiver().getThumbnail();
        }
        return article.getFeaturedImage() != null ? article.getFeaturedImage().getUrl() : null;
    }

    /**
     * Article or review row, condensed (cardless_article) or as a card (post_card). Both layouts
     * have the same ids.
     */
    private class ArticleHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail, play_button;
        RelativeLayout layout, score_layout, video_thumbnail_layout;
        LinearLayout slideshow_indicator;
        TextView title, author, excerpt, score;
        ImageButton bookmark;
        View line;

        ArticleHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.post_title);
            author = (TextView) itemView.findViewById(R.id.author);
            score = (TextView) itemView.findViewById(R.id.score);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            bookmark = (ImageButton) itemView.findViewById(R.id.bookmark);
            excerpt = (TextView) itemView.findViewById(R.id.excerpt);
            layout = (RelativeLayout) itemView.findViewById(R.id.layout);
            score_layout = (RelativeLayout) itemView.findViewById(R.id.score_layout);
            video_thumbnail_layout = (RelativeLayout) itemView.findViewById(R.id.video_thumbnail_layout);
            slideshow_indicator = (LinearLayout) itemView.findViewById(R.id.slideshow_indicator);
            play_button = (ImageView) itemView.findViewById(R.id.play_button);
            line = itemView.findViewById(R.id.line);
        }

        void bind(final Article article, int position) {
            title.setText(EngadgetUtils.fromHtml(article.getTitle()));
            String timeAgo = EngadgetUtils.calculateTimeAgo(article.getDate());
            // With authors X the line reads "By X, " followed by the time-ago text; without
            // authors only the time-ago text shows.
            author.setText(article.getAuthors() != null ? "By " + article.getAuthors() + ", " + timeAgo : timeAgo);
            if (article.getExcerpt() != null) {
                // Visibility is set both ways on each bind because the holder is reused for other
                // articles.
                excerpt.setVisibility(View.VISIBLE);
                excerpt.setText(EngadgetUtils.fromHtml(article.getExcerpt()).toString());
            } else {
                excerpt.setVisibility(View.GONE);
            }

            // Condensed rows get a square thumbnail of 30% of the screen width, cards a 16:9 one
            // across the whole width.
            if (condensed) {
                // E.g. a 1080-pixel-wide screen gives a 324 by 324 thumbnail in condensed rows and
                // a 607-pixel-high one on cards (1080 * 9 / 16 = 607.5, cut to 607 by integer
                // division).
                video_thumbnail_layout.getLayoutParams().width = (int) (metrics.widthPixels * 0.30);
                video_thumbnail_layout.getLayoutParams().height = (int) (metrics.widthPixels * 0.30);
            } else {
                video_thumbnail_layout.getLayoutParams().height = metrics.widthPixels * 9 / 16;
            }
            loadImage(imageUrl(article), thumbnail);

            play_button.setVisibility(article.isVideoInRiver() ? View.VISIBLE : View.GONE);
            // The listener is set even when the button is hidden; a GONE view takes no clicks, so
            // getVideoInRiver is only reached when the article has a video.
            play_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openVideo(article.getVideoInRiver().getVideoHash());
                }
            });
            slideshow_indicator.setVisibility(article.hasSlideshow() ? View.VISIBLE : View.GONE);

            // The score row shows only for a Review with a score, and setScoreColor supplies the
            // background color.
            if (article instanceof Review && ((Review) article).hasScore()) {
                score_layout.setVisibility(View.VISIBLE);
                score.setText(String.valueOf(((Review) article).getReviewScore()));
                score_layout.setBackgroundColor(((Review) article).setScoreColor(context));
            } else {
                score_layout.setVisibility(View.GONE);
            }

            // Hidden when this adapter hides bookmarks or the article has no id to store.
            if (hideBookmark || article.getId() == null) {
                bookmark.setVisibility(View.GONE);
            } else {
                bookmark.setVisibility(View.VISIBLE);
                ArrayList<Double> savedIds = PostsPreferenceHelper.getIds(context, PostsPreferenceHelper.SAVED_ARTICLES);
                // Saved ids come back as Doubles, so the id is compared through its double value,
                // e.g. 42 matches a stored 42.0.
                boolean saved = savedIds != null && savedIds.contains(article.getId().doubleValue());
                bookmark.setImageResource(saved ? R.drawable.ic_bookmark_active : R.drawable.ic_bookmark_inactive);
                bookmark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag returned after toggling the stored id is taken as the new saved
                        // state and drives both the icon and the toast.
                        boolean isSaved = PostsPreferenceHelper.addOrRemoveId(context, article.getId());
                        bookmark.setImageResource(isSaved ? R.drawable.ic_bookmark_active : R.drawable.ic_bookmark_inactive);
                        Toast.makeText(context, isSaved ? R.string.saved_indication : R.string.removed_saved_indicator, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // The divider is dropped under the last row of the list, e.g. position 9 of 10.
            line.setVisibility(position == posts.size() - 1 ? View.GONE : View.VISIBLE);

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openArticle(article);
                }
            });
        }
    }

    private class VideoHolder extends RecyclerView.ViewHolder {

        RelativeLayout video_layout;
        TextView title, video_length;
        ImageView thumbnail;
        View line;

        VideoHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            title = (TextView) itemView.findViewById(R.id.post_title);
            video_length = (TextView) itemView.findViewById(R.id.video_length);
            video_layout = (RelativeLayout) itemView.findViewById(R.id.video_layout);
            line = itemView.findViewById(R.id.line);
        }

        void bind(final Video video, int position) {
            // 16:9 of the screen width less 32 pixels, e.g. 1080 gives 607 - 32 = 575.
            thumbnail.getLayoutParams().height = ((metrics.widthPixels * 9) / 16) - 32;
            title.setText(EngadgetUtils.fromHtml(video.getTitle()));
            // The length comes as a string of seconds.
            try {
                // E.g. "125" is read as 125 seconds and passed to secondsToHMS; a length that does
                // not parse, null included, is shown as it came.
                video_length.setText(EngadgetUtils.secondsToHMS(Integer.parseInt(video.getLength())));
            } catch (NumberFormatException e) {
                video_length.setText(video.getLength());
            }
            line.setVisibility(position == posts.size() - 1 ? View.GONE : View.VISIBLE);
            loadImage(video.getThumbnail(), thumbnail);

            video_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openVideo(video.getVideoHash());
                }
            });
        }
    }

    /**
     * Inline ad slot; one ad is requested for each holder.
     */
    private class AdHolder extends RecyclerView.ViewHolder {

        AdHolder(View itemView) {
            super(itemView);
            // The ad is requested when the holder is made, not on bind, so a recycled holder keeps
            // its ad for each AD position it serves.
            MillennialAdsUtils.createInlineAdAndSetListeners(itemView.findViewById(R.id.ad_container), context);
        }
    }

    /**
     * Carousel of the featured posts, one FeaturedPostFragment a page. While a page is dragged the
     * feed's pull-to-refresh is turned off.
     */
    private class FeaturedHolder extends RecyclerView.ViewHolder {

        ViewPager featured_pager;

        FeaturedHolder(View itemView) {
            super(itemView);
            featured_pager = (ViewPager) itemView.findViewById(R.id.featured_pager);
            featured_pager.setAdapter(featuredPagerAdapter);
            featured_pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    // Posts false while a page is dragged or settling and true once the pager is
                    // idle again.
                    EventBus.getDefault().post(new EnableDisableSwipeRefresh(state == ViewPager.SCROLL_STATE_IDLE));
                }
            });
        }

        void bind() {
            // With no featured articles the pager is hidden but the row itself stays in the list.
            featured_pager.setVisibility(featuredPosts.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    private class FeaturedPagerAdapter extends FragmentStatePagerAdapter {

        FeaturedPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Reads featuredPosts as it stands when the page is created.
            return FeaturedPostFragment.newInstance(featuredPosts.get(position));
        }

        @Override
        public int getCount() {
            return featuredPosts.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every page rebuild on notifyDataSetChanged, so a new featured
            // list replaces all pages instead of keeping old ones by position.
            return PagerAdapter.POSITION_NONE;
        }
    }

    /**
     * Latest / Most popular switch. A change is posted to the feed, which then shows the chosen
     * list under this row.
     */
    private class ToggleHolder extends RecyclerView.ViewHolder {

        TextView latest_button, popular_button;

        ToggleHolder(View itemView) {
            super(itemView);
            latest_button = (TextView) itemView.findViewById(R.id.latest_button);
            popular_button = (TextView) itemView.findViewById(R.id.popular_button);
            latest_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(true);
                }
            });
            popular_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(false);
                }
            });
        }

        private void select(boolean latest) {
            // A tap on the button already chosen does nothing, so no event is posted twice.
            if (onLatest != latest) {
                onLatest = latest;
                // The colors change first, before whoever handles the event swaps the list.
                bind();
                EventBus.getDefault().post(latest ? new LatestClicked() : new MostPopularClicked());
                // Then asks the feed to scroll to position 1, the toggle row itself.
                EventBus.getDefault().post(new ScrollToItem(1));
            }
        }

        void bind() {
            latest_button.setTextColor(ContextCompat.getColor(context, onLatest ? R.color.black : R.color.grey));
            popular_button.setTextColor(ContextCompat.getColor(context, onLatest ? R.color.grey : R.color.black));
        }
    }

    /**
     * A titled horizontal list: the latest videos or the latest reviews. Hidden while empty.
     */
    private class ModuleHolder extends RecyclerView.ViewHolder {

        View module_layout;
        TextView module_title;
        RecyclerView module_recycler;

        ModuleHolder(View itemView) {
            super(itemView);
            module_layout = itemView.findViewById(R.id.module_layout);
            module_title = (TextView) itemView.findViewById(R.id.module_title);
            module_recycler = (RecyclerView) itemView.findViewById(R.id.module_recycler);
            module_recycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        }

        void bind(int titleResId, RecyclerView.Adapter adapter, int count) {
            // Only module_layout is hidden and the row view stays; count is the size of the list
            // the inner adapter shows.
            module_layout.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            module_title.setText(titleResId);
            module_recycler.setAdapter(adapter);
        }
    }

    /**
     * The latest reviews, in the same tiles as the latest videos.
     */
    private class ReviewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<Post> reviews;

        ReviewsAdapter(List<Post> reviews) {
            this.reviews = reviews;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Reuses the video tile layout, whose ids are the ones read in onBindViewHolder.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.latest_videos_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because setLatestReviews keeps only Article posts.
            final Article review = (Article) reviews.get(position);
            // Tiles take 3/5 of the screen width with a 16:9 thumbnail, e.g. 1080 gives 648 wide
            // and 364 high (648 * 9 / 16 = 364.5, cut by integer division).
            int width = metrics.widthPixels * 3 / 5;
            View tile = holder.itemView.findViewById(R.id.video_layout);
            ImageView thumbnail = (ImageView) holder.itemView.findViewById(R.id.thumbnail);
            tile.getLayoutParams().width = width;
            thumbnail.getLayoutParams().height = width * 9 / 16;
            ((TextView) holder.itemView.findViewById(R.id.title)).setText(EngadgetUtils.fromHtml(review.getTitle()));
            loadImage(imageUrl(review), thumbnail);
            tile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openArticle(review);
                }
            });
        }

        @Override
        public int getItemCount() {
            return reviews.size();
        }
    }

    /**
     * Asks the reader to pick topics, until it has been tapped or dismissed once.
     */
    private class BannerHolder extends RecyclerView.ViewHolder {

        View banner_layout;

        BannerHolder(View itemView) {
            super(itemView);
            banner_layout = itemView.findViewById(R.id.banner_layout);
            itemView.findViewById(R.id.find_topics_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Either button stores the interaction first, so bind hides the banner at
                    // once, and so does every later bind.
                    SharedPreferenceHelper.setBannerInteracted(context);
                    bind();
                    // FindTopicClicked is posted only from this button; the dismiss button just
                    // hides the banner.
                    EventBus.getDefault().post(new FindTopicClicked());
                }
            });
            itemView.findViewById(R.id.banner_dismiss).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferenceHelper.setBannerInteracted(context);
                    bind();
                }
            });
        }

        void bind() {
            // The stored flag alone decides, so the banner stays hidden across adapters and
            // restarts once it has been used.
            banner_layout.setVisibility(SharedPreferenceHelper.isTopicBannerInteracted(context) ? View.GONE : View.VISIBLE);
        }
    }
}
