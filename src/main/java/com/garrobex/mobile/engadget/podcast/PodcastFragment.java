/*
 * Shows one feed's podcast episodes as a paged list of rows, with an audio player and a bottom ad
 * in the same screen. onCreateView inflates the layout once, onActivityCreated builds the views
 * and may start a load, and loadPodcastFeed adds a postpage parameter to the feed URL and runs
 * LoadPodcastFragmentFeedTask with this fragment. updateContent draws a page from a list of maps
 * and an error code, reusing row views across pages. pageNum and pageStep are shared by the
 * Prev/Next listeners and updateContent, so a failed page load can step back. Tapping a row loads
 * that episode's audio URL into the AudioPlayer.
 */
package com.garrobex.mobile.engadget.podcast;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.mobile.core.ads.AdMoveToContentContainer;
import com.garrobex.mobile.core.ads.AdView;
import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.engadget.Engadget;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.data.DataStore;
import com.garrobex.mobile.engadget.header.HeaderBar;
import com.garrobex.mobile.engadget.storyview.StoryView;
import com.garrobex.mobile.engadget.utils.Consts;
import com.garrobex.mobile.engadget.utils.FeedData;
import com.garrobex.mobile.engadget.utils.UtilityMethods;
import com.garrobex.mobile.engadget.utils.metrics.MetricsAgent;

import java.util.HashMap;
import java.util.List;

public class PodcastFragment extends Fragment {
	private LinearLayout mainHoldr;
	private LinearLayout podcastListHoldr;
	/**
	 * Last non-empty page received; each map is read by the keys "title", "date" and "audioURL",
	 * and row tags index into it.
	 */
	protected List<HashMap<String, String>> podcastList;
	private LinearLayout itemsHoldr;
	private ScrollView scrollHoldr;
	/**
	 * Set to the current time when a load starts and reset to 0 when no network was available,
	 * then passed to UtilityMethods.shouldLoadFeed in onActivityCreated.
	 */
	public long mLastUpdateTime = 0;
	private View mainView;
	private int pageNum;
	private int feedIndex;
	/**
	 * One thumbnail per row of the current page, rebuilt at the size of each new list.
	 */
	private ImageView[] listImgViews;
	private ImageButton nextArrow;
	private ImageButton prevArrow;
	private HeaderBar headerHoldr;
	private AudioPlayer mAudioPlayer;
	private LayoutInflater mInflater;
	private DataStore dataStoreObj;
	private Engadget appObj;
	private AdView mBottomAdView;
	/**
	 * +1 after Next, -1 after Prev, 0 once a response has been handled; on failure updateContent
	 * subtracts it. Example: Next on page 3 gives pageNum 4 and pageStep 1, and a failure restores
	 * 4 - 1 = 3.
	 */
	private int pageStep;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		{
			// The view tree is kept in a field, so later calls return the same tree with its rows
			// and player still attached.
			if (mainView == null)
			{
				mainView = inflater.inflate(R.layout.base_articlelist, null);
			}
			return mainView;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MetricsAgent.pageview(Consts.FLURRY_PODCAST_LIST_VIEW);

		appObj = ((Engadget) getActivity().getApplication());
		dataStoreObj = appObj.dataStoreObj;

		feedIndex = appObj.dataStoreObj.currentFeedIndex;
		pageNum = 1;

		// mBottomAdView is only created inside buildView (through setPrevNextLayout), so this
		// keeps views, listeners and the player from being added a second time.
		if (mBottomAdView == null)
		{
			buildView();
		}
		if (UtilityMethods.shouldLoadFeed(getActivity(), mLastUpdateTime))
		{
			loadPodcastFeed();
		}

	}

	@Override
	public void onResume()
	{
		super.onResume();
		{
			// Picks up a change of current feed made while this fragment was not resumed.
			if (feedIndex != dataStoreObj.currentFeedIndex)
			{
				feedIndex = dataStoreObj.currentFeedIndex;
				feedIndex = -1;
				MetricsAgent.pageview(Consts.FLURRY_PODCAST_LIST_VIEW);
				updateFeed();
			}
		}
		// mAudioPlayer is assigned in buildView, so this relies on onActivityCreated having run
		// before.
		mAudioPlayer.onResume();
	}

	private void buildView() {

		TextView headerText = (TextView) mainView.findViewById(R.id.list_header);
		headerText.setVisibility(View.GONE);

		scrollHoldr = (ScrollView) mainView.findViewById(R.id.base_scroll);

		// master items holder
		itemsHoldr = (LinearLayout) mainView.findViewById(R.id.base_itemsHoldr);

		// this holds list items
		podcastListHoldr = (LinearLayout) mainView.findViewById(R.id.base_articlesListHoldr);

		// Must follow the scrollHoldr lookup, since setPrevNextLayout hands scrollHoldr to the
		// bottom ad's setScroll.
		setPrevNextLayout();

		// Add audio player
		mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without attaching; it is added to the audio_player frame below.
		LinearLayout audioPlayerUi = (LinearLayout) mInflater.inflate(R.layout.audio_player, mainHoldr, false);

		mAudioPlayer = AudioPlayer.getInstance();
		// The player is bound to this activity and to the controls just inflated.
		mAudioPlayer.init(getActivity(), audioPlayerUi);

		FrameLayout audio_player = (FrameLayout) mainView.findViewById(R.id.audio_player);
		audio_player.addView(audioPlayerUi);
	}

	private void updateFeed() {
		// Only a different feed resets to page 1; setNextPrev hides Prev before the new load
		// starts.
		if (feedIndex != dataStoreObj.currentFeedIndex)
		{

			feedIndex = dataStoreObj.currentFeedIndex;
			pageNum = 1;
			setNextPrev();
			loadPodcastFeed();
		}
	}

	private void setPrevNextLayout()
	{
		// prev next buttons
		nextArrow = (ImageButton) mainView.findViewById(R.id.nextArrow);
		prevArrow = (ImageButton) mainView.findViewById(R.id.prevArrow);

		nextArrow.setOnClickListener(onNextClick);
		prevArrow.setOnClickListener(onPrevClick);
		// pageNum is 1 on first build, so Prev starts hidden.
		setNextPrev();

		/* Move to content */
		AdMoveToContentContainer moveToContentContainer = (AdMoveToContentContainer) mainView
				.findViewById(R.id.base_moveToContent);
		moveToContentContainer.setTag("podcast.tableFooter");
		/* Bottom Ad */
		mBottomAdView = new AdView(getActivity(), "podcast", "bottom");
		mBottomAdView.setBackgroundResource(R.color.black);
		mBottomAdView.setScroll(scrollHoldr);
		LinearLayout adWrapper = (LinearLayout) mainView.findViewById(R.id.base_adWrapper);

		adWrapper.addView(mBottomAdView);
	}

	/**
	 * Next is always shown here; updateContent and checkEndOfFeed hide it once the page size is
	 * known.
	 */
	private void setNextPrev() {
		nextArrow.setVisibility(View.VISIBLE);
		if (pageNum == 1)
		{
			prevArrow.setVisibility(View.INVISIBLE);
		}
		else
		{
			prevArrow.setVisibility(View.VISIBLE);
		}
	}

	//Hides next arrow if we hit 10th page
	private void checkEndOfFeed() {
		// A page with fewer than 20 items counts as the last one, and page 10 is the cap. Example:
		// 13 items on page 4 hides Next, and 20 items on page 10 hides it too.
		if (pageNum == 10 || podcastList.size() < 20)
		{
			nextArrow.setVisibility(View.INVISIBLE);
		}
		else
		{
			nextArrow.setVisibility(View.VISIBLE);
		}

	}

	View.OnClickListener onNextClick = new View.OnClickListener() {
		public void onClick(View v) {
			HashMap<String, String> fArgs = new HashMap<String, String>();
			fArgs.put("Source", "Nav : Next");
			MetricsAgent.pageview(Consts.FLURRY_PODCAST_LIST_VIEW, fArgs);

			// The page changes before the load so the URL carries the new number; pageStep records
			// the direction so a failure can undo it.
			pageNum = pageNum + 1;
			pageStep = 1;
			setNextPrev();
			loadPodcastFeed();
		}
	};
	View.OnClickListener onPrevClick = new View.OnClickListener() {
		public void onClick(View v) {
			HashMap<String, String> fArgs = new HashMap<String, String>();
			fArgs.put("Source", "Nav : Prev");
			MetricsAgent.pageview(Consts.FLURRY_PODCAST_LIST_VIEW, fArgs);
			// Prev is invisible on page 1 (see setNextPrev), which keeps pageNum from going below
			// 1 through this listener.
			pageNum = pageNum - 1;
			pageStep = -1;
			setNextPrev();
			loadPodcastFeed();
		}
	};

	/* Loads podcast RSS Feed */
	public void loadPodcastFeed()
	{
		// The time is stamped before the network check; when offline it goes back to 0 and the
		// task is built with refresh false.
		mLastUpdateTime = System.currentTimeMillis();
		boolean refresh = true;
		if (!appObj.isNetworkAvailable())
		{
			refresh = false;
			mLastUpdateTime = 0;
		}

		// The list stays hidden while loading; updateContent shows it again.
		itemsHoldr.setVisibility(View.INVISIBLE);
		try
		{
			// The URL is chosen by the data store's current feed index, not by the local
			// feedIndex.
			String podcastFeedString = FeedData.podcastFeed[appObj.dataStoreObj.currentFeedIndex];

			// Uses '&' if the URL already has a query. Example: "x?a=1" becomes "x?a=1&postpage=2"
			// and "x" becomes "x?postpage=2"; a '?' at index 0 is treated as no query.
			if (podcastFeedString.indexOf('?') > 0)
			{
				podcastFeedString = podcastFeedString + "&postpage=" + pageNum;
			}
			else
			{
				podcastFeedString = podcastFeedString + "?postpage=" + pageNum;
			}

			LoadPodcastFragmentFeedTask loadRSSObj = new LoadPodcastFragmentFeedTask(this, refresh);
			loadRSSObj.execute(new String[]{podcastFeedString
			});
		}
		catch (Throwable t)
		{
			// Errors are only logged, so the list stays hidden after such a failure.
			if (t != null && !StringUtil.isNullOrEmpty(t.getMessage()))
			{
				Log.e("Engadget PodcastRSS", t.getMessage(), t);
			}
			t.printStackTrace();

		}
	}

	public void updateContent(List<HashMap<String, String>> podList, int errCode) {
		// With no activity the fragment is detached and the result is dropped.
		if (getActivity() != null)
		{
			// A positive error code or a null list counts as a failure; the toast text depends on
			// connectivity at this moment.
			if (errCode > 0 || podList == null)
			{
				boolean isConnected = ((Engadget) Engadget.sContext).isNetworkAvailable();
				if (!isConnected)
				{
					Log.e("Connection Error", "No Result");
					Toast errorToast = Toast.makeText(getActivity().getBaseContext(), "Your device is not connected", Toast.LENGTH_SHORT);
					errorToast.show();
				}
				else
				{
					Log.e("Error", "Podcasts are temporarily unavailable.");
					Toast errorToast = Toast.makeText(getActivity().getBaseContext(), "Podcasts are temporarily unavailable.", Toast.LENGTH_SHORT);
					errorToast.show();
				}
				// Rows already on screen are shown again after a page step or when past page 1.
				// A failed first load leaves the list hidden.
				if (pageStep != 0 || pageNum > 1)
				{
					itemsHoldr.setVisibility(View.VISIBLE);
				}
				// Undoes the Prev/Next page change; after a feed change pageStep is 0, so pageNum
				// is kept.
				pageNum = pageNum - pageStep;
				pageStep = 0;
				setNextPrev();
				return;
			}

			if (podList == null)
			{
				loadPodcastFeed();
			}
			else
			{
				pageStep = 0;
				// An empty page keeps the previous podcastList and rows, so the earlier page stays
				// on screen.
				if (podList.size() > 0)
				{
					podcastList = podList;
				}

				if (podList.size() == 0)
				{
					// An empty page past page 1 steps back one page. Example: Next from 5 gives an
					// empty page 6, so pageNum returns to 5, Next is hidden and page 5's rows
					// remain.
					if (pageNum > 1)
						pageNum = pageNum - 1;
					setNextPrev();
					nextArrow.setVisibility(View.INVISIBLE);
					itemsHoldr.setVisibility(View.VISIBLE);
				}
				else
				{
					if (podList.size() < 20)
					{
						nextArrow.setVisibility(View.INVISIBLE);
					}
					// Rows are inflated only on the first successful load; later pages reuse them.
					if (listImgViews == null)
					{
						listImgViews = new ImageView[podcastList.size()];

						// set posts
						for (int i = 0; i < podcastList.size(); i++)
						{

							RelativeLayout row = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.storyrow, null);
							HashMap<String, Integer> tagObj = new HashMap<String, Integer>();
							// The row's position is stored in its tag so onItemClick can find the
							// matching podcastList entry.
							tagObj.put("index", i);
							row.setTag(tagObj);
							// image
							ImageView thumb = (ImageView) row.findViewById(R.id.thumb);
							thumb.setImageResource(R.drawable.podcast_thumb);

							// description
							TextView desc = (TextView) row.findViewById(R.id.listdesc);
							desc.setText((podList.get(i).get("title")));

							// feed publish date labels
							TextView date = (TextView) row.findViewById(R.id.listdate);
							String dateVal = "";
							// A date containing ".20" is cut to its first 10 characters; a shorter
							// one is kept whole, and other dates are shown unchanged. Example: a
							// 16-character value with ".20" shows only its first 10 characters.
							if (podcastList.get(i).get("date") != "")
							{
								if (podcastList.get(i).get("date").contains(".20"))
								{

									if (podcastList.get(i).get("date").length() >= 10)
									{
										dateVal = podcastList.get(i).get("date").substring(0, 10);
									}
									else
									{
										dateVal = podcastList.get(i).get("date").substring(0, podcastList.get(i).get("date").length());
									}
								}
								else
								{
									dateVal = podcastList.get(i).get("date");
								}
							}
							date.setText(dateVal);

							// open podcast
							row.setOnClickListener(onItemClick);

							podcastListHoldr.addView(row);

							listImgViews[i] = thumb;

						} // for
					}
					else
					{
						listImgViews = new ImageView[podcastList.size()];

						// Rows beyond a shorter new page are hidden with GONE instead of removed,
						// so a later longer page can show them again.
						if (podcastList.size() < podcastListHoldr.getChildCount())
						{
							for (int i = podcastList.size(); i < podcastListHoldr.getChildCount(); i++)
							{
								RelativeLayout row = (RelativeLayout) podcastListHoldr.getChildAt(i);
								row.setVisibility(View.GONE);
							}
						}
						// set posts
						for (int i = 0; i < podcastList.size(); i++)
						{

							RelativeLayout row = (RelativeLayout) podcastListHoldr.getChildAt(i);
							if (row != null)
							{
								if (row.getVisibility() == View.GONE)
								{
									row.setVisibility(View.VISIBLE);
								}
							}

							ImageView thumb;
							// A new row is inflated only when this page is longer than any page
							// drawn before.
							if (row == null)
							{
								row = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.storyrow, null);
								HashMap<String, Integer> tagObj = new HashMap<String, Integer>();
								tagObj.put("index", i);
								row.setTag(tagObj);
								// image
								thumb = (ImageView) row.findViewById(R.id.thumb);
								thumb.setImageResource(R.drawable.podcast_thumb);

								// description
								TextView desc = (TextView) row.findViewById(R.id.listdesc);
								desc.setText((podList.get(i).get("title")));

								// feed publish date labels
								TextView date = (TextView) row.findViewById(R.id.listdate);
								date.setText(podcastList.get(i).get("date"));

								// open podcast
								row.setOnClickListener(onItemClick);
								podcastListHoldr.addView(row);

							}
							else
							{
								thumb = (ImageView) row.findViewById(R.id.thumb);
								thumb.setImageResource(R.drawable.podcast_thumb);

								// description
								TextView desc = (TextView) row.findViewById(R.id.listdesc);
								desc.setText((podList.get(i).get("title")));

								// feed publish date labels
								TextView date = (TextView) row.findViewById(R.id.listdate);
								String dateVal = "";
								if (podcastList.get(i).get("date") != "")
								{
									if (podcastList.get(i).get("date").contains(".20"))
									{

										if (podcastList.get(i).get("date").length() >= 10)
										{
											dateVal = podcastList.get(i).get("date").substring(0, 10);
										}
										else
										{
											dateVal = podcastList.get(i).get("date").substring(0, podcastList.get(i).get("date").length());
										}
									}
									else
									{
										dateVal = podcastList.get(i).get("date");
									}
								}
								date.setText(dateVal);
							}

							listImgViews[i] = thumb;
						} // for

					}
					// Runs after the size check above and applies the same fewer-than-20 rule
					// along with the page-10 cap.
					checkEndOfFeed();
					itemsHoldr.setVisibility(View.VISIBLE);

					// scroll to top
					if (scrollHoldr != null)
					{
						// Each new page starts at its first row.
						scrollHoldr.scrollTo(0, 0);
					}
				}

			}
		}
	}

	//Stores the layout for the Podcast that is selected
	RelativeLayout selectedRow;

	View.OnClickListener onItemClick = new View.OnClickListener() {
		public void onClick(View v) {
			selectedRow = (RelativeLayout) v;
			MetricsAgent.pageview(Consts.FLURRY_PODCAST_VIEW);
			// The tag is the map set when the row was built in updateContent.
			HashMap<String, Integer> tagObj = (HashMap<String, Integer>) selectedRow.getTag();

			openPodcast(tagObj.get("index"));
		}
	};

	private void openThisArticle(int indx) {
		HashMap<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("SOURCE:", "Podcast LIST");
		MetricsAgent.pageview(Consts.FLURRY_STORY_VIEW, articleParams);

		Intent viewArticle = new Intent(getActivity(), StoryView.class);
		viewArticle.putExtra("selectedIndex", String.valueOf(indx));
		viewArticle.putExtra("isPodcast", true);
		startActivity(viewArticle);

	}

	public void pausePodcast() {
		// When no fragment player exists, pausing goes to Engadget.sAudioPlayerBackgroundService
		// instead.
		if (mAudioPlayer != null)
		{
			mAudioPlayer.pause();
		}
		else
		{
			Engadget.sAudioPlayerBackgroundService.pause();
		}
	}

	public void playPodcast() {
	}

	DialogInterface.OnClickListener quitListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			dialog.cancel();
		}
	};

	DialogInterface.OnClickListener networkListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			dialog.cancel();
		}
	};

	int headerId = 0;

	private void openPodcast(int indx) {

		String Url = "";
		// The URL is taken only when the network is up and audioURL is non-empty; in any other
		// case Url stays "" and the "not connected" toast is shown, even when the device is online
		// but has no URL for the item.
		if (appObj.isNetworkAvailable())
		{
			if (podcastList.get(indx).get("audioURL") != null && !podcastList.get(indx).get("audioURL").isEmpty())
			{
				Url = podcastList.get(indx).get("audioURL").toString();
			}
		}

		if (Url != "")
		{
			try
			{
				// The player's label is built as "title - date" from the same entry.
				mAudioPlayer.load(Url, podcastList.get(indx).get("title") + " - " + podcastList.get(indx).get("date"));

			}
			catch (Exception t)
			{
				if (t != null && !StringUtil.isNullOrEmpty(t.getMessage()))
				{
					Log.e("Play AudioURL", t.getMessage(), t);
				}
				Toast errorToast = Toast.makeText(getActivity().getBaseContext(), "Podcast is temporarily unavailable.", Toast.LENGTH_SHORT);
				errorToast.show();
				t.printStackTrace();
			}
		}
		else
		{
			Toast errorToast = Toast.makeText(getActivity().getBaseContext(), "Your device is not connected", Toast.LENGTH_SHORT);
			errorToast.show();
		}
	}

	int rowid;
	int thumbid;
	int descid;
	int dateid;
	RelativeLayout.LayoutParams layoutParams;


}
