/*
 * Shows a river of cards limited by one filter taken from the launching intent's extras, hosted in
 * a CardsFragment placed into the layout's container. onCreate sets the layout, enables the up
 * button, then builds the filter and commits the fragment.
 */
package com.garrobex.mobile.engadget.ui;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.filter.ArticleFilter;
import com.garrobex.mobile.engadget.filter.AuthorFilter;
import com.garrobex.mobile.engadget.filter.FiledUnderFilter;
import com.garrobex.mobile.engadget.filter.SourceFilter;
import com.garrobex.mobile.engadget.filter.TagFilter;
import com.garrobex.mobile.engadget.ui.cards.CardsFragment;

public class FilteredRiverActivity extends EngadgetBaseActivity {

	private String filterAuthor = null;
	private String filterTag = null;
	private String filterSource = null;
	private String filterFiledUnder = null;
	private CardsFragment mCardFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filtered_river);
		setUpActionBar();
		initFilter();

	}

	private void initFilter() {

        filterAuthor = getIntent().getStringExtra("author");
        filterTag = getIntent().getStringExtra("tag");
        filterSource = getIntent().getStringExtra("source");
        filterFiledUnder = getIntent().getStringExtra("filedunder");

		// Only the first non-null extra among author, tag, source and filedunder, in that order,
		// picks the filter; when none is present the filter stays null and the fragment receives
		// no filter.
		ArticleFilter filter = null;

        if (filterAuthor != null) {
            filter = new AuthorFilter(filterAuthor);
        }
        else if (filterTag != null) {
            filter = new TagFilter(filterTag);
        }
        else if (filterSource != null) {
            filter = new SourceFilter(filterSource);
        }
        else if (filterFiledUnder != null) {
            filter = new FiledUnderFilter(filterFiledUnder);
        }
		
        mCardFragment = CardsFragment.newInstance(null, filter, null, false);

		// replace removes any fragment already held in the container before adding this one.
		getSupportFragmentManager().beginTransaction().replace(R.id.container_filter_river, mCardFragment).commit();
	}

	@TargetApi(14)
	protected ActionBar setUpActionBar() {
		ActionBar actionBar = getSupportActionBar();
		// Shows the up arrow on the action bar.
		actionBar.setDisplayHomeAsUpEnabled(true);

		return actionBar;
	}

	@Override
	public void finish() {
		super.finish();
		// Applied after super.finish so the closing transition uses the hold and slide_right_out
		// animations instead of the defaults.
		overridePendingTransition(R.anim.hold, R.anim.slide_right_out);
	}
}
