/*
 * Shows a swipeable pager of articles loaded from the article content provider, one fragment per
 * cursor row, and drives the action bar, comments, related stories, metrics and a beacon request
 * from the row at mSelectedPageIndex. Intent extras choose the query in onCreateLoader.
 * onLoadFinished swaps the cursor into the adapter and posts selection of the starting page, and
 * onPageSelected then refreshes everything for that row. Each helper moves the adapter's cursor to
 * mSelectedPageIndex before reading a column, so that index is the main shared state. When the
 * layout has a tab host, comments and related stories appear as tabs; otherwise comments slide
 * into a holder view and the action bar is hidden. In favorites mode, favorite toggles are
 * buffered in tempStore and written on back; in other modes they are written at once.
 */
package com.garrobex.mobile.engadget.ui;

import android.annotation.TargetApi;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.ShareActionProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.adtechhelper.loader.AOLAdLoader;
import com.garrobex.adtechhelper.loader.AOLAdLoaderListener;
import com.garrobex.adtechhelper.manifest.Manifest;
import com.garrobex.adtechhelper.manifest.Placement;
import com.garrobex.adtechhelper.view.AOLAdView;
import com.garrobex.adtechhelper.view.AOLBannerView;
import com.garrobex.mobile.core.logging.Logger;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.adapter.CursorPagerAdapter;
import com.garrobex.mobile.engadget.contentprovider.ArticleTableColumns;
import com.garrobex.mobile.engadget.filter.TagFilter;
import com.garrobex.mobile.engadget.metrics.MetricHelper;
import com.garrobex.mobile.engadget.prefs.MainPreferenceActivity;
import com.garrobex.mobile.engadget.ui.articleview.ArticleCommentsFragment;
import com.garrobex.mobile.engadget.ui.articleview.ArticleViewFragment;
import com.garrobex.mobile.engadget.ui.cards.CardsFragment;
import com.garrobex.mobile.engadget.utils.UUIDGenerator;
import com.garrobex.mobile.engadget.utils.UtilityMethods;

import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.regex.Matcher;

public class ArticleViewActivity extends EngadgetBaseActivity implements ViewPager.OnPageChangeListener, LoaderManager.LoaderCallbacks<Cursor>, TabHost.OnTabChangeListener {

    private static final String TAG = "Engadget - ArticleViewActivity";
    /**
     * Columns read by both the pager adapter and the loader. Helpers look columns up by name with
     * getColumnIndexOrThrow, so removing one here makes those lookups throw
     * IllegalArgumentException.
     */
    private static final String[] PROJECTION_ARTICLES = new String[] { "_id", "title", "byline", "featured", "category",
            "published_unix", "url", "postid", "blogid", "guid", "tags", "body",
            "favouritearticle", "related", "comment_count", "main_image_url" };
    /**
     * Each tab tag is also the fragment tag of that tab's container, which updateRelatedTabs finds
     * with findFragmentByTag.
     */
    private static final String TAB_TAG_RELATED = "related";
    private static final String TAB_TAG_COMMENTS = "comments";
    /**
     * The same name is used when the comments fragment is added and when it is popped inclusively,
     * so popping removes exactly that transaction and anything above it.
     */
    private static final String COMMENTS_FRAG_BACK_STACK = "COMMENTS_FRAG_BACK_STACK";
    private static final String BUNDLE_ID_SELECTED_PAGE_INDEX = "mSelectedPageIndex";
    private static final String BUNDLE_ID_COMMENTS_SHOWN = "commentsShown";
    /**
     * Container for the comments overlay in layouts without tabs. A non-null fragment here counts
     * as comments being shown.
     */
    private static final int COMMENTS_HOLDER_ID = R.id.comments_holder;
    private AOLBannerView mAdBanner;
    /**
     * Created on the UI thread with the activity, so runnables posted from onLoadFinished run on
     * the UI thread after the adapter change has been handled.
     */
    private Handler mHandler = new Handler();
    private ViewPager mArticleViewPager;
    private FragmentTabHost mTabHost;
    private CursorPagerAdapter<ArticleViewFragment> mPageAdapter;
    private SharedPreferences mPrefs;
    /**
     * Cursor position of the article on screen. It comes from the intent, is replaced by saved
     * state, and is forced to 0 for a single related article.
     */
    private int mSelectedPageIndex;
    /**
     * Stays false until the first onPageSelected, so the first selection runs even when its
     * position equals the starting index.
     */
    private boolean mPageSelected = false;
    private ShareActionProvider mShareActionProvider;
    private MenuItem shareMenuItem;
    private MenuItem favoriteMenuItem;
    private MenuItem commentsMenuItem;
    private MenuItem fontSizeMenuItem;
    /**
     * Refreshed from the guid column by updateGUIURUL. It is used both as the shared URL and as
     * the label on metric events.
     */
    private String articleGuidUrl = "";
    /**
     * When it is not -1, onCreateLoader limits the query to that row, and onLoadFinished finishes
     * the activity if the row is gone.
     */
    private long articleId = -1; // Only use this if
                                 // the user clicked on
                                 // a related article
    private boolean favorites = false;
    private boolean isDL = false;
    /**
     * Whether comments should be shown for the current article. onStart and onPageSelected act on
     * it, and hideCommentsFragment clears it.
     */
    private boolean showComments = false;
    /**
     * The query pieces below come from the intent. onCreateLoader replaces them in favorites, isDL
     * and single-article modes.
     */
    private String whereFilter;
    private String[] whereArgs = null;
    private String sortOrder = null;
    private BeaconCallForRecommendedArticlesTask beaconCallForRecommendedArticlesTask;
    private AOLAdLoader mAOLAdLoader;
    /**
     * Maps an article _id to its pending favorite flag, 0 or 1. It exists only in favorites mode,
     * so every reader first checks favorites or tests for null.
     */
    private Hashtable<Long, Integer> tempStore;

    /**
     * Read when the menu is built. supportInvalidateOptionsMenu must follow any change so that the
     * items are rebuilt.
     */
    protected boolean showMenuItems = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_articleviewpage);
        mAdBanner = (AOLBannerView) findViewById(R.id.article_banner_ad);

        // These intent values are the defaults. A non-null savedInstanceState overrides the page
        // index and comments flag further down.
        mSelectedPageIndex = getIntent().getIntExtra("EXTRA_SELECTED_INDEX", 0);
        favorites = getIntent().getBooleanExtra("EXTRA_FAVORITES", false); // Do
                                                                           // we
                                                                           // need
                                                                           // favorite
                                                                           // articles?
        isDL = getIntent().getBooleanExtra("EXTRA_DL", false); // Do we need
                                                               // digital list
                                                               // articles?
        articleId = getIntent().getLongExtra("EXTRA_ARTICLE_ID", -1);
        articleGuidUrl = getIntent().getStringExtra("EXTRA_ARTICLE_GUID");
        whereFilter = getIntent().getStringExtra("EXTRA_WHERE_FILTER");
        whereArgs = getIntent().getStringArrayExtra("EXTRA_WHERE_ARGS");
        sortOrder = getIntent().getStringExtra("EXTRA_SORT_ORDER");

        if (favorites) {
            // Favorite changes are kept here until the user leaves the screen
            tempStore = new Hashtable<Long, Integer>();
        }

        // The tab host must be set up before the pager adapter is created, because
        // onAttachFragment and onPageSelected check mTabHost to choose tab mode or overlay mode.
        setUpActionBar();
        setUpRelatedTabs();

        // The pager must be found before initPageViewerAdapter, which attaches the adapter and
        // starts the loader on it.
        mArticleViewPager = (ViewPager) findViewById(R.id.articleViewPager);
        initPageViewerAdapter();
        setupAds();

        // Show the comments if the intent asks for them
        showComments = getIntent().getBooleanExtra("EXTRA_SHOW_COMMENTS", false);

        // Saved state takes precedence over the intent, so after rotation the user stays on the
        // page they swiped to and not the one first requested.
        if (savedInstanceState != null) {
            mSelectedPageIndex = savedInstanceState.getInt(BUNDLE_ID_SELECTED_PAGE_INDEX);
            showComments = savedInstanceState.getBoolean(BUNDLE_ID_COMMENTS_SHOWN);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // In tab mode, showing comments means selecting the comments tab; otherwise the overlay
        // fragment is added.
        if (mTabHost != null) {
            if (showComments) {
                mTabHost.setCurrentTabByTag(TAB_TAG_COMMENTS);
            }
        } else {
            if (showComments) {
                showCommentsFragment();
            }
        }
        // The ad loader is null when the layout has no banner view, hence the checks before each
        // lifecycle forward.
        if (mAOLAdLoader != null) {
            mAOLAdLoader.onControllerStarted();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setIndetermineProgressActionBar(false);
        if (mAOLAdLoader != null) {
            mAOLAdLoader.onControllerResumed();
        }
        MetricHelper.trackPageView("SCREEN: Article Main View");
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mAOLAdLoader != null) {
            mAOLAdLoader.onControlledStopped();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The beacon request is cancelled only when the activity is really finishing, so a pause
        // for rotation or backgrounding leaves it running.
        if (beaconCallForRecommendedArticlesTask != null && isFinishing()) {
            beaconCallForRecommendedArticlesTask.cancel(true);
            beaconCallForRecommendedArticlesTask = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTabHost = null;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if( mAOLAdLoader != null ){
            //Give AOL SDK a heads up to save our current rotation
            mAOLAdLoader.setOrientation(getWindowManager().getDefaultDisplay().getRotation());
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Fill the tab container that has just been attached
        if (fragment instanceof RelatedContainerFragment) {
            updateRelatedTabs(TAB_TAG_RELATED);
        } else if (fragment instanceof CommentsContainerFragment){
            updateRelatedTabs(TAB_TAG_COMMENTS);
        }
    }

    /**
     * The adapter starts with a null cursor. initLoader with id 0 leads to onCreateLoader, and the
     * cursor arrives in onLoadFinished.
     */
    private void initPageViewerAdapter() {
        mPageAdapter = new CursorPagerAdapter<ArticleViewFragment>(getSupportFragmentManager(), ArticleViewFragment.class,
                PROJECTION_ARTICLES, null);
        mArticleViewPager.setAdapter(mPageAdapter);
        mArticleViewPager.setOnPageChangeListener(this);
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @TargetApi(14)
    protected ActionBar setUpActionBar() {
        // Set up action bar.
        final ActionBar actionBar = getSupportActionBar();

        // Specify that the Home button should show an "Up" caret, indicating
        // that touching the button will take the user one step up in the
        // application's hierarchy.
        actionBar.setDisplayHomeAsUpEnabled(true);
        // getLogoRes on the selected nav item supplies the logo resource for this screen.
        actionBar.setLogo(EngadgetActivity.curentSelectedNavItem.getLogoRes());

        // Use the transparent background if the resources ask for it
        boolean isActionbarTransparent = getResources().getBoolean(R.bool.articleview_transparent_actionbar);
        if (isActionbarTransparent) {
            Drawable d = getResources().getDrawable(R.drawable.actionbar_bkgd_articleview);
            actionBar.setBackgroundDrawable(d);
        }
        return actionBar;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_read, menu);
        showMenuItemsVisibility(menu);
        commentsMenuItem = menu.findItem(R.id.menu_comments);
        favoriteMenuItem = menu.findItem(R.id.menu_favorites);
        shareMenuItem = menu.findItem(R.id.menu_share);
        fontSizeMenuItem = menu.findItem(R.id.menu_fontsize);


        // Locate MenuItem with ShareActionProvider
        // and track the share target the user selects.
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareMenuItem);
        // Logs the chosen share target's intent string with the current guid, but only when the
        // cursor has a row at the selected index.
        mShareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
            @Override
            public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
                if (mPageAdapter != null) {
                    Cursor cursor = mPageAdapter.getCursor();
                    if (cursor != null) {
                        if (cursor.moveToPosition(mSelectedPageIndex)) {
                            String app = intent.toString();
                            MetricHelper.trackEvent("EVENT: ShareAnArticle", articleGuidUrl + ", " + app);
                        }
                    }
                }
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        setFavorites();
        setShareIntent();
        setCommentCount();
        return true;
    }
    
    /**
     * Show or hide the menu items
     * @param menu
     */
    protected void showMenuItemsVisibility(Menu menu){
        // The flag applies to every item in the menu, including ones that setCommentCount later
        // hides again.
        for(int i=0; i<menu.size(); i++){
            MenuItem item = menu.getItem(i);
            item.setVisible(showMenuItems);
        }        
    }

    /**
     * The icon level encodes the state: 1 means favorite and 0 means not. A pending value in
     * tempStore beats the database column. For example, tempStore {42→0} with a column value of 1
     * gives level 0 and the favorite title. The row is also marked as read here, each time the
     * menu is prepared.
     */
    private void setFavorites() {
        if (mPageAdapter != null) {
            Cursor cursor = mPageAdapter.getCursor();
            if (cursor != null)
                if (cursor.moveToPosition(mSelectedPageIndex)) {
                    int favorites;
                    long mId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                    setArticleAsRead(this, mId);

                    // tempStore is only touched when favorites is true, because it is null in
                    // every other mode.
                    if (this.favorites && tempStore.containsKey(mId)) {
                        favorites = tempStore.get(mId);
                    } else {
                        favorites = cursor.getInt(cursor.getColumnIndexOrThrow("favouritearticle"));
                    }

                    if (favoriteMenuItem != null) {
                        favoriteMenuItem.getIcon().setLevel(favorites);
                        favoriteMenuItem.setTitle(favorites == 1 ? R.string.engadget_action_bar_unfavorite_article : R.string.engadget_action_bar_favorite_article);
                    }

                }
        }
    }

    private void setCommentCount() {
        // The comments item is shown only in overlay layouts, where the holder view exists, and
        // only while menu items are visible. In tab layouts comments are reached through the tab
        // instead.
        commentsMenuItem.setVisible(showMenuItems && findViewById(R.id.comments_holder) != null);
        if (mPageAdapter != null) {
            Cursor cursor = mPageAdapter.getCursor();
            if (cursor != null) {
                if (cursor.moveToPosition(mSelectedPageIndex)) {
                    int commentCount = cursor.getInt(cursor.getColumnIndexOrThrow("comment_count"));
                    // The raw comment count becomes the icon level, so the drawable's own level
                    // ranges decide what is drawn.
                    commentsMenuItem.getIcon().setLevel(commentCount);
                }
            }
        }
    }

    private void setShareIntent() {
        if (mPageAdapter != null) {
            Cursor cursor = mPageAdapter.getCursor();
            if (cursor != null) {
                if (cursor.moveToPosition(mSelectedPageIndex)) {
                    if (mShareActionProvider != null) {
                        // The share text is built from the row's title and articleGuidUrl, which
                        // updateGUIURUL keeps in step with the selected page.
                        mShareActionProvider.setShareIntent(UtilityMethods.getShareTextIntent(this,
                                cursor.getString(cursor.getColumnIndexOrThrow("title")), articleGuidUrl));
                    }
                }
            }
        }        
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
        case R.id.menu_comments:
            showCommentsFragment();
            ret = true;
            break;

        case R.id.menu_favorites:
            // The current state is read from the icon level, not from the database, because in
            // favorites mode the pending toggle exists only in tempStore and on the icon. A level
            // of 0 means the tap is a favorite action.
            Drawable drawable = item.getIcon();
            boolean isFav;

            if (drawable.getLevel() == 0) {
                // Article is not favorite, so set the flag
                isFav = true;
            } else {
                // Article is favorite, so set the flag
                isFav = false;
            }

            if (isFav) {
                MetricHelper.trackEvent("EVENT: ArticleFavoriteArticle", articleGuidUrl);
            } else {
                MetricHelper.trackEvent("EVENT: ArticleUnfavoriteArticle", articleGuidUrl);
            }

            // In favorites mode the change is buffered, so the article stays in the favorites-only
            // cursor until the user leaves. In other modes it is written at once.
            if (favorites) {
                storeArticle();
            } else {
                saveArticleToFavorites();
            }
            ret = true;
            break;
        case R.id.menu_fontsize:
            showFontSeekbar(item);
            ret = true;
            break;
        case R.id.menu_settings:
            Intent i = new Intent(this, MainPreferenceActivity.class);
            startActivity(i);
            ret = true;
            break;
        default:
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }
    
    /**
     * Its public signature with a View parameter fits an android:onClick handler. It collapses the
     * font-size item and shows the share and favorite items again.
     */
    public void clickMenuDone(View v){
        //Once we click done collapse the action menu again
        MenuItemCompat.collapseActionView(fontSizeMenuItem);
        MenuItemCompat.setShowAsAction(fontSizeMenuItem, MenuItemCompat.SHOW_AS_ACTION_NEVER);
        shareMenuItem.setVisible(true);
        favoriteMenuItem.setVisible(true);
    }

    /**
     * Opens an action mode whose custom view is the font seek bar. Its progress is the stored size
     * minus 14, so the default size of 14 maps to 0 and a size of 20 maps to 6.
     */
    private void showFontSeekbar(MenuItem item) {
        if (item != null) {
            startSupportActionMode(new ActionMode.Callback() {

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {                    
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    View view = LayoutInflater.from(ArticleViewActivity.this).inflate(R.layout.layout_fontsize_control, null);
                    SeekBar mSeekBar = (SeekBar) view.findViewById(R.id.font_seekbar);
                    mSeekBar.setOnSeekBarChangeListener(mFontSeekListener);
                    SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(ArticleViewActivity.this);
                    mSeekBar.setProgress((int) (mPrefs.getInt(getString(R.string.prefTextSizeKey), 14) - 14.0f));
                    mode.setCustomView(view);
                    return true;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    // Only the done item is handled; it ends the action mode, and any other id
                    // reports false.
                    boolean handled = false;
                    switch(item.getItemId()){
                    case R.id.menu_done:
                        mode.finish();
                        handled = true;
                        break;
                    }
                    return handled;
                }
                
            });
        }
    }

    /**
     * Converts seek bar progress back to a font size by adding 14, for example progress 6 gives
     * size 20. Only changes made by the user are saved and pushed to the visible fragment.
     */
    private SeekBar.OnSeekBarChangeListener mFontSeekListener = new SeekBar.OnSeekBarChangeListener() {
        private int progressUpdate;

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                progressUpdate = progress;
                final int updatedFontSize = progressUpdate + 14;

                // Persist font size to preferences.
                getPreferences().edit().putInt(getString(R.string.prefTextSizeKey), updatedFontSize).commit();

                ((OnTextSizeChanged) mPageAdapter.getFragment(mArticleViewPager.getCurrentItem())).notifyTextSizeChanged(updatedFontSize);
                MetricHelper.trackEvent("EVENT: AdjustFontSize", "Font Size changed to: " + updatedFontSize);
            }
        }
    };

    /**
     * Creates the default SharedPreferences on first use and keeps that reference for later calls.
     */
    private SharedPreferences getPreferences() {
        if (mPrefs == null) {
            mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        }
        return mPrefs;
    }

    /**
     * Flips the pending flag without touching the database. For example, with a column value of 1
     * and no entry, the first tap stores 0 and a second tap stores 1. If the cursor has no row,
     * the icon is set to level 0.
     */
    private void storeArticle() {
        Cursor cursor = mPageAdapter.getCursor();
        int favorites = 0;
        if (cursor != null) {
            if (cursor.moveToPosition(mSelectedPageIndex)) {
                long mId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                if (tempStore.containsKey(mId)) {
                    favorites = tempStore.get(mId);
                } else {
                    favorites = cursor.getInt(cursor.getColumnIndexOrThrow("favouritearticle"));
                }

                if (favorites == 1) {
                    favorites = 0;
                } else {
                    favorites = 1;
                }

                tempStore.put(mId, favorites);
            }
        }

        if (favoriteMenuItem != null) {
            favoriteMenuItem.getIcon().setLevel(favorites);
        }
    }

    /**
     * Flips the stored favouritearticle column of the current row and writes it by _id through a
     * provider client. The icon changes only after the update returns without an exception;
     * failures show a toast. The client is released in the finally block.
     */
    private void saveArticleToFavorites() {
        ContentValues values = new ContentValues();

        /*
         * Update database to indicate this article was favorite and update the
         * menu item image.
         */

        int favorites = 0;
        long mId = -1;
        Cursor cursor = mPageAdapter.getCursor();
        if (cursor != null) {
            if (cursor.moveToPosition(mSelectedPageIndex)) {
                mId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                favorites = cursor.getInt(cursor.getColumnIndexOrThrow("favouritearticle"));
                if (favorites == 1) {
                    favorites = 0;
                } else {
                    favorites = 1;
                }

                values.put("favouritearticle", favorites);
            }
        }

        ContentProviderClient cp = getContentResolver().acquireContentProviderClient(ArticleTableColumns.CONTENT_URI);

        try {
            cp.update(ArticleTableColumns.CONTENT_URI, values, "_id = ?", new String[] { mId + "" });

            if (favoriteMenuItem != null) {
                favoriteMenuItem.getIcon().setLevel(favorites);
            }
        } catch (Exception e) {
            Toast.makeText(this, "Encountered a problem. Article is not saved.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } finally {
            if (cp != null) {
                cp.release();
            }
        }

    }

    /**
     * Writes a known flag value for one id. handleBackOrUpPress uses it to apply the changes
     * buffered in tempStore.
     */
    private void saveArticleToFavorites(long id, int favorite) {
        ContentValues values = new ContentValues();
        values.put("favouritearticle", favorite);
        ContentProviderClient cp = getContentResolver().acquireContentProviderClient(ArticleTableColumns.CONTENT_URI);

        try {
            cp.update(ArticleTableColumns.CONTENT_URI, values, "_id = ?", new String[] { id + "" });

        } catch (Exception e) {
            Toast.makeText(this, "Encountered a problem. Article is not saved.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } finally {
            if (cp != null) {
                cp.release();
            }
        }
    }

    @Override
    public void onBackPressed() {
        handleBackOrUpPress();
    }

    /**
     * Back first closes the comments overlay if it is visible. Only a second back writes every
     * pending favorite and leaves the screen.
     */
    private void handleBackOrUpPress() {
        // First, remove any comments fragment
        Fragment commentsFrag = getFragment(COMMENTS_HOLDER_ID);
        if (commentsFrag != null && commentsFrag.isVisible()) {
            hideCommentsFragment();
        } else // Finish this activity if comments fragment isn't shown
        {
            if (tempStore != null) {
                // Each buffered id is written with its final flag, so any number of toggles on one
                // article costs a single update. Hashtable enumeration order is undefined, so the
                // rows are written in no particular order.
                Enumeration<Long> keys = tempStore.keys();

                while (keys.hasMoreElements()) {
                    Long key = keys.nextElement();
                    int favorites = tempStore.get(key);
                    saveArticleToFavorites(key, favorites);
                }
            }

            finishActivity();
        }
    }

    /**
     * Actually finish this activity after all checks have been made.
     */
    private void finishActivity() {
        finish();
        // This runs after finish so that the exit uses the slide-out animation and not the default
        // transition.
        overridePendingTransition(R.anim.hold, R.anim.slide_right_out);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The comments flag is stored from the actual overlay state rather than from showComments.
        outState.putInt(BUNDLE_ID_SELECTED_PAGE_INDEX, mSelectedPageIndex);
        outState.putBoolean(BUNDLE_ID_COMMENTS_SHOWN, isCommentsVisible());
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        // This runs after onStart, so onStart acts on the values that onCreate already read from
        // the same bundle.
        super.onRestoreInstanceState(savedInstanceState);

        mSelectedPageIndex = savedInstanceState.getInt(BUNDLE_ID_SELECTED_PAGE_INDEX);
        showComments = savedInstanceState.getBoolean(BUNDLE_ID_COMMENTS_SHOWN);
    }

    private boolean isCommentsVisible() {
        // True only in overlay mode and whenever a fragment occupies the holder, whether or not
        // that fragment is visible.
        return mTabHost == null && (getFragment(COMMENTS_HOLDER_ID) != null);
    }

    private void hideCommentsFragment() {
        // The menu, action bar and back-stack pop are queued on the UI thread. showComments is
        // cleared at once, so code that reads it right after this call sees false.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMenuItems();
                showActionBar();
                getSupportFragmentManager().popBackStack(COMMENTS_FRAG_BACK_STACK, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            }
        });
        showComments = false;
    }

    /**
     * Builds the comments URL from the row's url column with replaceCommentsURL, and leaves it
     * empty when there is no row. The fragment goes on the named back stack so that
     * hideCommentsFragment can pop it, and the action bar is hidden while it shows.
     */
    private void showCommentsFragment() {
        showComments = true;
        showFragmentHolderView(COMMENTS_HOLDER_ID);
        String commentsUrl = "";
        Cursor cursor = mPageAdapter.getCursor();

        if (cursor != null && cursor.moveToPosition(mSelectedPageIndex)) {
            String url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
            commentsUrl = UtilityMethods.replaceCommentsURL(url);
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment frag = ArticleCommentsFragment.newInstance(commentsUrl);

        ft.addToBackStack(COMMENTS_FRAG_BACK_STACK);
        ft.replace(COMMENTS_HOLDER_ID, frag);

        ft.setCustomAnimations(R.anim.slide_bottom_in, R.anim.slide_bottom_out, R.anim.slide_bottom_in, R.anim.slide_bottom_out);
        ft.show(frag);
        // commitAllowingStateLoss lets this run from onStart or onPageSelected even after state is
        // saved. The transaction can then be lost on restore.
        ft.commitAllowingStateLoss();
        hideMenuItems();
        hideActionBar();
        MetricHelper.trackEvent("EVENT: ArticleClicksComments", articleGuidUrl);
    }
    
    /**
     * Flips the flag and invalidates the menu, which rebuilds it through onCreateOptionsMenu with
     * the new visibility.
     */
    protected void hideMenuItems(){
        showMenuItems = false;
        supportInvalidateOptionsMenu();
    }

    protected void showMenuItems(){
        showMenuItems = true;
        supportInvalidateOptionsMenu();
    }

    protected void showFragmentHolderView(int viewId) {
        // The holder is missing in tab layouts, so this does nothing there.
        FrameLayout holder = (FrameLayout) findViewById(viewId);
        if (holder != null) {
            holder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * findFragmentById may return null. The overload it calls then drops the transaction without
     * committing it.
     */
    protected void showFragment(int fragmentId) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment frag = fm.findFragmentById(fragmentId);
        showFragment(frag, ft);
    }

    protected void showFragment(Fragment frag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        showFragment(frag, ft);
    }

    /**
     * Commits only for a non-null fragment, so a null one leaves the transaction uncommitted.
     */
    protected void showFragment(Fragment frag, FragmentTransaction ft) {
        if (frag != null) {
            ft.show(frag);
            ft.commit();
        }
    }

    protected Fragment getFragment(int fragmentId) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment frag = fm.findFragmentById(fragmentId);
        return frag;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * The guard runs the body when the position changes or on the first call. For example, a
     * restore at index 3 runs once for position 3, and a later repeat of 3 is skipped.
     */
    @Override
    public void onPageSelected(int position) {
        if (mSelectedPageIndex != position || mPageSelected == false) {
            mPageSelected = true;

            // Direction is found by comparing with the old index before it is replaced: 3 to 2
            // logs a left swipe and 3 to 4 logs a right swipe.
            if (mSelectedPageIndex > position) {
                // Swiped left
                MetricHelper.trackEvent("EVENT: ArticleSwipesLeft");
            }
            if (mSelectedPageIndex < position) {
                // Swiped right
                MetricHelper.trackEvent("EVENT: ArticleSwipesRight");

            }

            mSelectedPageIndex = position;
            // The guid is refreshed right after the index changes, so the share intent and metric
            // labels below use the new article.
            updateGUIURUL();

            if (mPageAdapter != null) {
                Cursor c = mPageAdapter.getCursor();
                if (c != null && c.moveToPosition(mSelectedPageIndex)) {
                    String articleUrl = c.getString(c.getColumnIndexOrThrow("url"));
                    MetricHelper.trackPageView("SCREEN: Article: " + articleUrl);
                }
            }

            // Update action bar share icon
            supportInvalidateOptionsMenu();

            // Update font size on article that has just been selected
            Fragment f = mPageAdapter.getFragment(position);
            // Pages built earlier may hold an old size, so the stored size, 14 by default, is
            // pushed to the page that was just selected.
            if (f != null) {
                ((OnTextSizeChanged) f).notifyTextSizeChanged(getPreferences().getInt(getString(R.string.prefTextSizeKey), 14));
            }

            // In tab mode, the menu and action bar come back, the comments tab is reselected if
            // needed, and the current tab is refilled for the new row.
            if (mTabHost != null) {
                showMenuItems();
                showActionBar();
                // Update current tab if we are showing comments
                if (showComments) {
                    mTabHost.setCurrentTabByTag(TAB_TAG_COMMENTS);
                }
                // Update related tab that has just been selected
                updateRelatedTabs(mTabHost.getCurrentTabTag());
            } else if (showComments) {
                showCommentsFragment();
            } else if (!showComments && isCommentsVisible()) {
                hideCommentsFragment();
            }

            // getChildAt indexes the pager's current child views. The child at that index is
            // raised and the pager is relaid out.
            View view = mArticleViewPager.getChildAt(position);
            if (view != null) {
                view.bringToFront();
                mArticleViewPager.requestLayout();
                mArticleViewPager.postInvalidate();
            }

            // Make sure the view pager is visible
            if (mArticleViewPager.getVisibility() != View.VISIBLE) {
                mArticleViewPager.setVisibility(View.VISIBLE);
            }

            // update the beacon url for recommended articles
            if (mPageAdapter != null) {
                Cursor cursor = mPageAdapter.getCursor();
                if (cursor != null) {
                    if (cursor.moveToPosition(position)) {
                        String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                        String guid = cursor.getString(cursor.getColumnIndexOrThrow("guid"));

                        formTheBeaconURLAndMakeTheCall(title, guid);

                    }
                }
            }
        }
    }

    /**
     * The referrer is chosen by matching the selected nav item's sid against the feed string
     * resources, with a general recommended referrer as the fallback. Each placeholder in the
     * endpoint template is then replaced, and the request is sent on a new background task.
     */
    private void formTheBeaconURLAndMakeTheCall(String title, String guid) {
        String currentSid = EngadgetActivity.curentSelectedNavItem.getSid();
        // The title is percent-encoded before it goes into the URL.
        String articleTitle = Uri.encode(title);
        String referrer;
        String beaconUrl = getString(R.string.server_recommended_beacons_endpoint);

        if (currentSid.equals(getString(R.string.feed_us_sid))) {
            referrer = getString(R.string.feed_us_referrer);
        } else if (currentSid.equals(getString(R.string.feed_uk_sid))) {
            referrer = getString(R.string.feed_uk_referrer);
        } else if (currentSid.equals(getString(R.string.feed_us_most_popular))) {
            referrer = getString(R.string.feed_us_most_popular_referrer);
        } else if (currentSid.equals(getString(R.string.feed_us_reviews))) {
            referrer = getString(R.string.feed_us_reviews_referrer);
        } else if (currentSid.equals(getString(R.string.feed_us_mobile))) {
            referrer = getString(R.string.feed_us_mobile_referrer);
        } else if (currentSid.equals(getString(R.string.feed_us_videos))) {
            referrer = getString(R.string.feed_us_videos_referrer);
        } else if (currentSid.equals(getString(R.string.feed_us_podcasts))) {
            referrer = getString(R.string.feed_us_podcasts_referrer);
        } else if (currentSid.equals(getString(R.string.feed_us_engadget_show))) {
            referrer = getString(R.string.feed_us_engadget_show_referrer);
        } else {
            referrer = getString(R.string.feed_engadget_recommended_referrer);
        }

        // replaceAll treats its replacement as a pattern. quoteReplacement stops any $ or \ in the
        // encoded title or guid from being read as group references. The UUID and referrer values
        // are inserted without that quoting.
        beaconUrl = beaconUrl.replaceAll("ARTICLE_TITLE", Matcher.quoteReplacement(articleTitle));
        beaconUrl = beaconUrl.replaceAll("ARTICLE_LINK", Matcher.quoteReplacement(Uri.encode(guid)));
        beaconUrl = beaconUrl.replaceAll("USER_GUID", UUIDGenerator.id(this));
        beaconUrl = beaconUrl.replaceAll("REFERRER", referrer);

        // Each call replaces the field. Only the newest task is cancelled in onPause, and earlier
        // ones keep running.
        beaconCallForRecommendedArticlesTask = new BeaconCallForRecommendedArticlesTask();
        beaconCallForRecommendedArticlesTask.execute(beaconUrl);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri baseUri = ArticleTableColumns.CONTENT_URI;
        String where = whereFilter;
        CursorLoader cursor;

        if (sortOrder == null) {
            sortOrder = "published_unix DESC ";
        }

        if (favorites) {
            where = "favouritearticle=1";
            whereArgs = null;
        } else if (isDL) {
            where = "featured <> 0";
            whereArgs = null;
            sortOrder = "featured";
        } else if (articleId != -1) {
            where = "_id=" + articleId;
            whereArgs = null;
            mSelectedPageIndex = 0; // override mSelectedPageIndex to 0 because
                                    // it will be the only item in the view
                                    // pages.
        }

        cursor = new CursorLoader(this, baseUri, PROJECTION_ARTICLES, where, whereArgs, sortOrder);

        return cursor;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mPageAdapter.swapCursor(cursor);

        // Check if we have a cursor somehow without any articles?
        if (articleId != -1 && (cursor == null || cursor.getCount() == 0)) {
            Toast.makeText(this, "The related article which you selected no longer exists. Sorry!", Toast.LENGTH_SHORT).show();
            finish();
        }

        mArticleViewPager.setOnPageChangeListener(this);

        // Selection is posted so it runs after the pager has handled the adapter change.
        // setCurrentItem fires onPageSelected only when the item really changes, so index 0,
        // already the current item, needs a direct call.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mArticleViewPager.setCurrentItem(mSelectedPageIndex);

                // onPageSelected does not get called on a cold load
                if (mSelectedPageIndex == 0) {
                    onPageSelected(mSelectedPageIndex);
                }
            }
        });

        // Runs before the posted runnable, so articleGuidUrl is already set when onPageSelected
        // runs.
        updateGUIURUL();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> data) {
        // The adapter drops its cursor so that no page reads from a closed one.
        mPageAdapter.swapCursor(null);
    }

    private void showActionBar() {
        final ActionBar bar = getSupportActionBar();
        // Each method checks the current state first, so calling it twice has the same effect as
        // calling it once.
        if (!bar.isShowing()) {
            bar.show();
        }
    }

    private void hideActionBar() {
        final ActionBar bar = getSupportActionBar();
        if (bar.isShowing()) {
            bar.hide();
        }
    }

    /**
     * Only some layouts contain a tab host. When it is missing, mTabHost stays null and the whole
     * class uses the comments overlay instead.
     */
    protected void setUpRelatedTabs() {
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        if (mTabHost != null) {
            mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent_tabs_articleview);
            addRelatedTabs(null);
        }
    }

    /**
     * Refills one tab's container for the current row. Related stories are filtered by the first
     * tag: "apple,ios" gives "apple", and ",x" (comma at index 0) keeps the whole string. The
     * comments tab takes the row's url column as is.
     */
    protected void updateRelatedTabs(String tabId) {
        if (mPageAdapter != null) {
            Cursor c = mPageAdapter.getCursor();
            if (c != null) {
                if (c.moveToPosition(mSelectedPageIndex)) {
                    String relatedTag;
                    String articleUrl = c.getString(c.getColumnIndexOrThrow("url"));
                    String tags = c.getString(c.getColumnIndexOrThrow("tags"));
                    String guid = c.getString(c.getColumnIndexOrThrow("guid"));

                    int commaIndex = tags.indexOf(",");
                    if (commaIndex > 0) {
                        relatedTag = tags.substring(0, commaIndex);
                    } else {
                        relatedTag = tags;
                    }

                    FragmentManager fm = getSupportFragmentManager();
                    BaseContainerFragment relatedContainer;
                    if (TAB_TAG_RELATED.equals(tabId)) {
                        relatedContainer = (BaseContainerFragment) fm.findFragmentByTag(TAB_TAG_RELATED);
                        if (relatedContainer != null) {
                            // The related cards fragment gets its own side padding, added to a
                            // copy of the arguments that newInstance built, before it replaces the
                            // container's content.
                            CardsFragment relatedFragment = CardsFragment.newInstance(null, new TagFilter(relatedTag, false), guid, false);
                            Bundle b = new Bundle(relatedFragment.getArguments());
                            b.putInt(CardsFragment.BUNDLE_ID_PADDING_SIDES, getResources().getDimensionPixelSize(R.dimen.card_river_related_padding_sides));
                            relatedFragment.setArguments(b);
                            relatedContainer.replaceFragment(relatedFragment, false);
                        }
                    } else if (TAB_TAG_COMMENTS.equals(tabId)) {
                        BaseContainerFragment commentsContainer = (BaseContainerFragment) fm.findFragmentByTag(TAB_TAG_COMMENTS);
                        if (commentsContainer != null) {
                            ArticleCommentsFragment commentsFragment = ArticleCommentsFragment.newInstance(articleUrl);
                            commentsContainer.replaceFragment(commentsFragment, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the related and comments tabs, in that order, each with its own inflated indicator. The
     * change listener is set only after both tabs exist.
     */
    protected void addRelatedTabs(Bundle args) {
        if (mTabHost != null) {
            View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator_holo, mTabHost.getTabWidget(), false);
            ((TextView) tabIndicator.findViewById(android.R.id.title)).setText(R.string.article_tabname_related);

            mTabHost.addTab(mTabHost.newTabSpec(TAB_TAG_RELATED).setIndicator(tabIndicator), RelatedContainerFragment.class, null);
            tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator_holo, mTabHost.getTabWidget(), false);

            ((TextView) tabIndicator.findViewById(android.R.id.title)).setText(R.string.article_tabname_comments);
            mTabHost.addTab(mTabHost.newTabSpec(TAB_TAG_COMMENTS).setIndicator(tabIndicator), CommentsContainerFragment.class, null);

            mTabHost.setOnTabChangedListener(this);
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        // Update fragment for currently selected tab
        updateRelatedTabs(tabId);
        if (tabId == TAB_TAG_RELATED) {
            MetricHelper.trackEvent("EVENT: ArticleClicksRelatedStories", articleGuidUrl);
        } else if (tabId == TAB_TAG_COMMENTS) {
            MetricHelper.trackEvent("EVENT: ArticleClicksComments", articleGuidUrl);
        }
    }

    /**
     * The banner is placed at the bottom and starts hidden. The loader callbacks only log changes.
     */
    private void setupAds() {
        if (mAdBanner != null) {
            mAdBanner.setPlacement(Placement.BOTTOM);
            mAdBanner.setVisibility(View.GONE);
            String mAdControllerId = getString(R.string.article_ad_controller_id);
            mAOLAdLoader = new AOLAdLoader(this, mAdControllerId, null, mAdBanner, null, new AOLAdLoaderListener() {

                @Override
                public void onAdContainerLoaded(AOLAdView adView) {
                    Logger.d(TAG, "Showing " + adView.getPlacement().name() + " banner.");

                }

                @Override
                public void onAdContainerDisappeared(AOLAdView adView) {
                    Logger.d(TAG, "Hiding " + adView.getPlacement().name() + " banner.");

                }

                @Override
                public void onAdConfigurationUpdated(Manifest manifest) {
                    Logger.d(TAG, "New manfest obtained.");

                }
            });
        }
    }

    /**
     * Copies the guid of the row at mSelectedPageIndex into articleGuidUrl, and changes nothing if
     * there is no cursor or no row.
     */
    private void updateGUIURUL() {
        if (mPageAdapter != null) {
            Cursor cursor = mPageAdapter.getCursor();
            if (cursor != null) {
                if (cursor.moveToPosition(mSelectedPageIndex)) {
                    articleGuidUrl = cursor.getString(cursor.getColumnIndexOrThrow("guid"));
                }
            }
        }
    }

    // Mark the article as read in the database
    private void setArticleAsRead(Context context, long articleId) {
        // Runs synchronously on the calling thread. setFavorites calls it on every menu
        // preparation, so a page counts as read once its menu is prepared.
        String[] whereArgs = { articleId + "" };
        ContentValues values = new ContentValues();
        values.put("readarticle", true);
        context.getContentResolver().update(ArticleTableColumns.CONTENT_URI, values, "_id = ?", whereArgs);
    }

    /**
     * Static, so it keeps no reference to the activity. It opens the beacon URL, obtains the
     * response stream, and closes it without reading it. Errors are logged, and the request is
     * only made for its side effect on the server.
     */
    static class BeaconCallForRecommendedArticlesTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... urlString) {
            InputStream myInput = null;
            try {
                URL url = new URL(urlString[0]);
                myInput = url.openConnection().getInputStream();
            } catch (Exception e) {
                Logger.e("Exception:" + e.getMessage());
            } finally {
                try {
                    if (myInput != null) {
                        myInput.close();
                    }
                } catch (Exception e) {
                }
            }
            return null;
        }
    }

    /**
     * Pager fragments implement this so the activity can push a font size, in the same units
     * stored in preferences, to a page that is already built.
     */
    public interface OnTextSizeChanged {
        void notifyTextSizeChanged(int textSize);
    }
}
