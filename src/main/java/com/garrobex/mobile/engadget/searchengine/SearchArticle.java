/*
 * Builds a paged article-search screen entirely in code: a search box with swapping search and
 * clear buttons, a sort toggle, a scrolling list of result rows with thumbnails, next and previous
 * arrows, and ads. Submitting a query runs loadFeed, which puts the term, page number and optional
 * date sort into a feed URL and hands it to LoadSrchArticleTask. updateContent takes the resulting
 * article list and error code, then builds or reuses rows, starts thumbnail loading through
 * loadThisImage and rewires the sort links. Shared fields connect these steps: searchTerm is the
 * last submitted query, tmp the current trimmed box text, pageNum the page being requested and
 * sortByDate the sort mode, while the arrow handlers and updateContent's error branch adjust
 * pageNum together with two error counters so that pages which failed to load are stepped over.
 * Tapping a row opens StoryView with that row's index.
 */
package com.garrobex.mobile.engadget.searchengine;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.garrobex.mobile.core.ads.AdMoveToContentContainer;
import com.garrobex.mobile.core.ads.AdView;
import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.engadget.Engadget;
import com.garrobex.mobile.engadget.EngadgetActivity;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.data.Article;
import com.garrobex.mobile.engadget.data.DataStore;
import com.garrobex.mobile.engadget.header.HeaderBar;
import com.garrobex.mobile.engadget.interfaces.ActivityInterface;
import com.garrobex.mobile.engadget.storyview.StoryView;
import com.garrobex.mobile.engadget.utils.Consts;
import com.garrobex.mobile.engadget.utils.FeedData;
import com.garrobex.mobile.engadget.utils.UtilityMethods;
import com.garrobex.mobile.engadget.utils.metrics.MetricsAgent;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity that builds its whole view tree in onCreate. The callFromHeader hook from
 * ActivityInterface is left empty here.
 */
public class SearchArticle extends EngadgetActivity implements ActivityInterface {

	private Engadget appObj;
	private HeaderBar headerHoldr;
	private LinearLayout mainHoldr, articlesListHoldr, itemsHoldr;
	private ScrollView scrollHoldr;
	/**
	 * Results of the current page. It is replaced only when a non-empty page arrives, so an empty
	 * page leaves the previous rows in place.
	 */
	private List<Article> articles;
	ImageButton srchIcon, clearSrchIcon;
	EditText srchTxt;
	TextView viewByRelevanceTxt, viewByDateTxt;
	Spannable viewByRelevanceSpan, viewByDateSpan;
	private LinearLayout viewByHoldr;
	/**
	 * One-based page number sent as the postpage query parameter.
	 */
	private int pageNum;
	/**
	 * When true, loadFeed appends sort=date. It starts true, so the first search is sorted by
	 * date.
	 */
	private boolean sortByDate;
	private DataStore dataStoreObj;
	private String feedTitle;
	String feedUrl;
	private AdView mBottomAdView;
	
	@Override
	public void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);

		MetricsAgent.pageview(Consts.FLURRY_SEARCH_VIEW);

		// Every new screen starts on page 1 in date order, before any view reads these fields.
		pageNum=1;
		sortByDate=true;

		appObj = (Engadget)getApplication();
		dataStoreObj = appObj.dataStoreObj;

		// The four ids are generated only while rowid is still 0, and every result row reuses the
		// same set. This works because rows look up their children with row.findViewById and
		// resolve their RelativeLayout rules inside the row, where each id is unique.
		if(rowid==0){
			rowid = appObj.elementId();
			thumbid = appObj.elementId();
			descid = appObj.elementId();
			dateid = appObj.elementId();
		}

		LayoutParams mainParams = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		mainHoldr = new LinearLayout(this);
		mainHoldr.setOrientation(LinearLayout.VERTICAL);
		mainHoldr.setBackgroundColor(0xFF0000);
		mainHoldr.setLayoutParams(mainParams);
		mainHoldr.setKeepScreenOn(false);

		// The header bar is added to mainHoldr first, so it sits above the search bar, sort row,
		// list and bottom ad.
		headerHoldr = new HeaderBar(this, this,appObj, dataStoreObj, false, false);
		mainHoldr.addView(headerHoldr);
		headerHoldr.updateHeaders();

		RelativeLayout.LayoutParams headerImgHolderParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
		RelativeLayout headerImgHolder = new RelativeLayout(this);

		RelativeLayout.LayoutParams headerImgParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		headerImgParams.addRule(RelativeLayout.CENTER_IN_PARENT);		
		ImageView headerImg = new ImageView(this);
		headerImg.setId(appObj.elementId());
		appObj.updateHeader(headerImg);
		headerImgHolder.addView(headerImg, headerImgParams);

		headerHoldr.addView(headerImgHolder, headerImgHolderParams);

		// 66 dip search bar on a translucent black background. The rounded box behind the text
		// field is inset by the margins below.
		RelativeLayout.LayoutParams headerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,UtilityMethods.dipsToPixels(mainHoldr.getContext(), 66));
		RelativeLayout headerLayout = new RelativeLayout(this);
		headerLayout.setBackgroundColor(0xAA000000);

		RelativeLayout.LayoutParams bgShapeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
		// The text field reuses left and top, so it lines up inside the rounded box. The right
		// margin of 55 dip leaves room for the search and clear buttons.
		int left = UtilityMethods.dipsToPixels(headerHoldr.getContext(), 10);
		int top = UtilityMethods.dipsToPixels(headerHoldr.getContext(), 15);
		int right = UtilityMethods.dipsToPixels(headerHoldr.getContext(), 55);
		int bottom = top;
		bgShapeParams.setMargins(left, top, right, bottom);		
		RelativeLayout bgShape = new RelativeLayout(this);
		bgShape.setBackgroundResource(R.drawable.rounded_rect);				
		headerLayout.addView(bgShape,bgShapeParams);

		RelativeLayout.LayoutParams srchIconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		srchIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		srchIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		srchIconParams.rightMargin = 5;
		srchIcon = new ImageButton(headerLayout.getContext());
		srchIcon.setId(appObj.elementId());
		srchIcon.setImageResource(R.drawable.topsearch);						
		headerLayout.addView(srchIcon,srchIconParams);
		srchIcon.setOnClickListener(srchBtnListnr);
		// The search button stays disabled until srchWatcher sees non-blank text.
		srchIcon.setEnabled(false);

		RelativeLayout.LayoutParams clearSrchIconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		clearSrchIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		// The clear button takes the same right-aligned spot as the search button. The two are
		// swapped by visibility, so only one is meant to be visible at a time.
		clearSrchIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		clearSrchIconParams.rightMargin = 5;
		clearSrchIcon = new ImageButton(headerLayout.getContext());
		clearSrchIcon.setId(appObj.elementId());
		clearSrchIcon.setImageResource(R.drawable.clearsearch);						
		clearSrchIcon.setOnClickListener(clearSrchListnr);
		headerLayout.addView(clearSrchIcon,clearSrchIconParams);
		clearSrchIcon.setVisibility(View.INVISIBLE);		

		RelativeLayout.LayoutParams editTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		editTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The field is laid out left of srchIcon, so its right edge stops before the shared button
		// spot.
		editTextParams.addRule(RelativeLayout.LEFT_OF,srchIcon.getId());		  
		editTextParams.topMargin = top;		
		editTextParams.leftMargin = left;
		editTextParams.rightMargin = 4;
		srchTxt = new EditText(this);
		srchTxt.setId(appObj.elementId());
		srchTxt.setHint("Search");
		srchTxt.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		srchTxt.setSingleLine();
		srchTxt.setBackgroundColor(0xFFFFFF);
		srchTxt.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		srchTxt.addTextChangedListener(srchWatcher);
		// Both the IME search action and an Enter key event go through srchIcon.performClick, so
		// submitting from the keyboard runs the same logic as tapping the button. The method
		// returns true for every action, so it consumes other editor actions as well.
		srchTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH){ 
					handled = true;
				} 
				else if(event !=null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
					handled = true;
				}
				if(handled) srchIcon.performClick();

				return true;
			}
		});
		headerLayout.addView(srchTxt, editTextParams);

		mainHoldr.addView(headerLayout, headerLayoutParams);	

		// Sort row, 30 dip high and right-aligned, holding the date text, a divider and the
		// relevance text in that order. It stays GONE until updateContent shows more than one
		// result.
		LinearLayout.LayoutParams viewByHoldrParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, UtilityMethods.dipsToPixels(mainHoldr.getContext(), 30));
		viewByHoldr = new LinearLayout(this);
		viewByHoldr.setGravity(Gravity.RIGHT);
		viewByHoldr.setPadding(5, 5, 5, 5);
		viewByHoldr.setOrientation(LinearLayout.HORIZONTAL);
		mainHoldr.addView(viewByHoldr, viewByHoldrParam);
		viewByDateTxt = new TextView(viewByHoldr.getContext());
		// Placeholder text. updateContent rewrites both labels and their colours on each page with
		// more than one result.
		viewByDateTxt.setText("View by date", BufferType.SPANNABLE);
		viewByHoldr.addView(viewByDateTxt);
		TextView viewByDividerTxt = new TextView(viewByHoldr.getContext());
		viewByDividerTxt.setText(" | ", BufferType.SPANNABLE);
		viewByHoldr.addView(viewByDividerTxt);
		viewByHoldr.setVisibility(View.GONE);

		viewByRelevanceTxt = new TextView(viewByHoldr.getContext());
		viewByRelevanceTxt.setText("Viewing by relevance", BufferType.SPANNABLE);		
		viewByHoldr.addView(viewByRelevanceTxt);

		LinearLayout.LayoutParams dividerParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);		
		LinearLayout divHoldr = new LinearLayout(this);
		divHoldr.setBackgroundColor(Color.GRAY);
		divHoldr.setOrientation(LinearLayout.VERTICAL);
		divHoldr.setLayoutParams(dividerParam);
		mainHoldr.addView(divHoldr);
		ViewGroup.LayoutParams scrollParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		// The scroll view contains itemsHoldr, which stacks the article rows, the pagination
		// footer and an in-content ad container. The bottom ad is added to mainHoldr outside the
		// scroll, so it does not scroll with the list.
		scrollHoldr = new ScrollView(this);		
		scrollHoldr.setVerticalScrollBarEnabled(false);
		scrollHoldr.setLayoutParams(scrollParams);

		LinearLayout.LayoutParams itemsParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		itemsHoldr = new LinearLayout(this);
		itemsHoldr.setOrientation(LinearLayout.VERTICAL);	
		itemsHoldr.setLayoutParams(itemsParam);
		scrollHoldr.addView(itemsHoldr);
		mainHoldr.addView(scrollHoldr);
		// updateContent adds or reuses result rows here, by child index, as the only children of
		// this layout.
		articlesListHoldr = new LinearLayout(this);
		articlesListHoldr.setOrientation(LinearLayout.VERTICAL);
		itemsHoldr.addView(articlesListHoldr);

		RelativeLayout.LayoutParams footerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,UtilityMethods.dipsToPixels(mainHoldr.getContext(), 50));
		RelativeLayout footerLayout = new RelativeLayout(this);
		// Pagination arrows sit at the bottom of the scrolling content, next on the right and prev
		// on the left. setNextPrev and updateContent decide which of them are visible.
		nextArrow = new ImageButton(footerLayout.getContext());
		nextArrow.setImageResource(R.drawable.next_icon);
		nextArrow.setBackgroundResource(R.drawable.pagination_nav_btn);
		nextArrow.setPadding(10, 10, 10, 10);
		prevArrow = new ImageButton(footerLayout.getContext());
		prevArrow.setImageResource(R.drawable.prev_icon);
		prevArrow.setBackgroundResource(R.drawable.pagination_nav_btn);
		prevArrow.setPadding(10, 10, 10, 10);

		RelativeLayout.LayoutParams nextArrowLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		nextArrowLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		nextArrowLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		nextArrowLayout.rightMargin = 10;

		RelativeLayout.LayoutParams prevArrowLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		prevArrowLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		prevArrowLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		prevArrowLayout.leftMargin = 10;
		footerLayout.addView(nextArrow, nextArrowLayout);
		footerLayout.addView(prevArrow, prevArrowLayout);
		itemsHoldr.addView(footerLayout, footerLayoutParams);					

		nextArrow.setOnClickListener(onNextClick);
		prevArrow.setOnClickListener(onPrevClick);
		// The list, footer and in-content ad are hidden until a page of results arrives.
		itemsHoldr.setVisibility(View.INVISIBLE);

		RelativeLayout.LayoutParams footerAdLayout1;
		AdMoveToContentContainer moveToContent = new AdMoveToContentContainer(this);
		moveToContent.setTag("articleList.tableFooter");
		footerAdLayout1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		footerAdLayout1.addRule(RelativeLayout.BELOW, footerLayout.getId());
		moveToContent.setLayoutParams(footerAdLayout1);				

		// The bottom ad is given the scroll view.
		mBottomAdView = new AdView(this, "articleList", "bottom");
		mBottomAdView.setBackgroundResource(R.color.black);
		mBottomAdView.setScroll(scrollHoldr);

		itemsHoldr.addView(moveToContent);
		
		LinearLayout adWrapper = new LinearLayout(this);
		LinearLayout.LayoutParams wrapperParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		adWrapper.setLayoutParams(wrapperParams);
		adWrapper.addView(mBottomAdView);		
		mainHoldr.addView(adWrapper);

		setContentView(mainHoldr);

		// Sets the arrows for page 1 before any load: next is shown and prev is hidden.
		setNextPrev();		
		if(this.getIntent().getExtras()!=null) { 
			// searchTerm is set before setText, so srchWatcher sees text equal to the term and
			// shows the clear button rather than the search button.
			searchTerm = this.getIntent().getExtras().getString("searchTerm");		
			srchTxt.setText(searchTerm);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(srchTxt.getWindowToken(), 0);
			// A term passed in the launching intent is searched right away, on page 1 in date
			// order.
			loadFeed();
		}
		else {
			searchTerm = "";
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged (newConfig);
		// Only logs the new orientation. The built views are kept as they are.
		System.out.println("onConfigurationChanged " + newConfig.orientation);
	}


	/**
	 * Returns the screen to its empty state. Clearing the text fires srchWatcher with empty text,
	 * which also disables the search button. Rows already built stay in articlesListHoldr but are
	 * hidden with itemsHoldr.
	 */
	private void clearResults(){	
		pageNum=1;
		searchTerm = "";
		viewByHoldr.setVisibility(View.GONE);
		itemsHoldr.setVisibility(View.INVISIBLE);
		srchTxt.setText("");
		clearSrchIcon.setVisibility(View.INVISIBLE);
		srchIcon.setVisibility(View.VISIBLE);
		srchIcon.setEnabled(false);
		setNextPrev();
	}

	@Override
	public void callFromHeader(String option)
	{ 

	}
	/**
	 * Submits only when the box text (tmp, kept by srchWatcher) differs case-insensitively from
	 * the last submitted term. A new non-blank term always restarts at page 1. Blank text sets
	 * searchTerm to empty and loads nothing.
	 */
	View.OnClickListener srchBtnListnr = new View.OnClickListener() {
		@Override
		public void onClick(View v) { 		
			if(!searchTerm.equalsIgnoreCase(tmp)){
				searchTerm = srchTxt.getText().toString().trim();			
				if(searchTerm.length()>0){
					pageNum=1;					
					loadFeed();
				}
			}
		}
	};

	/**
	 * Switches to relevance order and reloads from page 1. The span is attached only to the
	 * relevance label, and only while the date order is active.
	 */
	ClickableSpan relevanceClickSpan = new ClickableSpan(){
		@Override
		public void onClick(View widget) {
			sortByDate = false;
			pageNum=1;
			setNextPrev();
			loadFeed();
		}

		// Left empty, so the link keeps the colour set by setTextColor and gets no underline or
		// link colour from ClickableSpan.
		@Override
		public void updateDrawState(TextPaint ds) {
		}
	};

	/**
	 * Mirror of relevanceClickSpan. It switches back to date order and reloads from page 1.
	 */
	ClickableSpan dateClickSpan = new ClickableSpan(){
		@Override
		public void onClick(View widget) {
			sortByDate = true;
			pageNum=1;
			setNextPrev();
			loadFeed();
		}

		@Override
		public void updateDrawState(TextPaint ds) {
		}
	};


	View.OnClickListener clearSrchListnr = new View.OnClickListener() {
		@Override
		public void onClick(View v) { 	
			clearResults();
		}};


		/**
		 * Trimmed text of the search box, updated on every keystroke by srchWatcher and compared
		 * against searchTerm.
		 */
		String tmp="";
		/**
		 * Keeps the buttons in step with the box. Blank text disables search. Text equal (ignoring
		 * case) to the submitted term shows the clear button. Any other text shows an enabled
		 * search button.
		 */
		TextWatcher srchWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				tmp = srchTxt.getText().toString().trim();

				if(tmp.length()>0){					
					srchIcon.setEnabled(true);
					if(searchTerm.equalsIgnoreCase(tmp)){
						clearSrchIcon.setVisibility(View.VISIBLE);
						srchIcon.setVisibility(View.INVISIBLE);
					}
					else{
						clearSrchIcon.setVisibility(View.INVISIBLE);
						srchIcon.setVisibility(View.VISIBLE);					
					}
				}
				else{
					srchIcon.setEnabled(false);
					clearSrchIcon.setVisibility(View.INVISIBLE);
					srchIcon.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};

		/**
		 * On Enter key-down it either submits a changed term or, when the term is unchanged,
		 * brings back the clear button. It consumes only Enter; other keys and key-up events
		 * return false.
		 */
		View.OnKeyListener srchListenr = new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {

					case KeyEvent.KEYCODE_ENTER:						
						// tmp holds the trimmed text and searchTerm the last submitted term, so
						// retyping the same word with different case does not start a new search.
						if(!searchTerm.equalsIgnoreCase(tmp))
							srchIcon.performClick();
						else{
							clearSrchIcon.setVisibility(View.VISIBLE);
							srchIcon.setVisibility(View.INVISIBLE);										
						}
						return true;

					default:
						break;
					}
				}
				return false;
			}
		};

		String searchTerm = "";

		/**
		 * Logs the navigation, marks the request as a next click so updateContent can account for
		 * a failure, then loads the following page.
		 */
		View.OnClickListener onNextClick = new View.OnClickListener(){
			@Override
			public void onClick(View v) { 	

				Map<String, String> fArgs = new HashMap<String, String>();
				fArgs.put("SOURCE:", "ARTICLE NAV - NEXT");					
				MetricsAgent.pageview(Consts.FLURRY_ARTICLE_LIST_VIEW, fArgs);

				boolNextClicked = true;
				// Example: on page 2 after one failed next, nextErrorCount is 1, so pageNum
				// becomes 2+1+1=4 and page 3 is skipped.
				pageNum++;
				// skip over pages that failed to load before
				pageNum=pageNum+nextErrorCount;
				setNextPrev();
				loadFeed();
			}
		};

		View.OnClickListener onPrevClick = new View.OnClickListener(){
			@Override
			public void onClick(View v) { 

				Map<String, String> fArgs = new HashMap<String, String>();
				fArgs.put("SOURCE:", "ARTICLE NAV - PREV");
				MetricsAgent.pageview(Consts.FLURRY_ARTICLE_LIST_VIEW, fArgs);

				// The flag tells updateContent's error branch to undo this step if the page fails.
				boolPrevClicked = true;
				pageNum--;
				// prevErrorCount is set when a next click succeeds after a failed page. Example:
				// from page 4 with prevErrorCount 1, prev gives 4-1-1=2, stepping back over the
				// failed page 3.
				pageNum=pageNum-prevErrorCount;
				setNextPrev();
				loadFeed();
			}
		};

		/**
		 * Hides the sort row and list and scrolls to the top, so stale results are not shown while
		 * the request runs. Any error while building or starting the request is only logged.
		 */
		private void loadFeed() {
			viewByHoldr.setVisibility(View.GONE);
			itemsHoldr.setVisibility(View.INVISIBLE);
			scrollHoldr.scrollTo(0, 0);
			try {

				// Example: a base URL without "?" with term "foo bar" on page 2 in date order
				// becomes base?q=foo+bar&postpage=2&sort=date. URLEncoder form-encodes the space
				// as "+". A base that already has a query string gets &q= instead.
				String pageUrl = FeedData.articlesFeed[dataStoreObj.currentFeedIndex];
				if(pageUrl.indexOf("?")>=0)
					pageUrl = pageUrl+"&q="+URLEncoder.encode(searchTerm)+"&postpage="+pageNum;
				else
					pageUrl = pageUrl+"?q="+URLEncoder.encode(searchTerm)+"&postpage="+pageNum;

				if(sortByDate)
					pageUrl= pageUrl+"&sort=date";
				
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the soft keyboard so the results are not covered.
				imm.hideSoftInputFromWindow(srchTxt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
				// Passes the current network state along with the URL.
				new LoadSrchArticleTask(this, appObj.isNetworkAvailable()).execute(pageUrl);
			} catch (Throwable t) {
				if (t != null && !StringUtil.isNullOrEmpty(t.getMessage())) {
					Log.e("Engadget MainRSS", t.getMessage(), t);
				}
				t.printStackTrace();
			}
		}

		/**
		 * Makes next visible on every call. Callers that know the page is the last one hide it
		 * afterwards. Prev is hidden only on page 1.
		 */
		private void setNextPrev(){
			nextArrow.setVisibility(View.VISIBLE);
			if(pageNum==1)
				prevArrow.setVisibility(View.INVISIBLE);
			else
				prevArrow.setVisibility(View.VISIBLE);				
		}

		/**
		 * Set by the arrow handlers and read by updateContent's error branch to know which way to
		 * roll back pageNum. Both are cleared on any successful response.
		 */
		boolean boolNextClicked;
		boolean boolPrevClicked;
		/**
		 * Handles one response. A non-positive errCode with a non-null list counts as success;
		 * anything else takes the error branch, which shows a message and restores pageNum. On
		 * success, an empty page is handled separately, and a non-empty page refills the rows and
		 * sort links.
		 */
		protected void updateContent(List<Article> artcle, int errCode) {
			if(errCode <= 0 && artcle != null){ 	

				// After a failure, the first successful next click copies the skip count into
				// prevErrorCount, so a later prev click jumps back over the same failed pages. Any
				// other success clears prevErrorCount.
				if(boolFeedError && boolNextClicked){		
					boolFeedError = false;
					prevErrorCount = nextErrorCount;	
				}
				else{
					prevErrorCount = 0;
				}			
				if(nextErrorCount>0){
					nextErrorCount = 0;
				}
				boolNextClicked = false;
				boolPrevClicked = false;

				// The clear button replaces the search button only when there are results to
				// clear.
				if(artcle.size()>0){
					articles = artcle;
					dataStoreObj.articleList = articles;
					clearSrchIcon.setVisibility(View.VISIBLE);
					srchIcon.setVisibility(View.INVISIBLE);	
					setNextPrev();
				}
				// Past page 1, an empty page moves pageNum back by one and hides next. The rows
				// from the last non-empty page stay on screen. On page 1 the list stays hidden.
				if(artcle.size() == 0){ 
					if(pageNum>1){
						pageNum--;
						setNextPrev();
						nextArrow.setVisibility(View.INVISIBLE);
						itemsHoldr.setVisibility(View.VISIBLE);
					}
					Toast.makeText(getBaseContext(), "No results found.", Toast.LENGTH_SHORT).show();
				}				
				else{ 
					// A page with fewer than 20 rows is treated as the last page, so next is
					// hidden.
					if(artcle.size()<20) nextArrow.setVisibility(View.INVISIBLE);

					// First results on this screen: the shared layout params are built once and
					// one row is created per article.
					if(listImgViews==null){   
						bottomLineParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 1);
						bottomLineParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

						// Thumbnails are 75 dip square. The pixel size is also used in the
						// thumbnail URL.
						thumbWidth = UtilityMethods.dipsToPixels(mainHoldr.getContext(), 75);
						thumbParams = new RelativeLayout.LayoutParams(thumbWidth, thumbWidth);
						thumbParams.addRule(RelativeLayout.CENTER_VERTICAL);

						descParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						descParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						descParams.addRule(RelativeLayout.RIGHT_OF, thumbid);
						descParams.leftMargin = 10;

						dateParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);					
						dateParams.addRule(RelativeLayout.BELOW, descid);
						dateParams.addRule(RelativeLayout.RIGHT_OF, thumbid);
						dateParams.leftMargin = 10;
						layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, UtilityMethods.dipsToPixels(mainHoldr.getContext(), 80));


						// These arrays line up by index with articles. loadThisImage walks them
						// from indx.
						listImgViews = new ImageView[articles.size()];				
						listImgUrls = new String[articles.size()];	
						for(int i=0; i<articles.size(); i++){	    						

							RelativeLayout row = new RelativeLayout(this);
							row.setId(rowid);						
							// The tag is the row's position in articles. onItemClick parses it
							// back into an index.
							row.setTag(i);

							row.setBackgroundResource(R.drawable.list_btn);				

							ImageView thumb = new ImageView(row.getContext());
							thumb.setBackgroundResource(R.drawable.article_thumb);	
							thumb.setId(thumbid);
							row.addView(thumb, thumbParams);

							TextView desc = new TextView(row.getContext());
							desc.setId(descid);
							desc.setMaxLines(2);
							desc.setLines(2);
							desc.setTextColor(0xFF333333);
							desc.setTextSize(14);
							desc.setTypeface(Typeface.DEFAULT_BOLD);
							desc.setEllipsize(TruncateAt.END);
							desc.setText(articles.get(i).getTitle());
							row.addView(desc, descParams);

							TextView date = new TextView(row.getContext());					
							date.setText(articles.get(i).getDate());
							date.setTextSize(13);
							date.setTextColor(0xFF999999);
							date.setId(dateid);					
							row.addView(date, dateParams);

							LinearLayout bottomLine = new LinearLayout(row.getContext());
							bottomLine.setOrientation(LinearLayout.HORIZONTAL); 
							bottomLine.setBackgroundDrawable(getBaseContext().getResources().getDrawable(android.R.drawable.divider_horizontal_bright));
							row.addView(bottomLine, bottomLineParam);

							row.setOnClickListener(onItemClick);
							row.setClickable(true);
							row.setFocusable(true);
							row.setPadding(10, 0, 10, 0);			    				
							articlesListHoldr.addView(row,layoutParams);
							
							listImgViews[i] = thumb; 
							listImgUrls[i] = articles.get(i).getThumbUrl();
						}						    
					} 
					else    					
					{		
						// Later pages reuse rows by position. Extra rows are set GONE, hidden rows
						// are shown again, and rows are created only when this page is longer than
						// any page before it.
						listImgViews = new ImageView[articles.size()];				
						listImgUrls = new String[articles.size()];
						if(articles.size()<articlesListHoldr.getChildCount())
							for(int i=articles.size(); i<articlesListHoldr.getChildCount(); i++){
								RelativeLayout row = (RelativeLayout)(articlesListHoldr.getChildAt(i));   
								row.setVisibility(View.GONE);
							}						
						for(int i=0; i<articles.size(); i++){	

							RelativeLayout row = (RelativeLayout)(articlesListHoldr.getChildAt(i));   
							// getChildAt returns null past the last child, which is how a missing
							// row is detected and created below.
							if(row!=null && row.getVisibility()==View.GONE)	row.setVisibility(View. VISIBLE);						

							ImageView thumb;							
							if(row==null){
								row = new RelativeLayout(this);		
								row.setId(rowid);						
								row.setTag(i);			    						 

								thumb = new ImageView(row.getContext());
								thumb.setBackgroundResource(R.drawable.article_thumb);	
								thumb.setId(thumbid);
								row.addView(thumb, thumbParams);

								TextView desc = new TextView(row.getContext());
								desc.setId(descid);
								desc.setMaxLines(2);
								desc.setTextColor(0xFF333333);
								desc.setLines(2);
								desc.setTextSize(14);
								desc.setTypeface(Typeface.DEFAULT_BOLD);			    			
								desc.setEllipsize(TruncateAt.END);
								desc.setText(articles.get(i).getTitle());
								row.addView(desc, descParams);

								TextView date = new TextView(row.getContext());					
								date.setText(articles.get(i).getDate());
								date.setTextSize(13);
								date.setTextColor(0xFF999999);
								date.setId(dateid);					
								row.addView(date, dateParams);

								LinearLayout bottomLine = new LinearLayout(row.getContext());
								bottomLine.setOrientation(LinearLayout.HORIZONTAL); 
								bottomLine.setBackgroundDrawable(getBaseContext().getResources().getDrawable(android.R.drawable.divider_horizontal_bright));
								row.addView(bottomLine, bottomLineParam);

								row.setOnClickListener(onItemClick);
								row.setClickable(true);
								row.setFocusable(true);
								row.setPadding(10, 0, 10, 0);			    				
								articlesListHoldr.addView(row,layoutParams);
							}
							else{					
								thumb = (ImageView)row.findViewById(thumbid);
								thumb.setBackgroundResource(R.drawable.article_thumb);
								// Clears the old bitmap and restores the placeholder, so the
								// previous page's thumbnail does not show while the new one loads.
								thumb.setImageBitmap(null);

								TextView desc = (TextView)row.findViewById(descid);
								desc.setText(articles.get(i).getTitle());

								TextView date = (TextView)row.findViewById(dateid);
								date.setText(articles.get(i).getDate());
							}

							listImgViews[i] = thumb; 	    					
							listImgUrls[i] =  articles.get(i).getThumbUrl();	    					
						}    					
					}    				

					// Restarts thumbnail loading from the first row of the new page.
					indx=0;
					loadThisImage();

					itemsHoldr.setVisibility(View.VISIBLE);							

					// The sort toggle is shown only when there is more than one result to reorder.
					if(artcle.size()>1){
						viewByHoldr.setVisibility(View.VISIBLE);		

						// In date mode, "Viewing by date" is plain black text and "View by
						// relevance" becomes the coloured link. The else branch swaps the roles.
						if(sortByDate){				

							viewByDateTxt.setText("Viewing by date", BufferType.SPANNABLE);
							viewByRelevanceTxt.setText("View by relevance", BufferType.SPANNABLE);							

							viewByDateTxt.setTextColor(0xFF000000);
							viewByRelevanceTxt.setTextColor(0xFF00BDF6);							


							viewByRelevanceTxt.setMovementMethod(LinkMovementMethod.getInstance());						
							viewByRelevanceSpan = (Spannable) viewByRelevanceTxt.getText();
							int strLen = viewByRelevanceTxt.getText().length();						
							// setText just above replaced the buffer, which drops any older span.
							// The click span covers the whole label, and LinkMovementMethod is
							// what delivers taps to it.
							viewByRelevanceSpan.setSpan(relevanceClickSpan, 0, strLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

						}
						else{
							viewByDateTxt.setText("View by date", BufferType.SPANNABLE);
							viewByRelevanceTxt.setText("Viewing by relevance", BufferType.SPANNABLE);							

							viewByDateTxt.setTextColor(0xFF00BDF6);
							viewByRelevanceTxt.setTextColor(0xFF000000);
							viewByDateTxt.setMovementMethod(LinkMovementMethod.getInstance());						
							viewByDateSpan = (Spannable) viewByDateTxt.getText();
							int strLen = viewByDateTxt.getText().length();		
							viewByDateSpan.setSpan(dateClickSpan, 0, strLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}	  								
				}
			}
			else{			
				// The message depends on the application's current network state, not on errCode.
				if(!((Engadget) Engadget.sContext).isNetworkAvailable()){	   
					Log.e("Connection Error", "No Result");
					Toast.makeText(getBaseContext(), "Your device is not connected", Toast.LENGTH_SHORT).show();
				}
				else{
					Log.e("Error","Articles are temporarily unavailable.");
					Toast.makeText(getBaseContext(), "Articles are temporarily unavailable.", Toast.LENGTH_SHORT).show();
				}

				// Past page 1 the previous rows are shown again, since the failed load left them
				// in place.
				if(pageNum>1)
					itemsHoldr.setVisibility(View.VISIBLE);							

				boolFeedError = true;
				// Example: a next from page 2 asks for 3. If it fails, nextErrorCount becomes 1
				// and pageNum returns to 3-1=2. A second next then asks for 4.
				if(boolNextClicked){
					boolNextClicked = false;
					nextErrorCount = nextErrorCount+1;
					pageNum=pageNum-nextErrorCount;
				}
				else if (boolPrevClicked){
					boolPrevClicked = false;
					// Undoes onPrevClick: example, prev from 4 with prevErrorCount 1 asked for 2,
					// and a failure restores 2+1+1=4.
					pageNum=pageNum+1+prevErrorCount;
				}
				setNextPrev();
			}
		}

		/**
		 * Starts at most one thumbnail download per call, for the row at indx, then advances indx.
		 * Rows whose URL is empty are skipped by recursing. Nothing is done once indx reaches the
		 * end of listImgViews.
		 */
		protected void loadThisImage(){

			if(indx<listImgViews.length){
				if(!"".equals(listImgUrls[indx])){ 
					// The thumbnail size is placed in the URL as width and height. Example: if
					// thumbWidth is 150 px, the URL contains 150x150.
					String img_url = "http://cdn.example/dims-global/dims3/GLOB/thumbnail/"+thumbWidth+"x"+thumbWidth+"/90/"+listImgUrls[indx];
					// The task is kept in currentTask so that cancelTask can stop the latest
					// download.
					currentTask = new DownloadImg(this, listImgViews[indx]).execute(img_url);
					indx++;
				}
				else{
					indx++;
					loadThisImage();
				}
			}
		}
		/**
		 * Index of the next row whose thumbnail loadThisImage will request.
		 */
		int indx;
		/**
		 * nextErrorCount counts failed next pages in a row and is added to the next jump.
		 * prevErrorCount is the number of pages to step over when going back.
		 */
		int nextErrorCount = 0, prevErrorCount=0;	
		/**
		 * Set by a failed load and cleared by the first successful next click, which then copies
		 * the skip count into prevErrorCount.
		 */
		boolean boolFeedError = false;
		private ImageView[] listImgViews;
		private String[] listImgUrls;
		
	    /**
	     * Built once on the first non-empty page and shared by every row created later.
	     */
	    private RelativeLayout.LayoutParams dateParams, descParams, thumbParams, bottomLineParam;
	    private RelativeLayout.LayoutParams layoutParams;
		private int thumbWidth;
	    int rowid, thumbid, descid, dateid;
	    ImageButton nextArrow, prevArrow;

	    protected AsyncTask<String, Void, Bitmap> currentTask;
		/**
		 * Cancels only the most recent thumbnail task, interrupting it if it is running. Errors
		 * from cancel are printed and otherwise ignored.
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
		 * Opens the tapped row's article using the position stored in its tag.
		 */
		View.OnClickListener onItemClick = new View.OnClickListener(){
			@Override
			public void onClick(View v) {   
				RelativeLayout clickedRow = (RelativeLayout) v;
				int indx = Integer.parseInt(clickedRow.getTag().toString());
				openThisArticle(indx);
			}
		}; 

		private void openThisArticle(int indx) {

			Map<String, String> fArgs = new HashMap<String, String>();
			fArgs.put("SOURCE:", "ARTICLE LIST");
			MetricsAgent.pageview(Consts.FLURRY_STORY_VIEW, fArgs);
			
			Intent viewArticle = new Intent(this, StoryView.class);
			// The index is sent as a string. It matches the position in articles, which
			// updateContent also stored in dataStoreObj.articleList.
			viewArticle.putExtra("selectedIndex", String.valueOf(indx));
			startActivity(viewArticle);
		}
	}
