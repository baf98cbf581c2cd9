/*
 * Checks the rules under the card screens without tapping cards. The linked helper feeds a view
 * intent to LinksHandlerActivity and returns the activity it started next; the titles helper runs
 * a filter's where clause, arguments and sort order straight against the articles provider. The
 * filter checks need rows, so the first test requests a manual sync and polls until it is no
 * longer active. The pager test swaps a TopicsFragment into the main screen's content frame and
 * reads the pager's titles and card texts.
 */
package com.garrobex.mobile.engadget.ui;

import static com.garrobex.mobile.engadget.ui.CardScreensTest.run;
import static com.garrobex.mobile.engadget.ui.CardScreensTest.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.view.ViewPager;

import com.garrobex.mobile.engadget.EngadgetApplication;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.contentprovider.ArticleTableColumns;
import com.garrobex.mobile.engadget.contentsyncadapter.SyncHelper;
import com.garrobex.mobile.engadget.filter.ArticleFilter;
import com.garrobex.mobile.engadget.filter.AuthorFilter;
import com.garrobex.mobile.engadget.filter.TagFilter;
import com.garrobex.mobile.engadget.filter.Topic;
import com.garrobex.mobile.engadget.host.DeviceTestRunner;
import com.garrobex.mobile.engadget.host.StubServers;
import com.garrobex.mobile.engadget.ui.navigation.EditionsUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the card screens rest on: link routing, the filters' selections, the topics pager. */
@RunWith(DeviceTestRunner.class)
public class CardRulesTest {

    @Rule
    public final StubServers servers = new StubServers();

    /**
     * An app link opens the river filtered on its kind and value, any other link the browser; an author and a tag
     * (either case) select the synced rows that carry them, newest first.
     */
    @Test
    public void linksRouteAndFiltersSelectTheSyncedRows() throws Exception {
        // The app scheme's path picks the extra: the first segment is its key and the second its
        // value, URL-decoded, so Mara%20Quint arrives as "Mara Quint".
        assertEquals("Gear", linked("aol://engadget.com/filedunder/Gear").getStringExtra("filedunder"));
        assertEquals("Mara Quint", linked("aol://engadget.com/author/Mara%20Quint").getStringExtra("author"));
        // A link outside the app scheme comes back as a plain view intent carrying the same
        // address.
        Intent web = linked("https://www.technews.example/tag/science/");
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.technews.example/tag/science/", web.getDataString());

        SyncHelper.requestManualSync(EngadgetApplication.getSyncAccount(), EditionsUtil.getHomeNavItem());
        // The loop runs the main looper in 0.2 s steps until no sync is active for the account on
        // the provider's authority; it has no cap.
        while (ContentResolver.isSyncActive(EngadgetApplication.getSyncAccount(), ArticleTableColumns.CONTENT_URI.getAuthority())) {
            run(0.2);
        }
        // Two synced rows carry this author, in the order the filter's sort gives them.
        assertEquals(Arrays.asList("Lumen Phone 3 review: a great screen let down by its battery",
                "Arcwave ANC headphones review: quiet, light and long-lasting"), titles(new AuthorFilter("Priya Dalton")));
        // Tag matching ignores case: both spellings select the same rows.
        assertEquals(titles(new TagFilter("Gaming")), titles(new TagFilter("gaming")));
        assertEquals(Arrays.asList("The co-op games worth playing this spring"), titles(new TagFilter("Gaming")));
    }

    /** The topics pager has a page for each topic, titled with its name, showing the river of its filter. */
    @Test
    public void topicsPagerShowsEachTopicsRiver() throws Exception {
        EngadgetActivity main = Robolectric.buildActivity(EngadgetActivity.class).setup().get();
        run(3);
        // Page titles follow the order of this array, so Reviews is page 0 and Gaming page 1.
        TopicsFragment topics = TopicsFragment.newInstance(new Topic[] {new Topic("Reviews", new TagFilter("Reviews")),
                new Topic("Gaming", new TagFilter("Gaming"))});
        // commitNow runs the transaction at once, so the fragment's pager exists when run starts.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, topics).commitNow();
        run(2);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager_topics);
        assertEquals("Reviews", pager.getAdapter().getPageTitle(0));
        assertEquals("Gaming", pager.getAdapter().getPageTitle(1));
        // texts walks every page the pager holds as a child, so both topics' titles appear:
        // Reviews' two, then Gaming's one.
        assertEquals(Arrays.asList("Lumen Phone 3 review: a great screen let down by its battery",
                "Arcwave ANC headphones review: quiet, light and long-lasting", "The co-op games worth playing this spring"),
                texts(pager, R.id.text_card_title));
    }

    private static Intent linked(String link) {
        // The handler only starts another activity; the intent it started is read back from the
        // application shadow.
        Robolectric.buildActivity(LinksHandlerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static List<String> titles(ArticleFilter filter) {
        List<String> titles = new ArrayList<>();
        // The filter supplies the where clause, its arguments and the sort order; only the title
        // column is fetched.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ArticleTableColumns.CONTENT_URI,
                new String[] {"title"}, filter.getWhere(), filter.getWhereArgs(), filter.getSortOrder())) {
            while (c.moveToNext()) {
                titles.add(c.getString(0));
            }
        }
        return titles;
    }
}
