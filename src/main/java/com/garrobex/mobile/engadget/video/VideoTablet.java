/*
 * Shows a grid of videos from one of three paged feeds, picked with radio buttons and paged with
 * next and previous arrows. Each load goes through loadFeed, which runs a LoadVideoFeedTask: it
 * shows a blocking progress dialog, parses the URL built by getFeedUrl on a worker thread, then
 * hands the list and error code to updateContent on the UI thread. updateContent corrects pageNum
 * after failed or empty pages, sets arrow visibility and pushes the list into GridAdapterTablet.
 * pageNum, mCurrentVideoIndex and mCurrentVideoFeedType must be set before getFeedUrl runs, and
 * the click flags and error counters carry state from an arrow click to the result of its load.
 * Tapping a grid cell hands that row's video URL to an external player.
 */
package com.garrobex.mobile.engadget.video;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.garrobex.mobile.core.ads.AdView;
import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.engadget.Engadget;
import com.garrobex.mobile.engadget.EngadgetActivity;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.data.DataStore;
import com.garrobex.mobile.engadget.grid.GridAdapterTablet;
import com.garrobex.mobile.engadget.header.HeaderBar;
import com.garrobex.mobile.engadget.interfaces.ActivityInterface;
import com.garrobex.mobile.engadget.parser.EngadgetFeedParser;
import com.garrobex.mobile.engadget.parser.FeedParser;
import com.garrobex.mobile.engadget.tabview.Tabs3;
import com.garrobex.mobile.engadget.utils.Consts;
import com.garrobex.mobile.engadget.utils.metrics.MetricsAgent;

import java.util.HashMap;
import java.util.List;

public class VideoTablet extends EngadgetActivity implements ActivityInterface{
          
        /**
         * Format template for the all-videos feed; the first %d is the 1-based page number and the
         * second the page size, both filled in by getFeedUrl.
         */
        private static final String ALL_VIDEOS_FEED_BASE_URL = "http://api.viddler.com/api/v2/viddler.videos.getByUser.xml?key=YOUR_VIDDLER_API_KEY&user=engadget&page=%d&per_page=%d";
        /**
         * Same template as the all-videos feed plus a tag filter, so it pages the same way.
         */
        private static final String FEATURED_VIDEOS_FEED_BASE_URL = "http://api.viddler.com/api/v2/viddler.videos.getByUser.xml?key=YOUR_VIDDLER_API_KEY&user=engadget&page=%d&per_page=%d&tags=featured";
        /**
         * The two %d here are a 1-based start item and a count, not a page number; getFeedUrl
         * converts pageNum before formatting.
         */
        private static final String ENGADGET_SHOW_VIDEOS_FEED_BASE_URL = "http://feeds.castfire.com/mrss/%d:%d/aol/engadget/show/video:adaptive.m3u8";
        /**
         * Page sizes for each feed; updateContent treats a page with fewer items than this as the
         * last one and hides the next arrow.
         */
        private static final int ALL_VIDEOS_ITEMS_PER_PAGE = 30;
        private static final int FEATURED_VIDEOS_ITEMS_PER_PAGE = 30;
        private static final int ENGADGET_SHOW_VIDEOS_ITEM_PER_PAGE = 30; 
          
        /**
         * Values of mCurrentVideoIndex. The radio button handlers assign the literals 0, 1 and 2,
         * so these must stay equal to those literals.
         */
        private static final int ALL_VIDEOS_INDEX = 0;
        private static final int FEATURED_VIDEOS_INDEX = 1;
        private static final int ENGADGET_SHOW_VIDEOS_INDEX = 2;
          
        private GridAdapterTablet mAdapter;
        private GridView mGridView;
        private RadioGroup mRadioGroup;
        private RadioButton mAllVideosButton;
        private RadioButton mFeaturedVideosButton;
        private RadioButton mEngadgetShowVideosButton;
        /**
         * Static, but reloaded from the dimension resource in each onCreate; updateRadioGroup
         * applies it to all four sides of every button.
         */
        private static int RADIO_BUTTON_PADDING;
        protected AsyncTask<String, Void, Bitmap> currentTask;
          
        private Engadget appObj;
        private DataStore dataStoreObj;
        private ScrollView scrollHoldr;
        private LinearLayout itemsHoldr;
        private HeaderBar headerHoldr;
          
        private ImageView listImgViews[];
        private String listImgUrls[];
        private LinearLayout videosListHoldr;
        private AdView mBottomAdView;
        private int headerId;
        private int indx;
        private int feedIndex;
          
        /**
         * Selects both the URL template in getFeedUrl and the page-size check in updateContent.
         */
        private int mCurrentVideoIndex;
        protected List<HashMap<String, String>> videoList;
        private int rowid, thumbid, descid, dateid, thumbWidth;
          
        private RelativeLayout.LayoutParams thumbParams, descParams, dateParams;
        
        /**
         * Passed to parser.parseVideos; the two template-by-page feeds use 1 and the start-index
         * feed uses 2.
         */
        public int mCurrentVideoFeedType;
        
        ImageButton nextArrow, prevArrow;
        
        /**
         * 1-based page currently requested. Arrows move it, a feed switch resets it to 1, and
         * updateContent moves it back after a failed or empty load.
         */
        int pageNum;
        
        /**
         * Next is shown unconditionally here because the size of the coming page is not known yet;
         * updateContent hides it later if that page turns out short or empty.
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
         * Builds the URL for the current feed and pageNum. Example: all videos on page 3 formats
         * page 3 with 30 per page. Returns null for an index outside the three known ones.
         */
        public String getFeedUrl()
        {
        	String baseUrl;
    	    int itemPerPage; 
        	
        	switch(mCurrentVideoIndex)
        	{
        		case ALL_VIDEOS_INDEX:
        			baseUrl = ALL_VIDEOS_FEED_BASE_URL;
        			itemPerPage = ALL_VIDEOS_ITEMS_PER_PAGE;
        			break;
        			 
        		case FEATURED_VIDEOS_INDEX:
        			baseUrl = FEATURED_VIDEOS_FEED_BASE_URL;
        			itemPerPage = FEATURED_VIDEOS_ITEMS_PER_PAGE;
        			break;
        			
        		case ENGADGET_SHOW_VIDEOS_INDEX:
        			// castfire pages by 1-based start index instead of page number
        			baseUrl = ENGADGET_SHOW_VIDEOS_FEED_BASE_URL;
        			itemPerPage = ENGADGET_SHOW_VIDEOS_ITEM_PER_PAGE;
        			// Example: pageNum 3 gives a start of (3 - 1) * 30 + 1 = 61 and a count of 30.
        			return String.format(baseUrl, (pageNum - 1) * itemPerPage + 1, itemPerPage);

        		default:
        			// The null is passed on unchanged by loadFeed to the task and its parser.
        			return null;
        	}
        	
        	return String.format(baseUrl, pageNum, itemPerPage);       	
        }
                                 
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Read here because resources are only available once the activity exists; buildView
            // then calls updateRadioGroup, which uses it.
            RADIO_BUTTON_PADDING = getResources().getDimensionPixelSize(R.dimen.radioButtonPadding);
            pageNum = 1;
            MetricsAgent.pageview(Consts.FLURRY_VIDEO_LIST_VIEW);

            // Feed type 1 matches the all-videos index chosen just below; the two must be changed
            // together.
            mCurrentVideoFeedType = 1;

            mCurrentVideoIndex = ALL_VIDEOS_INDEX;
            appObj = (Engadget) getApplication();
            dataStoreObj = appObj.dataStoreObj;
            // Remembered so onResume can tell whether the shared feed index changed while this
            // screen was in the background.
            feedIndex = dataStoreObj.currentFeedIndex;
             
            // A new activity starts with rowid 0, so the four element ids are drawn from
            // appObj.elementId() in that order on creation.
            if(rowid == 0) {
    rowid = appObj.elementId();
    thumbid = appObj.elementId();
    descid = appObj.elementId();
    dateid = appObj.elementId();
            }
                                 
            // buildView sets the content view, so it must run before the arrow buttons are looked
            // up.
            buildView();
            nextArrow = (ImageButton) findViewById(R.id.nextArrow);
            prevArrow = (ImageButton) findViewById(R.id.prevArrow);
                         
            nextArrow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The flag tells updateContent that this load came from a next click, so a
                    // failure can undo the step.
                    boolNextClicked = true;
                    pageNum++;
                    // Skips forward over pages that already failed. Example: after page 2 failed
                    // once, nextErrorCount is 1 and pageNum is 1, so this click goes to 1 + 1 + 1
                    // = 3.
                    pageNum += nextErrorCount;
                    setNextPrev();
                    loadFeed(getFeedUrl(), mCurrentVideoFeedType);
                }
            });
             
            prevArrow.setOnClickListener(new View.OnClickListener() {
                 
                public void onClick(View v) {
                    boolPrevClicked = true;
                    pageNum--;
                    // Skips back over the same failed pages. Example: on page 3 reached past a
                    // failed page 2, prevErrorCount is 1, so pageNum goes 3 - 1 - 1 = 1.
                    pageNum -= prevErrorCount;
                    setNextPrev();
                    loadFeed(getFeedUrl(), mCurrentVideoFeedType);
                }
            });
            // Both arrows stay hidden until the first result arrives; updateContent then decides
            // which to show.
            nextArrow.setVisibility(View.INVISIBLE);
            prevArrow.setVisibility(View.INVISIBLE);               
            loadFeed(getFeedUrl(), mCurrentVideoFeedType);

        }
                                 
        private void buildView() {
            setContentView(R.layout.video_tab_tablet);
                        headerHoldr = (HeaderBar) findViewById(R.id.header_bar);
            // The header gets this activity as both context and callback target; header options
            // come back through callFromHeader.
            headerHoldr.externalInit(this, this, appObj, dataStoreObj, false, false);
            headerHoldr.updateHeaders();
            
            mGridView = (GridView)findViewById(R.id.video_container);
            mAdapter = new GridAdapterTablet(this);
            mGridView.setAdapter(mAdapter);
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                	@Override
                	public void onItemClick(AdapterView<?> parent, View v,
                			int position, long id) {
                        MetricsAgent.pageview(Consts.FLURRY_VIDEO_VIEW_LOADED);
                        // The position indexes videoList, which updateContent assigns together
                        // with the adapter's list, so grid cells and rows stay aligned.
                        openVideo(position);
                	}                	
    		});
            
            mAllVideosButton = (RadioButton) findViewById(R.id.all_videos_button);
            if(mAllVideosButton != null) {
                mAllVideosButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Switching feed restarts at page 1 and reloads at once; the feed type
                        // must match the index for the parser.
                        mCurrentVideoIndex = 0;
                        mCurrentVideoFeedType = 1;
                        if(mRadioGroup != null) {
    mRadioGroup.check(mAllVideosButton.getId());
                        }
                        pageNum = 1;
                        
                        loadFeed(getFeedUrl(), mCurrentVideoFeedType);
                    }     
                });                
            }
             
            mFeaturedVideosButton = (RadioButton) findViewById(R.id.featured_videos_button);
            if(mFeaturedVideosButton != null) {
                mFeaturedVideosButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mCurrentVideoIndex = 1;
                        mCurrentVideoFeedType = 1;
                        if(mRadioGroup != null) {
    mRadioGroup.check(mFeaturedVideosButton.getId());
                        }
                        pageNum = 1;
                        
                        loadFeed(getFeedUrl(), mCurrentVideoFeedType);
                    }     
                });                
            }

            mEngadgetShowVideosButton = (RadioButton) findViewById(R.id.engadget_show_videos_button);
            if(mEngadgetShowVideosButton != null) {
                mEngadgetShowVideosButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mCurrentVideoIndex = 2;
                        mCurrentVideoFeedType = 2;
                        if(mRadioGroup != null) {
    mRadioGroup.check(mEngadgetShowVideosButton.getId());
                        }
                        pageNum = 1;
                        
                        loadFeed(getFeedUrl(), mCurrentVideoFeedType);
                    }     
                });                
            }

            // The listeners above read mRadioGroup only when clicked, so assigning it after them
            // is enough.
            mRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
            updateRadioGroup();     
        }
                         
        @Override
        protected void onResume() {     
            super.onResume();
             
            // Work runs only when the shared feed index changed since creation or the last resume;
            // otherwise header and radio styles are left as they are.
            if(feedIndex != dataStoreObj.currentFeedIndex)
            {
                MetricsAgent.pageview(Consts.FLURRY_VIDEO_LIST_VIEW);
		        feedIndex = dataStoreObj.currentFeedIndex;
				headerHoldr.updateHeaders();
				updateRadioGroup();
            }
        }
         
        /**
         * Each call makes a new task, since an AsyncTask instance runs only once. Network
         * availability is passed as the task's refresh flag and forwarded to the parser.
         */
        public void loadFeed(String feedURL, int feedType){
            try {
                   LoadVideoFeedTask loadVideoFeedTask = new LoadVideoFeedTask(this, feedType, appObj.isNetworkAvailable());
                   loadVideoFeedTask.execute(feedURL);         
            } catch(Throwable t){
                   if(t != null && !StringUtil.isNullOrEmpty(t.getMessage())) {
                          Log.e("Engadget Video LoadFeedTask", t.getMessage(), t);
          }
          t.printStackTrace();
         }
        }
         
        /**
         * Runs on the UI thread from the task's onPostExecute. errCode is the parser's code when
         * the list is null and 0 otherwise.
         */
        private void updateContent(List<HashMap<String, String>> vidList, int errCode) {
             
            if(errCode > 0 || vidList == null) {
                // The message depends on connectivity as reported by the application object, not
                // on the error code itself.
                if(!((Engadget)Engadget.sContext).isNetworkAvailable()) {
                        Log.e("Connection Error", "No Result");
                        Toast.makeText(getBaseContext(),
                        "Your device is not connected",
                        Toast.LENGTH_SHORT).show();  
             } else {
     Log.e("Error", "Videos are temporarily unavailable.");
     Toast.makeText(getBaseContext(),
     "Videos are temporarily unavailable.",
     Toast.LENGTH_SHORT).show();
    }
                 
                // step back over the page that failed to load
                boolFeedError = true;
                // After a failed next, pageNum drops by the total failures so far, undoing the
                // forward jump of the click. The next click then adds the count back plus one.
                // After a failed prev, the click's step back is undone.
                if(boolNextClicked) {
                        boolNextClicked = false;
                        // Example: from page 1, next goes to 2 and fails, so nextErrorCount
                        // becomes 1 and pageNum returns to 1.
                        nextErrorCount++;
                        pageNum -= nextErrorCount;
                } else if(boolPrevClicked) {
                        boolPrevClicked = false;
                        // Example: on page 3 with prevErrorCount 1, prev jumps to 1; a failure
                        // adds 1 + 1 and lands back on 3.
                        pageNum += 1 + prevErrorCount;
                } 
                // The page counter is back on the last page that loaded, so next is shown again
                // and prev follows pageNum.
                setNextPrev();
            } else {
                // A success after a failed next hands the failure count to prevErrorCount.
                // Example: page 2 failed and page 3 then loaded, so prevErrorCount becomes 1 and
                // the next prev click goes from 3 straight to 1.
                if(boolFeedError && boolNextClicked) {
                    boolFeedError = false;
                    prevErrorCount = nextErrorCount;
                } else {
                    // Any other success means no failed pages lie directly behind the current one,
                    // so prev steps by one again.
                    prevErrorCount = 0;
                }
                if(nextErrorCount > 0) {
                    nextErrorCount = 0;
                }
                // Both flags are cleared so the next result is attributed only to the click that
                // started it.
                boolNextClicked = false;
                boolPrevClicked = false;
                // An empty successful page past page 1 moves pageNum back to the last page that had
                // items and hides next. The grid keeps showing that earlier list because the adapter
                // is not updated. An empty first page clears the grid instead.
                if(vidList == null || vidList.size() == 0) {
                    if (pageNum > 1) {
                        pageNum--;
                    } else {
                        videoList = vidList;
                        mAdapter.setVideoList(videoList);
                        mAdapter.notifyDataSetChanged();
                    }
                    if (pageNum == 1) {
	                    prevArrow.setVisibility(View.INVISIBLE);
	                } else {
	                    prevArrow.setVisibility(View.VISIBLE);
	                }
	                nextArrow.setVisibility(View.INVISIBLE);
                } else {
                    if (pageNum == 1) {
                        prevArrow.setVisibility(View.INVISIBLE);
                    } else {
                        prevArrow.setVisibility(View.VISIBLE);
                    }
                    
                    // A full page (30 items) may have more behind it, so next is shown; a shorter
                    // page is taken as the last. Example: 12 items hides next.
                    switch(mCurrentVideoIndex)
                	{
                		case ALL_VIDEOS_INDEX:
                			if(vidList.size() < ALL_VIDEOS_ITEMS_PER_PAGE)
                				nextArrow.setVisibility(View.INVISIBLE);
                			else
                				nextArrow.setVisibility(View.VISIBLE);
                			break;

                		case FEATURED_VIDEOS_INDEX:
                			if(vidList.size() < FEATURED_VIDEOS_ITEMS_PER_PAGE)
                				nextArrow.setVisibility(View.INVISIBLE);
                			else
                				nextArrow.setVisibility(View.VISIBLE);
                			break;

                		case ENGADGET_SHOW_VIDEOS_INDEX:
                			if(vidList.size() < ENGADGET_SHOW_VIDEOS_ITEM_PER_PAGE)
                				nextArrow.setVisibility(View.INVISIBLE);
                			else
                				nextArrow.setVisibility(View.VISIBLE);
                			break;

                		default:
                			// An unknown index returns before the adapter is updated, so the grid
                			// keeps its previous list.
                			return;
                	}
                    
                    // videoList and the adapter must get the same list, because openVideo reads
                    // videoList by grid position.
                    videoList = vidList;
                    mAdapter.setVideoList(videoList);                    
                    mAdapter.notifyDataSetChanged();
                }                 
            }
        }
        
        /**
         * Set by the arrow listeners and cleared by updateContent; they record which arrow started
         * the load in progress.
         */
        boolean boolNextClicked, boolPrevClicked;
        /**
         * Count of consecutive failed next loads; added to pageNum on the next click and reset to
         * 0 after any success.
         */
        int nextErrorCount = 0;
        /**
         * Number of failed pages directly behind the current page; subtracted on a prev click and
         * added back if that load fails.
         */
        int prevErrorCount = 0;
        /**
         * Set on every failure and cleared only by a success that follows a next click.
         */
        boolean boolFeedError = false;
        /**
         * Set by the task's onPreExecute so onDestroy can close a dialog that is still showing.
         */
        ProgressDialog mLoadingDialog;
        /**
         * Read by the task's onPostExecute to skip dialog and view updates once the activity is
         * gone.
         */
        boolean mDestroyed = false;

        @Override
        protected void onDestroy() {
            // The flag is set first so a task finishing afterwards does not touch the views or the
            // already dismissed dialog.
            mDestroyed = true;
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            super.onDestroy();
        }
                
        /**
         * Closes the dialog and then finishes this activity.
         */
        DialogInterface.OnClickListener quitListener = new DialogInterface.OnClickListener() {  
                public void onClick(DialogInterface dialog, int which) {  
                    dialog.cancel();     
                    finish();
                }
        }; 
         
        /**
         * Closes the dialog only; the activity stays open.
         */
        DialogInterface.OnClickListener networkListener = new DialogInterface.OnClickListener() {  
                public void onClick(DialogInterface dialog, int which) {  
                    dialog.cancel();     
                }
        };  
                                 
        /**
         * Casts the view to RelativeLayout, so it must only be attached to such views. Focus shows
         * the selection drawable; losing focus sets a fully transparent color.
         */
        View.OnFocusChangeListener onItemFocus = new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                        if(hasFocus) {
      ((RelativeLayout)v).setBackgroundResource(R.drawable.selectionbg);
     } else {
      ((RelativeLayout)v).setBackgroundColor(0x00000000);
                        }
                }
        };

        /**
         * Reads the row's "videoURL" entry and asks any installed app to play it.
         */
        private void openVideo(int indx) {
            String Url = videoList.get(indx).get("videoURL").toString();

     try
     {
    	Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
    	intent.setDataAndType(Uri.parse(Url), "video/*");  
    	startActivity(intent);
   	 	// Runs only when startActivity returned; if no app handles the intent, the exception skips
   	 	// this call and is logged below.
   	 	Tabs3.getInstance().pausePodcast();
     }catch (Exception t) {
    if(t != null && !StringUtil.isNullOrEmpty(t.getMessage())) {
   		Log.e("Play VideoURL", t.getMessage(), t);
    }
    t.printStackTrace();
     }
        }
         
        /**
         * Header options need no handling on this screen, so the callback does nothing.
         */
        @Override
        public void callFromHeader(String option)
        {
        }

        /**
         * Picks the set of left, middle and right backgrounds that match the shared feed index 0
         * to 3; any other value leaves the backgrounds as they are.
         */
        private void updateRadioGroup() {
    
			switch(dataStoreObj.currentFeedIndex) {
			case 0:
			    if(mAllVideosButton != null) {
			        mAllVideosButton.setBackgroundResource(R.drawable.custom_radio_button_left_classic);
			        // Padding is set again after each background change because a background
			        // drawable can replace the view's padding with its own.
			        mAllVideosButton.setPadding(
			                RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING,
			                RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING);    
			    }
			            
			    if(mFeaturedVideosButton != null) {
			        mFeaturedVideosButton.setBackgroundResource(R.drawable.custom_radio_button_middle_classic);
			        mFeaturedVideosButton.setPadding(
			                    RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING,
			                    RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING);
			    }
			    
			    if(mEngadgetShowVideosButton != null) {
			        mEngadgetShowVideosButton.setBackgroundResource(R.drawable.custom_radio_button_right_classic);
			        mEngadgetShowVideosButton.setPadding(
			                RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING,
			                RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING);
			    }
			    
			    break;
			case 1:
			    if(mAllVideosButton != null) {
			        mAllVideosButton.setBackgroundResource(R.drawable.custom_radio_button_left_imobile);
			        mAllVideosButton.setPadding(
			                RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING,
			                RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING);
			    }
			            
			    if(mFeaturedVideosButton != null) {
			        mFeaturedVideosButton.setBackgroundResource(R.drawable.custom_radio_button_middle_imobile);
			        mFeaturedVideosButton.setPadding(
			                    RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING,
			                    RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING);
			    }
			    
			    if(mEngadgetShowVideosButton != null) {
			        mEngadgetShowVideosButton.setBackgroundResource(R.drawable.custom_radio_button_right_imobile);
			        mEngadgetShowVideosButton.setPadding(
			                RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING,
			                RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING);
			    }
			    
			    break;
			case 2:
			    if(mAllVideosButton != null) {
			        mAllVideosButton.setBackgroundResource(R.drawable.custom_radio_button_left_hd);
			        mAllVideosButton.setPadding(
			                RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING,
			                RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING);
			    }
			            
			    if(mFeaturedVideosButton != null) {
			        mFeaturedVideosButton.setBackgroundResource(R.drawable.custom_radio_button_middle_hd);
			        mFeaturedVideosButton.setPadding(
			                    RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING,
			                    RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING);
			    }
			    
			    if(mEngadgetShowVideosButton != null) {
			        mEngadgetShowVideosButton.setBackgroundResource(R.drawable.custom_radio_button_right_hd);
			        mEngadgetShowVideosButton.setPadding(
			                RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING,
			                RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING);
			    }
			    
			    break;
			case 3:
			    if(mAllVideosButton != null) {
			        mAllVideosButton.setBackgroundResource(R.drawable.custom_radio_button_left_alt);
			        mAllVideosButton.setPadding(
			                RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING,
			                RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING);
			    }
			            
			    if(mFeaturedVideosButton != null) {
			        mFeaturedVideosButton.setBackgroundResource(R.drawable.custom_radio_button_middle_alt);
			        mFeaturedVideosButton.setPadding(
			                    RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING,
			                    RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING);
			    }
			    
			    if(mEngadgetShowVideosButton != null) {
			        mEngadgetShowVideosButton.setBackgroundResource(R.drawable.custom_radio_button_right_alt);
			        mEngadgetShowVideosButton.setPadding(
			                RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING,
			                RADIO_BUTTON_PADDING, RADIO_BUTTON_PADDING);
			    }
			    
			    break;
			}
        }
        
        /**
         * Static nested class that holds the activity explicitly; one instance serves one load.
         */
        private static final class LoadVideoFeedTask extends
        AsyncTask<String, Void, List<HashMap<String, String>>> {
   
   private VideoTablet mainContext;
           private ProgressDialog dialog;
           private int errCode;
           private int mVideoFeedType;
           private boolean mRefresh;
      
           public LoadVideoFeedTask(VideoTablet context, int videoFeedType, boolean refresh) {
                        mainContext = context;
                        mVideoFeedType = videoFeedType;
                        mRefresh = refresh;
           }
      
           @Override
           protected void onPreExecute() {
                        // Shown on the UI thread before doInBackground starts.
                        dialog = ProgressDialog.show(
                                     mainContext,
                                     "",
                                     "Loading. Please wait..."
                        );
                        
                        // Not cancelable, so the user cannot start other loads until this one
                        // returns.
                        dialog.setCancelable(false);                     
                        mainContext.mLoadingDialog = dialog;
           }
      
           @Override
           protected void onPostExecute(List<HashMap<String, String>> result) {
                        // After onDestroy the dialog is already dismissed and the views are gone,
                        // so the result is dropped.
                        if (mainContext.mDestroyed) {
                            return;
                        }
                        dialog.dismiss();
                        mainContext.updateContent(result, errCode);
           }
      
           @Override
           protected List<HashMap<String, String>> doInBackground(String... params) {
                        // Built on the worker thread with the URL given to execute, which may be
                        // null, and the refresh flag taken from network availability.
                        FeedParser parser = new EngadgetFeedParser(params[0], (Engadget) mainContext.getApplication(), mainContext, mRefresh);
                        
                        List<HashMap<String, String>> result = null;
                        result = parser.parseVideos(mVideoFeedType);
                        // The parser's error code is read only for a null result; on success
                        // errCode stays 0, so updateContent takes the success branch.
                        if (result == null){
                             errCode = parser.getErrorCode();
                        }
                                     
                        return result;
           }
   }
}
