/*
 * Hosts three child fragments in a ViewPager with matching tabs and opens on the tab given to
 * newInstance. It reports selection of two of those tabs to MainActivity and moves the pager on
 * JumpToPage events from the default EventBus. It registers in onCreate and unregisters in
 * onDestroy. Events can therefore arrive before onCreateView has set mPager, and the null check
 * drops those.
 */
package com.garrobex.mobile.engadget.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.activities.MainActivity;
import com.garrobex.mobile.engadget.events.JumpToPage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * My News tab: For You, Alerts and Customize Topics in a pager of their own. JumpToPage events
 * with PAGER_ID move this pager.
 */
public class MyNewsTabsFragment extends BaseFragment {

    /**
     * PAGER_ID separates this pager's JumpToPage events from those of other pagers. The three tab
     * constants are page positions and must match the cases in TabsAdapter.
     */
    public static final int PAGER_ID = 2;
    public static final int FOR_YOU = 0;
    public static final int ALERTS = 1;
    public static final int CUSTOMIZE_TOPICS = 2;
    private static final String START_TAB = "start_tab";

    private ViewPager mPager;

    public static MyNewsTabsFragment newInstance(int startTab) {
        MyNewsTabsFragment fragment = new MyNewsTabsFragment();
        Bundle args = new Bundle();
        args.putInt(START_TAB, startTab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_news_tabs, container, false);
        setUpToolbar(view, getString(R.string.my_news));

        mPager = (ViewPager) view.findViewById(R.id.my_news_pager);
        mPager.setAdapter(new TabsAdapter(getChildFragmentManager()));
        // A limit of 2 keeps both other pages alive from any position, so all three tabs stay
        // built.
        mPager.setOffscreenPageLimit(2);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Selecting position 2 sends 1 and position 0 sends 0. Alerts at position 1 sends
            // nothing.
            @Override
            public void onPageSelected(int position) {
                // MainActivity counts 0 as For You and 1 as Customize Topics.
                if (getActivity() instanceof MainActivity && position != ALERTS) {
                    ((MainActivity) getActivity()).fireMyNewsTabsPVCall(position == CUSTOMIZE_TOPICS ? 1 : 0);
                }
            }
        });
        ((TabLayout) view.findViewById(R.id.my_news_tabs)).setupWithViewPager(mPager);

        // The start tab is applied only on first creation; after a restore the pager keeps its
        // saved page. Passing false skips the scroll animation.
        if (savedInstanceState == null && getArguments() != null) {
            mPager.setCurrentItem(getArguments().getInt(START_TAB, FOR_YOU), false);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(JumpToPage jumpToPage) {
        // Events for other pagers are ignored. The position is used as given, with animation.
        if (jumpToPage.getPagerId() == PAGER_ID && mPager != null) {
            mPager.setCurrentItem(jumpToPage.getPosition());
        }
    }

    private class TabsAdapter extends FragmentPagerAdapter {

        TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 1 or 2 falls to For You. This matches the default in
            // getPageTitle, so titles and pages agree.
            switch (position) {
                case ALERTS:
                    return AlertsFragment.newInstance();
                case CUSTOMIZE_TOPICS:
                    return TopicsFragment.newInstance();
                default:
                    return ForYouFragment.newInstance();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case ALERTS:
                    return getString(R.string.alerts);
                case CUSTOMIZE_TOPICS:
                    return getString(R.string.customize_topics);
                default:
                    return getString(R.string.for_you);
            }
        }

        @Override
        public int getCount() {
            // Must match the three tab constants. Together with the offscreen limit of 2, this
            // keeps every page alive.
            return 3;
        }
    }
}
