package com.garrobex.mobile.engadget.gallery;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;

import com.garrobex.mobile.engadget.Engadget;

/**
 * Tablet form of the thumbnail screen, started by GalleryTabletView: themed for the current
 * channel, with the gallery title in the action bar and Up going back to the gallery.
 */
public class ThumbNailTabletView extends ThumbNailView {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(((Engadget) getApplication()).getCurrentTheme());
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle(getIntent().getStringExtra("galleryTitle"));
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
