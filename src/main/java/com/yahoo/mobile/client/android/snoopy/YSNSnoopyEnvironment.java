package com.yahoo.mobile.client.android.snoopy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yahoo.mobile.client.android.snoopy.partner.PartnerManager;
import com.yahoo.mobile.client.share.logging.Log;

import java.util.List;

/**
 * YSNSnoopyEnvironment is class the holds environmental variables of the snoopy sdk.
 *
 * @deprecated This class has been deprecated.
 */
@Deprecated
public class YSNSnoopyEnvironment {
    private static final String TAG = "$NPYEnvironment";

    public static final String YSN_FLURRY_API_KEY = "flurry";
    public static final String YSN_DOWNLOAD_PARTNER = "tsrc";
    public static final String YSN_DOWNLOAD_REFERRER = "_pnr";
    public static final String YSN_DOWNLOAD_DISTRIBUTOR = "_dtr";
    public static final String YSN_INSTALL_REFERRER = "referrer";
    public static final String YSN_ONE_TRACK_PROPERTY = "prop";
    private static final String YSN_PARTNER_ID = "prtr";
    private static final String YSN_CAMPAIGN_ID = "prtr_cpn";
    /**
     * Static, so a later environment instance overwrites the manager set by an earlier one.
     */
    private static PartnerManager partnerManager = null;

    String mFlurryApiKey;
    YSNSnoopy.YSNEnvironment environment;
    YSNSnoopy.YSNLogLevel mLogLevel;
    List<YSNEventStore> mStores;

    /**
     * A caller waits while the init runnable holds the class lock, but gets null if it asks before
     * the runnable has taken the lock.
     */
    public static PartnerManager getPartnerManager() {
        synchronized (YSNSnoopyEnvironment.class) {
            return partnerManager;
        }
    }

    /**
     * A set of parameters are set global for all the events. {@link YSNEventStore}
     * Also initializes {@link PartnerManager} in the backgroud thread for initializing analytics param
     *
     * @param context - application context
     * @param stores - a list of {@link YSNEventStore}s
     * @param environment - The {@link YSNSnoopy.YSNEnvironment}
     * @param logLevel - The {@link YSNSnoopy.YSNLogLevel}
     * @param flurryApiKey - the flurry api key passed by the developer
     */
    public YSNSnoopyEnvironment(final Context context, final List<YSNEventStore> stores,
                                final YSNSnoopy.YSNEnvironment environment, final YSNSnoopy.YSNLogLevel logLevel,
                                final String flurryApiKey) {
        this(context, stores, environment, logLevel, flurryApiKey, false);
    }

    /**
     * A set of parameters are set global for all the events. {@link YSNEventStore}
     * Also initializes {@link PartnerManager} in a background thread or on the main thread
     *
     * @param context - application context
     * @param stores - a list of {@link YSNEventStore}s
     * @param environment - The {@link YSNSnoopy.YSNEnvironment}
     * @param logLevel - The {@link YSNSnoopy.YSNLogLevel}
     * @param flurryApiKey - the flurry api key passed by the developer
     * @param initPartnerSdkInForeground - Set to true if partner sdk init should be run on main thread
     */
    /*package*/ YSNSnoopyEnvironment(final Context context, final List<YSNEventStore> stores,
                                final YSNSnoopy.YSNEnvironment environment, final YSNSnoopy.YSNLogLevel logLevel,
                                final String flurryApiKey, final boolean initPartnerSdkInForeground) {
        this.environment = environment;
        this.mLogLevel = logLevel;
        this.mStores = stores;
        this.mFlurryApiKey = flurryApiKey;

            // Init and partner params run under the class lock, so getPartnerManager never returns
            // a manager whose global params are still being set.
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    synchronized (YSNSnoopyEnvironment.class) {
                        initializePartnerSDK(context, logLevel);
                        setPartnerSDKGlobalParameters();
                    }
                }
            };

            // When built on the main thread, the posted runnable runs only after this constructor
            // returns, so the snoopy globals are set first. The thread path gives no such order.
            if (initPartnerSdkInForeground) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(runnable);
            } else {
                final Thread partnerSdkInitThread = new Thread(runnable, "YInitPartnerSDK");
                partnerSdkInitThread.start();
            }


        setSnoopyGlobalParameters();

    }

    /**
     * Method to initialize {@link PartnerManager}
     * @param context application context
     * @param logLevel the log level
     */
    private void initializePartnerSDK(Context context, YSNSnoopy.YSNLogLevel logLevel) {
        try {
            // Any exception leaves partnerManager unchanged, null on first use, so events carry no
            // partner params.
            partnerManager = PartnerManager.getInstance(context, logLevel);
        } catch (final Exception e) {
            Log.e(TAG, "Error while initializing the Partner Manager. Default to no partner.");
        }
    }

    /**
     * set all the global parameters for the YSNEventStores
     */
    private void setSnoopyGlobalParameters() {
        this.setGlobalParameter(YSNEvent.ENVIRONMENT, environment.toString());
        this.setGlobalParameter(YSNEvent.SNOOPY_VERSION, "8.5.0");
        // The Flurry key is sent as a global parameter only when one was given.
        if (this.mFlurryApiKey != null) {
            this.setGlobalParameter(YSN_FLURRY_API_KEY, this.mFlurryApiKey);
        }
    }

    /**
     * set a global param on all stores
     * @param key parameter name
     * @param value parameter value
     */
    private void setGlobalParameter(final String key, final String value) {
        // Every store gets every global parameter. This runs from the constructor and again from
        // the partner init runnable, possibly on another thread.
        for (final YSNEventStore store : this.mStores) {
            store.setGlobalParameter(key, value);
        }
    }

    /**
     * set global parameters from the {@link PartnerManager} in the snoopystores
     */
    private void setPartnerSDKGlobalParameters() {
        if (partnerManager != null) {
            // Partner and campaign ids are sent only for partner installs or preinstalls, and a
            // null id is skipped.
            if(partnerManager.isCurrentApplicationInstalledByPartner() || partnerManager.isCurrentApplicationPreInstalled()) {
                final String partnerID = partnerManager.getPartnerId();
                if (partnerID != null) {
                    setGlobalParameter(YSN_PARTNER_ID, partnerID);
                }
                final String campaignID = partnerManager.getCampaignId();
                if (campaignID != null) {
                    setGlobalParameter(YSN_CAMPAIGN_ID, campaignID);
                }
            }
            // The install referrer is sent whenever present, whatever the install source.
            final String installReferrer = partnerManager.getInstallReferrer();
            if (installReferrer != null) {
                setGlobalParameter(YSN_INSTALL_REFERRER, installReferrer);
            }
        }
    }
}
