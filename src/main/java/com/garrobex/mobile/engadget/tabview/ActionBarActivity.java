/*
 * Hosts the tablet screen: an action bar with five tabs, each bound to one content fragment
 * through a TabListener, plus a menu with search, refresh, settings, info and a tip email. Refresh
 * works by selecting the tab that is already selected, which the ActionBar reports to that tab's
 * TabListener as a reselection and which becomes a conditional feed reload. The home icon opens
 * ChangeFeedFragment, which restarts this activity with a tabIndex extra so onCreate reopens the
 * same tab. toggleLoading swaps the refresh button for a progress bar and back, and does anything
 * only after onCreateOptionsMenu has looked up both views.
 */
package com.garrobex.mobile.engadget.tabview;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SearchView;

import com.garrobex.mobile.engadget.Engadget;
import com.garrobex.mobile.engadget.EngadgetActivity;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.category.CategoryFragmentView;
import com.garrobex.mobile.engadget.data.DataStore;
import com.garrobex.mobile.engadget.featured.FeaturedFragmentView;
import com.garrobex.mobile.engadget.gallery.GalleryFragment;
import com.garrobex.mobile.engadget.podcast.PodcastFragment;
import com.garrobex.mobile.engadget.searchengine.SearchArticleTablet;
import com.garrobex.mobile.engadget.video.VideoFragment;

public class ActionBarActivity extends EngadgetActivity {

	private ProgressBar mProgress;
	private ImageView mRefresh;
	/**
	 * True while the progress bar is shown in place of the refresh button; only toggleLoading
	 * changes it.
	 */
	public boolean isLoading = false;
	private int tabIndex;
	private Engadget appObj;
	private DataStore dataStoreObj;
	private ActionBar mActionBar;
	/**
	 * Set by the refresh button's click and cleared only when toggleLoading hides the progress bar
	 * again.
	 */
	public boolean mRefreshClicked = false;



	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		appObj = (Engadget) getApplication();
		dataStoreObj = appObj.dataStoreObj;

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The theme has to be set before setContentView, because views inflated earlier would keep
		// the old theme.
		setTheme(appObj.getCurrentTheme());
		setContentView(R.layout.main_tablet_view);
		mActionBar = getActionBar();
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayUseLogoEnabled(true);
		// Since Android 4.0 the home icon takes taps only when enabled; it opens the channel switcher.
		mActionBar.setHomeButtonEnabled(true);

		// Tabs are added in the order that TabListener.updateCurrentTab expects: Latest 0, Topics
		// 1, Videos 2, Podcasts 3, Galleries 4. Adding the first tab selects it, so the Latest
		// fragment is attached right here.
		Fragment frag = new FeaturedFragmentView();
		ActionBar.Tab tab = mActionBar.newTab();
		mActionBar.addTab(tab.setText("Latest").setTabListener(
				new TabListener(frag)));

		frag = new CategoryFragmentView();
		tab = mActionBar.newTab();
		mActionBar.addTab(tab.setText("Topics").setTabListener(
				new TabListener(frag)));

		frag = new VideoFragment();
		tab = mActionBar.newTab();
		mActionBar.addTab(tab.setText("Videos").setTabListener(
				new TabListener(frag)));

		frag = new PodcastFragment();
		tab = mActionBar.newTab();
		mActionBar.addTab(tab.setText("Podcasts").setTabListener(
				new TabListener(frag)));

		frag = new GalleryFragment();
		tab = mActionBar.newTab();
		mActionBar.addTab(tab.setText("Galleries").setTabListener(
				new TabListener(frag)));


		Bundle b = getIntent().getExtras();
		int index = 0;
		if(b != null) {
			Bundle args = getIntent().getExtras();
			index = args.getInt("tabIndex", 0);
		}
		// Selecting the already selected tab counts as a reselection and would start the reload
		// check, so it is skipped. For example, tabIndex 2 switches to Videos, while 0 or no
		// extras leaves Latest as it is.
		if(index != mActionBar.getSelectedNavigationIndex())
			mActionBar.setSelectedNavigationItem(index);
	}


	/**
	 * Opens the feed switcher with the current feed highlighted. The transaction goes on the back
	 * stack, so popping it removes the dialog.
	 */
	void showDialog() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.addToBackStack(null);

		// Create and show the dialog.
		ChangeFeedFragment newFragment = new ChangeFeedFragment(dataStoreObj.currentFeedIndex);
		newFragment.show(ft, "feedChanger");
	}

	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.action_bar_menu, menu);
		final SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();

		// mProgress and mRefresh stay null until this runs, which is why toggleLoading checks
		// mProgress first.
		FrameLayout v = (FrameLayout)menu.findItem(R.id.refresh).getActionView();
		mProgress = (ProgressBar)v.findViewById(R.id.action_refresh_progress);
		mRefresh = (ImageView)v.findViewById(R.id.action_refresh_button);


		mRefresh.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				mRefreshClicked = true;
				// Reselecting the current tab makes its TabListener call updateCurrentTab, which
				// reloads only if the feed is due.
				mActionBar.selectTab(mActionBar.getSelectedTab());
			}
		});




		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Collapses the search field before opening the results screen, which receives the
				// query under searchTerm.
				searchView.setIconified(true);
				Intent i = new Intent().setClass(ActionBarActivity.this, SearchArticleTablet.class);
				Bundle extras = new Bundle();
				extras.putString("searchTerm", query);
				i.putExtras(extras);
				startActivity(i);
				return false;
			}

			@Override
			public boolean onQueryTextChange(String arg0) {
				return false;
			} 
		});



		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {

		// The home icon opens the feed switcher and returns true without calling the superclass.
		case android.R.id.home:
			showDialog();
			return ret;


		// This triggers the same reselection as the refresh button but leaves mRefreshClicked
		// unset.
		case R.id.refresh:
			mActionBar.selectTab(mActionBar.getSelectedTab());

			break;

		case R.id.settings:
			Intent settingsIntent = new Intent(this, com.garrobex.mobile.engadget.settings.Settings.class);
			startActivity(settingsIntent);
			break;

		case R.id.info:
			Intent infoIntent = new Intent(this, com.garrobex.mobile.engadget.info.Info.class);
			startActivity(infoIntent);
			break;

		case R.id.tipUs:

			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, "Name:");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Enter Subject...");
			sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"tips@mail.example"});
			// The message/rfc822 type limits the chooser to apps that can send email.
			sendIntent.setType("message/rfc822");
			startActivity(Intent.createChooser(sendIntent, "Tip Us"));
			break;

		default:
			break;
		} 

		// Every case except home ends here, so the result is whatever the superclass returns.
		ret = super.onOptionsItemSelected(item);
		return ret;
	}

	@SuppressLint("NewApi")
	public void toggleLoading(){
		// Each call flips between the loading and idle states, so calls have to come in
		// start/finish pairs. Before the menu exists, a call does nothing.
		if(mProgress != null){
			if(!isLoading){
				mProgress.setVisibility(View.VISIBLE);
				mRefresh.setVisibility(View.GONE);
				isLoading = true;
			}
			else{
				mProgress.setVisibility(View.GONE);
				mRefresh.setVisibility(View.VISIBLE);
				isLoading = false;
				mRefreshClicked = false;
			}
		}
	}
}
