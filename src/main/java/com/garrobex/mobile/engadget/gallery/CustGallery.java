package com.garrobex.mobile.engadget.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery for full-size pictures (the featured carousel and the photo gallery): a fling moves one
 * picture at a time instead of scrolling through several.
 */
@SuppressWarnings("deprecation")
public class CustGallery extends Gallery {

	public CustGallery(Context context) {
		super(context);
	}

	public CustGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null || e2 == null) {
			return false;
		}
		int key = e2.getX() > e1.getX() ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		onKeyDown(key, null);
		return true;
	}
}
