/*
 * Checks that the app starts the way the platform would start it. The Application created is the
 * manifest's class, exactly one activity answers the launcher intent, and that activity shows
 * three tabs. The tabs are backed by the latest feed, my news and saved articles fragments, in
 * that order.
 */
package com.garrobex.mobile.engadget.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.design.widget.TabLayout;

import com.garrobex.mobile.engadget.EngadgetApplication;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.fragments.LatestFeedFragment;
import com.garrobex.mobile.engadget.fragments.MyNewsTabsFragment;
import com.garrobex.mobile.engadget.fragments.SavedArticlesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Android creates the manifest's Application, then the one launcher activity, which shows three tabs. */
    @Test
    public void startsAsAndroidDoesWithThreeTabs() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof EngadgetApplication);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Asks the package manager which activities match, as a launcher does.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // Exactly one activity must answer; any other count fails here.
        assertEquals(1, found.size());
        assertEquals(MainActivity.class.getName(), found.get(0).activityInfo.name);

        // Built with the launcher intent itself, as the platform would do.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertTrue(page(activity, 0) instanceof LatestFeedFragment);
        assertTrue(page(activity, 1) instanceof MyNewsTabsFragment);
        assertTrue(page(activity, 2) instanceof SavedArticlesFragment);
    }

    private static Object page(MainActivity activity, int position) {
        // This is the tag FragmentPagerAdapter gives each page: "android:switcher:", the pager's
        // id and the position. The lookup finds the page only once the pager has added it.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }
}
