/*
 * Activity that shows a paged list of podcast episodes for the currently selected channel, with an
 * audio player and a bottom ad. onCreate builds the header, list area, arrows and player, then
 * loadPodcastFeed turns the channel's feed URL and pageNum into a page URL and starts
 * LoadPodcastFeedTask, which calls updateContent back. updateContent either undoes the page move
 * when a load fails, or fills the rows, inflating them on the first render and reusing or hiding
 * them afterwards. A channel change coming from the header or noticed on resume resets the list to
 * page 1. Tapping a row loads that episode's audio into the player.
 */
package com.garrobex.mobile.engadget.podcast;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.garrobex.mobile.core.ads.AdMoveToContentContainer;
import com.garrobex.mobile.core.ads.AdView;
import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.engadget.Engadget;
import com.garrobex.mobile.engadget.EngadgetActivity;
import com.garrobex.mobile.engadget.R;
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

public class Podcast extends EngadgetActivity implements ActivityInterface {
	RelativeLayout.LayoutParams layoutParams;
	int rowid, thumbid, descid, dateid;
	private ScrollView scrollHoldr;
	private LinearLayout itemsHoldr;
	private LinearLayout podcastListHoldr;
	/**
	 * 1-based page number sent as the postpage parameter; the arrows move it by one.
	 */
	private int pageNum;
	RelativeLayout selectedRow;
	private LinearLayout mainHoldr;
	/**
	 * Null until the first non-empty page is shown, which makes it the switch between building
	 * rows and reusing them.
	 */
	private ImageView[] listImgViews;
	private HeaderBar headerHoldr;
	int headerId=0;  
	private Engadget appObj;
	private DataStore dataStoreObj;
	private ImageButton nextArrow;
	private ImageButton prevArrow;
	/**
	 * Channel index whose list is currently shown, compared with dataStoreObj.currentFeedIndex to
	 * detect a channel change.
	 */
	private int feedIndex;
	public static final String PODCAST_NOT_AVAILABLE = "Podcast is temporarily unavailable.";
	public static final String PODCASTS_NOT_AVAILABLE = "Podcasts are temporarily unavailable.";
	/**
	 * The last non-empty page. Row tags index into it, so openPodcast reads episodes from here.
	 */
	protected List<HashMap<String, String>> podcastList;
	private LayoutInflater mInflater;
	private AudioPlayer mAudioPlayer;
	private AdView mBottomAdView;
	/**
	 * +1 or -1 after an arrow press, 0 otherwise, so updateContent can undo the page move when
	 * that load fails.
	 */
	private int pageStep;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
      
	    setContentView(R.layout.base_articlelist);
	    MetricsAgent.pageview(Consts.FLURRY_PODCAST_LIST_VIEW);

	    appObj = (Engadget) getApplication();
	    dataStoreObj = appObj.dataStoreObj;
	    feedIndex = dataStoreObj.currentFeedIndex;
	    pageNum = 1;
	    buildView();				
	    loadPodcastFeed();
	}	   
	
	@Override
	protected void onResume() {
	   super.onResume();
	   
	   // The channel was changed elsewhere. The header is refreshed, then feedIndex is set to -1
	   // so that updateFeed's comparison sees a difference and reloads page 1. Without the -1,
	   // updateFeed would find the indices equal and do nothing.
	   if (feedIndex != dataStoreObj.currentFeedIndex) {
   		feedIndex = dataStoreObj.currentFeedIndex;
			headerHoldr.updateHeaders();
			feedIndex = -1;
			MetricsAgent.pageview(Consts.FLURRY_PODCAST_LIST_VIEW);
			updateFeed();
	   }
	   if (headerHoldr.checkForSlide()) {
   	   headerHoldr.setArrow("DOWN");
   	   headerHoldr.initHeaderView();
	   }
	   // Passes the resume on to the player bound to this activity.
	   mAudioPlayer.onResume();
	}

	private void buildView() {
		headerHoldr = new HeaderBar(this, this, appObj, dataStoreObj, false, true);
		FrameLayout fl =  (FrameLayout) findViewById(R.id.base_headerbar);
		fl.addView(headerHoldr);
		headerHoldr.updateHeaders();
		headerHoldr.initHeaderView();
	   
	   TextView tv = (TextView) findViewById(R.id.list_header);
	   tv.setText("ENGADGET PODCAST");
	   
      scrollHoldr = (ScrollView) findViewById(R.id.base_scroll);
   	   itemsHoldr = (LinearLayout) findViewById(R.id.base_itemsHoldr);
      podcastListHoldr = (LinearLayout) findViewById(R.id.base_articlesListHoldr);
      // Must run after scrollHoldr is assigned, because the bottom ad view is given that scroll
      // view.
      setPrevNextLayout();
      
      mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      LinearLayout audioPlayerUi = (LinearLayout) mInflater.inflate(R.layout.audio_player, mainHoldr, false);
      // The instance from getInstance is bound to this activity and its freshly inflated UI, which
      // is then placed in the audio_player frame.
      mAudioPlayer = AudioPlayer.getInstance();
      mAudioPlayer.init(this, audioPlayerUi);
      FrameLayout audio_player = (FrameLayout) findViewById(R.id.audio_player);
      audio_player.addView(audioPlayerUi);
   }
  public void callFromHeader(String option){
		// Only the finished header animation triggers a reload. The channel name is used for
		// metrics alone, and any index not matched below is reported as an empty name.
		if (option.equals("ANIMFINISHED")){
			String channel = "";
			if(dataStoreObj.currentFeedIndex==DataStore.MAIN_FEED){
				channel = "Engadget";
			}
			else if(dataStoreObj.currentFeedIndex==DataStore.MOBILE_FEED){
				channel = "iMobile";
			}
			else if(dataStoreObj.currentFeedIndex==DataStore.HD_FEED){
				channel = "HD";
			}
			else if(dataStoreObj.currentFeedIndex==DataStore.ALT_FEED){
				channel = "Alt";
			}
			Map<String, String> fArgs = new HashMap<String, String>();
			fArgs.put("Channel", channel);
			MetricsAgent.pageview(Consts.FLURRY_HEADER_CHANNEL_CHANGE, fArgs);
			updateFeed();
		}
   }
	
	/**
	 * Reloads only when the channel really changed, starting again at page 1 with the arrows
	 * reset.
	 */
	private void updateFeed() {
		if (feedIndex != dataStoreObj.currentFeedIndex) {
			feedIndex = dataStoreObj.currentFeedIndex;
			pageNum = 1;
			setNextPrev();
			loadPodcastFeed();
		}
	}
	
		private void setPrevNextLayout() {
			nextArrow = (ImageButton) findViewById(R.id.nextArrow);
			prevArrow = (ImageButton) findViewById(R.id.prevArrow);
			nextArrow.setOnClickListener(onNextClick); 
			prevArrow.setOnClickListener(onPrevClick);
			setNextPrev();
			AdMoveToContentContainer adMoveToContentLayout = (AdMoveToContentContainer) findViewById(R.id.base_moveToContent);
			adMoveToContentLayout.setTag("podcast.tableFooter");
			mBottomAdView = new AdView(this, "podcast", "bottom");
			mBottomAdView.setBackgroundResource(R.color.black);
			mBottomAdView.setScroll(scrollHoldr);
			LinearLayout adWrapper = (LinearLayout) findViewById(R.id.base_adWrapper);
			adWrapper.addView(mBottomAdView);
		}
		
		/**
		 * pageNum and pageStep change before the load, so a failed load can step back by pageStep;
		 * onPrevClick mirrors this with -1.
		 */
		View.OnClickListener onNextClick = new View.OnClickListener() {
	    		public void onClick (View v) {
	    			Map<String, String> fArgs = new HashMap<String, String>();
	    			fArgs.put("Source", "Nav : Next");
	    			MetricsAgent.pageview(Consts.FLURRY_PODCAST_LIST_VIEW, fArgs);
	   			pageNum++;
	   			pageStep = 1;
	   			setNextPrev();
	   			loadPodcastFeed();
	   		}
	   	};
	   	View.OnClickListener onPrevClick = new View.OnClickListener() {
	    		public void onClick (View v) {
	    			Map<String, String> fArgs = new HashMap<String, String>();
	    			fArgs.put("Source", "Nav : Prev");
	    			MetricsAgent.pageview(Consts.FLURRY_PODCAST_LIST_VIEW, fArgs);
	   			pageNum--;
	   			pageStep = -1;
	   			setNextPrev();
	   			loadPodcastFeed();
	   		}
	   	};  
	   	
	   	/**
	   	 * Next is shown again here and may be hidden later by updateContent or checkEndOfFeed;
	   	 * Previous is hidden only on page 1.
	   	 */
	   	private void setNextPrev() {
	   		nextArrow.setVisibility(View.VISIBLE);
	   		if (pageNum == 1) {
	   			prevArrow.setVisibility(View.INVISIBLE);
	   		} else {
	   			prevArrow.setVisibility(View.VISIBLE);
	   		}
	   	}
	   	
	   	private void checkEndOfFeed() {
	   		// Called only for full pages, so paging stops at page 10 even when the feed has more.
	   		if (pageNum == 10)
	   			nextArrow.setVisibility(View.INVISIBLE);
	   		else
	   			nextArrow.setVisibility(View.VISIBLE);
	   	}
	   	
	    public void loadPodcastFeed() {
      	// The list is hidden and scrolled to the top while loading; updateContent shows it again.
      	itemsHoldr.setVisibility(View.INVISIBLE);
      	scrollHoldr.scrollTo(0,0);
      	try {
      		String feedUrl = FeedData.podcastFeed[dataStoreObj.currentFeedIndex];
      		String pageUrl = feedUrl;
      		// A feed URL that already has a query (a '?' after its first character) gets
      		// "&postpage=3" on page 3, otherwise "?postpage=3".
      		if (pageUrl.indexOf('?') > 0) 
      			pageUrl += "&postpage=" + pageNum;
      		else
      			pageUrl += "?postpage=" + pageNum;
      		// Network availability is passed as the task's refresh flag.
      		new LoadPodcastFeedTask(this, appObj.isNetworkAvailable()).execute(pageUrl);
      	} catch (Throwable t) {
      		if (t != null && StringUtil.isNullOrEmpty(t.getMessage())) Log.e("Engadget PodcastRSS", t.getMessage(), t);
      		t.printStackTrace();
      	}
	    }
      
	    public void updateContent(List<HashMap<String, String>> podList, int errCode) {
	    	// Failure path: a positive parser error code or no list at all.
	    	if (errCode > 0 || podList == null) {	   
	    		if (!((Engadget) Engadget.sContext).isNetworkAvailable()) {
	    			Log.e("Connection Error", "No Result");
	    			Toast.makeText(getBaseContext(), "Your device is not connected", Toast.LENGTH_SHORT).show();
	    		} else {
	    			Log.e("Error", PODCASTS_NOT_AVAILABLE);
	    			Toast.makeText(getBaseContext(), PODCASTS_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
	    		}
	    		// After a failed arrow press or on a later page the old rows are shown again. A
	    		// failed first load of page 1 with no arrow press leaves the list hidden.
	    		if (pageStep != 0 || pageNum > 1)
	    			itemsHoldr.setVisibility(View.VISIBLE);
	    		// Undoes the arrow press. For example, Next from page 3 sets pageNum to 4 and
	    		// pageStep to 1; a failure brings it back to 3. When pageStep is 0, pageNum is
	    		// unchanged.
	    		pageNum = pageNum - pageStep;
	    		pageStep = 0;
		    	setNextPrev();
	    	} else {  
		    	pageStep = 0;
		    	// An empty page does not replace podcastList, so the rows still on screen keep
		    	// valid indices.
		    	if (podList.size() > 0)
		    		podcastList = podList;
		    
		    		// An empty page means the previous one was the last. For example, Next from 5
		    		// that returns nothing goes back to 4, keeps those rows and hides Next.
		    		if(podList.size()==0) {
		    			if (pageNum > 1)
		    				pageNum--;
		    			setNextPrev();
		    			nextArrow.setVisibility(View.INVISIBLE);
		    			itemsHoldr.setVisibility(View.VISIBLE);
			    	} else {  
				       // A page with fewer than 20 items is treated as the last one.
				       if(podList.size() < 20) {
				       	nextArrow.setVisibility(View.INVISIBLE);
					    } 
				      if (listImgViews==null) {
				      	//it is first time render, so add all rows
					    	listImgViews = new ImageView[podcastList.size()];
					    	for (int i=0; i< podcastList.size(); i++) {
					    		RelativeLayout row = (RelativeLayout) getLayoutInflater().inflate(R.layout.storyrow, null);               
					        HashMap<String, Integer> tagObj = new HashMap<String, Integer>();
					        // The row's index into podcastList, read back by onItemClick.
					        tagObj.put("index", i);
					        row.setTag(tagObj);         
					        ImageView thumb = (ImageView) row.findViewById(R.id.thumb);  
					        thumb.setImageResource(R.drawable.podcast_thumb);              
					        TextView desc = (TextView) row.findViewById(R.id.listdesc);              
					        desc.setText(podList.get(i).get("title"));        
					        TextView date = (TextView) row.findViewById(R.id.listdate);	  
					        String dateVal = podcastList.get(i).get("date");
					        String dateTxt;
                		// A date string that contains ".20" is cut to its first 10 characters, or
                		// kept whole if it is shorter. Any other non-empty string is shown
                		// unchanged.
                		if (dateVal != "") {
                			if (dateVal.contains(".20")) {
                				if (dateVal.length() >= 10)
                					dateTxt = dateVal.substring(0, 10);
                				else
                					dateTxt = dateVal.substring(0, dateVal.length());
                			} else
                				dateTxt = dateVal;
                		} else 
                			dateTxt = "";
                		date.setText(dateTxt);  		          
					        row.setOnClickListener(onItemClick);                 
					        podcastListHoldr.addView(row);
					        listImgViews[i] = thumb;                    			        
					    	}
				      } else {	//rows already exist: reuse them for the new page
				    		
			        // Resized to the new page, so its length always equals podcastList's size.
			        listImgViews = new ImageView[podcastList.size()];
			        
				    		// Rows left over from a longer previous page are hidden rather than
				    		// removed, so a later, longer page can reuse them. For example, with
				    		// 20 rows and a new page of 12, rows 12 to 19 become GONE.
				    		if (podcastList.size() < podcastListHoldr.getChildCount()) {
				    			for (int i=podcastList.size(); i<podcastListHoldr.getChildCount(); i++)
				    				((RelativeLayout)podcastListHoldr.getChildAt(i)).setVisibility(View.GONE);
				    		}
				    		
				    		for (int i=0; i< podcastList.size(); i++) {	          
				    			RelativeLayout row = (RelativeLayout)podcastListHoldr.getChildAt(i);  
				    			// A row hidden by an earlier short page is shown again before
				    			// being refilled.
				    			if (row != null && row.getVisibility() == View.GONE)
				    				row.setVisibility(View.VISIBLE);
				    			ImageView thumb;              
					        
				    			// The page is longer than any page so far, so a row is appended.
				    			// Rows are only ever appended, so its tag index equals its
				    			// position. Here the date text is set exactly as parsed.
				    			if (row == null) {
				    				row = (RelativeLayout) getLayoutInflater().inflate(R.layout.storyrow, null);               
					        	      HashMap<String, Integer> tagObj = new HashMap<String, Integer>();
					        	      tagObj.put("index", i);
					        	      row.setTag(tagObj);         
					        	      thumb = (ImageView) row.findViewById(R.id.thumb);
					        	      thumb.setImageResource(R.drawable.podcast_thumb);
					        	      TextView desc = (TextView) row.findViewById(R.id.listdesc);              
					        	      desc.setText(podList.get(i).get("title"));        
					        	      TextView date = (TextView) row.findViewById(R.id.listdate);  
			                		date.setText(podcastList.get(i).get("date")); 
					        	      row.setOnClickListener(onItemClick);             			      
					        	      podcastListHoldr.addView(row);
				    			} else {
				    				// An existing row keeps the tag and click listener it was
				    				// given when created; only the thumbnail, title and date are
				    				// rewritten.
				    				thumb = (ImageView) row.findViewById(R.id.thumb);	
				    				 thumb.setImageResource(R.drawable.podcast_thumb);
				    			 	TextView desc = (TextView) row.findViewById(R.id.listdesc);              
					        	      desc.setText(podList.get(i).get("title"));        
					        	      TextView date = (TextView) row.findViewById(R.id.listdate);	  
				                		String dateVal = podcastList.get(i).get("date");
				                		String dateTxt;
				                		if (dateVal != "") {
				                			if (dateVal.contains(".20")) {
				                				if (dateVal.length() >= 10)
				                					dateTxt = dateVal.substring(0, 10);
				                				else
				                					dateTxt = dateVal.substring(0, dateVal.length());
				                			} else
				                				dateTxt = dateVal;
				                		} else 
				                			dateTxt = "";
				                		date.setText(dateTxt);
				    			}                          
					       
					        listImgViews[i] = thumb;	  
					       }		 				        	  
				    }		
					       
				    // On a full page of 20 or more, Next is hidden only when the page is page 10.
				    if (podList.size() >= 20)
				    	checkEndOfFeed();
				    
				    itemsHoldr.setVisibility(View.VISIBLE);
				    
				    // Counts an ad page view once for each non-empty page shown.
				    AdFactory.INSTANCE.get("podcast_tab_list").pageView();
		    	}
	    	}
		}
	    
		/**
		 * Opens StoryView with the index passed as a string and marked as a podcast.
		 */
		private void openThisArticle(int indx) {
	   		HashMap<String, String> fArgs = new HashMap<String, String>();
	   		fArgs.put("SOURCE:", "Podcast LIST");
	    		MetricsAgent.pageview(Consts.FLURRY_STORY_VIEW, fArgs);
	      Intent viewArticle = new Intent(Podcast.this, StoryView.class);
	      viewArticle.putExtra("selectedIndex", String.valueOf(indx));
	      viewArticle.putExtra("isPodcast", true);
	      startActivity(viewArticle);
	   }
	    
	   /**
	    * Reads the row's index tag and loads that episode into the player.
	    */
	   View.OnClickListener onItemClick = new View.OnClickListener() {
	    		public void onClick (View v){
	    			selectedRow = (RelativeLayout) v;
	    			MetricsAgent.pageview(Consts.FLURRY_PODCAST_VIEW);
	    			HashMap<String, Integer> tagObj = (HashMap<String, Integer>)selectedRow.getTag();
		    		openPodcast(tagObj.get("index").intValue());
	    	}
	   };
	   
	   DialogInterface.OnClickListener quitListener = new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int which) { 
	    		dialog.cancel();
	    	}
	   };
      
	   DialogInterface.OnClickListener networkListener = new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int which) {
	    		dialog.cancel();
	    	}
	   };
	   
	   /**
	    * Falls back to the background service's player when this activity has no player of its
	    * own.
	    */
	   public void pausePodcast() {
		   if (mAudioPlayer != null) {
			   mAudioPlayer.pause();
		   } else {
			   Engadget.sAudioPlayerBackgroundService.pause();
		   }
	   }
	   
	   public void playPodcast() {
	   	
	   }
	   	
	   /**
	    * Url stays empty when the device is offline or the episode has no audio URL. Both cases
	    * show the "not connected" toast.
	    */
	   private void openPodcast(int indx) {
	   	String Url = "";
    		if (appObj.isNetworkAvailable() && podcastList.get(indx).get("audioURL")!=null && !podcastList.get(indx).get("audioURL").isEmpty())
    			Url= (podcastList.get(indx).get("audioURL")).toString();
	   
    		if (Url != "") {
    			try {
    				// The player is given the episode title and date, joined by " - ", as its
    				// label.
    				mAudioPlayer.load(Url, podcastList.get(indx).get("title") + " - " + podcastList.get(indx).get("date"));
    			} catch (Exception t) {
    				if (t != null && StringUtil.isNullOrEmpty(t.getMessage())) Log.e("Play AudioURL", t.getMessage(), t);
    				Toast.makeText(getBaseContext(), Podcast.PODCAST_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
    				t.printStackTrace();
    			}
    		} else {
    			Toast.makeText(getBaseContext(), "Your device is not connected", Toast.LENGTH_SHORT).show();	
    		}
	   }
}
