/*
 * Works out which partner, if any, this app is attributed to, from three sources. The first is the
 * install referrer that InstallReferrerBroadcastReceiver stores in shared preferences. The second
 * is the encrypted Settings.Secure entries read through AppKeyDAO, and the third is the meta-data
 * of the PARTNER_APK_PACKAGE_NAME package. The single instance reads all of these once in its
 * constructor, except the referrer, which it reloads when the INSTALL_REFERRER_RECEIVED local
 * broadcast arrives while none was stored. getPartnerCode and getAppsFlyerOrPreInstallPartnerCode
 * then combine the results, trying the referrer before installation or pre-install data.
 */
package com.yahoo.mobile.client.android.snoopy.partner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.yahoo.mobile.client.android.snoopy.YSNSnoopy;
import com.yahoo.mobile.client.share.logging.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class PartnerManager {
    private static final String TAG = "PartnerManager";
    private static final String URL_CHARSET = "UTF-8";
    public static final String PARTNER_APK_PACKAGE_NAME = "com.yahoo.android.locker";
    public static final String PARTNER_MANAGER_SHARED_PREFERENCE = "com.yahoo.mobile.client.android.snoopy.partner";
    public static final String PARTNER_MANAGER_INSTALL_REFERRER_KEY = "INSTALL_REFERRER";
    public static final String INSTALL_REFERRER_RECEIVED = "com.yahoo.mobile.client.android.snoopy.partner.INSTALL_REFERRER_RECEIVED";
    private static final String DUMMY_URI_SCHEME = "dummy://";
    private static final String DUMMY_URI_DOMAIN = "dummy.domain.com/?";
    private static final String APPS_FLYER_PARTNER_ID = "pid"; // appsflyer
                                                               // supplied
                                                               // parameter
    private static final String APPS_FLYER_TRANSACTION_ID = "af_tranid"; // appsflyer
                                                                         // supplied
                                                                         // parameter
    private static final String APPS_FLYER_SUB1 = "af_sub1"; // appsflyer
                                                             // supplied
                                                             // parameter
    private static final String APPS_FLYER_SUB1_VALUE = "Partnerships";

    /**
     * Created once by getInstance and shared by all callers.
     */
    private static PartnerManager instance;
    /**
     * Null when no partner meta data was found; isPartnerAPKPresentOnDevice and the four meta data
     * getters depend on this.
     */
    private final PartnerAPKMetaData partnerAPKMetaData;
    /**
     * The only field that changes after construction: it is set from shared preferences in the
     * constructor and again when the INSTALL_REFERRER_RECEIVED local broadcast arrives.
     */
    private String installReferrer;
    private final boolean currentApplicationPreInstalled;
    /**
     * The decrypted Settings.Secure value for this package, or null. The value PREINSTALLED marks
     * a pre-install, and any other value is treated as the installing partner's code.
     */
    private final String currentApplicationInstalledByPartner;
    /**
     * Assigned first in the constructor, because the init methods read it to decide whether to
     * log.
     */
    private YSNSnoopy.YSNLogLevel mLogLevel = YSNSnoopy.YSNLogLevel.YSNLogLevelNone;

    /**
     * Set only when the listener is registered, which happens only while no referrer is stored.
     */
    LocalBroadcastManager mLocalBroadcastManager;
    IntentFilter mIntentFilter;

    /**
     * Only the first call's context and log level are used; later arguments are ignored. The
     * application context is kept rather than the caller's context.
     */
    public static synchronized PartnerManager getInstance(Context context,
            YSNSnoopy.YSNLogLevel ysnLogLevel) {
        if (instance == null) {
            instance = new PartnerManager(context.getApplicationContext(), ysnLogLevel);
        }

        return instance;
    }

    /**
     * True when the app has a system flag or its settings value equals PREINSTALLED; for example,
     * the value "preinstalled" makes this true and isCurrentApplicationInstalledByPartner false.
     */
    public boolean isCurrentApplicationPreInstalled() {
        return currentApplicationPreInstalled
                || (currentApplicationInstalledByPartner != null && AppKeyDAO.PREINSTALLED
                .equals(currentApplicationInstalledByPartner));
    }

    /**
     * True for any non-null settings value other than PREINSTALLED, so this and the settings part
     * of the pre-install check never both hold.
     */
    public boolean isCurrentApplicationInstalledByPartner() {
        return currentApplicationInstalledByPartner != null
                && !AppKeyDAO.PREINSTALLED.equals(currentApplicationInstalledByPartner);
    }

    /**
     * Each getter returns null both when no meta data was found and when that one field is missing
     * from it.
     */
    public String getPartnerId() {
        return partnerAPKMetaData == null ? null : partnerAPKMetaData.partnerId;
    }

    public String getCampaignId() {
        return partnerAPKMetaData == null ? null : partnerAPKMetaData.campaignId;
    }

    public String getHSPart() {
        return partnerAPKMetaData == null ? null : partnerAPKMetaData.hspart;
    }

    public String getPartnerName() {
        return partnerAPKMetaData == null ? null : partnerAPKMetaData.partnerName;
    }

    /**
     * True when partner meta data came from Settings.Secure or from the PARTNER_APK_PACKAGE_NAME
     * manifest, so it can be true without that package being installed.
     */
    public boolean isPartnerAPKPresentOnDevice() {
        return partnerAPKMetaData != null;
    }

    private static class PartnerAPKMetaData {
        String partnerId;
        String campaignId;
        String partnerName;
        String hspart;
    }

    /**
     * Reloads the referrer that InstallReferrerBroadcastReceiver has just stored, then unregisters
     * this listener from mLocalBroadcastManager.
     */
    private BroadcastReceiver installReferrerReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (INSTALL_REFERRER_RECEIVED.equalsIgnoreCase(intent.getAction())) {
                setReferrerValue(context);
                registerLocalBroadcast(context);
                if (mLocalBroadcastManager != null) {
                    mLocalBroadcastManager.unregisterReceiver(installReferrerReceived);
                }
            }
        }
    };

    /**
     * Each init method accepts a null context and returns false or null; the referrer and its
     * listener are set up only when an application context exists.
     */
    private PartnerManager(Context context, YSNSnoopy.YSNLogLevel logLevel) {
        mLogLevel = logLevel;
        currentApplicationPreInstalled = initCurrentApplicationInstalledOnSystemPartition(context);
        currentApplicationInstalledByPartner = initCurrentApplicationInstalledByPartner(context);
        partnerAPKMetaData = initPartnerMetaData(context);
        if (context != null && context.getApplicationContext() != null) {
            setReferrerValue(context);
            registerLocalBroadcast(context);
        } else {
            installReferrer = null;
        }
    }

    /**
     * Reads the same preference file and key that InstallReferrerBroadcastReceiver writes; the
     * result is null until a referrer is stored.
     */
    private void setReferrerValue(Context context) {
        SharedPreferences preferenceManager = context.getApplicationContext()
                .getSharedPreferences(PARTNER_MANAGER_SHARED_PREFERENCE, 0);
        if (preferenceManager == null) {
            installReferrer = null;
        } else {
            installReferrer = preferenceManager.getString(PARTNER_MANAGER_INSTALL_REFERRER_KEY,
                    null);
        }
    }

    /**
     * Registers the listener only while no referrer is stored, so an app whose referrer arrived
     * earlier never registers.
     */
    private void registerLocalBroadcast(Context context) {
        if (TextUtils.isEmpty(installReferrer)) {
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
            mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(INSTALL_REFERRER_RECEIVED);
            mLocalBroadcastManager.registerReceiver(installReferrerReceived, mIntentFilter);
        }
    }

    /**
     * Returns the raw install referrer value. This can be null. It is
     * recommended to use the getPartnerCode API instead.
     */
    public String getInstallReferrer() {
        return installReferrer;
    }

    /**
     * Primary method for fetching the partner code: uses the install referrer
     * if present, otherwise the partner installation or pre-installation data.
     * 
     * @return partner code, or null
     */
    public String getPartnerCode() {
        String result = null;
        if (!TextUtils.isEmpty(getInstallReferrer())) {
            String referrer = getInstallReferrer();
            // For example, the referrer "pid=p1&af_tranid=t&af_sub1=Partnerships" gives "p1"; if
            // any of the three parts is missing or different, the whole referrer string is
            // returned instead.
            String newPartnerId = getPartnerIdFromAppsFlyer(referrer);
            result = TextUtils.isEmpty(newPartnerId) ? referrer : newPartnerId;
        } else if (isPartnerAPKPresentOnDevice()) {
            if (isCurrentApplicationInstalledByPartner()) {
                result = currentApplicationInstalledByPartner;
            } else if (isCurrentApplicationPreInstalled()) {
                result = getPartnerId();
            }
        }

        return result;
    }

    /**
     * Get the partner code only if this app is installed by Apps Flyer or this app is pre-installed.
     * */
    public String getAppsFlyerOrPreInstallPartnerCode() {
        String result = null;
        String referrer = getInstallReferrer();
        // Unlike getPartnerCode, a non-empty referrer that is not a matching link gives null, and
        // the meta data branch is not tried.
        if (!TextUtils.isEmpty(referrer)) {
            result = getPartnerIdFromAppsFlyer(referrer);
        } else if (isPartnerAPKPresentOnDevice()) {
            if (isCurrentApplicationInstalledByPartner()) {
                result = currentApplicationInstalledByPartner;
            } else if (isCurrentApplicationPreInstalled()) {
                result = getPartnerId();
            }
        }

        return result;
    }

    /**
     * Extract the partnerId from url if it is appsflyer link
     */
    private String getPartnerIdFromAppsFlyer(String appsFlyerLink) {
        String partnerId = null;
        if (TextUtils.isEmpty(appsFlyerLink)) {
            Log.e(TAG, "Invalid apps flyer link -- " + appsFlyerLink);
        } else {
            try {
                // The referrer is decoded first, so "pid%3Dp1%26af_tranid%3Dt" becomes
                // "pid=p1&af_tranid=t". A malformed escape makes the decoder throw
                // IllegalArgumentException, which leaves the result null.
                String decodedLink = URLDecoder.decode(appsFlyerLink, URL_CHARSET);
                Uri uri = Uri.parse(DUMMY_URI_SCHEME + DUMMY_URI_DOMAIN + decodedLink);
                boolean textTransacionIdExists = false;
                boolean sub1IdPartnerShipExists = false;
                if (!TextUtils.isEmpty(uri.getQueryParameter(APPS_FLYER_TRANSACTION_ID))) {
                    textTransacionIdExists = true;
                }
                if (APPS_FLYER_SUB1_VALUE.equalsIgnoreCase(uri.getQueryParameter(APPS_FLYER_SUB1))) {
                    sub1IdPartnerShipExists = true;
                }
                // A partner id is returned only when pid and af_tranid are non-empty and af_sub1
                // equals APPS_FLYER_SUB1_VALUE, ignoring case.
                if (!TextUtils.isEmpty(uri.getQueryParameter(APPS_FLYER_PARTNER_ID))
                        && textTransacionIdExists && sub1IdPartnerShipExists) {
                    partnerId = uri.getQueryParameter(APPS_FLYER_PARTNER_ID);
                }

            } catch (UnsupportedEncodingException uce) {
                Log.e(TAG, "Unable to decode apps flyer link -- " + uce.getMessage());
            } catch (IllegalArgumentException iae) {
                Log.e(TAG, "Unable to decode apps flyer link -- " + iae.getMessage());
            }
        }

        return partnerId;
    }

    private boolean initCurrentApplicationInstalledOnSystemPartition(Context context) {
        boolean result;

        // Each missing piece (context, package manager, package name or application info) yields
        // false with an error log.
        if (context == null) {
            result = false;
            Log.e(TAG, "Can not get the context.");
        } else {
            final PackageManager packageManager = context.getPackageManager();

            if (packageManager == null) {
                result = false;
                Log.e(TAG, "Can not get the packageManager from the context.");
            } else {
                final String currentApplicationPackageName = context.getPackageName();

                if (currentApplicationPackageName == null) {
                    result = false;
                    Log.e(TAG, "Can not get the package name of the current application.");
                } else {
                    try {
                        final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                                currentApplicationPackageName, 0);

                        if (applicationInfo == null) {
                            result = false;
                            Log.e(TAG,
                                    "Can not get the ApplicationInfo of the current application.");
                        } else {
                            // FLAG_UPDATED_SYSTEM_APP keeps a system app counted as pre-installed
                            // after it has been updated.
                            result = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                                    || (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
                            if (mLogLevel.getVal() >= YSNSnoopy.YSNLogLevel.YSNLogLevelBasic.getVal()) {
                                Log.d(TAG, "Is " + currentApplicationPackageName
                                        + " pre-installed ? : " + result);
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        result = false;
                        Log.e(TAG,
                                "Can not access the package information of the current application.",
                                e);
                    }
                }
            }
        }

        return result;
    }

    private String initCurrentApplicationInstalledByPartner(Context context) {
        String result = null;

        if (context == null) {
            Log.e(TAG, "Can not get the context.");
        } else {
            final String currentApplicationPackageName = context.getPackageName();

            if (currentApplicationPackageName == null) {
                Log.e(TAG, "Can not get the package name of the current application.");
            } else {
                // Looks up the setting named with the INSTALLATION prefix and this package name as
                // key; the result is null when no such setting exists.
                result = AppKeyDAO.readString(context, AppKeyDAO.INSTALLATION,
                        currentApplicationPackageName);
                if (mLogLevel.getVal() >= YSNSnoopy.YSNLogLevel.YSNLogLevelBasic.getVal()) {
                    Log.d(TAG, "Is " + currentApplicationPackageName
                            + " installed thanks to a partner ? : "
                            + (result != null ? "yes (" + result + ")" : "no"));
                }
            }
        }

        return result;
    }

    /**
     * If the partner meta data information is not available in the secure
     * settings, then read the information directly from the partner APK
     * itself
     */
    private PartnerAPKMetaData initPartnerMetaData(Context context) {
        PartnerAPKMetaData partnerAPKMetaData = null;

        if (context == null) {
            Log.e(TAG, "Can not get the context.");
        } else {
            // The holder exists whenever there is a context, so finding any one of the four
            // settings is enough to keep it.
            partnerAPKMetaData = new PartnerAPKMetaData();
            partnerAPKMetaData.partnerId = AppKeyDAO.readString(context, AppKeyDAO.META,
                    AppKeyDAO.PARTNER_ID);
            partnerAPKMetaData.campaignId = AppKeyDAO.readString(context, AppKeyDAO.META,
                    AppKeyDAO.CAMPAIGN_ID);
            partnerAPKMetaData.partnerName = AppKeyDAO.readString(context, AppKeyDAO.META,
                    AppKeyDAO.PARTNER_NAME);
            partnerAPKMetaData.hspart = AppKeyDAO.readString(context, AppKeyDAO.META,
                    AppKeyDAO.HSPART);

            // The partner package is consulted only when all four settings are missing; values are
            // never merged field by field from both sources.
            if (partnerAPKMetaData.partnerId == null && partnerAPKMetaData.campaignId == null
                    && partnerAPKMetaData.partnerName == null
                    && partnerAPKMetaData.hspart == null) {
                try {
                    // If the partner package is not installed, NameNotFoundException sets the
                    // result to null, and if it is installed without meta data the result is also
                    // null. Meta data that lacks these keys still gives a non-null holder with
                    // null fields.
                    ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                            PARTNER_APK_PACKAGE_NAME, PackageManager.GET_META_DATA);
                    if (ai != null && ai.metaData != null) {
                        partnerAPKMetaData.partnerId = ai.metaData
                                .getString(AppKeyDAO.PARTNER_ID);
                        partnerAPKMetaData.campaignId = ai.metaData
                                .getString(AppKeyDAO.CAMPAIGN_ID);
                        partnerAPKMetaData.partnerName = ai.metaData
                                .getString(AppKeyDAO.PARTNER_NAME);
                        partnerAPKMetaData.hspart = ai.metaData.getString(AppKeyDAO.HSPART);
                    } else {
                        partnerAPKMetaData = null;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    partnerAPKMetaData = null;
                }
            }
        }

        return partnerAPKMetaData;
    }
}
