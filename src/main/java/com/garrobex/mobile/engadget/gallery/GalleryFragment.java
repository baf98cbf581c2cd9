/*
 * Shows a paged grid of galleries for the app's current feed, filtered by a row of radio buttons.
 * onActivityCreated wires the shared DataStore, the ad view and the buttons, then calls
 * loadGalleryFeed. loadGalleryFeed picks a URL from FeedData.galleryTabletFeed using the feed
 * index and the checked button's position, then adds the page number. It starts a
 * LoadGalleryGridFragmentFeedTask with that URL. updateContent takes a result map plus an error
 * code and fills the grid, page label and arrows. pageCount holds the page being requested and
 * mShownPage the last page shown, and a failed load rolls pageCount back to mShownPage.
 */
package com.garrobex.mobile.engadget.gallery;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.mobile.core.ads.AdView;
import com.garrobex.mobile.engadget.Engadget;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.data.DataStore;
import com.garrobex.mobile.engadget.grid.GalleryTabletGridAdapter;
import com.garrobex.mobile.engadget.header.HeaderBar;
import com.garrobex.mobile.engadget.utils.Consts;
import com.garrobex.mobile.engadget.utils.FeedData;
import com.garrobex.mobile.engadget.utils.UtilityMethods;
import com.garrobex.mobile.engadget.utils.metrics.MetricsAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryFragment extends Fragment {

	/**
	 * Set to the current time on each load, or reset to 0 when the network is unavailable.
	 */
	public long mLastUpdateTime = 0;
	/**
	 * Page asked for by the next load; reset to 1 on every filter change and feed switch.
	 */
	private Integer pageCount = 1;
	/**
	 * Last page whose load succeeded, restored into pageCount when a later load fails.
	 */
	private int mShownPage = 1;
	/**
	 * Item count of page 1, used as the per-page divisor when computing the page total.
	 */
	private int mPageSize;
	private AdView mAdview;
	private int thumbWidth, gap;
	private DataStore dataStoreObj;
	private Engadget appObj;
	/**
	 * Stays null until the first successful load; onResume treats null as "nothing loaded yet".
	 */
	private List<HashMap<String, String>> galleryList;
	private HeaderBar headerHoldr;
	/**
	 * Feed index seen at the last sync, compared against dataStoreObj.currentFeedIndex to detect a
	 * feed switch.
	 */
	private int feedIndex;
	private View mainView;
	private RadioGroup mRadioGroup;
	private RadioButton mAllGalleriesButton;
	private RadioButton mFeaturedButton;
	private RadioButton mUnBoxingButton;
	private RadioButton mHandsOnButton;
	/**
	 * Static, so the value read in onActivityCreated is shared by all instances.
	 */
	private static int RADIO_BUTTON_PADDING;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is kept and returned again, so the layout and its button listeners
		// survive view recreation.
		if (mainView == null)
			mainView = inflater.inflate(R.layout.gallery_tablet_grid, null);

		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Must be read before updateRadioGroup applies it as padding.
		RADIO_BUTTON_PADDING = getResources().getDimensionPixelSize(
				R.dimen.radioButtonPadding);

		MetricsAgent.pageview(Consts.FLURRY_GALLERY_GRID_VIEW);
		appObj = (Engadget) getActivity().getApplication();
		dataStoreObj = appObj.dataStoreObj;
		feedIndex = dataStoreObj.currentFeedIndex;
		pageCount = 1;
		setHeader();

		TextView galleryTitleView = (TextView) mainView
				.findViewById(R.id.gallery_title);
		galleryTitleView.setVisibility(View.GONE);

		mAdview = (AdView) mainView.findViewById(R.id.galleryAdView);
		mAdview.setScroll((FrameLayout) mainView
				.findViewById(R.id.gallery_ad_container));

		// Order matters: loadGalleryFeed reads the checked button and updateRadioGroup styles the
		// buttons, so both need the buttons looked up first.
		inflateRadioButtonGroup();
		loadGalleryFeed();
		updateRadioGroup();
	}

	private void inflateRadioButtonGroup() {

		mRadioGroup = (RadioGroup) mainView
				.findViewById(R.id.gallery_radio_group);
		mAllGalleriesButton = (RadioButton) mainView
				.findViewById(R.id.all_galleries_button);

		if (mAllGalleriesButton != null) {
			// Each filter listener checks its own button, resets to page 1 and reloads; the other
			// three follow the same pattern.
			mAllGalleriesButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (mRadioGroup != null)
						mRadioGroup.check(mAllGalleriesButton.getId());
					pageCount = 1;
					loadGalleryFeed();
				}
			});
		}

		mFeaturedButton = (RadioButton) mainView
				.findViewById(R.id.featured_button);

		if (mFeaturedButton != null) {
			mFeaturedButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (mRadioGroup != null)
						mRadioGroup.check(mFeaturedButton.getId());
					pageCount = 1;
					loadGalleryFeed();
				}
			});

		}

		mUnBoxingButton = (RadioButton) mainView
				.findViewById(R.id.unboxing_button);

		if (mUnBoxingButton != null) {
			mUnBoxingButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (mRadioGroup != null)
						mRadioGroup.check(mUnBoxingButton.getId());
					pageCount = 1;
					loadGalleryFeed();
				}
			});

		}

		mHandsOnButton = (RadioButton) mainView
				.findViewById(R.id.hands_on_button);

		if (mHandsOnButton != null) {
			mHandsOnButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (mRadioGroup != null)
						mRadioGroup.check(mHandsOnButton.getId());
					pageCount = 1;
					loadGalleryFeed();
				}
			});

		}

		updateRadioButtonVisibility();

	}

	@Override
	public void onResume() {
		super.onResume();

		// A feed switched while away means resyncing the index, restarting at page 1, restyling
		// the buttons and reloading. Otherwise a reload happens only if no load has succeeded yet.
		if (feedIndex != dataStoreObj.currentFeedIndex) {
			feedIndex = dataStoreObj.currentFeedIndex;
			pageCount = 1;
			MetricsAgent.pageview(Consts.FLURRY_GALLERY_GRID_VIEW);
			updateRadioButtonVisibility();
			updateRadioGroup();
			loadGalleryFeed();
		} else if (galleryList == null) {
			loadGalleryFeed();
		}

	}

	private void setHeader() {

		LinearLayout layout = (LinearLayout) mainView
				.findViewById(R.id.headerLayout);
	}

	/**
	 * Same resync as onResume, except that pageCount is kept and no pageview is logged.
	 */
	private void updateFeed() {

		if (feedIndex != dataStoreObj.currentFeedIndex) {
			feedIndex = dataStoreObj.currentFeedIndex;

			updateRadioButtonVisibility();
			updateRadioGroup();

			loadGalleryFeed();
		}
	}

	/**
	 * Hiding the featured button shifts the positions from getCheckedRadioButtonIndex. For any
	 * other feed, unboxing becomes 1 and hands-on 2, which must match that feed's row in
	 * FeedData.galleryTabletFeed.
	 */
	private void updateRadioButtonVisibility() {

		// The featured filter is only offered for feeds 0 and 3
		if ((feedIndex != 0) && (feedIndex != 3)) {
			mAllGalleriesButton.setVisibility(View.VISIBLE);
			mFeaturedButton.setVisibility(View.GONE);
			mUnBoxingButton.setVisibility(View.VISIBLE);
			mHandsOnButton.setVisibility(View.VISIBLE);
		} else {
			mAllGalleriesButton.setVisibility(View.VISIBLE);
			mFeaturedButton.setVisibility(View.VISIBLE);
			mUnBoxingButton.setVisibility(View.VISIBLE);
			mHandsOnButton.setVisibility(View.VISIBLE);
		}

	}

	public void loadGalleryFeed() {

		// The network check both decides the update flag passed to the task and whether
		// mLastUpdateTime is kept.
		boolean update = appObj.isNetworkAvailable();
		mLastUpdateTime = System.currentTimeMillis();

		if (!update) {
			mLastUpdateTime = 0;
		}

		// The row comes from dataStoreObj.currentFeedIndex, not the feedIndex field. The column is
		// the checked button's position among the visible ones; for example, feed 1 with hands-on
		// checked gives column 2.
		int index = getCheckedRadioButtonIndex(mRadioGroup
				.getCheckedRadioButtonId());
		String feedURL = FeedData.galleryTabletFeed[dataStoreObj.currentFeedIndex][index];

		// Page 1 uses the bare URL, and later pages add a query parameter. For example, page 3
		// gives "?postpage=3", or "&postpage=3" after a gallerytag query.
		if (pageCount > 1) {
			feedURL += (feedURL.indexOf('?') >= 0 ? "&" : "?") + "postpage=" + pageCount;
		}

		// A new task is started on each call, given this fragment and the update flag.
		new LoadGalleryGridFragmentFeedTask(this, update).execute(feedURL);

	}

	// Position of the checked button among the visible ones; falls back to the first button
	private int getCheckedRadioButtonIndex(int checkedId) {

		// Only visible buttons advance the index. For feed 0 with unboxing checked, all galleries
		// and featured are passed (index 2), and unboxing then matches at 2. For feed 1 featured
		// is GONE, so unboxing matches at 1.
		int index = 0;

		if (mAllGalleriesButton != null) {

			if ((mAllGalleriesButton.getVisibility() == View.VISIBLE)
					&& (mAllGalleriesButton.getId() == checkedId)) {
				return index;
			}

			if (mAllGalleriesButton.getVisibility() == View.VISIBLE)
				index++;

		}

		if (mFeaturedButton != null) {

			if ((mFeaturedButton.getVisibility() == View.VISIBLE)
					&& (mFeaturedButton.getId() == checkedId)) {
				return index;
			}

			if (mFeaturedButton.getVisibility() == View.VISIBLE)
				index++;
		}

		if (mUnBoxingButton != null) {

			if ((mUnBoxingButton.getVisibility() == View.VISIBLE)
					&& (mUnBoxingButton.getId() == checkedId)) {
				return index;
			}

			if (mUnBoxingButton.getVisibility() == View.VISIBLE)
				index++;
			
		}

		if (mHandsOnButton != null) {

			if ((mHandsOnButton.getVisibility() == View.VISIBLE)
					&& (mHandsOnButton.getId() == checkedId)) {
				return index;
			}

			if (mHandsOnButton.getVisibility() == View.VISIBLE)
				index++;

		}

		// No visible button matched, for example featured was checked and the feed then hid it, or
		// nothing was checked. Checking all galleries keeps the UI in step with the returned 0.
		mRadioGroup.check(mAllGalleriesButton.getId());
		return 0;

	}

	/**
	 * A positive errCode or a null result counts as failure. On failure, pageCount returns to the
	 * shown page, so the arrows continue from what is on screen. For example, showing page 2 and
	 * pressing next asks for 3; if that fails, pageCount goes back to 2.
	 */
	protected void updateContent(HashMap<String, Object> result, int errCode) {

		if (getActivity() != null) {
			if (errCode > 0 || result == null) {

				pageCount = mShownPage;
				// The toast text depends on whether the network is reachable at the moment of the
				// failure.
				if (!((Engadget) Engadget.sContext).isNetworkAvailable()) {

					Log.e("Connection Error", "No Result");
					Toast.makeText(getActivity(), "Your device is not connected", Toast.LENGTH_SHORT)
							.show();
				} else {
					Log.e("Error", "Article is temporarily unavailable.");
					Toast.makeText(getActivity(),
							"Article is temporarily unavailable.",
							Toast.LENGTH_SHORT).show();
				}

			} else {

				ImageButton prev = (ImageButton) mainView
						.findViewById(R.id.prevGallery);
				ImageButton next = (ImageButton) mainView
						.findViewById(R.id.nextGallery);
				TextView pageText = (TextView) mainView
						.findViewById(R.id.galleryPageText);
				TextView errorText = (TextView) mainView
						.findViewById(R.id.gGridErrorText);
				GridView gridview = (GridView) mainView
						.findViewById(R.id.gridview);

				// Unchecked cast. Each map in "images" must carry a "galleryid" entry, which
				// onImageClick reads.
				galleryList = (List<HashMap<String, String>>) result
						.get("images");
				// Updated before the emptiness check, so an empty page also counts as shown.
				mShownPage = pageCount;
				// An empty page hides the grid, page label and next arrow and shows the error
				// text. Prev stays visible past page 1 so the user can step back.
				if (galleryList.size() == 0) {
					next.setVisibility(View.INVISIBLE);
					gridview.setVisibility(View.INVISIBLE);
					errorText.setVisibility(View.VISIBLE);
					pageText.setVisibility(View.INVISIBLE);
					if (pageCount > 1) {
						prev.setVisibility(View.VISIBLE);
					} else {
						prev.setVisibility(View.INVISIBLE);
					}
				} else {

					// Only a non-empty list is published on the shared DataStore.
					dataStoreObj.galleryList = galleryList;
					pageText.setVisibility(View.VISIBLE);
					errorText.setVisibility(View.INVISIBLE);
					gridview.setVisibility(View.VISIBLE);
					GalleryTabletGridAdapter gtga = new GalleryTabletGridAdapter(
							getActivity(), galleryList);
					gridview.setAdapter(gtga);

					gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView parent, View v,
								int position, long id) {
							onImageClick(position);

						}
					});

					// "elements" is the total item count as a string, and the page total is based
					// on the first page's size. For example, 40 elements with 9 shown gives ceil(4.44)
					// = 5 pages.
					double elementNum = Double
							.parseDouble((String) result.get("elements"));
					// Only page 1 sets mPageSize, so a short last page does not shrink the
					// divisor. Math.max covers a later page larger than page 1 and an mPageSize
					// still 0, where the current size is used. For example, with mPageSize 9 and a
					// last page of 4, the divisor stays 9.
					if (pageCount == 1)
						mPageSize = galleryList.size();
					int tp = (int) Math.ceil(elementNum / Math.max(mPageSize, galleryList.size()));

					pageText.setText("Page " + pageCount + " of " + tp);
					pageText
							.setTextSize(
									TypedValue.COMPLEX_UNIT_PX,
									getResources().getDimension(
											R.dimen.dateTextSize));

					// Columns come from display width over thumb width plus gap. For example, 1280
					// / (200 + 20) gives 5 columns, so 9 items give 1 row and the bigger
					// multiplier.
					Display display = getActivity().getWindowManager()
							.getDefaultDisplay();
					int w = display.getWidth();
					thumbWidth = getResources().getDimensionPixelSize(
							R.dimen.galThumWidth);
					gap = getResources()
							.getDimensionPixelSize(R.dimen.galGap);
					int cols = w / (thumbWidth + gap);
					int rows = galleryList.size() / cols;

					int multiplier = getResources().getDimensionPixelSize(
							R.dimen.multiplier);
					if (rows == 1) {
						multiplier = getResources().getDimensionPixelSize(
								R.dimen.multiplier_big);
					}

					UtilityMethods.dipsToPixels(pageText.getContext(),
							rows * multiplier);

					RelativeLayout tb = (RelativeLayout) mainView
							.findViewById(R.id.bottomNav);
					tb.setVisibility(View.VISIBLE);

					// Prev is offered on any page after the first.
					if (pageCount <= 1) {
						prev.setVisibility(View.INVISIBLE);
					} else {
						prev.setVisibility(View.VISIBLE);
					}

					// Next is hidden on a page with fewer than 9 items or on the computed last
					// page. With 40 elements and 9 per page, page 5 holds 4 items and equals tp,
					// so both conditions hide it.
					if ((galleryList.size() < 9)
							|| (pageCount == tp)) {
						next.setVisibility(View.INVISIBLE);
					} else {
						next.setVisibility(View.VISIBLE);
					}
				}
				// Arrow listeners are set again on every successful load, including empty pages,
				// replacing the previous ones. Each logs a pageview tagged with its direction.
				prev.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Map<String, String> fArgs = new HashMap<String, String>();
						fArgs.put("Source", "Nav : Prev");
						MetricsAgent.pageview(Consts.FLURRY_GALLERY_GRID_VIEW, fArgs);
						onPrevGallery();

					}
				});

				next.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Map<String, String> fArgs = new HashMap<String, String>();
						fArgs.put("Source", "Nav : Next");
						MetricsAgent.pageview(Consts.FLURRY_GALLERY_GRID_VIEW, fArgs);
						onNextGallery();

					}
				});

			}
		}
	}

	/**
	 * There is no upper bound here. The next arrow is hidden on the last page, and updateContent
	 * rolls pageCount back if the load fails.
	 */
	protected void onNextGallery() {
		pageCount++;
		loadGalleryFeed();
	}

	/**
	 * Clamped so the page never drops below 1.
	 */
	protected void onPrevGallery() {
		pageCount--;
		if (pageCount < 1)
			pageCount = 1;
		loadGalleryFeed();
	}

	/**
	 * position indexes the list from the latest successful load. Its "galleryid" is sent as the
	 * "galleryIndex" extra together with firstTimer set to true.
	 */
	protected void onImageClick(int position) {
		MetricsAgent.pageview(Consts.FLURRY_GALLERY_VIEW);
		String id = galleryList.get(position).get("galleryid").toString();

		Intent viewArticle = new Intent(getActivity(),
				GalleryTabletView.class);
		viewArticle.putExtra("galleryIndex", id);
		viewArticle.putExtra("firstTimer", true);
		startActivity(viewArticle);
	}

	/**
	 * Each feed index gets its own drawable set: a left piece for all galleries, middle pieces for
	 * featured and unboxing, and a right piece for hands-on. Padding is reapplied because setting
	 * a background resource replaces the view's padding with the drawable's. An index outside 0 to
	 * 3 leaves the buttons as they are.
	 */
	private void updateRadioGroup() {

		switch (dataStoreObj.currentFeedIndex) {

		// Engadget(classic)
		case 0:

			if (mAllGalleriesButton != null) {

				mAllGalleriesButton
						.setBackgroundResource(R.drawable.custom_radio_button_left_classic);
				mAllGalleriesButton.setPadding(RADIO_BUTTON_PADDING,
						RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING,
						RADIO_BUTTON_PADDING);

			}

			if (mFeaturedButton != null) {

				mFeaturedButton
						.setBackgroundResource(R.drawable.custom_radio_button_middle_classic);
				mFeaturedButton.setPadding(RADIO_BUTTON_PADDING,
						RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING,
						RADIO_BUTTON_PADDING);
			}

			if (mUnBoxingButton != null) {

				mUnBoxingButton
						.setBackgroundResource(R.drawable.custom_radio_button_middle_classic);
				mUnBoxingButton.setPadding(RADIO_BUTTON_PADDING,
						RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING,
						RADIO_BUTTON_PADDING);
			}

			if (mHandsOnButton != null) {

				mHandsOnButton
						.setBackgroundResource(R.drawable.custom_radio_button_right_classic);
				mHandsOnButton.setPadding(RADIO_BUTTON_PADDING,
						RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING,
						RADIO_BUTTON_PADDING);
			}

			break;

		// Engadget mobile
		case 1:

			if (mAllGalleriesButton != null) {

				mAllGalleriesButton
						.setBackgroundResource(R.drawable.custom_radio_button_left_imobile);
				mAllGalleriesButton.setPadding(RADIO_BUTTON_PADDING,
						RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING,
						RADIO_BUTTON_PADDING);

			}

			if (mFeaturedButton != null) {

				mFeaturedButton
						.setBackgroundResource(R.drawable.custom_radio_button_middle_imobile);
				mFeaturedButton.setPadding(RADIO_BUTTON_PADDING,
						RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING,
						RADIO_BUTTON_PADDING);
			}

			if (mUnBoxingButton != null) {

				mUnBoxingButton
						.setBackgroundResource(R.drawable.custom_radio_button_middle_imobile);
				mUnBoxingButton.setPadding(RADIO_BUTTON_PADDING,
						RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING,
						RADIO_BUTTON_PADDING);
			}

			if (mHandsOnButton != null) {

				mHandsOnButton
						.setBackgroundResource(R.drawable.custom_radio_button_right_imobile);
				mHandsOnButton.setPadding(RADIO_BUTTON_PADDING,
						RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING,
						RADIO_BUTTON_PADDING);
			}

			break;

		// ENGADGET HD
		case 2:

			if (mAllGalleriesButton != null) {

				mAllGalleriesButton
						.setBackgroundResource(R.drawable.custom_radio_button_left_hd);
				mAllGalleriesButton.setPadding(RADIO_BUTTON_PADDING,
						RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING,
						RADIO_BUTTON_PADDING);

			}

			if (mFeaturedButton != null) {

				mFeaturedButton
						.setBackgroundResource(R.drawable.custom_radio_button_middle_hd);
				mFeaturedButton.setPadding(RADIO_BUTTON_PADDING,
						RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING,
						RADIO_BUTTON_PADDING);
			}

			if (mUnBoxingButton != null) {

				mUnBoxingButton
						.setBackgroundResource(R.drawable.custom_radio_button_middle_hd);
				mUnBoxingButton.setPadding(RADIO_BUTTON_PADDING,
						RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING,
						RADIO_BUTTON_PADDING);
			}

			if (mHandsOnButton != null) {

				mHandsOnButton
						.setBackgroundResource(R.drawable.custom_radio_button_right_hd);
				mHandsOnButton.setPadding(RADIO_BUTTON_PADDING,
						RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING,
						RADIO_BUTTON_PADDING);
			}

			break;

		case 3:

			if (mAllGalleriesButton != null) {

				mAllGalleriesButton
						.setBackgroundResource(R.drawable.custom_radio_button_left_alt);
				mAllGalleriesButton.setPadding(RADIO_BUTTON_PADDING,
						RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING,
						RADIO_BUTTON_PADDING);

			}

			if (mFeaturedButton != null) {

				mFeaturedButton
						.setBackgroundResource(R.drawable.custom_radio_button_middle_alt);
				mFeaturedButton.setPadding(RADIO_BUTTON_PADDING,
						RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING,
						RADIO_BUTTON_PADDING);
			}

			if (mUnBoxingButton != null) {

				mUnBoxingButton
						.setBackgroundResource(R.drawable.custom_radio_button_middle_alt);
				mUnBoxingButton.setPadding(RADIO_BUTTON_PADDING,
						RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING,
						RADIO_BUTTON_PADDING);
			}

			if (mHandsOnButton != null) {

				mHandsOnButton
						.setBackgroundResource(R.drawable.custom_radio_button_right_alt);
				mHandsOnButton.setPadding(RADIO_BUTTON_PADDING,
						RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING,
						RADIO_BUTTON_PADDING);
			}

			break;

		}

	} // End of private void updateRadioGroup()

	private static final int DIALOG5_KEY = 1;
	ProgressDialog mDialog5;

	/**
	 * Both listeners cancel the dialog and finish the host activity, so getActivity() must be
	 * non-null when they fire.
	 */
	DialogInterface.OnClickListener networkListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int id) {
			dialog.cancel();
			getActivity().finish();
		}
	};

	DialogInterface.OnClickListener quitListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int id) {
			dialog.cancel();
			getActivity().finish();
		}
	};

}
