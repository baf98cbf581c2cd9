package com.garrobex.mobile.core.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Stand-in for the maker's ad SDK list wrapper: it holds the bottom move-to-content slot that a
 * list screen detaches and adds as its list footer.
 */
public class AdListContainer extends LinearLayout {

	private AdMoveToContentContainer bottom;

	public AdListContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		bottom = new AdMoveToContentContainer(context);
		addView(bottom);
	}

	public AdMoveToContentContainer detachBottomMoveToContentContainer() {
		if (bottom.getParent() == this) {
			removeView(bottom);
		}
		return bottom;
	}
}
