/*
 * Builds a header strip whose top row shows the current feed's logo, with an optional refresh
 * button on the left and an optional arrow that opens three more rows listing the other feeds.
 * Opening and closing animate the container's height by reposting runnables on a Handler. Tapping
 * a row stores its tag as the current feed index in the DataStore, saves preferences and, 500 ms
 * later, relabels every row, tells the activity "ANIMFINISHED" and toggles the list again. The
 * full constructor or externalInit must run before any other method, since the plain constructors
 * leave the views and stores null.
 */
package com.garrobex.mobile.engadget.header;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garrobex.mobile.engadget.Engadget;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.data.DataStore;
import com.garrobex.mobile.engadget.interfaces.ActivityInterface;
import com.garrobex.mobile.engadget.utils.UtilityMethods;

public class HeaderBar extends LinearLayout {
	/**
	 * Null until the first animation or delayed selection is scheduled; after that, each
	 * scheduling replaces it with a new Handler, so removeCallbacks only reaches runnables posted
	 * on the current instance.
	 */
	protected Handler handler;

	/**
	 * Vertical container holding the top row and, when the list is built, three more rows, each
	 * headerHeight tall; the height of this container is what the slide runnables animate.
	 */
	private LinearLayout headerHoldr;
	/**
	 * One shared params object whose height field is changed in place and then reapplied to
	 * headerHoldr; initHeaderView and both slide runnables write to it.
	 */
	private LinearLayout.LayoutParams headerParams;
	private ImageView topheaderImgHolder;
	private ImageView midHeaderImgHolder;
	private ImageView lastHeaderImgHolder;
	private ImageView bottomHeaderImgHolder;
	private ImageView headerImgHolder;

	private RelativeLayout topHeaderHolder;
	private RelativeLayout midHeaderHolder;
	private RelativeLayout bottomHeaderHolder;
	private RelativeLayout lastHeaderHolder;

	private Engadget appObj;
	private DataStore dataStoreObj;

	/**
	 * True while the list is open or opening; updateHeaderView reads it to pick the direction.
	 * initialize sets it true whenever the drop-down is built, and initHeaderView sets it false.
	 */
	private boolean boolHeaderSlide;
	/**
	 * Pixel sizes from dipsToPixels: one row height and the growth and shrink steps for each
	 * animation tick.
	 */
	private int slideOutIncrement;
	private int slideInIncrement;
	private int headerHeight;
	private boolean showDownList;
	private ImageView refreshImgHolder;
	private ActivityInterface activity;

	/**
	 * Grows the container by slideOutIncrement every 35 ms until it is as tall as all its rows.
	 * For example, with headerHeight 60 px, a step of 10 px and four children, the target is 240
	 * px, reached after 18 ticks from 60 px. The height is read back from the last layout pass,
	 * and the final step is not clamped to the target.
	 */
	private Runnable slideOutHeader = new Runnable() {

		public void run() {
			int currentHeight = headerHoldr.getHeight();

			if (currentHeight < (headerHeight * headerHoldr.getChildCount())) {
				headerParams.height = currentHeight + slideOutIncrement;
				headerHoldr.setLayoutParams(headerParams);
				handler.postDelayed(slideOutHeader, 35);
			} else {
				// Also drops any other queued copy of this runnable, so the loop ends here.
				handler.removeCallbacks(slideOutHeader);
			}
		}
	};

	// Slide in the header and then update the images in the header view
	private Runnable slideInHeader = new Runnable() {

		// Shrinks by slideInIncrement every 25 ms; with 240 px, a step of 20 px and a row of 60
		// px, it takes 9 ticks to get back to one row. Once at or below one row, it refreshes the
		// logos and tags for the current feed.
		public void run() {
			int currentHeight = headerHoldr.getHeight();

			if (currentHeight > headerHeight) {
				headerParams.height = currentHeight - slideInIncrement;
				headerHoldr.setLayoutParams(headerParams);
				handler.postDelayed(slideInHeader, 25);
			} else {
				updateHeaders();
				handler.removeCallbacks(slideInHeader);
			}
		}
	};

	// Update the top image with the image on the selected image and then slide in the menu
	private Runnable setSlideInAnimation = new Runnable() {

		// Runs 500 ms after a row tap. It relabels the rows for the new feed index, notifies the
		// activity, then calls updateHeaderView, which closes the list while boolHeaderSlide is
		// true.
		public void run() {
			updateHeaders();
			activity.callFromHeader("ANIMFINISHED");
			handler.removeCallbacks(setSlideInAnimation);
			updateHeaderView();
		}
	};

	public HeaderBar(Context context) {
		super(context);
	}

	public HeaderBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sizes are converted before initialize because initialize uses headerHeight for every row and
	 * for the starting container height.
	 */
	public HeaderBar(Context context, ActivityInterface _activity, Engadget _appObj, DataStore _ds, boolean showrefresh, boolean _showDownList) {
		super(context);
		appObj = _appObj;
		dataStoreObj = _ds;
		activity = _activity;
		headerHeight = UtilityMethods.dipsToPixels(context, 60);
		slideOutIncrement = UtilityMethods.dipsToPixels(context, 10);
		slideInIncrement = UtilityMethods.dipsToPixels(context, 20);
		initialize(context, showrefresh, _showDownList);
	}

	/**
	 * Same setup as the full constructor, for instances made through the two inflation
	 * constructors. Each call builds and adds a new container.
	 */
	public void externalInit(Context context, ActivityInterface _activity, Engadget _appObj, DataStore _ds, boolean showrefresh, boolean _showDownList) {
		appObj = _appObj;
		dataStoreObj = _ds;
		activity = _activity;
		headerHeight = UtilityMethods.dipsToPixels(context, 60);
		slideOutIncrement = UtilityMethods.dipsToPixels(context, 10);
		slideInIncrement = UtilityMethods.dipsToPixels(context, 20);
		initialize(context, showrefresh, _showDownList);
	}

	// Initializes the views of the header
	private void initialize(Context context, boolean showrefresh, boolean _showDownList) {
		showDownList = _showDownList;

		// Starts one row tall, so only the top row shows until the list slides open.
		headerParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, headerHeight);

		headerHoldr = new LinearLayout(context);
		headerHoldr.setOrientation(VERTICAL);
		headerHoldr.setBackgroundColor(Color.BLACK);
		headerHoldr.setLayoutParams(headerParams);

		RelativeLayout.LayoutParams topHeaderParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, headerHeight);

		// TOP HEADER - START
		topHeaderHolder = new RelativeLayout(context);
		topHeaderHolder.setId(appObj.elementId());
		// Row tags hold feed indexes: click handlers parse them into currentFeedIndex, and
		// updateHeaders rewrites them whenever the current feed changes.
		topHeaderHolder.setTag(0);
		
		RelativeLayout.LayoutParams topheaderImgParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, headerHeight);
		topheaderImgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		topheaderImgHolder = new ImageView(context);
		topheaderImgHolder.setScaleType(ImageView.ScaleType.CENTER);
		
		topHeaderHolder.addView(topheaderImgHolder, topheaderImgParams);
		headerHoldr.addView(topHeaderHolder, topHeaderParams);
		
		// Initializing refresh button when required
		if (showrefresh) {
			refreshImgHolder = new ImageView(context);
			RelativeLayout.LayoutParams refershImgParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			refershImgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			refershImgParams.addRule(RelativeLayout.CENTER_VERTICAL);
			topHeaderHolder.addView(refreshImgHolder, refershImgParams);
			refreshImgHolder.setImageResource(R.drawable.refresh_btn);
			refreshImgHolder.setOnClickListener(new OnClickListener() {
				 public void onClick(View v)
				 {
					// The activity receives the refresh request as the string "REFRESH".
					activity.callFromHeader("REFRESH");
				 }
			 });
		}

		// if required displaying the header drop down list
		if (showDownList) {
			RelativeLayout.LayoutParams headerButtonHolderParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			headerButtonHolderParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			headerButtonHolderParams.addRule(RelativeLayout.CENTER_VERTICAL);

			RelativeLayout headerButtonHolder = new RelativeLayout(context);

			RelativeLayout.LayoutParams headerImgParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			headerImgParams.addRule(RelativeLayout.CENTER_IN_PARENT);

			headerImgHolder = new ImageView(context);
			headerImgHolder.setImageResource(R.drawable.header_downarrow);
			boolHeaderSlide = true;
			// The whole arrow area, not just the image, takes the tap that opens or closes the
			// list.
			headerButtonHolder.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					updateHeaderView();

				}
			});
			headerButtonHolder.addView(headerImgHolder, headerImgParams);
			topHeaderHolder.addView(headerButtonHolder, headerButtonHolderParams);

			RelativeLayout.LayoutParams midHeaderParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, headerHeight);

			midHeaderHolder = new RelativeLayout(context);
			midHeaderHolder.setBackgroundColor(Color.DKGRAY);
			midHeaderHolder.setId(appObj.elementId());
			midHeaderHolder.setTag(1);
			// A tap highlights the row, stores its feed index and saves it, then schedules
			// setSlideInAnimation. Any pending one on the current handler is removed first, so
			// quick repeated taps apply only the last row's effect.
			midHeaderHolder.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					dataStoreObj.currentFeedIndex = Integer.parseInt(v.getTag().toString());
					v.setBackgroundColor(Color.LTGRAY);
					appObj.setAppPreferences();
					if (handler != null) {
						handler.removeCallbacks(setSlideInAnimation);
					}
					handler = new Handler();
					handler.postDelayed(setSlideInAnimation, 500);

				}
			});

			RelativeLayout.LayoutParams midHeaderImgParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			midHeaderImgParams.addRule(RelativeLayout.CENTER_IN_PARENT);

			midHeaderImgHolder = new ImageView(context);
			midHeaderHolder.addView(midHeaderImgHolder, midHeaderImgParams);

			headerHoldr.addView(midHeaderHolder, midHeaderParams);

			// A one-pixel strip at the row's bottom edge acts as a divider between rows.
			RelativeLayout.LayoutParams midHeaderDividerParam = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
			midHeaderDividerParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			RelativeLayout midHeaderDivHoldr = new RelativeLayout(context);
			midHeaderDivHoldr.setBackgroundColor(Color.parseColor("#666666"));
			midHeaderHolder.addView(midHeaderDivHoldr, midHeaderDividerParam);

			RelativeLayout.LayoutParams bottomHeaderParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, headerHeight);

			bottomHeaderHolder = new RelativeLayout(context);
			bottomHeaderHolder.setBackgroundColor(Color.DKGRAY);
			bottomHeaderHolder.setId(appObj.elementId());
			bottomHeaderHolder.setTag(2);
			bottomHeaderHolder.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dataStoreObj.currentFeedIndex = Integer.parseInt(v.getTag().toString());
					v.setBackgroundColor(Color.LTGRAY);
					appObj.setAppPreferences();
					if (handler != null) {
						handler.removeCallbacks(setSlideInAnimation);
					}
					handler = new Handler();
					handler.postDelayed(setSlideInAnimation, 500);

				}
			});

			bottomHeaderImgHolder = new ImageView(context);
			// Reuses the centered params built for the middle row's image.
			bottomHeaderHolder.addView(bottomHeaderImgHolder, midHeaderImgParams);

			headerHoldr.addView(bottomHeaderHolder, bottomHeaderParams);

			RelativeLayout.LayoutParams lastHeaderDividerParam = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
			lastHeaderDividerParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			RelativeLayout lastHeaderDivHoldr = new RelativeLayout(context);
			lastHeaderDivHoldr.setBackgroundColor(Color.parseColor("#666666"));
			bottomHeaderHolder.addView(lastHeaderDivHoldr, lastHeaderDividerParam);
			
			RelativeLayout.LayoutParams lastHeaderParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, headerHeight);

			lastHeaderHolder = new RelativeLayout(context);
			lastHeaderHolder.setBackgroundColor(Color.DKGRAY);
			lastHeaderHolder.setId(appObj.elementId());
			lastHeaderHolder.setTag(3);
			lastHeaderHolder.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dataStoreObj.currentFeedIndex = Integer.parseInt(v.getTag().toString());
					v.setBackgroundColor(Color.LTGRAY);
					appObj.setAppPreferences();
					if (handler != null) {
						handler.removeCallbacks(setSlideInAnimation);
					}
					handler = new Handler();
					handler.postDelayed(setSlideInAnimation, 500);

				}
			});

			lastHeaderImgHolder = new ImageView(context);
			lastHeaderHolder.addView(lastHeaderImgHolder, midHeaderImgParams);

			headerHoldr.addView(lastHeaderHolder, lastHeaderParams);

		}
		addView(headerHoldr);

	}

	/**
	 * Collapses to one row at once, without animation, and marks the list closed. It needs
	 * initialize to have run, because headerParams and headerHoldr are created there.
	 */
	public void initHeaderView() {
		boolHeaderSlide = false;
		headerParams.height = headerHeight;
		headerHoldr.setLayoutParams(headerParams);
	}

	// Using this method we generate the slide out header and slide in header according to the current state
	private void updateHeaderView() {
		// boolHeaderSlide true means open. Each toggle clears any click highlight on the rows and
		// uses a new Handler after removing slide runnables still queued on the earlier one.
		if (showDownList) {
			// Removing both slide runnables stops any loop still running, so two loops never
			// change the height at once.
			if (handler != null) {
				handler.removeCallbacks(slideOutHeader);
				handler.removeCallbacks(slideInHeader);
			}
			if (!boolHeaderSlide) {
				headerImgHolder.setImageResource(R.drawable.header_uparrow);
				boolHeaderSlide = true;
				midHeaderHolder.setBackgroundColor(Color.DKGRAY);
				bottomHeaderHolder.setBackgroundColor(Color.DKGRAY);
				lastHeaderHolder.setBackgroundColor(Color.DKGRAY);
				handler = new Handler();
				handler.postDelayed(slideOutHeader, 50);

			} else {
				headerImgHolder.setImageResource(R.drawable.header_downarrow);
				midHeaderHolder.setBackgroundColor(Color.DKGRAY);
				bottomHeaderHolder.setBackgroundColor(Color.DKGRAY);
				lastHeaderHolder.setBackgroundColor(Color.DKGRAY);
				boolHeaderSlide = false;
				handler = new Handler();
				handler.postDelayed(slideInHeader, 50);
			}
		}
	}
	//Updates headers on the basis of current Feed 
	public void updateHeaders() {

		// The top row shows the current feed, and the three rows show the other three in fixed
		// order (classic, imobile, hd, alt), skipping the current one. Each row's tag is set to
		// the feed it shows, so a tap selects that feed. For example, index 2 puts hd on top with
		// tag 2, and the rows get classic 0, imobile 1 and alt 3. Any index outside 0 to 3 leaves
		// every view unchanged.
		switch (dataStoreObj.currentFeedIndex) {
			case 0:
				topheaderImgHolder.setImageResource(R.drawable.header_classic_logo);
				topHeaderHolder.setTag(0);

				if (showDownList) {
					midHeaderImgHolder.setImageResource(R.drawable.header_imobile_logo);
					midHeaderHolder.setTag(1);

					bottomHeaderImgHolder.setImageResource(R.drawable.header_hd_logo);
					bottomHeaderHolder.setTag(2);
					
					lastHeaderImgHolder.setImageResource(R.drawable.header_alt_logo);
					lastHeaderHolder.setTag(3);
				}
				break;
			case 1:
				topheaderImgHolder.setImageResource(R.drawable.header_imobile_logo);
				topHeaderHolder.setTag(1);

				if (showDownList) {
					midHeaderImgHolder.setImageResource(R.drawable.header_classic_logo);
					midHeaderHolder.setTag(0);

					bottomHeaderImgHolder.setImageResource(R.drawable.header_hd_logo);
					bottomHeaderHolder.setTag(2);
					
					lastHeaderImgHolder.setImageResource(R.drawable.header_alt_logo);
					lastHeaderHolder.setTag(3);
				}
				break;
			case 2:
				topheaderImgHolder.setImageResource(R.drawable.header_hd_logo);
				topHeaderHolder.setTag(2);

				if (showDownList) {
					midHeaderImgHolder.setImageResource(R.drawable.header_classic_logo);
					midHeaderHolder.setTag(0);

					bottomHeaderImgHolder.setImageResource(R.drawable.header_imobile_logo);
					bottomHeaderHolder.setTag(1);
					
					lastHeaderImgHolder.setImageResource(R.drawable.header_alt_logo);
					lastHeaderHolder.setTag(3);
				}
				break;
			case 3:
				topheaderImgHolder.setImageResource(R.drawable.header_alt_logo);
				topHeaderHolder.setTag(3);

				if (showDownList) {
					midHeaderImgHolder.setImageResource(R.drawable.header_classic_logo);
					midHeaderHolder.setTag(0);

					bottomHeaderImgHolder.setImageResource(R.drawable.header_imobile_logo);
					bottomHeaderHolder.setTag(1);
					
					lastHeaderImgHolder.setImageResource(R.drawable.header_hd_logo);
					lastHeaderHolder.setTag(2);
				}
				break;
			default:

		}

	}

	/**
	 * Reports the open flag kept by updateHeaderView and initHeaderView.
	 */
	public boolean checkForSlide() {
		return boolHeaderSlide;
	}

	/**
	 * Only the exact string "DOWN" shows the down arrow; any other value, null included, shows the
	 * up arrow. headerImgHolder exists only when the drop-down list was built.
	 */
	public void setArrow(String string) {
		if ("DOWN".equals(string)) {
			headerImgHolder.setImageResource(R.drawable.header_downarrow);
		} else {
			headerImgHolder.setImageResource(R.drawable.header_uparrow);
		}

	}

}
