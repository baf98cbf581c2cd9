/*
 * Settings screen: the activity hosts a preference fragment in content_frame and handles the
 * results of the screens that the fragment opens. The fragment connects each row to values in
 * SharedPreferenceHelper, to metrics events and to actions: toggling push, broadcasting the
 * condensed-feed flag over EventBus, sending a feedback email, sharing the app, and requesting a
 * privacy dashboard link. The fragment starts the cache-clear dialog (request code 1) and the
 * do-not-disturb screen (request code 3) through its activity, so their results arrive in the
 * activity's onActivityResult. From there the activity clears the cache, or calls back into the
 * fragment to refresh the DND summary.
 */
package com.garrobex.mobile.engadget.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.garrobex.mobile.engadget.EngadgetApplication;
import com.garrobex.mobile.engadget.EngadgetUAAutopilot;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.customViews.EngTextView;
import com.garrobex.mobile.engadget.events.CompactSettingsChanged;
import com.garrobex.mobile.engadget.utils.CustomTabsHelper;
import com.garrobex.mobile.engadget.utils.EngadgetUtils;
import com.garrobex.mobile.engadget.utils.MetricsHelper;
import com.garrobex.mobile.engadget.utils.SharedPreferenceHelper;
import com.bumptech.glide.Glide;
import com.quatador.mobile.privacy.PrivacyManager;
import com.quatador.mobile.privacy.PrivacySession;

import org.greenrobot.eventbus.EventBus;

public class SettingsActivity extends BaseActivity {

    /**
     * Header view from the layout; it is hidden right after inflation, so only the toolbar title
     * labels this screen.
     */
    private EngTextView settings_header_view;

    public final static String TAG = SettingsActivity.class.getSimpleName();

    private Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        settings_header_view = (EngTextView) findViewById(R.id.settings_header);
        settings_header_view.setVisibility(View.GONE);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.settings));
        setToolbarTypeface(toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran on the line
        // before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // When the activity is recreated, the FragmentManager restores the existing fragment
        // itself. Adding one only on a fresh start keeps a single SettingsFragment in
        // content_frame.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.content_frame, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MetricsHelper.trackPageView("SCREEN: Settings", null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // These codes match the ones the fragment passes to getActivity().startActivityForResult:
        // 1 from startAlertDialog and 3 from startDndActivity. A non-OK result for either does
        // nothing; any other code goes to the superclass.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    clearSavedContent();
                    MetricsHelper.trackEvent("EVENT: Cached Content Cleared");
                }
                break;
            case 3:
                if(resultCode == RESULT_OK) {
                    dndUpdate();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void dndUpdate() {
        // Relies on the fragment in content_frame being the SettingsFragment added in onCreate;
        // the cast fails if another fragment occupies that frame.
        SettingsFragment sf = (SettingsFragment)getFragmentManager().findFragmentById(R.id.content_frame);
        sf.updateDndSummaryText();
    }

    private void clearSavedContent() {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Glide.get(SettingsActivity.this).clearDiskCache();
            }
        };

        // Glide's disk cache clearing must run off the main thread, so it runs on a new thread.
        // The toast shows straight away and does not wait for the clearing to finish.
        new Thread(runnable).start();
        Toast.makeText(this, getString(R.string.clear_cached_content_now), Toast.LENGTH_SHORT).show();
    }

    /**
     * Static nested fragment, so the framework can recreate it without an enclosing activity
     * instance; it also receives the privacy session callbacks.
     */
    public static class SettingsFragment extends PreferenceFragment  implements PrivacySession.Callback {
        TwoStatePreference mCondensedFeedViewPreference;
        Preference mDoNotDisturbPreference;
        TwoStatePreference mEnablePushNotificationsPreference;
        Preference mOfflineReadingPreference;

        /**
         * True between sending a dashboard request and its success or failure callback;
         * preparePrivacyDashboard ignores taps while it is set.
         */
        private boolean mPrivacyDashboardInFlight;

        @Override
        public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            // The XML must be inflated before any findPreference call below; those lookups would
            // otherwise find nothing.
            addPreferencesFromResource(R.xml.settings_preferences);

            setVersion();

            mDoNotDisturbPreference = findPreference(getResources().getString(R.string.doNotDisturbPreferenceKey));
            mDoNotDisturbPreference.setSummary(getDndSummary());

            // The push and condensed rows must be TwoStatePreference in the XML for these casts.
            // The checked state comes from SharedPreferenceHelper rather than from the row's own
            // stored value.
            mEnablePushNotificationsPreference = (TwoStatePreference) findPreference(getResources().getString(R.string.enablePushNotificationsPreferenceKey));
            mEnablePushNotificationsPreference.setChecked(SharedPreferenceHelper.getAllowPushNotificationsState(getActivity()));
            updatePushNotificationsTitleText();

            // Runs before the new value is stored; o is the new checked state, and returning true
            // lets the switch change.
            mEnablePushNotificationsPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    SharedPreferenceHelper.setAllowPushNotificationsState((Boolean) o, getActivity());
                    EngadgetUAAutopilot.togglePush((Boolean) o);
                    if ((Boolean) o) {
                        MetricsHelper.trackEvent("EVENT: Push Notifications Enabled");
                    } else {
                        MetricsHelper.trackEvent("EVENT: Push Notifications Disabled");
                    }

                    // The title names the action the switch offers next, so it is flipped by
                    // comparing the current text with the enable title. If it read the enable
                    // title, the switch is being turned on and the title becomes the disable
                    // title; otherwise it goes back to the enable title. This relies on
                    // updatePushNotificationsTitleText having set a matching title in onCreate.
                    if(mEnablePushNotificationsPreference.getTitle().toString().equalsIgnoreCase(getString(R.string.prefEnablePushNotificationsTitle))) {
                        mEnablePushNotificationsPreference.setTitle(R.string.prefDisablePushNotificationsTitle);
                    } else {
                        mEnablePushNotificationsPreference.setTitle(R.string.prefEnablePushNotificationsTitle);
                    }

                    return true;
                }
            });

            mDoNotDisturbPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    startDndActivity();
                    return true;
                }
            });

            // This only opens the confirmation dialog; the activity clears the cache later, when
            // the dialog returns RESULT_OK.
            Preference clearSavedContentPreference = findPreference(getResources().getString(R.string.clearSavedContentPreferenceKey));
            clearSavedContentPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    MetricsHelper.trackEvent("EVENT: Clear Cached Content Selected");
                    startAlertDialog();
                    return true;
                }
            });

            mCondensedFeedViewPreference = (TwoStatePreference)findPreference(getResources().getString(R.string.condensedFeedViewPreferenceKey));
            mCondensedFeedViewPreference.setChecked(SharedPreferenceHelper.getCondensedFeedViewsState(getActivity()));
            mCondensedFeedViewPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    // Saves the new state, records that the user has interacted with this setting,
                    // and posts CompactSettingsChanged so that EventBus subscribers can react.
                    SharedPreferenceHelper.setCondensedFeedViewState((Boolean) o, getActivity());
                    MetricsHelper.trackEvent(((Boolean)o)?"EVENT: Condensed Feed View Enabled":"EVENT: Condensed Feed View Disabled");
                    SharedPreferenceHelper.setCondensedInteracted(getActivity());
                    EventBus.getDefault().post(new CompactSettingsChanged());
                    return true;
                }
            });

            final Preference privacyDashboard = findPreference(getResources().getString(R.string.privacyDashboardPreferenceKey));

            // The dashboard row is kept only when this stored flag is true. With no stored value
            // the default false applies and the row is removed from the screen.
            final boolean showPrivacyDashboard = SharedPreferenceHelper.getPreferences(getActivity()).getBoolean("privacy_dashboard_enabled", false);

            if(showPrivacyDashboard) {
                String dashboardLabel = getString(R.string.privacy_dashboard);
                dashboardLabel = EngadgetUtils.toTitleCase(dashboardLabel);
                privacyDashboard.setTitle(dashboardLabel);

                privacyDashboard.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        preparePrivacyDashboard();
                        MetricsHelper.trackEvent("EVENT: Privacy Dashboard Selected");
                        return true;
                    }
                });
            }
            else {
                getPreferenceScreen().removePreference(privacyDashboard);
            }

            // When this stored flag is true, the terms and privacy rows get their alternate
            // titles; otherwise they keep the titles from the XML.
            final boolean useUpdatedLabels = SharedPreferenceHelper.getPreferences(getActivity()).getBoolean("updated_tos_label", false);

            if(useUpdatedLabels) {
                final Preference termsOfService = findPreference(getString(R.string.termsOfServicePreferenceKey));
                final Preference privacyPolicy = findPreference(getString(R.string.privacyPolicyPreferenceKey));

                termsOfService.setTitle(getString(R.string.prefTermsOfServiceTitleUpdated));
                privacyPolicy.setTitle(getString(R.string.prefPrivacyPolicyTitleUpdated));
            }

            Preference feedbackPreference = findPreference(getResources().getString(R.string.provideFeedbackPreferenceKey));
            feedbackPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    provideFeedback();
                    MetricsHelper.trackEvent("EVENT: Provide Feedback Selected");
                    return true;
                }
            });

            Preference shareSagePreference = findPreference(getResources().getString(R.string.shareAppPreferenceKey));
            shareSagePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    EngadgetUtils.showGenericShare(getActivity());
                    MetricsHelper.trackEvent("EVENT: Share App Selected");
                    return true;
                }
            });
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View view = super.onCreateView(inflater, container, savedInstanceState);

            view.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));

            return view;
        }

        /**
         * Called by the activity after the DND screen returns RESULT_OK; it re-reads the stored
         * start and end times.
         */
        public void updateDndSummaryText() {
            mDoNotDisturbPreference.setSummary(getDndSummary());
        }

        /**
         * Sets the title to the action opposite the current state: a checked switch shows the
         * disable title, an unchecked one the enable title.
         */
        public void updatePushNotificationsTitleText() {
            if(mEnablePushNotificationsPreference.isChecked()) {
                mEnablePushNotificationsPreference.setTitle(R.string.prefDisablePushNotificationsTitle);
            } else {
                mEnablePushNotificationsPreference.setTitle(R.string.prefEnablePushNotificationsTitle);
            }
        }

        private void startDndActivity() {
            Intent intent = new Intent(getActivity(), DoNotDisturbSettingsActivity.class);
            // Started through the activity rather than the fragment, so the result with code 3
            // reaches SettingsActivity.onActivityResult.
            getActivity().startActivityForResult(intent, 3);
        }

        private void startAlertDialog() {
            String message = getActivity().getString(R.string.clear_cached_content);
            String positiveButtonText = getActivity().getString(R.string.clear_uppercase);

            // The title is empty; only the message and positive button text are given. The
            // activity handles result code 1 and clears the cache on RESULT_OK.
            Intent intent = EngadgetAlertDialogActivity.getDialogIntent(getActivity(), "", message, positiveButtonText);
            getActivity().startActivityForResult(intent, 1);
        }

        private void provideFeedback() {
            String appVersion = "";
            try {
                // If the package lookup throws, the version stays an empty string and the email is
                // still built.
                appVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            String emailBody = getString(R.string.feedback_body_two);
            // The two body resources are joined before formatting, so their placeholders together
            // take, in order, the app version, the device model and the Android release.
            emailBody = String.format(getString(R.string.feedback_body_one) + emailBody, appVersion, Build.MODEL, Build.VERSION.RELEASE);

            // ACTION_SENDTO with a mailto URI offers only apps that handle mailto; the same
            // address also goes in EXTRA_EMAIL.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.feedback_email), null));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.feedback_email)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject));
            emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
            startActivity(Intent.createChooser(emailIntent, getString(R.string.feedback_share_dialog_subject)));
            MetricsHelper.trackPageView("SCREEN: Feedback", null);
        }

        private void setVersion() {

            try {
                // The title becomes the version label, a space and versionName; if the lookup
                // throws, the row keeps its XML title.
                String appVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
                StringBuilder builder = new StringBuilder(getString(R.string.version));
                builder.append(" ");
                builder.append(appVersion);
                findPreference(getResources().getString(R.string.versionPreferenceKey)).setTitle(builder.toString());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        /**
         * Joins the start time, the R.string.to text and the end time with no added separators, so
         * any spacing comes from that resource. The StringBuilder serves as the CharSequence that
         * setSummary takes.
         */
        private StringBuilder getDndSummary() {

            StringBuilder sb = new StringBuilder();
            String startTime = EngadgetUtils.getTimeToDisplay(SharedPreferenceHelper.getDndStartHour(getActivity()), SharedPreferenceHelper.getDndStartMinute(getActivity()));
            String endTime = EngadgetUtils.getTimeToDisplay(SharedPreferenceHelper.getDndEndHour(getActivity()), SharedPreferenceHelper.getDndEndMinute(getActivity()));
            String to = getString(R.string.to);

            sb.append(startTime).append(to).append(endTime);

            return sb;
        }

        ////////////////////////////////////////////////////////////////////////////////////////////////////
        //  Privacy Dashboard methods
        ////////////////////////////////////////////////////////////////////////////////////////////////////
        @Override
        public void success(PrivacySession.Response response) {
            final Activity activity = getActivity();
            // The session may answer after the user has left, so the URL opens only while the
            // activity exists and is not finishing. isDestroyed exists only from API 17, so on API
            // 16 and below that check is skipped.
            if (activity != null && !activity.isFinishing() && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN || !activity.isDestroyed())) {
                CustomTabsHelper.launchUrl(getActivity(), response.uri.toString(), new CustomTabsHelper.ExternalBrowserFallback());
            }

            // Cleared whether or not the URL opened, so a later tap can send a new request.
            setPrivacyDashboardInFlight(false);
        }

        @Override
        public void failure(Exception e) {
            final Activity activity = getActivity();
            // Same lifecycle guard as in success, before showing the error toast.
            if (activity != null && !activity.isFinishing() && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN || !activity.isDestroyed())) {
                Toast.makeText(activity, R.string.privacy_dashboard_link_error, Toast.LENGTH_LONG).show();
            }

            setPrivacyDashboardInFlight(false);
        }

        private void preparePrivacyDashboard() {
            if (!mPrivacyDashboardInFlight) {
                // Built with the application context, with this fragment as the callback that
                // receives success or failure.
                PrivacySession.Request.Builder builder = PrivacySession.Request.builder(EngadgetApplication.getAppContext()).callback(this);

                // Set before sending, so any further tap while this request runs is ignored.
                setPrivacyDashboardInFlight(true);

                PrivacyManager.prepareDashboard(builder.build());
            }
        }

        private void setPrivacyDashboardInFlight(boolean inflight) {
            mPrivacyDashboardInFlight = inflight;
        }

    }
}
