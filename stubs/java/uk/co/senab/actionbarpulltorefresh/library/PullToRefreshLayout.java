/*
 * Stand-in for the ActionBar-PullToRefresh library, which no registry serves: a layout whose
 * children can be pulled down to refresh. When the delegate says a child is ready for a pull and
 * the finger moves down by the attacher's share of the layout's height, the attacher is set
 * refreshing and the listener is told. While refreshing, a thin progress bar shows at the top.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class PullToRefreshLayout extends FrameLayout {

    private final int mTouchSlop;
    private final ProgressBar mProgress;
    private PullToRefreshAttacher mAttacher;
    private PullToRefreshAttacher.ViewDelegate mDelegate;
    private PullToRefreshAttacher.OnRefreshListener mListener;
    private float mDownY;
    private View mPulledView;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgress.setIndeterminate(true);
        mProgress.setVisibility(View.GONE);
    }

    public void setPullToRefreshAttacher(PullToRefreshAttacher attacher, PullToRefreshAttacher.ViewDelegate delegate,
            PullToRefreshAttacher.OnRefreshListener listener) {
        mAttacher = attacher;
        mDelegate = delegate;
        mListener = listener;
        if (mProgress.getParent() == null) {
            addView(mProgress, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        attacher.addLayout(this);
    }

    void showRefreshing(boolean refreshing) {
        mProgress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return handleTouch(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Keeps the gesture when no child took the touch, so an empty view can be pulled too.
        return handleTouch(ev) || (mAttacher != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN);
    }

    /**
     * Returns true while a pull is going on, so the layout takes the gesture from its child.
     */
    private boolean handleTouch(MotionEvent ev) {
        if (mAttacher == null || mAttacher.isRefreshing()) {
            mPulledView = null;
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulledView = null;
                break;
            case MotionEvent.ACTION_MOVE:
                float pulled = ev.getY() - mDownY;
                if (mPulledView == null && pulled > mTouchSlop) {
                    mPulledView = findViewReadyForPull(ev.getX(), ev.getY());
                }
                if (mPulledView != null && pulled >= getHeight() * mAttacher.getRefreshScrollDistance()) {
                    View view = mPulledView;
                    mPulledView = null;
                    mAttacher.setRefreshing(true);
                    if (mListener != null) {
                        mListener.onRefreshStarted(view);
                    }
                    return true;
                }
                break;
            default:
                mPulledView = null;
                break;
        }
        return mPulledView != null;
    }

    private View findViewReadyForPull(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mProgress && child.getVisibility() == View.VISIBLE
                    && mDelegate.isReadyForPull(child, x - child.getLeft(), y - child.getTop())) {
                return child;
            }
        }
        return null;
    }
}
