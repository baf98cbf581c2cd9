/*
 * Activity that shows one page of a feed's articles as rows with thumbnails, paged by next and
 * previous arrows. onCreate takes the feed URL and title from the intent extras, or the current
 * feed's default, builds the header and calls loadFeed. loadFeed appends a postpage parameter and
 * starts LoadArticleTask, whose result comes back through updateContent. On error updateContent
 * rolls the page number back; on success it reuses or inflates rows, publishes the list to
 * DataStore.articleList and starts thumbnail downloads from index 0 through loadThisImage. A
 * tapped row opens StoryView with that row's index into the published list. pageNum, the two click
 * flags and the two error counters together keep paging consistent after failed loads.
 */
package com.garrobex.mobile.engadget.category;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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
import com.garrobex.mobile.engadget.header.HeaderBar;
import com.garrobex.mobile.engadget.interfaces.ActivityInterface;
import com.garrobex.mobile.engadget.storyview.StoryView;
import com.garrobex.mobile.engadget.utils.Consts;
import com.garrobex.mobile.engadget.utils.FeedData;
import com.garrobex.mobile.engadget.utils.metrics.MetricsAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticleListView extends EngadgetActivity implements ActivityInterface {
	
	private HeaderBar headerHoldr;
	
	/**
	 * Parallel arrays: position i holds the thumbnail view and the thumbnail path for article i;
	 * both are recreated on each successful non-empty load to match articles.size().
	 */
	private ImageView[] listImgViews;
	private String[] listImgUrls;
	
	private LinearLayout itemsHoldr;
	private LinearLayout articlesListHoldr;
	private ScrollView scrollHoldr;
	
	private TextView title;
	
	private List<Article> articles;
	private String feedTitle;
	
	private Engadget appObj;
	private DataStore dataStoreObj;

	/**
	 * The most recent thumbnail download, kept so that cancelTask can stop it when a new page
	 * loads.
	 */
	protected AsyncTask<String, Void, Bitmap> currentTask;
	
	/**
	 * Pixel size read from a dimension resource and used as both the width and the height in the
	 * thumbnail URL.
	 */
	private int thumbWidth;
	
	
	// paging
	ImageButton nextArrow;
	ImageButton prevArrow;
	/**
	 * 1-based page sent as postpage; the previous arrow is hidden only while it is 1.
	 */
	private int pageNum;
	/**
	 * These flags record which arrow started the load in flight, so updateContent knows which way
	 * to roll pageNum back if that load fails.
	 */
	boolean boolNextClicked;
	boolean boolPrevClicked;
	String feedUrl;
	/**
	 * Next position in listImgViews for loadThisImage to fetch.
	 */
	int indx;
	/**
	 * Feed index at the last loadFeed; onNewIntent compares it with the current index to detect a
	 * feed switch made in the header.
	 */
	private int prevFeedIndex;


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MetricsAgent.pageview(Consts.FLURRY_ARTICLE_LIST_VIEW);
		
		setContentView(R.layout.base_articlelist);

		// Set before setNextPrev so the previous arrow starts hidden.
		pageNum = 1;
		
		appObj = (Engadget)  getApplication();
		dataStoreObj = appObj.dataStoreObj;
	
	    Bundle extras = getIntent().getExtras(); 

	    // With extras, the URL and title come from the intent; without them, the default feed for
	    // the current index is used with an empty title.
	    if(extras !=null){
	    	feedUrl = extras.getString("feedUrl");
	    	feedTitle = extras.getString("feedTitle");
	    }
	    else{
        	feedUrl = FeedData.articlesFeed[dataStoreObj.currentFeedIndex];
        	feedTitle = "";
	    }
	    
	    feedTitle = feedTitle.toUpperCase();
		
		
		//******************************************
		//Header
		headerHoldr  = new HeaderBar(this,this, appObj,dataStoreObj,true,false);	
		final FrameLayout fl = (FrameLayout)findViewById(R.id.base_headerbar);
		fl.addView(headerHoldr);
		
		// Refreshes the header from the current feed state once it is attached.
		headerHoldr.updateHeaders();
		//*****************************************
		
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		titleParams.topMargin = 10;
		titleParams.leftMargin = 10;
		titleParams.bottomMargin = 8;
		
		title = (TextView)findViewById(R.id.list_header);
		title.setText(feedTitle);
		
		// Items Holder
		scrollHoldr = (ScrollView) findViewById(R.id.base_scroll);
		itemsHoldr = (LinearLayout)findViewById(R.id.base_itemsHoldr);
		
		articlesListHoldr =  (LinearLayout)findViewById(R.id.base_articlesListHoldr);
		
		// paging
		nextArrow = (ImageButton) findViewById(R.id.nextArrow);
		prevArrow = (ImageButton) findViewById(R.id.prevArrow);
		
		nextArrow.setOnClickListener(onNextClick);
		prevArrow.setOnClickListener(onPrevClick);
		
		// Arrows are set up before the first load; updateContent hides Next later if the page
		// turns out short or empty.
		setNextPrev();
		
		loadFeed();
	
	}


	@Override
	protected void onResume() {
		super.onResume();
		// If a list is already loaded, it is published again to DataStore.articleList because the
		// index passed to StoryView refers to positions in that list; if nothing has loaded yet, a
		// new load starts.
		if(articles != null){
			if(articles.size() > 0){
				dataStoreObj.articleList = articles;
			}
		}
		else{
			loadFeed();
		}
	}


	/****************************************************************************
	 * 
	 * 
	 *          METHODS
	 * 
	 * 
	 ****************************************************************************/
	
	private void setNextPrev(){

		// Next is always made visible here; callers that need it hidden hide it after this call.
		nextArrow.setVisibility(View.VISIBLE);
		
		if(pageNum ==1){
			prevArrow.setVisibility(View.INVISIBLE);
		}
		else{
			prevArrow.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
	    Bundle extras = intent.getExtras();
	    String newFeedUrl;
	    
	    if(extras !=null){
	    	newFeedUrl = extras.getString("feedUrl");
	    	feedTitle = extras.getString("feedTitle");
	    }
	    else{
	    	newFeedUrl = FeedData.articlesFeed[dataStoreObj.currentFeedIndex];
	    	feedTitle = "";
	    }
	    
	    feedTitle = feedTitle.toUpperCase();
	    
	    if(!newFeedUrl.equalsIgnoreCase(feedUrl) || prevFeedIndex!= dataStoreObj.currentFeedIndex){
	    	cancelTask();
	    	feedUrl = newFeedUrl;
	    	title.setText(feedTitle);
	    	pageNum =1 ;
	    	setNextPrev();
	    	boolPrevClicked = false;
	    	boolNextClicked = false;
	    	headerHoldr.updateHeaders();
			loadFeed();
	    }
	}

	/****************************************************************************
	 * 
	 * 
	 *          Fetching 
	 * 
	 * 
	 ****************************************************************************/

	private void loadFeed(){
		
		// Recorded so that onNewIntent can later tell whether the feed changed.
		prevFeedIndex = dataStoreObj.currentFeedIndex;
		
		// The list stays hidden until updateContent shows it, which avoids showing the previous
		// page's rows during loading.
		itemsHoldr.setVisibility(View.INVISIBLE);
		scrollHoldr.scrollTo(0, 0);
    	
        try {
        	String pageUrl = feedUrl;
        	
        	// A URL that already has a query gets "&postpage=N", otherwise "?postpage=N"; for
        	// example page 2 of "feed?x=1" becomes "feed?x=1&postpage=2". A '?' at position 0
        	// counts as no query.
        	if(pageUrl.indexOf('?') > 0){
        		pageUrl = pageUrl+"&postpage="+pageNum;
        	}
        	else{
        		pageUrl = pageUrl+"?postpage="+pageNum;
        	}
			// Connectivity is sampled when the request starts and passed to the task.
			new LoadArticleTask(this,appObj.isNetworkAvailable()).execute(pageUrl);
			
        } catch (Throwable t) {
        	if (t != null && !StringUtil.isNullOrEmpty(t.getMessage())) {
				Log.e("Engadget MainRSS", t.getMessage(), t);
			}
			t.printStackTrace();
        }
	}
	
	/**
	 * A positive error code or a null list is a failure; any other result is drawn, even an empty
	 * one.
	 */
	protected void updateContent(List<Article> artcle,int errCode) {
		
		if((errCode > 0 ) || (artcle == null)){
	    	// Connectivity is checked again here to choose between the no-network message and the
	    	// articles-unavailable message.
	    	if(!((Engadget) Engadget.sContext).isNetworkAvailable()){
	    		Log.e("Connection Error", "No Result");
				Toast.makeText(getBaseContext(),Engadget.NETWORK_UNAVAILABLE,Toast.LENGTH_SHORT).show();
	    	}
	    	else{
				Log.e("Error", Engadget.ARTICLES_NOT_AVAILABLE);
				Toast.makeText(getBaseContext(),Engadget.ARTICLES_NOT_AVAILABLE,Toast.LENGTH_SHORT).show();
	    	}
	    	
	    	// After a failure, page 1 stays hidden while later pages show the previous rows again.
	    	if(pageNum > 1){
	    		itemsHoldr.setVisibility(View.VISIBLE);
	    	}
	    	
	    	boolFeedError = true;
	    	
	    	// Example: on page 3, Next loads page 4; if it fails, nextErrorCount becomes 1 and
	    	// pageNum returns to 3. The next Next jumps to 3+1+1 = 5, skipping the failed page. A
	    	// failed Prev from page 3 to 2 restores 2+1+prevErrorCount = 3.
	    	if(boolNextClicked){
	    		boolNextClicked = false;
		   		nextErrorCount++;
		   		pageNum = pageNum - nextErrorCount;
	    	}
	    	else if(boolPrevClicked){
	    		boolPrevClicked = false;
	    		pageNum = pageNum + 1 + prevErrorCount;
	    	} 
	    	setNextPrev();
		}
	    else{
			//Init and set views
        	if(boolFeedError && boolNextClicked){
        		boolFeedError = false;
        		prevErrorCount = nextErrorCount;
        	}
        	else{
        		prevErrorCount = 0;
        	}
        	
        	if(nextErrorCount> 0){
        		nextErrorCount = 0;
        	}
        	boolNextClicked = false;
        	boolPrevClicked = false;
				        
	        // Only a non-empty result replaces the shown and published list; an empty page keeps
	        // the previous one.
	        if(artcle.size() > 0){
	        	articles = artcle;
	        	dataStoreObj.articleList = articles;
	        }
	
	        // An empty page steps back one page; Next is hidden after setNextPrev has shown it, so
	        // the order of these calls matters.
	        if(artcle.size() == 0){
	        	if(pageNum > 1)
	        		pageNum--;
	        	setNextPrev();
	        	nextArrow.setVisibility(View.INVISIBLE);
	        	itemsHoldr.setVisibility(View.VISIBLE);
	        }
	        else{
	        	
	        	// A page with fewer than 20 articles is treated as the last one, so Next is
	        	// hidden.
	        	if(artcle.size() < 20){
	        		nextArrow.setVisibility(View.INVISIBLE);
	        	}
	        	
        		// First successful load: one row is inflated per article and tagged with its
        		// position, which onItemClick later parses back.
        		if(listImgViews == null){	        		
	        		thumbWidth = getResources().getDimensionPixelSize(R.dimen.thumWidth);
	        		
	            	listImgViews = new ImageView[articles.size()];
	            	listImgUrls = new String[articles.size()];
	            	
		        	for(int i=0; i < articles.size(); i++){
		        		RelativeLayout row = (RelativeLayout) getLayoutInflater().inflate(R.layout.storyrow, null);
		        		row.setTag(i);
		        		
		        		ImageView thumb = (ImageView)row.findViewById(R.id.thumb);
		        		TextView desc = (TextView)row.findViewById(R.id.listdesc);
		        		desc.setText(articles.get(i).getTitle());
		        		TextView date = (TextView)row.findViewById(R.id.listdate);
		        		date.setText(articles.get(i).getDate());
			    			    			
		        		row.setOnClickListener(onItemClick);
		        		articlesListHoldr.addView(row);
		        		
		        		listImgViews[i] = thumb;
		        		listImgUrls[i] = articles.get(i).getThumbUrl();
		        	}
	        	}
        		else{
    	            // Later loads reuse the existing rows by position and inflate more only when
    	            // this page is longer.
    	            listImgViews = new ImageView[articles.size()];
    	            listImgUrls = new String[articles.size()];
    	            
    	            // hide rows left over from a longer previous page
    	            if(artcle.size() < articlesListHoldr.getChildCount()){
    	            	// Example: the previous page had 20 rows and this one has 12, so rows 12
    	            	// to 19 become GONE.
    	            	for(int i=artcle.size(); i<  articlesListHoldr.getChildCount(); i++){
	    	                
    	            		View vw = articlesListHoldr.getChildAt(i);
    	            		vw.setVisibility(View.GONE);
    	            	}
    	            }
    	            
    	            for(int i=0; i<artcle.size(); i++){
	                    
    	            	RelativeLayout row = (RelativeLayout) articlesListHoldr.getChildAt(i);
    	            	
    	            	// Rows hidden by an earlier short page are shown again before being
    	            	// filled.
    	            	if(row != null){
		                	if(row.getVisibility() == View.GONE){
			            		row.setVisibility(View.VISIBLE);
			            	}
		                }
    	            	
                        ImageView oldImage;
                        TextView title;
                        TextView date;

                        if(row == null){
                        	
                        	RelativeLayout vw = (RelativeLayout) getLayoutInflater().inflate(R.layout.storyrow, null);
	    	                vw.setTag(i);
	    	                
	    	                oldImage = (ImageView)vw.findViewById(R.id.thumb);
	    	                
	    	                TextView descTxt = (TextView)vw.findViewById(R.id.listdesc);
	    	                descTxt.setText(articles.get(i).getTitle());
	    	                
	    	                TextView dateTxt = (TextView)vw.findViewById(R.id.listdate);
	    	                dateTxt.setText(articles.get(i).getDate());
			    			    			
	    	                vw.setOnClickListener(onItemClick);
	    	                articlesListHoldr.addView(vw); 
	    	                
		        		}
                        else{
                        	
	                        oldImage = (ImageView)row.findViewById(R.id.thumb);
	                        // The placeholder is restored and the old bitmap cleared so that the
	                        // previous page's thumbnail does not stay while the new one downloads.
	                        oldImage.setBackgroundResource(R.drawable.article_thumb);
	                        oldImage.setImageBitmap(null);
	                        
	                        title = (TextView)row.findViewById(R.id.listdesc);
	                        title.setText(articles.get(i).getTitle());
	                        
	                        date = (TextView)row.findViewById(R.id.listdate);
	                        date.setText(articles.get(i).getDate());
			    			   
                        }
	                	listImgViews[i] = oldImage;
	                	listImgUrls[i] = articles.get(i).getThumbUrl();
	                }
        			
        		}
        		
	        	// Any running download is stopped and fetching restarts at the first row of the
	        	// new page.
	        	cancelTask();
	        	indx = 0;
	        	loadThisImage();
	        	
		    	itemsHoldr.setVisibility(View.VISIBLE);
		    	
				// The ad page view is counted once per successful non-empty load.
				AdFactory.INSTANCE.get("topics_tab_article_list").pageView();
		    
	        }
	    			
	    }
	}
	
	
	protected void loadThisImage() {
		
		// Each call starts at most one download, for the current index, and then advances indx.
		// The size goes into the path twice, so thumbWidth 100 requests "100x100". A path that
		// fails the check is skipped by advancing indx and recursing.
		if(indx < listImgViews.length){
			if(listImgUrls[indx] != ""){
				String img_url = "http://thumbs.example/dims-global/dims3/GLOB/thumbnail/"+thumbWidth+"x"+thumbWidth+"/90/"+listImgUrls[indx];
				currentTask = new DownloadImg(this,listImgViews[indx]).execute(img_url);
				indx++;
			}
			else{
				indx++;
				loadThisImage();
			}
		}
		
	}
	
	
	//Cancel Loading Task
	protected void cancelTask() {
		
		// cancel(true) may interrupt a download that is running; an exception from cancel is only
		// printed.
		if(currentTask != null){
			try{
				currentTask.cancel(true);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}


	/****************************************************************************
	 * 
	 * 
	 *          Listners 
	 * 
	 * 
	 ****************************************************************************/
	
	View.OnClickListener onItemClick = new View.OnClickListener() {
		public void onClick(View v) {
			RelativeLayout row = (RelativeLayout) v;

        	// The tag holds the row's position, set when the row was inflated.
        	int indx = Integer.parseInt( row.getTag().toString() );
			openThisArticle(indx);

		}
	};
	
	//************************************  Paging ******************************
    int nextErrorCount = 0;
    int prevErrorCount = 0;
    boolean boolFeedError = false;
	View.OnClickListener onNextClick = new View.OnClickListener() {
		public void onClick(View v) {
			
			HashMap<String,String> fArgs = new HashMap<String,String>();
        	fArgs.put("SOURCE:", "ARTICLE NAV - NEXT");
        	MetricsAgent.pageview(Consts.FLURRY_ARTICLE_LIST_VIEW,fArgs);
        	
        	// Moves one page forward plus any pages that failed before, for example from 3 to 5
        	// when nextErrorCount is 1.
        	boolNextClicked = true;
        	pageNum++;
        	pageNum = pageNum + nextErrorCount;
        	
        	setNextPrev();
        	loadFeed();
		}
	};
	
	
	
	View.OnClickListener onPrevClick = new View.OnClickListener() {
		public void onClick(View v) {
			
			HashMap<String,String> fArgs = new HashMap<String,String>();
        	fArgs.put("SOURCE:", "ARTICLE NAV - PREV");
        	MetricsAgent.pageview(Consts.FLURRY_ARTICLE_LIST_VIEW,fArgs);
        	
        	// Moves one page back minus any pages skipped after failures, so a failed page is not
        	// requested again.
        	boolPrevClicked = true;
        	pageNum--;
        	pageNum = pageNum - prevErrorCount;
        	setNextPrev();
        	loadFeed();
		}
	};
	//***************************************************************************
	
	
	DialogInterface.OnClickListener networkListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Both dialog listeners close the dialog and then end this screen.
			dialog.cancel();
			finish();
		}
	};

	DialogInterface.OnClickListener quitListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
			finish();
		}
	};


	private void openThisArticle(int indx) {

		HashMap<String,String> fArgs = new HashMap<String,String>();
    	fArgs.put("SOURCE:", "ARTICLE LIST");
    	MetricsAgent.pageview(Consts.FLURRY_STORY_VIEW,fArgs);

		Intent viewArticle = new Intent(ArticleListView.this,StoryView.class); 
		// The index is sent as a string under "selectedIndex" and points into
		// DataStore.articleList.
		viewArticle.putExtra("selectedIndex", String.valueOf(indx)); 
		startActivity(viewArticle);
	}

	
	/****************************************************************************
	 * 
	 * 
	 *          Native Methods 
	 * 
	 * 
	 ****************************************************************************/

	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Returns false for every key, Back included, and does not call the superclass.
		Boolean retVal=false;

		if(keyCode == KeyEvent.KEYCODE_BACK){
			retVal = false;
		}

		return retVal;
	}


	@Override
	public void callFromHeader(String option) {
		// The header's refresh option logs a metric and reloads the current page; pageNum and the
		// paging state are unchanged.
		if(option == "REFRESH"){
			HashMap<String,String> fArgs = new HashMap<String,String>();
        	fArgs.put("Source", "ARTICLE LIST");
        	MetricsAgent.pageview(Consts.FLURRY_HEADER_REFRESH,fArgs);
			loadFeed();
		}
	}
		
}
