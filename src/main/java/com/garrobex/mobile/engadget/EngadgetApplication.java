/*
 * Sets up process-wide services when the app starts: image loading, legacy preference cleanup,
 * crash reporting and the Twitter kit through Fabric, the MM ad SDK and analytics. It then routes
 * activity lifecycle events to the static metrics hooks. The application context is kept in a
 * static field, so static helpers can reach it after onCreate. As privacy client and consent
 * listener, the class supplies the push channel id as an identifier and copies the consent record
 * into the ad SDK whenever it changes.
 */
package com.garrobex.mobile.engadget;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.garrobex.mobile.engadget.utils.MillennialAdsUtils;
import com.garrobex.mobile.engadget.utils.SharedPreferenceHelper;
import com.crashlytics.android.Crashlytics;
import com.millennialmedia.MMException;
import com.millennialmedia.MMSDK;
import com.quatador.mobile.analytics.Config;
import com.quatador.mobile.analytics.OathAnalytics;
import com.quatador.mobile.privacy.IConsentListener;
import com.quatador.mobile.privacy.IPrivacyTrapsManager;
import com.quatador.mobile.privacy.PrivacyClient;
import com.quatador.mobile.privacy.PrivacyManager;
import com.quatador.mobile.privacy.PrivacyTrapsManager;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class EngadgetApplication extends EngadgetMetricsApplication implements PrivacyClient, IConsentListener {
    private static final String TAG = EngadgetMetricsApplication.class.getSimpleName();
    /**
     * Set in onCreate and null before then, so getAppContext and getSyncAccount only work once the
     * application has been created.
     */
    private static Context mContext;
    // Twitter
    private static final String TWITTER_CONSUMER = "YOUR_TWITTER_CONSUMER_KEY", TWITTER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

    @Override
    public void onCreate() {
        super.onCreate();

        mContext = getApplicationContext();
        // image loading of the card generation (volley queue and bitmap cache)
        com.garrobex.mobile.engadget.network.AOLImageLoader.init(this);

        // clear legacy shared prefs
        SharedPreferenceHelper.clearLegacyPrefs(this);

        // The Twitter kit receives the consumer key and secret through this auth config, and
        // Fabric starts it together with crash reporting.
        TwitterAuthConfig authConfig = new TwitterAuthConfig(TWITTER_CONSUMER, TWITTER_SECRET);
        Fabric.with(this, new Crashlytics(), new Twitter(authConfig));

        initMetrics();
        // If initialize throws MMException, the app info, site id and consent steps are skipped,
        // and startup continues after logging.
        try {
            MMSDK.initialize(this);
            MillennialAdsUtils.setAppInfoAndSiteID();

            // set consent data and consent required for MMSDK
            updateConsentMM(PrivacyTrapsManager.with(this));
        } catch (MMException mme) {
            Log.e(TAG, "Error initializing the MM SDK", mme);
        }

        // Tracking: Initialize OATH Analytics
        OathAnalytics.with(this, Const.FLURRY_API_KEY, Const.SPACE_ID)
                .environment(Config.Environment.PRODUCTION)
                .logLevel(Config.LogLevel.NONE)
                .enableFlurryPulse(true)
                .init();

        // Each activity's start, resume, pause and stop is forwarded to the static metrics hooks,
        // so activities need not call them themselves.
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                setOrientation(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                setOrientation(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                setOrientation(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                EngadgetApplication.start(activity);
                setOrientation(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                EngadgetApplication.resume(activity);
                setOrientation(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                EngadgetApplication.pause();
            }

            @Override
            public void onActivityStopped(Activity activity) {
                EngadgetApplication.stop(activity);
            }
        });

        // The direct onConsentChanged call applies any consent stored before the listener below is
        // registered, which covers only later changes.
        PrivacyManager.registerClient(this);
        onConsentChanged();
        // onCreate runs on the main thread, so this Handler is tied to the main looper.
        PrivacyTrapsManager.with(this).registerConsentListener(this, new WeakReference<>(new Handler()));
    }

    private void initMetrics() {
        EngadgetApplication.init();
    }

    public static Context getAppContext() {
        return mContext;
    }

    private static com.garrobex.mobile.engadget.audio.PodcastControlsMap sPodcastsMap;

    /** The podcast controls shared by every podcast view of the card generation. */
    public static synchronized com.garrobex.mobile.engadget.audio.PodcastControlsMap getPodcastsMap() {
        // Synchronized on the class, so concurrent first calls still share one instance.
        if (sPodcastsMap == null) {
            sPodcastsMap = new com.garrobex.mobile.engadget.audio.PodcastControlsMap();
        }
        return sPodcastsMap;
    }

    /** The card generation's sync account, added and chosen on first use. */
    public static android.accounts.Account getSyncAccount() {
        return com.garrobex.mobile.engadget.utils.AccountUtils.getSyncAccount(mContext);
    }

    public void setOrientation(Activity activity) {

    }

    /**
     * Returns the push channel id under a string-resource key, or an empty map while no channel id
     * exists yet.
     */
    @Override
    public Map<String, String> getIdentifiers() {
        Map<String, String> identifiers = new HashMap<>();
        String channelId = EngadgetUAAutopilot.getChannelId();
        if (!TextUtils.isEmpty(channelId)) {
            identifiers.put(getString(R.string.urban_airship_channel_id), channelId);
        }
        return identifiers;
    }

    /**
     * A null consent record leaves the ad SDK's current consent as it is instead of clearing it.
     */
    @Override
    public void onConsentChanged() {
        IPrivacyTrapsManager privacyManager = PrivacyTrapsManager.with(this);
        Map<String, String> consent = privacyManager.getConsentRecord();
        if (consent != null) {
            updateConsentMM(privacyManager);
        }
    }

    /**
     * Clears old data before copying, so keys missing from the new record do not linger. For
     * example, after an earlier record {c=3}, a record {a=1, b=2} leaves only a and b set. Whether
     * consent is required follows isGDPR.
     */
    private void updateConsentMM(IPrivacyTrapsManager privacyManager) {
        // set consent required for MMSDK
        MMSDK.setConsentRequired(privacyManager.isGDPR());

        // delete consent
        MMSDK.clearConsentData();

        // set consent data
        Map<String, String> consent = privacyManager.getConsentRecord();
        if (consent != null) {
            for (String key : consent.keySet()) {
                MMSDK.setConsentData(key, consent.get(key));
            }
        }
    }
}
