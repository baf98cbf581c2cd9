/*
 * Hosts the app's three-page home screen: a pager with a tab strip whose pages are the latest
 * feed, a My News page and saved articles, plus a MyNewsFragment overlay added over the content
 * frame for topic onboarding. Selecting a tab moves the pager, swaps the tab icons and records
 * metrics. Selecting a page refreshes the feed or the saved list, which it finds through the
 * pager's fragment tag. EventBus events, registered in onCreate and unregistered in onDestroy, let
 * other components jump to a page, open the overlay and close it. The options menu starts the
 * settings and search screens.
 */
package com.garrobex.mobile.engadget.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.customViews.EngViewPager;
import com.garrobex.mobile.engadget.events.FindTopicClicked;
import com.garrobex.mobile.engadget.events.JumpToPage;
import com.garrobex.mobile.engadget.events.OnTopicsOnboardingDone;
import com.garrobex.mobile.engadget.fragments.LatestFeedFragment;
import com.garrobex.mobile.engadget.fragments.MyNewsFragment;
import com.garrobex.mobile.engadget.fragments.MyNewsTabsFragment;
import com.garrobex.mobile.engadget.fragments.SavedArticlesFragment;
import com.garrobex.mobile.engadget.utils.EngadgetUtils;
import com.garrobex.mobile.engadget.utils.MetricsHelper;
import com.garrobex.mobile.engadget.utils.RemoteConfigHelper;
import com.garrobex.mobile.engadget.utils.SharedPreferenceHelper;
import com.garrobex.mobile.engadget.utils.TrapHelper;

import java.util.Hashtable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Main activity containing Viewpager with 3 main fragments
 */

public class MainActivity extends BaseActivity {
    public static final String TAG = MainActivity.class.getSimpleName();

    /**
     * JumpToPage events carry a pager id, and only events with this value move this activity's
     * pager.
     */
    public static final int PAGER_ID = 1;

    private ViewPagerAdapter mPagerAdapter;
    private TabLayout mTabLayout;
    private EngViewPager mPager;
    MyNewsFragment myNewsFragment;
    private FragmentManager.OnBackStackChangedListener mBackStackListener;
    /**
     * Reused for every tab metric and cleared before each put, so each event carries just one Tab
     * entry.
     */
    private Hashtable<String, String> mParams = new Hashtable<String, String>();
    /**
     * Indexed by tab position, so both icon arrays need one entry per adapter page (three), in the
     * same order as getItem.
     */
    private final int[]
            mImageResIds = new int[]{
            R.drawable.ic_engadget_inactive,
            R.drawable.ic_newsforyou_inactive,
            R.drawable.ic_bookmark_inactive
    };

    private final int[]
            mImageResSelectedIds = new int[]{
            R.drawable.ic_engadget_active,
            R.drawable.ic_newsforyou_active,
            R.drawable.ic_bookmark_active
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
        mPager = (EngViewPager) findViewById(R.id.pager);
        setupViewPager();
        // Paired with the unregister call in onDestroy; by this point setupViewPager has run, so
        // the handlers that call mPager.setCurrentItem find the pager wired up.
        EventBus.getDefault().register(this);

        RemoteConfigHelper.checkPrivacyConfig();
        // Without a network the screen is still built normally, and the user only sees a long
        // toast.
        if (!(EngadgetUtils.isNetworkAvailable(this))){
            Toast.makeText(this, getString(R.string.no_network_available), Toast.LENGTH_LONG).show();

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.latest_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        boolean handled = false;

        // Settings and search each open their own activity and log a metric; any other item goes
        // to the base class, whose answer is returned.
        switch (item.getItemId()) {
            case R.id.action_settings:
                intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                MetricsHelper.trackEvent("EVENT: Settings Button Selected");
                handled = true;
                break;
            case R.id.action_search:
                intent = new Intent(this, SearchActivity.class);
                startActivity(intent);
                MetricsHelper.trackEvent("EVENT: Search Button Selected");
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    protected void onStart() {
        super.onStart();
        TrapHelper.checkTraps(this);


    }


    @Override
    public void onResume() {
        super.onResume();

        MetricsHelper.trackPageView("SCREEN: Home", null);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(JumpToPage jumpToPage) {

        // Example: a JumpToPage with pager id 1 and position 2 shows the saved page; an event with
        // any other pager id is ignored.
        if (jumpToPage.getPagerId() == PAGER_ID) {
            mPager.setCurrentItem(jumpToPage.getPosition());
        }
    }
    @Subscribe
    public void onEvent(FindTopicClicked ftc) {
        showNewsFragment();

        MetricsHelper.trackEvent("EVENT: Onboarding Started from Banner");
    }
    /**
     * Undoes showNewsFragment by removing the overlay with the same slide animations. When the
     * event's position is 1 it also switches to the My News tab; any other position leaves the
     * current page.
     */
    @Subscribe
    public void onEvent(OnTopicsOnboardingDone otd) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_up, R.anim.slide_down);
        ft.remove(myNewsFragment);
        ft.commit();
        if (otd.getPosition() == 1) {
            mPager.setCurrentItem(1);
        }

    }


    private void setupViewPager() {
        // Page changes here come from setCurrentItem calls in the tab listener and in the
        // JumpToPage handler.
        mPager.setPagingEnabled(false);

        mPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        // A limit of 3 with 3 pages keeps every page fragment attached, so getCurrentFragment can
        // find any of them by tag.
        mPager.setOffscreenPageLimit(3);
        mTabLayout.setupWithViewPager(mPager);

        // setupWithViewPager builds the tabs from the adapter, so icons can only be set after it.
        // Tab 0 starts with its active icon, and the loop gives the other tabs their inactive one.
        mTabLayout.getTabAt(0).setIcon(mImageResSelectedIds[0]);

        for (int i = 0; i < mTabLayout.getTabCount(); i++) {

            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if (tab != null) {
                if (i > 0) {
                    tab.setIcon(mImageResIds[i]);
                }
            }
        }


        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is Home, 1 is My News and anything else is Saved; onTabUnselected
                // puts the inactive icon back on the tab that was left.
                tab.setIcon(mImageResSelectedIds[tab.getPosition()]);
                mPager.setCurrentItem(tab.getPosition());
                if (tab.getPosition() == 0) {
                    MetricsHelper.trackPageView("SCREEN: Home", null);
                    mParams.clear();
                    mParams.put("Tab", "Home");
                    MetricsHelper.trackEvent("EVENT: Tab Selected", "Home", mParams);
                } else if (tab.getPosition() == 1) {
                    MetricsHelper.trackPageView("SCREEN: My News", null);
                    mParams.clear();
                    mParams.put("Tab", "My News");
                    MetricsHelper.trackEvent("EVENT: Tab Selected", "My News", mParams);
                } else {
                    mParams.clear();
                    mParams.put("Tab", "Saved");
                    MetricsHelper.trackEvent("EVENT: Tab Selected", "Saved", mParams);
                    MetricsHelper.trackPageView("SCREEN: Saved", null);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.setIcon(mImageResIds[tab.getPosition()]);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Pages 0 and 2 refresh their list when selected, and page 1 does nothing here.
                // The instanceof checks skip the refresh when the tagged fragment is missing or of
                // another type.
                switch (position) {
                    case 0: {
                        if (getCurrentFragment() instanceof LatestFeedFragment) {
                            LatestFeedFragment lf = (LatestFeedFragment) getCurrentFragment();
                            lf.changeDataSet();
                        }
                    }
                    break;
                    case 2: {
                        if (getCurrentFragment() instanceof SavedArticlesFragment) {
                            SavedArticlesFragment sf = (SavedArticlesFragment) getCurrentFragment();
                            sf.changeDataSet();
                            sf.loadData();
                        }
                    }
                    default:
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private Fragment getCurrentFragment() {
        // FragmentPagerAdapter tags each page "android:switcher:<view id>:<item id>", and the item
        // id defaults to the position. This therefore returns the fragment at the current
        // position, or null if none is attached.
        return getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + mPager.getCurrentItem());
    }

    /**
     * Called from the FindTopicClicked handler; adds a new MyNewsFragment over content_frame and
     * puts it on the back stack, so Back removes it.
     */
    public void showNewsFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_up, R.anim.slide_down);

        myNewsFragment = MyNewsFragment.newInstance();
        ft.add(R.id.content_frame, myNewsFragment);
        ft.addToBackStack(null);
        // The back-stack listener is added only once. Each time the stack becomes empty, for
        // example after Back removes the overlay, it logs that alerts were dismissed.
        if (mBackStackListener == null) {
            mBackStackListener = new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                        MetricsHelper.trackEvent("EVENT: Enable Alerts Dismissed");
                    }

                }
            };
            fm.addOnBackStackChangedListener(mBackStackListener);
        }
        ft.commit();

    }
    /**
     * Logs a page view only while the My News tabs page is current: 1 logs Customize Topics, while
     * 0 and any other value log For You.
     */
    public void fireMyNewsTabsPVCall(int callType){
        if (getCurrentFragment() instanceof MyNewsTabsFragment) {
            switch (callType){
                case 0: MetricsHelper.trackPageView("SCREEN: For You", null);
                    break;
                case 1: MetricsHelper.trackPageView("SCREEN: Customize Topics", null);
                    break;
                default: MetricsHelper.trackPageView("SCREEN: For You", null);
            }
        }
    }

    private class ViewPagerAdapter extends FragmentPagerAdapter {

        private int NUM_ITEMS = 3;

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside 0..2 return null; getCount keeps the pager from asking for them.
            Fragment fragment = null;

            switch (position) {
                case 0:
                    fragment = LatestFeedFragment.newInstance();
                    break;
                case 1:
                    // FragmentPagerAdapter calls getItem only when no fragment with the page's tag
                    // exists yet, so this preference is read when the page is first built. A
                    // stored topics set yields newInstance(0), and no stored set yields
                    // newInstance(2).
                    if (SharedPreferenceHelper.getPreferences(MainActivity.this).getStringSet("topics", null) != null) {
                        fragment = MyNewsTabsFragment.newInstance(0);
                    } else {
                        fragment = MyNewsTabsFragment.newInstance(2);
                    }
                    break;

                case 2:
                    fragment = SavedArticlesFragment.newInstance();
                    break;
                default:
                    break;
            }

            return fragment;

        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }
    }
}
