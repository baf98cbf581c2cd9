/*
 * Shows a story's comments page in a WebView that fills the screen below a black header with a
 * centred logo, a bold "COMMENTS" title and a one-pixel gray divider. onCreate builds this view
 * tree in code, reads the page address from the "commentUrl" intent extra, creates the shared
 * progress dialog and then calls renderComments to load the page. The inner WebViewClient shows a
 * cancelable loading dialog when a page starts and dismisses it when the page finishes, sharing
 * the dialog field with the activity. Any options-menu selection closes the screen before
 * MenuItems handles the item.
 */
package com.garrobex.mobile.engadget.storyview;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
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
import android.widget.TextView;

import com.garrobex.mobile.core.ads.AdView;
import com.garrobex.mobile.engadget.Engadget;
import com.garrobex.mobile.engadget.EngadgetActivity;
import com.garrobex.mobile.engadget.menu.MenuItems;
import com.garrobex.mobile.engadget.utils.UtilityMethods;

public class StoryComments extends EngadgetActivity {

	private Engadget appObj;
	private LinearLayout mainHoldr;
	private RelativeLayout activityHoldr;
	private ScrollView adScrollHoldr;
	private LinearLayout scrollItemsHoldr;
	
	private AdView mBottomAdView;

	private WebView commentsWebView; 
	
	String commentUrl;
	
	ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The application object supplies view ids and the header image below, so it must be
		// fetched before any view is built.
		appObj = ((Engadget) getApplication());

		// page all is held in.
		activityHoldr = new RelativeLayout(this);
		activityHoldr.setKeepScreenOn(false);
		
		// holds the header, title and the scrolling content.
		LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// Root column: header, title, divider, then the WebView container, stacked top to bottom
		// in the order they are added.
		mainHoldr = new LinearLayout(this);
		mainHoldr.setOrientation(LinearLayout.VERTICAL);
		mainHoldr.setBackgroundColor(0xFF0000);
		mainHoldr.setLayoutParams(mainParams);
		mainHoldr.setKeepScreenOn(false);
		
		//this is the header for the app.
		RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				UtilityMethods.dipsToPixels(mainHoldr.getContext(), 60));
		// The header is 60 density-independent pixels converted to pixels, so it keeps the same
		// physical height across screen densities.
		RelativeLayout headerHoldr = new RelativeLayout(this);
		headerHoldr.setBackgroundColor(Color.BLACK);

		headerHoldr.setLayoutParams(headerParams);
		mainHoldr.addView(headerHoldr);

		//this is for the header to hold the engadget logo and center itself.
		RelativeLayout.LayoutParams headerImgHolderParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		RelativeLayout headerImgHolder = new RelativeLayout(this);
		
		RelativeLayout.LayoutParams headerImgParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// CENTER_IN_PARENT works because the holder fills the whole header, so the logo sits at
		// the header's midpoint both ways.
		headerImgParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		//the header img.
		ImageView headerImg = new ImageView(this);
		headerImg.setId(appObj.elementId());
		// The picture shown is chosen by the application object, not by this activity.
		appObj.updateHeader(headerImg);
		
		headerImgHolder.addView(headerImg, headerImgParams);
		headerHoldr.addView(headerImgHolder, headerImgHolderParams);

		RelativeLayout.LayoutParams headerCommentBtnParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		headerCommentBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		headerCommentBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);

		//---------------------------------------------------------------------------
		//title name comments
		//--------------------------------------------------------------------------
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins are raw pixels, not dips, so the title's spacing looks smaller on denser
		// screens.
		titleParams.topMargin = 10;
		titleParams.leftMargin = 10;
		titleParams.bottomMargin=8;
		
	   
		TextView title = new TextView(this);
		// Size 16 is in scaled pixels, so it follows the user's font-size setting.
		title.setTextSize(16);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		title.setText("COMMENTS");
	   
		mainHoldr.addView(title, titleParams);

		//---------------------------------------------------------------------------
		//Divider
		//--------------------------------------------------------------------------
		LinearLayout.LayoutParams dividerParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 1);
		// A full-width gray strip one pixel high serves as the rule between the title and the
		// comments.
		LinearLayout divHoldr = new LinearLayout(this);
		divHoldr.setBackgroundColor(Color.GRAY);
		divHoldr.setOrientation(LinearLayout.VERTICAL);
		divHoldr.setLayoutParams(dividerParam);
		
		mainHoldr.addView(divHoldr);
		
		//---------------------------------------------------------------------------
		//Scrollview
		//--------------------------------------------------------------------------
		ViewGroup.LayoutParams scrollViewParams = new ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		LinearLayout.LayoutParams itemsParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// Fills the rest of the column and holds only the WebView.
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
		
		// The client drives the loading dialog; the chrome client drops page console messages by
		// overriding the handler with an empty body.
		commentsWebView.setWebViewClient(new MyWebViewClient());
		commentsWebView.setWebChromeClient( new MyWebChromeClient());

		scrollItemsHoldr.addView(commentsWebView, webparams);

		activityHoldr.addView(mainHoldr);
		setContentView(activityHoldr);

	     // commentUrl stays null when the intent carries no extras or no "commentUrl" key.
	     Bundle extras = getIntent().getExtras(); 
	     if(extras !=null)
	     {
	    	 commentUrl = extras.getString("commentUrl");
	     }

		
		// Created before loading because onPageStarted acts only when dialog is non-null, so
		// without this no loading dialog would appear for the first page.
		dialog = new ProgressDialog(this);
	     
	     renderComments();
	}
	
	/**
	 * Loads the address read in onCreate and gives the WebView focus; it must run after commentUrl
	 * and the WebView are set up.
	 */
	private void renderComments(){
		commentsWebView.loadUrl(commentUrl);
		commentsWebView.requestFocus(View.FOCUS_DOWN);
		
	}

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
			
        	
			try
			{
				// A dialog is created only when none is showing, so a second page start during a
				// load does not stack another dialog; the new one is tied to the WebView's
				// context.
				if (dialog != null && !dialog.isShowing())
				{
					dialog = new ProgressDialog(view.getContext());
					dialog.setMessage("Loading. Please wait...");
					dialog.setIndeterminate(true);
					// Cancelable so the user can dismiss it with Back if the page never finishes.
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
					// Dismisses only the most recent dialog, the only one the field still refers
					// to.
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
 	   @Override
 	   public void onConsoleMessage(String message, int lineNumber, String sourceID) {
 	   }
 	}
	
	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The flags choose which shared menu entries appear; MenuItems decides what each one
		// means.
		MenuItems.createMenuItems(menu, true, false, false, true, true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any selection finishes this screen first and then MenuItems handles the item, so even
		// items that open other screens leave the comments page.
		this.finish();
		return MenuItems.onSelectMenuItem(item, this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

		}
		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

		}

	}

}
