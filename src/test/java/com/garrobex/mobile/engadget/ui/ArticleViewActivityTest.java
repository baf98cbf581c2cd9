/*
 * Drives the article reader the way a user reaches it. Each test builds the main screen, lets the
 * main looper run so the river fills, clicks a card, and builds a new ArticleViewActivity from the
 * intent that click recorded. The reader's visible texts are read through CardScreensTest's texts
 * helper, and the article's provider row through its column helper, which looks the row up by
 * guid. The current helper picks out the page the pager is showing. Calls to run between steps let
 * posted work and loads finish before anything is checked.
 */
package com.garrobex.mobile.engadget.ui;

import static com.garrobex.mobile.engadget.ui.CardScreensTest.card;
import static com.garrobex.mobile.engadget.ui.CardScreensTest.column;
import static com.garrobex.mobile.engadget.ui.CardScreensTest.run;
import static com.garrobex.mobile.engadget.ui.CardScreensTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.host.DeviceTestRunner;
import com.garrobex.mobile.engadget.host.StubServers;
import com.garrobex.mobile.engadget.ui.media.ArticleGalleryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.List;

/** The card generation's article reader, opened from the river on the rows a sync wrote, and the links in it. */
@RunWith(DeviceTestRunner.class)
public class ArticleViewActivityTest {

    /**
     * Guid of the laptop story; column looks rows up by this exact string to check its readarticle
     * and favouritearticle flags.
     */
    private static final String LAPTOP = "https://www.technews.example/2019/03/07/ferrite-modular-laptop-hands-on/";

    @Rule
    public final StubServers servers = new StubServers();

    /**
     * A tapped card opens its story among the river's: its rows, its slideshow (to the gallery), the related stories;
     * the star keeps it, the text size follows the seek bar, comments open over it and a swipe shows the next story,
     * which share then offers with its own link.
     */
    @Test
    public void readerShowsRowsRelatedFavouriteTextSizeCommentsAndSwipes() throws Exception {
        EngadgetActivity main = Robolectric.buildActivity(EngadgetActivity.class).setup().get();
        // The river needs time to fill; card throws an AssertionError if no laid-out card shows
        // the title yet.
        run(3);
        View card = card(main, "Hands-on with the Ferrite modular laptop");
        card.performClick();
        // Under Robolectric the click only records the started intent, so the test builds the
        // reader from it itself.
        Intent tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ArticleViewActivity article = Robolectric.buildActivity(ArticleViewActivity.class, tapped).setup().get();
        run(2);
        ViewPager pager = (ViewPager) article.findViewById(R.id.articleViewPager);
        // The pager opens on the tapped story's place in the river: kites is the river's first
        // card and the laptop its second, so the item is 1.
        assertEquals(1, pager.getCurrentItem());
        List<String> rows = texts(current(pager), 0);
        assertTrue(rows.contains("Hands-on with the Ferrite modular laptop"));
        assertTrue(rows.contains("By Jon Ellery, Mar 07th, 2019 6:30 PM"));
        // Opening the story sets its readarticle column to 1.
        assertEquals(1, column(LAPTOP, "readarticle"));

        ListView body = (ListView) current(pager).findViewById(android.R.id.list);
        // A ListView lays out only the rows in view, so each row is selected in turn, with a short
        // run, until the slideshow button exists or every row has been tried.
        for (int row = 0; body.findViewById(R.id.btn_slideshow_play) == null && row < body.getCount(); row++) {
            body.setSelection(row);
            run(0.2);
        }
        View slideshow = body.findViewById(R.id.btn_slideshow_play);
        // Jumping to the last row lays out the footer that holds the related stories.
        body.setSelection(body.getCount() - 1);
        run(0.5);
        List<String> footer = texts(body, 0);
        // Id 0 means any text view, so the footer heading is found among all shown texts; the
        // second check needs at least one related card title.
        assertTrue(footer.toString(), footer.contains("Related stories") && texts(body, R.id.text_card_title).size() > 0);
        slideshow.performClick();
        Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ArticleGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(Arrays.asList("https://images.newsapp.example/slide-1.png", "https://images.newsapp.example/slide-2.png",
                "https://images.newsapp.example/slide-3.png"), gallery.getStringArrayListExtra("EXTRA_GALLERY_LIST"));

        // The toolbar's menu supplies the item, and the activity's own handler is called with it
        // directly.
        Menu menu = ((Toolbar) article.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
        article.onOptionsItemSelected(menu.findItem(R.id.menu_favorites));
        run(0.5);
        assertEquals(1, column(LAPTOP, "favouritearticle"));

        shadowOf(article).clickMenuItem(R.id.menu_fontsize);
        SeekBar seekBar = (SeekBar) article.getWindow().getDecorView().findViewById(R.id.font_seekbar);
        // One right step on the seek bar raises the size by one, so the stored preference becomes
        // 15; the 14 in the call is only the fallback if the key is missing.
        seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        run(0.5);
        assertEquals(15, PreferenceManager.getDefaultSharedPreferences(article).getInt("prefTextSize", 14));

        shadowOf(article).clickMenuItem(R.id.menu_comments);
        run(1);
        WebView comments = (WebView) article.findViewById(R.id.article_comments);
        assertTrue(shadowOf(comments).getLastLoadedUrl().contains("ferrite-modular-laptop-hands-on"));

        // Passing false skips the smooth scroll; item 2 is the next story in river order, the
        // phone review.
        pager.setCurrentItem(2, false);
        run(1);
        assertTrue(texts(current(pager), 0).contains("Lumen Phone 3 review: a great screen let down by its battery"));
        // The share provider's chooser model is reached by reflection through its static get with
        // the default history file name, and its intent holds what share would send: the title, a
        // space, then the link.
        Object shared = ReflectionHelpers.callStaticMethod(Class.forName("android.support.v7.widget.ActivityChooserModel"),
                "get", ClassParameter.from(Context.class, article),
                ClassParameter.from(String.class, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME));
        assertEquals("Lumen Phone 3 review: a great screen let down by its battery "
                + "https://www.technews.example/2019/03/06/lumen-phone-3-review/",
                ((Intent) ReflectionHelpers.callInstanceMethod(shared, "getIntent")).getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The byline's author link opens the river of that author's posts. */
    @Test
    public void authorLinkOpensTheFilteredRiver() throws Exception {
        EngadgetActivity main = Robolectric.buildActivity(EngadgetActivity.class).setup().get();
        run(3);
        card(main, "Hands-on with the Ferrite modular laptop").performClick();
        ArticleViewActivity article = Robolectric.buildActivity(ArticleViewActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        run(2);
        // Keeps the last touchable text view whose text starts with "By ", or null if there is
        // none.
        TextView byline = null;
        for (View row : current((ViewPager) article.findViewById(R.id.articleViewPager)).getTouchables()) {
            byline = row instanceof TextView && ((TextView) row).getText().toString().startsWith("By ") ? (TextView) row : byline;
        }
        // The first link span in the byline is clicked; it starts a view intent that is then fed
        // to LinksHandlerActivity, which starts the filtered river.
        URLSpan[] links = ((Spanned) byline.getText()).getSpans(0, byline.length(), URLSpan.class);
        links[0].onClick(byline);
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(LinksHandlerActivity.class, link).setup();
        Intent filtered = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("Jon Ellery", filtered.getStringExtra("author"));

        FilteredRiverActivity river = Robolectric.buildActivity(FilteredRiverActivity.class, filtered).setup().get();
        run(2);
        // Only one synced post carries this author, so the filtered river shows exactly one card.
        assertEquals(Arrays.asList("Hands-on with the Ferrite modular laptop"),
                texts(river.findViewById(R.id.staggeredCardView), R.id.text_card_title));
    }

    /** The page the pager shows. */
    static View current(ViewPager pager) {
        // A pager child's index need not match its item, so the position kept in its layout params
        // is compared with the current item instead.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if ((int) ReflectionHelpers.getField(page.getLayoutParams(), "position") == pager.getCurrentItem()) {
                return page;
            }
        }
        // Reached only when no child carries the current item's position.
        throw new AssertionError("no page shown");
    }
}
