/*
 * Topic settings screen: the same two-column topic grid as onboarding, with next_button relabelled
 * Save. The fragment stays registered on EventBus from onCreate to onDestroy and handles both
 * OnTopicClicked and OnTopicsUpdated. Save persists the topics, resets the button colors, posts
 * OnTopicsUpdated and shows a toast. Because this fragment also subscribes to that event, both its
 * own save and a save from MyNewsFragment make it reload topics from preferences.
 */
package com.garrobex.mobile.engadget.fragments;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.adapters.TopicsAdapter;
import com.garrobex.mobile.engadget.events.OnTopicClicked;
import com.garrobex.mobile.engadget.events.OnTopicsUpdated;
import com.garrobex.mobile.engadget.utils.MetricsHelper;
import com.garrobex.mobile.engadget.utils.SharedPreferenceHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TopicsFragment extends TopicBaseFragment {

    public static TopicsFragment newInstance() {
        TopicsFragment fragment = new TopicsFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    public TopicsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_topics, container, false);

        this.topics_recycler = (RecyclerView) v.findViewById(R.id.topics_recycler);
        this.next_button = (Button) v.findViewById(R.id.next_button);
        // Relabels the shared next_button; its click handler saves in place instead of advancing a
        // step.
        this.next_button.setText(R.string.save);
        this.next_button.setOnClickListener(saveOnclickListener);

        this.topics = SharedPreferenceHelper.getTopics(getActivity());

        topics_recycler.setHasFixedSize(true);
        topics_recycler.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        topicsAdapter = new TopicsAdapter(getActivity(), this.topics);
        topics_recycler.setAdapter(topicsAdapter);

        return v;
    }

    View.OnClickListener saveOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Saving first ensures that onEvent(OnTopicsUpdated), which this same fragment
            // receives, reads the new list back from preferences.
            saveTopics();
            next_button.setTextColor(1308622847);
            next_button.setBackgroundColor(452984831);
            EventBus.getDefault().post(new OnTopicsUpdated());
            Toast.makeText(getActivity(), "Saved!", Toast.LENGTH_SHORT).show();
            MetricsHelper.trackEvent("EVENT: Customize Save Button Selected");
        }
    };

    @Subscribe
    // When someone follows or unfollows a topic, highlight the save button
    public void onEvent(OnTopicClicked otc) {
        // Uses the same color pair as MyNewsFragment, undoing the colors set after a save.
        next_button.setTextColor(-1);
        next_button.setBackgroundColor(1308622847);
    }

    @Subscribe
    public void onEvent(OnTopicsUpdated atu) {
        topics = SharedPreferenceHelper.getTopics(getActivity());
        topicsAdapter.setTopics(topics);
        topicsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // Unregistering here matches the registration in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
