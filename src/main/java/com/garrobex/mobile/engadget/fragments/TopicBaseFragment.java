/*
 * Holds the state shared by the topic-picking fragments. Subclasses bind topics_recycler and
 * next_button and load topics. saveTopics persists the whole list, sends the lowercased names of
 * selected topics as tags through EngadgetUAAutopilot, and logs them as one metrics event.
 */
package com.garrobex.mobile.engadget.fragments;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.garrobex.mobile.engadget.EngadgetUAAutopilot;
import com.garrobex.mobile.engadget.adapters.TopicsAdapter;
import com.garrobex.mobile.engadget.models.Topic;
import com.garrobex.mobile.engadget.utils.MetricsHelper;
import com.garrobex.mobile.engadget.utils.SharedPreferenceHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public class TopicBaseFragment extends Fragment {

    public final String TAG = TopicBaseFragment.class.getSimpleName();

    public RecyclerView topics_recycler;
    public TopicsAdapter topicsAdapter;

    public Button next_button;
    public List<Topic> topics = new ArrayList<>();
    /**
     * Reused across saves and cleared on each call, so every event carries only the current topic
     * string.
     */
    private Hashtable<String, String> mParams = new Hashtable<>();

    /**
     * Saves the set of topics to SharedPreferences and UrbanAirship
     */
    public void saveTopics() {
        // The whole list is stored, selected and unselected entries alike; only the tags below are
        // limited to selected topics.
        SharedPreferenceHelper.saveTopics(topics, getActivity());
        // Collect one lowercase tag per selected topic.
        Set<String> tagsToAdd = new HashSet<>();
        for (int i = 0; i < topics.size(); i++) {
            if (topics.get(i).isSelected()) {
                // The set removes duplicates after lowercasing, so "Gaming" and "gaming" produce
                // one tag.
                tagsToAdd.add(topics.get(i).getName().toLowerCase());
            }
        }
        EngadgetUAAutopilot.updateUATags(tagsToAdd);

        mParams.clear();
        if (tagsToAdd != null)
            mParams.put("Topic", tagsToAdd.toString());

        MetricsHelper.trackEvent("EVENT: Topic Followed", tagsToAdd.toString(), mParams);
    }

}
