/*
 * Checks the Saved tab of MainActivity against the stub servers. Articles bookmarked from
 * ArticleActivity are listed, and unbookmarking removes one after a pause and resume. With nothing
 * saved, an empty state appears whose tap returns the pager to Home. The helpers open an article
 * and bookmark it through its options menu, find the Saved page's list by fragment tag, and wait
 * on the main looper for rows to load.
 */
package com.garrobex.mobile.engadget.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.activities.ArticleActivity;
import com.garrobex.mobile.engadget.activities.MainActivity;
import com.garrobex.mobile.engadget.host.StubServers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class SavedArticlesFragmentTest {

    @Rule
    public final StubServers servers = new StubServers();

    /** The articles bookmarked on their screens are listed in the Saved tab, newest first, until unbookmarked. */
    @Test
    public void listsTheBookmarkedArticles() throws Exception {
        // The kites activity is kept so the same menu item can be selected again later to remove
        // its bookmark.
        ArticleActivity kites = bookmark(1001);
        bookmark(1003);

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView saved = savedList(main.get());
        waitFor(saved, 2);
        assertEquals("Solar kites keep a remote weather station running through winter", title(saved, 0));
        assertEquals("Lumen Phone 3 review: a great screen let down by its battery", title(saved, 1));

        kites.onOptionsItemSelected(new RoboMenuItem(R.id.action_bookmark));
        // The test uses a pause and resume to make the Saved list pick up the change.
        main.pause().resume();
        waitFor(saved, 1);
        assertEquals(1, saved.getAdapter().getItemCount());
    }

    /** With nothing saved the tab shows its empty state, whose tap goes to Home. */
    @Test
    public void withNothingSavedTheEmptyStateLeadsHome() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // Position 2 of the pager is the Saved tab, the same index savedList uses in its tag.
        pager.setCurrentItem(2);
        View empty = main.findViewById(R.id.saved_empty_layout);
        for (int i = 0; i < 200 && empty.getVisibility() != View.VISIBLE; i++) {
            settle();
        }
        assertEquals(View.VISIBLE, empty.getVisibility());

        main.findViewById(R.id.start_exploring_text).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    private static ArticleActivity bookmark(int id) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class).putExtra("article_id", id);
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
        // Waits until the title is filled, which shows the article has loaded, before bookmarking
        // it.
        for (int i = 0; i < 200 && ((TextView) article.findViewById(R.id.title)).getText().length() == 0; i++) {
            settle();
        }
        article.onOptionsItemSelected(new RoboMenuItem(R.id.action_bookmark));
        return article;
    }

    private static RecyclerView savedList(MainActivity main) {
        // FragmentPagerAdapter tags each page "android:switcher:" plus the pager id and position,
        // here 2.
        View page = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2").getView();
        return (RecyclerView) page.findViewById(R.id.posts_recycler);
    }

    private static void waitFor(RecyclerView list, int rows) throws InterruptedException {
        // Runs up to 200 rounds of settle until the adapter exists and has exactly rows items; it
        // asserts nothing, so the caller's later checks catch a count never reached.
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getItemCount() != rows); i++) {
            settle();
        }
        settle();
    }

    private static String title(RecyclerView list, int row) {
        // Row is a child index, which matches the adapter position only while the list is
        // unscrolled.
        return ((TextView) list.getChildAt(row).findViewById(R.id.post_title)).getText().toString();
    }

    private static void settle() throws InterruptedException {
        // Idles, sleeps 25 ms and idles again, so work handed back to the main thread during the
        // sleep also runs.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(25);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
