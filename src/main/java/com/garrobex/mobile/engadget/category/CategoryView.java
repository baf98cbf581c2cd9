/*
 * Shows the topic categories of the selected channel as a list and opens the article list for a
 * tapped topic. onCreate builds the header bar, attaches the bottom ad container as a list footer
 * and binds CategoryAdapter. onResume and the header callbacks start a LoadFeedTask, which calls
 * updateContent back on the UI thread. updateContent stores the parsed categories in topics and in
 * the shared DataStore, then notifies the adapter, which reads topics directly. feedIndex
 * remembers which channel's feed was last requested, so a channel change made on the shared
 * DataStore triggers a reload here.
 */
package com.garrobex.mobile.engadget.category;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.mobile.core.ads.AdListContainer;
import com.garrobex.mobile.core.ads.AdMoveToContentContainer;
import com.garrobex.mobile.core.ads.AdView;
import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.engadget.Engadget;
import com.garrobex.mobile.engadget.EngadgetActivity;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.data.Category;
import com.garrobex.mobile.engadget.data.DataStore;
import com.garrobex.mobile.engadget.header.HeaderBar;
import com.garrobex.mobile.engadget.interfaces.ActivityInterface;
import com.garrobex.mobile.engadget.utils.Consts;
import com.garrobex.mobile.engadget.utils.FeedData;
import com.garrobex.mobile.engadget.utils.metrics.MetricsAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryView extends EngadgetActivity implements  ActivityInterface
{
 
	private ImageView topheaderImgHolder, midHeaderImgHolder, lastHeaderImgHolder, bottomHeaderImgHolder;
	private Boolean boolHeaderSlide;
	private Engadget appObj;
	private LinearLayout mainHoldr, itemsHoldr;
	private ListView itemsListHoldr;
	private RelativeLayout topHeaderHolder, midHeaderHolder, lastHeaderHolder, bottomHeaderHolder;
	private ScrollView scrollHoldr ;
	private DataStore dataStoreObj;
	private LinearLayout.LayoutParams headerParams;
	private RelativeLayout.LayoutParams arrowParams, textParams;
	/**
	 * Row last tapped, kept so onResume can clear its pressed highlight when the user comes back
	 * from the article list.
	 */
	private RelativeLayout clickedRow ;
	
	/**
	 * Categories from the last successful load. Until then it is null, which makes getCount report
	 * zero and makes onResume start a load.
	 */
	private   List<Category>  topics;
	private   Handler       handler;
	private HeaderBar headerHoldr;
	
	/**
	 * Index of the channel whose category feed was last requested, compared with
	 * DataStore.currentFeedIndex to detect a channel change. It starts at 0, so when the current
	 * index is also 0 the first load comes from the topics == null check in onResume instead.
	 */
	private int feedIndex;
	
	private String DEBUG_MANIFEST = "{\"enabled\":true,\"services\":{\"madmen\":{\"baseURL\":\"http://ads-dev.example:8180\"},\"madmen\":{\"baseURL\":\"http://ads.example/ads\"},\"admarvel\":{\"partnerID\":\"YOUR_ADMARVEL_PARTNER_ID\"}},\"identifiers\":{\"topics_tab_list\":{\"Bottom\":{\"moveToContent\":\"bottom\", \"placementIDPortrait\":\"YOUR_PLACEMENT_ID\",\"duration\":10,\"backgroundColor\":\"#000000ff\",\"service\":\"madmen\",\"minSizePortrait\":\"300x48\",\"pageViewFrequency\":1,\"refresh\":30,\"pageViewStart\":1,\"sizePortrait\":\"320x50\",\"orientations\":[\"portrait\"]}},\"topics_tab_article_list\":{\"Bottom\":{\"placementIDPortrait\":\"YOUR_PLACEMENT_ID\",\"duration\":10,\"backgroundColor\":\"#00ff0000\",\"service\":\"madmen\",\"minSizePortrait\":\"300x48\",\"pageViewFrequency\":1,\"refresh\":30,\"pageViewStart\":1,\"sizePortrait\":\"320x50\",\"orientations\":[\"portrait\"]}}},\"debug\":true}";
	private AdView mBottomAdView;
	
    //-----------------------------------------------------------------------------
    // Load the view - initial creation of the views,
    // log flurry view event
    // attach the bottom ad container to the list
    //-----------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.topics_list);
	    
	    MetricsAgent.pageview(Consts.FLURRY_CATEGORY_VIEW);
	    
	    // The DataStore is reached through the application object, so the channel index and topics
	    // seen here are the same ones other screens read and change.
	    appObj = (Engadget)this.getApplication();
		dataStoreObj = appObj.dataStoreObj;
		
	    LinearLayout.LayoutParams  mainParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		mainHoldr = new LinearLayout(this);
		mainHoldr.setOrientation(LinearLayout.VERTICAL);
		mainHoldr.setBackgroundColor(0xff0000);
		mainHoldr.setLayoutParams(mainParams);
		mainHoldr.setKeepScreenOn(false);
		
		headerHoldr = new HeaderBar(this, this, appObj, dataStoreObj, true, true);
		

		FrameLayout fl = (FrameLayout) findViewById(R.id.topics_headerbar);
		fl.addView(headerHoldr);
		
		headerHoldr.updateHeaders();
		
		//load the content
		itemsHoldr = (LinearLayout)this.findViewById(R.id.topics_itemsHoldr);
		itemsListHoldr = (ListView)this.findViewById(R.id.topicsHoldr);
		
		//Fetch ad
        AdListContainer adView = (AdListContainer) findViewById(R.id.adListContainer);
        // The bottom ad container is taken out of the AdListContainer and added as a list footer,
        // so the ad scrolls in after the last category row. On older Android versions a footer
        // must be added before setAdapter, which is why this comes first.
        AdMoveToContentContainer adFooter = adView.detachBottomMoveToContentContainer();
        itemsListHoldr.addFooterView(adFooter);
        
		mCategoryAdapter = new CategoryAdapter();
        itemsListHoldr.setAdapter(mCategoryAdapter);
        
	}
	
	@Override
	protected void onResume() {
	  super.onResume();
	
      //updating the headers
	  if (feedIndex != dataStoreObj.currentFeedIndex)
      {
        feedIndex = dataStoreObj.currentFeedIndex;
        headerHoldr.updateHeaders();
        
        // Update RSS feed with new channel
        loadFeed(FeedData.categoryFeed[dataStoreObj.currentFeedIndex]);
      } else if(topics == null){
        	loadFeed(FeedData.categoryFeed[dataStoreObj.currentFeedIndex]);
      	}
	

      if(clickedRow != null)
    	  clickedRow.setPressed(false);
      
      if(headerHoldr.checkForSlide())
      {
        headerHoldr.setArrow("DOWN");
        headerHoldr.initHeaderView();
      }
	}
	
	//--------------------------------------------------------------------------------------------
    // Load the article feed asynchronously
    //--------------------------------------------------------------------------------------------
	private void loadFeed(String feedURL)
	{
		
		
	    // Network availability is passed as the task's refresh argument, so the parser is asked to
	    // refresh only when the device is online. Failures while starting the task are only
	    // logged, and the list keeps whatever it showed.
	    try
	    {
	    	LoadFeedTask task = new LoadFeedTask(this, this.appObj
					.isNetworkAvailable());
			task.execute(new String[] { feedURL });
			}
	    catch (Throwable t)
	    {
	        if(t != null && !StringUtil.isNullOrEmpty(t.getMessage()))
	            Log.e("Engadget MainRSS-catview", t.getMessage(), t) ; // Silently log any errors, should not impact the user          
	        t.printStackTrace();
	    }
	    
	}
	   
	//--------------------------------------------------------------------------------------------
    // Update the list UI based on the DO returned
    //--------------------------------------------------------------------------------------------
	protected void updateContent(List<Category> categories, int errCode)
	{
	    

		//If no error continue
	    if(errCode <= 0 && categories != null)
	    {

	        topics = categories;
	        // Also published on the DataStore so other screens can reach the same categories.
	        dataStoreObj.topics = topics;

	    	// reserve two element ids
	    	appObj.elementId();
	    	appObj.elementId();
	    	
	        //Params
	        arrowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	        arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	        arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
	        arrowParams.rightMargin = 20;
	            
	        textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	        RelativeLayout.LayoutParams  lineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,1);
	        textParams.addRule(RelativeLayout.CENTER_VERTICAL);
	        lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	
	        // The adapter reads topics directly, so this notification alone redraws the rows.
	        mCategoryAdapter.notifyDataSetChanged();
	    }
	    else
	    {
	    	
	        // On failure the previous topics stay in place. The toast text depends only on whether
	        // the network is up now, not on errCode.
	        if(!((Engadget) Engadget.sContext).isNetworkAvailable())
	        {
	        	Log.e("Connection Error", "No Result");
	        	Toast.makeText(this.getBaseContext(), "Your device is not connected", Toast.LENGTH_SHORT).show();
	        }
	        else
	        {
	        	Log.e("Error", "Articles are temporarily unavailable.");
	        	Toast.makeText(this.getBaseContext(), "Articles are temporarily unavailable.", Toast.LENGTH_SHORT).show();
	        }
	    }
	    
	    
	}
	   
	//--------------------------------------------------------------------------------------------
    //update the feed index
    //
    //--------------------------------------------------------------------------------------------
	private void updateFeed()
	{
		// Reloads only when the channel actually changed, so repeated ANIMFINISHED callbacks for
		// the same channel start no new load.
		if (feedIndex != dataStoreObj.currentFeedIndex)
		{
			feedIndex = dataStoreObj.currentFeedIndex;
			loadFeed(FeedData.categoryFeed[dataStoreObj.currentFeedIndex]);
		}
	}
	
	//--------------------------------------------------------------------------------------------
    //dialog listener that closes the view
    //
    //--------------------------------------------------------------------------------------------
	DialogInterface.OnClickListener networkListener = new DialogInterface.OnClickListener()
	{
	    // Cancels the dialog and then finishes the activity, closing this screen.
	    public void onClick(DialogInterface dialog, int which)
	    {
	        dialog.cancel();
	        finish();
	    }
	};
	
	//--------------------------------------------------------------------------------------------
    //onclick listener to open the article list
    //
    //--------------------------------------------------------------------------------------------
	View.OnClickListener onItemClick = new View.OnClickListener()
	{
	    public void onClick(View v)
	    {
	    	
	    	
	        // The position comes from the ViewHolder tag that getView rewrites on every bind, so a
	        // recycled row reports the topic it currently shows.
	        int rowID = 0;
	        clickedRow = (RelativeLayout)v;
	        ViewHolder  holder = (ViewHolder)clickedRow.getTag();
	        rowID = holder.getID();
	        
	        openTheArticleList(rowID);
	    }
	};
	
	private void openTheArticleList(int indx)
	{
    // The feed URL and title travel as intent extras. The intent is handed to the shared tab view
    // through DataStore.tabViewRef together with the link string, rather than started here.
    // String.valueOf turns a null link or title into the text "null".
    Intent viewArticleList = new Intent(this, ArticleListView.class);
    viewArticleList.putExtra("feedUrl", String.valueOf(topics.get(indx).getLink()));
    viewArticleList.putExtra("feedTitle", String.valueOf(topics.get(indx).getTitle()));
    
    DataStore.tabViewRef.openArticles(String.valueOf(topics.get(indx).getLink()), viewArticleList); 

	}
	
	/**
	 * Handles header bar actions. The refresh branch logs a refresh metric with its source and
	 * reloads the current channel's feed unconditionally. ANIMFINISHED logs which channel is
	 * selected and reloads only if it changed.
	 */
	public void callFromHeader(String option) {
		if(option == "REFRESH"){
			
			Map<String,String> fArgs = new HashMap<String, String>() ;
			fArgs.put("Source","category LIST");
			MetricsAgent.pageview(Consts.FLURRY_HEADER_REFRESH,fArgs);
			loadFeed(FeedData.categoryFeed[dataStoreObj.currentFeedIndex]);
			
		}else if(option.equals("ANIMFINISHED")){
			
			// A feed index that matches none of the four constants is logged with an empty channel
			// name.
			String channel = "";
			
			if(dataStoreObj.currentFeedIndex == DataStore.MAIN_FEED){
				channel = "Engadget";
			}else if(dataStoreObj.currentFeedIndex == DataStore.MOBILE_FEED){
				channel = "iMobile";
			}else if(dataStoreObj.currentFeedIndex == DataStore.HD_FEED){
				channel = "HD";
			}else if(dataStoreObj.currentFeedIndex == DataStore.ALT_FEED){
				channel = "Alt";
			}
			
			Map<String,String> fArgs = new HashMap<String, String>() ;
			fArgs.put("Channel",channel);
			MetricsAgent.pageview(Consts.FLURRY_HEADER_CHANNEL_CHANGE,fArgs);
			updateFeed();
		}
		
	}
	
	private CategoryAdapter mCategoryAdapter;
	
	/**
	 * Adapter over topics. It holds no data of its own and relies on updateContent calling
	 * notifyDataSetChanged. The ad footer is not counted here because ListView adds it itself.
	 */
	private class CategoryAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return (topics == null) ? 0 : topics.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			Object res = null;
			
			// Positions past the end yield null instead of throwing.
			if (topics != null && topics.size() > position)
			{
				res = topics.get(position);
			}
			
			return res;
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(int pos, View convertView, ViewGroup parent)
		{
			View row = convertView;
			ViewHolder	viewHolder;
			
			// Rows are inflated once and reused: the ViewHolder is stored as the view's tag and
			// looked up again when the ListView hands back a recycled row.
			if (row == null)
			{
				row = getLayoutInflater().inflate(R.layout.topic_row, null);
				viewHolder = new ViewHolder(row);
				row.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder)row.getTag();
			}
			
			TextView tv = (TextView) viewHolder.getBase().findViewById(R.id.topic_name);
			
			// The position is rewritten on every bind because a recycled row may have shown
			// another topic before.
			viewHolder.setID(pos);
			tv.setText(topics.get(pos).getTitle());
			
			row.setOnClickListener(onItemClick);
			
			return row;
		}
	}
	
	/**
	 * Per-row holder kept in the row's tag. It carries the inflated view and the list position
	 * that the click listener reads.
	 */
	private class ViewHolder
	{
		private View	base;
		private int				rowID;
		
		ViewHolder(View view)
		{
			base = view;
		}
		
		View getBase()
		{
			return base;
		}
		
		void setID(int id)
		{
			rowID = id;
		}
		
		int getID()
		{
			return rowID;
		}
	}
	
}
