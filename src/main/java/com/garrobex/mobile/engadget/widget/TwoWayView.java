/*
 * Subclass of the library TwoWayView whose only addition is a scroll-listener type that receives
 * this subclass. setOnScrollListener wraps such a listener in a library listener that forwards
 * both callbacks.
 */
package com.garrobex.mobile.engadget.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's horizontal (or vertical) list, on the TwoWayView library. Its scroll listener is told
 * with this view.
 */
public class TwoWayView extends org.lucasr.twowayview.TwoWayView {

    public interface OnScrollListener {
        void onScrollStateChanged(TwoWayView view, int scrollState);

        void onScroll(TwoWayView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    public TwoWayView(Context context) {
        super(context);
    }

    public TwoWayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoWayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollListener(final OnScrollListener listener) {
        // Null clears the library listener instead of being wrapped, so no forwarding listener is
        // left that would call a missing one.
        if (listener == null) {
            super.setOnScrollListener(null);
            return;
        }
        super.setOnScrollListener(new org.lucasr.twowayview.TwoWayView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(org.lucasr.twowayview.TwoWayView view, int scrollState) {
                // Passes TwoWayView.this rather than the library's view argument, so the listener
                // gets this subclass without a cast.
                listener.onScrollStateChanged(TwoWayView.this, scrollState);
            }

            @Override
            public void onScroll(org.lucasr.twowayview.TwoWayView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                listener.onScroll(TwoWayView.this, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }
}
