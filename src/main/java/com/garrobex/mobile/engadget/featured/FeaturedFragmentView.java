/*
 * A tablet fragment that shows three things for the selected feed: a paged list of articles, a
 * featured gallery with five indicator squares, and a most-commented panel that is visible only in
 * landscape. onStart, onResume and the next/previous arrows all lead to loadFeed, which starts
 * background tasks for the current page and for the most-commented list. updateContent takes a
 * fetched article page or an error code, then builds or reuses the list rows. On page 1 it goes on
 * to loadFeatured, and updateGalleryContent then fills the gallery. Both paths end in
 * loadThisImage, which walks the row thumbnails through the shared listImgViews, listImgUrls and
 * indx cursor. The article lists are also published to dataStoreObj for the story screen.
 */
package com.garrobex.mobile.engadget.featured;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.garrobex.mobile.engadget.data.Article;
import com.garrobex.mobile.engadget.data.DataStore;
import com.garrobex.mobile.engadget.gallery.CustGallery;
import com.garrobex.mobile.engadget.header.HeaderBar;
import com.garrobex.mobile.engadget.imageloader.ImageLoader;
import com.garrobex.mobile.engadget.mostcommented.CommentStoryData;
import com.garrobex.mobile.engadget.storyview.StoryViewTablet;
import com.garrobex.mobile.engadget.utils.Consts;
import com.garrobex.mobile.engadget.utils.FeedData;
import com.garrobex.mobile.engadget.utils.UtilityMethods;
import com.garrobex.mobile.engadget.utils.adapter.WebGalleryTabletAdapter;
import com.garrobex.mobile.engadget.utils.metrics.MetricsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FeaturedFragmentView extends Fragment {

	/**
	 * Display width in pixels, read in onActivityCreated.
	 */
	int screenWidth;
	/**
	 * 1-based page of the article feed, appended to the feed URL as postpage. Arrow clicks, failed
	 * loads and empty pages all adjust it.
	 */
	private int pageNum;
	private Resources res;
	/**
	 * Time of the last loadFeed call in milliseconds. It is set back to 0 when the network is
	 * unavailable, and it is passed to UtilityMethods.shouldLoadFeed.
	 */
	public long mLastUpdateTime=0;

	private Engadget appObj;
	private DataStore dataStoreObj;
	/**
	 * The last non-empty page of articles. Rows, thumbnails and click indexes all refer to this
	 * list.
	 */
	private List<Article> articles;
	public List<Article> mostCommentedStory;
	private List<Article> featuredArticles;

	private WebGalleryTabletAdapter galleryAdapter;
	private CustGallery galleryView;
	private TextView featuredDesc;
	private LinearLayout indicatorHoldr;

	ImageButton nextArrow, prevArrow;

	public View mainView;

	protected AsyncTask<String, Void, Bitmap> currentTask;

	private static Boolean isFirstTime=true;
	private RelativeLayout itemsHoldr, activityHoldr;
	public static final int THUMB_WIDTH_PIXELS = 200;
	public static final int THUMB_HEIGHT_PIXELS = 140;

	private LinearLayout articlesListHoldr, galleryBG, mainHoldr;
	private ScrollView scrollHoldr;
	private Integer articleIndex;

	private RelativeLayout.LayoutParams titleParams, thumbParams, descriptionParams, bottomLineParam, relativeParams, dateParams, layoutParams, authParams;
	int titleid, thumbid, rowid, descriptionid, authorid, dateid;
	private ViewGroup.LayoutParams scrollParams;
	/**
	 * A fallback height that onActivityCreated replaces with the featuredImgHeight dimension.
	 */
	private int galleryImgHeight = 181;
	private RelativeLayout adHoldr;
	AdView mBottomAdView = null;
	private int thumbWidth,  thumbHeight;
	private String isFromWidget, titleFromWidget;
	
	
	/**
	 * Most-commented entries. update() reads the first five by position, and openArticle picks one
	 * by the tag index.
	 */
	public List<CommentStoryData> data;
	private List<TextView> commentNumList, descList;
	private List<ImageView> imgList;
	/**
	 * Comment count of data's first entry, used as the 100% mark in getBoxWidth.
	 */
	private int maxComments;
	private List<RelativeLayout> boxes;
	private List<Integer> colors;
	/**
	 * Width unit for the most-commented boxes: the longer screen side divided by the lowerHalf
	 * weight sum.
	 */
	private int viewW;
	
	private View mostCommented;
	ImageView header;
	private HeaderBar headerHoldr;

	static final String COMMENT_URL = "http://www.news.example/ipad/most-commented/5";
	/**
	 * Each description view is tagged with its position in update(), so the tag selects the
	 * matching data entry for the detail request.
	 */
	View.OnClickListener openArticle = new View.OnClickListener() {
		public void onClick(View v) {
			ParseMostCommentedRest t = new ParseMostCommentedRest(FeaturedFragmentView.this, data.get((Integer)v.getTag()), ((Engadget) Engadget.sContext).isNetworkAvailable());
			t.execute();
		}
	};

	/**
	 * Reloads only when shouldLoadFeed allows it, given the last load time. It then resets the
	 * arrows and shows or hides the most-commented panel for the current orientation.
	 * MetricsAgent.start is paired with the stop in onStop.
	 */
	@Override
	public void onStart()
	{
		super.onStart();

		if(UtilityMethods.shouldLoadFeed(getActivity(), mLastUpdateTime))
			loadFeed();
		setNextPrev();

		MetricsAgent.start(getActivity().getApplicationContext());
		if(getActivity() != null)
			updateMostcommented(getActivity().getResources().getConfiguration().orientation);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		MetricsAgent.stop(getActivity().getApplicationContext());
	}

	/**
	 * The inflated hierarchy is cached in mainView, so a later call returns the same views instead
	 * of inflating a new set. onActivityCreated then looks its children up again.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (mainView == null)
			mainView = inflater.inflate(R.layout.featured_tablet_view, container, false);

		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// Every activity creation starts the list back at the first page.
		pageNum = 1;
		res = getResources();
		appObj = (Engadget) getActivity().getApplication();
		dataStoreObj = appObj.dataStoreObj;

		// Registers the host activity with the application object so it can be reached from there.
		appObj.featuredViewObj = getActivity();

		screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		galleryImgHeight = getResources().getDimensionPixelSize(R.dimen.featuredImgHeight);

		adHoldr = new RelativeLayout(getActivity());

		mainHoldr = (LinearLayout) mainView;

		thumbWidth = getResources().getDimensionPixelSize(R.dimen.thumWidth);
		thumbHeight = getResources().getDimensionPixelSize(R.dimen.thumHeight);

		((FrameLayout)mainView.findViewById(R.id.headerbar)).setVisibility(View.GONE);

		scrollHoldr = (ScrollView)mainView.findViewById(R.id.featuredScroll);
		itemsHoldr = (RelativeLayout)mainView.findViewById(R.id.itemsHoldr);

		// The title bar gets one fixed color for each feed index from 0 to 3. Any other index
		// leaves its color as it was.
		topStories = (RelativeLayout)mainView.findViewById(R.id.topStoriesTitle);
		switch(	dataStoreObj.currentFeedIndex){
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
		}

		galleryBG = (LinearLayout)mainView.findViewById(R.id.galleryBG);
		galleryView = (CustGallery)mainView.findViewById(R.id.galleryView);
		galleryView.setVerticalFadingEdgeEnabled(false);
		featuredDesc = (TextView)mainView.findViewById(R.id.featuredDesc);

		// Indicator squares are added only on the first pass. If mainView is reused,
		// indicatorHoldr is already set, which prevents a second set of five squares.
		if (indicatorHoldr == null) {
			indicatorHoldr = (LinearLayout)mainView.findViewById(R.id.indicatorHoldr);
			initIndicators();
		}
		
		((TextView)mainView.findViewById(R.id.headerTxt)).setText("LATEST POSTS");
		articlesListHoldr = (LinearLayout)mainView.findViewById(R.id.articlesListHoldr);

		LinearLayout footerLayout = (LinearLayout)mainView.findViewById(R.id.footerLayout_ref);

		nextArrow = (ImageButton) mainView.findViewById(R.id.nextArrow);
		prevArrow = (ImageButton) mainView.findViewById(R.id.prevArrow);

		nextArrow.setOnClickListener(onNextClick);
		prevArrow.setOnClickListener(onPrevClick);

		adHoldr.setBackgroundColor(0xAAFF0000);

		// Records which feed this fragment has loaded, so onResume can detect that the selected
		// feed changed.
		feedIndex = dataStoreObj.currentFeedIndex;

		((AdMoveToContentContainer)mainView.findViewById(R.id.moveToContent)).setTag("articleList.tableFooter");
		RelativeLayout.LayoutParams containerLayout;
		containerLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		containerLayout.addRule(RelativeLayout.BELOW, footerLayout.getId());

		// The bottom ad is given the scroll view it belongs to.
		mBottomAdView = new AdView(getActivity(), "articleList", "bottom");
		mBottomAdView.setBackgroundResource(R.color.black);
		mBottomAdView.setScroll(scrollHoldr);

		LinearLayout layout = (LinearLayout)mainView.findViewById(R.id.adWrapper);
		// initCommented must run before update(), because it creates the view lists that update
		// indexes.
		initCommented();

		isFromWidget = getActivity().getIntent().getStringExtra("com.garrobex.mobile.engadget.tabview.IS_FROM_WIDGET");
		titleFromWidget = getActivity().getIntent().getStringExtra("com.garrobex.mobile.engadget.tabview.ARTICLE_TITLE");
		isFromWidget="false";
		titleFromWidget="";
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		updateMostcommented(newConfig.orientation);
	}

	/**
	 * Landscape shows the most-commented panel; every other orientation hides it.
	 */
	private void updateMostcommented(int orientation){
		if(orientation == Configuration.ORIENTATION_LANDSCAPE){
			showMostCommented();
		}else{
			hideMostCommented();
		}
	}

	/**
	 * Initial call to init arrays, etc.  
	 */
	public void initCommented(){
		mostCommented = mainView.findViewById(R.id.mostcommented);
		
		int screenSize;
		
		// The height and width are compared so that the longer side is used whatever the current
		// orientation is. This makes viewW the same in portrait and landscape.
		screenSize = getActivity().getWindowManager().getDefaultDisplay().getHeight();
		int h = screenSize;
		int screenSizeHeight = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		int w = screenSizeHeight;
		
		if(h > w)
			screenSize = h;
		else
			screenSize = w;
		
		float sum = ((LinearLayout)mainView.findViewById(R.id.lowerHalf)).getWeightSum();
		// The weight sum is cast to int before dividing. For example, 1280 pixels with a sum of 4
		// gives viewW = 320.
		viewW = screenSize/(int)sum;
		commentNumList = new ArrayList<TextView>();
		descList = new ArrayList<TextView>();
		imgList = new ArrayList<ImageView>();
		colors = new ArrayList<Integer>();
		// Colors are matched to boxes by position: spot1 uses the first color, spot5 the last.
		colors.add(R.color.red2);
		colors.add(R.color.orange);
		colors.add(R.color.yellow);
		colors.add(R.color.green);
		colors.add(R.color.blue);

		boxes = new ArrayList<RelativeLayout>();
		boxes.add((RelativeLayout)mainView.findViewById(R.id.spot1));
		boxes.add((RelativeLayout)mainView.findViewById(R.id.spot2));
		boxes.add((RelativeLayout)mainView.findViewById(R.id.spot3));
		boxes.add((RelativeLayout)mainView.findViewById(R.id.spot4));
		boxes.add((RelativeLayout)mainView.findViewById(R.id.spot5));

		// After this loop, position i in commentNumList, descList and imgList refers to the views
		// inside box i.
		for(RelativeLayout container : boxes){
			addViewsToList(container);
		}

	}

	public void addViewsToList(View parent){
		commentNumList.add((TextView)parent.findViewById(R.id.comment_num));
		descList.add((TextView)parent.findViewById(R.id.text));
		imgList.add((ImageView)parent.findViewById(R.id.img));
	}

	/**
	 * The width is interpolated between 50% and 100% of (viewW - 50) by the ratio
	 * comments/maxComments, with a floor of viewW/2 + 80. For example, with viewW 400 and
	 * maxComments 100, 50 comments gives 0.75 × 350 = 262, which is raised to the floor of 280.
	 * 100 comments gives 350.
	 */
	public int getBoxWidth(int comments){
		int w;
		float percentage = (float)comments/(float)maxComments;
		double maxMin = .5;
		w = (int)((percentage + (1-percentage)*maxMin)*(viewW-50));
		if(w <= (viewW/2)+80)
			w = (viewW/2)+80;
		return w;
	}

	public void update(){
		
		// This branch needs at least five entries in data. Widths are scaled against the first
		// entry's count.
		if(data != null){
			maxComments = data.get(0).getComments();
			for(int i = 0; i < 5; i++){

				CommentStoryData currentData = data.get(i);

				commentNumList.get(i).setText(String.valueOf(currentData.getComments()));
				TextView desc = descList.get(i);
				RelativeLayout.LayoutParams params1;
				params1 = (RelativeLayout.LayoutParams)desc.getLayoutParams();
				// Each later box is made 20 pixels narrower than its scaled width, so the boxes
				// form a staggered stack.
				params1.width = getBoxWidth(currentData.getComments())-(i*20);
				desc.setMinimumWidth(300);
				desc.setLayoutParams(params1);
				desc.setText(currentData.getTitle());
				// The tag holds the position, which openArticle uses to find the entry.
				desc.setTag(i);
				desc.setBackgroundDrawable(createStateList(colors.get(i)));
				desc.setOnClickListener(openArticle);
				imgList.get(i).setVisibility(View.VISIBLE);
			}
		}
		else{
			// With no data yet, the list is requested from COMMENT_URL with refresh enabled.
			ParseMostCommented t = new ParseMostCommented(this, true);
			t.execute(COMMENT_URL);
		}
	}

	/**
	 * The pressed state uses a darker version of the color, made by clearing the top bit of each
	 * RGB channel. Alpha is kept because the mask's upper byte is all ones. For example,
	 * 0xFFFF8000 becomes 0xFF7F0000. The state-list order matters, because the first matching
	 * state wins. Pressed is listed before enabled, so a press shows the dark color.
	 */
	public Drawable createStateList(int colorId) {
		int[] STATE_PRESSED = { android.R.attr.state_pressed};
		int[] STATE_ENABLED = { android.R.attr.state_enabled};

		int c = res.getColor(colorId);
		c = c & ~0x808080;
		ColorDrawable darkColor = new ColorDrawable(c);

		StateListDrawable draw = new StateListDrawable();

		draw.addState(STATE_PRESSED, darkColor);
		draw.addState(STATE_ENABLED, res.getDrawable(colorId));

		return draw;
	}

	ProgressDialog dialog;

	/**
	 * Called when the user clicks an article from the most commented list
	 */
	public void openCommentArticle(){

		Map<String, String> fArgs = new HashMap<String, String>();
		fArgs.put("SOURCE:", "LATEST TAB");
		MetricsAgent.pageview(Consts.FLURRY_STORY_VIEW, fArgs);
		// The story screen reads mostCommentedList from the shared data store, so the list must be
		// stored before the activity starts. Index 0 then selects its first entry.
		dataStoreObj.mostCommentedList = mostCommentedStory;
		Intent viewArticle = new Intent(getActivity(), StoryViewTablet.class);
		viewArticle.putExtra("selectedIndex", String.valueOf(0));
		viewArticle.putExtra("isFeatured", false);
		viewArticle.putExtra("isFromWidget", false);
		viewArticle.putExtra("isFromComment", true);
		startActivity(viewArticle);
		// The cancel is guarded because Android throws IllegalArgumentException when a dialog's
		// window is no longer attached. The same guard appears wherever the dialog is closed.
		try{
			if(dialog != null && dialog.isShowing()) {
				dialog.cancel();
			}
		}catch(IllegalArgumentException e){}
	}


	/**
	 * The step skips over pages that failed before. For example, if page 3 failed, nextErrorCount
	 * is 1 and pageNum is back at 2, so the next click jumps to page 4. The flag tells
	 * updateContent which direction to roll back if this load fails.
	 */
	View.OnClickListener onNextClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {

			boolNextClicked = true;
			pageNum = pageNum + 1;

			pageNum = pageNum + nextErrorCount;
			setNextPrev();
			loadFeed();
		}
	};


	/**
	 * The step also skips back over pages that were skipped going forward. For example, if page 3
	 * was skipped and pageNum is 4, prevErrorCount is 1, so the click moves to page 2.
	 */
	View.OnClickListener onPrevClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			boolPrevClicked = true;

			pageNum = pageNum - 1;
			pageNum = pageNum - prevErrorCount;
			setNextPrev();
			loadFeed();
		}
	};

	/**
	 * The next arrow is shown here on every call, and updateContent hides it later if the page
	 * turns out to be the last. The previous arrow is hidden only on page 1.
	 */
	private void setNextPrev() {

		nextArrow.setVisibility(View.VISIBLE);
		if (pageNum == 1)
			prevArrow.setVisibility(View.INVISIBLE);
		else
			prevArrow.setVisibility(View.VISIBLE);

	}
	boolean boolNextClicked, boolPrevClicked;
	/**
	 * Position of the highlighted indicator square; -1 means none is highlighted yet.
	 */
	int prevIndx = -1;
	int nextErrorCount = 0;
	int prevErrorCount = 0;
	boolean boolFeedError = false;
	
	/**
	 * The weights total 4 in both states. Hiding gives the whole share to the article scroll;
	 * showing splits it 1 to 3.
	 */
	private void hideMostCommented(){
		mostCommented.setVisibility(View.GONE);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mostCommented.getLayoutParams();
		params.weight = 0;
		mostCommented.setLayoutParams(params);
		params = (LinearLayout.LayoutParams)scrollHoldr.getLayoutParams();
		params.weight = 4;
		scrollHoldr.setLayoutParams(params);
	}
	
	private void showMostCommented(){
		mostCommented.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mostCommented.getLayoutParams();
		params.weight = 1;
		mostCommented.setLayoutParams(params);
		params = (LinearLayout.LayoutParams)scrollHoldr.getLayoutParams();
		params.weight = 3;
		scrollHoldr.setLayoutParams(params);
	}

	/**
	 * Creates five squares tagged "indicator0" to "indicator4", with an empty gap view between
	 * each pair. All five squares share one params object, whose margins are set again on each
	 * pass.
	 */
	private void initIndicators() {

		if (indicatorHoldr != null) {
			int sqWidth = UtilityMethods.dipsToPixels(mainHoldr.getContext(), 9);
			RelativeLayout.LayoutParams squareParams = new RelativeLayout.LayoutParams(sqWidth, sqWidth);

			RelativeLayout.LayoutParams squareGapParams = new RelativeLayout.LayoutParams(5, 9);

			for (int i = 0; i<5; i++) {

				RelativeLayout squareBox = new RelativeLayout(indicatorHoldr.getContext());
				squareBox.setTag("indicator" + i);
				squareBox.setId(appObj.elementId());
				squareBox.setBackgroundColor(0x77FFFFFF);
				squareBox.setPadding(5, 0, 5, 0);
				squareParams.setMargins(5, 0, 5, 0);
				indicatorHoldr.addView(squareBox, squareParams);

				if (i<4) {
					RelativeLayout squareBoxGap = new RelativeLayout(indicatorHoldr.getContext());
					squareBoxGap.setId(appObj.elementId());
					indicatorHoldr.addView(squareBoxGap, squareGapParams);
				}
			}

		}

	}

	/**
	 * Positions 0 to 4 are the only ones with a matching square. The new square is made opaque and
	 * the previous one is set back to the translucent default. Selecting the same position twice
	 * changes nothing.
	 */
	private void highlightThis(int indx) {
		RelativeLayout squareBox = (RelativeLayout) indicatorHoldr.findViewWithTag("indicator" + indx);
		squareBox.setBackgroundColor(0xFFFFFFFF);

		if (prevIndx != indx) {
			if (prevIndx != -1) {
				RelativeLayout prevSquareBox = (RelativeLayout) indicatorHoldr.findViewWithTag("indicator" + prevIndx);
				prevSquareBox.setBackgroundColor(0x77FFFFFF);
			}
		}
		prevIndx =  indx;
	}

	RelativeLayout topStories;

	int feedIndex;
	
	@Override
	public void onResume()
	{
		super.onResume();
		// A feed changed elsewhere cancels any running task, recolors the title, returns to page 1
		// and reloads if shouldLoadFeed allows it. With no change, this fragment's articles are
		// published back to the data store. This keeps the shared article list matching this
		// screen.
		if ( feedIndex != dataStoreObj.currentFeedIndex)
		{
			cancelTask();
			feedIndex = dataStoreObj.currentFeedIndex;
			switch(dataStoreObj.currentFeedIndex){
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
			}
			pageNum = 1;
			setNextPrev();
			if(UtilityMethods.shouldLoadFeed(getActivity(), mLastUpdateTime))
				loadFeed();


		}

		else
		{
			dataStoreObj.articleList = articles;
		}
	}



	/**
	 * Like the feed-change branch of onResume, except that it always reloads, without asking
	 * shouldLoadFeed.
	 */
	private void updateFeed() {
		if ( feedIndex != dataStoreObj.currentFeedIndex)
		{
			cancelTask();
			feedIndex = dataStoreObj.currentFeedIndex;
			switch(dataStoreObj.currentFeedIndex){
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
			}
			pageNum = 1;
			setNextPrev();
			loadFeed();

		}
	}

	public void loadFeed() {
		// The timestamp is set before the network check, so a later offline reset to 0 overrides
		// it.
		mLastUpdateTime = System.currentTimeMillis();
		try{
			String feedURL = FeedData.articlesFeed[dataStoreObj.currentFeedIndex];
			// The page parameter is joined with & when the URL already has a query string, and
			// with ? otherwise. For example, ".../rss?x=1" becomes ".../rss?x=1&postpage=2".
			if (feedURL.indexOf("?") >= 0)
				feedURL += "&postpage=" + pageNum;
			else
				feedURL += "?postpage=" + pageNum;

			boolean refresh = appObj.isNetworkAvailable();
			if(!refresh)
				mLastUpdateTime = 0;
			// Both tasks are given this fragment and the same refresh flag, which is whether the
			// network is available right now.
			LoadFragmentFeedTask lfft = new LoadFragmentFeedTask(this, refresh);
			lfft.execute(feedURL);

			ParseMostCommented t = new ParseMostCommented(this, refresh);
			t.execute(COMMENT_URL);
		}catch (Throwable t) {
			if (t!=null && !StringUtil.isNullOrEmpty(t.getMessage()))
				Log.e("Engadget MainRSS", t.getMessage(), t);
			t.printStackTrace();

		}
	}

	/**
	 * Unlike loadFeed, this leaves mLastUpdateTime untouched and adds no page parameter to the
	 * featured feed URL.
	 */
	private void loadFeatured() {
		try{
			String feedURL = FeedData.featuredFeed[dataStoreObj.currentFeedIndex];
			boolean refresh = appObj.isNetworkAvailable();
			LoadFeaturedFragmentFeedTask lffFeedTask = new LoadFeaturedFragmentFeedTask(this, refresh);
			lffFeedTask.execute(feedURL);
		}catch (Throwable t) {
			if (t!=null && !StringUtil.isNullOrEmpty(t.getMessage()))
				Log.e("Engadget MainRSS", t.getMessage(), t);
			t.printStackTrace();
		}

	}

	protected void updateGalleryContent(List<Article> artcle, int errCode) {

		// A failed featured load still calls loadThisImage, so the list thumbnails are loaded
		// either way.
		if((errCode > 0) || (artcle == null)){ 
			if(!((Engadget) Engadget.sContext).isNetworkAvailable()) {
				Log.e("Connection Error", "No Result");
				Toast.makeText(getActivity().getBaseContext(), "Your device is not connected",Toast.LENGTH_SHORT).show();
			} else {
				Log.e("Error", "Article is temporarily unavailable.");
				Toast.makeText(getActivity().getBaseContext(), "Article is temporarily unavailable.",Toast.LENGTH_SHORT).show();
			}
			loadThisImage();
		} else {
			featuredArticles = artcle;
			dataStoreObj.featuredList = featuredArticles;
			String s;
			LinkedList<String> iList = new LinkedList<String>();
			// The gallery URL list has one enclosure per featured article, in the same order as
			// featuredArticles.
			for (int i=0;i<featuredArticles.size();i++) {
				 s = "http://images.news.example/dims-global/dims3/GLOB/resize/" + screenWidth + "x" + galleryImgHeight +"/100/";
				iList.add(featuredArticles.get(i).getEnclosure());
			}

			// The tapped gallery position is passed on as the index of the featured article to
			// open.
			galleryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    @Override
			    public void onItemClick(AdapterView<?> parent, View view, int index,
			            long id) {
			          openFeaturedArticle(index);
			    }
			});

			galleryView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			    @Override
			    public void onItemSelected(AdapterView<?> parent, View image,
			            int position, long id) {     
					int index = galleryView.getSelectedItemPosition();   
					updateDescription(index);
			    }

			    @Override
			    public void onNothingSelected(AdapterView<?> parent) {
			    }
			});	

			galleryAdapter = new WebGalleryTabletAdapter(getActivity(), iList, featuredArticles);
		    galleryView.setAdapter(galleryAdapter);
		    // The gallery opens on its third item. Selecting it fires onItemSelected, which
		    // highlights indicator 2.
		    galleryView.setSelection(2,true);
		    galleryAdapter.notifyDataSetChanged();
			galleryView.setVisibility(View.VISIBLE);
			// Thumbnail loading on page 1 waits until the featured result arrives, because
			// updateContent routes page 1 through loadFeatured.
			loadThisImage();
		}
	}

	/**
	 * The index is sent as a String extra, together with isFeatured true.
	 */
	public void openFeaturedArticle(int indx) {
		MetricsAgent.pageview(Consts.FLURRY_FEATURED_VIEW);
		Intent viewArticle = new Intent(getActivity(), StoryViewTablet.class);
		viewArticle.putExtra("selectedIndex", String.valueOf(indx));
		viewArticle.putExtra("isFeatured", true);
		startActivity(viewArticle);
	}
	private void updateDescription(int index) {
		highlightThis(index);
	}


	protected void updateContent(List<Article> artcle, int errCode) {

		if (getActivity() != null) {

			// On error, pageNum is rolled back to the last page that loaded. A failed next click
			// also increments nextErrorCount, so the next forward step jumps past the failing
			// page. For example, if pageNum was 3 and the load failed, nextErrorCount becomes 1
			// and pageNum returns to 2. A failed previous click undoes the step, including any
			// skipped pages. The rows on screen are left as they were.
			if((errCode > 0) || (artcle == null)){ 
				if(!((Engadget) Engadget.sContext).isNetworkAvailable()) {
					Log.e("Connection Error", "No Result");
					Toast.makeText(getActivity().getBaseContext(), "Your device is not connected",Toast.LENGTH_SHORT).show();
				} else {
					Log.e("Error", "Articles are temporarily unavailable.");
					Toast.makeText(getActivity().getBaseContext(), "Articles are temporarily unavailable.",Toast.LENGTH_SHORT).show();
				}
				itemsHoldr.setVisibility(View.VISIBLE);
				
				if(pageNum > 1){
					itemsHoldr.setVisibility(View.VISIBLE);
				}
				boolFeedError = true;
				if(boolNextClicked){
					boolNextClicked = false;
					nextErrorCount++;
					pageNum = pageNum - nextErrorCount;
				}else if(boolPrevClicked){
					boolPrevClicked = false;
					pageNum = pageNum + 1 + prevErrorCount;
				}
				try{
					if(dialog != null && dialog.isShowing()) {
						dialog.cancel();
					}
				}catch(IllegalArgumentException e){}
				setNextPrev();

			} else {
				// Success right after a skipped forward error copies the skip count into
				// prevErrorCount, so a later previous click jumps back over the same failing page.
				// Any other success clears it.
				if(boolFeedError && boolNextClicked){
					boolFeedError = false;
					prevErrorCount = nextErrorCount;
				}
				else{
					prevErrorCount = 0;
				}
				boolNextClicked = false;
				boolPrevClicked = false;

				if(nextErrorCount>0){
					nextErrorCount = 0;
				}
				// An empty page leaves articles unchanged, so the rows still show the previous
				// page.
				if(artcle.size()>0){
					articles = artcle;
					dataStoreObj.articleList = articles;

				}
				// An empty page is treated as being past the end: the fragment steps back one page
				// and hides the next arrow.
				if(artcle.size() == 0) {
					if (pageNum > 1)
						pageNum --;
					setNextPrev();
					nextArrow.setVisibility(View.INVISIBLE);
					itemsHoldr.setVisibility(View.VISIBLE);
				}else{
			
					RelativeLayout row;
					// A page with fewer than 20 articles is treated as the last page.
					if (artcle.size()<20) {
						nextArrow.setVisibility(View.INVISIBLE);
					}
					articleIndex = -1;

					// On the first load, shared layout params are built and one row is created for
					// each article. Later loads reuse the existing rows and create rows only for
					// positions that have none yet.
					if (listImgViews == null ) {
						
						itemsHoldr.setVisibility(View.VISIBLE);
						bottomLineParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
								  1);
						bottomLineParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

						thumbParams = new RelativeLayout.LayoutParams(thumbWidth, thumbHeight);
						thumbParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

						titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
						titleParams.addRule(RelativeLayout.RIGHT_OF, thumbid);
						titleParams.leftMargin = 10; 

						descriptionParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);		

						descriptionParams.addRule(RelativeLayout.BELOW, titleid);
						descriptionParams.addRule(RelativeLayout.RIGHT_OF, thumbid);


						descriptionParams.leftMargin = 10; 

						relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);		

						relativeParams.addRule(RelativeLayout.BELOW, descriptionid);
						relativeParams.addRule(RelativeLayout.RIGHT_OF, thumbid);

						relativeParams.topMargin = 2;
						relativeParams.leftMargin = 10; 

						authParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);		

						authParams.addRule(RelativeLayout.BELOW, descriptionid);
						authParams.addRule(RelativeLayout.RIGHT_OF, thumbid);

						authParams.topMargin = 2;
						authParams.leftMargin = 10; 
						authParams.rightMargin = 10; 

						dateParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);		

						dateParams.addRule(RelativeLayout.BELOW, descriptionid);
						dateParams.addRule(RelativeLayout.RIGHT_OF, authorid);

						dateParams.topMargin = 2;
						dateParams.leftMargin = 10; 


						layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						layoutParams.topMargin = 5;

						// The thumbnail arrays are recreated for each page, sized to the article
						// count. createArticleRow fills them by row index.
						listImgViews = new ImageView[articles.size()];
						listImgUrls = new String[articles.size()];
						for (int i=0; i<articles.size();i++) {
							 row = createArticleRow(i);
							 articlesListHoldr.addView(row, layoutParams);
						}

					}else{
						listImgViews = new ImageView[articles.size()];
						listImgUrls = new String[articles.size()];
						// Rows beyond the new article count are hidden rather than removed, so a
						// longer page later can make them visible again.
						if(articles.size()<articlesListHoldr.getChildCount()){
							for (int i=articles.size(); i<articlesListHoldr.getChildCount();i++) {
								 articlesListHoldr.getChildAt(i).setVisibility(View.GONE);
							}
						}
						
						for (int i=0; i<articles.size();i++) {
							row = (RelativeLayout)articlesListHoldr.getChildAt(i);
							if(row != null && row.getVisibility() == View.GONE){
								row.setVisibility(View.VISIBLE);
							}
							if (row==null) {
								row = createArticleRow(i);
								articlesListHoldr.addView(row, layoutParams);
							}else{
								ImageView thumb = (ImageView) row.findViewById(R.id.thumb);
								boolean replaceThumb = false;
								// downloadFeaturedImage clears the background before each request.
								// An empty background therefore means no image has arrived, and
								// the placeholder is restored.
								if (thumb.getBackground() == null) {
									replaceThumb = true;
								}

								
								if (replaceThumb) {
									thumb.setBackgroundResource(R.drawable.article_thumb);
									thumb.setImageBitmap(null);
								}

								TextView title = (TextView) row.findViewById(R.id.title);
								title.setText(articles.get(i).getTitle());

								TextView description = (TextView) row.findViewById(R.id.desc);
								String descriptionString = articles.get(i).getDescription();
								if (!StringUtil.isNullOrEmpty(descriptionString)) {
									// Markup tags are stripped first, and then leading newlines
									// are removed. For example, "\n<p>Hi</p>" becomes "\nHi", then
									// "Hi".
									descriptionString = descriptionString.replaceAll("\\<[^>]*>","");
									while (descriptionString.length() > 0 && descriptionString.charAt(0) == '\n')
										descriptionString = descriptionString.substring(1, descriptionString.length());
									description.setText(descriptionString);
								} else {
									description.setText("");
								}

								TextView authorTextView = (TextView) row.findViewById(R.id.auth);
								authorTextView.setText("By " + articles.get(i).getAuthor());

								TextView date = (TextView) row.findViewById(R.id.date);
								date.setText(articles.get(i).getDate());

								listImgViews[i] = thumb;
								listImgUrls[i] = removeThumbnailTextFromUrl(articles.get(i).getThumbUrl()); 
							}
						}
					}

					// indx is reset so that the thumbnail walk starts again from row 0 for this
					// page.
					indx = 0;
					if (pageNum==1) {
						loadFeatured();
					} else {
						loadThisImage();
					}
					isFirstTime = false;

					// When opened from the widget with a matched article, that article is opened.
					// Otherwise the progress dialog is closed. The flag is then cleared, so this
					// happens only on the first successful load.
					if (isFromWidget.equalsIgnoreCase("true")) {
						if (articleIndex!=-1) {
							openThisArticle(articleIndex);
						} else {
							try{
								if(dialog != null && dialog.isShowing()) {
									dialog.cancel();
								}
							}catch(IllegalArgumentException e){}
						}
					} else {
						try{
							if(dialog != null && dialog.isShowing()) {
								dialog.cancel();
							}
						}catch(IllegalArgumentException e){}
					}

					isFromWidget = "false";

					itemsHoldr.setVisibility(View.VISIBLE);

					if (scrollHoldr!=null) {
						// Every newly shown page starts scrolled to the top.
						scrollHoldr.scrollTo(0, 0);
					}
				}
			}
		}
	}

	/**
	 * The row's tag holds its index, which onItemClick reads. listImgViews and listImgUrls must
	 * already be sized for articles before this method is called.
	 */
	private RelativeLayout createArticleRow(int i) {

			RelativeLayout row = (RelativeLayout) getActivity().getLayoutInflater().inflate(
					R.layout.articlerow, null);
			row.setTag(Integer.valueOf(i));
			ImageView thumb = (ImageView) row.findViewById(R.id.thumb);

			thumb.setPadding(5, 10, 5, 10);

			TextView title = (TextView) row.findViewById(R.id.title);
			title.setText(articles.get(i).getTitle());

			TextView description = (TextView) row.findViewById(R.id.desc);
			String descriptionString = articles.get(i).getDescription();
			if (!StringUtil.isNullOrEmpty(descriptionString)) {
				descriptionString = descriptionString.replaceAll("\\<[^>]*>","");
				while (descriptionString.length() > 0 && descriptionString.charAt(0) == '\n')
					descriptionString = descriptionString.substring(1, descriptionString.length());
				description.setText(descriptionString);
			} else {
				description.setText("");
			}

			TextView authorTextView = (TextView) row.findViewById(R.id.auth);
			authorTextView.setText("By " + articles.get(i).getAuthor());
			authorTextView.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.authorPadding), 5);

			TextView date = (TextView) row.findViewById(R.id.date);
			date.setText(articles.get(i).getDate());

			row.setOnClickListener(onItemClick);
			row.setPadding(10, 10, 10, 0);
			listImgViews[i] = thumb;
			listImgUrls[i] = removeThumbnailTextFromUrl(articles.get(i).getThumbUrl()); 
			
			return row;

	}

	/**
	 * Returns true if any article's title equals the given title, ignoring case. A null or empty
	 * list gives false. The whole list is scanned even after a match.
	 */
	protected Boolean checkForCache(List<Article> artcleList, String titleFromWidget) {

		Boolean isCache = false;
		if(artcleList != null && artcleList.size() > 0){
			Article art;
			for(int i=0; i < artcleList.size(); i++){
				art = artcleList.get(i);
				if(art != null){
					String title = art.getTitle();
					if( (title != null) && title.equalsIgnoreCase(titleFromWidget)) {
						isCache = true;
					}
				}
			}
		}
		return isCache;
	}

	/**
	 * Starts a download for each row from indx to the end, and skips rows whose URL is empty. The
	 * method calls itself once per row, so the recursion depth equals the article count.
	 */
	protected void loadThisImage() { 
		if (indx < listImgViews.length) {
			if (listImgUrls[indx]!="") {
				String img_url = listImgUrls[indx];
				downloadFeaturedImage(listImgViews[indx], img_url);
				indx++;
				loadThisImage();
			} else {
				indx++;
				loadThisImage();
			}
		}
	}

	int indx;

	/**
	 * The view is tagged with the URL it should show. A result is applied only while that tag
	 * still matches, so an image that arrives late for a row already reused for another URL is
	 * dropped. Clearing the background first lets updateContent detect rows still waiting for an
	 * image.
	 */
	private void downloadFeaturedImage(final ImageView iv, final String thumbImageUrl){
		if ((StringUtil.isNullOrEmpty(thumbImageUrl)) || (iv == null)) {
			return;
		}

		ImageLoader.Listener imageLoaderListener = new ImageLoader.Listener() {

			@Override
			public void onResult(String requestUrl, Bitmap image) {
				if (requestUrl != null) {
					if ((iv != null) && requestUrl.equalsIgnoreCase((String) iv.getTag())) {
						iv.setBackgroundDrawable(new BitmapDrawable(image));
					}
				}
			}
		};

		if (iv != null) {
			iv.setBackgroundResource(0);
			iv.setTag(thumbImageUrl);
			ImageLoader.load(thumbImageUrl, imageLoaderListener);
		}

		return;

	}

	private ImageView[] listImgViews;
	private String[] listImgUrls;

	/**
	 * Cancels currentTask with interruption if one is set; an exception during cancel is only
	 * printed.
	 */
	protected void cancelTask(){
		if(currentTask != null){
			try {
				currentTask.cancel(true);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The row tag, an Integer set in createArticleRow, is converted through its string form to the
	 * article index.
	 */
	View.OnClickListener onItemClick = new View.OnClickListener() {
		public void onClick(View v) {
			RelativeLayout clickedRow = (RelativeLayout)v;
			openThisArticle(Integer.parseInt(clickedRow.getTag().toString()));
		}
	};


	/**
	 * The index selects an entry of the article list in the data store. The metrics source is
	 * recorded as the latest tab.
	 */
	public void openThisArticle(int indx) {
		
		Map<String, String> fArgs = new HashMap<String, String>();
		fArgs.put("SOURCE:", "LATEST TAB");
		MetricsAgent.pageview(Consts.FLURRY_STORY_VIEW, fArgs);
		Intent viewArticle = new Intent(getActivity(), StoryViewTablet.class);
		viewArticle.putExtra("selectedIndex", String.valueOf(indx));
		viewArticle.putExtra("isFeatured", false);
		viewArticle.putExtra("isFromWidget", false);
		startActivity(viewArticle);
		try{
			if(dialog != null && dialog.isShowing()) {
				dialog.cancel();
			}
		}catch(IllegalArgumentException e){}

	}

	/**
	 * The same as openThisArticle, except that it records the widget as the metrics source and
	 * sets isFromWidget to true.
	 */
	public void openArticleFromWidget(int indx) {
		
		Map<String, String> fArgs = new HashMap<String, String>();
		fArgs.put("SOURCE:", "WIDGET");
		MetricsAgent.pageview(Consts.FLURRY_STORY_VIEW, fArgs);
		Intent viewArticle = new Intent(getActivity(), StoryViewTablet.class);
		viewArticle.putExtra("selectedIndex", String.valueOf(indx));
		viewArticle.putExtra("isFeatured", false);
		viewArticle.putExtra("isFromWidget", true);
		startActivity(viewArticle);

	}

	/**
	 * The first "_thumbnail" in the URL is replaced with the configured thumbnail size. With a 200
	 * × 140 size, "a_thumbnail.jpg" becomes "a_200x140.jpg". A null or empty URL becomes "", which
	 * loadThisImage skips.
	 */
	private String removeThumbnailTextFromUrl(String url) {
		return StringUtil.isNullOrEmpty(url)?"":url.replaceFirst("_thumbnail", "_" + thumbWidth + "x" + thumbHeight);
	}


}
