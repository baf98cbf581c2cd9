/*
 * Lets the user type a search, fetches matching pages from ContentApiHelper and lists them with
 * endless scrolling. Text changes go through performQuery, which resets to page 1 and delays the
 * request by 800 ms. loadSearchResults then calls the API, and its callback appends the results,
 * rebuilds the list and updates the empty-state text. A generation counter drops responses to
 * superseded queries, and onLoading stops the scroll listener from asking for another page while
 * one is in flight. The query survives recreation through saved state and goes back into the
 * SearchView when the menu is prepared.
 */
package com.garrobex.mobile.engadget.activities;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.adapters.SearchResultsAdapter;
import com.garrobex.mobile.engadget.api.ContentApiHelper;
import com.garrobex.mobile.engadget.interfaces.SearchResultsCallback;
import com.garrobex.mobile.engadget.managers.ManagerTypeface;
import com.garrobex.mobile.engadget.models.Page;
import com.garrobex.mobile.engadget.utils.EndlessRecyclerOnScrollListener;
import com.garrobex.mobile.engadget.utils.MetricsHelper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Search Activity gets user input for querying the server
 */

public class SearchActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    private static final String WAS_USER_SEARCHING_KEY = "was_user_searching";

    public static final String TAG = SearchActivity.class.getSimpleName();

    private View empty_layout;
    private TextView empty_view_text;
    private SearchView mSearchView;
    private Handler mSearchHandler;
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private EndlessRecyclerOnScrollListener mScrollListener;


    private RecyclerView mRecyclerView;
    private SearchResultsAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private ContentApiHelper contentApiHelper;


    /**
     * The query last acted on. Loads and the no-results message use it, and it is saved across
     * recreation.
     */
    private String mQuery = "";
    /**
     * 1-based page to request next; performQuery resets it to 1, and only the scroll listener
     * raises it.
     */
    private int mPageCount = 1;
    /**
     * Set at the start of each load; only a callback for the current generation clears it.
     */
    private boolean onLoading;
    /**
     * Changes whenever the query changes, so responses to an earlier query can be told apart.
     */
    private int mSearchGeneration;

    /**
     * Given to the adapter when the adapter is created, and again through setResults after each
     * change. It is cleared for a new query and appended to page by page.
     */
    private List<Page> mResults = new ArrayList<>();

    private Hashtable<String, String> mParams = new Hashtable<String, String>();

    // Begin Setup Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        contentApiHelper = new ContentApiHelper();

        setUpToolbar();
        progressBar = (ProgressBar) findViewById(R.id.progress);
        empty_layout = findViewById(R.id.search_empty_layout);
        empty_view_text = (TextView) findViewById(R.id.empty_view_text);
        mRecyclerView = (RecyclerView) findViewById(R.id.search_article_cards_recycler);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mSearchHandler = new Handler();

        if (savedInstanceState != null) {
            // Only the query text is restored, not the results; onPrepareOptionsMenu puts the text
            // back into the search field.
            mQuery = savedInstanceState.getString(WAS_USER_SEARCHING_KEY, "");
        }
    }
    // End Setup Methods

    // Begin Activity Life Cycle
    @Override
    public void onResume() {
        super.onResume();

        MetricsHelper.trackPageView("SCREEN: Search", null);


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(WAS_USER_SEARCHING_KEY, mQuery);

        super.onSaveInstanceState(outState);
    }

    // End Activity Life Cycle

    // Begin SearchView methods
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);

        mSearchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

        TextView searchText = (TextView) mSearchView.findViewById(R.id.search_src_text);
        searchText.setTypeface(ManagerTypeface.getTypeface(this, R.string.typeface_guardian_Text_Sans_Regular));
        searchText.setTextColor(ContextCompat.getColor(this, R.color.black));
        searchText.setHintTextColor(ContextCompat.getColor(this, R.color.grey));

        mSearchView.setQueryHint(getResources().getString(R.string.search_hint));
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {
                // Returning false keeps SearchView's own close handling, which runs after the view
                // collapses and the cancel metric is logged.
                mSearchView.onActionViewCollapsed();
                MetricsHelper.trackEvent("EVENT: Search Cancel Button Selected");
                return false;
            }

        });

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Relies on onCreateOptionsMenu having set mSearchView. It expands and focuses the field
        // and refills it with mQuery without submitting; the toolbar width is the max width so the
        // field can span the bar.
        mSearchView.setIconified(false);
        mSearchView.requestFocus();
        mSearchView.setQuery(mQuery, false);
        mSearchView.setMaxWidth(toolbar.getWidth());
        return super.onPrepareOptionsMenu(menu);
    }

    // End SearchView methods

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case android.R.id.home: {
                // Pressed while the field has focus, this only drops focus and hides the keyboard;
                // pressed without focus, it closes the screen.
                if (mSearchView.hasFocus()) {
                    mSearchView.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
                } else {
                    finish();
                }
                handled = true;
                break;
            }
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    //Beginning Query Text Callbacks
    @Override
    public boolean onQueryTextSubmit(String query) {
        // An empty submit clears the list and blanks the message instead of querying. Either way,
        // focus is then cleared from the field.
        if (query.length() < 1) {
            mQuery = query;
            mResults.clear();
            setupRecyclerView();
            updateEmptyText(mQuery.length());
        } else {
            performQuery(query);
        }
        mSearchView.clearFocus();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        if (query.length() < 1) {
            // Clearing the text cancels any pending delayed search and bumps the generation, so a
            // request already sent for the old text cannot fill the now-empty list.
            mSearchHandler.removeCallbacks(runnable);
            mSearchGeneration++;
            mQuery = query;
            mResults.clear();
            setupRecyclerView();
            updateEmptyText(mQuery.length());
        } else {
            performQuery(query);
        }
        return true;
    }

    //End Query text callbacks

    //Begin Search Methods

    //fires a runnable with a handler to prevent over calls
    private void performQuery(String query) {
        // Every keystroke lands here. The pending runnable is removed and posted again, so only
        // text left unchanged for 800 ms is searched. Example: typing "ab" and then "abc" within
        // 800 ms sends one request, for "abc" page 1, though the metric is logged on each call.
        mQuery = query;
        mPageCount = 1;
        mSearchGeneration++;
        mResults.clear();
        mSearchHandler.removeCallbacks(runnable);
        mSearchHandler.postDelayed(runnable, 800);
        mParams.clear();
        mParams.put("SearchTerm", mQuery);
        MetricsHelper.trackEvent("EVENT: Search Performed", mQuery, mParams);
    }

    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            loadSearchResults();
        }
    };

    //Calls the contentApiHealper which then fires a callback
    public void loadSearchResults() {
        // The spinner shows only for the first page; later pages load behind the existing list.
        onLoading = true;
        if (mPageCount == 1) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // Captured before the call so the callback can tell whether the query changed meanwhile.
        // Example: a request for "ph" is in flight when "pho" is typed; the generation moves on
        // and the "ph" response is ignored.
        final int generation = mSearchGeneration;
        contentApiHelper.getSearchResults(mQuery, mPageCount, new SearchResultsCallback() {
            @Override
            public void onSuccess(List<Page> resultList) {
                if (generation != mSearchGeneration) {
                    return;
                }
                empty_layout.setVisibility(View.GONE);
                onLoading = false;
                mResults.addAll(resultList);
                setupRecyclerView();
                // An empty page calls updateEmptyText(2), which shows the no-results text only
                // when the whole list is still empty, so an empty later page leaves earlier
                // results visible.
                if (resultList.size() == 0) {
                    updateEmptyText(2);
                }

            }

            @Override
            public void onFailure() {
                Log.d(TAG, "Couldn't fetch search results");
                if (generation != mSearchGeneration) {
                    return;
                }
                onLoading = false;
                progressBar.setVisibility(View.GONE);
                updateEmptyText(2);
            }
        });
    }
    // End Search Methods


    // Begin Setup methods
    private void setupEndlessScroll() {
        Log.v(TAG, "Endless Scroll Init");
        mScrollListener = new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {

                Log.v(TAG, "Init Loading More");
                // Loads the next page only when no load is running and earlier pages produced
                // results. The page number comes from mPageCount, not from current_page.
                if (!onLoading && (mResults.size() > 0)) {
                    Log.v(TAG, "Now Loading More");
                    ++mPageCount;
                    loadSearchResults();
                }
            }
        };

        mRecyclerView.addOnScrollListener(mScrollListener);
    }

    //Shows a different icon based on devices os
    private void setUpToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Below Lollipop the toolbar gets a dark back arrow and a light grey background; from
        // Lollipop on, both are left as they are.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            Drawable mBackDrawable = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_dark);

            getSupportActionBar().setHomeAsUpIndicator(mBackDrawable);
            toolbar.setBackgroundColor(0xFFF2F2F2);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    //Sets up the recyclerview and configures endless scrolling
    private void setupRecyclerView() {
        // The first call creates the adapter and the scroll listener. Later calls hand the list
        // over again, refresh it and replace the scroll listener, so only one is attached at a
        // time. The progress bar is hidden in both cases.
        if (mAdapter == null) {
            mAdapter = new SearchResultsAdapter(this, mResults);
            mRecyclerView.setAdapter(mAdapter);
            setupEndlessScroll();
        } else {
            mAdapter.setResults(mResults);
            mAdapter.notifyDataSetChanged();
            mRecyclerView.removeOnScrollListener(mScrollListener);
            setupEndlessScroll();
        }

        progressBar.setVisibility(View.GONE);

    }

    // End Setup Methods

    //Begin Ui Methods

    //Displays search status based on Querie's length
    private void updateEmptyText(int queryLength) {
        // The argument acts as a case code more than a length. 0, for an empty query, blanks the
        // message. 2, passed after a load, shows the formatted no-results text for mQuery when the
        // list is empty and hides the layout otherwise. Other values blank the message. The layout
        // is made visible first, so only case 2 with results hides it.
        StringBuilder updateText = new StringBuilder();

        empty_layout.setVisibility(View.VISIBLE);

        switch (queryLength) {
            case 0: {
                updateText.append("");
                break;
            }
            case 2: {
                if (mResults.size() == 0) {
                    updateText.append(String.format(getString(R.string.search_empty_text_no_results), mQuery));
                } else {
                    updateText.append("");
                    empty_layout.setVisibility(View.GONE);
                }
                break;
            }
            default: {
                updateText.append("");
                break;
            }
        }
        empty_view_text.setText(updateText.toString());
    }
    //End Ui Methods

}
