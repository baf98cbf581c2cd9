/*
 * Base activity shared by the app's screens: it forwards lifecycle events to the metrics service,
 * sets the home edition logo, lazily builds one pull-to-refresh attacher, and resyncs after a long
 * absence. onPause records the time and onResume compares the gap against 15 minutes, requesting a
 * sync through SyncHelper when the gap is longer, then clears the time.
 */
package com.garrobex.mobile.engadget.ui;

import android.content.SyncResult;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.garrobex.mobile.engadget.EngadgetApplication;
import com.garrobex.mobile.engadget.contentsyncadapter.SyncHelper;
import com.garrobex.mobile.engadget.metrics.MetricsCloudApplication;
import com.garrobex.mobile.engadget.ui.navigation.EditionsUtil;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher;

public class EngadgetBaseActivity extends AppCompatActivity {

    private PullToRefreshAttacher mPullToRefreshAttacher;
    /**
     * Zero means no pause has been recorded yet, so the first resume after creation never syncs.
     */
    protected long lastActiveTime = 0 ;

    @Override
    protected void onStart() {
        super.onStart();
        MetricsCloudApplication.start(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        MetricsCloudApplication.resume();

        SyncResult result = new SyncResult();

        if (lastActiveTime != 0) {
            // MAX_INACTIVE_TIME = 15 minutes , lastActiveTime set in the onPause
            long MAX_INACTIVE_TIME = 15 * 60 * 1000;
            // Example: a 20 minute pause gives 1,200,000 ms, above 900,000, so a sync is
            // requested; a 10 minute pause does not.
            if (System.currentTimeMillis() - lastActiveTime > MAX_INACTIVE_TIME) {
                // User is back from inactive, fetch new data
                Bundle bundleExtra = getIntent().getExtras();
                SyncHelper.requestInitialSync(EngadgetApplication.getSyncAccount());
            }

        }
        // Cleared after every check, so only a fresh onPause time can trigger the next sync.
        lastActiveTime = 0;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MetricsCloudApplication.pause();
        lastActiveTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MetricsCloudApplication.stop(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The logo follows the home edition as it is when the activity is created.
        getSupportActionBar().setLogo(EditionsUtil.getHomeEdition().getLogoRes());
    }

	public void setIndetermineProgressActionBar(boolean visibility) {
		setSupportProgressBarIndeterminateVisibility(visibility);
	}

    /**
     * Built on the first call and reused afterwards, so every caller within one activity shares
     * the same attacher.
     */
    public PullToRefreshAttacher getPullToRefreshAttacher() {
        if (mPullToRefreshAttacher == null) {
            uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher.Options ptrOptions = new uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher.Options();
            ptrOptions.refreshScrollDistance = 0.25f;

            mPullToRefreshAttacher = PullToRefreshAttacher.get(this, ptrOptions);
        }
        return mPullToRefreshAttacher;
    }
}
