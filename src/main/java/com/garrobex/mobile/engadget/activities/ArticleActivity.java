/*
 * Shows a single article screen. onCreate binds the views and then gets the Article in one of
 * three ways: from a parcelled extra, by looking up an integer id through ContentApiHelper, or
 * from a deep-link URL that is either turned into an id or sent on to another screen. Each path
 * that loads an Article ends in initArticle, which fills the header, review score, caption and
 * byline, then builds the content, tags and more-stories lists and the via/source/coverage links.
 * mArticle stays null until initArticle runs, so several handlers test it. As the app bar
 * collapses, an offset listener tints the menu and back icons that onPrepareOptionsMenu captured
 * and fades the image caption.
 */
package com.garrobex.mobile.engadget.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.adapters.ContentAdapter;
import com.garrobex.mobile.engadget.adapters.PostsFeedAdapter;
import com.garrobex.mobile.engadget.adapters.TagsAdapter;
import com.garrobex.mobile.engadget.api.ContentApiHelper;
import com.garrobex.mobile.engadget.interfaces.PostsCallback;
import com.garrobex.mobile.engadget.models.Article;
import com.garrobex.mobile.engadget.models.Content;
import com.garrobex.mobile.engadget.models.Post;
import com.garrobex.mobile.engadget.models.Review;
import com.garrobex.mobile.engadget.models.Video;
import com.garrobex.mobile.engadget.utils.EngadgetUtils;
import com.garrobex.mobile.engadget.utils.MetricsHelper;
import com.garrobex.mobile.engadget.utils.PostsPreferenceHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@SuppressWarnings("deprecation")
public class ArticleActivity extends BaseActivity {

    public static final String TAG = ArticleActivity.class.getSimpleName();
    /**
     * Intent extra key for an integer article id. onCreate reads it with a default of 0, so an id
     * of 0 is treated the same as no id at all.
     */
    public static final String ARTICLE_ID = "article_id";

    private RecyclerView mContentRecyclerView, mTagsRecyclerView, mMoreStoriesRecyclerView;
    private LinearLayoutManager mContentLayoutManager, mMoreStoriesLayoutManager, mTagsLayoutManager;
    private ContentAdapter mContentAdapter;
    private PostsFeedAdapter mMoreStoriesAdapter;
    private TagsAdapter mTagsAdapter;
    /**
     * The article on screen. It is set either from the intent or later by initArticle, which may
     * run only after a network reply, so it can be null while the screen is loading.
     */
    private Article mArticle;
    private ImageView thumbnail;
    private ImageButton play_button;
    private TextView title, author, excerpt, comments_text, more_stories_text,
            related_tags_text, score, caption, topic_text;
    private TextView via_text, source_text, coverage_text,via_content_text,
            coverage_content_text, source_content_text; //FOR VIA, SOURCE, COVERAGE
    private ContentApiHelper mContentApiHelper;
    private View separator, vsc_separator, scroll_indicator;
    private NestedScrollView content_scrollview;
    private Toolbar toolbar;
    private AppBarLayout app_bar_layout;
    private RelativeLayout score_layout;
    /**
     * These are kept so the app bar offset listener can recolour the icons. The share and bookmark
     * drawables are refreshed every time onPrepareOptionsMenu runs.
     */
    private Drawable mBookmarkDrawable, mShareDrawable, mBackDrawable;
    /**
     * mId comes from the ARTICLE_ID extra. mStatusBarHeight is subtracted from the app bar scroll
     * range on Lollipop and later.
     */
    private int mId, mStatusBarHeight;
    /**
     * Read by onPrepareOptionsMenu to choose the bookmark icon and title. It is set in initArticle
     * from the saved ids and updated when the bookmark action is used.
     */
    private boolean mIsBookmarked;
    /**
     * Stays null until the menu has been prepared. The offset listener checks it before touching
     * the cached drawables, which are assigned at the same time.
     */
    private MenuItem share_item;
    /**
     * One reusable set of metrics parameters, cleared before each use. Hashtable refuses null keys
     * and values, so every value put here must be non-null.
     */
    private Hashtable<String, String> mParams = new Hashtable<>();

    /**
     * Filled only by loadMoreStories and handed to the more-stories adapter. At most two posts are
     * added to it.
     */
    private List<Post> moreStories = new ArrayList<>();

    /**
     * The order of the branches sets priority: a parcelled Article wins over an id extra, and only
     * when both are missing is the intent data treated as a deep link.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);

        app_bar_layout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        thumbnail = (ImageView) findViewById(R.id.thumbnail);
        play_button = (ImageButton) findViewById(R.id.play_button);
        title = (TextView) findViewById(R.id.title);
        author = (TextView) findViewById(R.id.author);
        topic_text = (TextView) findViewById(R.id.topic_text);
        excerpt = (TextView) findViewById(R.id.excerpt);
        score = (TextView) findViewById(R.id.score);
        related_tags_text = (TextView) findViewById(R.id.related_tags_text);
        comments_text = (TextView) findViewById(R.id.comments_text);
        caption = (TextView) findViewById(R.id.caption);
        more_stories_text = (TextView) findViewById(R.id.top_text);
        via_text = (TextView) findViewById(R.id.via_text);
        source_text = (TextView) findViewById(R.id.source_text);
        coverage_text = (TextView) findViewById(R.id.coverage_text);
        via_content_text = (TextView) findViewById(R.id.via_content_text);
        coverage_content_text = (TextView) findViewById(R.id.coverage_content_text);
        source_content_text = (TextView) findViewById(R.id.source_content_text);
        score_layout = (RelativeLayout) findViewById(R.id.score_layout);
        content_scrollview = (NestedScrollView) findViewById(R.id.content_scrollview);
        scroll_indicator = findViewById(R.id.scroll_indicator);
        // Brought to the front so the progress bar draws over the views that share its parent.
        scroll_indicator.bringToFront();
        separator = findViewById(R.id.separator);
        vsc_separator = findViewById(R.id.svc_separator);
        mContentRecyclerView = (RecyclerView) findViewById(R.id.content);
        mTagsRecyclerView = (RecyclerView) findViewById(R.id.tags_recycler);
        mMoreStoriesRecyclerView = (RecyclerView) findViewById(R.id.more_stories_recycler);
        mContentApiHelper = new ContentApiHelper();

        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        //The back drawable gets its color changed by the app bar offset listener
        mBackDrawable = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_dark);
        // The same Drawable instance is kept in mBackDrawable, so the colour filter the offset
        // listener applies later shows up on the up arrow.
        getSupportActionBar().setHomeAsUpIndicator(mBackDrawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setOnClickListener(toolbarOnClickListener);
        app_bar_layout.addOnOffsetChangedListener(articleOffsetChangedListener);
        mStatusBarHeight = EngadgetUtils.getStatusBarHeight(this);

        // When this extra is present, the article is shown at once with no network call.
        mArticle = getIntent().getParcelableExtra("article");
        mId = getIntent().getIntExtra(ARTICLE_ID, 0);

        if (mArticle != null) {
            initArticle(mArticle);
        } else if (mId != 0) {
            initArticleById(mId);
        } else {
            initDeepLinkedArticle();
        }
    }

    /**
     * Records a page view on every resume. If the article is still loading, the view is sent with
     * an empty parameter set.
     */
    @Override
    public void onResume() {
        super.onResume();
        mParams.clear();
        if (mArticle != null) {
            mParams.put("Title", mArticle.getTitle());
            mParams.put("URL", mArticle.getUrl());
            mParams.put("Date", mArticle.getDate());
        }
        MetricsHelper.trackPageView("SCREEN: Article", mParams);
    }

    /**
     * Menu items are inflated here. Their icons and titles are set in onPrepareOptionsMenu, which
     * runs again after each supportInvalidateOptionsMenu call.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_menu, menu);
        return true;
    }

    /**
     * Swaps the bookmark icon and title to match mIsBookmarked and stores the current icon
     * drawables for the app bar offset listener to tint.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem bookmark_item = menu.findItem(R.id.action_bookmark);
        share_item = menu.findItem(R.id.action_share);
        mShareDrawable = share_item.getIcon();
        mBookmarkDrawable = bookmark_item.getIcon();

        // A newly set icon is a fresh drawable, so mBookmarkDrawable is read back from the item
        // after setIcon. Otherwise the listener would tint the old drawable.
        if (!mIsBookmarked) {
            bookmark_item.setIcon(ContextCompat.getDrawable(this , R.drawable.ic_bookmark_dark));
            mBookmarkDrawable = bookmark_item.getIcon();
            bookmark_item.setTitle(getString(R.string.action_bookmark));
        } else {
            bookmark_item.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_bookmark_dark_active));
            mBookmarkDrawable = bookmark_item.getIcon();
            bookmark_item.setTitle(getString(R.string.action_remove_bookmark));
        }
        return super.onPrepareOptionsMenu(menu);
    }


    /**
     * Returns true for the three handled actions and defers anything else to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean supportedAction = true;
        switch (item.getItemId()) {
            case R.id.action_share:
                // A deep-linked or id-based article may still be loading; there is nothing to share yet.
                if (mArticle == null) {
                    break;
                }
                EngadgetUtils.shareLinkWithAll(this, mArticle.getUrl());
                mParams.clear();
                if (mArticle != null) {
                    mParams.put("Title", mArticle.getTitle());
                    mParams.put("URL", mArticle.getUrl());
                }
                MetricsHelper.trackEvent("EVENT: Article Share Button Selected", mArticle.getTitle() + ", " + mArticle.getUrl(), mParams);
                break;

            case android.R.id.home:
                // Finishes through the support transition call, so a shared-element transition
                // started by the previous screen can play in reverse.
                supportFinishAfterTransition();
                MetricsHelper.trackEvent("EVENT: Article Back Button Selected");
                break;

            // addOrRemoveId toggles the saved state and returns the new one. Invalidating the menu
            // makes onPrepareOptionsMenu redraw the bookmark icon and title.
            case R.id.action_bookmark:
                if (mArticle != null) {
                    mIsBookmarked = PostsPreferenceHelper.addOrRemoveId(this, mArticle.getId());
                    supportInvalidateOptionsMenu();
                }
                if (!mIsBookmarked) {
                    Toast.makeText(this, R.string.removed_saved_indicator, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.saved_indication, Toast.LENGTH_SHORT).show();
                    mParams.clear();
                    if (mArticle != null) {
                        mParams.put("Title", mArticle.getTitle());
                        mParams.put("URL", mArticle.getUrl());
                    }
                    MetricsHelper.trackEvent("EVENT: Article Bookmarked", mArticle.getTitle() + ", " + mArticle.getUrl(), mParams);
                }

                break;

            default: {
                supportedAction = super.onOptionsItemSelected(item);
                break;
            }
        }
        return supportedAction;
    }

    /**
     * Fills every view from an article and starts the dependent loads. It returns early when the
     * activity is finishing or, above API 16, already destroyed, because it can be reached from an
     * asynchronous callback after the screen has closed.
     */
    public void initArticle(Article article) {
        if (this == null || isFinishing() || (Build.VERSION.SDK_INT > 16 && isDestroyed())) {
            return;
        }
        mArticle = article;
        // Featured-length articles get a taller header image: 312dp, converted to pixels for the
        // device density.
        if (article.isFeaturedLength()) {
            thumbnail.getLayoutParams().height = EngadgetUtils.convertDpToPx(312, this);
        }

        // Only reviews carry a score. The score panel's background colour comes from the review
        // itself.
        if (article instanceof Review) {
            boolean hasScore = ((Review) article).hasScore();
            if (hasScore) {
                score_layout.setVisibility(View.VISIBLE);
                score.setText(String.valueOf(((Review) article).getReviewScore()));
                score_layout.setBackgroundColor(((Review) article).setScoreColor(this));
            } else {
                score_layout.setVisibility(View.GONE);
            }
        }

        Content image = article.getFeaturedImage();
        //Article has an attached video
        if (article.isVideoInRiver()) {
            Glide.with(this).load(article.getVideoInRiver().getThumbnail())
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().into(thumbnail);
            play_button.setVisibility(View.VISIBLE);
            play_button.setOnClickListener(playButtonOnClickListener);
        } else {
            Glide.with(this).load(image.getUrl())
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(thumbnail);
        }
        //Article has a featured embedded video
        if (article.getFeaturedMedia() != null) {
            String mediaType = article.getFeaturedMedia().getType();
            if (mediaType.equals("video") || mediaType.equals("embedded_video")) {
                play_button.setVisibility(View.VISIBLE);
                play_button.setOnClickListener(playButtonOnClickListener);
            }
        }
        // Sets caption and credit
        if (image.getCaption() != null && image.getCredit() != null) {
            String fullCaption = article.getFeaturedImage().getCaption() + " "
                    + getString(R.string.image_credit) + article.getFeaturedImage().getCredit();
            caption.setText(EngadgetUtils.fromHtml(fullCaption));
        } else if (image.getCredit() != null) {
            caption.setText(EngadgetUtils.fromHtml(getString(R.string.image_credit) + " " + image.getCredit()));
        } else {
            caption.setVisibility(View.GONE);
        }
        caption.setMovementMethod(LinkMovementMethod.getInstance());
        caption.setLinkTextColor(0xFFD5D5D5);

        topic_text.setText(article.getFeaturedCategory());
        // Parsing the title as HTML and then calling toString decodes entities and drops markup,
        // which leaves plain text.
        title.setText(Html.fromHtml(article.getTitle()).toString());
        excerpt.setText(EngadgetUtils.fromHtml(article.getExcerpt()));

        author.setText("By " + article.getAuthors() + ", " + EngadgetUtils.calculateTimeAgo(article.getDate()));

        more_stories_text.setText(R.string.more_stories);

        // Order matters here. addAd inserts the ad entry into the content list before setUpContent
        // builds the adapter on that same list, so the ad ends up at position 0.
        addAd();
        setUpContent(article);
        setUpTagsRecyclerView(article);
        loadMoreStories();
        displayViaSourceCoverage();

        // Scroll to top
        content_scrollview.smoothScrollTo(0, 0);
        // From here on, scrolling the content resizes the progress indicator.
        content_scrollview.setOnScrollChangeListener(indicatorScrollListener);

        // Collect the ids of saved articles
        List<Integer> articleIds = new ArrayList<>();
        // Saved ids come back as Doubles and are turned into Integers so that contains can match
        // the article id. For example, 1234.0 becomes 1234. A null entry stays null.
        ArrayList<Double> posts = PostsPreferenceHelper.getIds(this, "saved_articles");
        if (posts != null) {
            for (Double d : posts) {
                articleIds.add(d != null ? Integer.valueOf(Double.valueOf(d.toString()).intValue()) : null);
            }

            // Keep track of whether this article has been saved or not (for bookmarking)
            mIsBookmarked = articleIds.contains(article.getId());
        } else {
            mIsBookmarked = false;
        }

        // Tapping the topic opens the tag screen for the article's featured category. Tapping
        // comments opens CommentsActivity with the id passed as a String.
        topic_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ArticleActivity.this, TagActivity.class);
                intent.putExtra("extra_featured_category", mArticle.getFeaturedCategory());
                startActivity(intent);
                mParams.clear();
                if (mArticle != null) {
                    mParams.put("Tag", mArticle.getFeaturedCategory());
                }
                MetricsHelper.trackEvent("EVENT: Featured Category Selected", mArticle.getFeaturedCategory(), mParams);
            }
        });

        comments_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ArticleActivity.this, CommentsActivity.class);
                intent.putExtra("id", String.valueOf(mArticle.getId()));
                startActivity(intent);
            }
        });
    }

    /**
     * Uses the link URL to decide what to open. The bare home page goes to MainActivity and a tag
     * page goes to TagActivity; in both cases this activity then finishes. Any other URL is
     * rewritten and fetched to find a post id.
     */
    private void initDeepLinkedArticle() {
        //Three possibilities for deep links: link to homepage, link to a tag page, or link to a post page
        //For a post page, the page itself is fetched and the post id is taken from its content
        String uri = getIntent().getData().toString();
        if (uri.equals("http://www.technews.example/") || uri.equals("https://www.technews.example/")) {
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            finish();
        } else if (uri.contains("/tag/")) {
            String tag = uri.replace("http://www.technews.example/tag/", "").replace("https://www.technews.example/tag/", "");
            Intent i = new Intent(this, TagActivity.class);
            i.putExtra("extra_featured_category", tag.replace("/", ""));
            startActivity(i);
            finish();
        } else {
            String url = uri.replace("https://www.technews.example", "https://www.technews.example/_post")
                    .replace("http://www.technews.example", "https://www.technews.example/_post");
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            // enqueue runs the request asynchronously, and OkHttp calls back on one of its own
            // worker threads.
            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response.body().string());
                    } else {
                        // Removes every non-digit character from the body and parses what remains
                        // as the post id. For example, a body of {"id":1234} yields 1234.
                        String id = response.body().string().replaceAll("[^\\d]", "");
                        initArticleById(Integer.parseInt(id));
                    }
                }
            });
        }
    }

    /**
     * Fetches a single post by id. A Video opens VideoActivity, an Article is shown with
     * initArticle, and an empty result falls back to a web view of the link, or to a toast when
     * there is no link. In all cases other than the Article, this activity finishes.
     */
    private void initArticleById(int id) {
        mContentApiHelper.getPostsByIDs(String.valueOf(id), true, new PostsCallback() {
            @Override
            public void onSuccess(List<Post> posts) {
                if (posts.size() > 0 && posts.get(0) instanceof Video) {
                    // A video post plays in the video screen, as a tap on it in the feeds does.
                    startActivity(new Intent(ArticleActivity.this, VideoActivity.class)
                            .putExtra("video_hash", ((Video) posts.get(0)).getVideoHash()));
                    finish();
                } else if (posts.size() > 0) {
                    // Every non-Video post here is cast to Article.
                    Article a = (Article) posts.get(0);
                    initArticle(a);
                } else {
                    Intent i = new Intent(ArticleActivity.this, EngadgetWebViewActivity.class);
                    if (getIntent().getData() != null) {
                        i.setData(getIntent().getData());
                        startActivity(i);
                        finish();
                    } else {
                        Toast.makeText(ArticleActivity.this, "Can't open article", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * Inserts a placeholder Content whose type string is "ad" at the start of the article's
     * content. When the article has no content list, nothing is added.
     */
    public void addAd() {
        if (mArticle.getContent() != null) {
            mArticle.getContent().add(0, new Content("ad"));
        }
    }

    /**
     * Hides the separator when via, source and coverage are all null. Otherwise it shows the label
     * and the linked text for each one that is present; each section is handled on its own.
     */
    private void displayViaSourceCoverage() {
        if (mArticle.getVia() == null && mArticle.getSource() == null && mArticle.getCoverage() == null) {
            vsc_separator.setVisibility(View.GONE);
        } else {
            if (mArticle.getVia() != null) {
                via_text.setVisibility(View.VISIBLE);
                via_content_text.setVisibility(View.VISIBLE);
                via_content_text.setText(vscToHtml(mArticle.getVia()));
                via_content_text.setMovementMethod(LinkMovementMethod.getInstance());
                via_content_text.setLinkTextColor(ContextCompat.getColor(this, R.color.grey));
            }
            if (mArticle.getCoverage() != null) {
                coverage_text.setVisibility(View.VISIBLE);
                coverage_content_text.setVisibility(View.VISIBLE);
                coverage_content_text.setText(vscToHtml(mArticle.getCoverage()));
                coverage_content_text.setMovementMethod(LinkMovementMethod.getInstance());
                coverage_content_text.setLinkTextColor(ContextCompat.getColor(this, R.color.grey));
            }
            if (mArticle.getSource() != null) {
                source_text.setVisibility(View.VISIBLE);
                source_content_text.setVisibility(View.VISIBLE);
                source_content_text.setText(vscToHtml(mArticle.getSource()));
                source_content_text.setMovementMethod(LinkMovementMethod.getInstance());
                source_content_text.setLinkTextColor(ContextCompat.getColor(this, R.color.grey));
            }
        }
    }

    /**
     * Joins the entries as comma-separated HTML links and cuts the trailing ", ". For example, two
     * entries give "<a href="u1">A</a>, <a href="u2">B</a>".
     */
    private Spanned vscToHtml(List<Content> lc) {
        String htmlString = "";
        for (Content c : lc) {
            String html = "<a href=\"" + c.getUrl() + "\">" + c.getTitle() + "</a>, ";
            htmlString += html;
        }
        //Get rid of the final comma
        return EngadgetUtils.fromHtml(htmlString.substring(0, htmlString.length() - 2));
    }

    /**
     * Builds a vertical list from the article's content. Nested scrolling is turned off so the
     * list scrolls with the outer NestedScrollView instead of on its own.
     */
    public void setUpContent(Article article) {
        mContentLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mContentRecyclerView.setLayoutManager(mContentLayoutManager);
        mContentAdapter = new ContentAdapter(this, article.getContent());
        mContentRecyclerView.setAdapter(mContentAdapter);
        mContentRecyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Shows the tags in a horizontal list. When the tags are null or empty, both the list and its
     * heading are hidden.
     */
    public void setUpTagsRecyclerView(Article article) {
        if (article.getTags() != null && article.getTags().length > 0) {
            mTagsLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            mTagsAdapter = new TagsAdapter(this, article.getTags());
            mTagsRecyclerView.setLayoutManager(mTagsLayoutManager);
            mTagsRecyclerView.setAdapter(mTagsAdapter);
        } else {
            related_tags_text.setVisibility(View.GONE);
            mTagsRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Called only after moreStories has been filled, so the adapter is created with the final
     * list. Nested scrolling is off for the same reason as the content list.
     */
    private void setUpMoreStoriesView() {
        mMoreStoriesLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mMoreStoriesAdapter = new PostsFeedAdapter(this, moreStories, true, true);
        mMoreStoriesRecyclerView.setLayoutManager(mMoreStoriesLayoutManager);
        mMoreStoriesRecyclerView.setAdapter(mMoreStoriesAdapter);
        mMoreStoriesRecyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Asks for three posts in the article's featured category and keeps the first two whose id
     * differs from this article's. Asking for one more than needed still leaves two when the
     * current article is among the results.
     */
    private void loadMoreStories() {
        mContentApiHelper.getPostsByTagName(mArticle.getFeaturedCategory(), 3, new PostsCallback() {
            @Override
            public void onSuccess(List<Post> posts) {
                for (Post post : posts) {
                    if (moreStories.size() < 2 && !post.getId().equals(mArticle.getId())) {
                        moreStories.add(post);
                    }
                }
                setUpMoreStoriesView();
            }

            @Override
            public void onFailure() {
            }
        });
    }

    //Listen for scroll changes and change the width of the scrolling indicator
    NestedScrollView.OnScrollChangeListener indicatorScrollListener = new NestedScrollView.OnScrollChangeListener() {
        @Override
        public void onScrollChange(NestedScrollView v, int x, int y, int oldx, int oldy) {
            // The indicator width grows in proportion to how far the content has scrolled:
            // viewWidth * y / (contentHeight - viewportHeight). For example, with a width of 1080,
            // content of 3000, a viewport of 2000 and y of 500, the result is 1080 * 500 / 1000 =
            // 540, which is half the width.
            int maxX = v.getWidth(); //to get the width of screen
            int maxY = v.getChildAt(0).getHeight(); //to get the height of content inside scrollView
            int height = v.getHeight(); //height of scroll view
            int yPosition = maxX * y / (maxY - height); //width of the indicator for the current scroll position
            scroll_indicator.getLayoutParams().width = yPosition;
            scroll_indicator.requestLayout();
        }
    };

    /**
     * Tapping the toolbar smoothly scrolls the article back to the top.
     */
    View.OnClickListener toolbarOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            content_scrollview.smoothScrollTo(0, 0);
        }
    };

    /**
     * Chooses the video target. Featured media with a hash opens VideoActivity. Featured media
     * without a hash opens its URL in EngadgetWebViewActivity, or, when its source is "youtube",
     * uses ACTION_VIEW limited to the package in R.string.youtube_package. An in-river video opens
     * VideoActivity with its hash and logs a play event.
     */
    View.OnClickListener playButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Start the video watching activity with the video hash as part of the intent
            Intent intent = new Intent(ArticleActivity.this, VideoActivity.class);
            if (mArticle.getFeaturedMedia() != null) {
                // This is an embedded video
                if (mArticle.getFeaturedMedia().getHash() != null) {
                    intent.putExtra("video_hash", mArticle.getFeaturedMedia().getHash());
                } else {
                    intent = new Intent(ArticleActivity.this, EngadgetWebViewActivity.class);
                    if (mArticle.getFeaturedMedia().getSource().equals("youtube")) {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setPackage(getString(R.string.youtube_package));
                    }
                    intent.setData(Uri.parse(mArticle.getFeaturedMedia().getUrl()));
                }

            } else if (mArticle.isVideoInRiver()) {
                intent.putExtra("video_hash", mArticle.getVideoInRiver().getVideoHash());
                mParams.clear();
                if (mArticle != null) {
                    mParams.put("ID", mArticle.getVideoInRiver().getVideoHash());
                }
                MetricsHelper.trackEvent("EVENT: Video Played", mArticle.getVideoInRiver().getVideoHash(), mParams);
            }
            startActivity(intent);
        }
    };

    /**
     * Fades the toolbar icons and the caption as the app bar collapses. verticalOffset runs from 0
     * when fully expanded down to minus the scroll range when fully collapsed.
     */
    AppBarLayout.OnOffsetChangedListener articleOffsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // The scroll range is the part of the app bar that can collapse. On Lollipop and
            // later, the status bar height is also removed from it.
            int scrollRange = appBarLayout.getHeight() - toolbar.getHeight();
            int caption_alpha;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                scrollRange -= mStatusBarHeight;
            }

            // This is the percentage of the app bar still expanded. For example, an offset of
            // minus half the range gives -50 + 100 = 50 for the caption, and 50 * 255 / 100 = 127
            // for the icons.
            caption_alpha = (100 * verticalOffset / (scrollRange)) + 100; //Percentage of the app bar still expanded
            int toolbar_alpha = caption_alpha * 255 / 100;

            // Negative values, from offsets beyond the computed range, are skipped. The share_item
            // check ensures that the menu drawables have been captured.
            if (caption_alpha >= 0 && share_item != null) {
                String hexAlpha;
                // Color.parseColor needs exactly two alpha hex digits. Values from 0 to 15 would
                // give a single digit, so they are replaced with "00". For example, 127 becomes
                // "7f", which produces "#7fffffff".
                if (toolbar_alpha > 15) {
                    hexAlpha = Integer.toHexString(toolbar_alpha);
                } else {
                    hexAlpha = "00";
                }
                String color = "#" + hexAlpha + "ffffff";
                mShareDrawable.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP);
                mBookmarkDrawable.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP);
                mBackDrawable.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP);
                // The up indicator is set again so the toolbar shows the newly filtered back
                // drawable.
                getSupportActionBar().setHomeAsUpIndicator(mBackDrawable);
                // The caption's opacity follows the expanded percentage, from 1.0 when fully open
                // toward 0. Caption alpha is left unchanged at exactly 0 and for hidden captions.
                if (caption.getVisibility() == View.VISIBLE && caption_alpha > 0) {
                    caption.setAlpha((float)caption_alpha/100);
                }
            }
        }
    };
}
