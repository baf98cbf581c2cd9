package com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl;

import android.content.Context;

import com.quatador.mobile.privacy.PrivacyTrapsManager;
import com.yahoo.actorkit.Actor;
import com.yahoo.actorkit.QueueBase;
import com.yahoo.data.bcookieprovider.internal.Constants;
import com.yahoo.data.bcookieprovider.internal.InternalCallback;
import com.yahoo.data.bcookieprovider.util.Utils;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Actor that keeps the current OOC cookie value and the set of partner domains. Every read and
 * write of that state runs on the actor queue.
 */
public class PrivacyCookie extends Actor {
    // constants for privacy oom consent cookie bit index
    private static final int OOC_VERSION_IDX = 0;
    /**
     * Each index is a character position in the string built by constructOOCCookie. Position 0 is
     * the fixed version character '1'. Reordering that array changes what each position means.
     */
    private static final int IS_GDPR_JURIDICTION_IDX = 1;
    private static final int NON_EU_CONSENT_IDX = 2;
    private static final int CORE_EU_CONSENT_IDX = 3;
    private static final int OATH_AS_THIRD_PARTY_IDX = 4;
    private static final int ANALYSIS_OF_COMMUNICATIONS_IDX = 5;
    private static final int PRECEISE_GEO_LOCATION_IDX = 6;
    private static final int CROSS_DEVICE_MAPPING_IDX = 7;
    private static final int ACCOUNT_MATCHING_IDX = 8;
    private static final int SEARCH_HISTORY_IDX = 9;
    private static final int FIRST_PARTY_ADS_IDX = 10;
    private static final int CONTENT_PERSONALIZATION_IDX = 11;
    // constants for privacy OOC Constant as in the concatenate string value
    private static final String CONSTANT_OPT_OUT = "optedOut";
    /**
     * getValueFromMap compares these ignoring case.
     */
    private static final String CONSTANT_OPT_IN = "optedIn";
    private static final String CONSTANT_TRUE = "true";
    private static final String CONSTANT_FALSE = "false";
    // constants for privacy consent cookie name
    private static final String KEY_NON_EU_CONSENT = "nonEuConsent";
    private static final String KEY_CORE_EU_CONSENT = "coreEuConsent";
    private static final String KEY_OATH_AS_THIRD_PARTY = "oathAsThirdParty";
    private static final String KEY_ANALYSIS_OF_COMMUNICATIONS = "analysisOfCommunications";
    private static final String KEY_PRECEISE_GEO_LOCATION = "preciseGeolocation";
    private static final String KEY_CROSS_DEVICE_MAPPING = "crossDeviceMapping";
    private static final String KEY_ACCOUNT_MATCHING = "accountMatching";
    private static final String KEY_SEARCH_HISTORY = "searchHistory";
    private static final String KEY_FIRST_PARTY_ADS = "firstPartyAds";
    private static final String KEY_CONTENT_PERSONALIZATION = "contentPersonalization";
    private static final String KEY_IS_GDPR_JURIDICTION = "isGDPRJurisdiction";

    private Context mContext;
    private DiskCache mDiskCache;
    /**
     * Stays "" until a refresh runs. constructOOCCookies then returns null, so addDomain before
     * any refresh reports a null list.
     */
    private String mOOCCookie = "";

    // Cache the partner domains so we don't need to hit the disk each time
    private HashSet<String> mDomains = new HashSet<>();

    PrivacyCookie(QueueBase targetQueue, Context context, DiskCache diskCache) {
        super("Privacy Cookie Actor", targetQueue);
        mContext = context;
        mDiskCache = diskCache;
    }

    /**
     * Reloads the cached domains from disk, rebuilds the OOC cookie from the consent record
     * and reports the cookies for all domains.
     */
    protected void forceRefresh(final InternalCallback.PrivacyCookieChangeCallback callback) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                Logger.d("BCookieProvider", "Privacy Cookie force refresh is triggered");
                // The disk read completes elsewhere. Its result is handed back through a second
                // runAsync, so mDomains is only touched on this actor's queue.
                mDiskCache.getCachedDoamins(new InternalCallback.DomainsCacheRetrivalCallback() {
                    @Override
                    public void onCompleted(final int status, final HashSet<String> domains) {
                        runAsync(new Runnable() {
                            @Override
                            public void run() {
                                Logger.d("BCookieProvider", "Privacy Cookie force refresh got triggered");
                                // Replaces the cached set with a copy, so later edits here do not
                                // change the set passed in.
                                mDomains = new HashSet<>(domains);
                                // read the privacy value from cache decide if new cookie need to set
                                Map<String, String> map = PrivacyTrapsManager.with(mContext).getConsentRecord();
                                mOOCCookie = constructOOCCookie(map);
                                if (callback != null) {
                                    // omCompleted is spelled as declared in the callback
                                    // interface.
                                    callback.omCompleted(0, mOOCCookie, constructOOCCookies(mOOCCookie, mDomains));
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Notify privacy cookie of info change, and peek if cookie value change
     * in order to notify caller to merge impacted user cookies into cookie jar.
     */
    protected void privacyInfoChange(final InternalCallback.PrivacyCookieChangeCallback callback) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                // read the privacy value from cache decide if new cookie need to set
                Map<String, String> map = PrivacyTrapsManager.with(mContext).getConsentRecord();
                // Reuses the domains already in memory and does not read the disk.
                mOOCCookie = constructOOCCookie(map);
                if (callback != null) {
                    callback.omCompleted(0, mOOCCookie, constructOOCCookies(mOOCCookie, mDomains));
                }
            }
        });
    }

    public void addDomain(final String domainName, final InternalCallback.PrivacyCookieChangeCallback callback) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                // Empty names are ignored and no callback is made. Here the callback is not
                // null-checked, so it must be non-null.
                if (!Utils.isEmpty(domainName)) {
                    mDomains.add(domainName);
                    // The whole set is written again after each add. A duplicate add still writes
                    // and reports.
                    mDiskCache.cacheDomainNames(mDomains);
                    callback.omCompleted(0, mOOCCookie, constructOOCCookies(mOOCCookie, mDomains));
                }
            }
        });
    }

    public void removeDomain(final String domainName, final InternalCallback.PrivacyCookieChangeCallback callback) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                // Only a domain that was actually present triggers a write and a callback.
                if (!Utils.isEmpty(domainName) && mDomains.remove(domainName)) {
                    mDiskCache.cacheDomainNames(mDomains);
                    callback.omCompleted(0, mOOCCookie, constructOOCCookies(mOOCCookie, mDomains));
                }
            }
        });
    }

    private boolean isOOCCookieFormatValid(HttpCookie oocCookie) {
        return true;
    }

    /**
     * Construct privacy oom cookie from consent data.
     *
     * @param consentSignal saved privacy signals on android app data
     * @return privacy oom cookie value
     */
    protected static String constructOOCCookie(Map<String, String> consentSignal) {
        // Without any consent data the cookie value is "0"
        if (consentSignal == null || consentSignal.size() == 0) {
            return "0";
        }

		/**
         * Please see definition of each index at beginning of this class
         */
        char[] oocCookie = {
                '1',
                getValueFromMap(KEY_IS_GDPR_JURIDICTION, consentSignal),
                getValueFromMap(KEY_NON_EU_CONSENT, consentSignal),
                getValueFromMap(KEY_CORE_EU_CONSENT, consentSignal),
                getValueFromMap(KEY_OATH_AS_THIRD_PARTY, consentSignal),
                getValueFromMap(KEY_ANALYSIS_OF_COMMUNICATIONS, consentSignal),
                getValueFromMap(KEY_PRECEISE_GEO_LOCATION, consentSignal),
                getValueFromMap(KEY_CROSS_DEVICE_MAPPING, consentSignal),
                getValueFromMap(KEY_ACCOUNT_MATCHING, consentSignal),
                getValueFromMap(KEY_SEARCH_HISTORY, consentSignal),
                getValueFromMap(KEY_FIRST_PARTY_ADS, consentSignal),
                getValueFromMap(KEY_CONTENT_PERSONALIZATION, consentSignal)
        };
        // Always 12 characters. For example, {isGDPRJurisdiction: "true", nonEuConsent: "optedIn"}
        // gives "111NNNNNNNNN".
        return new String(oocCookie);
    }

    private static char getValueFromMap(String key, Map<String, String> consentSignal) {
        String value = consentSignal.get(key);
        // Missing or empty gives 'N'. "optedIn" or "true" gives '1'. "optedOut", "false" or any
        // other text gives '0'. Matching ignores case.
        return Utils.isEmpty(value) ? new Character('N').charValue() : value.equalsIgnoreCase(CONSTANT_OPT_IN) ? new Character('1').charValue() : value
                .equalsIgnoreCase(CONSTANT_OPT_OUT) ? new Character('0').charValue() : value.equalsIgnoreCase(CONSTANT_TRUE) ? new Character('1').charValue()
                : value.equalsIgnoreCase(CONSTANT_FALSE) ? new Character('0').charValue() : new Character('0').charValue();
    }

    /**
     * Construct a list of client cookie objects.
     *
     * @param oocCookie a privacy oom cookie string value
     * @return a list of client cookie objects
     */
    protected static List<HttpCookie> constructOOCCookies(String oocCookie, HashSet<String> domains) {
        // Returns null, not an empty list, when the cookie value is empty.
        List<HttpCookie> oocCookies = null;

        if (!Utils.isEmpty(oocCookie)) {
            oocCookies = new ArrayList<>();

            // The first cookie uses the overload without a domain. Each cached domain then gets
            // its own copy with the same value and one-year lifetime.
            oocCookies.add(Utils.generateHTTPCookieObject("OOC", oocCookie, Constants.ONE_YR_SECONDS));

            if (domains != null) {
                for (String domain : domains) {
                    // An entry equal to ".yahoo.com" in any case never gets a per-domain cookie.
                    if (!".yahoo.com".equalsIgnoreCase(domain)) {
                        oocCookies.add(Utils.generateHTTPCookieObject("OOC", oocCookie, domain, Constants.ONE_YR_SECONDS));
                    }
                }
            }
        }

        return oocCookies;
    }
}
