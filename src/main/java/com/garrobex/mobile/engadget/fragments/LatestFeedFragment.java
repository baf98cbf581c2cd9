/*
 * Fragment that shows the home feed in a RecyclerView and switches it between latest and
 * most-popular posts. mainFeed is the list given to the adapter: two empty leading Posts and one
 * trailing Post, with the active feed list inserted just before the trailing one. onCreateView
 * starts five AsyncTasks, and each reads cached posts from the content provider, passes them to
 * the same PostsCallback that network results use, then asks ContentApiHelper for fresh data.
 * Endless scrolling requests further pages, and marker Posts are inserted every seventh slot.
 * EventBus events drive scrolling, feed switching, refresh enabling and a rebuild on resume after
 * compact settings change.
 */
package com.garrobex.mobile.engadget.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.adapters.PostsFeedAdapter;
import com.garrobex.mobile.engadget.api.ContentApiHelper;
import com.garrobex.mobile.engadget.data.EngadgetContract;
import com.garrobex.mobile.engadget.data.helpers.PostHelper;
import com.garrobex.mobile.engadget.events.CompactSettingsChanged;
import com.garrobex.mobile.engadget.events.EnableDisableSwipeRefresh;
import com.garrobex.mobile.engadget.events.LatestClicked;
import com.garrobex.mobile.engadget.events.MostPopularClicked;
import com.garrobex.mobile.engadget.events.ScrollToItem;
import com.garrobex.mobile.engadget.events.onFeaturedLoaded;
import com.garrobex.mobile.engadget.interfaces.PostsCallback;
import com.garrobex.mobile.engadget.interfaces.ScrollToPositionCallback;
import com.garrobex.mobile.engadget.models.Post;
import com.garrobex.mobile.engadget.utils.EndlessRecyclerOnScrollListener;
import com.garrobex.mobile.engadget.utils.EngadgetUtils;
import com.garrobex.mobile.engadget.utils.MetricsHelper;
import com.garrobex.mobile.engadget.utils.RemoteConfigHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The callbacks and loaders below use mSwipeRefreshLayout, mRecyclerView and mAdapter, which are
 * first assigned in onCreateView.
 */
public class LatestFeedFragment extends BaseFragment implements ScrollToPositionCallback{
    public static final String TAG = LatestFeedFragment.class.getSimpleName();

    public final static int PAGER_POSITION = 0;
    /**
     * Also used as the cache LIMIT for latest posts, reviews and videos, and as the look-back
     * window in removeAllDup.
     */
    public static final int LATEST_FEED_PAGE_LIMIT = 20;
    public static final int MOST_POPULAR_FEED_PAGE_LIMIT = 20;

    /**
     * Picks the next marker addAdsToLatest inserts: true gives "ad", false gives "MM_TO_FAN". It
     * flips after each insertion.
     */
    boolean MMorMMtoFan = true;

    private PostsFeedAdapter mAdapter;
    private ContentApiHelper contentApiHelper;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private EndlessRecyclerOnScrollListener mScrollListener;

    /**
     * Set when a page request starts and cleared by the latest and popular callbacks, so
     * onLoadMore does not send overlapping requests.
     */
    private boolean onLoading;
    /**
     * True while mainFeed holds latestPosts and false while it holds popularPosts. Callbacks for
     * the hidden feed update only its own list.
     */
    private boolean onLatest;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Last latest page requested. LoadLatestPosts delivers the cached posts while this is 0, then
     * raises it to 1, so the first network response lands in the page-1 branch and replaces the
     * cache.
     */
    private int pageCount = 0;
    int popularPageCount = 0;

    /**
     * Passed to PostsFeedAdapter in setupRecyclerView. Edits here appear after
     * notifyDataSetChanged.
     */
    private List<Post> mainFeed = new ArrayList<>();
    private List<Post> latestPosts = new ArrayList<>();
    private List<Post> featuredPosts = new ArrayList<>();
    private List<Post> popularPosts = new ArrayList<>();
    private List<Post> latestReviews = new ArrayList<>();
    private List<Post> latestVideos = new ArrayList<>();

    /**
     * Receives both the cached and the network featured posts. On failure the spinner stops only
     * when no network is available.
     */
    private PostsCallback featuredPostsCallback = new PostsCallback() {
        @Override
        public void onSuccess(List<Post> posts) {
            featuredPosts = posts;
            EventBus.getDefault().post(new onFeaturedLoaded(featuredPosts));
            dataReady();
        }

        @Override
        public void onFailure() {
            Log.d(TAG, "couldnt load featured");
            if (!EngadgetUtils.isNetworkAvailable(getActivity())) mSwipeRefreshLayout.setRefreshing(false);
        }
    };

    /**
     * Handles cached and network latest pages. A page-1 response first removes the current
     * latestPosts from mainFeed and empties it, so it takes the first-load branch below instead of
     * being appended.
     */
    private PostsCallback latestPostsCallback = new PostsCallback() {
        @Override
        public void onSuccess(List<Post> posts) {
            if(pageCount == 1) {
                mainFeed.removeAll(latestPosts);
                latestPosts.clear();
            }

            onLoading = false;

            // Later pages: leading posts already held are dropped, the rest are appended, markers
            // continue from lastLatsetPostAd, and the whole list is put back before the trailing
            // placeholder.
            if (latestPosts.size() > 0) {
                List<Post> postsNoDup = removeAllDup(latestPosts,posts);
                latestPosts.addAll(postsNoDup);
                addAdsToLatest();
                if (onLatest) {
                    mainFeed.removeAll(latestPosts);
                    mainFeed.addAll(mainFeed.size()-1,latestPosts);
                    mAdapter.notifyDataSetChanged();
                }

            } else {

                // First load: a "MM_TO_FAN" marker goes at index 3, and the next marker, at 10, is
                // "ad". With 20 posts: marker at 3 gives 21, "ad" at 10 gives 22, "MM_TO_FAN" at
                // 17 gives 23.
                if(posts.size() > 2) {
                    posts.add(3, new Post("MM_TO_FAN"));
                    lastLatsetPostAd = 3;
                    MMorMMtoFan = true;
                }
                latestPosts = posts;
                addAdsToLatest();
                if (onLatest) {
                    // These empty Posts go into latestPosts itself after the markers. With 23
                    // entries they land at 7, 10 and 15, pushing the list to 26.
                    if(latestPosts.size() > 6) latestPosts.add(7, new Post());
                    if(latestPosts.size() > 9) latestPosts.add(10, new Post());
                    if(latestPosts.size() > 14) latestPosts.add(15, new Post());
                    mainFeed.addAll(mainFeed.size()-1,latestPosts);
                }
                dataReady();

            }
        }

        @Override
        public void onFailure() {
            Log.d(TAG, " Couldn't load the Latest posts");
            onLoading = false;
            mSwipeRefreshLayout.setRefreshing(false);
        }
    };

    /**
     * Same flow as the latest callback, for popularPosts and popularPageCount. Later pages are
     * appended without duplicate filtering.
     */
    private PostsCallback popularPostsCallback = new PostsCallback() {
        @Override
        public void onSuccess(List<Post> posts) {

            if(popularPageCount == 1) {
                mainFeed.removeAll(popularPosts);
                popularPosts.clear();
            }

            onLoading = false;

            if (popularPosts.size() > 0) {
                popularPosts.addAll(posts);
                addAdsToPopular();
                if (onLatest != true) {
                    mainFeed.removeAll(popularPosts);
                    mainFeed.addAll(mainFeed.size()-1,popularPosts);
                    mAdapter.notifyDataSetChanged();
                }

            } else {
                // First load starts markers at index 7 with "MM_TO_FAN". Ten cached posts get one
                // marker at 7 and end with 11 entries.
                popularPosts = posts;
                lastPopularPostsAd = 0;
                MMorMMtoFanP = false;
                addAdsToPopular();
                if (onLatest != true) {
                    mainFeed.addAll(mainFeed.size()-1,popularPosts);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }

        // Only clears onLoading. The refresh spinner is left as is.
        @Override
        public void onFailure() {
            Log.d(TAG, "Couldn't load Popular posts");
            onLoading = false;

        }
    };

    /**
     * Index in latestPosts of the last marker inserted. The next marker goes 7 positions later.
     */
    int lastLatsetPostAd;
    int lastPopularPostsAd;
    boolean MMorMMtoFanP = false;

    public LatestFeedFragment() {
        // Required empty public constructor
    }


    /**
     * Sets an empty Bundle, so getArguments is non-null.
     */
    public static LatestFeedFragment newInstance() {
        LatestFeedFragment fragment = new LatestFeedFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
        // Created here so that it exists before onCreateView starts the loaders that call it.
        contentApiHelper = new ContentApiHelper();

        RemoteConfigHelper.checkPrivacyConfig();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Steps run in order: views, toolbar, EventBus registration, placeholders, adapter, then
        // loaders. The loaders' callbacks notify mAdapter, so the adapter must exist before they
        // start.
        View view = inflater.inflate(R.layout.fragment_posts_feed, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.posts_recycler);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.deep_lavender, R.color.dark_sky_blue, R.color.topaz, R.color.greenish_teal);
        setUpToolbar(view, getString(R.string.home));
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        mToolbar.inflateMenu(R.menu.latest_menu);
        mToolbar.setOnClickListener(toolbarOnClickListener);
        // Paired with unregister in onDestroyView.
        EventBus.getDefault().register(this);

        onLatest = true;

        // Every feed insertion uses mainFeed.size()-1, which keeps the third empty Post last.
        mainFeed.add(0, new Post());
        mainFeed.add(1, new Post());
        mainFeed.add(new Post());

        setupRecyclerView();
        setupEndlessScroll();

        new LoadFeaturedPosts(getActivity()).execute();
        new LoadLatestPosts(getActivity()).execute();
        new LoadLatestVideosPosts(getActivity()).execute();
        new LoadLatestReviewsPosts(getActivity()).execute();
        // All five loaders show cached data first and then fetch from the network.
        new LoadPopularPosts(getActivity()).execute();

        setupRefreshListener();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When compact settings changed, a new adapter and layout manager are built. The old
        // scroll listener is removed first so that only one listener triggers page loads. The new
        // adapter gets the featured, video and review lists again, and the position saved in
        // onPause is restored.
        changeDataSet();

        if(compactSettingsChanged) {
            mRecyclerView.removeOnScrollListener(mScrollListener);
            setupRecyclerView();
            setupEndlessScroll();
            mAdapter.setFeaturedPosts(featuredPosts);
            mAdapter.setLatestVideos(latestVideos);
            mAdapter.setLatestReviews(latestReviews);
            changeDataSet();
            mLayoutManager.scrollToPosition(feedLastPosition);
            compactSettingsChanged = false;
        }
    }

    int feedLastPosition;

    @Override
    public void onPause() {
        super.onPause();
        // First visible index, read back in onResume after a rebuild.
        feedLastPosition = mLayoutManager.findFirstVisibleItemPosition();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Makes a new layout manager each time. setupEndlessScroll must run afterwards so its listener
     * is bound to this manager.
     */
    private void setupRecyclerView() {
        mLayoutManager = new LinearLayoutManager(getActivity());
        mAdapter = new PostsFeedAdapter(getActivity(), mainFeed, getActivity().getSupportFragmentManager());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    public void loadFeatured() {

        contentApiHelper.getFeaturedPosts(featuredPostsCallback);

    }

    /**
     * Only page 1 turns the spinner on. It is turned off in dataReady or in onFailure.
     */
    public void loadLatest(int page, int pageLimit) {

        onLoading = true;

        if (page == 1) {
            mSwipeRefreshLayout.setRefreshing(true);
        }

        contentApiHelper.getLatestPosts(page, pageLimit, latestPostsCallback);

    }

    public void loadPopular(int page, int pageLimit) {

        onLoading = true;

        contentApiHelper.getMostPopularPosts(page, pageLimit, popularPostsCallback);
    }

    /**
     * Starts 7 past the last marker and steps by 7. Each insertion grows the list, so the bound is
     * checked again on every pass. With lastLatsetPostAd 3 and 20 entries, markers go at 10 and
     * 17, giving 22 entries, and lastLatsetPostAd becomes 17. If nothing is inserted, it stays the
     * same.
     */
    public void addAdsToLatest() {
        int latestAd = lastLatsetPostAd;
        for (int i = lastLatsetPostAd + 7; i < latestPosts.size(); i += 7) {
            latestPosts.add(i, new Post(MMorMMtoFan ? "ad" : "MM_TO_FAN"));
            if(MMorMMtoFan) MMorMMtoFan = false;
            else MMorMMtoFan = true;
            latestAd = i;
        }
        lastLatsetPostAd = latestAd;
    }

    /**
     * Same spacing and alternation as addAdsToLatest, using the popular fields.
     */
    public void addAdsToPopular() {
        int latestAd = lastPopularPostsAd;
        for (int i = lastPopularPostsAd + 7; i < popularPosts.size(); i += 7) {
            popularPosts.add(i, new Post(MMorMMtoFanP ? "ad" : "MM_TO_FAN"));
            if(MMorMMtoFanP) MMorMMtoFanP = false;
            else MMorMMtoFanP = true;
            latestAd = i;
        }
        lastPopularPostsAd = latestAd;
    }

    // if page load has duplicates remove them.
    public List<Post> removeAllDup(List<Post> list1, List<Post> list2) {

        // Counts the steps taken back from list1's end until list2's first post matches, including
        // the matching step. That count is taken as the number of list2's leading posts already in
        // list1.
        int listDuplicateIndex = 0;
        boolean isList2ContainedInList1 = false;

        int startPosition = 0;

        // With fewer than 20 entries, startPosition is 0 and the loop never runs, so nothing is
        // dropped. With 20 or more, 19 entries are checked; an empty page (the end of the feed)
        // has nothing to drop. For example, with list1 of 25 and list2[0] matching list1[23],
        // two steps are counted and list2's first 2 posts are dropped.
        startPosition = list1.size() < LATEST_FEED_PAGE_LIMIT ? 0 : LATEST_FEED_PAGE_LIMIT;

        for (int i = list1.size() - 1; i > list1.size() - startPosition; i--) {
            Post post1 = list1.get(i);

            listDuplicateIndex++;
            // Compares ids with equals, so list2's first post needs a non-null id.
            if (!list2.isEmpty() && list2.get(0).getId().equals(post1.getId())) {
                isList2ContainedInList1 = true;
                break;
            }
        }

        // subList gives a view backed by list2. The caller copies it right away with addAll.
        return isList2ContainedInList1 ? list2.subList(listDuplicateIndex, list2.size()) : list2;
    }

    /**
     * Replaces the reviews list for both cached and network results and hands it to the adapter. A
     * failure only logs, and the previous list stays.
     */
    private PostsCallback latestReviewsCallback = new PostsCallback() {
        @Override
        public void onSuccess(List<Post> posts) {

            latestReviews = posts;

            mAdapter.setLatestReviews(latestReviews);
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure() {
            Log.d(TAG, "Couldn't load Reviews");
        }
    };

    public void loadLatestReviews() {

        contentApiHelper.getLatestReviews(latestReviewsCallback);

    }

    /**
     * Same handling as the reviews callback, for videos.
     */
    private PostsCallback latestVideosCallback = new PostsCallback() {
        @Override
        public void onSuccess(List<Post> posts) {

            latestVideos = posts;

            mAdapter.setLatestVideos(latestVideos);
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure() {
            Log.d(TAG, "Couldn't load Videos");
        }
    };

    public void loadLatestVideos() {

        contentApiHelper.getLatestVideos(latestVideosCallback);

    }

    /**
     * Called after featured posts arrive and after a first latest page loads. It stops the spinner
     * and redraws mainFeed.
     */
    public void dataReady() {
        if (latestPosts.size() > 0 && featuredPosts.size() > 0) mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setRefreshing(false);
        mAdapter.notifyDataSetChanged();

    }


    @Override
    public void scrollToPosition(int position) {
    }

    /**
     * Ignores the event's contents and puts index 1, the second leading placeholder, at the top.
     */
    @Subscribe
    public void onEvent(ScrollToItem scrollToItem) {

        mLayoutManager.scrollToPositionWithOffset(1,0);
    }

    @Subscribe
    public void onEvent(EnableDisableSwipeRefresh enableDisableSwipeRefresh) {
        if(mSwipeRefreshLayout != null) mSwipeRefreshLayout.setEnabled(enableDisableSwipeRefresh.isEnable());
    }

    /**
     * Runs only when switching away from latest, so repeated clicks do not add popularPosts twice.
     * A fresh scroll listener replaces the old one, and latestPosts is swapped out for
     * popularPosts before the trailing placeholder.
     */
    @Subscribe
    public void onEvent(MostPopularClicked mpc) {

        if (onLatest) {
            onLatest = false;
            mRecyclerView.removeOnScrollListener(mScrollListener);
            setupEndlessScroll();
            mainFeed.removeAll(latestPosts);
            mainFeed.addAll(mainFeed.size()-1, popularPosts);
            mAdapter.notifyDataSetChanged();

            MetricsHelper.trackEvent("EVENT: Most Popular Feed Button Selected");
        }
    }

    /**
     * Mirror of the popular switch. latestPosts goes back in place of popularPosts.
     */
    @Subscribe
    public void onEvent(LatestClicked lc){
        if (!onLatest) {
            onLatest = true;
            mRecyclerView.removeOnScrollListener(mScrollListener);
            setupEndlessScroll();
            mainFeed.removeAll(popularPosts);
            mainFeed.addAll(mainFeed.size()-1, latestPosts);
            mAdapter.notifyDataSetChanged();

            MetricsHelper.trackEvent("EVENT: Latest Feed Button Selected");

        }
    }

    /**
     * Set from EventBus and consumed in onResume.
     */
    private boolean compactSettingsChanged;
    @Subscribe
    public void onEvent(CompactSettingsChanged csc){
        compactSettingsChanged = true;
    }

    private void setupRefreshListener() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Page loads are stopped while the visible feed reloads. Featured posts are
                // fetched from the network only.
                mRecyclerView.removeOnScrollListener(mScrollListener);

                featuredPosts.clear();

                loadFeatured();

                if (onLatest) {
                    // Resets the counter to 0, so LoadLatestPosts repeats the cache-then-page-1
                    // sequence. The hidden feed is not reloaded. When the list is empty, there is
                    // nothing to reload, so only the spinner stops.
                    if (latestPosts.size() > 0) {

                        mainFeed.removeAll(latestPosts);
                        latestPosts.clear();
                        pageCount = 0;
                        new LoadLatestPosts(getActivity()).execute();
                        setupEndlessScroll();
                    } else {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                } else {
                    if (popularPosts.size() > 0) {
                        mainFeed.removeAll(popularPosts);
                        popularPosts.clear();
                        popularPageCount = 0;
                        new LoadPopularPosts(getActivity()).execute();
                        setupEndlessScroll();
                    } else {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
            }
        });

    }

    private void setupEndlessScroll() {
        Log.d(TAG, "init endless scroll");
        // Binds the listener to the current mLayoutManager, so it must be rebuilt whenever that
        // manager is replaced.
        mScrollListener = new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                Log.d(TAG, "init loading more");
                if (!onLoading) {
                    // The three empty Posts are always present, so further pages load only once
                    // real posts are in the feed. onLoading is cleared when a page request
                    // succeeds or fails.
                    if(mainFeed.size()>3) {
                        Log.d(TAG, "loading more");
                        onLoading = true;
                        // Advances the page counter of the visible feed only.
                        if (onLatest) {
                            pageCount++;
                            loadLatest(pageCount, LATEST_FEED_PAGE_LIMIT);
                        }
                        else {
                            popularPageCount++;
                            loadPopular(popularPageCount, MOST_POPULAR_FEED_PAGE_LIMIT);
                        }
                    }
                }
            }
        };
        mRecyclerView.addOnScrollListener(mScrollListener);

    }

    /**
     * Up to five cached featured posts, newest first. The LIMIT clause rides on the sort-order
     * string.
     */
    private class LoadFeaturedPosts extends AsyncTask<Void, Void, List<Post>> {
        Context context;

        public LoadFeaturedPosts(Context context) {
            this.context = context;
        }

        @Override
        protected List<Post> doInBackground(Void... voids) {

            String selection = "post_is_featured_posts = ? ";
            String sortOrder = "post_date DESC LIMIT 5";

            List<Post> loadingPosts = PostHelper.getPosts(context,
                    EngadgetContract.Post.CONTENT_URI, selection,
                    new String[] {"1"}, sortOrder );

            return loadingPosts;
        }

        @Override
        protected void onPostExecute(List<Post> loadingPosts) {
            super.onPostExecute(loadingPosts);
            featuredPostsCallback.onSuccess(loadingPosts);
            // The callback above ends in dataReady, which stops the spinner, so it is turned back
            // on for the network fetch.
            mSwipeRefreshLayout.setRefreshing(true);
            // show cached posts first, then refresh from the network
            loadFeatured();
        }
    }

    /**
     * Up to LATEST_FEED_PAGE_LIMIT cached latest posts, newest first.
     */
    private class LoadLatestPosts extends AsyncTask<Void, Void, List<Post>> {
        Context context;

        public LoadLatestPosts(Context context) {
            this.context = context;
        }

        @Override
        protected List<Post> doInBackground(Void... voids) {

            String selection = "post_is_latest_posts = ? ";
            String sortOrder = "post_date DESC LIMIT " + LatestFeedFragment.LATEST_FEED_PAGE_LIMIT;

            List<Post> loadingPosts = PostHelper.getPosts(context,
                    EngadgetContract.Post.CONTENT_URI, selection,
                    new String[] {"1"}, sortOrder );

            return loadingPosts;
        }

        @Override
        protected void onPostExecute(List<Post> loadingPosts) {
            super.onPostExecute(loadingPosts);
            // Runs while pageCount is still 0, so the cache fills an empty latestPosts. The
            // request that follows is for page 1.
            latestPostsCallback.onSuccess(loadingPosts);
            pageCount++;
            loadLatest(pageCount, LatestFeedFragment.LATEST_FEED_PAGE_LIMIT);
        }
    }

    /**
     * Up to ten cached popular posts, ordered by their popularity index.
     */
    private class LoadPopularPosts extends AsyncTask<Void, Void, List<Post>> {
        Context context;

        public LoadPopularPosts(Context context) {
            this.context = context;
        }

        @Override
        protected List<Post> doInBackground(Void... voids) {

            String selection = "post_is_most_popular_posts = ? ";
            String sortOrder = "post_most_popular_index ASC LIMIT 10";

            List<Post> loadingPosts = PostHelper.getPosts(context,
                    EngadgetContract.Post.CONTENT_URI, selection,
                    new String[] {"1"}, sortOrder );

            return loadingPosts;
        }

        @Override
        protected void onPostExecute(List<Post> loadingPosts) {
            super.onPostExecute(loadingPosts);
            // Runs while popularPageCount is 0, so the network page 1 then replaces the cached
            // list.
            popularPostsCallback.onSuccess(loadingPosts);
            popularPageCount++;
            loadPopular(popularPageCount, LatestFeedFragment.MOST_POPULAR_FEED_PAGE_LIMIT);
        }
    }

    /**
     * Cached reviews go to the callback, then a network fetch runs through the same callback.
     */
    private class LoadLatestReviewsPosts extends AsyncTask<Void, Void, List<Post>> {
        Context context;

        public LoadLatestReviewsPosts(Context context) {
            this.context = context;
        }

        @Override
        protected List<Post> doInBackground(Void... voids) {

            String selection = "post_is_latest_reviews = ? ";
            String sortOrder = "post_date DESC LIMIT " + LatestFeedFragment.LATEST_FEED_PAGE_LIMIT;

            List<Post> loadingPosts = PostHelper.getPosts(context,
                    EngadgetContract.Post.CONTENT_URI, selection,
                    new String[] {"1"}, sortOrder );

            return loadingPosts;
        }

        @Override
        protected void onPostExecute(List<Post> loadingPosts) {
            super.onPostExecute(loadingPosts);
            latestReviewsCallback.onSuccess(loadingPosts);
            loadLatestReviews();
        }
    }

    /**
     * Cached videos go to the callback, then a network fetch runs through the same callback.
     */
    private class LoadLatestVideosPosts extends AsyncTask<Void, Void, List<Post>> {
        Context context;

        public LoadLatestVideosPosts(Context context) {
            this.context = context;
        }

        @Override
        protected List<Post> doInBackground(Void... voids) {

            String selection = "post_is_latest_videos = ? ";
            String sortOrder = "post_date DESC LIMIT " + LatestFeedFragment.LATEST_FEED_PAGE_LIMIT;

            List<Post> loadingPosts = PostHelper.getPosts(context,
                    EngadgetContract.Post.CONTENT_URI, selection,
                    new String[] {"1"}, sortOrder );

            return loadingPosts;
        }

        @Override
        protected void onPostExecute(List<Post> loadingPosts) {
            super.onPostExecute(loadingPosts);
            latestVideosCallback.onSuccess(loadingPosts);
            loadLatestVideos();
        }
    }

    /**
     * Does nothing until setupRecyclerView has created the adapter.
     */
    public void changeDataSet () {
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    View.OnClickListener toolbarOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "scrolling to 0");
            // From far down, or when no item is fully visible (-1), the list first jumps to index
            // 4, so the smooth scroll covers at most four items. From position 40 it jumps to 4
            // and then animates to 0.
            int pos = mLayoutManager.findFirstCompletelyVisibleItemPosition();
            if (pos > 4 || pos < 0) {
                mRecyclerView.scrollToPosition(4);
            }
            mRecyclerView.smoothScrollToPosition(0);
        }
    };

}
