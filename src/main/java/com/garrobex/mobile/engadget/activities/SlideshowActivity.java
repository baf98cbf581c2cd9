/*
 * Full-screen slideshow that pages through the SlideshowItem list passed in the launching intent
 * under SLIDESHOW_ITEMS. The nested pager adapter builds one SlideshowItemFragment per item and
 * shares the activity's list. On each page selection the toolbar title shows the one-based
 * position out of the total, and an indicator view widens in proportion to that position.
 */
package com.garrobex.mobile.engadget.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.fragments.SlideshowItemFragment;
import com.garrobex.mobile.engadget.models.SlideshowItem;
import com.garrobex.mobile.engadget.utils.MetricsHelper;

import java.util.List;

public class SlideshowActivity extends AppCompatActivity {

    /**
     * Intent extra key; its value must be a parcelable ArrayList of SlideshowItem.
     */
    public static final String SLIDESHOW_ITEMS = "slideshow_items";

    private List<SlideshowItem> mItems;
    private ViewPager view_pager;
    private TextView toolbar_title;
    private ImageButton close_button;
    private View scroll_indicator;

    private SlideshowPagerAdapter mSlideshowPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slideshow);

        view_pager = (ViewPager)findViewById(R.id.pager);
        toolbar_title = (TextView)findViewById(R.id.toolbar_title);
        close_button = (ImageButton)findViewById(R.id.close_button);
        scroll_indicator = findViewById(R.id.scroll_indicator);

        // The list must be present and non-empty: its size drives the title and is the divisor in
        // updateScrollIndicator.
        mItems = getIntent().getParcelableArrayListExtra(SLIDESHOW_ITEMS);

        mSlideshowPagerAdapter = new SlideshowPagerAdapter(getSupportFragmentManager(), mItems);
        view_pager.setAdapter(mSlideshowPagerAdapter);

        //set initial toolbar_title
        toolbar_title.setText("1 of " + mItems.size());
        // Page one shows first, so the indicator starts at one page's width.
        updateScrollIndicator(1);

        view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position is zero-based; adding one gives both the displayed page number and the
                // indicator multiplier.
                toolbar_title.setText((position + 1) + " of " + mItems.size());
                updateScrollIndicator(position + 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MetricsHelper.trackPageView("SCREEN: Gallery", null);
    }

    private void updateScrollIndicator(int pagePosition){

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Rounding each page's share up makes the last page reach at least the full screen width.
        // For example, with 1080 px and 7 items, ceil(154.3) gives 155 px per page, so page 7
        // gives 1085 px.
        int progressPerPage = (int)Math.ceil((double) screenWidth/mItems.size());
        int indicatorWidth  = progressPerPage * pagePosition;

        scroll_indicator.getLayoutParams().width = indicatorWidth;
        // Changing the params width alone does not re-measure the view; requestLayout applies it.
        scroll_indicator.requestLayout();
    }


    /**
     * FragmentStatePagerAdapter keeps only nearby page fragments and saves the state of the
     * others. A page may therefore be rebuilt through getItem when the user swipes back to it.
     */
    public class SlideshowPagerAdapter extends FragmentStatePagerAdapter {
        List<SlideshowItem> items;

        public SlideshowPagerAdapter(FragmentManager fm, List<SlideshowItem> items) {
            super(fm);
            this.items = items;
        }

        @Override
        public Fragment getItem(int position) {
            return SlideshowItemFragment.newInstance(items.get(position));
        }

        @Override
        public int getCount() {
            return items.size();
        }
    }
}
