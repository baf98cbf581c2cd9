/*
 * Loads a story's comments page in a WebView that fills the activity and shows the story title as
 * the action bar subtitle instead of a drawn header. onCreate applies the app theme and builds the
 * views in code. It then reads "commentUrl" and "title" from the intent, sets up the action bar
 * and creates the shared progress dialog before renderComments starts the load. The inner
 * WebViewClient shows a loading dialog on page start and dismisses it on finish through that
 * shared dialog field. The options menu adds a search box that opens SearchArticleTablet, plus
 * home, settings, info and an email tip action.
 */
package com.garrobex.mobile.engadget.storyview;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SearchView;

import com.garrobex.mobile.core.ads.AdView;
import com.garrobex.mobile.engadget.Engadget;
import com.garrobex.mobile.engadget.EngadgetActivity;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.info.Info;
import com.garrobex.mobile.engadget.searchengine.SearchArticleTablet;
import com.garrobex.mobile.engadget.settings.Settings;
import com.garrobex.mobile.engadget.utils.UtilityMethods;

public class StoryCommentsTablet extends EngadgetActivity {

	private Engadget appObj;
	private LinearLayout mainHoldr;
	private RelativeLayout activityHoldr;
	private ScrollView adScrollHoldr;
	private LinearLayout scrollItemsHoldr;
	
	private AdView mBottomAdView;

	private WebView commentsWebView; 
	
	String commentUrl;
	private String title;
	
	ProgressDialog dialog;
	private ActionBar mActionBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		appObj = ((Engadget) getApplication());
		// The theme is set before any view is created, since views built with this context read
		// their style attributes from the theme when they are constructed.
		setTheme(appObj.getCurrentTheme());

		// page all is held in.
		activityHoldr = new RelativeLayout(this);
		activityHoldr.setKeepScreenOn(false);
		
		// holds the scrolling content.
		LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// Unlike the phone layout, no header, title or divider is added, so the WebView container
		// is the column's only child.
		mainHoldr = new LinearLayout(this);
		mainHoldr.setOrientation(LinearLayout.VERTICAL);
		mainHoldr.setBackgroundColor(0xFF0000);
		mainHoldr.setLayoutParams(mainParams);
		mainHoldr.setKeepScreenOn(false);
		
		//this is the header for the app.
		RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				UtilityMethods.dipsToPixels(mainHoldr.getContext(), 60));

		//this is for the header to hold the engadget logo and center itself.
		RelativeLayout.LayoutParams headerImgHolderParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		
		RelativeLayout.LayoutParams headerImgParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		headerImgParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		//the header img.
		ImageView headerImg = new ImageView(this);
		headerImg.setId(appObj.elementId());
		appObj.updateHeader(headerImg);

		RelativeLayout.LayoutParams headerCommentBtnParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		headerCommentBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		headerCommentBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);

		//---------------------------------------------------------------------------
		//title name comments
		//--------------------------------------------------------------------------
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titleParams.topMargin = 10;
		titleParams.leftMargin = 10;
		titleParams.bottomMargin=8;
		
		//---------------------------------------------------------------------------
		//Scrollview
		//--------------------------------------------------------------------------
		ViewGroup.LayoutParams scrollViewParams = new ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		LinearLayout.LayoutParams itemsParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// Fills the column and holds only the WebView.
		scrollItemsHoldr = new LinearLayout(this);
		scrollItemsHoldr.setLayoutParams(itemsParam);
		scrollItemsHoldr.setOrientation(LinearLayout.VERTICAL);

		mainHoldr.addView(scrollItemsHoldr);

		//-----------------------------------------------------------
		//the content view of the article or comments
		//-------------------------------------------------------------------
		android.view.ViewGroup.LayoutParams webparams = new android.view.ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		
		commentsWebView = new WebView(this);
		commentsWebView.setId(appObj.elementId());

		//TODO: this is a security risk. verify that the loadUrl()'s they send are safe.
		commentsWebView.getSettings().setJavaScriptEnabled(true);
		// Lets the WebView hand focus to the page's first focusable element when renderComments
		// calls requestFocus.
		commentsWebView.getSettings().setNeedInitialFocus(true);
		commentsWebView.setScrollContainer(true);
		
		commentsWebView.setWebViewClient(new MyWebViewClient());
		commentsWebView.setWebChromeClient( new MyWebChromeClient());

		scrollItemsHoldr.addView(commentsWebView, webparams);

		activityHoldr.addView(mainHoldr);

		setContentView(activityHoldr);

	     // Without extras both commentUrl and title stay null, and the action bar then shows no
	     // subtitle.
	     Bundle extras = getIntent().getExtras(); 
	     if(extras !=null)
	     {
	    	 commentUrl = extras.getString("commentUrl");
	    	 title = extras.getString("title");
	     }
	     mActionBar = this.getActionBar();
	     mActionBar.setSubtitle(title);
	     // Home-as-up makes the app icon send android.R.id.home, which onOptionsItemSelected
	     // handles by finishing.
	     mActionBar.setDisplayHomeAsUpEnabled(true);

		
		// Must exist before renderComments, because onPageStarted shows a loading dialog only when
		// this field is non-null.
		dialog = new ProgressDialog(this);
	     
	     renderComments();
	}
	
	/**
	 * Starts loading commentUrl and moves focus into the WebView.
	 */
	private void renderComments(){
		commentsWebView.loadUrl(commentUrl);
		commentsWebView.requestFocus(View.FOCUS_DOWN);
		
	}

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
			
        	
			// Showing can fail when the window is gone, e.g. BadTokenException after the activity
			// finishes; such failures are swallowed and the page loads without a dialog.
			try
			{
				// A new dialog is built only when the current one is not showing, so a page start
				// during an active load keeps the visible dialog instead of stacking another.
				if (dialog != null && !dialog.isShowing())
				{
					dialog = new ProgressDialog(view.getContext());
					dialog.setMessage("Loading. Please wait...");
					dialog.setIndeterminate(true);
					dialog.setCancelable(true);
					dialog.show();
				}
			}
			catch(IllegalArgumentException iae)
			{
				
			}
			catch(WindowManager.BadTokenException e)
			{
				
			}

        }

        
        @Override
        public void onPageFinished(WebView view, String url) {
			try
			{
				if (dialog != null)
				{
					// Only the dialog the field currently refers to is dismissed.
					if(dialog.isShowing())
					{	
						dialog.dismiss();
					}
				}				
			}
			catch(IllegalArgumentException iae)
			{
				
			}
        }
    }
    
    private class MyWebChromeClient extends WebChromeClient {
 	   /**
 	    * The empty body discards console messages from the page.
 	    */
 	   @Override
 	   public void onConsoleMessage(String message, int lineNumber, String sourceID) {
 	   }
 	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Items come from the comments_menu resource; the search item's action view must be a
		// SearchView for the cast below.
		getMenuInflater().inflate(R.menu.comments_menu, menu);

		MenuItem searchItem = menu.findItem(R.id.search);
		final SearchView searchView  =  (SearchView) searchItem.getActionView();
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Collapses the search box back to its icon before leaving this screen.
				searchView.setIconified(true);
				// The query travels to SearchArticleTablet in the "searchTerm" extra; this screen
				// stays on the back stack because it is not finished.
				Intent i = new Intent().setClass(StoryCommentsTablet.this, SearchArticleTablet.class);
	            Bundle extras = new Bundle();
	            extras.putString("searchTerm", query);
	            i.putExtras(extras);
	            startActivity(i);
				// Returning false leaves the SearchView free to also run its default submit
				// action.
				return false;
			}
			
			@Override
			public boolean onQueryTextChange(String arg0) {
				// Typing is not handled; only submitted queries start a search.
				return false;
			}
		});
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// Up/home closes this screen and reports the item as handled without calling the
		// superclass.
		case android.R.id.home:

			this.finish();
			return true;
		
	
		
		// Settings, info and tip-us start their screens and then break to the superclass call
		// below, as do unknown ids.
		case R.id.settings:
			Intent settingsIntent = new Intent(this, Settings.class);
			startActivity(settingsIntent);
			break;
		case R.id.info:
			Intent infoIntent = new Intent(this, Info.class);
			startActivity(infoIntent);
			break;
		case R.id.tipUs:
			// An email-style send: the message/rfc822 type limits the chooser to apps that handle
			// mail, with one fixed recipient and placeholder subject and body.
			Intent sendIntent = new Intent(Intent.ACTION_SEND);

	    
			sendIntent.putExtra(Intent.EXTRA_TEXT,
					"Name:");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT,
					"Enter Subject...");
			sendIntent.putExtra(Intent.EXTRA_EMAIL,
					new String[] { "contact@mail.example" });
			sendIntent.setType("message/rfc822");
			startActivity(Intent.createChooser(sendIntent, "Tip Us"));
			break;
		
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Called by the system when the device configuration changes while your
	 * component is running. Overriding this method is totally optional!
	 * 
	 * This is called when the orientation changes (between
	 * ORIENTATION_LANDSCAPE and ORIENTATION_PORTRAIT). But it will also be
	 * called if other configuration properties change, such as the screen
	 * density, keyboard accessibility, language etc.
	 * 
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

		}
		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

		}

	}

}
