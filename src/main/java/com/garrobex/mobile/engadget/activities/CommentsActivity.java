/*
 * Shows a comments screen for one item. onCreate sets up the toolbar with an up arrow, then
 * setUpSpotIm adds a ConversationView, built from the launching intent's "id" string extra, to the
 * comments container.
 */
package com.garrobex.mobile.engadget.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;

import com.garrobex.mobile.engadget.R;

import im.spot.sdk.ConversationView;

public class CommentsActivity extends BaseActivity {
	private LinearLayout comments_layout;
	private Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comments);

		comments_layout = (LinearLayout) findViewById(R.id.comments_layout);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("Comments");
		setToolbarTypeface(toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setUpSpotIm();
	}

	private void setUpSpotIm() {
		// If the intent has no "id" extra, getStringExtra returns null and that null goes straight
		// to the ConversationView constructor.
		comments_layout.addView(new ConversationView(this, getIntent().getStringExtra("id")));
	}
}
