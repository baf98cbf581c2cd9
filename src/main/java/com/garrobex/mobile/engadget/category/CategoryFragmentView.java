/*
 * Shows one page of articles for a chosen topic, with the topic picked from a list of rows or from
 * a spinner, depending on which one the inflated layout holds. Topic lists reach updateTopics or
 * updateSpinnerTopics, which choose a feed URL and call loadFeed. loadFeed adds the page number
 * and starts a background task, and updateContent then takes an article list and an error code.
 * updateContent builds or reuses row views, fills the parallel thumbnail arrays and starts image
 * loading through loadThisImage. Next and Prev change pageNum and reload, while the error counters
 * and click flags let later clicks step past pages that failed to load.
 */
package com.garrobex.mobile.engadget.category;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.mobile.core.ads.AdMoveToContentContainer;
import com.garrobex.mobile.core.ads.AdView;
import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.engadget.Engadget;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.data.Article;
import com.garrobex.mobile.engadget.data.Category;
import com.garrobex.mobile.engadget.data.DataStore;
import com.garrobex.mobile.engadget.imageloader.ImageLoader;
import com.garrobex.mobile.engadget.storyview.StoryViewTablet;
import com.garrobex.mobile.engadget.utils.Consts;
import com.garrobex.mobile.engadget.utils.FeedData;
import com.garrobex.mobile.engadget.utils.UtilityMethods;
import com.garrobex.mobile.engadget.utils.metrics.MetricsAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryFragmentView extends Fragment {
	/**
	 * 1-based page number sent as postpage; setNextPrev hides Prev when it is 1.
	 */
	private int pageNum;
	private DataStore dataStoreObj;
	/**
	 * Index of the highlighted topic row or spinner item; onItemClick uses it to find the row to
	 * un-highlight.
	 */
	private int currSelection;
	private int thumbWidth;
	private int thumbHeight;
	private LinearLayout itemsHoldr;
	private LinearLayout articlesListHoldr;
	private RelativeLayout.LayoutParams thumbParams, relativeParams, layoutParams, descParams, authParams,
			descriptionParams, dateParams, titleParams, bottomLineParam;
	private ScrollView scrollHoldr;
	/**
	 * True when the inflated layout has no spinner (R.id.spin); this is decided from the layout,
	 * not from the device orientation.
	 */
	public boolean isLandscape;
	private String feedTitle;
	private Spinner topicSpinner;
	private List<Category> topics;
	private List<Article> articles;
	/**
	 * Saved feed choice read by updateTopics and updateSpinnerTopics under the keys feedUrl,
	 * feedTitle and currSelection; when null, the first topic or the spinner-selected topic is
	 * used.
	 */
	private HashMap<String, Object> info;
	private TextView title;
	private LinearLayout itemsListHoldr;
	private AdView mBottomAdView;
	ImageButton nextArrow;
	ImageButton prevArrow;

	private Engadget appObj;
	/**
	 * Parallel to listImgViews and to articles: slot i holds the sized thumbnail URL for row i, or
	 * an empty string when the article has none.
	 */
	private String[] listImgUrls;
	private ImageView[] listImgViews;

	/**
	 * View ids taken once from the application in onActivityCreated; thumbid, titleid,
	 * descriptionid and authorid anchor the RIGHT_OF and BELOW layout rules.
	 */
	int thumbid;
	int dateid;
	int titleid;
	int descriptionid;
	int descid;
	int authorid;
	int rowid;
	/**
	 * Feed index in use at the last loadFeed; onNewIntent reloads when the data store's index has
	 * moved away from it.
	 */
	private int prevFeedIndex;
	protected AsyncTask<String, Void, String> currentTask;
	private View v;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflates only once and keeps the result in v, so a re-created view hierarchy gets the
		// same views back, with the rows and listeners already attached.
		if (v == null)
			v = inflater.inflate(R.layout.topic_tablet, null);
		return v;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		MetricsAgent.pageview(Consts.FLURRY_ARTICLE_LIST_VIEW);

		isLandscape = (v.findViewById(R.id.spin) == null);
		pageNum = 1;

		appObj = (Engadget) getActivity().getApplication();
		dataStoreObj = appObj.dataStoreObj;

		// rowid is 0 only before the first allocation, so the ids survive repeated
		// onActivityCreated calls on the same instance.
		if (rowid == 0) {
			rowid = appObj.elementId();
			thumbid = appObj.elementId();
			dateid = appObj.elementId();
			titleid = appObj.elementId();
			descriptionid = appObj.elementId();
			authorid = appObj.elementId();
		}
		TextView topicsTitle = (TextView) v.findViewById(R.id.topic_headerText);
		topicsTitle.setVisibility(View.GONE);

		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		titleParams.topMargin = 10;
		titleParams.leftMargin = 10;
		titleParams.bottomMargin = 8;

		title = (TextView) v.findViewById(R.id.list_header);
		title.setVisibility(View.GONE);

		LinearLayout div = (LinearLayout) v.findViewById(R.id.divHoldr);
		if (isLandscape)
			div.setVisibility(View.GONE);

		scrollHoldr = (ScrollView) v.findViewById(R.id.base_scroll);
		itemsHoldr = (LinearLayout) v.findViewById(R.id.base_itemsHoldr);
		itemsListHoldr = (LinearLayout) v.findViewById(R.id.topicsHoldr);

		thumbWidth = getResources().getDimensionPixelSize(R.dimen.thumWidth);
		thumbHeight = getResources().getDimensionPixelSize(R.dimen.thumHeight);

		articlesListHoldr = (LinearLayout) v.findViewById(R.id.base_articlesListHoldr);

		nextArrow = (ImageButton) v.findViewById(R.id.nextArrow);
		prevArrow = (ImageButton) v.findViewById(R.id.prevArrow);
		nextArrow.setOnClickListener(onNextClick);
		prevArrow.setOnClickListener(onPrevClick);
		// setNextPrev sets the arrows' visibility directly, so it must run after both arrows are
		// looked up.
		setNextPrev();
		currSelection = 0;

		// A load starts only when shouldLoadFeed accepts the time of the last updateAll;
		// mLastUpdateTime is 0 before any load and after an offline attempt.
		if (UtilityMethods.shouldLoadFeed(getActivity(), mLastUpdateTime)) {
			updateAll();
		}

		((AdMoveToContentContainer) v.findViewById(R.id.base_moveToContent)).setTag("articleList.tableFooter");
		mBottomAdView = new AdView(getActivity(), "articleList", "bottom");
		mBottomAdView.setBackgroundResource(R.color.black);
		mBottomAdView.setScroll(scrollHoldr);
		LinearLayout adWrapper = (LinearLayout) v.findViewById(R.id.base_adWrapper);
		// Clears the wrapper first, so a reused view does not collect one more ad view on each
		// call.
		adWrapper.removeAllViews();
		adWrapper.addView(mBottomAdView);
	}

	/**
	 * Time of the last updateAll in milliseconds, kept at 0 when that call found no network.
	 */
	public long mLastUpdateTime = 0;

	@Override
	public void onResume() {
		super.onResume();
		// Puts the last non-empty list back into the shared data store. Rows pass only an index
		// when opened, so the shared list should be the one these rows were built from.
		if (articles != null && articles.size() > 0)
			dataStoreObj.articleList = articles;

		if (UtilityMethods.shouldLoadFeed(getActivity(), mLastUpdateTime)) {
			updateAll();
		}
	}

	View.OnClickListener onNextClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// ADD TRACKING TO REFLECT WHICH BUTTON WAS CLICKED
			Map<String, String> fArgs = new HashMap<String, String>();
			fArgs.put("SOURCE:", "ARTICLE NAV - NEXT");
			MetricsAgent.pageview(Consts.FLURRY_ARTICLE_LIST_VIEW, fArgs);
			// The flag tells updateContent which way to roll back if this load fails.
			boolNextClicked = true;
			// Steps one page forward plus any pages whose load failed since the last success.
			// Example: on page 1, a failed Next leaves nextErrorCount at 1 and pageNum at 1, so
			// the next click asks for 1+1+1 = 3.
			pageNum += 1;
			pageNum = pageNum + nextErrorCount;
			setNextPrev();
			loadFeed(appObj.isNetworkAvailable());
		}
	};

	View.OnClickListener onPrevClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// ADD TRACKING TO REFLECT WHICH BUTTON WAS CLICKED
			Map<String, String> fArgs = new HashMap<String, String>();
			fArgs.put("SOURCE:", "ARTICLE NAV - PREV");
			MetricsAgent.pageview(Consts.FLURRY_ARTICLE_LIST_VIEW, fArgs);
			boolPrevClicked = true;
			// Steps back past pages skipped by earlier failed Next clicks; updateContent sets
			// prevErrorCount only after such a skip succeeded.
			pageNum -= 1;
			pageNum = pageNum - prevErrorCount;
			setNextPrev();
			loadFeed(appObj.isNetworkAvailable());

		}
	};

	/**
	 * Next is shown on every call and hidden only later by updateContent. Prev is INVISIBLE on
	 * page 1, which keeps its space in the layout.
	 */
	private void setNextPrev() {
		nextArrow.setVisibility(View.VISIBLE);

		if (pageNum == 1) {
			prevArrow.setVisibility(View.INVISIBLE);
		} else {
			prevArrow.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Without extras it falls back to the article feed for the data store's current index, with an
	 * empty title. String.equalsIgnoreCase returns false for a null feedUrl, so the first call
	 * reloads.
	 */
	protected void onNewIntent(Intent intent) {

		Bundle extras = intent.getExtras();
		String newFeedUrl = "";
		if (extras != null) {
			newFeedUrl = extras.getString("feedUrl");
			feedTitle = extras.getString("feedTitle");
		} else {
			newFeedUrl = FeedData.articlesFeed[dataStoreObj.currentFeedIndex];
			feedTitle = "";
		}
		feedTitle = feedTitle.toUpperCase();

		if (!newFeedUrl.equalsIgnoreCase(feedUrl) || prevFeedIndex != dataStoreObj.currentFeedIndex) {
			// Any pending load is cancelled before switching, and paging and click flags restart
			// at page 1 of the new feed.
			cancelTask();
			feedUrl = newFeedUrl;
			title.setText(feedTitle);

			pageNum = 1;
			setNextPrev();
			boolPrevClicked = false;
			boolNextClicked = false;

			loadFeed(appObj.isNetworkAvailable());
		}
	}

	private void loadFeed(boolean update) {
		// Recorded before the request so onNewIntent can tell whether the store's feed index has
		// changed since.
		prevFeedIndex = dataStoreObj.currentFeedIndex;
		// The list stays hidden until updateContent makes it visible again; after an error on page
		// 1 it stays hidden.
		itemsHoldr.setVisibility(View.INVISIBLE);
		try {
			String pageUrl = feedUrl;
			title.setText(feedTitle);
			// Example: pageNum 2 turns a URL with no query into ...?postpage=2, and one with a '?'
			// after its first character into ...&postpage=2.
			if (pageUrl.indexOf('?') > 0) {
				pageUrl = pageUrl + "&postpage=" + pageNum;
			} else {
				pageUrl = pageUrl + "?postpage=" + pageNum;
			}
			new LoadArticleFragmentTask(this, update).execute(pageUrl);

		} catch (Throwable t) {
			// Any throwable from building the URL or starting the task is logged, not rethrown; a
			// null feedUrl ends up here, and the list then stays hidden.
			if (t != null && !StringUtil.isNullOrEmpty(t.getMessage()))
				Log.e("Engadget MainRSS", t.getMessage(), t);
			t.printStackTrace();
		}
	}

	/**
	 * Failed Next attempts since the last successful load; onNextClick adds it to step over the
	 * pages that failed.
	 */
	int nextErrorCount = 0;
	/**
	 * Number of pages skipped forward by the last successful Next; onPrevClick subtracts it.
	 */
	int prevErrorCount = 0;
	/**
	 * Set by any failed load and cleared only by a successful load that followed a Next click.
	 */
	boolean boolFeedError = false;
	boolean boolNextClicked;
	boolean boolPrevClicked;

	/**
	 * Both dialog listeners close the dialog and then finish the host activity.
	 */
	DialogInterface.OnClickListener networkListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			dialog.cancel();
			getActivity().finish();
		}
	};

	DialogInterface.OnClickListener quitListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			dialog.cancel();
			getActivity().finish();
		}
	};

	// Updates the article list using the contents of the input list.
	protected void updateContent(List<Article> artcle, int errCode) {
		// Results that arrive after the fragment is detached are dropped without any change.
		if (getActivity() != null) {
			if (errCode > 0 || artcle == null) {

				if (!((Engadget) Engadget.sContext).isNetworkAvailable()) {
					Log.e("Connection Error", "No Result");
					Toast.makeText(getActivity().getBaseContext(), "Your device is not connected", Toast.LENGTH_SHORT)
							.show();
				} else {
					Log.e("Error", "Articles are temporarily unavailable.");
					Toast.makeText(getActivity().getBaseContext(), "Articles are temporarily unavailable.",
							Toast.LENGTH_SHORT).show();
				}
				// Loading hid the list. On later pages the previous page's rows show again, while
				// on page 1 there is nothing to fall back to, so it stays hidden.
				if (pageNum > 1) {
					itemsHoldr.setVisibility(View.VISIBLE);
				}
				boolFeedError = true;
				// Undoes the page change of the failed click. Next: from page 1, page 2 fails,
				// nextErrorCount becomes 1 and pageNum 2-1 = 1. Prev: pageNum moves back up by 1
				// plus prevErrorCount, e.g. from 1 to 3 when prevErrorCount is 1.
				if (boolNextClicked) {
					boolNextClicked = false;
					nextErrorCount++;
					pageNum = pageNum - nextErrorCount;
				} else if (boolPrevClicked) {
					boolPrevClicked = false;
					pageNum += 1 + prevErrorCount;
				}
				setNextPrev();
			} else {
				// boolNextClicked is still set here after a successful Next, and both click flags
				// are cleared once it has been read. prevErrorCount becomes 1 only when this success follows a
				// failed Next. Prev from page 3 then asks for 3-1-1 = 1, stepping over the failed
				// page 2.
				if (boolFeedError && boolNextClicked) {
					boolFeedError = false;
					prevErrorCount = nextErrorCount;
				} else {
					prevErrorCount = 0;
				}
				boolNextClicked = false;
				boolPrevClicked = false;
				// Any success clears the Next skip count, after prevErrorCount has copied it.
				if (nextErrorCount > 0) {
					nextErrorCount = 0;
				}

				// An empty result leaves the previous list in articles and in the store.
				if (artcle.size() > 0) {
					articles = artcle;
					dataStoreObj.articleList = articles;
				}
				// An empty page means the end was passed: pageNum steps back one (never below 1),
				// Next is hidden and the earlier rows show again.
				if (artcle.size() == 0) {
					if (pageNum > 1)
						pageNum -= 1;
					setNextPrev();
					nextArrow.setVisibility(View.INVISIBLE);
					itemsHoldr.setVisibility(View.VISIBLE);
				} else {

					// A page shorter than 20 articles is taken as the last one, so Next is hidden.
					if (artcle.size() < 20) {
						nextArrow.setVisibility(View.INVISIBLE);
					}
					// listImgViews is null only before the first non-empty result. So the shared
					// layout params are built once and rows are created from scratch, while later
					// results reuse rows.
					if (listImgViews == null) {

						itemsHoldr.setVisibility(View.VISIBLE);

						// Built once per fragment; the RIGHT_OF and BELOW rules point at the ids
						// allocated in onActivityCreated.
						bottomLineParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 2);
						bottomLineParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

						thumbParams = new RelativeLayout.LayoutParams(thumbWidth, thumbHeight);
						thumbParams.addRule(RelativeLayout.CENTER_VERTICAL);

						titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						titleParams.addRule(RelativeLayout.RIGHT_OF, thumbid);
						titleParams.leftMargin = 10;

						descriptionParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						descriptionParams.addRule(RelativeLayout.BELOW, titleid);
						descriptionParams.addRule(RelativeLayout.RIGHT_OF, thumbid);
						descriptionParams.leftMargin = 10;

						relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						relativeParams.addRule(RelativeLayout.BELOW, descriptionid);
						relativeParams.addRule(RelativeLayout.RIGHT_OF, thumbid);
						relativeParams.leftMargin = 10;

						authParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						authParams.addRule(RelativeLayout.BELOW, descriptionid);
						authParams.addRule(RelativeLayout.RIGHT_OF, thumbid);
						authParams.topMargin = 2;
						authParams.leftMargin = 10;
						authParams.rightMargin = 10;

						dateParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						dateParams.addRule(RelativeLayout.BELOW, descriptionid);
						dateParams.addRule(android.widget.RelativeLayout.RIGHT_OF, authorid);
						dateParams.topMargin = 2;
						dateParams.leftMargin = 10;

						layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						layoutParams.topMargin = 5;
						layoutParams.topMargin = 5;
						// Both arrays must be sized before createArticleRow, which writes slot i
						// of each.
						listImgViews = new ImageView[articles.size()];
						listImgUrls = new String[articles.size()];
						for (int i = 0; i < articles.size(); i++) {
							RelativeLayout row = createArticleRow(i);
							articlesListHoldr.addView(row, layoutParams);
						}

					} else {
						ImageView view;
						// Fresh arrays sized to the new list. Rows beyond it are hidden, not
						// removed, so a longer list later can reuse them.
						listImgViews = new ImageView[articles.size()];
						listImgUrls = new String[articles.size()];
						// hides rows left over from a longer list
						if (articles.size() < articlesListHoldr.getChildCount()) {
							for (int i = articles.size(); i < articlesListHoldr.getChildCount(); i++) {
								((RelativeLayout) articlesListHoldr.getChildAt(i)).setVisibility(View.GONE);
							}
						}
						for (int i = 0; i < articles.size(); i++) {
							// Row i keeps the tag i from createArticleRow, so onArticleClick still
							// gets the right index after reuse.
							RelativeLayout row = (RelativeLayout) articlesListHoldr.getChildAt(i);
							if (row != null && row.getVisibility() == View.GONE)
								row.setVisibility(View.VISIBLE);
							// A null row means this list is longer than any earlier one, so a new
							// row is appended.
							if (row == null) {
								row = createArticleRow(i);
								articlesListHoldr.addView(row, layoutParams);
								view = (ImageView) row.findViewById(R.id.thumb);

							} else {
								view = (ImageView) row.findViewById(R.id.thumb);
								// reset
								view.setBackgroundResource(R.drawable.article_thumb);
								view.setImageBitmap(null);

								TextView title = (TextView) row.findViewById(R.id.title);
								title.setText(articles.get(i).getTitle());

								TextView description = (TextView) row.findViewById(R.id.desc);

								String descriptionString = articles.get(i).getDescription();
								// Strips every tag from '<' to the next '>', then leading
								// newlines; e.g. "<p>\nHello</p>" becomes "\nHello" and then
								// "Hello".
								descriptionString = StringUtil.isNullOrEmpty(descriptionString) ? "" : descriptionString.replaceAll("\\<[^>]*>",
										"");
								while (descriptionString.length() > 0 && descriptionString.charAt(0) == '\n') {
									descriptionString = descriptionString.substring(1, descriptionString.length());
								}

								description.setText(descriptionString);

								TextView authorTextView = (TextView) row.findViewById(R.id.auth);
								authorTextView.setText("By " + articles.get(i).getAuthor());

								TextView date = (TextView) row.findViewById(R.id.date);
								date.setText(articles.get(i).getDate());

							}
							listImgViews[i] = view;
							listImgUrls[i] = removeThumbnailTextFromUrl(articles.get(i).getThumbUrl());
						}
					}
					// indx is the shared cursor of loadThisImage and must restart at 0 for each
					// new list.
					indx = 0;
					loadThisImage();
					itemsHoldr.setVisibility(View.VISIBLE);
					// Each new page starts at the top of the scroll view.
					if (scrollHoldr != null)
						scrollHoldr.scrollTo(0, 0);
				}
			}
		}
	}

	/**
	 * Fills slot i of listImgViews and listImgUrls, so both arrays must already hold at least i+1
	 * slots. The tag i is the index that onArticleClick passes on.
	 */
	private RelativeLayout createArticleRow(int i) {

		RelativeLayout row = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.articlerow, null);
		row.setTag(i);
		ImageView view = null;

		view = (ImageView) row.findViewById(R.id.thumb);
		view.setPadding(5, 10, 5, 10);

		TextView title = (TextView) row.findViewById(R.id.title);
		title.setText(articles.get(i).getTitle());

		TextView description = (TextView) row.findViewById(R.id.desc);
		String descriptionString = articles.get(i).getDescription();
		// A null or empty description shows as an empty string; otherwise the same tag and
		// leading-newline stripping as in updateContent applies.
		if (!StringUtil.isNullOrEmpty(descriptionString)) {
			descriptionString = descriptionString.replaceAll("\\<[^>]*>", "");
			while (descriptionString.length() > 0 && descriptionString.charAt(0) == '\n') {
				descriptionString = descriptionString.substring(1, descriptionString.length());
			}
			description.setText(descriptionString);
		} else
			description.setText("");

		TextView authorTextView = (TextView) row.findViewById(R.id.auth);
		authorTextView.setText("By " + articles.get(i).getAuthor());
		authorTextView.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.authorPadding), 5);

		TextView date = (TextView) row.findViewById(R.id.date);
		date.setText(articles.get(i).getDate());

		row.setOnClickListener(onArticleClick);
		row.setPadding(10, 10, 10, 0);

		listImgViews[i] = view;
		listImgUrls[i] = removeThumbnailTextFromUrl(articles.get(i).getThumbUrl());

		return row;
	}

	/**
	 * Swaps the first "_thumbnail" for the thumb slot's pixel size; with 120 by 90,
	 * "a_thumbnail.jpg" becomes "a_120x90.jpg". Null or empty input gives "", which loadThisImage
	 * skips.
	 */
	private String removeThumbnailTextFromUrl(String url) {
		return StringUtil.isNullOrEmpty(url) ? "" : url.replaceFirst("_thumbnail", "_" + thumbWidth + "x"
				+ thumbHeight);
	}

	/**
	 * Row-list variant of topic loading. With saved info, the feed, title and selection come from
	 * it; otherwise the first topic is used, which needs a non-empty list. Each topic gets a row
	 * tagged with its index, and then the chosen feed loads with the given update flag.
	 */
	protected void updateTopics(List<Category> topcs, int errCode, boolean update) {

		if (errCode > 0 || topcs == null) {
			if (!((Engadget) Engadget.sContext).isNetworkAvailable()) {
				Log.e("Connection Error", "No Result");
				Toast.makeText(getActivity().getBaseContext(), "Your device is not connected", Toast.LENGTH_SHORT)
						.show();
			} else {
				Log.e("Error", "Articles are temporarily unavailable.");
				Toast.makeText(getActivity().getBaseContext(), "Articles are temporarily unavailable.",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			topics = topcs;
			dataStoreObj.topics = topics;

			if (info != null) {
				feedUrl = (String) info.get("feedUrl");
				feedTitle = (String) info.get("feedTitle");
				currSelection = (Integer) info.get("currSelection");
			} else {
				feedUrl = String.valueOf(topics.get(0).getLink());
				feedTitle = String.valueOf(topics.get(0).getTitle());
				currSelection = 0;
			}
			feedTitle = feedTitle.toUpperCase();
			RelativeLayout.LayoutParams divParam = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, 1);
			divParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			// Old rows are removed first so reloading topics does not duplicate them, and row i
			// matches topic index i for onItemClick.
			itemsListHoldr.removeAllViews();
			for (int i = 0; i < topics.size(); i++) {
				RelativeLayout row = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.topic_row,
						null);
				if (i == currSelection) {
					row.setBackgroundResource(R.color.white);
				} else {
					row.setBackgroundResource(R.color.lightestgrey);
				}

				row.setTag(i);
				TextView tv = (TextView) row.findViewById(R.id.topic_name);
				tv.setText(topics.get(i).getTitle());
				row.setOnClickListener(onItemClick);

				itemsListHoldr.addView(row);
			}

			loadFeed(update);

		}
	}

	View.OnClickListener onItemClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A new topic starts at page 1 with both skip counts cleared, so skips from the old
			// topic do not carry over.
			pageNum = 1;
			nextErrorCount = 0;
			prevErrorCount = 0;
			setNextPrev();
			// currSelection still holds the old index here, so this finds the row to un-highlight
			// before currSelection is overwritten below.
			RelativeLayout prev = (RelativeLayout) itemsListHoldr.getChildAt(currSelection);
			prev.setBackgroundResource(R.color.lightestgrey);
			prev.invalidate();
			// pressed
			RelativeLayout clickedRow = (RelativeLayout) v;
			clickedRow.setBackgroundResource(R.color.white);
			clickedRow.invalidate();

			// The tag set in updateTopics is the topic's index.
			currSelection = Integer.parseInt(clickedRow.getTag().toString());

			updateArticles(currSelection);

		}
	};

	AdapterView.OnItemSelectedListener spinListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> spinner, View v, int pos, long id) {
			// Spinner variant: the picked position sets the feed and title, and paging restarts at
			// page 1 with cleared skip counts.
			String url = String.valueOf(topics.get(pos).getLink());
			feedUrl = url;
			feedTitle = String.valueOf(topics.get(topicSpinner.getSelectedItemPosition()).getTitle());
			feedTitle = feedTitle.toUpperCase();
			title.setText(feedTitle);
			currSelection = pos;
			pageNum = 1;
			nextErrorCount = 0;
			prevErrorCount = 0;
			setNextPrev();
			loadFeed(appObj.isNetworkAvailable());

		}

		// With no selection the first topic's feed loads; the title is still read from the
		// spinner's current position.
		public void onNothingSelected(AdapterView<?> spinner) {
			String url = String.valueOf(topics.get(0).getLink());
			pageNum = 1;
			nextErrorCount = 0;
			prevErrorCount = 0;
			feedUrl = url;
			feedTitle = String.valueOf(topics.get(topicSpinner.getSelectedItemPosition()).getTitle());
			feedTitle = feedTitle.toUpperCase();
			title.setText(feedTitle);
			setNextPrev();
			loadFeed(appObj.isNetworkAvailable());
		}
	};
	View.OnClickListener onArticleClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			RelativeLayout clickedRow = (RelativeLayout) v;
			openThisArticle(Integer.parseInt(clickedRow.getTag().toString()));

		}
	};

	/**
	 * Spinner variant of updateTopics: topic titles fill the spinner, the listener is attached,
	 * and the saved or currently selected topic's feed loads. With saved info the spinner is also
	 * moved to the saved index.
	 */
	protected void updateSpinnerTopics(List<Category> topcs, int errCode) {

		if (errCode > 0 || topcs == null) {
			if (!((Engadget) Engadget.sContext).isNetworkAvailable()) {
				Log.e("Connection Error", "No Result");
				Toast.makeText(getActivity().getBaseContext(), "Your device is not connected", Toast.LENGTH_SHORT)
						.show();
			} else {
				Log.e("Error", "Articles are temporarily unavailable.");
				Toast.makeText(getActivity().getBaseContext(), "Articles are temporarily unavailable.",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			topics = topcs;
			dataStoreObj.topics = topics;
			String[] topicNames = new String[topics.size()];

			for (int i = 0; i < topics.size(); i++) {
				topicNames[i] = topics.get(i).getTitle();
			}

			topicSpinner = (Spinner) v.findViewById(R.id.spin);

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_dropdown_item_1line, topicNames);
			topicSpinner.setAdapter(adapter);
			topicSpinner.setOnItemSelectedListener(spinListener);

			if (info != null) {
				feedUrl = (String) info.get("feedUrl");
				feedTitle = (String) info.get("feedTitle");
				currSelection = (Integer) info.get("currSelection");
				topicSpinner.setSelection(currSelection);
			} else {
				// Without saved info the spinner's current position chooses the feed; after a
				// fresh non-empty adapter this is index 0.
				feedUrl = String.valueOf(topics.get(topicSpinner.getSelectedItemPosition()).getLink());
				feedTitle = String.valueOf(topics.get(topicSpinner.getSelectedItemPosition()).getTitle());
			}
			feedTitle = feedTitle.toUpperCase();

			loadFeed(appObj.isNetworkAvailable());
		}

	}

	/**
	 * Cursor over listImgViews and listImgUrls; updateContent resets it to 0 before calling
	 * loadThisImage.
	 */
	int indx;

	/**
	 * Walks each slot from indx to the end and starts a download for each URL that is not the
	 * empty string. It recurses once per slot, so the call depth grows with the row count.
	 */
	protected void loadThisImage() {
		if (indx < listImgViews.length) {
			if (listImgUrls[indx] != "") {
				String img_url = listImgUrls[indx];
				downloadCategoryTabletImage(listImgViews[indx], img_url);

				indx++;
				loadThisImage();
			} else {
				indx++;
				loadThisImage();
			}

		}
	}

	private void downloadCategoryTabletImage(final ImageView iv, final String thumbImageUrl) {

		if (StringUtil.isNullOrEmpty(thumbImageUrl) || iv == null)
			return;

		ImageLoader.Listener imageLoaderListener = new ImageLoader.Listener() {
			@Override
			public void onResult(String requestUrl, final Bitmap b) {
				// The bitmap is applied only when the view still waits for this URL (its tag),
				// compared ignoring case, so a late reply cannot overwrite a reused row.
				if (requestUrl != null && requestUrl.equalsIgnoreCase((String) iv.getTag()) && iv != null) {
					iv.setBackgroundDrawable(new BitmapDrawable(b));
				}
			}
		};
		// Clears the old bitmap and tags the view with the new URL before the request, so the
		// check in onResult compares against this request.
		iv.setBackgroundResource(0);
		iv.setTag(thumbImageUrl);
		ImageLoader.load(thumbImageUrl, imageLoaderListener);
	}

	/**
	 * cancel(true) also interrupts the task's thread if it is running; exceptions are printed, not
	 * rethrown.
	 */
	protected void cancelTask() {
		if (currentTask != null) {
			try {
				currentTask.cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Passes the row index as a String extra named selectedIndex, not as an int.
	 */
	private void openThisArticle(int indx) {
		HashMap<String, String> fArgs = new HashMap<String, String>();
		fArgs.put("SOURCE:", "ARTICLE LIST");
		MetricsAgent.pageview(Consts.FLURRY_STORY_VIEW, fArgs);

		Intent viewArticle = new Intent(getActivity(), StoryViewTablet.class);
		viewArticle.putExtra("selectedIndex", String.valueOf(indx)); // sets the current article's index
		startActivity(viewArticle);

	}

	// Loads the article feed based on the selection made in the topic list.
	private void updateArticles(int indx) {
		feedUrl = String.valueOf(topics.get(indx).getLink());
		feedTitle = String.valueOf(topics.get(indx).getTitle());
		feedTitle = feedTitle.toUpperCase();
		loadFeed(appObj.isNetworkAvailable());
	}

	/**
	 * Returns false for every key, BACK included, so the event is never consumed here.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		Boolean retVal = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			retVal = false;
		}
		return retVal;
	}

	/**
	 * Current feed URL without the postpage parameter; set by topic selection or onNewIntent and
	 * read by loadFeed.
	 */
	String feedUrl;

	/**
	 * Stamps mLastUpdateTime, or resets it to 0 when no network is present, then starts
	 * LoadFeedFragmentTask on the category feed for the data store's current feed index. The
	 * network state is also passed to the task as its update flag.
	 */
	public void updateAll() {
		mLastUpdateTime = System.currentTimeMillis();

		boolean update = ((Engadget) Engadget.sContext).isNetworkAvailable();
		if (!update)
			mLastUpdateTime = 0;

		new LoadFeedFragmentTask(CategoryFragmentView.this, update).execute(FeedData.categoryFeed[dataStoreObj.currentFeedIndex]);
	}
}
