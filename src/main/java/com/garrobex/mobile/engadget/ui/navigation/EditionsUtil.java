/*
 * Defines the US and UK editions and their menu items as static constants, resolving feed strings
 * from the application context when the class loads, and builds the navigation drawer's item list
 * from them. The home edition id comes from shared preferences. getNavigationMenuItems puts that
 * edition's items first, then a separator, then every other edition's items, and caches the result
 * for the life of the process. getHomeNavItem and findNavItem search that cached list and fall
 * back to US_HOME, while edition lookups go through a lazily filled id-to-edition map.
 */
package com.garrobex.mobile.engadget.ui.navigation;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.garrobex.mobile.engadget.EngadgetApplication;
import com.garrobex.mobile.engadget.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditionsUtil {
    public static final int EDITION_US = 0;
    public static final int EDITION_UK = 1;

    public static final int NAV_ITEM_US_HOME = 0;
    public static final int NAV_ITEM_US_MOST_POPULAR = 1;
    public static final int NAV_ITEM_US_REVIEWS = 2;
    public static final int NAV_ITEM_US_MOBILE = 3;
    public static final int NAV_ITEM_US_VIDEOS = 4;
    public static final int NAV_ITEM_US_PODCASTS = 5;
    public static final int NAV_ITEM_US_ENGADGET_SHOW = 6;
    public static final int NAV_ITEM_UK_HOME = 7;
    public static final int NAV_ITEM_RECOMMENDED = 8;

    /**
     * This is read during static initialization, so the application context must already be
     * available before this class is first touched, or none of the constants below can be built.
     */
    private static Context appContext = EngadgetApplication.getAppContext();

    private static final NavigationMenuItem US_HOME = new NavigationMenuItem(NAV_ITEM_US_HOME, 0, R.drawable.ic_acbar_logofull, R.drawable.ic_acbar_logofull, null, appContext.getString(R.string.feed_us_sid));
    private static final NavigationMenuItem US_MOST_POPULAR = new NavigationMenuItem(NAV_ITEM_US_MOST_POPULAR, R.string.nav_item_most_popular,  0, R.drawable.ic_acbar_logofull, null, appContext.getString(R.string.feed_us_most_popular));
    private static final NavigationMenuItem US_REVIEWS = new NavigationMenuItem(NAV_ITEM_US_REVIEWS, R.string.nav_item_reviews, 0, R.drawable.ic_acbar_logofull, "Review", appContext.getString(R.string.feed_us_reviews));
    private static final NavigationMenuItem US_MOBILE = new NavigationMenuItem(NAV_ITEM_US_MOBILE, R.string.nav_item_mobile, 0, R.drawable.ic_acbar_logofull, "Mobile", appContext.getString(R.string.feed_us_mobile));
    private static final NavigationMenuItem US_VIDEOS = new NavigationMenuItem(NAV_ITEM_US_VIDEOS, R.string.nav_item_videos, 0, R.drawable.ic_acbar_logofull, "Video", appContext.getString(R.string.feed_us_videos));
    private static final NavigationMenuItem US_PODCASTS = new NavigationMenuItem(NAV_ITEM_US_PODCASTS, R.string.nav_item_podcasts, 0, R.drawable.ic_acbar_logofull, "Podcast", appContext.getString(R.string.feed_us_podcasts));
    private static final NavigationMenuItem US_ENGADGET_SHOW = new NavigationMenuItem(NAV_ITEM_US_ENGADGET_SHOW, R.string.nav_item_engadget_show, 0, R.drawable.ic_acbar_logofull, "Engadget Show", appContext.getString(R.string.feed_us_engadget_show));
    private static final NavigationMenuItem UK_HOME = new NavigationMenuItem(NAV_ITEM_UK_HOME, R.string.edition_uk_title, R.drawable.ico_flag_uk, R.drawable.ic_acbar_logofull_uk, null, appContext.getString(R.string.feed_uk_sid));

    private static final NavigationMenuItem RECOMMENDED = new NavigationMenuItem(NAV_ITEM_RECOMMENDED, R.string.nav_item_recommended,  0, R.drawable.ic_acbar_logofull, null, appContext.getString(R.string.feed_engadget_recommended));

    private static final String DL_FEED_US = appContext.getString(R.string.feed_dl_us);
    /**
     * Array order is menu order; the first entry is the one that later receives the edition's menu
     * title and icon.
     */
    private static final EditionItem US_EDITION = new EditionItem(
        EDITION_US, R.string.edition_us_title, R.string.nav_item_home, R.drawable.ico_home_blue, R.drawable.ic_acbar_logofull, DL_FEED_US,
        new NavigationMenuItem[] {
            US_HOME,
            US_MOST_POPULAR,
            US_REVIEWS,
            RECOMMENDED,
            US_MOBILE,
            US_VIDEOS,
            US_PODCASTS,
            US_ENGADGET_SHOW
        }
    );

    private static final String DL_FEED_UK = appContext.getString(R.string.feed_dl_uk);
    private static final EditionItem UK_EDITION = new EditionItem(
        EDITION_UK, R.string.edition_uk_title, R.string.nav_item_home, R.drawable.ico_flag_uk, R.drawable.ic_acbar_logofull_uk, DL_FEED_UK,
        new NavigationMenuItem[] { UK_HOME }
    );

    /**
     * Both caches are filled lazily on first use and are never cleared or synchronized.
     */
    private static HashMap<Integer, EditionItem> mEditionMap;
    private static List<BaseNavigationMenuItem> mNavItems;

    /**
     * With home edition US the result has ten entries: US_HOME relabelled with nav_item_home and
     * ico_home_blue, the seven other US items, a separator, then UK_HOME. With home edition UK it
     * is UK_HOME relabelled, a separator, then the eight US items.
     */
    public static List<BaseNavigationMenuItem> getNavigationMenuItems() {
        if (mNavItems == null) {
            // The list is built only once, so a later change to the start-edition preference does
            // not rebuild it.
            mNavItems = new ArrayList<BaseNavigationMenuItem>();

            int homeEditionId = getHomeEditionId();

            // home edition items
            EditionItem homeEdition = getEdition(homeEditionId);
            if (homeEdition != null) {
                boolean first = true;
                for (NavigationMenuItem n : homeEdition.getNavMenuItems()) {
                    // The items are the shared static constants, so this overwrites the title and
                    // icon on the constant itself, and every later reader such as findNavItem sees
                    // the change.
                    if (first) {
                        first = false;

                        // must copy the header item info from edition to first navigation item
                        n.setTitleRes(homeEdition.getNavMenuTitleRes());
                        n.setIconRes(homeEdition.getNavMenuIconRes());
                    }

                    mNavItems.add(n);
                }
            }

            // separator
            mNavItems.add(new NavigationMenuHeaderItem());

            // add other editions items, excluding home item which should be already added
            for (int editionId : getEditionMap().keySet()) {
                // Iteration follows HashMap key order, which HashMap does not guarantee.
                if (editionId != homeEditionId) {
                    EditionItem edition = getEdition(editionId);

                    // The id came from the map's own keys, so this lookup cannot miss.
                    mNavItems.addAll(Arrays.asList(edition.getNavMenuItems()));
                }
            }
        }

        return mNavItems;
    }

    /**
     * The preference is stored as a string. A null or empty value falls back to EDITION_US, while
     * a non-numeric value makes Integer.parseInt throw NumberFormatException.
     */
    public static int getHomeEditionId() {
        Context context = EngadgetApplication.getAppContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String homeEditionStr = prefs.getString(context.getString(R.string.prefEditionAtStartKey), context.getString(R.string.prefEditionAtStartDefault));
        int homeEditionId = EDITION_US;
        if (homeEditionStr != null && !homeEditionStr.isEmpty())
             homeEditionId = Integer.parseInt(homeEditionStr);

        return homeEditionId;
    }

    /**
     * Works in three tiers: the first entry of the built list if it is a NavigationMenuItem (a
     * separator there is passed over), then the home edition's own first item, then US_HOME.
     */
    public static NavigationMenuItem getHomeNavItem() {
        NavigationMenuItem homeNavItem = null;

        List<BaseNavigationMenuItem> navItems = getNavigationMenuItems();
        if (navItems != null && !navItems.isEmpty()) {
            BaseNavigationMenuItem item = navItems.get(0);
            if (item != null && item instanceof NavigationMenuItem)
                homeNavItem = (NavigationMenuItem) item;
        }

        // error handling in case navigation menu items have not been built,
        // get home nav item from home edition
        if (homeNavItem == null) {
            // This tier looks the edition up again from the current preference, which can differ
            // from the one the cached list was built with.
            NavigationMenuItem[] editionItems = getEdition(getHomeEditionId()).getNavMenuItems();
            if (editionItems != null && editionItems.length > 0) {
                homeNavItem = editionItems[0];
            }
        }

        // last resort, hardcode home item to US home item
        if (homeNavItem == null)
            homeNavItem = US_HOME;

        return homeNavItem;
    }

    /**
     * Scans the cached list linearly, comparing ids and skipping separators; an unknown id such as
     * 99 returns US_HOME rather than null.
     */
    public static NavigationMenuItem findNavItem(int navItemId) {
        NavigationMenuItem foundItem = null;

        List<BaseNavigationMenuItem> navItems = getNavigationMenuItems();
        if (navItems != null) {
            for (BaseNavigationMenuItem navItem : navItems) {
                if (navItem != null && navItem instanceof NavigationMenuItem) {
                    NavigationMenuItem item = (NavigationMenuItem) navItem;

                    if (navItemId == item.getId()) {
                        foundItem = item;
                        break;
                    }
                }
            }
        }

        // last resort, hardcode nav item to US home item
        if (foundItem == null)
            foundItem = US_HOME;

        return foundItem;
    }

    /**
     * Only the ids put here are editions; getEdition returns null for any other id.
     */
    private static Map<Integer, EditionItem> getEditionMap() {
        if (mEditionMap == null) {
            mEditionMap = new HashMap<Integer, EditionItem>();
            mEditionMap.put(EDITION_US, US_EDITION);
            mEditionMap.put(EDITION_UK, UK_EDITION);
        }

        return mEditionMap;
    }

    /**
     * Returns the map's live values view, in HashMap order.
     */
    public static Collection<EditionItem> getEditionItems() {
        return getEditionMap().values();
    }

    public static EditionItem getEdition(int editionId) {
        return getEditionMap().get(editionId);
    }

    public static EditionItem getHomeEdition() {
        return getEdition(getHomeEditionId());
    }

    /**
     * True only for a non-empty feed string; relies on the preference naming an edition that
     * exists in the map.
     */
    public static boolean hasHomeDlFeed() {
        EditionItem ed = getHomeEdition();
        String dlFeed = ed.getDlFeed();

        return dlFeed != null && !dlFeed.isEmpty();
    }
}
