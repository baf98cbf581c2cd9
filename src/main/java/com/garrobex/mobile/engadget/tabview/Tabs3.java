/*
 * Hosts the phone home screen as a TabActivity with five tabs, each running its own child
 * activity, and redirects Honeycomb tablets to ActionBarActivity or straight to a story.
 * doCreateTabs builds the tabs, styles their indicators and keeps the tab content frame that
 * setTabContent, openArticles and openTopics later swap views into, so it must run before any of
 * them. TabChangedListener restyles every indicator on each tab change, with drawTab supplying the
 * icons. The lifecycle callbacks report state strings to the Engadget application object. A
 * connectivity receiver, registered while resumed, tracks isFeedLoaded.
 */
package com.garrobex.mobile.engadget.tabview;

import android.app.ActionBar;
import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.garrobex.mobile.engadget.Engadget;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.category.CategoryView;
import com.garrobex.mobile.engadget.data.DataStore;
import com.garrobex.mobile.engadget.featured.FeaturedView;
import com.garrobex.mobile.engadget.gallery.GalleryGrid;
import com.garrobex.mobile.engadget.menu.MenuItems;
import com.garrobex.mobile.engadget.podcast.Podcast;
import com.garrobex.mobile.engadget.storyview.StoryViewTablet;
import com.garrobex.mobile.engadget.utils.UtilityMethods;
import com.garrobex.mobile.engadget.video.Video;

import java.util.ArrayList;

public class Tabs3 extends TabActivity {

	private CustomTabHost tabHost;
	private LinearLayout.LayoutParams contentViewLayoutParams;
	private Engadget appObj;
	private DataStore dataStoreObj;
	private TabChangedListener mTabChangedListener;
	private Context context;
	private LocalActivityManager activityManager;
	private FrameLayout frameLayout;
	/**
	 * Static, so it is shared by all instances: set in onCreate and cleared in onDestroy.
	 */
	private static Boolean isCreated = false;
	/**
	 * Holds the string extra as received, compared against "true"; it is not parsed to a boolean
	 * here.
	 */
	public String isFromWidget;
	public int articleIndex;
	private String articleTitle;
	public String appStateFromWidget;
	/**
	 * Set only to the literals "articles_from_topics" or "topics", which onKeyDown relies on when
	 * it compares with ==.
	 */
	private String currentScreen = "";
	private ActionBar mActionBar;
	private boolean isFeedLoaded = false;
	public boolean isHoneyComb;
	
	/**
	 * Flips isFeedLoaded to false whenever the network is down and back to true on the first
	 * broadcast that finds it available again.
	 */
	BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!appObj.isNetworkAvailable()) {
				isFeedLoaded = false;
			} else {
				if (!isFeedLoaded) {
					isFeedLoaded = true;
				}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		// Registered here and unregistered in onPause so the pair stays balanced; unregistering a
		// receiver that was never registered throws IllegalArgumentException.
		IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(networkStateReceiver, filter);

		// appObj is assigned in onCreate, so the guard only matters if a callback could run before
		// it.
		if (appObj != null)
			appObj.setAppState("true");

	}

	@Override
	protected void onPause() {
		super.onPause();

		unregisterReceiver(networkStateReceiver);

		if (appObj != null)
			appObj.setAppState("stop");
	}

	@Override
	protected void onDestroy() {
		// Cleared before super.onDestroy so the flag is already false while teardown runs.
		isCreated = false;

		super.onDestroy();

		if (appObj != null)
			appObj.setAppState("destroy");

	}

	@Override
	protected void onStart() {
		super.onStart();

		if (appObj != null)
			appObj.setAppState("true");
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		if (appObj != null)
			appObj.setAppState("true");

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		isCreated = true;
		
		super.onCreate(savedInstanceState);
		appObj = (Engadget) getApplication();     
		// Chooses between the tablet redirect and building the phone tabs below.
		isHoneyComb =UtilityMethods.isHoneycombTablet(appObj);
		
		if(isHoneyComb){
		// finish() does not return from onCreate; the code after it still reads the intent and
		// launches the next activity before this one closes.
		finish();
		
		// The launching intent must carry this extra, because equals is called on it directly.
		isFromWidget = getIntent().getStringExtra("com.garrobex.mobile.engadget.tabview.IS_FROM_WIDGET");
	        if (isFromWidget.equals("true")) {
	           openArticle();
	           
	        } else {
	        Intent i = new Intent().setClass(this, ActionBarActivity.class);
			startActivity(i); 
	        }
		} else{
			// requestWindowFeature has to come before setContentView, which doCreateTabs calls, so
			// this order is required.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			doCreateTabs();
	} 
		
		// The most recently created instance is stored.
		mTabs3 = this;

	}
	
	/**
	 * Starts two activities at once: ActionBarActivity with CLEAR_TOP underneath and
	 * StoryViewTablet on top, so Back from the story lands on the main screen. The index defaults
	 * to 0 when absent, and Boolean.valueOf turns "true" (any case) into true and anything else
	 * into false.
	 */
	private void openArticle() {
 		articleIndex = getIntent().getIntExtra("com.garrobex.mobile.engadget.tabview.ARTICLE_INDEX", 0);
 		                                
 		Intent story = new Intent().setClass(this, StoryViewTablet.class);
 		story.putExtra("isFromWidget", Boolean.valueOf(isFromWidget));
 		story.putExtra("selectedIndex", String.valueOf(articleIndex));
 		Intent main = new Intent().setClass(this, ActionBarActivity.class);

 		main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

 		Intent[] activities = {main, story};
 		startActivities(activities);
 	}


	private void doCreateTabs() {

		isFromWidget = getIntent().getStringExtra("com.garrobex.mobile.engadget.tabview.IS_FROM_WIDGET");
		// Overwrites the flag in this activity's own intent, so any later read of getIntent no
		// longer sees a widget launch.
		getIntent().putExtra("com.garrobex.mobile.engadget.tabview.IS_FROM_WIDGET", "false");
		articleIndex = getIntent().getIntExtra("com.garrobex.mobile.engadget.tabview.ARTICLE_INDEX", 0);
		appStateFromWidget = getIntent().getStringExtra("com.garrobex.mobile.engadget.tabview.APP_STATE");
		// The title is read only for widget launches; otherwise articleTitle stays at its prior
		// value, null on first create.
		if (isFromWidget.equalsIgnoreCase("true")) {
			articleTitle = getIntent().getStringExtra("com.garrobex.mobile.engadget.tabview.ARTICLE_TITLE");
		}

		appObj = (Engadget) getApplication();
		dataStoreObj = appObj.dataStoreObj;
		// Publishes this activity through a static field on DataStore.
		DataStore.tabViewRef = this;

		context = this;

		Intent intent; // Reusable Intent for each tab
		setContentView(R.layout.default_tab);

		activityManager = getLocalActivityManager();

		contentViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

		Resources res = getResources();

		// The cast requires the tab host declared in default_tab to be a CustomTabHost.
		tabHost = (CustomTabHost) getTabHost(); // The activity TabHost
		TabHost.TabSpec spec; // Resusable TabSpec for each tab

		intent = new Intent().setClass(this, FeaturedView.class);
		intent.putExtra("com.garrobex.mobile.engadget.tabview.IS_FROM_WIDGET", isFromWidget);
		intent.putExtra("com.garrobex.mobile.engadget.tabview.ARTICLE_TITLE", articleTitle);
		// Each tag also becomes the child activity's id in the LocalActivityManager; pausePodcast
		// depends on the tag "Podcast". All five share one placeholder icon that drawTab replaces.
		spec = tabHost.newTabSpec("Latest").setIndicator("Latest", res.getDrawable(R.drawable.ic_tab_artists)).setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, CategoryView.class);
		spec = tabHost.newTabSpec("Topics").setIndicator("Topics", res.getDrawable(R.drawable.ic_tab_artists)).setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, Video.class);
		spec = tabHost.newTabSpec("Videos").setIndicator("Videos", res.getDrawable(R.drawable.ic_tab_artists)).setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, Podcast.class);
		spec = tabHost.newTabSpec("Podcast").setIndicator("Podcasts", res.getDrawable(R.drawable.ic_tab_artists)).setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, GalleryGrid.class);
		spec = tabHost.newTabSpec("Galleries").setIndicator("Galleries", res.getDrawable(R.drawable.ic_tab_artists)).setContent(intent);
		tabHost.addTab(spec);

		// The bound 5 matches the five tabs added above. Each indicator is expected to expose a
		// RelativeLayout as its first touchable, with the TextView as its second child.
		for (int i = 0; i < 5; i++) {
			ArrayList<View> views = tabHost.getTabWidget().getChildAt(i).getTouchables();

			TextView tv = (TextView) (((RelativeLayout) (views.get(0))).getChildAt(1));
			tv.setTextSize(10);
			tv.setTextAppearance(this, R.style.TabTextAppearance);
		}

		mTabChangedListener = new TabChangedListener();
		// Called by hand before registration: TabHost skips the listener when setCurrentTab
		// targets the tab already current, and after the first addTab that is tab 0, so the next
		// line fires nothing.
		mTabChangedListener.onTabChanged(null);
		tabHost.setOnTabChangedListener(mTabChangedListener);
		tabHost.setCurrentTab(0);

		// This frame is the shared container that the content-swapping methods below clear and
		// refill.
		frameLayout = tabHost.getTabContentView();
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		// A ClassCastException while restoring view state is swallowed, so the activity carries on
		// with its freshly built views.
		try {
			super.onRestoreInstanceState(state);
		} catch (ClassCastException e) {

		}
	}

	/**
	 * Clears the frame and shows the decor view of the child started under id.
	 */
	public void setTabContent(String id, Intent intent) {
		frameLayout.removeAllViews();
		View view = activityManager.startActivity(id, intent).getDecorView();
		frameLayout.addView(view, contentViewLayoutParams);
	}

	public void setCurrentTab(int index) {
		tabHost.setCurrentTab(index);
	}

	/**
	 * The id parameter is not used; content always runs under "articles_from_topics", and
	 * currentScreen is set so Back returns to topics.
	 */
	public void openArticles(String id, Intent intent) {
		currentScreen = "articles_from_topics";
		frameLayout.removeAllViews();
		View view = activityManager.startActivity("articles_from_topics", intent).getDecorView();
		frameLayout.addView(view, contentViewLayoutParams);
	}

	public void pausePodcast() {
		// If the Podcast tab's activity exists, it pauses itself; otherwise the static background
		// audio service is paused directly, so that field must be set.
		Activity activity = getLocalActivityManager().getActivity("Podcast");
		if(activity != null &&activity instanceof Podcast){
				Podcast PodcastActivity = (Podcast) activity;
				PodcastActivity.pausePodcast();
			}
		else
			Engadget.sAudioPlayerBackgroundService.pause();
	}

	public void openTopics() {
		currentScreen = "topics";
		frameLayout.removeAllViews();
		Intent intent = new Intent(this, CategoryView.class);
		// Runs under the id "title1", which is separate from the "Topics" tab's id, so this
		// CategoryView is a distinct child activity.
		View view = activityManager.startActivity("title1", intent).getDecorView();
		frameLayout.addView(view, contentViewLayoutParams);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Boolean retVal = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back from an article list reopens topics and returns false. From "topics" or the
			// initial empty state, Back goes to the default handling.
			if (currentScreen == "articles_from_topics") {
				openTopics();
			} else {
				retVal = super.onKeyDown(keyCode, event);
			}
		} else {
			retVal = super.onKeyDown(keyCode, event);
		}
		return retVal;
	}

	/**
	 * Draw the tab icon bitmap (normal or hover state)
	 * 
	 * @param tabIndex
	 */
	private void drawTab(int tabIndex) {
		// Picks the hover icon when tabIndex is the current tab and the plain one otherwise.
		// Callers pass 0 to 4, the only indices the switch maps.
		int currentTab = tabHost.getCurrentTab();
		TabWidget tw = getTabWidget();

		View mView = tw.getChildAt(tabIndex);
		RelativeLayout relLayout = (RelativeLayout) mView.getTouchables().get(0);
		// 1st View = ImageView; 2nd View = TextView
		ImageView iv = (ImageView) relLayout.getChildAt(0);

		int imageResourceID = 0;
		switch (tabIndex) {
		case 0:
			if (currentTab == tabIndex)
				imageResourceID = R.drawable.tab_icon_articlehover;
			else
				imageResourceID = R.drawable.tab_icon_article;

			break;

		case 1:
			if (currentTab == tabIndex)
				imageResourceID = R.drawable.tab_icon_topicshover;
			else
				imageResourceID = R.drawable.tab_icon_topics;

			break;

		case 2:
			if (currentTab == tabIndex)
				imageResourceID = R.drawable.tab_icon_videohover;
			else
				imageResourceID = R.drawable.tab_icon_video;

			break;

		case 3:
			if (currentTab == tabIndex)
				imageResourceID = R.drawable.tab_icon_podcasthover;
			else
				imageResourceID = R.drawable.tab_icon_podcast;

			break;

		case 4:
			if (currentTab == tabIndex)
				imageResourceID = R.drawable.tab_icon_galleryhover;
			else
				imageResourceID = R.drawable.tab_icon_gallery;

			break;
		}

		// The decoded resource is copied onto a new ARGB_8888 bitmap through a Canvas, and the
		// copy is what the ImageView shows.
		Bitmap original = BitmapFactory.decodeResource(getResources(), imageResourceID);
		Bitmap updated = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas draw = new Canvas(updated);
		draw.drawBitmap(original, 0, 0, null);
		iv.setImageBitmap(updated);

		iv.setPadding(0, 2, 0, 0);
	}

	/**
	 * Show active tabs
	 */
	class TabChangedListener implements TabHost.OnTabChangeListener {
		@Override
		public void onTabChanged(String tabId) {

			// tabId is ignored and the current tab is read from the host, which is why
			// doCreateTabs can call this with null.
			int currentTab = tabHost.getCurrentTab();
			TabWidget tw = getTabWidget();

			Drawable mBackground = getResources().getDrawable(R.drawable.nav_background);
			Drawable mBackgroundOn = getResources().getDrawable(R.drawable.nav_background_on);

			for (int i = 0; i < 5; i++) {
				View view = tw.getChildAt(i);
				// Only the current tab gets the "on" background; both drawables are loaded once
				// per call and reused across all five views.
				view.setBackgroundDrawable((i == currentTab) ? mBackgroundOn : mBackground);

				ArrayList<View> views = tabHost.getTabWidget().getChildAt(i).getTouchables();

				TextView tv = (TextView) (((RelativeLayout) (views.get(0))).getChildAt(1));
				tv.setPadding(0, 0, 0, 2);

				if (i == currentTab) {
					tv.setTextAppearance(context, R.style.TabTextAppearanceHover);
				} else {
					tv.setTextAppearance(context, R.style.TabTextAppearance);
				}

				// Icons are redrawn for all five tabs, not just the two that changed state.
				drawTab(i);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu construction and selection handling are both delegated to MenuItems.
		MenuItems.createMenuItems(menu, true, false, true, true, true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return MenuItems.onSelectMenuItem(item, this);
	}

	/**
	 * Email Feedback
	 */
	private void sendEmail() {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, "email text");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
		// The message/rfc822 type narrows the chooser to apps that handle email.
		sendIntent.setType("message/rfc822");
		startActivity(Intent.createChooser(sendIntent, "Title:"));
	}

	/**
	 * Animate tab content
	 */
	private void animateContent(ViewGroup panel, Context ctx) {
		// Sets up a fade from 0 to 1 alpha and a slide in from one own width to the right, both
		// 500 ms, sharing one interpolator. The 0.25 delay staggers children by 25% of 500 ms, so
		// each starts 125 ms after the previous. The animation only plays on the panel's next
		// layout.
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(500);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(500);
		set.addAnimation(animation);

		LayoutAnimationController controller = new LayoutAnimationController(set, 0.25f);
		panel.setLayoutAnimation(controller);
	}

	public void killAllActivities() {
		// Finishes only this activity.
		finish();
	}
	
	public void killAllSubActivities(){}

	private static Tabs3 mTabs3;

	/**
	 * Returns the instance last stored by onCreate, including on the tablet path that calls
	 * finish; it is null before any create and keeps its value after onDestroy.
	 */
	public static Tabs3 getInstance() {
		return mTabs3;
	}

}
