package com.garrobex.mobile.engadget.storyview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * ViewFlipper that holds the two story WebViews. Some platform versions throw
 * IllegalArgumentException from ViewFlipper.onDetachedFromWindow when its receiver is already
 * gone; that is caught here and the flipping is stopped instead.
 */
public class FixedViewFlipper extends ViewFlipper {

	public FixedViewFlipper(Context context) {
		super(context);
	}

	public FixedViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDetachedFromWindow() {
		try {
			super.onDetachedFromWindow();
		} catch (IllegalArgumentException e) {
			stopFlipping();
		}
	}
}
