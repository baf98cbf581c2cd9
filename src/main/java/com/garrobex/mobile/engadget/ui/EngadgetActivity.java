package com.garrobex.mobile.engadget.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.garrobex.mobile.engadget.EngadgetApplication;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.contentsyncadapter.SyncHelper;
import com.garrobex.mobile.engadget.filter.ArticleFilter;
import com.garrobex.mobile.engadget.filter.FeedSidFilter;
import com.garrobex.mobile.engadget.filter.MostPopularFilter;
import com.garrobex.mobile.engadget.filter.RecommendedFilter;
import com.garrobex.mobile.engadget.intent.IntentUtil;
import com.garrobex.mobile.engadget.ui.cards.CardsFragment;
import com.garrobex.mobile.engadget.ui.navigation.EditionsUtil;
import com.garrobex.mobile.engadget.ui.navigation.NavigationListFragment;
import com.garrobex.mobile.engadget.ui.navigation.NavigationMenuItem;

/**
 * Main screen of the card generation: the river of the section chosen in the left navigation
 * drawer, with the favourites in the right drawer. The widget and the editorial notification open
 * it with the guid of an article (EXTRA_ARTICLE_GUID), which is then shown in the article screen.
 */
public class EngadgetActivity extends EngadgetBaseActivity implements NavigationListFragment.Callbacks {

    private static final String TAG_RIVER = "river";
    private static final String ACTION_SYNC_CONNECTION_ERROR = "BROADCAST_SYNC_CONNECTION_ERROR";

    /**
     * The section shown in the river; the sync and the article screen follow it. It starts at the
     * home section until the navigation list selects one.
     */
    public static NavigationMenuItem curentSelectedNavItem = EditionsUtil.getHomeNavItem();

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private View mConnectionErrorView;
    private Bundle mFailedSyncExtras;

    private final BroadcastReceiver mConnectionErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mFailedSyncExtras = intent.getExtras();
            showConnectionError(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_engadget);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mConnectionErrorView = findViewById(R.id.view_connection_error);
        mConnectionErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConnectionError(false);
                if (mFailedSyncExtras != null) {
                    SyncHelper.retrySync(EngadgetApplication.getSyncAccount(), mFailedSyncExtras);
                } else {
                    SyncHelper.requestManualSync(EngadgetApplication.getSyncAccount(), curentSelectedNavItem);
                }
            }
        });

        if (savedInstanceState == null) {
            // Counts the launches; the navigation list offers the rating after a few.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String countKey = getString(R.string.prefRatemeCount);
            prefs.edit().putInt(countKey, prefs.getInt(countKey, 0) + 1).apply();

            handleIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(mConnectionErrorReceiver, new IntentFilter(ACTION_SYNC_CONNECTION_ERROR));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mConnectionErrorReceiver);
    }

    /**
     * An article guid opens that article over the river. Opening from the editorial notification
     * also marks the notified articles as seen.
     */
    private void handleIntent(Intent intent) {
        if (intent.getBooleanExtra(IntentUtil.EXTRA_OPEN_NOTIFICATIONS, false)) {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putLong(getString(R.string.prefNotificationDrawerLastOpened), System.currentTimeMillis()).apply();
        }

        String guid = intent.getStringExtra(IntentUtil.EXTRA_ARTICLE_GUID);
        if (!TextUtils.isEmpty(guid)) {
            Intent articleIntent = new Intent(this, ArticleViewActivity.class);
            articleIntent.putExtra(IntentUtil.EXTRA_ARTICLE_GUID, guid);
            articleIntent.putExtra(IntentUtil.EXTRA_WHERE_FILTER, "guid = ?");
            articleIntent.putExtra(IntentUtil.EXTRA_WHERE_ARGS, new String[] { guid });
            articleIntent.putExtra(IntentUtil.EXTRA_SELECTED_INDEX, 0);
            startActivity(articleIntent);
        }
    }

    @Override
    public void onItemSelected(NavigationMenuItem item) {
        curentSelectedNavItem = item;
        getSupportActionBar().setLogo(item.getLogoRes());

        boolean isHome = item.getId() == EditionsUtil.getHomeNavItem().getId();
        CardsFragment river = CardsFragment.newInstance(item, getFilter(item, isHome), null, true);
        if (isHome) {
            // The home river shows the top stories in its header.
            Bundle args = river.getArguments();
            args.putBoolean(CardsFragment.ARG_CARD_VIEW_HAS_HEADER, true);
            args.putBoolean(CardsFragment.ARG_HAS_DL, EditionsUtil.hasHomeDlFeed());
            args.putBoolean(CardsFragment.ARG_DL_IN_HEADER, true);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, river, TAG_RIVER).commitAllowingStateLoss();

        mDrawerLayout.closeDrawers();
        SyncHelper.requestManualSync(EngadgetApplication.getSyncAccount(), item);
    }

    /**
     * The home section lists the latest articles (the river's default filter), most popular and
     * recommended have their own flags, and every other section lists the articles of its feed.
     */
    private static ArticleFilter getFilter(NavigationMenuItem item, boolean isHome) {
        if (isHome) {
            return null;
        }
        switch (item.getId()) {
            case EditionsUtil.NAV_ITEM_US_MOST_POPULAR:
                return new MostPopularFilter();
            case EditionsUtil.NAV_ITEM_RECOMMENDED:
                return new RecommendedFilter();
            default:
                return new FeedSidFilter(item.getSid());
        }
    }

    /** Shows or hides the bar that says the last sync could not connect; tapping it retries. */
    public void showConnectionError(boolean show) {
        mConnectionErrorView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == R.id.menu_refresh) {
            Fragment river = getSupportFragmentManager().findFragmentByTag(TAG_RIVER);
            if (river instanceof CardsFragment) {
                ((CardsFragment) river).forceRefresh(true);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
