/*
 * A dialog for picking one of four feeds, shown as image buttons tagged 0 to 3. The current feed
 * index arrives in the arguments bundle, is read in onCreate and is highlighted when the view is
 * built. Each selection is written to the shared DataStore and saved through setAppPreferences. A
 * tap, unlike the initial highlight, also restarts ActionBarActivity in a fresh task on the same
 * tab and dismisses the dialog.
 */
package com.garrobex.mobile.engadget.tabview;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.garrobex.mobile.engadget.Engadget;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.data.DataStore;

public class ChangeFeedFragment extends DialogFragment {
	private int mCurrentFeed;
	private DataStore dataStoreObj;
	private Engadget appObj;
	/**
	 * True only while onCreateView applies the starting feed, so that first selectFeed highlights
	 * and stores without restarting anything.
	 */
	private boolean initialSelection = true;
	private ImageButton engImg;
	private ImageButton mobileImg;
	private ImageButton hdImg;
	private ImageButton altImg;
	private RadioButton engBtn,mobileBtn,hdBtn,altBtn;
	
	/** Used by the platform when it recreates the dialog; the feed comes back from the arguments. */
	public ChangeFeedFragment() {
	}

	/**
	 * The feed goes into the arguments rather than a field, so it comes back when the platform
	 * recreates the dialog with the empty constructor.
	 */
	public ChangeFeedFragment(int currFeed) {
		Bundle args = new Bundle();
		args.putInt("currFeed", currFeed);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.feed_change, container, false);
		engImg = (ImageButton)mainView.findViewById(R.id.engadget_feed_img);
		mobileImg = (ImageButton)mainView.findViewById(R.id.engadget_mobile_feed_img);
		hdImg = (ImageButton)mainView.findViewById(R.id.engadget_hd_feed_img);
		altImg = (ImageButton)mainView.findViewById(R.id.engadget_alt_feed_img);
		// The tags are the feed indices that selectFeed switches on.
		engImg.setTag(0);
		mobileImg.setTag(1);
		hdImg.setTag(2);
		altImg.setTag(3);
		
		engImg.setOnClickListener(onImgClick);
		mobileImg.setOnClickListener(onImgClick);
		hdImg.setOnClickListener(onImgClick);
		altImg.setOnClickListener(onImgClick);
		
		//set selected feed in view
		selectFeed(mCurrentFeed);
		initialSelection = false;
		return mainView;
	}

	View.OnClickListener onImgClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int feed = (Integer) v.getTag();
			selectFeed(feed);
		}
	};

	/**
	 * Runs before onCreateView, so mCurrentFeed and dataStoreObj are set before the first
	 * selectFeed.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCurrentFeed = getArguments().getInt("currFeed");
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		appObj = (Engadget) getActivity().getApplication();
		dataStoreObj = appObj.dataStoreObj;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getDialog().setCanceledOnTouchOutside(true);
		getDialog().getWindow().setGravity(Gravity.TOP|Gravity.LEFT);

		WindowManager.LayoutParams WMLP = getDialog().getWindow().getAttributes();
		// Puts the dialog 5 pixels below the action bar; with TOP|LEFT gravity, y is an offset
		// from the top of the window.
		WMLP.y = getActivity().getActionBar().getHeight() + 5;

		getDialog().getWindow().setAttributes(WMLP);
	}

	
	
	/**
	 * Gives the chosen button a grey background and the other three black. An index outside 0 to 3
	 * changes no background but is still stored and saved.
	 */
	private void selectFeed(int feed){
		switch(feed){
		case 0:
			engImg.setBackgroundResource(R.color.grey);
			mobileImg.setBackgroundResource(R.color.black);
			altImg.setBackgroundResource(R.color.black);
			hdImg.setBackgroundResource(R.color.black);
			break;
		case 1:
			mobileImg.setBackgroundResource(R.color.grey);
			engImg.setBackgroundResource(R.color.black);
			altImg.setBackgroundResource(R.color.black);
			hdImg.setBackgroundResource(R.color.black);
			break;
		case 2:
			hdImg.setBackgroundResource(R.color.grey);
			mobileImg.setBackgroundResource(R.color.black);
			altImg.setBackgroundResource(R.color.black);
			engImg.setBackgroundResource(R.color.black);
			break;
		case 3:
			altImg.setBackgroundResource(R.color.grey);
			mobileImg.setBackgroundResource(R.color.black);
			engImg.setBackgroundResource(R.color.black);
			hdImg.setBackgroundResource(R.color.black);
			break;
		}
		dataStoreObj.currentFeedIndex = feed;
		appObj.setAppPreferences();
		if(!initialSelection){
			Intent i = new Intent().setClass(getActivity(), ActionBarActivity.class);
			// NEW_TASK with CLEAR_TASK clears the existing task, so a fresh ActionBarActivity
			// builds its tabs for the new feed. The extra brings back the tab that was showing,
			// e.g. 3 for Podcasts.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			i.putExtra("tabIndex", getActivity().getActionBar().getSelectedNavigationIndex());
			startActivity(i);
			dismiss();
		}
	
	}
}
