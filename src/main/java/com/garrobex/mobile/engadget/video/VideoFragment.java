/*
 * Shows a paged grid of videos from one of three feeds and opens a tapped video in an external
 * player. The chosen feed lives in mCurrentVideoIndex and mCurrentVideoFeedType, and the page in
 * pageNum. getFeedUrl turns these into a URL, and loadFeed hands it to LoadVideoFragmentFeedTask,
 * which parses the feed on a background thread. The task then passes the list and an error code to
 * updateContent on the UI thread, which fills the grid and sets the arrow visibility. After a
 * failed load, updateContent moves pageNum back using the error counters that the arrow handlers
 * also read. onActivityCreated must run before any of this, because it sets appObj, dataStoreObj
 * and the arrow buttons.
 */
package com.garrobex.mobile.engadget.video;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.garrobex.mobile.core.ads.AdView;
import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.engadget.Engadget;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.data.DataStore;
import com.garrobex.mobile.engadget.grid.GridAdapterTablet;
import com.garrobex.mobile.engadget.header.HeaderBar;
import com.garrobex.mobile.engadget.parser.EngadgetFeedParser;
import com.garrobex.mobile.engadget.parser.FeedParser;
import com.garrobex.mobile.engadget.tabview.ActionBarActivity;
import com.garrobex.mobile.engadget.tabview.Tabs3;
import com.garrobex.mobile.engadget.utils.Consts;
import com.garrobex.mobile.engadget.utils.UtilityMethods;
import com.garrobex.mobile.engadget.utils.metrics.MetricsAgent;

import java.util.HashMap;
import java.util.List;

public class VideoFragment extends Fragment {
	
	private static final String ALL_VIDEOS_FEED_BASE_URL = "http://api.viddler.com/api/v2/viddler.videos.getByUser.xml?key=YOUR_VIDDLER_API_KEY&user=engadget&page=%d&per_page=%d";
	private static final String FEATURED_VIDEOS_FEED_BASE_URL = "http://api.viddler.com/api/v2/viddler.videos.getByUser.xml?key=YOUR_VIDDLER_API_KEY&user=engadget&page=%d&per_page=%d&tags=featured";
	private static final String ENGADGET_SHOW_VIDEOS_FEED_BASE_URL = "http://feeds.castfire.com/mrss/%d:%d/aol/engadget/show/video:adaptive.m3u8";
	/**
	 * Builds the URL for mCurrentVideoIndex and pageNum; an index outside the three known ones
	 * gives null. The first two feeds take a page number and a page size, while the show feed
	 * takes a first-item position and a count.
	 */
	public String getFeedUrl() {
		String baseURL;
		int itemsPerPage;
		switch (mCurrentVideoIndex) {
		case ALL_VIDEOS_INDEX:
			baseURL = ALL_VIDEOS_FEED_BASE_URL;
			itemsPerPage = ALL_VIDEOS_ITEMS_PER_PAGE;
			break;
		case FEATURED_VIDEOS_INDEX:
			baseURL = FEATURED_VIDEOS_FEED_BASE_URL;
			itemsPerPage = FEATURED_VIDEOS_ITEMS_PER_PAGE;
			break;
		case ENGADGET_SHOW_VIDEOS_INDEX:
			baseURL = ENGADGET_SHOW_VIDEOS_FEED_BASE_URL;
			// Example: pageNum 3 with 30 per page gives a first item of (3-1)*30+1 = 61, so the
			// URL is formatted with 61 and 30.
			itemsPerPage = ENGADGET_SHOW_VIDEOS_ITEM_PER_PAGE;
			// This feed pages by first item index rather than page number
			return String.format(baseURL, (pageNum-1) * itemsPerPage + 1, itemsPerPage);
		default:
			return null;
		}
		// Example: pageNum 2 gives page=2 and per_page=30.
		return String.format(baseURL, pageNum, itemsPerPage);
	}

	/**
	 * These index values are the cases switched on in getFeedUrl and updateContent; the radio
	 * button handlers set mCurrentVideoIndex to one of them.
	 */
	private static final int ALL_VIDEOS_INDEX = 0;
	private static final int FEATURED_VIDEOS_INDEX = 1;
	private static final int ENGADGET_SHOW_VIDEOS_INDEX = 2;

	/**
	 * Besides setting the requested page size, these sizes decide the next arrow in updateContent:
	 * a page with fewer items than this hides it.
	 */
	private static final int ALL_VIDEOS_ITEMS_PER_PAGE = 30;
	private static final int FEATURED_VIDEOS_ITEMS_PER_PAGE = 30;
	private static final int ENGADGET_SHOW_VIDEOS_ITEM_PER_PAGE = 30;

	/**
	 * Read from resources in onActivityCreated before buildView calls updateRadioGroup, which
	 * applies it to all four sides of each button.
	 */
	private static int RADIO_BUTTON_PADDING;

	private int mCurrentVideoIndex;
	/**
	 * Passed through the task to parser.parseVideos: 1 for the all and featured feeds, 2 for the
	 * show feed.
	 */
	public int mCurrentVideoFeedType;
	private Engadget appObj;
	private DataStore dataStoreObj;

	/**
	 * Set to the current time by each loadFeed call, or to 0 when the network is down, and passed
	 * to UtilityMethods.shouldLoadFeed in onActivityCreated.
	 */
	public long mLastUpdateTime = 0;

	/**
	 * Last seen value of dataStoreObj.currentFeedIndex; onResume compares against it to know when
	 * the button styling must be redone.
	 */
	private int feedIndex;
	private View mainView;

	private AdView mBottomAdView;

	private RadioGroup mRadioGroup;

	private RadioButton mAllVideosButton;
	private RadioButton mFeaturedVideosButton;
	private RadioButton mEngadgetShowVideosButton;

	private GridView mGridView;
	private GridAdapterTablet mAdapter;
	/** The video list. */
	protected List<HashMap<String, String>> videoList;

	/** The async task. */
	protected AsyncTask<String, Void, Bitmap> currentTask;

	private int rowid;
	private int thumbid;
	private int descid;
	private int dateid;

	private RelativeLayout.LayoutParams thumbParams;
	private RelativeLayout.LayoutParams descParams;
	private RelativeLayout.LayoutParams dateParams;
	private LinearLayout videosListHoldr;
	private HeaderBar headerHoldr;
	private ScrollView scrollHoldr;
	private LinearLayout itemsHoldr;
	private ImageView[] listImgViews;
	private String[] listImgUrls;
	/**
	 * One-based page of the current feed, reset to 1 whenever a radio button picks a feed.
	 */
	int pageNum;
	ImageButton nextArrow, prevArrow;
	/**
	 * Mark which arrow started the pending load, so a failure in updateContent knows which way to
	 * move pageNum back; both are cleared once a result is handled.
	 */
	boolean boolNextClicked, boolPrevClicked;
	private int thumbWidth;
	private int indx;
	/**
	 * Pages skipped over after failures. Example: on page 1, next asks for page 2, which fails, so
	 * nextErrorCount becomes 1 and pageNum returns to 1. The next click asks for 1+1+1 = 3. If
	 * that succeeds, prevErrorCount becomes 1, so prev then jumps from 3 straight to 1.
	 */
	int nextErrorCount = 0;
	int prevErrorCount = 0;
	boolean boolFeedError = false;
	static final String VIDEOS_NOT_AVAILABLE = "Videos are temporarily unavailable.";

	/**
	 * Shown while a load is pending: next is always visible and prev is hidden only on page 1;
	 * updateContent later hides next if the result proves there is no further page.
	 */
	private void setNextPrev() {
		nextArrow.setVisibility(View.VISIBLE);

		if (pageNum == 1)
			prevArrow.setVisibility(View.INVISIBLE);
		else
			prevArrow.setVisibility(View.VISIBLE);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept in mainView, so later calls return the same view and the
		// widgets found in it by buildView remain the ones on screen.
		if (mainView == null) {
            mainView = inflater.inflate(R.layout.video_tab_tablet, null);
		}
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		RADIO_BUTTON_PADDING = getResources().getDimensionPixelSize(R.dimen.radioButtonPadding);
        pageNum = 1;
		MetricsAgent.pageview(Consts.FLURRY_VIDEO_LIST_VIEW);
		// Every fresh activity starts on the all-videos feed, type 1, at page 1.
		mCurrentVideoFeedType = 1;
		mCurrentVideoIndex = ALL_VIDEOS_INDEX;
		appObj = (Engadget)getActivity().getApplication();
		dataStoreObj = appObj.dataStoreObj;
		feedIndex = dataStoreObj.currentFeedIndex;

		// A zero rowid means the ids were never allocated, so the four ids are taken from appObj
		// only once per fragment instance.
		if (rowid == 0) {
			rowid = appObj.elementId();
			thumbid = appObj.elementId();
			descid = appObj.elementId();
			dateid = appObj.elementId();
		}

		// Must follow the dataStoreObj assignment, since buildView calls updateRadioGroup, which
		// reads dataStoreObj.currentFeedIndex.
		buildView();

		nextArrow = (ImageButton) mainView.findViewById(R.id.nextArrow);
		prevArrow = (ImageButton) mainView.findViewById(R.id.prevArrow);
		// The next step adds nextErrorCount so that pages which just failed are jumped over; prev
		// below subtracts prevErrorCount for the same reason.
		nextArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolNextClicked = true;
				pageNum = pageNum + 1;
				pageNum = pageNum + nextErrorCount;
				setNextPrev();
				loadFeed(getFeedUrl(), mCurrentVideoFeedType);
			}
		});
		prevArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolPrevClicked = true;
				pageNum = pageNum - 1;
				pageNum = pageNum - prevErrorCount;
				setNextPrev();
				loadFeed(getFeedUrl(), mCurrentVideoFeedType);
			}
		});

		// Both arrows stay hidden until the first result reaches updateContent, which decides
		// their visibility.
		nextArrow.setVisibility(View.INVISIBLE);
		prevArrow.setVisibility(View.INVISIBLE);

		if (UtilityMethods.shouldLoadFeed(getActivity(), mLastUpdateTime)) {
			loadFeed(getFeedUrl(), mCurrentVideoFeedType);
		}
	}

	private void buildView() {
		mGridView = (GridView) mainView.findViewById(R.id.video_container);
		mAdapter = new GridAdapterTablet(getActivity());
		mGridView.setAdapter(mAdapter);
		// The click position indexes videoList directly, because updateContent gives the adapter
		// that same list.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				MetricsAgent.pageview(Consts.FLURRY_VIDEO_VIEW_LOADED);
				openVideo(position);
			}
		});

		// Each button may be missing from the layout, hence the null checks. A click selects its
		// feed and type, resets to page 1 and reloads.
		mAllVideosButton = (RadioButton) mainView.findViewById(R.id.all_videos_button);
		if (mAllVideosButton != null) {
			mAllVideosButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCurrentVideoIndex = ALL_VIDEOS_INDEX;
					mCurrentVideoFeedType = 1;
					if (mRadioGroup != null) {
						mRadioGroup.check(mAllVideosButton.getId());
					}
					pageNum = 1;
					loadFeed(getFeedUrl(), mCurrentVideoFeedType);
				}
			});
		}

		mFeaturedVideosButton = (RadioButton) mainView.findViewById(R.id.featured_videos_button);
		if (mFeaturedVideosButton != null) {
			mFeaturedVideosButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCurrentVideoIndex = FEATURED_VIDEOS_INDEX;
					mCurrentVideoFeedType = 1;
					if (mRadioGroup != null) {
						mRadioGroup.check(mFeaturedVideosButton.getId());
					}
					pageNum = 1;
					loadFeed(getFeedUrl(), mCurrentVideoFeedType);
				}
			});
		}

		mEngadgetShowVideosButton = (RadioButton) mainView.findViewById(R.id.engadget_show_videos_button);
		if (mEngadgetShowVideosButton != null) {
			mEngadgetShowVideosButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCurrentVideoIndex = ENGADGET_SHOW_VIDEOS_INDEX;
					mCurrentVideoFeedType = 2;
					if (mRadioGroup != null) {
						mRadioGroup.check(mEngadgetShowVideosButton.getId());
					}
					pageNum = 1;
					loadFeed(getFeedUrl(), mCurrentVideoFeedType);
				}
			});
		}

		// Looked up after the listeners are attached; this is fine because the listeners check
		// mRadioGroup for null only when clicked.
		mRadioGroup = (RadioGroup) mainView.findViewById(R.id.radio_group);

		updateRadioGroup();

	}

	@Override
	public void onResume() {
		
		super.onResume();
	
		
		// If the data store's feed index changed while the fragment was away, the view is logged
		// again and the buttons are restyled; either way, the current page is reloaded.
		if (feedIndex != dataStoreObj.currentFeedIndex) {
			MetricsAgent.pageview(Consts.FLURRY_VIDEO_LIST_VIEW);
			feedIndex = dataStoreObj.currentFeedIndex;
			updateRadioGroup();
			loadFeed(getFeedUrl(), mCurrentVideoFeedType);
		} else {
			loadFeed(getFeedUrl(), mCurrentVideoFeedType);
		}
	}

	/**
	 * Stamps mLastUpdateTime and passes the network state to the task as forceUpdate, which
	 * reaches the parser. Any Throwable thrown while creating or starting the task is logged and
	 * not rethrown.
	 */
	public void loadFeed(String feedURL, int feedType) {

		mLastUpdateTime = System.currentTimeMillis();

		boolean update = appObj.isNetworkAvailable();
		if (!update) {

			mLastUpdateTime = 0;
		}

		try {
			new LoadVideoFragmentFeedTask(this, feedType, update).execute(feedURL);
		} catch (Throwable t) {
			if (t != null && !StringUtil.isNullOrEmpty(t.getMessage()))
				Log.e("Engadget Video LoadFeedTask", t.getMessage(), t);
			t.printStackTrace();
		}

	}

	/**
	 * The Class LoadVideoFragmentFeedTask.
	 */
	private static final class LoadVideoFragmentFeedTask extends AsyncTask<String, Void, List<HashMap<String, String>>> {
		/** The dialog. */
		private ProgressDialog dialog;
		/**
		 * Host activity captured at construction; the loading-indicator calls cast it to
		 * ActionBarActivity.
		 */
		private Context activity;
        private VideoFragment mainContext;
		private int mVideoFeedType;
		private boolean forceUpdate;

		/**
		 * Set in the background only when the parser returns null, then read in onPostExecute; it
		 * stays 0 on success.
		 */
		private int errCode;

		public LoadVideoFragmentFeedTask(VideoFragment act, int videoFeedType, boolean refresh) {
			mainContext = act;
            mVideoFeedType = videoFeedType;
			forceUpdate = refresh;
			activity = act.getActivity();
		}

		/**
		 * On pre execute.
		 */
		@Override
		protected void onPreExecute() {
			// toggleLoading flips the indicator, so it is called only when the indicator is not
			// already on; the same check, reversed, guards turning it off.
			if (activity != null && !((ActionBarActivity)activity).isLoading) {
                ((ActionBarActivity) activity).toggleLoading();
			}
		}

		/**
		 * On post execute.
		 * 
		 * @param result
		 *            the result
		 */
		@Override
		protected void onPostExecute(List<HashMap<String, String>> result) {
			// The indicator is cleared before the detach check, so it goes off even when the
			// result is thrown away.
			if (activity != null && ((ActionBarActivity)activity).isLoading) {
                ((ActionBarActivity) activity).toggleLoading();
			}
			
			// A fragment no longer attached to an activity gets no update.
			if (mainContext.getActivity() == null || mainContext.getActivity().getApplication() == null) {
				return;
			}

			mainContext.updateContent(result, errCode);
		}

		@Override
		protected void onCancelled() {
			// AsyncTask calls this instead of onPostExecute after a cancel, so the indicator must
			// be cleared here as well.
			if (activity != null && ((ActionBarActivity)activity).isLoading) {
                ((ActionBarActivity) activity).toggleLoading();
			}
		}

		/**
		 * Do in background.
		 * 
		 * @param params
		 *            the params
		 * @return the list
		 */
		@Override
		protected List<HashMap<String, String>> doInBackground(String... params) {

			// A fragment that detached before the task ran is cancelled and returns null;
			// onCancelled then handles the indicator.
			if (mainContext.getActivity() == null || mainContext.getActivity().getApplication() == null) {
				try {
					cancel(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			// params[0] is the URL built by getFeedUrl.
			FeedParser parser = new EngadgetFeedParser(params[0], (Engadget) (((Activity)activity).getApplication()), activity, forceUpdate);
			List<HashMap<String, String>> result = parser.parseVideos(mVideoFeedType);
			if (result == null) {
				errCode = parser.getErrorCode();
			}
			return result;
		}

	}

	/**
	 * Handles three outcomes: a failure, which shows a toast and restores pageNum; an empty page,
	 * which steps back; and a full or partial page, which replaces the grid.
	 */
	private void updateContent(List<HashMap<String, String>> vidList, int errCode) {

		if (getActivity() == null) {
			return;
		}

		// The toast wording depends on whether the network is up at the time the result arrives.
		if (errCode > 0 || vidList == null) {
			if (!(((Engadget)Engadget.sContext)).isNetworkAvailable()) {
				Log.e("Connection Error", "No Result");
				Toast.makeText(getActivity().getBaseContext(), "Your device is not connected",
						Toast.LENGTH_SHORT).show();
			} else {
				Log.e("Error", VIDEOS_NOT_AVAILABLE);
				Toast.makeText(getActivity().getBaseContext(), VIDEOS_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
			}
			boolFeedError = true;
			// Step back past pages that failed to load
			if (boolNextClicked) {
				// Example: on page 1, next makes pageNum 2 and the load fails, so nextErrorCount
				// becomes 1 and pageNum goes back to 2-1 = 1.
				boolNextClicked = false;
				nextErrorCount = nextErrorCount + 1;
				pageNum = pageNum - nextErrorCount;

			} else if (boolPrevClicked) {
				// Example: on page 3 with prevErrorCount 1, prev asked for 1; if that fails,
				// pageNum returns to 1+1+1 = 3.
				boolPrevClicked = false;
				pageNum = pageNum + 1 + prevErrorCount;
			}
			setNextPrev();
			return;
		}

		// A success straight after a failed next keeps the number of skipped pages in
		// prevErrorCount, so prev skips them too; any other success clears it.
		if (boolFeedError == true && boolNextClicked == true) {
			boolFeedError = false;
			prevErrorCount = nextErrorCount;
		} else {
			prevErrorCount = 0;
		}
		if (nextErrorCount > 0) {
			nextErrorCount = 0;
		}
		boolNextClicked = false;
		boolPrevClicked = false;

		if (vidList == null) {
			loadFeed(getFeedUrl(), mCurrentVideoFeedType);
		} else {
			// An empty page means the last page was passed. Step back, hide next, and keep the
			// current grid contents, unless the first page itself came back empty.
			if (vidList.size() == 0) {
				// Example: if page 4 comes back empty, pageNum returns to 3 and the grid keeps
				// page 3's items; an empty page 1 empties the grid.
				if (pageNum > 1) {
					pageNum = pageNum - 1;
				} else {
					videoList = vidList;
					mAdapter.setVideoList(videoList);
					mAdapter.notifyDataSetChanged();
				}

				if (pageNum == 1)
					prevArrow.setVisibility(View.INVISIBLE);
				else
					prevArrow.setVisibility(View.VISIBLE);
				nextArrow.setVisibility(View.INVISIBLE);
				return;
			}
			if (pageNum == 1)
				prevArrow.setVisibility(View.INVISIBLE);
			else
				prevArrow.setVisibility(View.VISIBLE);
			// A full page shows next and a short one hides it. For example, 30 items show next,
			// while 29 mean this is the last page.
			switch (mCurrentVideoIndex) {
			case ALL_VIDEOS_INDEX:
				if (vidList.size() < ALL_VIDEOS_ITEMS_PER_PAGE) {
					nextArrow.setVisibility(View.INVISIBLE);
				} else {
					nextArrow.setVisibility(View.VISIBLE);
				}
				break;
			case FEATURED_VIDEOS_INDEX:
				if (vidList.size() < FEATURED_VIDEOS_ITEMS_PER_PAGE) {
					nextArrow.setVisibility(View.INVISIBLE);
				} else {
					nextArrow.setVisibility(View.VISIBLE);
				}
				break;
			case ENGADGET_SHOW_VIDEOS_INDEX:
				if (vidList.size() < ENGADGET_SHOW_VIDEOS_ITEM_PER_PAGE) {
					nextArrow.setVisibility(View.INVISIBLE);
				} else {
					nextArrow.setVisibility(View.VISIBLE);
				}
				break;
			default:
				return;
			}
			// The adapter holds this same list, so openVideo's index matches the grid position.
			videoList = vidList;

			mAdapter.setVideoList(videoList);
			mAdapter.notifyDataSetChanged();
            // Each newly loaded page starts from the top of the grid.
            if (mGridView != null) {
                mGridView.smoothScrollToPosition(0);
            }
		}
	}



	private void openVideo(int indx) {
		
		if (!appObj.isNetworkAvailable()) {
			Toast.makeText(getActivity(), "Your device is not connected", Toast.LENGTH_SHORT).show();
		} else {
			String Url = videoList.get(indx).get("videoURL").toString();
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(Url), "video/*");
				startActivity(intent);
				Tabs3.getInstance().pausePodcast();
			} catch (Exception t) {
				if (t != null && !StringUtil.isNullOrEmpty(t.getMessage()))
					Log.e("Play VideoURL", t.getMessage(), t);
				t.printStackTrace();
			}
		}
	}

	/**
	 * Chooses one of four drawable sets for the three buttons by dataStoreObj.currentFeedIndex, 0
	 * to 3; any other value leaves the styling unchanged. Padding is set again after each
	 * background change because setting a background resource can reset a view's padding.
	 */
	private void updateRadioGroup() {
		switch (dataStoreObj.currentFeedIndex) {
		case 0:
			if (mAllVideosButton != null) {
				mAllVideosButton.setBackgroundResource(R.drawable.custom_radio_button_left_classic);
                mAllVideosButton.setPadding(RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING);
			}
			if (mFeaturedVideosButton != null) {
				mFeaturedVideosButton.setBackgroundResource(R.drawable.custom_radio_button_middle_classic);
                mFeaturedVideosButton.setPadding(RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING);

			}
			if (mEngadgetShowVideosButton != null) {
				mEngadgetShowVideosButton.setBackgroundResource(R.drawable.custom_radio_button_right_classic);
                mEngadgetShowVideosButton.setPadding(RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING);
			}
			break;
		case 1:
			if (mAllVideosButton != null) {
				mAllVideosButton.setBackgroundResource(R.drawable.custom_radio_button_left_imobile);
                mAllVideosButton.setPadding(RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING);
			}
			if (mFeaturedVideosButton != null) {
				mFeaturedVideosButton.setBackgroundResource(R.drawable.custom_radio_button_middle_imobile);
                mFeaturedVideosButton.setPadding(RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING);
			}
			if (mEngadgetShowVideosButton != null) {
				mEngadgetShowVideosButton.setBackgroundResource(R.drawable.custom_radio_button_right_imobile);
                mEngadgetShowVideosButton.setPadding(RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING);
			}
			break;
		case 2:
			if (mAllVideosButton != null) {
				mAllVideosButton.setBackgroundResource(R.drawable.custom_radio_button_left_hd);
                mAllVideosButton.setPadding(RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING);
			}
			if (mFeaturedVideosButton != null) {
				mFeaturedVideosButton.setBackgroundResource(R.drawable.custom_radio_button_middle_hd);
                mFeaturedVideosButton.setPadding(RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING);
			}
			if (mEngadgetShowVideosButton != null) {
				mEngadgetShowVideosButton.setBackgroundResource(R.drawable.custom_radio_button_right_hd);
                mEngadgetShowVideosButton.setPadding(RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING);
			}
			break;
		case 3:
			if (mAllVideosButton != null) {
				mAllVideosButton.setBackgroundResource(R.drawable.custom_radio_button_left_alt);
                mAllVideosButton.setPadding(RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING);
			}
			if (mFeaturedVideosButton != null) {
				mFeaturedVideosButton.setBackgroundResource(R.drawable.custom_radio_button_middle_alt);
                mFeaturedVideosButton.setPadding(RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING);
			}
			if (mEngadgetShowVideosButton != null) {
				mEngadgetShowVideosButton.setBackgroundResource(R.drawable.custom_radio_button_right_alt);
                mEngadgetShowVideosButton.setPadding(RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Cancels the dialog and then finishes the host activity.
	 */
	DialogInterface.OnClickListener quitListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
			getActivity().finish();
		}
	};

	/**
	 * Only cancels the dialog.
	 */
	DialogInterface.OnClickListener networkListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	};

	/**
	 * Gives a focused row the selection background and clears it to colour 0 when focus leaves;
	 * the listener requires the view to be a RelativeLayout.
	 */
	View.OnFocusChangeListener onItemFocus = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				((RelativeLayout) v).setBackgroundResource(R.drawable.selectionbg);
			} else {
				((RelativeLayout) v).setBackgroundColor(0);
			}
		}
	};
}
