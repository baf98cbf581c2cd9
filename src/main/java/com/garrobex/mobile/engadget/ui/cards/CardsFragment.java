package com.garrobex.mobile.engadget.ui.cards;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.SyncStatusObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.garrobex.mobile.core.logging.Logger;
import com.garrobex.mobile.engadget.EngadgetApplication;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.contentprovider.ArticleTableColumns;
import com.garrobex.mobile.engadget.contentsyncadapter.SyncHelper;
import com.garrobex.mobile.engadget.filter.ArticleFilter;
import com.garrobex.mobile.engadget.filter.LatestFilter;
import com.garrobex.mobile.engadget.metrics.MetricHelper;
import com.garrobex.mobile.engadget.ui.DLFragment;
import com.garrobex.mobile.engadget.ui.EngadgetActivity;
import com.garrobex.mobile.engadget.ui.EngadgetBaseActivity;
import com.garrobex.mobile.engadget.ui.navigation.EditionsUtil;
import com.garrobex.mobile.engadget.ui.navigation.NavigationMenuItem;
import com.garrobex.mobile.engadget.utils.PullToRefreshViewDelegate;
import com.garrobex.mobile.engadget.widget.HeaderGridView;

import java.util.ArrayList;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

/**
 * This fragment displays the river of article cards. The articles are stored in the local db. If no navItem
 * argument is given, the home navigation item is used.
 */
public class CardsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, PullToRefreshAttacher.OnRefreshListener
{
	/**
	 * Used only as the log tag for the comment count refresh; the other log calls go through the
	 * untagged overload.
	 */
	public static final String TAG = "CardsFragment";
	/**
	 * Column list for the card cursor. CardCursorAdapter and the card classes read columns by
	 * name, so any name removed here must also go from them.
	 */
	private static final String[] PROJECTION_ARTICLES = new String[] { "_id", "title", "byline", "featured",
			"category", "published_unix", "url", "postid", "blogid", "guid",
			"tags", "body", "favouritearticle", "related", "comment_count", "readarticle",
			"heat", "main_image_url" };

	public static String BUNDLE_ID_NAV_ITEM = "nav_item";
	public static String BUNDLE_ID_PADDING_TOP = "padding_top";
	public static String BUNDLE_ID_PADDING_SIDES = "padding_sides";
	public static String BUNDLE_ID_FILTER = "filter";
	public static String BUNDLE_ID_FILTER_EXCLUDE_GUID = "filter_exclude_guid";
	public static String BUNDLE_ID_ALLOW_REFRESH = "allow_refresh";
	public static String ARG_NUM_COLUMNS = "num_columns";
	public static String ARG_HAS_DL = "has_dl";
	public static String ARG_DL_IN_HEADER = "dl_in_header";
	public static String ARG_CARD_VIEW_HAS_HEADER = "show_header";

	private static int LOADER_ID_CARDS = 0;
	/**
	 * Set from BUNDLE_ID_ALLOW_REFRESH in onCreateView; decides load-more and pull-to-refresh for
	 * this river.
	 */
	private boolean mAllowRefresh = true;

	private ArticleFilter mFilter = new LatestFilter();
	private Account mAccount;
	private View mViewEmpty;
	private CardCursorAdapter mAdapter;
	private Object syncObserverHandle; // The sync observer
	private HeaderGridView mCardView;

	private View mHeaderView;
	private TextView mHeaderTagNameView;
	private TextView mHeaderTagValueView;

	private uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher mPullToRefreshAttacher;

	private String mFilterExcludeGuid;
	private String mWhere;
	private String[] mWhereArgs;
	private String mSortOrder;

	private NavigationMenuItem navItem = null;
	// Whether the refresh menu item is shown instead of the spinner
	private boolean showRefreshMenuItem = true;
	private boolean scrollToTopAfterSync = false;

	private Handler mHandler = new Handler();

	private boolean hasLoaded;

	/**
	 * Built once on first use and then reused. Filter changes after that point do not change the
	 * feed name sent with metrics.
	 */
	private MetricInfo mMetricInfo = null;

	/**
	 * A null navItem is simply not stored, and onCreateView then falls back to the home item.
	 */
	public static CardsFragment newInstance(NavigationMenuItem navItem, boolean allowRefresh)
	{
		CardsFragment f = new CardsFragment();

		Bundle args = new Bundle();
		if (navItem != null)
			args.putParcelable(BUNDLE_ID_NAV_ITEM, navItem);

		args.putBoolean(BUNDLE_ID_ALLOW_REFRESH, allowRefresh);

		f.setArguments(args);
		return f;
	}

	public static CardsFragment newInstance(NavigationMenuItem navItem, ArticleFilter filter, String filterExcludeGuid, boolean allowRefresh)
	{
		CardsFragment f = new CardsFragment();

		Bundle args = new Bundle();
		if (navItem != null)
			args.putParcelable(BUNDLE_ID_NAV_ITEM, navItem);
		if (filter != null)
			args.putParcelable(BUNDLE_ID_FILTER, filter);
		// An empty guid is left out, so it behaves exactly like passing null.
		if (filterExcludeGuid != null && !filterExcludeGuid.isEmpty())
			args.putString(BUNDLE_ID_FILTER_EXCLUDE_GUID, filterExcludeGuid);
		args.putBoolean(BUNDLE_ID_ALLOW_REFRESH, allowRefresh);

		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated without a parent, so the root's layout params come from the Fragment container,
		// not from the XML.
		View v = inflater.inflate(R.layout.fragment_card_river, null);
		mCardView = (HeaderGridView) v.findViewById(R.id.staggeredCardView);

		mCardView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// Fetch more articles if needed
				if (visibleItemCount != 0 && ((firstVisibleItem + visibleItemCount + 3) >= totalItemCount))
				{
					if (mAllowRefresh)
					{
						// Skips the request while a sync is already running, so scrolling near the
						// end does not queue repeated syncs.
						if (SyncHelper.isSyncInProgress(mAccount, "com.garrobex.mobile.engadget.articles.provider") == false)
						{
							SyncHelper.requestManualSync(mAccount, navItem);

							// Track metric
							MetricInfo info = getMetricInfo();
							MetricHelper.trackEvent("EVENT: LoadMore: " + info.feedname, info.value);

						}
					}
				}
			}
		});

		boolean hasCardViewHeader = getArguments().getBoolean(ARG_CARD_VIEW_HAS_HEADER);
		if (hasCardViewHeader)
		{
			// Clears any existing header first, so only one header is present before ours is
			// added.
			mCardView.removeHeaderViews();

			// Header
			mHeaderView = inflater.inflate(R.layout.card_river_header, mCardView, false);
			mCardView.addHeaderView(mHeaderView);
			mHeaderTagNameView = (TextView) mHeaderView.findViewById(R.id.text_tagName);
			mHeaderTagValueView = (TextView) mHeaderView.findViewById(R.id.text_tagValue);
		}

		mViewEmpty = v.findViewById(R.id.view_empty_river);

		Bundle args = getArguments();
		if (args != null)
		{
			if (args.containsKey(BUNDLE_ID_NAV_ITEM))
			{
				navItem = args.getParcelable(BUNDLE_ID_NAV_ITEM);
			}

			if (navItem == null)
			{
				// Fall back to the home item
				navItem = EditionsUtil.getHomeNavItem();
			}

			int leftPadding = mCardView.getPaddingLeft();

			if (args.containsKey(BUNDLE_ID_PADDING_SIDES))
			{
				leftPadding = args.getInt(BUNDLE_ID_PADDING_SIDES);
			}

			if (args.containsKey(BUNDLE_ID_FILTER))
			{
				mFilter = args.getParcelable(BUNDLE_ID_FILTER);

				if (hasCardViewHeader)
				{
					if (mFilter.isShowHeader())
					{
						// A non-empty pretty name shows only the value line. An empty one hides
						// both lines. A null one falls back to "By <type>" plus the raw filter
						// value.
						String prettyName = mFilter.getPrettyName();
						if (prettyName != null)
						{
							if (!prettyName.isEmpty())
							{
								mHeaderTagValueView.setVisibility(View.VISIBLE);
								mHeaderTagValueView.setText(prettyName);
							}
							else
							{
								mHeaderTagNameView.setVisibility(View.GONE);
								mHeaderTagValueView.setVisibility(View.GONE);
							}
						}
						else
						{
							mHeaderTagNameView.setVisibility(View.VISIBLE);
							mHeaderTagNameView.setText("By " + mFilter.getTypeString(getActivity()));
							mHeaderTagValueView.setVisibility(View.VISIBLE);
							mHeaderTagValueView.setText(mFilter.getFilterValue());
						}
					}
					else
					{
						mHeaderTagNameView.setVisibility(View.GONE);
						mHeaderTagValueView.setVisibility(View.GONE);
					}
				}
			}
			if (args.containsKey(BUNDLE_ID_FILTER_EXCLUDE_GUID))
			{
				mFilterExcludeGuid = args.getString(BUNDLE_ID_FILTER_EXCLUDE_GUID);
			}

			if (args.containsKey(BUNDLE_ID_ALLOW_REFRESH))
			{
				mAllowRefresh = args.getBoolean(BUNDLE_ID_ALLOW_REFRESH);
			}

		}

		if (mAllowRefresh)
		{
			// Requires the hosting activity to be an EngadgetBaseActivity, otherwise the cast
			// throws.
			mPullToRefreshAttacher = ((EngadgetBaseActivity) getActivity()).getPullToRefreshAttacher();
			if (mPullToRefreshAttacher != null)
			{
				// If the PullToRefreshAttacher exists and allow refresh is true, setup the pull to refresh
				PullToRefreshAttacher.ViewDelegate delegate = new PullToRefreshViewDelegate();

				PullToRefreshLayout ptrLayout = (PullToRefreshLayout) v.findViewById(R.id.ptr_layout);
				ptrLayout.setPullToRefreshAttacher(mPullToRefreshAttacher, delegate, this);

			}
		}

		setHasOptionsMenu(true);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		mAccount = EngadgetApplication.getSyncAccount();

		mAdapter = new CardCursorAdapter(getActivity(), null, 0);

		boolean showDl = getArguments().getBoolean(ARG_HAS_DL);
		boolean dlInHeader = getArguments().getBoolean(ARG_DL_IN_HEADER);

		// The where clause must be built before the adapter gets it, because the adapter keeps its
		// own copy of the arguments.
		constructWhereFilter();
		mAdapter.setWhereFilter(mWhere, mWhereArgs, mSortOrder, getMetricInfo());
		mCardView.setAdapter(mAdapter);

		int numColumns = getArguments().getInt(ARG_NUM_COLUMNS);
		// GridView on tablet might need to have fixed number of columns.
		mCardView.setNumColumns(numColumns);

		int cardMinWidth = getResources().getDimensionPixelSize(R.dimen.card_min_width);

		if (showDl && dlInHeader)
		{
			// If dl view is there, we'll load a full fragment into a temp container. During onResume, we'll move
			// the view into the header instead

			FragmentManager fm = getChildFragmentManager();
			// Needs ARG_CARD_VIEW_HAS_HEADER, because mHeaderView is only inflated in that case.
			View tempContainer = mHeaderView.findViewById(R.id.dl_fragment_container);

			if (tempContainer != null)
			{
				// The fragment is committed into the temporary container with the tag "DL".
				// onResume looks it up by that tag.
				fm.beginTransaction().replace(R.id.temp_dl_container, DLFragment.newInstance(), "DL").commit();
			}
		}
	}

	// Define the where filter and sort order for the db
	private void constructWhereFilter()
	{

		// Build the where string
		mWhere = null;
		mWhereArgs = null;
		mSortOrder = null;

		StringBuilder sbWhere = new StringBuilder();
		ArrayList<String> whereArgsArray = new ArrayList<String>();

		if (mFilter != null)
		{

			// The filter clause comes first, and its arguments are added in the same order, so
			// each ? lines up with its value.
			sbWhere.append(mFilter.getWhere());

			for (String wa : mFilter.getWhereArgs())
			{
				whereArgsArray.add(wa);
			}

			mSortOrder = mFilter.getSortOrder();

		}

		// The guid condition is joined with AND. Its argument goes last to match its ? at the end
		// of the clause.
		if (mFilterExcludeGuid != null && !mFilterExcludeGuid.isEmpty())
		{
			// If we have article guid to exclude, append the filter to the where clause
			if (sbWhere.length() > 0)
			{
				sbWhere.append(" AND ");
			}

			sbWhere.append("guid");
			sbWhere.append(" NOT LIKE ?");
			whereArgsArray.add(mFilterExcludeGuid);
		}

		// Create the where params
		mWhere = sbWhere.toString();
		mWhereArgs = whereArgsArray.toArray(new String[0]);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		boolean showDl = getArguments().getBoolean(ARG_HAS_DL);
		boolean dlInHeader = getArguments().getBoolean(ARG_DL_IN_HEADER);

		if (showDl && dlInHeader && mHeaderView != null)
		{
			// Move the DLFragment view over to the actual header view
			FragmentManager fm = getChildFragmentManager();
			// Relies on the "DL" fragment committed in onActivityCreated. If it is missing, or its
			// view is not created yet, this call fails.
			View dlView = fm.findFragmentByTag("DL").getView();

			((ViewGroup) dlView.getParent()).removeAllViews();

			((ViewGroup) mHeaderView.findViewById(R.id.dl_fragment_container)).addView(dlView);
		}

		// Register observer to know when data is complete loaded
		syncObserverHandle = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, new SyncStatusObserver()
		{
			@Override
			public void onStatusChanged(int which)
			{

				Logger.d("Sync status changed: " + which);

				// Waits until the sync is neither active nor pending, so a queued follow-up sync
				// does not end the spinner early.
				if (!ContentResolver.isSyncActive(mAccount, "com.garrobex.mobile.engadget.articles.provider") && !ContentResolver.isSyncPending(mAccount, "com.garrobex.mobile.engadget.articles.provider"))
				{
					Logger.d("Sync finished, should refresh nao!!");

					// The observer runs off the main thread, so all view and menu changes go
					// through runOnUiThread.
					getActivity().runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// When the sync is finally done, we need to tell the pull to refresh attacher to complete, and turn off the
							// indeterminate activity
							if (mPullToRefreshAttacher != null)
							{
								mPullToRefreshAttacher.setRefreshComplete();
							}

							// Turn on the refresh menu item
							showRefreshMenuItem = true;

							// Turn off the indeterminate activity progress bar in the action bar
							if (getActivity() != null)
							{
								((EngadgetBaseActivity) getActivity()).setIndetermineProgressActionBar(false);

								// Force menu refresh
								getActivity().supportInvalidateOptionsMenu();
							}

							if (scrollToTopAfterSync)
							{
								scrollToTopAfterSync = false;
								mCardView.setSelection(0);
							}
						}
					});

				}
			}
		});

		// Make sure the action bar spinner is in the correct state
		((EngadgetBaseActivity) getActivity()).setIndetermineProgressActionBar(ContentResolver.isSyncActive(EngadgetApplication.getSyncAccount(), "com.garrobex.mobile.engadget.articles.provider"));

		// initLoader reuses an existing loader with this id, so resuming again does not start a
		// new query.
		getLoaderManager().initLoader(LOADER_ID_CARDS, null, this);

		MetricInfo info = getMetricInfo();
		MetricHelper.trackPageView("SCREEN: River: " + info.feedname);
	}

	@Override
	public void onPause()
	{
		super.onPause();

		if (syncObserverHandle != null)
		{
			ContentResolver.removeStatusChangeListener(syncObserverHandle);
			syncObserverHandle = null;
		}

		if (mHandler != null)
		{
			// Drops a pending UpdateCommentCountsTask so it does not run while paused.
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.fragment_river, menu);
	}

	public void forceRefresh(boolean scrollToTop)
	{
		// Stored so the sync-finished callback in onResume scrolls to the top again once the new
		// articles have arrived.
		scrollToTopAfterSync = scrollToTop;

		MetricInfo info = getMetricInfo();
		MetricHelper.trackEvent("EVENT: ClicksRefresh: " + info.feedname, info.value);

		// Cleared before the menu is invalidated so the rebuilt menu shows the spinner state. The
		// sync observer sets it back.
		showRefreshMenuItem = false;

		// Turn on the pull to refresh icon
		if (mPullToRefreshAttacher != null)
		{
			mPullToRefreshAttacher.setRefreshing(true);
		}

		// Turn on the action bar spinner
		Activity activity = getActivity();
		if (activity != null)
		{
			((EngadgetBaseActivity) activity).setIndetermineProgressActionBar(true);

			// If the main activity is displaying a connection error, hide it
			if (activity instanceof EngadgetActivity)
			{
				((EngadgetActivity) activity).showConnectionError(false);
			}
		}

		// Actually ask the sync adapter to refresh the articles from the servers
		SyncHelper.requestInitialSync(mAccount);

		getActivity().supportInvalidateOptionsMenu();

		if (scrollToTopAfterSync)
		{
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (mCardView != null)
					{
						mCardView.setSelection(0);
					}
				}
			});
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		CursorLoader loader = null;
		if (id == LOADER_ID_CARDS)
		{
			// Query the articles table with the current filter
			Uri baseUri = ArticleTableColumns.CONTENT_URI;
			// Rebuilt so the query uses the current filter and excluded guid. Any other id returns
			// a null loader.
			constructWhereFilter(); // Update the where filter in case it changed
			loader = new CursorLoader(getActivity(), baseUri, PROJECTION_ARTICLES, mWhere, mWhereArgs, mSortOrder);
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		if (loader.getId() == LOADER_ID_CARDS)
		{

			// A null or empty cursor shows the empty-river view. The cursor is still swapped in
			// either case.
			if (data != null && data.getCount() > 0)
			{
				mViewEmpty.setVisibility(View.GONE);
			}
			else
			{
				mViewEmpty.setVisibility(View.VISIBLE);
			}

			mAdapter.swapCursor(data);

			// Comment counts are scheduled only after the first load for this instance. Later
			// reloads do not schedule them again.
			if (!hasLoaded)
			{
				// After the first load of data, schedule the comment count update
				mHandler.removeCallbacksAndMessages(null);
				mHandler.postDelayed(new UpdateCommentCountsTask(), 1000);
				hasLoaded = true;
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		// This is called when the last Cursor provided to onLoadFinished()
		// above is about to be closed. We need to make sure we are no
		// longer using it.
		if (loader.getId() == LOADER_ID_CARDS)
		{
			// Releases the adapter's reference before the loader closes the cursor.
			mAdapter.swapCursor(null);
		}
	}

	@Override
	public void onRefreshStarted(View view)
	{
		// When the user does the pull to refresh action, do NOT scroll to the top after we are done loading the articles
		forceRefresh(false);
	}

	/**
	 * Updates comment counts for rows 0 through the current child count. For example, 6 child
	 * views gives the range 0 to 6 of the same query.
	 */
	private class UpdateCommentCountsTask implements Runnable
	{
		@Override
		public void run()
		{
			Logger.d(TAG, "Refreshing comment count");

			if (mCardView != null)
			{
				int firstVisibleItem = 0;
				int visibleItemCount = mCardView.getChildCount();

				// Update the comment counts of the visible items
				if (firstVisibleItem >= 0 && visibleItemCount > 0)
				{
					int startIndex = firstVisibleItem;
					int endIndex = firstVisibleItem + visibleItemCount;

					// Passes the current where clause, arguments and sort order, so the background
					// update targets the same rows the list shows.
					new UpdateCommentCountsAsyncTask().execute(new UpdateCommentCountParams(mWhere, mWhereArgs, mSortOrder, startIndex, endIndex));
				}
			}
		}
	}

	private class UpdateCommentCountParams
	{
		String where;
		String[] whereArgs;
		String sortOrder;
		int startIndex;
		int endIndex;

		public UpdateCommentCountParams(String where, String[] whereArgs, String sortOrder, int startIndex, int endIndex)
		{
			this.where = where;
			this.whereArgs = whereArgs;
			this.sortOrder = sortOrder;
			this.startIndex = startIndex;
			this.endIndex = endIndex;
		}
	}

	private class UpdateCommentCountsAsyncTask extends AsyncTask<UpdateCommentCountParams, Void, Void>
	{

		@Override
		protected Void doInBackground(UpdateCommentCountParams... params)
		{
			UpdateCommentCountParams p = params[0];
			// The fragment may have been detached by the time this runs in the background, so it
			// checks getActivity first.
			if (getActivity() != null)
			{
				SyncHelper.updateCommentsCounts(getActivity(), p.where, p.whereArgs, p.sortOrder, p.startIndex, p.endIndex);
			}

			return null;
		}
	}

	class MetricInfo
	{
		public final String feedname;
		public final String value;

		public MetricInfo(String feedname, String value)
		{
			this.feedname = feedname;
			this.value = value;
		}
	}

	private MetricInfo getMetricInfo()
	{
		if (mMetricInfo == null)
		{
			String feedname = "";
			String value = "";

			// The default feed name is the home item's title, used only when it has a positive
			// resource id.
			int engadgetNameRes = EditionsUtil.getHomeNavItem().getTitleRes();
			if (engadgetNameRes > 0)
			{
				feedname = getString(engadgetNameRes);
			}

			// An excluded guid takes priority over the filter name and marks the feed as
			// "Related".
			if (mFilterExcludeGuid != null && !mFilterExcludeGuid.isEmpty())
			{
				// If filtering on guid, the river is showing related content
				feedname = "Related";
				value = mFilterExcludeGuid;
			}
			else if (mFilter != null)
			{
				feedname = mFilter.toString();
			}

			mMetricInfo = new MetricInfo(feedname, value);
		}

		return mMetricInfo;
	}

}
