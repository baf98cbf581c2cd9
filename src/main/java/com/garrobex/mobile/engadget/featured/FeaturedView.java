/*
 * Activity that shows a paged list of articles for the selected feed, plus a swipeable gallery of
 * featured stories with five position indicators that appear only on page one. Loading a page
 * shows a progress dialog and starts a background task on a URL carrying the page number.
 * updateContent takes a loaded list and an error code, then builds or reuses the rows, starts
 * thumbnail downloads one at a time through loadThisImage and, on page one, requests the featured
 * feed, which updateGalleryContent turns into the gallery. pageNum, the click flags and the error
 * counters together let the arrows step over pages that failed to load. The feed index in the
 * shared DataStore is rechecked on resume and after header animations; a change resets to page one
 * and reloads.
 */
package com.garrobex.mobile.engadget.featured;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.mobile.core.ads.AdFactory;
import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.engadget.Engadget;
import com.garrobex.mobile.engadget.EngadgetActivity;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.data.Article;
import com.garrobex.mobile.engadget.data.DataStore;
import com.garrobex.mobile.engadget.gallery.CustGallery;
import com.garrobex.mobile.engadget.header.HeaderBar;
import com.garrobex.mobile.engadget.interfaces.ActivityInterface;
import com.garrobex.mobile.engadget.utils.Consts;
import com.garrobex.mobile.engadget.utils.FeedData;
import com.garrobex.mobile.engadget.utils.UtilityMethods;
import com.garrobex.mobile.engadget.utils.adapter.WebGalleryAdapter;
import com.garrobex.mobile.engadget.utils.metrics.MetricsAgent;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FeaturedView extends EngadgetActivity implements ActivityInterface {

	private LinearLayout mainHoldr;
	private ScrollView scrollHoldr;
	private LinearLayout indicatorHoldr;
	private List<Article> articles, featuredArticles;
	private String[] listImgUrls;
	private LinearLayout articlesListHoldr;
	private LinearLayout galleryBG;
	private CustGallery galleryView;
	private RelativeLayout adHoldr;
	private RelativeLayout itemsHoldr;
	private int thumbWidth;
	private int galleryImgHeight;
	private WebGalleryAdapter galleryAdapter;
	private ImageView[] listImgViews;

	private Engadget appObj;
	private DataStore dataStoreObj;
	private TextView featuredDesc;
	private HeaderBar headerHoldr;
	int screenWidth;
	/**
	 * Static, so it is shared by every instance of this activity in the process. It turns false
	 * after the first non-empty list is shown, which lets a later widget launch reuse the stored
	 * list.
	 */
	private static Boolean isFirstTime = true;
	private String isFromWidget, titleFromWidget;
	private int pageNum;

	// Animating Progress Dialog
	ProgressDialog dialog;
	/**
	 * Holds only the most recently started thumbnail download; cancelTask cancels that one when
	 * the feed changes.
	 */
	protected AsyncTask<String, Void, Bitmap> currentTask;
	/**
	 * indx is the next list position whose thumbnail loadThisImage will fetch; updateContent
	 * resets it to zero for each new page.
	 */
	int indx, thumbid, descid, dateid, rowid;
	RelativeLayout topStories;
	ImageView header;
	ImageButton nextArrow, prevArrow;

	/**
	 * Metrics sessions run between onStart and onStop and use the application context.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		MetricsAgent.start(getApplicationContext());
	}

	@Override
	protected void onStop() {
		super.onStop();
		MetricsAgent.stop(getApplicationContext());
	}

	/**
	 * Any exception thrown while the base class restores saved view state is swallowed, so
	 * creation goes on with whatever was restored.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		try {
			super.onRestoreInstanceState(savedInstanceState);
		} catch (Exception ex) {
			// Do Nothing
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.featuredview);

		// Every new instance starts on page one; setNextPrev at the end of onCreate relies on this
		// to show the gallery block.
		pageNum = 1;

		appObj = (Engadget) this.getApplication();
		dataStoreObj = appObj.dataStoreObj;
		appObj.featuredViewObj = this;

		// Screen width and gallery height are folded into the resize path built in
		// updateGalleryContent.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		galleryImgHeight = getResources().getDimensionPixelSize(R.dimen.featuredImgHeight);

		adHoldr = new RelativeLayout(this);
		headerHoldr = new HeaderBar(this, this, appObj, dataStoreObj, true, true);

		FrameLayout fl = (FrameLayout) findViewById(R.id.headerbar);
		fl.addView(headerHoldr);
		headerHoldr.updateHeaders();

		scrollHoldr = (ScrollView) findViewById(R.id.featuredScroll);
		itemsHoldr = (RelativeLayout) findViewById(R.id.itemsHoldr);
		topStories = (RelativeLayout) findViewById(R.id.topStoriesTitle);
		// Tints the section title by feed index; indexes above 3 keep the layout's own background.
		// onResume and updateFeed repeat the same table.
		switch (dataStoreObj.currentFeedIndex) {
		case 0:
			topStories.setBackgroundColor(0xFF20B3DE);
			break;
		case 1:
			topStories.setBackgroundColor(0xFFED008C);
			break;
		case 2:
			topStories.setBackgroundColor(0xFFC23325);
			break;
		case 3:
			topStories.setBackgroundColor(0xFFA6E643);
			break;

		default:
			break;
		}
		galleryBG = (LinearLayout) findViewById(R.id.galleryBG);
		galleryView = (CustGallery) findViewById(R.id.galleryView);
		galleryView.setVerticalFadingEdgeEnabled(false);
		featuredDesc = (TextView) findViewById(R.id.featuredDesc);
		indicatorHoldr = (LinearLayout) findViewById(R.id.indicatorHoldr);
		// Must run after indicatorHoldr is found, because it adds the indicator squares into it.
		initIndicators();

		TextView headerTxt = (TextView) findViewById(R.id.headerTxt);
		headerTxt.setText("LATEST POSTS");
		articlesListHoldr = (LinearLayout) findViewById(R.id.articlesListHoldr);
		LinearLayout footerLayout = (LinearLayout) findViewById(R.id.footerLayout_ref);
		nextArrow = (ImageButton) findViewById(R.id.nextArrow);
		prevArrow = (ImageButton) findViewById(R.id.prevArrow);

		nextArrow.setOnClickListener(onNextClick);
		prevArrow.setOnClickListener(onPrevClick);

		// AD HOLDER
		adHoldr.setBackgroundColor(0xAAFF0000);

		// Remembering the feed shown now lets onResume and updateFeed detect a channel change
		// later.
		feedIndex = dataStoreObj.currentFeedIndex;

		RelativeLayout.LayoutParams containerLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		containerLayout.addRule(RelativeLayout.BELOW, footerLayout.getId());
		isFromWidget = getIntent().getStringExtra("com.garrobex.mobile.engadget.tabview.IS_FROM_WIDGET");
		titleFromWidget = getIntent().getStringExtra("com.garrobex.mobile.engadget.tabview.ARTICLE_TITLE");

		// A normal launch always loads the feed. A widget launch reuses the stored list only when
		// an earlier instance has already shown one and that list holds the widget's title. The
		// code -111 is below zero, so updateContent treats the stored list as a success and opens
		// the matching article.
		if (isFromWidget.equals("false")) {
			loadFeed();
		} else {

			if (!isFirstTime) {

				if (dataStoreObj.articleList != null && titleFromWidget != null) {
					Boolean isCached = checkForCache(dataStoreObj.articleList, titleFromWidget);
					if (isCached) {

						this.updateContent(dataStoreObj.articleList, -111);
					} else {

						loadFeed();
					}
				}
			} else {
				loadFeed();
			}
		}
		setNextPrev();
	}

	/**
	 * Next is always made visible here; updateContent hides it afterwards when a page is short or
	 * empty. Later pages remove the gallery block with GONE so the list moves up, but keep the
	 * indicator row's space with INVISIBLE.
	 */
	private void setNextPrev() {
		nextArrow.setVisibility(View.VISIBLE);
		if (pageNum == 1) {
			prevArrow.setVisibility(View.INVISIBLE);
			galleryView.setVisibility(View.VISIBLE);
			galleryBG.setVisibility(View.VISIBLE);
			featuredDesc.setVisibility(View.VISIBLE);
			indicatorHoldr.setVisibility(View.VISIBLE);
			topStories.setVisibility(View.VISIBLE);
		} else {
			prevArrow.setVisibility(View.VISIBLE);
			galleryView.setVisibility(View.GONE);
			galleryBG.setVisibility(View.GONE);
			featuredDesc.setVisibility(View.GONE);
			indicatorHoldr.setVisibility(View.INVISIBLE);
			topStories.setVisibility(View.GONE);
		}
	}

	private void initIndicators() {
		// Draws five 9dp squares separated by four gap views; the tags indicator0 to indicator4
		// are what highlightThis looks up.
		int sqWidth = UtilityMethods.dipsToPixels(this, 9);
		RelativeLayout.LayoutParams squareParams = new RelativeLayout.LayoutParams(sqWidth, sqWidth);
		RelativeLayout.LayoutParams squareGapParams = new RelativeLayout.LayoutParams(5, 9);
		RelativeLayout squareBox, squareBoxGap;
		for (int i = 0; i < 5; i++) {
			squareBox = new RelativeLayout(indicatorHoldr.getContext());
			squareBox.setTag("indicator" + i);
			squareBox.setId(appObj.elementId());
			squareBox.setBackgroundColor(0x77FFFFFF);
			squareBox.setPadding(5, 0, 5, 0);
			// One params object is shared by all five squares, so these margins apply to each of
			// them.
			squareParams.setMargins(5, 0, 5, 0);
			indicatorHoldr.addView(squareBox, squareParams);
			if (i < 4) {
				squareBoxGap = new RelativeLayout(indicatorHoldr.getContext());
				squareBoxGap.setId(appObj.elementId());
				indicatorHoldr.addView(squareBoxGap, squareGapParams);
			}
		}
	}

	/**
	 * Lights the square for the given gallery position and dims the one lit before, unless it is
	 * the same square; with prevIndx at -1 the first call dims nothing. Example: selecting 2 and
	 * then 4 lights indicator4 and returns indicator2 to the faint color.
	 */
	private void highlightThis(int indx) {
		RelativeLayout squareBox = (RelativeLayout) indicatorHoldr.findViewWithTag("indicator" + indx);
		squareBox.setBackgroundColor(0xFFFFFFFF);
		if (prevIndx != indx && prevIndx != -1) {
			squareBox = (RelativeLayout) indicatorHoldr.findViewWithTag("indicator" + prevIndx);
			squareBox.setBackgroundColor(0x77FFFFFF);
		}
		prevIndx = indx;
	}

	int prevIndx = -1;
	/**
	 * nextErrorCount counts consecutive failed pages met while moving forward, and next clicks add
	 * it to step past them. After a success, prevErrorCount takes that count so a previous click
	 * steps back past the same pages.
	 */
	int nextErrorCount = 0, prevErrorCount = 0;
	/**
	 * Set by the arrow handlers just before loadFeed and cleared by updateContent, so a result can
	 * tell which direction produced it.
	 */
	boolean boolNextClicked, boolPrevClicked;
	/**
	 * Set by any failed load; only a success that follows a next click clears it.
	 */
	boolean boolFeedError = false;
	int feedIndex;

	@Override
	protected void onResume() {
		super.onResume();

		// A different feed index means the channel changed while this screen was away. The pending
		// thumbnail download is cancelled, the headers are refreshed and page one of the new feed
		// is loaded.
		if (feedIndex != dataStoreObj.currentFeedIndex) {
			cancelTask();
			feedIndex = dataStoreObj.currentFeedIndex;

			switch (dataStoreObj.currentFeedIndex) {
			case 0:
				topStories.setBackgroundColor(0xFF20B3DE);
				break;
			case 1:
				topStories.setBackgroundColor(0xFFED008C);
				break;
			case 2:
				topStories.setBackgroundColor(0xFFC23325);
				break;
			case 3:
				topStories.setBackgroundColor(0xFFA6E643);
				break;

			default:
				break;
			}

			headerHoldr.updateHeaders();
			pageNum = 1;
			setNextPrev();
			loadFeed();
		} else {
			// Puts this screen's list back into the shared store; articles is still null if no
			// page has loaded yet.
			dataStoreObj.articleList = articles;
		}
		if (headerHoldr.checkForSlide()) {
			headerHoldr.setArrow("DOWN");
			headerHoldr.initHeaderView();
		}

		AdFactory.INSTANCE.get("latest_tab_articleslist").pageView();
	}

	/**
	 * Same channel-change handling as onResume, minus the header refresh; it does nothing while
	 * the index is unchanged.
	 */
	private void updateFeed() {
		if (feedIndex != dataStoreObj.currentFeedIndex) {
			cancelTask();
			feedIndex = dataStoreObj.currentFeedIndex;

			switch (dataStoreObj.currentFeedIndex) {
			case 0:
				topStories.setBackgroundColor(0xFF20B3DE);
				break;
			case 1:
				topStories.setBackgroundColor(0xFFED008C);
				break;
			case 2:
				topStories.setBackgroundColor(0xFFC23325);
				break;
			case 3:
				topStories.setBackgroundColor(0xFFA6E643);
				break;

			default:
				break;
			}

			pageNum = 1;
			setNextPrev();
			loadFeed();
		}
	}

	/**
	 * Hides the list and shows a modal dialog that updateContent cancels; scrolling to the top
	 * makes a new page start at its first row.
	 */
	private void loadFeed() {
		itemsHoldr.setVisibility(View.INVISIBLE);
		dialog = ProgressDialog.show(this, "", "Loading. Please wait...");
		scrollHoldr.scrollTo(0, 0);

		try {
			// The page number is appended as postpage, joined with & when the feed address already
			// has a query and with ? otherwise; page 3 of an address with no query gets
			// ?postpage=3.
			String feedURL = FeedData.articlesFeed[dataStoreObj.currentFeedIndex];
			if (feedURL.indexOf("?") >= 0) {
				feedURL = feedURL + "&postpage=" + pageNum;
			} else {
				feedURL = feedURL + "?postpage=" + pageNum;
			}
			final String finalFeedURL = feedURL;
			// The task receives the current network state along with this activity.
			final LoadFeedTask lfft = new LoadFeedTask(FeaturedView.this, appObj.isNetworkAvailable());
			lfft.execute(finalFeedURL);
		} catch (Throwable t) {
			if ((t != null) && (!StringUtil.isNullOrEmpty(t.getMessage()))) {
				Log.e("Engadget MainRSS", t.getMessage(), t);
			}
			t.printStackTrace();
		}
	}

	/**
	 * Hides the gallery and its caption until updateGalleryContent fills them; the featured
	 * address gets no page parameter because only page one shows the gallery.
	 */
	private void loadFeatured() {
		try {
			galleryView.setVisibility(View.INVISIBLE);
			featuredDesc.setVisibility(View.INVISIBLE);
			String feedURL = FeedData.featuredFeed[dataStoreObj.currentFeedIndex];

			final LoadFeaturedFeedTask lfft = new LoadFeaturedFeedTask(FeaturedView.this, appObj.isNetworkAvailable());
			lfft.execute(feedURL);
		} catch (Throwable t) {
			if ((t != null) && (!StringUtil.isNullOrEmpty(t.getMessage()))) {
				Log.e("Engadget MainRSS", t.getMessage(), t);
			}
			t.printStackTrace();
		}
	}

	/**
	 * A code of zero or below counts as success. The list is stored locally and in the shared
	 * store, and each enclosure address gets a resize path in front of it; for example, a
	 * 480-pixel screen with a 200-pixel gallery gives 480x200.
	 */
	protected void updateGalleryContent(List<Article> artcle, int errCode) {
		if (errCode <= 0) {
			featuredArticles = artcle;
			dataStoreObj.featuredList = featuredArticles;

			LinkedList<String> iList = new LinkedList<String>();
			String dims;
			for (int i = 0; i < featuredArticles.size(); i++) {
				dims = "http://cdn.example/dims-global/dims3/GLOB/resize/" + screenWidth + "x" + galleryImgHeight
						+ "/90/";

				iList.add(dims + featuredArticles.get(i).getEnclosure());
			}
			// Listeners are attached only on the first successful load, while no adapter exists
			// yet; later loads just swap the adapter. Both listeners read the gallery's selected
			// position, not the callback's position argument.
			if (galleryAdapter == null) {
				galleryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						int index = galleryView.getSelectedItemPosition();
						openFeaturedArticle(index);
					}
				});
				galleryView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						int index = galleryView.getSelectedItemPosition();

						updateDescription(index);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
			}

			galleryAdapter = new WebGalleryAdapter(FeaturedView.this, iList);
			galleryView.setAdapter(galleryAdapter);

			featuredDesc.setVisibility(View.VISIBLE);
			galleryView.setVisibility(View.VISIBLE);

			// On page one, thumbnail loading starts only here, after the gallery is filled,
			// because updateContent defers to loadFeatured on that page.
			loadThisImage();
		} else {
			// The toast text depends on the network state at this moment; the gallery stays
			// hidden.
			if (!((Engadget) Engadget.sContext).isNetworkAvailable()) {
				Log.e("Connection Error", "No Result");
				Toast.makeText(this.getBaseContext(), "Your device is not connected", Toast.LENGTH_SHORT).show();
			} else {
				Log.e("Error", "Articles are temporarily unavailable.");
				Toast.makeText(this.getBaseContext(), "Articles are temporarily unavailable.", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Sends the index as a string with isFeatured true, where openThisArticle sends false.
	 */
	public void openFeaturedArticle(int indx) {
		MetricsAgent.pageview(Consts.FLURRY_FEATURED_VIEW);
		Intent viewArticle = new Intent(this, com.garrobex.mobile.engadget.storyview.StoryView.class);
		viewArticle.putExtra("selectedIndex", String.valueOf(indx));
		viewArticle.putExtra("isFeatured", true);
		startActivity(viewArticle);
	}

	/**
	 * index must be valid for featuredArticles; the caption shows the truncated title and the
	 * matching indicator is lit.
	 */
	private void updateDescription(int index) {
		featuredDesc.setText(featuredArticles.get(index).getTruncTitle());

		highlightThis(index);
	}

	protected void updateContent(List<Article> artcle, int errCode) {
		if ((errCode <= 0 && artcle != null)) {

			// Only a success that follows failed next clicks hands the skipped count to
			// prevErrorCount; any other success clears it. Example: page 2 fails after a next
			// click, so pageNum returns to 1. The next click then asks for page 3, and when that
			// page loads prevErrorCount becomes 1, so a previous click goes back to page 1.
			if (boolFeedError && boolNextClicked) {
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

			// An empty list leaves the earlier articles in place, both here and in the shared
			// store.
			if (artcle.size() > 0) {
				articles = artcle;
				dataStoreObj.articleList = articles;
			}

			// An empty page marks the end of the feed. The page number steps back, never below 1,
			// and Next is hidden.
			if (artcle.size() == 0) {
				if (pageNum > 1)
					pageNum--;
				setNextPrev();
				nextArrow.setVisibility(View.INVISIBLE);
				itemsHoldr.setVisibility(View.VISIBLE);
				try {
					if (dialog != null && dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (IllegalArgumentException ex) {
				}
			} else {

				// A page with fewer than 20 items is treated as the last one.
				if (artcle.size() < 20) {
					nextArrow.setVisibility(View.INVISIBLE);
				}
				Integer articleIndex = -1;

				// First page ever shown: one row per article is inflated and tagged with its
				// position, and onItemClick parses that tag back into an index. A row whose title
				// matches the widget title, ignoring case, becomes the article to open.
				if (listImgViews == null) {
					itemsHoldr.setVisibility(View.VISIBLE);
					thumbWidth = getResources().getDimensionPixelSize(R.dimen.listThumWidth);
					listImgViews = new ImageView[articles.size()];
					listImgUrls = new String[articles.size()];

					for (int i = 0; i < articles.size(); i++) {
						RelativeLayout row = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.storyrow, null);
						row.setTag(i);

						ImageView thumb = (ImageView) row.findViewById(R.id.thumb);
						TextView desc = (TextView) row.findViewById(R.id.listdesc);

						if (articles.get(i).getTitle().equalsIgnoreCase(titleFromWidget)) {
							articleIndex = i;
						}

						desc.setText(articles.get(i).getTitle());

						TextView date = (TextView) row.findViewById(R.id.listdate);
						date.setText(articles.get(i).getDate());

						row.setOnClickListener(onItemClick);

						articlesListHoldr.addView(row);

						listImgViews[i] = thumb;
						listImgUrls[i] = articles.get(i).getThumbUrl();
					}
				} else {

					// Later pages reuse the existing rows. Extra rows are hidden, hidden rows are
					// shown again and only missing rows are inflated, so row tags keep matching
					// positions.
					listImgViews = new ImageView[articles.size()];
					listImgUrls = new String[articles.size()];

					if (articles.size() < articlesListHoldr.getChildCount()) {
						for (int i = articles.size(); i < articlesListHoldr.getChildCount(); i++) {
							articlesListHoldr.getChildAt(i).setVisibility(View.GONE);
						}
					}

					for (int i = 0; i < articles.size(); i++) {
						// A null child means there are fewer rows than articles, so a new row is
						// inflated and appended.
						if ((articlesListHoldr.getChildAt(i) == null) || (articlesListHoldr.getChildAt(i) instanceof RelativeLayout)) {
							RelativeLayout row = (RelativeLayout) articlesListHoldr.getChildAt(i);
							if ((row != null) && (row.getVisibility() == View.GONE)) {
								row.setVisibility(View.VISIBLE);
							}
							ImageView thumb;

							if (row == null) {
								row = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.storyrow, null);
								row.setTag(i);

								thumb = (ImageView) row.findViewById(R.id.thumb);
								TextView desc = (TextView) row.findViewById(R.id.listdesc);

								if (articles.get(i).getTitle().equalsIgnoreCase(titleFromWidget)) {
									articleIndex = i;
								}

								desc.setText(articles.get(i).getTitle());

								TextView date = (TextView) row.findViewById(R.id.listdate);
								date.setText(articles.get(i).getDate());

								row.setOnClickListener(onItemClick);
								row.setPadding(10, 0, 10, 0);
								articlesListHoldr.addView(row);
							} else {
								thumb = (ImageView) row.findViewById(R.id.thumb);

								// A reused row whose thumbnail background is gone gets the
								// placeholder back and loses its old bitmap.
								if (thumb.getBackground() == null) {
									thumb.setBackgroundResource(R.drawable.article_thumb);
									thumb.setImageBitmap(null);
								}
								TextView desc = (TextView) row.findViewById(R.id.listdesc);

								desc.setText(articles.get(i).getTitle());

								TextView date = (TextView) row.findViewById(R.id.listdate);
								date.setText(articles.get(i).getDate());
							}

							listImgViews[i] = thumb;
							listImgUrls[i] = articles.get(i).getThumbUrl();
						}
					}
				}

				// Thumbnails for the new page are fetched from the first row onward.
				indx = 0;

				// Page one loads the featured feed first, and thumbnails start once the gallery is
				// built; later pages start thumbnails at once.
				if (pageNum == 1) {
					loadFeatured();
				} else {
					loadThisImage();
				}
				isFirstTime = false;

				// A widget launch with a matching title opens that article, which also cancels the
				// dialog; with no match, only the dialog is cancelled.
				if (isFromWidget.equalsIgnoreCase("true")) {
					if (articleIndex != -1) {
						openThisArticle(articleIndex);
					} else {
						try {
							if (dialog != null && dialog.isShowing()) {
								dialog.cancel();
							}
						} catch (IllegalArgumentException ex) {
							// Activity destroyed before our dialog could be
							// dismissed
						}
					}
				} else {
					try {
						if (dialog != null && dialog.isShowing()) {
							dialog.cancel();
						}
					} catch (IllegalArgumentException ex) {
						// Activity destroyed before our dialog could be
						// dismissed
					}
				}
				// Clears the widget flag, so later pages, refreshes and channel changes do not
				// reopen the widget's article.
				isFromWidget = "false";
				itemsHoldr.setVisibility(View.VISIBLE);

				AdFactory.INSTANCE.get("latest_tab_articleslist").pageView();
			}
		} else {
			// After a failure the list stays hidden on page one, but on later pages it is shown
			// again, since the previous page's rows are still in it.
			if (!((Engadget) Engadget.sContext).isNetworkAvailable()) {
				Log.e("Connection Error", "No Result");
				Toast.makeText(this.getBaseContext(), "Your device is not connected", Toast.LENGTH_SHORT).show();
			} else {
				Log.e("Error", "Articles are temporarily unavailable.");
				Toast.makeText(this.getBaseContext(), "Articles are temporarily unavailable.", Toast.LENGTH_SHORT)
						.show();
			}
			if (pageNum > 1) {
				itemsHoldr.setVisibility(View.VISIBLE);
			}
			boolFeedError = true;
			// Undoes the next click's step and widens the skip: with pageNum 2 and no earlier
			// failures, nextErrorCount becomes 1 and pageNum returns to 1.
			if (boolNextClicked) {
				boolNextClicked = false;
				nextErrorCount++;
				pageNum -= nextErrorCount;

			} else if (boolPrevClicked) {
				// A failure undoes the click's step back.
				boolPrevClicked = false;
				pageNum = pageNum + 1 + prevErrorCount;
			}

			try {
				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
				}
			} catch (IllegalArgumentException ex) {
			}
			setNextPrev();
		}
	}

	/**
	 * Scans the whole list for a title equal to the widget title, ignoring case and skipping null
	 * articles and titles; a null or empty list yields false.
	 */
	protected Boolean checkForCache(List<Article> artcleList, String titleFromWidget) {
		Boolean isCache = false;

		if (artcleList != null && artcleList.size() > 0) {
			for (int i = 0; i < artcleList.size(); i++) {

				Article art = artcleList.get(i);
				if (art != null) {
					String title = art.getTitle();
					if (title != null && title.equalsIgnoreCase(titleFromWidget)) {
						isCache = true;
					}
				}

			}
		}

		return isCache;
	}

	/**
	 * Steps forward one page plus the number of consecutive failed pages; for example, pageNum 1
	 * with nextErrorCount 1 requests page 3.
	 */
	View.OnClickListener onNextClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			boolNextClicked = true;
			pageNum++;
			pageNum = pageNum + nextErrorCount;

			setNextPrev();
			loadFeed();
		}
	};

	/**
	 * Steps back one page plus prevErrorCount, the number of pages skipped on the way forward.
	 */
	View.OnClickListener onPrevClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			boolPrevClicked = true;

			pageNum--;
			pageNum = pageNum - prevErrorCount;

			setNextPrev();
			loadFeed();
		}
	};

	/**
	 * Each call starts at most one download, for the row at indx, and then advances indx. A row
	 * with an empty thumbnail address is skipped by recursing to the next row. Once indx reaches
	 * the row count, the call does nothing.
	 */
	protected void loadThisImage() {
		if (indx < listImgViews.length) {
			if (!"".equals(listImgUrls[indx])) {
				// Square thumbnail path sized by thumbWidth, for example 100x100 when thumbWidth
				// is 100, followed by the article's own thumbnail address.
				String img_url = "http://cdn.example/dims-global/dims3/GLOB/thumbnail/" + thumbWidth + "x"
						+ thumbWidth + "/100/" + listImgUrls[indx];

				currentTask = new DownloadImg(this, listImgViews[indx]).execute(img_url);
				indx++;
			} else {
				indx++;

				loadThisImage();
			}
		}
	}

	/**
	 * Cancels only the latest download, interrupting it if it is running; an exception from cancel
	 * is printed and ignored.
	 */
	protected void cancelTask() {
		if (currentTask != null) {
			try {
				currentTask.cancel(true);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Each row carries its list position as a tag, and that position becomes the index sent to the
	 * story screen.
	 */
	View.OnClickListener onItemClick = new View.OnClickListener() {
		public void onClick(View v) {
			RelativeLayout clickedRow = (RelativeLayout) v;

			openThisArticle(Integer.parseInt(clickedRow.getTag().toString()));
		}
	};

	/**
	 * Records a story view with the latest tab as source and starts the story screen with
	 * isFeatured and isFromWidget both false. It then cancels the loading dialog, which matters
	 * when updateContent calls this during a widget launch.
	 */
	public void openThisArticle(int indx) {
		Map<String, String> fArgs = new HashMap<String, String>();
		fArgs.put("SOURCE:", "LATEST TAB");
		MetricsAgent.pageview(Consts.FLURRY_STORY_VIEW, fArgs);
		Intent viewArticle = new Intent(this, com.garrobex.mobile.engadget.storyview.StoryView.class);
		viewArticle.putExtra("selectedIndex", String.valueOf(indx));
		viewArticle.putExtra("isFeatured", false);
		viewArticle.putExtra("isFromWidget", false);
		startActivity(viewArticle);
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
			}
		} catch (IllegalArgumentException ex) {
			// Activity destroyed before our dialog could be dismissed
		}
	}

	/**
	 * Same launch as openThisArticle, but with the widget as metrics source and isFromWidget true;
	 * the dialog is left alone.
	 */
	public void openArticleFromWidget(int indx) {
		Map<String, String> fArgs = new HashMap<String, String>();
		fArgs.put("SOURCE:", "WIDGET");
		MetricsAgent.pageview(Consts.FLURRY_STORY_VIEW, fArgs);
		Intent viewArticle = new Intent(this, com.garrobex.mobile.engadget.storyview.StoryView.class);
		viewArticle.putExtra("selectedIndex", String.valueOf(indx));
		viewArticle.putExtra("isFeatured", false);
		viewArticle.putExtra("isFromWidget", true);
		startActivity(viewArticle);
	}

	@Override
	public void callFromHeader(String option) {
		if (option.equals("REFRESH")) {
			Map<String, String> fArgs = new HashMap<String, String>();
			fArgs.put("Source", "LATEST TAB");
			MetricsAgent.pageview(Consts.FLURRY_HEADER_REFRESH, fArgs);
			loadFeed();
		} else if (option.equals("ANIMFINISHED")) {
			String channel = "";
			if (dataStoreObj.currentFeedIndex == DataStore.MAIN_FEED) {
				channel = "Engadget";
			} else if (dataStoreObj.currentFeedIndex == DataStore.MOBILE_FEED) {
				channel = "iMobile";
			} else if (dataStoreObj.currentFeedIndex == DataStore.HD_FEED) {
				channel = "HD";
			}

			Map<String, String> fArgs = new HashMap<String, String>();
			fArgs.put("Channel", channel);
			MetricsAgent.pageview(Consts.FLURRY_HEADER_CHANNEL_CHANGE, fArgs);
			updateFeed();
		}
	}

}
