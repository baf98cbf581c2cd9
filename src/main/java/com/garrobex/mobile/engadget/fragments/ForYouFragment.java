/*
 * Lists the stored topics whose isSelected is true, or shows an empty state with a select link
 * when none are. The fragment registers on the default EventBus when its view is created and
 * unregisters when the view is destroyed, so OnTopicsUpdated is handled only while the view
 * exists. Each update re-reads the selection, then refreshes or builds the adapter and sets the
 * empty-state visibility. Tapping the link posts JumpToPage with position 2 and pager id 2.
 */
package com.garrobex.mobile.engadget.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.adapters.ForYouAdapter;
import com.garrobex.mobile.engadget.events.JumpToPage;
import com.garrobex.mobile.engadget.events.OnTopicsUpdated;
import com.garrobex.mobile.engadget.models.Topic;
import com.garrobex.mobile.engadget.utils.SharedPreferenceHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ForYouFragment extends Fragment {

    private RecyclerView for_you_recycler;
    private LinearLayoutManager mLayoutManager;
    private ForYouAdapter mForYouAdapter;
    private List<Topic> topics;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RelativeLayout empty_state;
    private TextView select_topics;

    public static ForYouFragment newInstance() {
        return new ForYouFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_for_you, container, false);
        for_you_recycler = (RecyclerView) v.findViewById(R.id.for_you_recycler);
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh);
        empty_state = (RelativeLayout) v.findViewById(R.id.empty_layout);
        select_topics = (TextView) v.findViewById(R.id.select_topics_text);
        // Registering after the views are bound means any OnTopicsUpdated delivered from here on
        // finds empty_state and the recycler assigned.
        EventBus.getDefault().register(this);

        setupRefreshListener();

        topics = selectedTopics();
        if (topics.size() > 0) {
            empty_state.setVisibility(View.GONE);
            setUpRecyclerView();
        } else {
            empty_state.setVisibility(View.VISIBLE);
        }

        select_topics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new JumpToPage(2,2));
            }
        });

        return v;
    }

    /**
     * Keeps stored order, skips null entries and drops unselected topics; for example stored [A
     * selected, null, B unselected] yields [A].
     */
    private List<Topic> selectedTopics() {
        List<Topic> allTopics = SharedPreferenceHelper.getTopics(getActivity());
        List<Topic> selectedTopics = new ArrayList<>();
        for (Topic topic : allTopics) {
            if(topic!=null){
                if (topic.isSelected()) {
                    selectedTopics.add(topic);
                }
            }
        }
        return selectedTopics;
    }

    private void setupRefreshListener() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // No load runs on refresh; the spinner is stopped at once.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void setUpRecyclerView() {
        mLayoutManager = new LinearLayoutManager(getActivity());
        mForYouAdapter = new ForYouAdapter(getActivity(), topics);
        for_you_recycler.setLayoutManager(mLayoutManager);
        for_you_recycler.setAdapter(mForYouAdapter);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in onCreateView; without it the next onCreateView would
        // register this subscriber twice, which EventBus rejects with an exception.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onEvent(OnTopicsUpdated topicsUpdated) {
        topics = selectedTopics();
        // If the view started with no selected topics the adapter was never built, so the first
        // update builds it here.
        if (mForYouAdapter != null) {
            mForYouAdapter.setTopics(topics);
            mForYouAdapter.notifyDataSetChanged();
        } else {
            setUpRecyclerView();
            mForYouAdapter.notifyDataSetChanged();
        }

        // Re-checked on every update, so deselecting all topics brings the empty state back.
        if (topics.size() > 0) {
            empty_state.setVisibility(View.GONE);
        } else {
            empty_state.setVisibility(View.VISIBLE);
        }
    }
}
