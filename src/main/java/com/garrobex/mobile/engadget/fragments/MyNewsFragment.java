/*
 * Runs a two-step onboarding screen: first a two-column grid of topics to follow, then a panel
 * asking whether to enable alerts. The fragment is registered on the default EventBus from
 * onCreate until onDestroy, so it receives OnTopicClicked for that whole span. Next saves the
 * selection through the inherited saveTopics, swaps the topic stack for the alerts panel and posts
 * OnTopicsUpdated. Either alerts button stores the push choice and posts the same pair of events.
 * The close button posts OnTopicsOnboardingDone(0) without saving anything.
 */
package com.garrobex.mobile.engadget.fragments;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.garrobex.mobile.engadget.EngadgetUAAutopilot;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.adapters.TopicsAdapter;
import com.garrobex.mobile.engadget.events.JumpToPage;
import com.garrobex.mobile.engadget.events.OnTopicClicked;
import com.garrobex.mobile.engadget.events.OnTopicsOnboardingDone;
import com.garrobex.mobile.engadget.events.OnTopicsUpdated;
import com.garrobex.mobile.engadget.utils.MetricsHelper;
import com.garrobex.mobile.engadget.utils.SharedPreferenceHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyNewsFragment extends TopicBaseFragment {

    public final String TAG = MyNewsFragment.class.getSimpleName();

    private Button enable_alerts;
    private ImageButton dismiss_button;
    private Button not_now;

    /**
     * These two panels are the two onboarding steps; showEnableLayout hides the first and shows
     * the second.
     */
    private View topic_stack_layout;
    private View enable_layout;

    /**
     * Attaches an empty Bundle; onCreate checks for arguments but reads nothing from them.
     */
    public static MyNewsFragment newInstance() {
        MyNewsFragment fragment = new MyNewsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public MyNewsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
        // Registration lasts until onDestroy, so topic clicks reach this fragment even while it is
        // off screen, as long as it exists. The handler relies on next_button, which is bound only
        // in onCreateView.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_news, container, false);

        this.topics_recycler = (RecyclerView) v.findViewById(R.id.topics_recycler);
        this.enable_alerts = (Button) v.findViewById(R.id.enable_alerts);
        this.next_button = (Button) v.findViewById(R.id.next_button);
        this.not_now = (Button) v.findViewById(R.id.not_now);
        this.dismiss_button = (ImageButton) v.findViewById(R.id.dismiss_button);
        this.topic_stack_layout = v.findViewById(R.id.topic_stack);
        this.enable_layout = v.findViewById(R.id.enable_layout);
        // The alerts panel starts hidden, so only the topic grid shows until Next is pressed.
        enable_layout.setVisibility(View.GONE);
        this.enable_alerts.setOnClickListener(enableAlertsOnclickListener);
        this.not_now.setOnClickListener(notNowOnClickListener);
        this.next_button.setOnClickListener(nextOnClickListener);
        this.dismiss_button.setOnClickListener(dismissOnClickListener);

        // The adapter receives this same list object. saveTopics later reads isSelected from its
        // entries, so the selection state they carry when Next is pressed is what gets saved.
        this.topics = SharedPreferenceHelper.getTopics(getActivity());

        topics_recycler.setHasFixedSize(true);
        topics_recycler.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        topicsAdapter = new TopicsAdapter(getActivity(), this.topics);
        topics_recycler.setAdapter(topicsAdapter);

        return v;
    }

    /**
     * Turns push on, records the choice, then posts OnTopicsOnboardingDone(1) and JumpToPage(0,
     * 2).
     */
    View.OnClickListener enableAlertsOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EngadgetUAAutopilot.togglePush(true);
            SharedPreferenceHelper.setAllowPushNotificationsState(true, getActivity());
            EventBus.getDefault().post(new OnTopicsOnboardingDone(1));
            EventBus.getDefault().post(new JumpToPage(0, 2));
            MetricsHelper.trackEvent("EVENT: Enable Alerts Enable Button Selected");
        }
    };

    /**
     * Mirrors the enable handler with false. Both post identical events, so subscribers can tell
     * the two choices apart only through the stored preference.
     */
    View.OnClickListener notNowOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EngadgetUAAutopilot.togglePush(false);
            SharedPreferenceHelper.setAllowPushNotificationsState(false, getActivity());
            EventBus.getDefault().post(new OnTopicsOnboardingDone(1));
            EventBus.getDefault().post(new JumpToPage(0, 2));
            MetricsHelper.trackEvent("EVENT: Enable Alerts Not Now Selected");
        }
    };

    /**
     * saveTopics runs before OnTopicsUpdated is posted. Subscribers such as TopicsFragment reload
     * topics from preferences on that event, so posting first would hand them the old list. The
     * two color values match those TopicsFragment sets after its own save.
     */
    View.OnClickListener nextOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showEnableLayout();
            saveTopics();
            next_button.setTextColor(1308622847);
            next_button.setBackgroundColor(452984831);
            EventBus.getDefault().post(new OnTopicsUpdated());
            MetricsHelper.trackEvent("EVENT: Onboarding Next Button Selected");
        }
    };

    /**
     * Ends onboarding without calling saveTopics, so topic picks made on this screen are not
     * persisted here.
     */
    View.OnClickListener dismissOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EventBus.getDefault().post(new OnTopicsOnboardingDone(0));
            MetricsHelper.trackEvent("EVENT: Onboarding Close Button Selected");
        }
    };

    /**
     * The background set here equals the text color set after saving, so this handler and the Next
     * handler switch the button between two fixed color states.
     */
    @Subscribe
    // When someone follows or unfollows a topic, highlight the next button
    public void onEvent(OnTopicClicked otc)
    {
        next_button.setTextColor(-1);
        next_button.setBackgroundColor(1308622847);
    }


    /**
     * Logs a page view with null parameters each time the alerts panel is shown.
     */
    private void showEnableLayout()
    {
        topic_stack_layout.setVisibility(View.GONE);
        enable_layout.setVisibility(View.VISIBLE);
        MetricsHelper.trackPageView("SCREEN: Enable Alerts", null);

    }

}
