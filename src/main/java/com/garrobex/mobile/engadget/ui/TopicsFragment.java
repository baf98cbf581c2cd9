package com.garrobex.mobile.engadget.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.adapter.TopicsPagerAdapter;
import com.garrobex.mobile.engadget.filter.Topic;

import java.util.Arrays;

/**
 * Topics Fragment displays a ViewPager with one page per topic passed in its arguments.
 */
public class TopicsFragment extends Fragment {
	private static final String TAG = "Engadget - TopicsFragment";
	private static final String BUNDLE_ID_TOPICS = "topics";

	private ViewPager mViewPager;
	private TopicsPagerAdapter mPagerAdapter;

	/**
	 * Create a new instance of a TopicsFragment
	 *
	 * @param topics Topics for the pages of the viewpager
	 * @return new fragment instance
	 */
	public static TopicsFragment newInstance(final Topic[] topics) {
		TopicsFragment f = new TopicsFragment();

		Bundle args = new Bundle();
		// Topic must be Parcelable. The array is kept in the arguments so the pages can be rebuilt
		// when the fragment is recreated.
		args.putParcelableArray(BUNDLE_ID_TOPICS, topics);

		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_topics_tabs, null);

		mViewPager = (ViewPager) v.findViewById(R.id.pager_topics);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The pager is set up here, not in onCreate, because mViewPager is only assigned in
		// onCreateView.
		setUpTabs();
	}

	/**
	 * Set up the pager adapter with the topics from the fragment arguments
	 */
	private void setUpTabs() {
		Topic[] topics = null;
		
		// Without the topics key, the adapter is given a null array.
		if (getArguments().containsKey(BUNDLE_ID_TOPICS)) {
			Parcelable[] parcelables = getArguments()
					.getParcelableArray(BUNDLE_ID_TOPICS);
			if (parcelables != null) {
				topics = Arrays.copyOf(parcelables, parcelables.length, Topic[].class);
			}
		}

		mPagerAdapter = new TopicsPagerAdapter(getChildFragmentManager(), topics);
		mViewPager.setAdapter(mPagerAdapter);
	}
}
