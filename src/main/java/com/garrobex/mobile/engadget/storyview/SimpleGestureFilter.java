/*
 * The activity must forward its touch events to onTouchEvent, which feeds the GestureDetector. The
 * detector then calls onFling and onDoubleTap here, and these report to the listener given at
 * construction.
 */
package com.garrobex.mobile.engadget.storyview;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns the touch events an activity passes on into swipes and double taps. Directions: 1 up,
 * 2 down, 3 left (finger moves right to left, next story), 4 right (previous story).
 */
public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener {

	public static final int SWIPE_UP = 1;
	public static final int SWIPE_DOWN = 2;
	public static final int SWIPE_LEFT = 3;
	public static final int SWIPE_RIGHT = 4;

	/**
	 * Distances are in pixels and velocities in pixels per second, as GestureDetector reports
	 * them.
	 */
	private static final int SWIPE_MIN_DISTANCE = 100;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_MIN_VELOCITY = 100;

	private final SimpleGestureListener listener;
	private final GestureDetector detector;

	public SimpleGestureFilter(Activity context, SimpleGestureListener sgl) {
		this.listener = sgl;
		this.detector = new GestureDetector(context, this);
	}

	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Without both events there is no start point to measure from.
		if (e1 == null || e2 == null) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();

		// Horizontal is tested first. For example, a fling with dx -150, dy 40 and velocityX -500
		// passes (40 < 250, 150 > 100, 500 > 100) and reports SWIPE_LEFT.
		if (Math.abs(dy) < SWIPE_MAX_OFF_PATH && Math.abs(dx) > SWIPE_MIN_DISTANCE
				&& Math.abs(velocityX) > SWIPE_MIN_VELOCITY) {
			listener.onSwipe(dx < 0 ? SWIPE_LEFT : SWIPE_RIGHT);
			return true;
		}
		if (Math.abs(dx) < SWIPE_MAX_OFF_PATH && Math.abs(dy) > SWIPE_MIN_DISTANCE
				&& Math.abs(velocityY) > SWIPE_MIN_VELOCITY) {
			listener.onSwipe(dy < 0 ? SWIPE_UP : SWIPE_DOWN);
			return true;
		}
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		listener.onDoubleTap();
		// Returning false leaves the double tap unconsumed.
		return false;
	}

	public interface SimpleGestureListener {
		void onSwipe(int direction);

		/**
		 * An empty default, so listeners that only handle swipes need not implement it.
		 */
		default void onDoubleTap() {
		}
	}
}
