/*
 * Shows one article at a time from a list in a two-page flipper, and moves between neighbouring
 * articles with buttons or swipes. It also offers share, comments, search and menu actions.
 * onCreate picks the list from the intent flags, and init builds two WebViews. setContent then
 * either loads cached cleaned HTML or runs CleanTheStory, which rewrites tables, gallery markers
 * and embedded media into markup whose onclick handlers call back through MyJavaScriptInterface.
 * Navigation changes storyIndex first, fills the hidden page, then flips. Links of the "viddler"
 * type are resolved on a background task behind a cancellable wait dialog before a player starts.
 */
package com.garrobex.mobile.engadget.storyview;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.engadget.Engadget;
import com.garrobex.mobile.engadget.EngadgetActivity;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.data.Article;
import com.garrobex.mobile.engadget.data.DataStore;
import com.garrobex.mobile.engadget.gallery.GalleryTabletView;
import com.garrobex.mobile.engadget.info.Info;
import com.garrobex.mobile.engadget.interfaces.ShareInterface;
import com.garrobex.mobile.engadget.searchengine.SearchArticleTablet;
import com.garrobex.mobile.engadget.settings.Settings;
import com.garrobex.mobile.engadget.utils.Consts;
import com.garrobex.mobile.engadget.utils.Share;
import com.garrobex.mobile.engadget.utils.UtilityMethods;
import com.garrobex.mobile.engadget.utils.metrics.MetricsAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that also receives share-wait callbacks and swipe callbacks; storyIndex is the shared
 * position that every loading, navigation, share and menu method reads.
 */
public class StoryViewTablet extends EngadgetActivity implements ShareInterface, SimpleGestureFilter.SimpleGestureListener {
    private Engadget appObj;
    private ActionBar mActionBar;
    /**
     * List chosen by initData; when null, init shows the unavailable alert instead of pages, and
     * CleanTheStory writes cleaned HTML back into its articles as a cache.
     */
    List<Article> storyFeed;
    /**
     * Holds exactly two WebViews; whichever child is not displayed is the page that setStories
     * fills and clearStories resets.
     */
    FixedViewFlipper storiesHoldr;
    /**
     * Position in storyFeed of the article on screen; set from the "selectedIndex" extra, replaced
     * by saved state, and moved by one in gotoNext and gotoPrevious.
     */
    Integer storyIndex;
    Integer galleryIndex;
    /**
     * Refreshed by updateStoryElements each time the position changes.
     */
    URL commentsUrl;
    Integer selectedIndex;
    private DataStore dataStoreObj;
    private ProgressDialog dialog;
    private Share sharethis;
    /**
     * Parsed from the string SDK level; CleanTheStory builds play links for "viddler" objects only
     * when it is 5 or more.
     */
    private int SDKVersion;
    /**
     * Latest redirect lookup, kept so a new video tap or cancelling the wait dialog can cancel it
     * while it runs.
     */
    private AsyncTask<String, Void, String> viddlerTask;
    private WebView leftView;
    private WebView rightView;
    TextView articleCounter;
    /**
     * Taken from the "pageViews" extra and carried through saved state under "mPageViews".
     */
    private int mPageViews;
    
    ImageButton nextBtn;
    ImageButton prevBtn;
    Animation push_left_in;
    Animation push_left_out;
    Animation push_right_in;
    Animation push_right_out;
    Button storyComments;
    WebView wv;
     /**
      * Receives every touch from dispatchTouchEvent and reports swipes to onSwipe.
      */
     private SimpleGestureFilter detector;
    private AsyncTask<CommentsParam, Void, CommentsParam> commentsTask;
    /**
     * At most one cleaning task is meant to run; starting a new one cancels the running one, and a
     * cancelled AsyncTask does not run onPostExecute, so an outdated article is not loaded over
     * the current one.
     */
    private AsyncTask<DescParam, Void, DescParam> storyTask;

    /*
     * Creates the on next click listener
     */
    OnClickListener nextStory = new OnClickListener() {
        public void onClick(View v) {
            gotoNext();
        }
    };
    /*
     * Creates the on previous click listener
     */
    OnClickListener prevStory = new OnClickListener() {
        public void onClick(View v) {
            gotoPrevious();
        }
    };
    /*
     * Creates the share dialog on click listener
     */
    OnClickListener shareDialog = new OnClickListener() {
        public void onClick(View v) {
            showShareOptions();
        }
    };

    /**
     * Order matters: the list must be chosen by initData before init reads it, and the theme is
     * applied before setContentView so the layout inflates with it.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	appObj = (Engadget) this.getApplication();
    	dataStoreObj = appObj.dataStoreObj;
    	// Example: an SDK string of "14" gives 14; this value gates the "viddler" handling in
    	// CleanTheStory.
    	SDKVersion = Integer.parseInt(Build.VERSION.SDK);
        sharethis = new Share(this);

    	setTheme(appObj.getCurrentTheme());
        setContentView(R.layout.storyview);
		
        detector = new SimpleGestureFilter(this,this);
		
		Boolean isFeatured = false;
		Boolean isFromWidget = false;
		Boolean isFromComment = false;
		
		// The index arrives as a string and is parsed, so a missing or non-numeric "selectedIndex"
		// extra makes Integer.parseInt throw NumberFormatException.
		Bundle extras = getIntent().getExtras();
		if (extras != null)	{ 
			String tmpstr = extras.getString("selectedIndex");
			this.storyIndex = Integer.parseInt(tmpstr);
			isFeatured = extras.getBoolean("isFeatured");
			isFromWidget  = extras.getBoolean("isFromWidget");
			isFromComment  = extras.getBoolean("isFromComment");
            mPageViews = extras.getInt("pageViews");
        }
        
        if (savedInstanceState != null)
        {
	        // Saved state overrides the extras, so a recreated activity reopens the article the
	        // user had navigated to rather than the one first opened.
	        storyIndex = savedInstanceState.getInt("storyIndex");
            mPageViews = savedInstanceState.getInt("mPageViews");
        }

	    initData(isFeatured, isFromWidget, isFromComment);
	   
	    init();
    }
    
    /**
     * Saves the position and page count under the keys onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	outState.putInt("storyIndex", storyIndex);
    	outState.putInt("mPageViews", mPageViews);
    	
    }
    
    @Override
    protected void onPause()
    {
    	super.onPause();
    	// Dismisses any wait dialog so it is not left showing once the activity leaves the
    	// foreground.
    	closeShareWait();    	
    }

    private void init()
    {
        // Used only as the context source for loading the animations below.
        ImageView iv = (ImageView) findViewById(R.id.HeaderLogo);

        RelativeLayout tmpLayout = (RelativeLayout) findViewById(R.id.Header);
        // The layout's own header is hidden; the action bar shows the title and an up arrow, which
        // onOptionsItemSelected handles as home.
        tmpLayout.setVisibility(View.GONE);

        mActionBar = this.getActionBar();
        mActionBar.setTitle("Newsdesk");
        mActionBar.setDisplayHomeAsUpEnabled(true);
    	
    	nextBtn = (ImageButton) findViewById(R.id.NextBtn);
    	nextBtn.setOnClickListener(nextStory);
    	
    	prevBtn = (ImageButton) findViewById(R.id.PrevBtn);
    	prevBtn.setOnClickListener(prevStory);
    	
    	ImageButton shareBtn = (ImageButton) findViewById(R.id.ShareBtn);
    	shareBtn.setOnClickListener(shareDialog);
   
        // Load the animations 

        push_left_in  = AnimationUtils.loadAnimation(iv.getContext(),R.anim.push_left_in );
        push_left_out = AnimationUtils.loadAnimation(iv.getContext(),R.anim.push_left_out );

        push_right_in  = AnimationUtils.loadAnimation(iv.getContext(),R.anim.push_right_in );
        push_right_out = AnimationUtils.loadAnimation(iv.getContext(),R.anim.push_right_out );  
        
        // The listener is attached only to the two out animations, so it is tied to the page
        // leaving the screen.
        push_left_out.setAnimationListener(new storiesAnimTabletListener(this));
        push_right_out.setAnimationListener(new storiesAnimTabletListener(this));
        
    	storyComments = (Button) findViewById(R.id.CommentBtn);
    	
    	if (storyFeed != null) {
        	articleCounter = (TextView) findViewById(R.id.Counter);
			storiesHoldr= (FixedViewFlipper) findViewById(R.id.WebHoldr);
			
    		RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) storiesHoldr.getLayoutParams();
    		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    		storiesHoldr.setLayoutParams(params);
	
    		// The two WebViews are built only when the flipper is empty; otherwise its existing
    		// two children are reused as left and right pages.
    		if (storiesHoldr.getChildCount() == 0)
	   	 	{   			
		       
    			leftView = new WebView(this);
                rightView = new WebView(this);
	   			
	   			// One interface object is registered under the name "interface" on both pages;
	   			// that name is what the onclick handlers written by CleanTheStory call.
	   			MyJavaScriptInterface mMyJavaScriptInterface = new MyJavaScriptInterface();
	   			LinearLayout.LayoutParams storyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	   			
	   			leftView.setVerticalScrollBarEnabled(true);
                leftView.setLayoutParams(storyParams);
                leftView.scrollTo(0, 0);
	
                leftView.getSettings().setJavaScriptEnabled(true);
                leftView.addJavascriptInterface(mMyJavaScriptInterface, "interface");
                leftView.getSettings().setNeedInitialFocus(true);
                leftView.setFocusable(true);
                
                storiesHoldr.addView(leftView);
                
                rightView.setVerticalScrollBarEnabled(true);
                rightView.setLayoutParams(storyParams);
                rightView.scrollTo(0, 0);
	
                rightView.getSettings().setJavaScriptEnabled(true);
                rightView.addJavascriptInterface(mMyJavaScriptInterface, "interface");
                rightView.getSettings().setNeedInitialFocus(true);
                rightView.setFocusable(true);
                
                storiesHoldr.addView(rightView);	                	   
	        } else {
	        	leftView = (WebView) storiesHoldr.getChildAt(0);
	        	rightView = (WebView) storiesHoldr.getChildAt(1);
	        }
	        
	        // Both pages start with a placeholder; only the left page gets the article and is
	        // shown as child 0, so the right page stays hidden until the first flip fills it.
	        leftView.loadData("Loading...", "text/html", "utf-8");  	
        	rightView.loadData("Loading...", "text/html", "utf-8"); 
	    	setContent(leftView, storyIndex);
	    	storiesHoldr.setDisplayedChild(0);
	    	updateStoryElements();
    	} else {
    		// Show alert and finish the activity
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog cannot be cancelled, so its Back button, which finishes the activity, is
            // the only way out.
            builder.setMessage("Article is temporarily unavailable.");
            builder.setCancelable(false);
            builder.setNeutralButton("Back", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                	finishThisActivity();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
    	} 
    }
    
	/**
	 * Every touch goes to the gesture detector first and then to normal dispatch, so swipes over a
	 * WebView still reach onSwipe while scrolling and link taps keep working.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent me){

    	this.detector.onTouchEvent(me);
       
    	return super.dispatchTouchEvent(me);
	}

    /**
     * Enables each button from the bounds of the list and dims the disabled one. Example: with 10
     * articles and storyIndex 9, previous is enabled, next is disabled at alpha 100, and the
     * counter reads "10 of 10". It also re-enables the buttons that gotoNext and gotoPrevious
     * disable.
     */
    private void updateStoryElements(){

    	if(storyIndex > 0)
    	{
    		prevBtn.setEnabled(true);
            prevBtn.setAlpha(255);
    	}
    	else
    	{
    		prevBtn.setEnabled(false);
            prevBtn.setAlpha(100);
    	}
    	
    	if(storyIndex < (storyFeed.size()-1))
    	{
    		nextBtn.setEnabled(true);
    		nextBtn.setAlpha(255);
    	}
    	else
    	{
    		nextBtn.setEnabled(false);
    		nextBtn.setAlpha(100);
    	}
    	
    	commentsUrl = storyFeed.get(storyIndex).getCommentsUrl();

        // The counter is one-based while storyIndex is zero-based.
        articleCounter.setText(((storyIndex+1) + " of " + storyFeed.size()));
    }
    
    /**
     * Loads the article at storyIndex into the page that is not displayed: child 0 when child 1 is
     * shown, otherwise child 1. Callers run this before showNext or showPrevious; with only two
     * children, both flips bring in that same hidden page.
     */
    public void setStories(String direction){
    	
        WebView tmp;
    	
    	if (storiesHoldr.getDisplayedChild() == 1)
		{
			tmp = (WebView) storiesHoldr.getChildAt(0);			
		} else {
			tmp = (WebView) storiesHoldr.getChildAt(1);
		}
		
    	// Stopping an earlier load keeps it from replacing the new article, and scrolling to the
    	// top makes the new article start at its beginning.
    	tmp.stopLoading();
    	tmp.scrollTo(0, 0);
    	
    	setContent(tmp, storyIndex); 
    }

    private void setTotalComments()
    {
    }
    
	/**
	 * Articles already cleaned keep their HTML in the list, so only the first visit to an article
	 * runs CleanTheStory; later visits load the cached markup directly.
	 */
	private void setContent(WebView wView, int stIndx) {
		
		// check if clean story does exist
		String desc = storyFeed.get(stIndx).getDescriptionHTML();
		if (desc == "")
		{
			// cleaning story function 
			if (commentsTask != null && commentsTask.getStatus()==Status.RUNNING) 
			{
				// Running comment and cleaning tasks are cancelled first so a late result cannot
				// reach the comments button or a page meant for another article.
				try {
					commentsTask.cancel(true);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			if (storyTask != null && storyTask.getStatus() == Status.RUNNING)
			{
				storyTask.cancel(true);
			}

			getCleanStory(wView, storyIndex);    
		} else {
	 		// The cached body is wrapped with the current style sheet and loaded with
	 		// "article_story" as its history URL, the same string onKeyDown compares the page URL
	 		// against.
	 		desc = "<html><head>" + this.getStyle() + "</head><body>" + desc + "</body></html>";
		 	wView.loadDataWithBaseURL(null, desc, "text/html", "utf-8", "article_story");
		 	
		 	setTotalComments();
		}	 			
	}
	
	/**
	 * Builds CSS sized to the display: the width minus 20 pixels, converted by
	 * UtilityMethods.pixelsToDips. Example: an 800-pixel display gives 780 before conversion. That
	 * value caps the body, iframes, tables, images, the title and the date line. The sheet is
	 * rebuilt on every load, so it follows the current display width.
	 */
	private String getStyle() {
	     int screenWidth = getWindowManager().getDefaultDisplay().getWidth() - 20;

	     screenWidth = UtilityMethods.pixelsToDips(storiesHoldr.getContext(), screenWidth);
	     
	     // Classes styled here match the markup this activity emits: story-title and storyViewDate
	     // from getCleanStory, and photo-gallery-link, video-onlink, video-offlink and cleardiv
	     // from CleanTheStory; object tags are hidden.
	     String style = "<style type=\"text/css\">" + 
	     		"body {" +
	     		"width:" + screenWidth +"px;" +
	     		" max-width:" + screenWidth + "px;" +
	     		" overflow-x:hidden;" +
	     		"}" +
	     		"iframe {" +
	     		"width:" + screenWidth +"px;" +
	     		" max-width:" + screenWidth + "px;" +
	     		" overflow-x:hidden;" +
	     		"}" +
	     		"table{" +
	     		" width:" + screenWidth + "px !important;" +
	     		" max-width:" + screenWidth + "px !important;" +
	     		" margin-top:40px;" +
	     		"}" +
	     		"body img {" +
    			"max-width:" + screenWidth + "px;" +
    			"min-height:50px;" +
    			"border:none;" +
                "text-align:center;" +
                "display:block;" +
    			" margin:0px !important;" +
    			"float:none !important;" +
    			"background:url('file:///android_asset/images/ajax_preloader.gif') no-repeat top left;" +    			
    			"}" +
	     		".story-title{" +
	     		"font-size:20px;" +
	     		" font-weight:bold;" +
	     		"\tcolor:#000000;" +
	     		"\tpadding:0;" +
	     		"\twidth:" + screenWidth + "px;" +
	     		"}" +
	     		".storyViewDate{" +
	     		"font-size:12px;" +
	     		"color:#999999;" +
	     		"padding:5px 0;" +
	         	" width:" + screenWidth + "px;" +
	     		"}" +
	     		".photo-gallery-link{" +
	     		"clear:both;" +
	     		"float:left;" +
	     		"text-align:left;" +
	     		"text-indent:50px;" +
	     	    "background:url('file:///android_asset/images/engadget_gallery_button.png') no-repeat top left;" +
	     	    " color:#FFffff;" +
	     	    " padding:20px 0 0 55px;" + 
	     	    " font-size:18px;" +
	     	    " font-family:verdana;" +
	     	    " font-weight:bold;" +
	     	    " height:33px;" +
	     	    " width:238px;" +
	     	    " overflow:hidden;" +
	     		"margin-top:15px;" +
	     	    "text-decoration:none;" +
	     	    "font-style:normal;" +
	     	    "}" +
	     	    ".video-onlink{" +
	     	    "clear:both;" +
	     	    "float:left;" +
	     	    "text-align:left;" +
	     	    "text-indent:50px;" +
	     	    "background:url('file:///android_asset/images/video_on.png') no-repeat top left;" +
	     	    " height:38px;" +
	     	    " width:239px;" +
	     	    " color:#ffffff;" +
	     	    " padding:15px 0 0 55px;" + 
	     	    " font-size:18px;" +
	     	    " font-family:verdana;" +
	     	    " font-weight:bold;" +
	     	    " overflow:hidden;" +
	     	    "text-decoration:none;" +
	     	    "font-style:normal;" +
	     	    "}" +
	     	    ".video-onlink a{" +
	     	    "text-decoration:none;" +
	     	    "}" +
	     	    ".video-offlink{" +
	     	    "clear:both;" +
	     	    "float:left;" +
	     	    "text-align:left;" +
	     	    "text-indent:2px;" +
	     	    "background:url('file:///android_asset/images/video_off.png') no-repeat top left;" +
	     	    " height:38px;" +
	     	    " width:244px;" +
	     	    " color:#52cefc;" +
	     	    " padding:15px 0 0px 50px;" + 
	     	    " font-size:18px;" +
	     	    " font-family:verdana;" +
	     	    " font-weight:bold;" +
	     	    " text-decoration:none;" +
	     	    "overflow:hidden;" +
	     	    "font-style:normal;" +
	     	    "}" +
	     	    "object {" +
	     	    "display:none;" +
	     	    "}" +
	     	    ".cleardiv {" +
	     	    "clear:both;" +
	     	    "}</style>";
	     
	     return style;
	}
	
	/**
	 * Wraps the article's title, author, date and raw description in divs, then hands them with
	 * the target page and index to a new CleanTheStory task.
	 */
	private void getCleanStory(WebView wView, int stIndx)
	{

		String desc = "<div class = \"story-title\">" + storyFeed.get(stIndx).getTitle() + "</div>";
		desc += "<div class = \"storyViewDate\">By " + storyFeed.get(stIndx).getAuthor() + " posted " + storyFeed.get(stIndx).getDate() + "</div>";
		desc += "<div class = \"palm-body-text\">" + storyFeed.get(stIndx).getDescription() + "</div>";
		
		DescParam storyParam = new DescParam();
		storyParam.wView = wView;
		storyParam.stIndx =  stIndx;
		storyParam.desc = desc;

		if (storyTask != null && storyTask.getStatus() == Status.RUNNING)
		{
			storyTask.cancel(true);
		}
		
        // load dummy data into webview.
        wView.loadData("Loading...", "text/html", "utf-8");
        // The placeholder shown just before keeps the previous article off this page while the
        // cleaning runs in the background.
        storyTask = new CleanTheStory().execute(storyParam); 
	}
	
	private void finishThisActivity() {
		finish();
	}
	
        /*
         * Launch the Gallery Activity
         * @param id Id of selected gallery
         */
	private void linkToGallery(String id) {
		// Records a metrics page view before opening the gallery; the id is passed on as the
		// string extra "galleryIndex".
		MetricsAgent.pageview(Consts.FLURRY_GALLERY_DEEPLINK);
		Intent viewArticle = new Intent(this, GalleryTabletView.class);

		viewArticle.putExtra("galleryIndex", id);
		viewArticle.putExtra("firstTimer", true);

    	startActivity(viewArticle);
	}    
	
	/*
	 * Launches the video activity
	 * @param url - URL for the video
	 * @param videoType - Type of video (youtube, viddler, mp3)
	 */
	
	private void openVideo(String url, String videoType) {

		Intent viewVideo = new Intent();

		viewVideo.setAction(android.content.Intent.ACTION_VIEW);
		
		if (videoType.equalsIgnoreCase("viddler")) {
			
	        // cancel viddler task
			if (viddlerTask != null && viddlerTask.getStatus()==Status.RUNNING) 
			{
				// Cancelling a lookup still running means only the latest tap can launch a player.
				viddlerTask.cancel(true);
			}
			
	        viddlerTask = new ViddlerGetDirectUrl().execute(url); 
		} else {
			
			if (videoType.equalsIgnoreCase("mp3")) {
				viewVideo.setDataAndType(Uri.parse(url), "audio/*");
			} else {
				viewVideo.setData(Uri.parse(url));
			}
			
			startActivity(viewVideo);
		}
	}

	/**
	 * An empty URL is what ViddlerGetDirectUrl returns on any failure or missing redirect, and it
	 * produces an alert instead of a launch.
	 */
	private void openViddlerVideo(String url) {

		if (url == "") {
			
			String mAlertMsg = new String("This video is currently not available. Try after sometime.");
			new AlertDialog.Builder(this).setTitle("Alert").setMessage(mAlertMsg).setPositiveButton("CLOSE", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			}).create().show();		
		} else {
			Intent viewVideo = new Intent();

			viewVideo.setAction(android.content.Intent.ACTION_VIEW);
			viewVideo.setDataAndType(Uri.parse(url),"video/*");			
			startActivity(viewVideo);
		}
	}

	/*
	 * Launch story comments
	 */
	private void openCommentsView(String url){
		// Records a metrics page view, then opens the comments screen with the given URL and the
		// current article's title as extras.
		MetricsAgent.pageview(Consts.FLURRY_COMMENTS_VIEW);
		
		Intent viewArticleComment = new Intent(this, StoryCommentsTablet.class);
		viewArticleComment.putExtra("commentUrl", url);
		viewArticleComment.putExtra("title", storyFeed.get(storyIndex).getTitle());
    	startActivity(viewArticleComment);
	}
	
	/*
	 * Show the previous story in animation
	 */
	public void gotoPrevious(){
		// Moves the position first, so setStories loads the new article. It then disables both
		// buttons; onSwipe checks the same enabled state, so taps and swipes cannot move again
		// until updateStoryElements re-enables them.
		storyIndex--;
		prevBtn.setEnabled(false);
		nextBtn.setEnabled(false);
		
		// report metrics
    	Map<String, String> fArgs = new HashMap<String, String>();
    	fArgs.put("SOURCE:", "STORY NAV - PREV");
    	MetricsAgent.pageview(Consts.FLURRY_STORY_VIEW, fArgs);
		
		// The animations must be set before showPrevious, because the flip uses whichever
		// animations are current when it runs.
		storiesHoldr.setInAnimation(push_right_in);
		storiesHoldr.setOutAnimation(push_right_out);
		setStories("prev");
		storiesHoldr.showPrevious();
	}
	
	/*
	 * Show the next story in animation
	 */
	public void gotoNext() {

		// Mirror of gotoPrevious: it increments the position and uses the left-push animations
		// with showNext.
		storyIndex++;
		prevBtn.setEnabled(false);
		nextBtn.setEnabled(false);
		
		// report metrics
        Map<String, String> fArgs = new HashMap<String, String>();
        fArgs.put("SOURCE:", "STORY NAV - NEXT");
        MetricsAgent.pageview(Consts.FLURRY_STORY_VIEW, fArgs);
		
		storiesHoldr.setInAnimation(push_left_in);
		storiesHoldr.setOutAnimation(push_left_out);
		setStories("next");
		storiesHoldr.showNext();
		
	}

	/**
	 * Picks the list by flag, in order: featured, then widget, then most commented, then the main
	 * article list. When several flags are set, the first one in that order wins.
	 */
	private void initData(Boolean isFeatured, Boolean isFromWidget, Boolean isFromCommented)
	{
		//Check if the featured Stories should be used
		if(isFeatured == true){
			storyFeed = dataStoreObj.featuredList;
			Boolean.valueOf(false);
		}
		//If the StoryView was opened from the Widget, use the Widget array.
		else if(isFromWidget == true){
			storyFeed = DataStore.articleListFromWidget;
			Boolean.valueOf(false);
		}
		else if(isFromCommented == true){
			storyFeed = dataStoreObj.mostCommentedList;
			Boolean.valueOf(false);
		}
		else
		{
			storyFeed = dataStoreObj.articleList;
		}
	}
	
	   /**
	    * Shows a cancellable "Please wait..." dialog; ViddlerGetDirectUrl opens it before its
	    * lookup.
	    */
	   @Override
	    public void showShareWait() {

	        dialog = ProgressDialog.show(this,
	                "", "Please wait...");

	        dialog.setCancelable(true);
	        // Cancelling the dialog cancels a running video lookup, so no player opens after the
	        // user has given up.
	        dialog.setOnCancelListener(new OnCancelListener(){

	            @Override
	            public void onCancel(DialogInterface dialog) {
	                if (viddlerTask != null && viddlerTask.getStatus()==Status.RUNNING) 
	                {
	                    viddlerTask.cancel(true);
	                }
	            } 
	        });
	    }
	
	    /**
	     * Dismissing a dialog whose window is already gone can throw IllegalArgumentException,
	     * which is ignored here.
	     */
	    @Override
	    public void closeShareWait() {
	        try{
	            if (dialog != null && dialog.isShowing())
	            {
	                dialog.dismiss();
	            }
	        } catch(IllegalArgumentException iae)
	        {}
	    }

		/*
		 * Loads the Share options dialog
		 */
		private void showShareOptions() {
			
			// Without a network only a toast appears. Otherwise, for a title X, the subject is
			// "Your friend is sharing the 'X' article with you." and the summary is Check out :"X"
			// followed by two newlines, and both are passed with the article link to Share.
			if (!appObj.isNetworkAvailable()) {
				Toast.makeText(this.getBaseContext(), "Your device is not connected", Toast.LENGTH_SHORT).show();;
			} else {
				
				// report metrics
				MetricsAgent.pageview(Consts.FLURRY_STORY_VIEW_ARTICLE_SHARED);
				
				String subject = "Your friend is sharing the '" + storyFeed.get(storyIndex).getTitle() + "' article with you.";
				String summary = 	"Check out :\"";
				summary = summary + storyFeed.get(storyIndex).getTitle();
				summary = summary + "\"" + "\n\n";
				
				sharethis.startSharing(subject, summary, storyFeed.get(storyIndex).getLink().toString());
			}
		}

        /**
         * Inflates the menu and wires its search view so a submitted query opens the search
         * screen.
         */
        @Override
        public boolean onCreateOptionsMenu(Menu menu) {

            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.storyview_menu, menu);

            SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

				@Override
				public boolean onQueryTextSubmit(String query) {

		            // Collapsing the search view before leaving means it is not still expanded on
		            // return.
		            searchView.setIconified(true);
     				Intent i = new Intent().setClass(StoryViewTablet.this, SearchArticleTablet.class);
    	            Bundle extras = new Bundle();
    	            extras.putString("searchTerm",query);
    	            i.putExtras(extras);
                    // Returning false tells SearchView the query was not fully handled, which
                    // leaves its default submit action to run as well.
                    startActivity(i);					return false;
				}

				@Override
				public boolean onQueryTextChange(String arg0) {
					return false;
				}
            	
            });
            
            return super.onCreateOptionsMenu(menu);
        }

    /**
     * Home finishes the activity and returns true at once. Every other item, handled or not, falls
     * through to the superclass, whose result is returned.
     */
    @Override 
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean value = true;
        
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return value;
            case (R.id.settings):
            {
                Intent settingsIntent = new Intent(this,Settings.class);
                this.startActivity(settingsIntent);
            }
            break;
            case (R.id.info): {
                Intent infoIntent = new Intent(this,Info.class);
                this.startActivity(infoIntent);
            }
            break;
            case (R.id.tipUs):
            	// Opens a chooser for an email-type send intent with a preset recipient, subject
            	// and body.
            	Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Name:");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Enter Subject...");
                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"tips@app.example"});
                sendIntent.setType("message/rfc822");
                startActivity(Intent.createChooser(sendIntent, "Tip Us"));
           break;
            case (R.id.comment):
            	// String.valueOf turns a null comments URL into the text "null", so the comments
            	// screen always receives a string.
            	openCommentsView(String.valueOf(storyFeed.get(storyIndex).getCommentsUrl()));
            break;
            default:
                break;
        }
        value = super.onOptionsItemSelected(item);
        return value;
    }
    
    private class MyStoryWebViewClient extends WebViewClient {
				
		
	}
    
    private class mWebChromeClient extends WebChromeClient {
    	/**
    	 * Writes each page console message, with its line and source, to the debug log.
    	 */
    	@Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
          Log.d("MyApplication", message + " -- From line "
                         + lineNumber + " of "
                         + sourceID);    		
    	}
    }
	
	/**
	 * Methods here are the ones the page markup calls through the name "interface"; the gallery
	 * and video div handlers built by CleanTheStory are their callers.
	 */
	final class MyJavaScriptInterface {	
	
	/**
	 * Called from the story page's JavaScript, not on the UI thread.
	 */
		@SuppressWarnings("unused")
		@JavascriptInterface
		public void callGallery(String id) {
			linkToGallery(id);
		}
		
		@SuppressWarnings("unused")
		@JavascriptInterface
		public void callVideo(final String url, final String videoType) {
			Log.i("call video", url);
		
			// openVideo can start activities and an AsyncTask, which must be started on the UI
			// thread, so the call is posted there from the JavaScript thread.
			runOnUiThread(new Runnable() {
				public void run() {
					openVideo(url, videoType);
				}
			});
		}
	
	}
	/**
	 * Stops and blanks the page not on screen, choosing it the opposite way to setStories' test
	 * but with the same result. It then calls updateStoryElements, which restores the buttons and
	 * counter for the new position; until this runs, navigation stays locked.
	 */
	public void clearStories() {
		
		WebView tmp;
		if (storiesHoldr.getDisplayedChild() == 0)
		{
			tmp = (WebView) storiesHoldr.getChildAt(1);
		} else {
			tmp = (WebView) storiesHoldr.getChildAt(0);
		}

		tmp.stopLoading();
		tmp.loadData("Loading...", "text/html", "utf-8");
		
		updateStoryElements();
	}

	/**
	 * Double taps are reported by the gesture filter but cause no action.
	 */
	@Override
	public void onDoubleTap() {
		
	}

	/**
	 * A right swipe goes back and a left swipe goes forward. Each is gated by the matching
	 * button's enabled state, which covers both the list bounds and the lock held during a flip.
	 */
	@Override
	public void onSwipe(int direction) {
		switch (direction) {
		case SimpleGestureFilter.SWIPE_RIGHT : 
			// previous story, if the previous button is enabled
			if (prevBtn.isEnabled())
			{
				gotoPrevious();
			}
			break;
		case SimpleGestureFilter.SWIPE_LEFT :  
			// next story, if the next button is enabled
			if (nextBtn.isEnabled())
			{
				gotoNext();
			}			
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Back normally leaves through the superclass. When the shown page's URL is known and is not
	 * "article_story", because a link inside the article was followed, the article is reloaded
	 * into that page instead.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// check if story view webview on the current displayed view
		Boolean retVal = false;
		WebView mWebView = (WebView) storiesHoldr.getCurrentView();
		
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	    	// a page other than the story is shown: reload the story instead of leaving
	    	if (mWebView.getUrl() != null) 
		    {
	    		// On that branch the key is not passed to the superclass, so the activity stays
	    		// and the reloaded article replaces the followed page.
	    		if(!mWebView.getUrl().equalsIgnoreCase("article_story")) {
	    			mWebView.stopLoading();
	    			setContent(mWebView, storyIndex);
	    			retVal = false;
	    		} else {
	    			retVal = super.onKeyDown(keyCode, event);	    			
	    	    }
	    	}  else {

	    		retVal = super.onKeyDown(keyCode, event);
	    	}
	    } else {
	    	retVal = super.onKeyDown(keyCode, event);	    	
	    }
		
		return retVal;				
	}

	private class StoryCommentsCount extends AsyncTask<CommentsParam, Void, CommentsParam> {

		/**
		 * Asks a comment service for the thread matching the article link, reads the whole reply,
		 * and takes num_comments from the nested "message" object.
		 */
		@Override
		protected CommentsParam doInBackground(CommentsParam... params) 
		{

			String apiUrl = "http://disqus.com/api/get_thread_by_url?forum_api_key=YOUR_DISQUS_API_KEY&api_version=1.1&url="+params[0].link.toString();
			StringBuffer response = new StringBuffer();
	
			try {
		        URL url = new URL(apiUrl);
				URLConnection feedCon = url.openConnection();
				// One-second connect and read limits keep a slow service from holding the task
				// long.
				feedCon.setConnectTimeout(1000);
				feedCon.setReadTimeout(1000);
				
	            InputStream inputStream = feedCon.getInputStream();
	            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
	            BufferedReader  in = new BufferedReader(inputStreamReader);
	
	            String str;
	            while ((str = in.readLine()) != null) {
	                response.append(str);
	            }
	
	            in.close();
	            inputStreamReader.close();
	            inputStream.close();
	            JSONObject tmpObj = new JSONObject (response.toString());
	            if (tmpObj.get("message").toString() != "null")
	            {
	                JSONObject tmpObj1 = new JSONObject(tmpObj.get("message").toString());
	                params[0].numComments = tmpObj1.get("num_comments").toString();            	
	            }
			} catch(MalformedURLException e){
			} catch(SocketTimeoutException e){
			} catch(IOException io){
			} catch (JSONException e) {
				// Network and URL errors are dropped silently; JSON errors log the message and the
				// raw reply. In every failure case numComments stays at its default "0".
				if (e !=null && !StringUtil.isNullOrEmpty(e.getMessage())) {
					Log.e("Json exception", e.getMessage());
				}
	
				if (response !=null && !StringUtil.isNullOrEmpty(response.toString())) {
					Log.e("Json exception", response.toString());
				}
				e.printStackTrace();
			} catch (Exception e) {
			}
	
			// The same parameter object is returned, carrying either the fetched count or "0".
			return params[0];
		}
	
		protected void onPostExecute(CommentsParam result) {
			
				// Runs on the UI thread and shows the count as the comments button's text.
				storyComments.setText(result.numComments);			
		}		
		
	}
	    
    private class ConfigurationInfo
    {
    	int mStoryIndex;
    	int mPageViews;
    	
	    public ConfigurationInfo(int storyIndex, int pageViews) {
	    	mStoryIndex = storyIndex;
	    	mPageViews = pageViews;
		}
    	
    }
    
    /**
     * Input link for the comment lookup, and the count shown when the lookup gives nothing.
     */
    private class CommentsParam 
    {
    	private URL link;
    	private String numComments = "0";
    }
    
    /**
     * Resolves a play URL to the address it redirects to, showing the wait dialog while the lookup
     * runs.
     */
    private class ViddlerGetDirectUrl extends AsyncTask<String, Void, String>
    {
    	
    	private String viddlerUrl;

		@Override
		protected void onPreExecute() {
			
			// onPreExecute runs on the UI thread before the background work, so the dialog is
			// showing before the request starts.
			showShareWait();
		}

		@Override
		protected String doInBackground(String... params)
		{

			InputStream is = null;
			viddlerUrl = "";
			
			try
			{

				HttpURLConnection conn = ((HttpURLConnection)(new URL(params[0])).openConnection());
				// Redirects are not followed, so the response keeps its Location header, which
				// holds the direct file address.
				conn.setInstanceFollowRedirects(false);
				is = conn.getInputStream();
				viddlerUrl = conn.getHeaderField("Location");
				// no redirect target means the video is not available
				if (viddlerUrl == null) {
					// A missing header becomes an empty string, the same failure value used when
					// the request throws.
					viddlerUrl = "";
				}
				
				is.close();
			} 
			catch (Exception e)
			{
				viddlerUrl = "";
			}
			finally
			{
				// If the connection failed before a stream was opened, the stream is null and the
				// exception from close is ignored.
				try {is.close();} catch (Exception e) {}
			}

			Log.i("viddlerUrl", viddlerUrl);
			return viddlerUrl;
			
		}
			
		protected void onPostExecute(String result)
		{		
			// The dialog is closed before acting on the result; an empty result leads to the alert
			// in openViddlerVideo.
			closeShareWait();
			openViddlerVideo(result);
		}		
    }
    
    /**
     * Carries the target page, the article HTML and the article's index in storyFeed through the
     * cleaning task.
     */
    private class DescParam {
    	private WebView wView;
    	private String desc;
    	private Integer stIndx;
    }
    
	private class CleanTheStory extends AsyncTask<DescParam, Void, DescParam> {

		/**
		 * Rewrites the article HTML in the background. Table cells become separate rows, gallery
		 * markers become tappable divs, iframes and embeds are removed, and each object tag is
		 * replaced by a play link or an "Unsupported Video format" notice.
		 */
		@Override
		protected DescParam doInBackground(DescParam... params) {
			
		    
			String desc = params[0].desc;
			// search for table start
			if (desc.indexOf("<table") != -1) {
				// table exist
				int startTable = desc.indexOf("<table");
				int endTable = desc.indexOf("</table", startTable + 1);
				String rest = new String(desc);
				
				String cleanString = "";
				do 
				{	
				
					cleanString = cleanString + rest.substring(0, startTable);
					String tableString = rest.substring(startTable, endTable);
					rest = rest.substring(endTable, rest.length());

					// Anything between one cell's end and the next cell's start becomes a row
					// break. Example: <tr><td>A</td><td>B</td></tr> turns into
					// <tr><td>A</td></tr><tr><td>B</td></tr>, so each cell fits the narrow width.
					Pattern patttd = Pattern.compile("</td>(.*?)<td", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
					Matcher mtdtd = patttd.matcher(tableString);
					tableString = mtdtd.replaceAll("</td></tr><tr><td");

					cleanString = cleanString + tableString;

					
					startTable = rest.indexOf("<table");
					endTable = rest.indexOf("</table", startTable + 1);
				} while (startTable != -1);

				// Text after the last table is appended unchanged.
				cleanString = cleanString + rest;
				desc = cleanString;				
			}

			while (desc.indexOf("%Gallery-") > 0)
			{
				// The id is the text between "%Gallery-" and the next "%". Example: "see
				// %Gallery-123% now" gives "123", and the tail resumes 10 + 3 characters after the
				// marker start, just past the closing "%".
				String gId = desc.substring(desc.indexOf("%Gallery-") + 9, desc.indexOf("%", desc.indexOf("%Gallery-") + 1));

				desc = desc.substring(0, desc.indexOf("%Gallery-"))
					+ "<div class='cleardiv'><div class = \"photo-gallery-link\" onclick='interface.callGallery(\"" + gId + "\");'>Photo Gallery</div><div class='cleardiv'></div>"
					+ desc.substring(desc.indexOf("%Gallery-") + 10 + gId.length() ) ;
			}

			Pattern patternSpan = Pattern.compile("<span\\s+class\\s?\\=\\s?(\\\"|\\')caption(\\\"|\\')\\s?>", Pattern.CASE_INSENSITIVE);
			Matcher mSpan = patternSpan.matcher(desc);
			// When any caption span is present, a line break is added at the end of the article.
			boolean isCaption = mSpan.find();
			if (isCaption) {
				desc = desc + "<br/>";	
			}
			
			Pattern patternIframe = Pattern.compile("<iframe.*?</iframe>", Pattern.CASE_INSENSITIVE);
			Matcher m = patternIframe.matcher(desc);

			// Removes iframes; with no DOTALL flag, only those whose opening and closing tags sit
			// on the same line match.
			desc = m.replaceAll("");

			// process object - tag only
			Pattern patternObj = Pattern.compile("<object\\b[^>]*>(.*?)</object>", Pattern.CASE_INSENSITIVE);
			// Each object tag, when its opening and closing tags sit on the same line, is replaced
			// in place through appendReplacement and appendTail.
			Matcher mObject = patternObj.matcher(desc);
			StringBuffer sb = new StringBuffer();
			
			while (mObject.find())
			{
				String rawObject = mObject.group();
				String objectUrl = "";
				
				try {
					// The URL runs from the first "http" to the next double quote after it; when
					// either is missing, the empty string is kept.
					objectUrl = rawObject.substring(rawObject.indexOf("http"), rawObject.indexOf("\"", rawObject.indexOf("http") + 4));
				} catch (StringIndexOutOfBoundsException sioobe) {
					
				}

				if (objectUrl.indexOf("www.youtube.com") > 0)
				{
					objectUrl = "<div class = \"video-onlink\" onclick='interface.callVideo(\"" + objectUrl + "\",\"youtube\");'>Click to play</div>";
				} else if (objectUrl.indexOf("www.viddler.com") > 0 && SDKVersion >= 5) {
					
					String viddlerurl = objectUrl;
					// creates the direct url from viddlerurl
					java.util.regex.Pattern viddlerPattern = java.util.regex.Pattern.compile("http://www.viddler.com/[a-z_A-Z0-9]*/", java.util.regex.Pattern.CASE_INSENSITIVE);
					Matcher viddlerMatcher = viddlerPattern.matcher(viddlerurl);
					viddlerurl = viddlerMatcher.replaceAll("http://www.viddler.com/file/");
					if (viddlerurl.lastIndexOf("/") != viddlerurl.length() - 1)
						viddlerurl = viddlerurl + "/";
					viddlerurl = viddlerurl + "html5/";
					
					objectUrl = "<div class = \"video-onlink\" onclick='interface.callVideo(\"" + viddlerurl + "\",\"viddler\");'>Click to play</div>";

				}
				else if ( rawObject.indexOf(".mp3") > -1 )  {
					
					int mp3index = rawObject.indexOf(".mp3");
					String mp3url = rawObject.substring( rawObject.lastIndexOf("http://", mp3index ), mp3index + 4 );
																							
					objectUrl = "<BR><div class = \"video-onlink\" onclick='interface.callVideo(\"" + mp3url + "\",\"mp3\");'>Click to play</div>";
				}
				else
				{
					objectUrl = "<div class = \"video-offlink\">Unsupported Video format</div>";
				}

				// Every replacement ends with a clearing div so following text starts below the
				// floated link.
				objectUrl = objectUrl + "<div class='cleardiv'></div>";

				mObject.appendReplacement(sb, objectUrl);
			}

			mObject.appendTail(sb);
			desc = sb.toString();
			
			// process embed - tag only
			Pattern patternEmbed = Pattern.compile("<embed.*?</embed>", Pattern.CASE_INSENSITIVE);
			// Embed tags on a single line are removed entirely.
			Matcher mEmbed = patternEmbed.matcher(desc);

			desc = mEmbed.replaceAll("");
			
			params[0].desc = desc;
			
			return params[0];
		}
		
			
		/**
		 * On the UI thread, the cleaned HTML is first stored in the article, so setContent skips
		 * cleaning next time. It is then wrapped with the style sheet and loaded with the
		 * "article_story" history URL.
		 */
		protected void onPostExecute(DescParam result) {

			// set the story feed description html!
			storyFeed.get(result.stIndx ).setDescriptionHTML(result.desc); 
			
			result.desc = "<html><head>" + getStyle() + "</head><body>" + result.desc + "</body></html>";
			result.wView.loadDataWithBaseURL(null, result.desc, "text/html", "utf-8", "article_story");
			
			setTotalComments();
		}

	}
}
