/*
 * Lists the posts for one tag, named by the intent extra extra_featured_category, which also
 * becomes the toolbar title. ContentApiHelper fetches posts asynchronously; on success the
 * callback stores the list, then either creates the PostsFeedAdapter or hands it the new list, and
 * hides the progress bar. Posts are requested in onCreate, on every onResume and on each
 * swipe-to-refresh, so the first start sends two requests. Tapping the toolbar scrolls the list
 * back to the top.
 */
package com.garrobex.mobile.engadget.activities;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.adapters.PostsFeedAdapter;
import com.garrobex.mobile.engadget.api.ContentApiHelper;
import com.garrobex.mobile.engadget.interfaces.PostsCallback;
import com.garrobex.mobile.engadget.models.Post;
import com.garrobex.mobile.engadget.utils.EngadgetUtils;
import com.garrobex.mobile.engadget.utils.MetricsHelper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class TagActivity extends BaseActivity {

    public final static String TAG = TagActivity.class.getSimpleName();

    private ContentApiHelper contentApiHelper;
    private List<Post> mPosts = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private PostsFeedAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private ProgressBar progressBar;
    private String mTagName;
    /**
     * Reused metrics parameters, cleared and refilled on each resume so that only the tag title is
     * sent.
     */
    private Hashtable<String, String> mParams = new Hashtable<>();

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag);

        contentApiHelper = new ContentApiHelper();

        mTagName = getIntent().getStringExtra("extra_featured_category");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(mTagName);
        setToolbarTypeface(toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setOnClickListener(toolbarOnClickListener);

        progressBar = (ProgressBar) findViewById(R.id.progress);
        mRecyclerView = (RecyclerView) findViewById(R.id.posts_recycler);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // Places the refresh spinner below the toolbar, offset by the action bar height plus 8 dp.
        mSwipeRefreshLayout.setProgressViewOffset(true,
                0,
                EngadgetUtils.getActionBarSizeByAttr(this) + EngadgetUtils.convertDpToPx(8, this));
        setupRefreshListener();

        // Hidden by setupRecyclerView on success or by the failure callback.
        progressBar.setVisibility(View.VISIBLE);
        loadPosts();
    }

    /**
     * Field initializers run at construction, before onCreate, so this listener already exists
     * when onCreate attaches it.
     */
    View.OnClickListener toolbarOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //scroll to top of the recyclerview if the user hits the toolbar
            mRecyclerView.smoothScrollToPosition(0);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        mParams.clear();
        mParams.put("Title", mTagName);
        MetricsHelper.trackPageView("SCREEN: Tag", mParams);
        // Redraws any existing adapter with the current list before the new request returns.
        changeDataSet();
        loadPosts();
    }

    public void loadPosts() {
        contentApiHelper.getPostsByTagName(mTagName, new PostsCallback() {
            @Override
            public void onSuccess(List<Post> posts) {
                // The list from the callback replaces the field, and the adapter then receives
                // this same list.
                mPosts = posts;
                setupRecyclerView();
            }

            @Override
            public void onFailure() {
                // On failure, any posts from an earlier load stay on screen; only the progress bar
                // is hidden.
                Log.d(TAG, "Couldn't fetch posts");
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void setupRecyclerView() {

        // The adapter is created on the first successful load only; later loads swap in the new
        // list and redraw everything.
        if (mAdapter == null) {
            mAdapter = new PostsFeedAdapter(this, mPosts);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setPosts(mPosts);
            mAdapter.notifyDataSetChanged();
        }

        progressBar.setVisibility(View.GONE);
    }

    private void setupRefreshListener() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is hidden at once rather than when loading ends, and the
                // progress bar is not shown for refreshes.
                mSwipeRefreshLayout.setRefreshing(false);
                loadPosts();
            }
        });
    }

    public void changeDataSet() {

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

}
