/*
 * Binds one fragment to one action bar tab. Selecting the tab adds the fragment to the frag1
 * container, unselecting removes it, and reselecting asks the fragment to reload if its feed is
 * due. Reselection is also the route by which ActionBarActivity's refresh reaches this class.
 */
package com.garrobex.mobile.engadget.tabview;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.category.CategoryFragmentView;
import com.garrobex.mobile.engadget.featured.FeaturedFragmentView;
import com.garrobex.mobile.engadget.gallery.GalleryFragment;
import com.garrobex.mobile.engadget.podcast.PodcastFragment;
import com.garrobex.mobile.engadget.utils.UtilityMethods;
import com.garrobex.mobile.engadget.video.VideoFragment;

public class TabListener implements ActionBar.TabListener {

	private Fragment mFragment;

	public TabListener(Fragment frag) {
		mFragment = frag;
	}

	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		updateCurrentTab(tab.getPosition());
	}

	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// The fragment is added on each selection and removed on each unselection, so it is
		// attached only while its tab is showing.
		ft.add(R.id.frag1, mFragment);
	}

	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		try {
			// Exceptions from the removal are printed and swallowed, so tab switching carries on.
			ft.remove(mFragment);

		}catch(IllegalStateException ise) {
			ise.printStackTrace();

		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reload the tab's fragment if its feed is due for an update
	 */
	public void updateCurrentTab(int indx) {
		// The position selects which fragment type to expect, and each case acts only when the
		// held fragment is that type. shouldLoadFeed decides from the fragment's mLastUpdateTime.
		// With ActionBarActivity's tab order, position 2 finds a VideoFragment and reloads it.
		switch (indx) {
		case 0 :
			if (mFragment instanceof FeaturedFragmentView) {
				if (UtilityMethods.shouldLoadFeed(mFragment.getActivity(), ((FeaturedFragmentView) mFragment).mLastUpdateTime))
					((FeaturedFragmentView) mFragment).loadFeed();
			}
		case 1 :
			if (mFragment instanceof CategoryFragmentView) {
				if ( UtilityMethods.shouldLoadFeed(mFragment.getActivity(), ((CategoryFragmentView) mFragment).mLastUpdateTime))
					((CategoryFragmentView) mFragment).updateAll();
			}
			break;
		case 2 :
			if (mFragment instanceof VideoFragment) {
				if (UtilityMethods.shouldLoadFeed(mFragment.getActivity(), ((VideoFragment) mFragment).mLastUpdateTime)) {
					VideoFragment frag = (VideoFragment) mFragment;
					// Reloads the videos with the fragment's own URL and current feed type,
					// keeping the type it was showing.
					frag.loadFeed(frag.getFeedUrl(), frag.mCurrentVideoFeedType);
				}
			}
			break;
		case 3 :
			if (mFragment instanceof PodcastFragment) {
				if (UtilityMethods.shouldLoadFeed(mFragment.getActivity(), ((PodcastFragment) mFragment).mLastUpdateTime)) {
					PodcastFragment frag = (PodcastFragment) mFragment;
					frag.loadPodcastFeed();
				}
			}
			break;
		case 4 :
			if (mFragment instanceof GalleryFragment) {
				if (UtilityMethods.shouldLoadFeed(mFragment.getActivity(), ((GalleryFragment) mFragment).mLastUpdateTime)) {
					GalleryFragment frag = (GalleryFragment) mFragment;
					frag.loadGalleryFeed();
				}
			}
			break;
		}
	}
}
