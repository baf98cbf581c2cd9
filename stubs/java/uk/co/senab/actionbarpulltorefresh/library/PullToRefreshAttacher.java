/*
 * Stand-in for the ActionBar-PullToRefresh library, which no registry serves: it holds the
 * refreshing state of an activity's pull-to-refresh layouts and shows it in them. A pull of
 * refreshScrollDistance (a share of the layout's height) starts a refresh (see
 * PullToRefreshLayout).
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PullToRefreshAttacher {

    public static class Options {
        public float refreshScrollDistance = 0.5f;
    }

    public interface OnRefreshListener {
        void onRefreshStarted(View view);
    }

    /**
     * Tells whether a view is at a place where a pull may start (for example scrolled to the top).
     */
    public static abstract class ViewDelegate {
        public abstract boolean isReadyForPull(View view, float x, float y);
    }

    private final Options mOptions;
    private final List<PullToRefreshLayout> mLayouts = new ArrayList<>();
    private boolean mRefreshing;

    protected PullToRefreshAttacher(Activity activity, Options options) {
        mOptions = options != null ? options : new Options();
    }

    /**
     * Shows or hides the refreshing state; the refresh listener is not called.
     */
    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        for (PullToRefreshLayout layout : mLayouts) {
            layout.showRefreshing(refreshing);
        }
    }

    public void setRefreshComplete() {
        setRefreshing(false);
    }

    boolean isRefreshing() {
        return mRefreshing;
    }

    float getRefreshScrollDistance() {
        return mOptions.refreshScrollDistance;
    }

    void addLayout(PullToRefreshLayout layout) {
        if (!mLayouts.contains(layout)) {
            mLayouts.add(layout);
        }
        layout.showRefreshing(mRefreshing);
    }
}
