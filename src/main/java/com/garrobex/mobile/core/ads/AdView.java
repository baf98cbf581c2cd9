package com.garrobex.mobile.core.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the maker's banner ad view (no ad server here): a 50 dp strip that shows the word
 * "Ad" for the placement it was made for.
 */
public class AdView extends FrameLayout {

	private String identifier;
	private String position;
	private View scroll;

	public AdView(Context context, String identifier, String position) {
		super(context);
		this.identifier = identifier;
		this.position = position;
		init(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
		setMinimumHeight(height);
		setBackgroundColor(Color.DKGRAY);
		TextView label = new TextView(context);
		label.setText("Ad");
		label.setTextColor(Color.WHITE);
		label.setGravity(Gravity.CENTER);
		addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, height));
		setContentDescription("Ad" + (identifier == null ? "" : " " + identifier + " " + position));
	}

	/**
	 * The scrolling content this banner sits under.
	 */
	public void setScroll(View scroll) {
		this.scroll = scroll;
	}
}
