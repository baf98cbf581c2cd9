/*
 * Shows stored notifications, newest first, in a list filled off the main thread. Each load, at
 * view creation or on pull-to-refresh, starts a new LoadNotificationsTask on the shared thread
 * pool. Its result is applied on the main thread, which stops the refresh spinner and either
 * builds the adapter the first time or swaps the new list into the existing one.
 */
package com.garrobex.mobile.engadget.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.adapters.NotificationsAdapter;
import com.garrobex.mobile.engadget.data.EngadgetContract;
import com.garrobex.mobile.engadget.data.helpers.NotificationHelper;
import com.garrobex.mobile.engadget.models.Notification;
import com.garrobex.mobile.engadget.utils.EngadgetUtils;

import java.util.ArrayList;
import java.util.List;

public class AlertsFragment extends Fragment {

    private static final String TAG = AlertsFragment.class.getSimpleName();

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private NotificationsAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * This class only ever hides this view, once a load returns rows; nothing here shows it again.
     */
    private TextView empty_state_text;

    public static AlertsFragment newInstance() {
        return new AlertsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_alerts, container, false);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.notification_recycler);
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh);
        empty_state_text = (TextView) v.findViewById(R.id.notification_empty_state);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadNotifications();
            }
        });

        loadNotifications();
        return v;
    }

    private void loadNotifications() {
        // THREAD_POOL_EXECUTOR runs loads in parallel instead of queuing them on AsyncTask's
        // serial default executor, so a refresh during a running load starts a second task
        // alongside it.
        new LoadNotificationsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class LoadNotificationsTask extends AsyncTask<Void, Void, List<Notification>> {
        private Activity activity;

        public LoadNotificationsTask() {
            // The activity is captured on the main thread when the task is built, so
            // doInBackground never calls getActivity itself; if the activity is not usable the
            // task is marked cancelled and onPostExecute is not delivered.
            activity = getActivity();
            if (!EngadgetUtils.isActivityUsable(activity)) {
                cancel(true);
            }
        }

        @Override
        protected ArrayList<Notification> doInBackground(Void... params) {
            // No selection is passed, so every notification row is read, ordered by
            // notification_time from newest to oldest.
            return NotificationHelper.getNotifications(activity,
                    EngadgetContract.Notification.CONTENT_URI,
                    null,
                    null,
                    "notification_time DESC");
        }

        @Override
        protected void onPostExecute(List<Notification> notifications) {
            mSwipeRefreshLayout.setRefreshing(false);
            // An empty result leaves the empty-state text as it was.
            if (notifications.size() > 0) {
                empty_state_text.setVisibility(View.GONE);
            }
            // The first load creates the layout manager and adapter; later loads reuse the adapter
            // and only replace its data, keeping the RecyclerView wiring.
            if (mAdapter == null) {
                mLayoutManager = new LinearLayoutManager(getActivity());
                mAdapter = new NotificationsAdapter(activity, notifications);
                mRecyclerView.setLayoutManager(mLayoutManager);
                mRecyclerView.setAdapter(mAdapter);
            } else {
                mAdapter.setNotifications(notifications);
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
