/*
 * Shows saved articles in a vertical list with pull-to-refresh and an empty-state panel. Each
 * onResume notifies the adapter and calls loadData. loadData reads the saved IDs stored under
 * "saved_articles", converts them to integers and starts LoadPostByIds. That task marks those IDs
 * in the content provider on a background thread and queries the marked posts newest first. Back
 * on the main thread it keeps only the requested IDs, refills mSavedPosts and shows either the
 * list or the empty panel. loadData also sends the same IDs to ContentApiHelper as a
 * comma-separated string.
 */
package com.garrobex.mobile.engadget.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.adapters.PostsFeedAdapter;
import com.garrobex.mobile.engadget.api.ContentApiHelper;
import com.garrobex.mobile.engadget.data.ApiResponseProcessor;
import com.garrobex.mobile.engadget.data.EngadgetContract;
import com.garrobex.mobile.engadget.data.helpers.PostHelper;
import com.garrobex.mobile.engadget.events.JumpToPage;
import com.garrobex.mobile.engadget.interfaces.PostsCallback;
import com.garrobex.mobile.engadget.models.Post;
import com.garrobex.mobile.engadget.utils.EngadgetUtils;
import com.garrobex.mobile.engadget.utils.PostsPreferenceHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SavedArticlesFragment extends BaseFragment {

    public static final String TAG = SavedArticlesFragment.class.getSimpleName();
    public static final int PAGER_POSITION = 2;

    // RecyclerView instance that lists the saved posts:
    private RecyclerView mRecyclerView;

    // Store the layout manager used by the RecyclerView:
    private LinearLayoutManager mLayoutManager;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private PostsFeedAdapter mAdapter;

    private ContentApiHelper contentApiHelper;

    /**
     * Starts non-null and is handed to the adapter once. Afterwards it is only cleared and
     * refilled by onPostExecute, with notifyDataSetChanged signalling the change.
     */
    private List<Post> mSavedPosts = new ArrayList<>();

    /**
     * Shown by showEmptyState and hidden again once a load returns at least one post.
     */
    private View empty_layout;
    private TextView start_exploring_text;

    public static SavedArticlesFragment newInstance() {
        SavedArticlesFragment fragment = new SavedArticlesFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_saved_feed, container, false);
        contentApiHelper = new ContentApiHelper();

        empty_layout = view.findViewById(R.id.saved_empty_layout);
        start_exploring_text = (TextView) view.findViewById(R.id.start_exploring_text);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView = (RecyclerView) view.findViewById(R.id.posts_recycler);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // The refresh indicator's end offset is the action bar height plus 8 dp converted to
        // pixels, with a start offset of 0.
        mSwipeRefreshLayout.setProgressViewOffset(true, 0, (EngadgetUtils.getActionBarSizeByAttr(getContext()) + EngadgetUtils.convertDpToPx(8, getContext())));
        setupRefreshListener();

        setUpToolbar(view, getString(R.string.saved_articles));
        // mToolbar is available only after setUpToolbar has run, so the listener must be attached
        // after that call.
        mToolbar.setOnClickListener(toolbarOnClickListener);

        start_exploring_text.setOnClickListener(exploreOnClickListener);
        // Lollipop and newer get saved_story_snippet; older releases get the kitkat variant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            start_exploring_text.setText(getActivity().getString(R.string.saved_story_snippet));
        } else {
            start_exploring_text.setText(getActivity().getString(R.string.saved_story_snippet_kitkat));
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Notifies the adapter with the current list before loadData starts the asynchronous
        // reload that replaces its contents.
        changeDataSet();
        loadData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Tapping the exploring text posts JumpToPage(0, 1).
     */
    View.OnClickListener exploreOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            EventBus.getDefault().post(new JumpToPage(0, 1));
        }
    };

    /**
     * Tapping the toolbar scrolls the list back to its first row.
     */
    View.OnClickListener toolbarOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            mRecyclerView.smoothScrollToPosition(0);
        }
    };

    /**
     * IDs are stored as Doubles. Each is turned into a string, parsed back and truncated with
     * intValue, so 12345.0 becomes 12345. Null entries stay null, and a null ID list leaves
     * articleIds empty, but the task still runs.
     */
    public void loadData() {
        List<Integer> articleIds = new ArrayList<>();
        ArrayList<Double> ids = PostsPreferenceHelper.getIds(getActivity(), "saved_articles");

        if (ids != null)
            for (Double d : ids) {
                articleIds.add(d != null ? Integer.valueOf(Double.valueOf(d.toString()).intValue()) : null);
            }

        // The task and the string join below share this articleIds list, and onPostExecute filters
        // against it.
        new LoadPostByIds(getActivity(), articleIds).execute();

        StringBuilder sb = new StringBuilder();
        // Joins the IDs with commas only between elements; [12, 34, 56] becomes "12,34,56".
        for (Iterator<Integer> iterator = articleIds.iterator(); iterator.hasNext(); ) {
            sb.append(iterator.next());
            if (iterator.hasNext()) {
                sb.append(",");
            }
        }
        // The spinner stays on until LoadPostByIds finishes, because onPostExecute turns it off on
        // every path.
        mSwipeRefreshLayout.setRefreshing(true);
        contentApiHelper.getPostsByIDs(sb.toString(), false, new PostsCallback() {
            @Override
            public void onSuccess(List<Post> newsPosts) {

            }

            @Override
            public void onFailure() {
                Log.d(TAG, "Couldn't fetch posts");
            }
        });
    }

    /**
     * The adapter is created only on the first call, and only while attached to an activity. Later
     * calls just notify it. Both paths stop the refresh spinner.
     */
    private void setupRecyclerView() {
        if (mAdapter == null) {
            if (getActivity() != null) {
                mAdapter = new PostsFeedAdapter(getActivity(), mSavedPosts, true);
                mRecyclerView.setAdapter(mAdapter);
            }
        } else {
            mAdapter.notifyDataSetChanged();
        }
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Clears the swipe indicator at once; loadData then switches it back on until the task
     * completes.
     */
    private void setupRefreshListener() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSwipeRefreshLayout.setRefreshing(false);
                loadData();
            }
        });
    }

    public void showEmptyState() {
        mSwipeRefreshLayout.setRefreshing(false);
        empty_layout.setVisibility(View.VISIBLE);
    }

    /**
     * doInBackground runs off the main thread and touches only the content resolver. onPostExecute
     * runs on the main thread, where it can change views and mSavedPosts.
     */
    private class LoadPostByIds extends AsyncTask<Void, Void, List<Post>> {
        Context context;
        List<Integer> articleIds;

        public LoadPostByIds(Context context, List<Integer> articleIds) {
            this.context = context;
            this.articleIds = articleIds;
        }

        @Override
        protected List<Post> doInBackground(Void... params) {

            // Marking must happen before the query, because the query below selects only rows
            // whose post_is_posts_by_id is "1".
            ApiResponseProcessor.updatePostsToTrue(context.getContentResolver(), "post_is_posts_by_id", articleIds);

            String selection = "post_is_posts_by_id = ? ";
            final String sortOrder = "post_date DESC";

            return PostHelper.getPosts(context, EngadgetContract.Post.CONTENT_URI, selection, new String[]{"1"}, sortOrder);
        }

        @Override
        protected void onPostExecute(List<Post> posts) {
            mSavedPosts.clear();
            // Drops any marked row whose id is not in the current request, so posts marked by
            // earlier loads but no longer saved are not shown. The query's post_date DESC order is
            // kept.
            for (Post p : posts) {
                if (articleIds.contains(p.getId())) {
                    mSavedPosts.add(p);
                }
            }

            // The empty case still runs setupRecyclerView, so a previously filled list is redrawn
            // empty before the empty panel appears.
            if (mSavedPosts.size() > 0) {
                empty_layout.setVisibility(View.GONE);
                setupRecyclerView();
            } else if (mSavedPosts.size() == 0) {
                setupRecyclerView();
                showEmptyState();
            }

            mSwipeRefreshLayout.setRefreshing(false);

        }
    }

    /**
     * Does nothing until setupRecyclerView has created the adapter.
     */
    public void changeDataSet() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

}
