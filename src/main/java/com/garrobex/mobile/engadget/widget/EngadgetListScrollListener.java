package com.garrobex.mobile.engadget.widget;

import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Custom ListScroll listener, in order to detect bottom and top of listView 
 *
 */

public class EngadgetListScrollListener implements AbsListView.OnScrollListener {

    private int mPosition = 0;
    private ListView mListView;
    private ListScrollCallback mCallback;
    private int mTotalLoadedCount ;

    public EngadgetListScrollListener( ListView listView,
            ListScrollCallback callback) {
        mListView = listView;
        mCallback = callback;
    }

    /*
     * (non-Javadoc)
     * android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android
     * .widget.AbsListView, int)
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /*
     * (non-Javadoc)
     * android.widget.AbsListView.OnScrollListener#onScroll(android.widget.
     * AbsListView, int, int, int)
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {

        if (mListView != null) {
            // Fires on every scroll event while the first child's top edge sits at 0, not just
            // once.
            if (mListView.getChildAt(0) != null
                    && mListView.getChildAt(0).getTop() == 0) {
                if (mCallback != null) {
                    mCallback.onTopReached();
                }
            }
        }
        
        // Only checks for the bottom while scrolling down, when the first visible index has grown
        // since the last call, so upward scrolls never trigger a load.
        if (mPosition < firstVisibleItem) {
            if (isBottomListReached(firstVisibleItem, visibleItemCount,
                    totalItemCount, mTotalLoadedCount)) {
                // The size is recorded before the callback, so the bottom fires once per list
                // size. With 0 recorded at start, an empty list never fires.
                mTotalLoadedCount = totalItemCount;
                if (mCallback != null) {
                    mCallback.onBottomReached();
                }
            }
        }

        mPosition = firstVisibleItem;
    }

    /**
     * Checks if it reaches the bottom of the list
     */
    public boolean isBottomListReached(int firstVisibleItem,
            int visibleItemCount, int totalItemCount,
            int previousTotalItemCount) {
        /*
         * Only trigger once per list size
         */
        if (totalItemCount != previousTotalItemCount &&
                /*
                 * Retrieve more articles at the moment the 
                 * user reached 90% of the current list. 
                 */
                (firstVisibleItem + visibleItemCount) >= (totalItemCount * 0.9)) {
            // Example: with 40 items the threshold is 36, so first 30 plus 6 visible triggers it.
            return true;
        }
        return false;
    }

    /**
     * Callback definition at the top and bottom of ListView
     */
    public interface ListScrollCallback {
        static final int SWIPE_LEFT = 0;
        static final int SWIPE_RIGHT = 1;
        static final int SCROLLING = 2;
        static final int SCROLL_IDLE = 3;

        void onBottomReached();
        void onTopReached();
    }
}
