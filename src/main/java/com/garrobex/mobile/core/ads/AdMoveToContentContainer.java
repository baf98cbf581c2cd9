package com.garrobex.mobile.core.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the maker's ad SDK slot at the end of a screen's content, named by its tag (for
 * example "articleList.tableFooter"). With no ad server it stays empty.
 */
public class AdMoveToContentContainer extends FrameLayout {

	public AdMoveToContentContainer(Context context) {
		super(context);
	}

	public AdMoveToContentContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
