/*
 * Touch listener that follows one gesture at a time. ACTION_DOWN picks the row under the finger
 * and starts a velocity tracker. ACTION_MOVE slides and fades that row once the drag passes the
 * slop. ACTION_UP either animates the row off the side and calls the callback, or slides it back.
 * reset() clears the per-gesture state, and pausing works only if the list uses the scroll
 * listener from makeScrollListener.
 */
package com.garrobex.mobile.engadget.widget;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Lets the rows of a list be swiped sideways out of it. A row dragged more than half its width,
 * or flung sideways, slides out; the callback then gets its position and removes it. A row let go
 * earlier slides back. Swipes are ignored while the list scrolls (see {@link #makeScrollListener}).
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    public interface OnDismissCallback {
        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private final ListView mListView;
    private final OnDismissCallback mCallback;
    private final int mSlop;
    private final int mMinFlingVelocity;
    private final long mAnimationTime;

    private float mDownX;
    private boolean mSwiping;
    private boolean mPaused;
    private View mDownView;
    private int mDownPosition = ListView.INVALID_POSITION;
    private VelocityTracker mVelocityTracker;

    public SwipeDismissListViewTouchListener(ListView listView, OnDismissCallback callback) {
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        mSlop = vc.getScaledTouchSlop();
        // Eight times the system minimum, so only a fast flick counts as a fling dismissal.
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 8;
        mAnimationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        mListView = listView;
        mCallback = callback;
    }

    /** @return a scroll listener for the list that pauses swiping while the list scrolls */
    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Swipes are paused only while a finger drags the list; the fling and idle states
                // re-enable them.
                mPaused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (mPaused) {
                    return false;
                }
                mDownView = findChildAt((int) event.getRawX(), (int) event.getRawY());
                if (mDownView != null) {
                    mDownX = event.getRawX();
                    mDownPosition = mListView.getPositionForView(mDownView);
                    mVelocityTracker = VelocityTracker.obtain();
                    mVelocityTracker.addMovement(event);
                }
                // Returns false even when a row was hit, so the list still receives the down and
                // can scroll or click.
                return false;
            }

            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker == null || mPaused) {
                    return false;
                }
                mVelocityTracker.addMovement(event);
                float deltaX = event.getRawX() - mDownX;
                // Past the slop the gesture becomes a swipe: the list's parents are told not to
                // intercept, and a copied ACTION_CANCEL makes the list drop its own handling so it
                // neither scrolls nor clicks.
                if (Math.abs(deltaX) > mSlop) {
                    mSwiping = true;
                    mListView.requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    mListView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSwiping) {
                    mDownView.setTranslationX(deltaX);
                    // The row fades with distance: on a 400 px row a 100 px drag leaves alpha
                    // 0.75, and a drag of 400 px or more leaves 0.
                    mDownView.setAlpha(Math.max(0f, 1f - Math.abs(deltaX) / mDownView.getWidth()));
                    // Consuming the move keeps the list from also acting on it.
                    return true;
                }
                return false;
            }

            case MotionEvent.ACTION_UP: {
                if (mVelocityTracker == null) {
                    return false;
                }
                float deltaX = event.getRawX() - mDownX;
                mVelocityTracker.addMovement(event);
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityX = mVelocityTracker.getXVelocity();
                // Dismisses after a swipe past half the row width, or a fast enough fling in the
                // drag's direction: with a 400 px/s threshold and a 600 px row, a 200 px drag
                // right dismisses at +500 px/s but not at -500 or +300.
                boolean dismiss = mSwiping && (Math.abs(deltaX) > mDownView.getWidth() / 2
                        || (Math.abs(velocityX) >= mMinFlingVelocity && velocityX * deltaX > 0));
                if (dismiss) {
                    // Copied because reset() below clears the fields before the animation ends.
                    final View dismissView = mDownView;
                    final int dismissPosition = mDownPosition;
                    // Slides the row a full width toward the drag side while fading it out; the
                    // callback runs only when the animation ends.
                    dismissView.animate()
                            .translationX(deltaX > 0 ? dismissView.getWidth() : -dismissView.getWidth())
                            .alpha(0)
                            .setDuration(mAnimationTime)
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    performDismiss(dismissView, dismissPosition);
                                }
                            });
                } else if (mSwiping) {
                    mDownView.animate().translationX(0).alpha(1).setDuration(mAnimationTime);
                }
                reset();
                // Consumes the up only for a dismissal, so a plain tap still reaches the list.
                return dismiss;
            }

            case MotionEvent.ACTION_CANCEL: {
                // A cancelled swipe slides the row back; a cancel before the slop needs only the
                // reset.
                if (mDownView != null && mSwiping) {
                    mDownView.animate().translationX(0).alpha(1).setDuration(mAnimationTime);
                }
                reset();
                return false;
            }
        }
        return false;
    }

    private void reset() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
        }
        mVelocityTracker = null;
        mDownX = 0;
        mDownView = null;
        mDownPosition = ListView.INVALID_POSITION;
        mSwiping = false;
    }

    /** The row is removed, then its view is put back as it was for reuse. */
    private void performDismiss(View dismissView, int dismissPosition) {
        // If the position was invalid at down time, the view is only restored and the callback is
        // not called.
        if (dismissPosition != ListView.INVALID_POSITION) {
            mCallback.onDismiss(mListView, new int[] { dismissPosition });
        }
        dismissView.setTranslationX(0);
        dismissView.setAlpha(1);
    }

    /**
     * Raw screen coordinates are made relative to the list, because hit rects use the list's
     * coordinates: a touch at raw (300, 500) on a list at (0, 200) is tested at (300, 300).
     * Returns null when no child contains the point.
     */
    private View findChildAt(int rawX, int rawY) {
        int[] listViewCoords = new int[2];
        mListView.getLocationOnScreen(listViewCoords);
        int x = rawX - listViewCoords[0];
        int y = rawY - listViewCoords[1];
        Rect rect = new Rect();
        for (int i = 0; i < mListView.getChildCount(); i++) {
            View child = mListView.getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains(x, y)) {
                return child;
            }
        }
        return null;
    }
}
