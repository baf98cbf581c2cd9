/*
 * Builds a tablet search screen in code: a search box with swapping search and clear buttons, a
 * date/relevance sort switch, a scrolling list of result rows with Prev/Next paging, and a bottom
 * ad. loadFeed builds a query URL from the current feed, searchTerm, pageNum and sortByDate, and
 * starts LoadSrchArticleTabletTask with it. updateContent takes a result page and an error code,
 * and builds or reuses rows. It then starts thumbnail downloads through loadThisImage. searchTerm,
 * pageNum, sortByDate and the paging error counters are shared by all the listeners. Tapping a row
 * opens StoryViewTablet with that row's position in the page.
 */
package com.garrobex.mobile.engadget.searchengine;

import android.app.ActionBar;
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
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.garrobex.mobile.engadget.storyview.StoryViewTablet;
import com.garrobex.mobile.engadget.utils.Consts;
import com.garrobex.mobile.engadget.utils.FeedData;
import com.garrobex.mobile.engadget.utils.UtilityMethods;
import com.garrobex.mobile.engadget.utils.metrics.MetricsAgent;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchArticleTablet extends EngadgetActivity implements ActivityInterface{

	/**
	 * Application-wide data store. Each non-empty result page is written to its articleList, and
	 * the index passed when a row is tapped is a position in that page.
	 */
	private DataStore dataStoreObj;
	private LinearLayout mainHoldr;
	private HeaderBar headerHoldr;
	
	/**
	 * Paging buttons. setNextPrev sets their visibility, and updateContent may hide Next again
	 * afterwards.
	 */
	ImageButton nextArrow;
	ImageButton prevArrow;
	
	private LinearLayout itemsHoldr;
	/**
	 * Articles of the page now on screen; createArticleRow and the reuse loop in updateContent
	 * read rows from it by index.
	 */
	private List<Article> articles;
	private LinearLayout articlesListHoldr;
	private ScrollView scrollHoldr;

	private LinearLayout viewByHoldr;
	
	private String feedTitle;
	private ActionBar mActionBar;
	
	private Engadget appObj;

	private int thumbWidth;
	private int thumbHeight;
	
	/**
	 * Parallel arrays with one slot per row of the current page. Slot i holds that row's thumbnail
	 * view and its cleaned image path. They are sized again for every non-empty page, and
	 * loadThisImage walks them through indx.
	 */
	private ImageView[] listImgViews;
	private String[] listImgUrls;
	
	/**
	 * Row layout rules, built only once, on the first non-empty page, and shared by every row;
	 * createArticleRow must not run before they exist.
	 */
	private RelativeLayout.LayoutParams layoutParams;
	private RelativeLayout.LayoutParams relativeParams;
	private RelativeLayout.LayoutParams thumbParams;
	private RelativeLayout.LayoutParams titleParams;
	private RelativeLayout.LayoutParams descParams;
	private RelativeLayout.LayoutParams descriptionParams;
	private RelativeLayout.LayoutParams authParams;
	private RelativeLayout.LayoutParams dateParams;
	private RelativeLayout.LayoutParams bottomLineParam;
	
	private AdView				mBottomAdView;
	
	/**
	 * View ids from appObj.elementId(), set once in onCreate. Every row reuses the same ids, so
	 * children are always looked up inside one row with row.findViewById.
	 */
	int rowid;
	int thumbid;
	int titleid;
	int descid;
	int descriptionid;
	int dateid;
	int authorid;
	
	/**
	 * The latest thumbnail download started by loadThisImage; cancelTask cancels only this one.
	 */
	protected AsyncTask<String, Void, Bitmap> currentTask;
	String feedUrl;
	
	/**
	 * Next slot in listImgViews/listImgUrls for loadThisImage; reset to 0 for each page shown.
	 */
	int indx;
	
	/**
	 * 1-based page sent as the postpage query value.
	 */
	private int pageNum;
	/**
	 * True adds sort=date to the query; onCreate starts it as true.
	 */
	private boolean sortByDate;
	
	EditText srchTxt;
	ImageButton srchIcon, clearSrchIcon;
	
	TextView viewByRelevanceTxt,viewByDateTxt;
	Spannable viewByRelevanceSpan,viewByDateSpan;
	
	/**
	 * Runs a new search only when the trimmed box text differs from the last searched term,
	 * ignoring case, and is non-empty. A new search always starts again at page 1.
	 */
	View.OnClickListener srchBtnListnr = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// tmp is the trimmed text last seen by srchWatcher, so a box that still shows the
			// current term does nothing here.
			if(!searchTerm.equalsIgnoreCase(tmp)){
				searchTerm=srchTxt.getText().toString().trim();
				if(searchTerm.length()>0){
					pageNum=1;
					loadFeed();
				}
			}
		}
	};
	
	/**
	 * Switches to relevance order and reloads from page 1. The empty updateDrawState keeps the
	 * span from applying link styling, so the colour set in updateContent stays.
	 */
	ClickableSpan relevanceClickSpan= new ClickableSpan() {

	     @Override  
	     public void onClick(View widget) {
	    	 	sortByDate=false;
				pageNum=1;
				setNextPrev();
				loadFeed();   
	        } 
	     
	     @Override
	     public void updateDrawState(TextPaint ds) {
	     }
	};
	
	/**
	 * Switches to date order and reloads from page 1; like the relevance span, it draws without
	 * link styling.
	 */
	ClickableSpan dateClickSpan= new ClickableSpan() {

	     @Override  
	     public void onClick(View widget) {
	    	 	sortByDate=true;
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
		}
	};
	
	/**
	 * Trimmed box text captured on each edit; the search listeners compare it with searchTerm.
	 */
	String tmp="";
	/**
	 * Keeps the two header buttons in step with the box. Empty text disables the search button.
	 * Text equal to searchTerm shows the clear button, and any other text shows the search button.
	 * The two buttons share one spot, so exactly one is visible.
	 */
	TextWatcher srchWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			tmp=srchTxt.getText().toString().trim();
			if(tmp.length()>0){
				srchIcon.setEnabled(true);		
				if(searchTerm.equalsIgnoreCase(tmp)){
					clearSrchIcon.setVisibility(View.VISIBLE);
					srchIcon.setVisibility(View.INVISIBLE);
				}else{
					clearSrchIcon.setVisibility(View.INVISIBLE);
					srchIcon.setVisibility(View.VISIBLE);
				}
			}else{
				srchIcon.setEnabled(false);
				clearSrchIcon.setVisibility(View.INVISIBLE);
				srchIcon.setVisibility(View.VISIBLE);
			}
		}
			
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) 
		{}
		
		@Override
		public void afterTextChanged(Editable s) 
		{
			
		}
	};
	
	View.OnKeyListener srchListenr = new View.OnKeyListener() {
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) 
		{
			boolean hndld = false;
			
			if (event.getAction() == KeyEvent.ACTION_DOWN) 
			{
				switch (keyCode) 
				{
					case KeyEvent.KEYCODE_ENTER:
						
						if(!searchTerm.equalsIgnoreCase(tmp)){
						srchIcon.performClick();
						}else{
							clearSrchIcon.setVisibility(View.VISIBLE);
							srchIcon.setVisibility(View.INVISIBLE);
						}
						
						hndld = true;
						break;
				}
			}
			
			return hndld;
		}
	};
	
	/**
	 * Term of the last search run; "" when no search is active.
	 */
	String searchTerm = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		// Records a page view for the search screen with the metrics agent before any views are
		// built.
		MetricsAgent.pageview(Consts.FLURRY_SEARCH_VIEW);

		pageNum =1;
		sortByDate=true;

		appObj = (Engadget) getApplication();
		dataStoreObj = appObj.dataStoreObj;
		
		// Applies the app's current theme before any views are created.
		setTheme(appObj.getCurrentTheme());
		
		// Fields start at 0, so ids are taken from the application only once per instance.
		if (rowid == 0)
		{
			rowid = appObj.elementId();
			thumbid = appObj.elementId();
			dateid = appObj.elementId();
			titleid = appObj.elementId();
			descriptionid = appObj.elementId();
			authorid = appObj.elementId();
		}
		
		thumbWidth = this.getResources().getDimensionPixelSize(R.dimen.thumWidth);
		thumbHeight = this.getResources().getDimensionPixelSize(R.dimen.thumHeight);

		// Main holder Linear Layout
		LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		mainHoldr = new LinearLayout(this);
		mainHoldr.setOrientation(LinearLayout.VERTICAL);
		mainHoldr.setBackgroundColor(0x00FF0000);
		mainHoldr.setLayoutParams(mainParams);
		mainHoldr.setKeepScreenOn(false);
		mainHoldr.setBackgroundResource(R.color.white);

		// Common header bar
		headerHoldr = new HeaderBar(this, this, appObj, dataStoreObj, false, false);
		mainHoldr.addView(headerHoldr);
		headerHoldr.setVisibility(View.GONE);
		
		RelativeLayout.LayoutParams headerImgHolderParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		RelativeLayout headerImgHolder = new RelativeLayout(this);
		
		RelativeLayout.LayoutParams headerImgParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		headerImgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		ImageView headerImg = new ImageView(this);
		headerImg.setId(appObj.elementId());
		appObj.updateHeader(headerImg);
		
		headerImgHolder.addView(headerImg, headerImgParams);
		headerHoldr.addView(headerImgHolder, headerImgHolderParams);
		
		
		
// Search layout start
	
		// Full search layout
		RelativeLayout.LayoutParams headerLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,UtilityMethods.dipsToPixels(mainHoldr.getContext(), 66));
		RelativeLayout headerLayout = new RelativeLayout(this);
		headerLayout.setBackgroundColor(0xAA000000);
		
		RelativeLayout.LayoutParams bgShapeParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		int left = UtilityMethods.dipsToPixels(headerHoldr.getContext(), 10);
		int top = UtilityMethods.dipsToPixels(headerHoldr.getContext(), 15);
		int right = UtilityMethods.dipsToPixels(headerHoldr.getContext(), 55);
		bgShapeParams.setMargins(left, top, right, top);
		
		RelativeLayout bgShape = new RelativeLayout(this);
		bgShape.setBackgroundResource(R.drawable.rounded_rect);
		headerLayout.addView(bgShape, bgShapeParams);
		
		// Search and clear buttons use the same right-aligned, vertically centred rules, so they
		// overlap and are shown one at a time.
		RelativeLayout.LayoutParams srchIconParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		srchIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		srchIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		srchIconParams.rightMargin=5;
		srchIcon = new ImageButton(headerLayout.getContext());
		srchIcon.setId(appObj.elementId());
		srchIcon.setImageResource(R.drawable.topsearch);
		headerLayout.addView(srchIcon, srchIconParams);
		srchIcon.setOnClickListener(srchBtnListnr);
		// Starts disabled because the box is empty; srchWatcher enables it once text is typed.
		srchIcon.setEnabled(false);
		
				
		RelativeLayout.LayoutParams clearSrchIconParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		clearSrchIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		clearSrchIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		clearSrchIconParams.rightMargin=5;
		clearSrchIcon = new ImageButton(headerLayout.getContext());
		clearSrchIcon.setId(appObj.elementId());
		clearSrchIcon.setImageResource(R.drawable.clearsearch);
		clearSrchIcon.setOnClickListener(clearSrchListnr);
		headerLayout.addView(clearSrchIcon, clearSrchIconParams);
		clearSrchIcon.setVisibility(View.INVISIBLE);
		
				
		// Text box sits left of the search button, so its width ends where the button area begins.
		RelativeLayout.LayoutParams editTextParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		editTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		editTextParams.addRule(RelativeLayout.LEFT_OF, srchIcon.getId());
		editTextParams.topMargin=top;
		editTextParams.leftMargin=left;
		editTextParams.rightMargin=4;
		srchTxt=new EditText(this);
		srchTxt.setId(appObj.elementId());
		srchTxt.setHint("Search");
		srchTxt.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		srchTxt.setSingleLine();
		srchTxt.setBackgroundColor(0x00FFFFFF);
		srchTxt.setTextColor(0xFF000000);
		srchTxt.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		srchTxt.addTextChangedListener(srchWatcher);
		// Both the keyboard's search action and a hardware Enter route through
		// srchIcon.performClick, so every search path goes through srchBtnListnr's checks. It
		// returns true for every action, consuming it.
		srchTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{	
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
	        {
	        	boolean hndld = false;
	        	
	        	boolean enterPressed = false;
	            if( actionId == EditorInfo.IME_ACTION_SEARCH)
	            {
	            	enterPressed = true;
	            }
	            else if(event!= null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
	            {
	            	enterPressed = true;
	            }
	            
	            if (enterPressed)
	            {
	            	srchIcon.performClick();
	            }

	            hndld = true;
	            
	            return hndld;
	        }
	    });
		
		
		
		headerLayout.addView(srchTxt, editTextParams);
			
		mainHoldr.addView(headerLayout, headerLayoutParams);
		
// Search layout End
		
		LinearLayout.LayoutParams viewByHoldrParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,this.getResources().getDimensionPixelSize(R.dimen.viewByHeight));
		viewByHoldr = new LinearLayout(this);
		viewByHoldr.setGravity(Gravity.RIGHT);
		viewByHoldr.setPadding(5, 5, 5, 5);
		viewByHoldr.setOrientation(LinearLayout.HORIZONTAL);
		mainHoldr.addView(viewByHoldr,viewByHoldrParam);
		
	
		viewByDateTxt = new TextView(viewByHoldr.getContext());
		viewByDateTxt.setText("View by date", BufferType.SPANNABLE);
		viewByHoldr.addView(viewByDateTxt);
		TextView viewByDividerTxt = new TextView(viewByHoldr.getContext());
		viewByDividerTxt.setText(" | ", BufferType.SPANNABLE);
		viewByHoldr.addView(viewByDividerTxt);
		viewByHoldr.setVisibility(View.GONE);
		
		viewByRelevanceTxt = new TextView(viewByHoldr.getContext());
		viewByRelevanceTxt.setText("Viewing by relevance", BufferType.SPANNABLE);
		viewByHoldr.addView(viewByRelevanceTxt);

				
		
		LinearLayout.LayoutParams dividerParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,1);
		
		LinearLayout divHoldr = new LinearLayout(this);
		divHoldr.setBackgroundColor(Color.GRAY);
		divHoldr.setOrientation(LinearLayout.VERTICAL);
		divHoldr.setLayoutParams(dividerParam);
		
		mainHoldr.addView(divHoldr);
		
		// ScrollView to add all feeds data
		ViewGroup.LayoutParams scrollParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		scrollHoldr = new ScrollView(this);
		scrollHoldr.setVerticalScrollBarEnabled(false);
		scrollHoldr.setLayoutParams(scrollParams);
		
		// Create a LinearLayout element for to show all items...
		LinearLayout.LayoutParams itemsParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		itemsHoldr = new LinearLayout(this);
		itemsHoldr.setOrientation(LinearLayout.VERTICAL);
		itemsHoldr.setLayoutParams(itemsParam);
		scrollHoldr.addView(itemsHoldr);
		
		mainHoldr.addView(scrollHoldr);
		

		articlesListHoldr = new LinearLayout(this);
		articlesListHoldr.setOrientation(LinearLayout.VERTICAL);
		itemsHoldr.addView(articlesListHoldr);
		
		
		
		//Footer prev,next button UI
		RelativeLayout.LayoutParams footerLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,UtilityMethods.dipsToPixels(mainHoldr.getContext(), 50));
		RelativeLayout footerLayout = new RelativeLayout(this);
		
		nextArrow = new ImageButton(footerLayout.getContext());
		nextArrow.setImageResource(R.drawable.next_icon);
		nextArrow.setBackgroundResource(R.drawable.pagination_nav_btn);
		nextArrow.setPadding(10, 10, 10, 10);
		
		prevArrow = new ImageButton(footerLayout.getContext());
		prevArrow.setImageResource(R.drawable.prev_icon);
		prevArrow.setBackgroundResource(R.drawable.pagination_nav_btn);
		prevArrow.setPadding(10, 10, 10, 10);
		
		
		RelativeLayout.LayoutParams nextArrowLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		nextArrowLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		nextArrowLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		nextArrowLayout.rightMargin=10;
		
		RelativeLayout.LayoutParams prevArrowLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		prevArrowLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		prevArrowLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		prevArrowLayout.leftMargin=10;

		footerLayout.addView(nextArrow, nextArrowLayout);
		footerLayout.addView(prevArrow, prevArrowLayout);
		
		itemsHoldr.addView(footerLayout,footerLayoutParams);
		
		nextArrow.setOnClickListener(onNextClick);
		prevArrow.setOnClickListener(onPrevClick);
		
		// List, footer and ad area stay invisible until updateContent shows a result page.
		itemsHoldr.setVisibility(View.INVISIBLE);

		// Bottom Ad Container
		
		AdMoveToContentContainer moveToContent = new AdMoveToContentContainer(this);
		moveToContent.setTag("articleList.tableFooter");
		RelativeLayout.LayoutParams containerLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		containerLayout.addRule(RelativeLayout.BELOW, footerLayout.getId());
		moveToContent.setLayoutParams(containerLayout);

		mBottomAdView = new AdView(this, "articleList", "bottom");
		mBottomAdView.setBackgroundResource(R.color.black);
		mBottomAdView.setScroll(scrollHoldr);
		
		itemsHoldr.addView(moveToContent);
		
		LinearLayout adWrapper = new LinearLayout(this);
		LinearLayout.LayoutParams wrapperParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		adWrapper.setLayoutParams(wrapperParams);
		adWrapper.addView(mBottomAdView);
		mainHoldr.addView(adWrapper);
		
		setContentView(mainHoldr);
		
		// Action Bar updation of page....
		mActionBar = this.getActionBar();
		mActionBar.setTitle("Search");
		mActionBar.setDisplayHomeAsUpEnabled(true);
		
		// Page is 1 here, so Prev starts hidden.
		setNextPrev();
		
		// A launch with extras searches at once. searchTerm is set before setText, so srchWatcher
		// sees equal text and shows the clear button. The keyboard is kept hidden.
		if(getIntent().getExtras()!=null){
			searchTerm=getIntent().getExtras().getString("searchTerm");
			srchTxt.setText(searchTerm);
		  	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			loadFeed();
		}else
			searchTerm="";
		
	}
	
	
	/**
	 * Logs the new orientation only; the views built in onCreate are left as they are.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		System.out.println("onConfigurationChanged " + newConfig.orientation);
		
	}
	
	/**
	 * Returns the screen to its empty state at page 1. searchTerm is cleared before the box, and
	 * setText("") also runs srchWatcher, which leaves the search button shown and disabled.
	 */
	private void clearResults(){	
		pageNum=1;	
		searchTerm="";
		viewByHoldr.setVisibility(View.GONE);
		itemsHoldr.setVisibility(View.INVISIBLE);
		
		srchTxt.setText("");
		clearSrchIcon.setVisibility(View.INVISIBLE);
		srchIcon.setVisibility(View.VISIBLE);
		srchIcon.setEnabled(false);
		
		setNextPrev();
		
	}
	/**
	 * Header callbacks are ignored on this screen.
	 */
	@Override
	public void callFromHeader(String option) {

	}

	/**
	 * Hides the previous results, scrolls to the top and requests the page. Example: a feed URL
	 * without "?", term "phone case", page 2 and date sort give
	 * base?q=phone+case&postpage=2&sort=date. Any throwable is logged and the results stay hidden.
	 */
	private void loadFeed()
	{	
		viewByHoldr.setVisibility(View.GONE);
		itemsHoldr.setVisibility(View.INVISIBLE);
		scrollHoldr.scrollTo(0, 0);
		
		try 
		{
			// Base URL is the articles feed selected by the data store's current feed index; an
			// existing "?" decides whether the query starts with "&" or "?".
			String pageUrl = FeedData.articlesFeed[dataStoreObj.currentFeedIndex];
						
			if(pageUrl.indexOf("?")>=0)
				pageUrl = pageUrl+"&q="+ URLEncoder.encode(searchTerm)+"&postpage="+pageNum;
			else
				pageUrl = pageUrl+"?q="+ URLEncoder.encode(searchTerm)+"&postpage="+pageNum;
			
			if(sortByDate)
				pageUrl = pageUrl+"&sort=date";

	    	// Hides the soft keyboard, then starts the load with the current network availability.
	    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    	imm.hideSoftInputFromWindow(srchTxt.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	    	new LoadSrchArticleTabletTask(this, appObj.isNetworkAvailable()).execute(pageUrl);
			
		} 
		catch (Throwable t) {
			if (t!=null && !StringUtil.isNullOrEmpty(t.getMessage()))
			{
				Log.e("Engadget MainRSS", t.getMessage(), t);
			}
			t.printStackTrace();
		}
	}

	
	
	
	/**
	 * Next is always shown here; updateContent hides it afterwards for an empty or short page.
	 */
	private void setNextPrev(){
		
		nextArrow.setVisibility(View.VISIBLE);
		if(pageNum==1){
			prevArrow.setVisibility(View.INVISIBLE);
		}else{
			prevArrow.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Paging failure state. Example: page 1 shown; Next asks for 2 and fails, so nextErrorCount is
	 * 1 and pageNum returns to 1. Next then asks for 1+1+1=3, skipping the failed page. On
	 * success, prevErrorCount takes the count 1, so Prev goes to 3-1-1=1.
	 */
	int nextErrorCount=0;
	int prevErrorCount=0;
	boolean boolFeedError=false;
	boolean boolNextClicked;
	boolean boolPrevClicked;
	
	/**
	 * Handles one finished page. A positive errCode or a null list is a failure, which shows a
	 * toast and rolls pageNum back to the page on screen. Otherwise the rows are filled,
	 * thumbnails start loading and the sort switch is updated.
	 */
	protected void updateContent(List<Article> artcle, int errCode) {
		
		if (errCode > 0 || artcle == null)
		{
			// Network state decides which failure toast is shown.
			if (((Engadget) Engadget.sContext).isNetworkAvailable() == false)
			{
				Log.e("Connection Error", "No Result");
				
				Toast.makeText(getBaseContext(), "Your device is not connected", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Log.e("Error", "Articles are temporarily unavailable.");
				
				Toast.makeText(getBaseContext(), "Articles are temporarily unavailable.", Toast.LENGTH_SHORT).show();
			}
			
			// Past page 1 the earlier page's rows are still in itemsHoldr, so they are shown
			// again; on page 1 the list stays hidden.
			if(pageNum>1){
				itemsHoldr.setVisibility(View.VISIBLE);
			}
			
			boolFeedError =true;
			// Undoes onNextClick's step: it added 1 plus the old count, and subtracting the new
			// count (old plus 1) restores the page on screen.
			if (boolNextClicked)
			{
				boolNextClicked=false;
				nextErrorCount=nextErrorCount+1;
				pageNum=pageNum-nextErrorCount;
			}
			else if (boolPrevClicked)
			{
				// onPrevClick has already stepped pageNum back, so this restores the page still on
				// screen. Example: page 3, Prev asks for 2 and fails, leaving pageNum at 3.
				boolPrevClicked=false;
				pageNum=pageNum+1+prevErrorCount;
			}
			setNextPrev();
		}
		else
		{
			// A success right after a failed Next keeps the skipped gap in prevErrorCount for the
			// next Prev; any other success clears it.
			if(boolFeedError && boolNextClicked){
				boolFeedError=false;
				prevErrorCount=nextErrorCount;
			}else{
				prevErrorCount=0;
			}
			boolNextClicked=false;
			boolPrevClicked=false;
			if(nextErrorCount>0){
				nextErrorCount=0;
			}	
			
			// Only a non-empty page replaces articles and the data store list; an empty one keeps
			// the earlier page.
			if (artcle.size()>0)
			{
				articles = artcle;
				dataStoreObj.articleList = articles;
				clearSrchIcon.setVisibility(View.VISIBLE);
				srchIcon.setVisibility(View.INVISIBLE);
				setNextPrev();
			}
			
			// An empty page steps pageNum back by one and hides Next, keeping the previous rows on
			// screen. It shows a no-results toast.
			if(artcle.size()==0)
			{
				if(pageNum>1){
					pageNum--;
					setNextPrev();
					nextArrow.setVisibility(View.INVISIBLE);
					itemsHoldr.setVisibility(View.VISIBLE);
				}
				Toast.makeText(getBaseContext(), "No results found", Toast.LENGTH_SHORT).show();
			}else{
				// A page of fewer than 20 articles hides Next.
				if(artcle.size()<20){
					nextArrow.setVisibility(View.INVISIBLE);
				}
				
				// First non-empty page: builds the shared row rules, then one row per article.
				// Later pages take the reuse branch below.
				if(listImgViews==null){
					itemsHoldr.setVisibility(View.VISIBLE);
					
					bottomLineParam=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,2);
					bottomLineParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					
					thumbParams = new RelativeLayout.LayoutParams(thumbWidth,thumbHeight);
					thumbParams.addRule(RelativeLayout.CENTER_VERTICAL);
		
					titleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			    	titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			    	titleParams.addRule(RelativeLayout.RIGHT_OF, thumbid);
			    	titleParams.leftMargin = 10;
		
			    	descriptionParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			    	descriptionParams.addRule(RelativeLayout.BELOW, titleid);
			    	descriptionParams.addRule(RelativeLayout.RIGHT_OF, thumbid);
			    	descriptionParams.leftMargin = 10;
		
			    	relativeParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			    	relativeParams.addRule(RelativeLayout.BELOW, descriptionid);
			    	relativeParams.addRule(RelativeLayout.RIGHT_OF, thumbid);
			    	relativeParams.leftMargin = 10;
		
			    	authParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			    	authParams.addRule(RelativeLayout.BELOW, descriptionid);
			    	authParams.addRule(RelativeLayout.RIGHT_OF, thumbid);
			    	authParams.topMargin =2;
			    	authParams.leftMargin = 10;
			    	authParams.rightMargin= 10;
		
			    	dateParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			    	dateParams.addRule(RelativeLayout.BELOW, descriptionid);
			    	dateParams.addRule(RelativeLayout.RIGHT_OF, authorid);
			    	dateParams.topMargin =2;
			    	dateParams.leftMargin = 10;
		    
			    	layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			    	layoutParams.topMargin= 5;
			    	layoutParams.topMargin= 5;
			    	
			    	// createArticleRow fills these arrays at index i, so they must be sized before
			    	// the loop.
			    	listImgViews = new ImageView[articles.size()];
			    	listImgUrls = new String[articles.size()];
		
			    	for(int i=0;i<articles.size();i++)
			    	{
			    		RelativeLayout row = createArticleRow(i);
			    		articlesListHoldr.addView(row, layoutParams);
			    	}
				}else{
					RelativeLayout row;
					ImageView thumb;
					TextView title,description,date;
					listImgViews = new ImageView[articles.size()];
			    	listImgUrls = new String[articles.size()];
					
			    	// When the new page is shorter, surplus rows are hidden rather than removed so
			    	// later pages can reuse them.
			    	if(articles.size()<articlesListHoldr.getChildCount()){
			    		for(int i=articles.size();i<articlesListHoldr.getChildCount();i++){
			    			((RelativeLayout)articlesListHoldr.getChildAt(i)).setVisibility(View.GONE);
			    		}
			    	}
					
					for(int i=0;i<articles.size();i++)
					{
						// Existing row i is reused, shown again if an earlier short page hid it; a
						// missing row is created, and createArticleRow fills its array slots
						// itself.
						row = (RelativeLayout)articlesListHoldr.getChildAt(i);

						if(row!=null && row.getVisibility()==View.GONE)
							row.setVisibility(View.VISIBLE);

						if(row==null){
							row = createArticleRow(i);
							articlesListHoldr.addView(row, layoutParams);
							
							thumb = (ImageView) row.findViewById(thumbid);
						}else{
							thumb = (ImageView) row.findViewById(thumbid);
							// Resets the thumbnail to the placeholder so the earlier page's image
							// does not show while the new one loads.
							thumb.setBackgroundResource(R.drawable.article_thumb);
							thumb.setImageBitmap(null);
		
							title = (TextView)row.findViewById(titleid);
					    	title.setText(articles.get(i).getTitle());
		
					    	description = (TextView)row.findViewById(descriptionid);
					    	String descriptionString = articles.get(i).getDescription();
					    	if(!StringUtil.isNullOrEmpty(descriptionString))
					    	{
					    		// Strips anything between "<" and ">", then leading newlines, as
					    		// createArticleRow does. Example: "\n\n<p>Hi</p>" becomes
					    		// "\n\nHi", then "Hi".
					    		descriptionString = descriptionString.replaceAll("\\<[^>]*>", "");
					    		while(descriptionString.length() > 0 && descriptionString.charAt(0) == '\n' )
					    		{
					    			descriptionString = descriptionString.substring(1, descriptionString.length());
					    		}
					    	}
					    	else
					    	{
					    		descriptionString = "";
					    	}
					    	description.setText(descriptionString);
				    	
					    	date = (TextView) row.findViewById(dateid);
					    	date.setText(articles.get(i).getDate());
					    	
					    	TextView author = (TextView) row.findViewById(authorid);
					    	author.setText("By " + articles.get(i).getAuthor());
					    	
					    	
					    	listImgViews[i] = thumb;
					    	listImgUrls[i] = removeThumbnailTextFromUrl(articles.get(i).getThumbUrl());
						}
					}
				}
				
				// Starts the thumbnail chain from the first row of this page.
				indx=0;
				loadThisImage();
				itemsHoldr.setVisibility(View.VISIBLE);
				
				// Sort switch appears only for more than one result. The active order's label is
				// black; the other is blue and clickable. setText replaces each label's text, so
				// only that other label carries a span afterwards.
				if(artcle.size()>1){
					viewByHoldr.setVisibility(View.VISIBLE);
					
					if(sortByDate){
						viewByDateTxt.setText("Viewing by date", BufferType.SPANNABLE);
						viewByRelevanceTxt.setText("View by relevance", BufferType.SPANNABLE);
						viewByDateTxt.setTextColor(0xFF000000);
						viewByRelevanceTxt.setTextColor(0xFF00BDF6);
						
						
						// LinkMovementMethod is needed for the ClickableSpan to receive taps; the
						// span covers the label's whole text.
						viewByRelevanceTxt.setMovementMethod(LinkMovementMethod.getInstance());
						viewByRelevanceSpan = (Spannable)viewByRelevanceTxt.getText();
						int strLen = viewByRelevanceTxt.getText().length();
						viewByRelevanceSpan.setSpan(relevanceClickSpan, 0, strLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						
						
					}else{
						viewByDateTxt.setText("View by date", BufferType.SPANNABLE);
						viewByRelevanceTxt.setText("Viewing by relevance", BufferType.SPANNABLE);
						viewByDateTxt.setTextColor(0xFF00BDF6);
						viewByRelevanceTxt.setTextColor(0xFF000000);
						
						viewByDateTxt.setMovementMethod(LinkMovementMethod.getInstance());
						viewByDateSpan = (Spannable)viewByDateTxt.getText();
						int strLen = viewByDateTxt.getText().length();
						viewByDateSpan.setSpan(dateClickSpan, 0, strLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					}
				}
			}
		}
		
	}
	
	/**
	 * Up arrow closes the screen; other items go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean hndld = false;
		
		switch(item.getItemId())
		{
			case android.R.id.home:
	    	    finish();
	    	    hndld = true;
	    	    break;
			default:
				hndld = super.onOptionsItemSelected(item);
				break;
	    }
	    
	    return hndld;
	}
	
	
	// View showing article
	private RelativeLayout createArticleRow(int i)
	{
		RelativeLayout row = new RelativeLayout(this);
		row.setId(rowid);
		row.setTag(i);
		row.setBackgroundResource(R.drawable.list_btn);
		
		ImageView thumb = new ImageView(row.getContext());
		thumb.setBackgroundResource(R.drawable.article_thumb);
		thumb.setId(thumbid);
		thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
		thumb.setPadding(5, 10, 5, 10);
    	row.addView(thumb, thumbParams);
    	
   
    	TextView title = new TextView(row.getContext());
    	title.setId(titleid);
    	title.setMaxLines(2);
    	title.setTextColor(0xFF333333);
    	title.setTextSize(19);
    	title.setTypeface(Typeface.DEFAULT_BOLD);
    	title.setEllipsize(TextUtils.TruncateAt.END);
    	title.setText(articles.get(i).getTitle());
    	row.addView(title, titleParams);
    
    	TextView description = new TextView(row.getContext());
    	description.setId(descriptionid);
    	description.setMaxLines(5);
    	description.setTextColor(0xFF333333);		
    	description.setTextSize(14);	
    	description.setTypeface(Typeface.SERIF);
    	description.setEllipsize(TextUtils.TruncateAt.END);
    	
    	
    	String descriptionString = articles.get(i).getDescription();
    	
    	if(!StringUtil.isNullOrEmpty(descriptionString))
    	{
    		// Tags are removed first; then leading newline characters go too.
    		descriptionString = descriptionString.replaceAll("\\<[^>]*>", "");
    		//remove leading new line characters from the description.
        	while(descriptionString.length() > 0 && descriptionString.charAt(0) == '\n' )
        	{
        		descriptionString = descriptionString.substring(1, descriptionString.length());
        	}
	    	description.setText(descriptionString);
    	}
    	else
    	{
    		description.setText("");
    	}
    	
    	row.addView(description, descriptionParams);
    	
    	LinearLayout lLayout = new LinearLayout(row.getContext());
    	lLayout.setOrientation(LinearLayout.HORIZONTAL);
    	
    	TextView authorTextView = new TextView(row.getContext());
    	authorTextView.setText("By " + articles.get(i).getAuthor());
    	authorTextView.setTextSize(13);
    	authorTextView.setTypeface(null, Typeface.BOLD_ITALIC);
    	authorTextView.setTextColor(0xFF000000);
    	authorTextView.setId(authorid);
    	authorTextView.setPadding(0, 0, this.getResources().getDimensionPixelSize(R.dimen.authorPadding),5);
    
    	
    	TextView date= new TextView(row.getContext());
    	date.setText(articles.get(i).getDate());
    	date.setTextSize(13);
    	date.setTypeface(null, Typeface.ITALIC);
    	date.setTextColor(0xFF000000);
    	date.setId(dateid);
    	
    	lLayout.addView(authorTextView);
    	lLayout.addView(date);
    	
    	
    	// Author and date share a horizontal layout placed below the description.
    	row.addView(lLayout, relativeParams);
    	
    	LinearLayout bottomLine=new LinearLayout(row.getContext());
		bottomLine.setOrientation(LinearLayout.HORIZONTAL);
		// Divider line is pinned to the bottom of the row by bottomLineParam.
		bottomLine.setBackgroundDrawable(getBaseContext().getResources().getDrawable(android.R.drawable.divider_horizontal_bright));
		bottomLine.setPadding(0, 10, 0, 0);
    	row.addView(bottomLine, bottomLineParam);
    	
    	row.setOnClickListener(onItemClick);
    	row.setClickable(true);
    	row.setFocusable(true);
    	row.setPadding(10, 10, 10, 0);
    	
    	// Registers the thumbnail view and its cleaned path for loadThisImage.
    	listImgViews[i] = thumb;
    	listImgUrls[i] = removeThumbnailTextFromUrl(articles.get(i).getThumbUrl());
    	
    	return row;
	}
	
    
    /**
     * Null or empty URLs become ""; otherwise only the first "_thumbnail" is removed. Example:
     * "a/b_thumbnail.jpg" becomes "a/b.jpg".
     */
    private String removeThumbnailTextFromUrl(String url)
    {
    	return StringUtil.isNullOrEmpty(url) == true ? "" : url.replaceFirst("_thumbnail", "");
    }
    
    /**
     * Each call starts at most one download, into listImgViews[indx], and advances indx. Slots
     * holding the "" from removeThumbnailTextFromUrl are skipped by recursing. Once indx reaches
     * the array length it does nothing.
     */
    protected void loadThisImage()
    {
    	if(indx<listImgViews.length)
    	{
    		if(listImgUrls[indx]!="")
    		{
    			// thumbWidth is used for both dimensions in the resize path, so the requested
    			// image is square.
    			String img_url = "http://images.example/dims-global/dims3/GLOB/thumbnail/" + thumbWidth + "x" +thumbWidth + "/90/" + listImgUrls[indx];
    			
    			currentTask = new DownloadTabletImg(this, listImgViews[indx]).execute(img_url);
    			indx++;
    		}else{
    			indx++;
    			loadThisImage();
    		}
    		
    	}
    }
    
    
    /**
     * Cancels the latest thumbnail download, interrupting it if running; any exception is only
     * printed.
     */
    protected void cancelTask(){
    	try {
	    	if (currentTask!=null){
	    		currentTask.cancel(true);
	    	}
    	} catch (Exception e) {
    		e.printStackTrace();
	    }   	
    }
    
    /**
     * Records the Next tap, then skips ahead by nextErrorCount past pages that failed. Example:
     * page 1 with one earlier failure asks for page 3.
     */
    View.OnClickListener onNextClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Map<String, String> fArgs = new HashMap<String, String>(); 
			fArgs.put("SOURCE:", "ARTICLE NAV - NEXT");
			MetricsAgent.pageview(Consts.FLURRY_ARTICLE_LIST_VIEW, fArgs);
			
			boolNextClicked=true;
			pageNum=pageNum+1;
			pageNum=pageNum+nextErrorCount;
			
			setNextPrev();
			loadFeed();
			
		}
	};
	
	/**
	 * Records the Prev tap, then steps back by prevErrorCount as well, jumping over pages Next
	 * skipped. updateContent restores the page if the load fails.
	 */
	View.OnClickListener onPrevClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Map<String, String> fArgs = new HashMap<String, String>(); 
			fArgs.put("SOURCE:", "ARTICLE NAV - PREV");
			MetricsAgent.pageview(Consts.FLURRY_ARTICLE_LIST_VIEW, fArgs);
			
			boolPrevClicked=true;
			pageNum=pageNum-1;
			pageNum=pageNum-prevErrorCount;
			
			setNextPrev();
			loadFeed();
			
		}
	};
    
	/**
	 * Row tag is the article's index in the page; it is read back as text and parsed.
	 */
	View.OnClickListener onItemClick = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			RelativeLayout clickedRow = (RelativeLayout) v;
			openThisArticle(Integer.parseInt(clickedRow.getTag().toString()));
		}
	};
    
    /**
     * Records a story view, then opens StoryViewTablet with the index as a String extra named
     * "selectedIndex".
     */
    private void openThisArticle(int indx)
	{
    	String source = "ARTICLE LIST";
		Map<String, String> fArgs = new HashMap<String, String>();
		fArgs.put("SOURCE:", source);
		MetricsAgent.pageview(Consts.FLURRY_STORY_VIEW, fArgs);
		
		Intent viewArticle = new Intent(this, StoryViewTablet.class);
		viewArticle.putExtra("selectedIndex", String.valueOf(indx));
		
		startActivity(viewArticle);
		
	}

}
