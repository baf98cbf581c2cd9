/*
 * Shows the launch screen. After the EULA step it builds four feed-choice images, then either lets
 * the user pick a feed or, when a saved choice exists, goes straight to that feed. Both paths end
 * in showSponsorScreen, which leaves only the chosen feed's image visible and calls
 * startFeaturedScreen. That method posts a delayed runnable on a new Handler, which finishes this
 * activity and opens Tabs3. The chosen feed is kept in the shared DataStore's currentFeedIndex,
 * and that value is also used as a position in ImgButtonArr, so the order in which buildView fills
 * the list decides which image each feed index shows.
 */
package com.garrobex.mobile.engadget.splashscreen;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrobex.mobile.engadget.Engadget;
import com.garrobex.mobile.engadget.EngadgetActivity;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.data.DataStore;
import com.garrobex.mobile.engadget.eula.Eula;
import com.garrobex.mobile.engadget.tabview.Tabs3;
import com.garrobex.mobile.engadget.utils.Consts;
import com.garrobex.mobile.engadget.utils.UtilityMethods;
import com.garrobex.mobile.engadget.utils.metrics.MetricsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SplashScreen extends EngadgetActivity implements Eula.OnEulaAgreedTo {
	private Engadget appObj;
	private DataStore dataStoreObj;
	private ImageView engadgetView, imobileView, hdView, altView;
	private TextView selectorLabel;
	private ArrayList<ImageView> ImgButtonArr;
	private RelativeLayout.LayoutParams imageParams;
	private LinearLayout rLayout;
	private LinearLayout.LayoutParams rLayoutParams;
	/**
	 * Set the first time the splash animation listener reports an end, so that path shows the
	 * sponsor screen at most once.
	 */
	private Boolean boolAnimationEnd = false;
	/**
	 * True only when the feed came from saved preferences; showSponsorScreen then fades the chosen
	 * image in over 700 ms.
	 */
	private Boolean boolBlogSelected = false;
	SpalshAnimationListener animationListener = new SpalshAnimationListener();
	/**
	 * Created by startFeaturedScreen and set back to null by the runnable it posts.
	 */
	public Handler handler;
	ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
	    appObj = ((Engadget) getApplication());
	    dataStoreObj = appObj.dataStoreObj;

	    // Honeycomb tablets hide the action bar; getActionBar can return null, hence the inner
	    // check.
	    if (UtilityMethods.isHoneycombTablet(appObj)) {
	    	if (getActionBar() != null) {
	    		getActionBar().hide();
	    	}
	    }
	    
	    // When Eula.show returns true the screen is built at once; otherwise nothing is built
	    // here, and the flow waits for onEulaAgreedTo through the Eula.OnEulaAgreedTo interface.
	    if (Eula.show(this)) {
	    	onEulaAgreedTo();
	    }
	}
	
	@Override
	public void onEulaAgreedTo() {
		// buildView must run first, because checkForSharedPref and the methods it reaches use the
		// image views and ImgButtonArr that buildView fills.
		buildView();
		checkForSharedPref();
	}
	
	
	private Runnable initFeaturedScreen = new Runnable() {
		@Override
		public void run() {
			// Removes any pending copy of this runnable and drops the handler before closing the
			// splash and starting the tab screen.
			handler.removeCallbacks(initFeaturedScreen);
			handler = null;
			finishThisActivity();
			loadFeaturedScreen();
		}	
	};
	
	public void loadFeaturedScreen() {
		Intent tabView = new Intent(this, Tabs3.class);
		// Tabs3 receives these extras as strings, except ARTICLE_INDEX, which is passed as the int
		// 0.
		tabView.putExtra("com.garrobex.mobile.engadget.tabview.IS_FROM_WIDGET", "false");
		tabView.putExtra("com.garrobex.mobile.engadget.tabview.ARTICLE_INDEX", 0);
		tabView.putExtra("com.garrobex.mobile.engadget.tabview.APP_STATE", "destroy");

		startActivity(tabView);
	}
	

	DialogInterface.OnClickListener networkListener = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which) 
		{
			// Cancels the dialog and finishes this activity.
			dialog.cancel();
			finish();
		}
	};


	
	private void buildView() {
		
		// Build Main Layout Content View
		rLayout = (LinearLayout)findViewById(R.id.splashLayout);
		// The layout height is the display height minus 40 px; for example, an 800 px display
		// gives 760.
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		
		RelativeLayout.LayoutParams tmprLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (screenHeight - 40));
		rLayout.setLayoutParams(tmprLayoutParams);
		
		// Build sub-content layout
		ImgButtonArr = new ArrayList<ImageView>();
		// Images start INVISIBLE and are added in this order, so list positions 0 to 3 are
		// engadget, imobile, hd and alt; showSplashScreen or showSponsorScreen later makes them
		// visible.
		engadgetView = (ImageView)rLayout.findViewById(R.id.engadget);
		engadgetView.setVisibility(View.INVISIBLE);
		ImgButtonArr.add(engadgetView);

		imobileView = (ImageView)rLayout.findViewById(R.id.imobile);
		imobileView.setVisibility(View.INVISIBLE);
		ImgButtonArr.add(imobileView);

		hdView = (ImageView)rLayout.findViewById(R.id.hd);
		hdView.setVisibility(View.INVISIBLE);
		ImgButtonArr.add(hdView);

		altView = (ImageView)rLayout.findViewById(R.id.alt);
		altView.setVisibility(View.INVISIBLE);
		ImgButtonArr.add(altView);

		rLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// Each click stores its feed index, saves preferences through the app object, then
		// switches to the sponsor screen; the int passed to setSponsorScreen equals the image's
		// list position.
		engadgetView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dataStoreObj.currentFeedIndex = DataStore.MAIN_FEED;
				appObj.setAppPreferences();
				setSponsorScreen(0);
			}
		});
		
		imobileView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dataStoreObj.currentFeedIndex = DataStore.MOBILE_FEED;
				appObj.setAppPreferences();
				setSponsorScreen(1);
			}
		});

		hdView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dataStoreObj.currentFeedIndex = DataStore.HD_FEED;
				appObj.setAppPreferences();
				setSponsorScreen(2);
			}
		});

		altView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dataStoreObj.currentFeedIndex = DataStore.ALT_FEED;
				appObj.setAppPreferences();
				setSponsorScreen(3);
			}
		});
		
	}
	
	private void setSponsorScreen(int id) {
		// Buttons are disabled first so a second tap cannot start another switch; selectorLabel
		// was set by showSplashScreen, the only path that enables these images.
		setButtonEnabled(false);
		selectorLabel.setVisibility(View.GONE);
		setFlurryCall();
		Animation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(400);
		animation.setAnimationListener(animationListener);
		showSponsorScreen();
	}
	
	private void checkForSharedPref() {
		// Reads the saved feed choice under the key showID, with an empty string as the default
		// when nothing is stored.
		String getPrefStr = getSharedPreferences(dataStoreObj.PREFS_NAME, 0).getString("showID", "");
		
		if (getPrefStr == "") {
			showSplashScreen();
		} else {
			// A saved choice skips the picker: it is parsed as an int feed index (a non-numeric
			// value throws NumberFormatException), logged, and shown with a fade-in because
			// boolBlogSelected is set.
			setButtonEnabled(false);
			dataStoreObj.currentFeedIndex = Integer.valueOf(getPrefStr);
			setFlurryCall();
			boolBlogSelected = true;
			showSponsorScreen();
		}
	}
	
	private void setFlurryCall() {
		// An index that matches none of the four feeds logs an empty Channel value.
		String channel = "";
		if (dataStoreObj.currentFeedIndex == DataStore.MAIN_FEED) {
			channel = "Engadget";
		} else if (dataStoreObj.currentFeedIndex == DataStore.MOBILE_FEED) {
			channel = "iMobile";
		} else if (dataStoreObj.currentFeedIndex == DataStore.HD_FEED) {
			channel = "HD";
		} else if (dataStoreObj.currentFeedIndex == DataStore.ALT_FEED) {
			channel = "Alt";
		}

	    Map<String, String> fArgs = new HashMap<String, String>();

	    fArgs.put("Channel", channel);
		// Logs one pageview per app start, tagged with the chosen channel; for example, HD_FEED
		// gives Channel=HD.
		MetricsAgent.pageview(Consts.FLURRY_APP_START, fArgs);
	}
	
	private void showSplashScreen() {
		engadgetView.setVisibility(View.VISIBLE);
		imobileView.setVisibility(View.VISIBLE);
		hdView.setVisibility(View.VISIBLE);
		altView.setVisibility(View.VISIBLE);
		
		// selectorLabel is looked up only here, so it stays null on the saved-preference path.
		selectorLabel = (TextView)findViewById(R.id.sourceSelectorLabel);
		selectorLabel.setVisibility(View.VISIBLE);
		setButtonEnabled(true);
	}
	
	private void checkSponsor() {	// currently just delegates to checkForSharedPref
		checkForSharedPref();
	}
	
	private void setButtonEnabled(Boolean bool) {
		// Applies the flag to all four images in ImgButtonArr.
		for (int i = 0; i < ImgButtonArr.size(); i++) {
			ImgButtonArr.get(i).setEnabled(bool);
		}		
	}
	
	
	public void setSplashAnimation() {
		// Combines a 400 ms fade-in with a 500 ms slide down from one view height above, sharing
		// one interpolator; the 0.25 delay starts each child of rLayout a quarter of the animation
		// duration after the previous one.
		AnimationSet set = new AnimationSet(true);
		
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(400);
		set.addAnimation(animation);
		
		animation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
					);
		animation.setDuration(500);
		set.addAnimation(animation);

		LayoutAnimationController controller = new LayoutAnimationController(set, 0.25f);
		rLayout.setLayoutAnimation(controller);
	}
	
	/*
	 * Shows the sponsor screen once, when the first animation ends.
	 */

	private class SpalshAnimationListener implements Animation.AnimationListener {
		@Override
		public void onAnimationEnd(Animation animation) {
			// The flag stops repeated end callbacks from showing the sponsor screen twice.
			if (!boolAnimationEnd) {
				boolAnimationEnd = true;
				showSponsorScreen();
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public void onAnimationStart(Animation animation) {
			
		}
	
	}
	
	public void startFeaturedScreen() {
		handler = new Handler();
		// Tabs3 opens 1500 ms later, posted to the queue of the thread that created the handler.
		handler.postDelayed(initFeaturedScreen, 1500);
	}

	public void finishThisActivity() {
		finish();
	}
	
	private void showSponsorScreen() {
		
		// Hides every image except the one at position currentFeedIndex, which is centred, given
		// weight 1 and stripped of padding; an index outside 0 to 3 hides all four.
		for (int i = 0; i < ImgButtonArr.size(); i++) {
			ImageView imgView = ImgButtonArr.get(i);
			
			if (i != dataStoreObj.currentFeedIndex) {
				imgView.setVisibility(View.GONE);
			} else {
				imgView.setVisibility(View.VISIBLE);
				imgView.setPadding(0, 0, 0, 0);
				rLayoutParams.gravity = Gravity.CENTER;
				rLayoutParams.weight = 1.0f;
				imgView.setLayoutParams(rLayoutParams);
				
				if (boolBlogSelected) {
					Animation animationObj = new AlphaAnimation(0.0f, 1.0f);
					animationObj.setDuration(700);
					imgView.setAnimation(animationObj);
				}
			}
		}
		
		// Both entry paths reach this call, so the delayed switch to Tabs3 is scheduled once the
		// chosen image is shown.
		startFeaturedScreen();
	}
	
	
	/*
	 * Shows a non-cancelable loading dialog.
	 */
	
	protected void showLoader() {
		dialog = ProgressDialog.show(this, "",
				"Loading Engadget...");
		dialog.setCancelable(false);
	}

	protected void removeLoader() {
		// Requires a prior showLoader call, since dialog is null until then.
		dialog.dismiss();
	}
}
