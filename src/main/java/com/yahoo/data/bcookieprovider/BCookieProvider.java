/*
 * Declares the contract of a cookie provider that extends PrivacyClient: callers refresh or set
 * cookies, read CookieData fresh or cached, register observers for cookie changes and query GDPR
 * header values. Completion is reported through CompletionCallback with an int error and the
 * provider, and OnCookieChangeObserver receives the provider and the new CookieData. The nested
 * Builder collects a context, a configuration and optional collaborators and hands them all to the
 * BCookieProviderImpl constructor.
 */
package com.yahoo.data.bcookieprovider;

import android.content.Context;

import com.quatador.mobile.privacy.PrivacyClient;
import com.yahoo.actorkit.ExecutorQueue;
import com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl.AOCookie;
import com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl.BCookie;
import com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl.BCookieProviderImpl;
import com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl.GooglePlayWrapper;
import com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl.PrivacyCookie;

import java.net.HttpCookie;
import java.util.Properties;

@SuppressWarnings("WeakerAccess")
public interface BCookieProvider extends PrivacyClient {

    final String AOCOOKIE_NAME = "AO";
    final String BCOOKIE_NAME = "B";

    void refresh();

    void refresh(CompletionCallback cb);

    boolean isGDPRCompliant();

    String getGDPRComplianceHeaderName();

    String getGDPRComplianceHeaderValue();

    void addCookieChangeObserver(OnCookieChangeObserver obs);

    void removeCookieChangeObserver(OnCookieChangeObserver obs);

    CookieData getCookieData();

    CookieData getCachedCookieData();

    void setCookies(HttpCookie bcookie, HttpCookie aoCookie, CompletionCallback callback);

    void setGuidWithElsid(String guid, String elsId, CompletionCallback callback);

    void addDomain(String domain);

    void removeDomain(String domain);

    /**
     * The source codes skip 1; CookieData.isReady treats a source of 0 as unset, and the
     * CookieData no-arg constructor stores 0.
     */
    static final int BCOOKIE_SOURCE_MACADDRESS = 0;
    static final int BCOOKIE_SOURCE_ANDROIDID = 2;
    static final int BCOOKIE_SOURCE_UUID = 3;
    static final int BCOOKIE_SOURCE_ADVERTISERID = 4;
    static final int BCOOKIE_SOURCE_UNKNOWN = 5;
    /**
     * BCookieProviderFactory reads this configuration key, where 1 or true in any case means opted
     * out and an absent key defaults to 0.
     */
    public static final String CONFIG_OPTION_TARGETING_OPT_OUT = "ConfigOptionTargetingOptOut";

    interface OnCookieChangeObserver {
        void onCookieChanged(BCookieProvider bcp, CookieData cookieData);
    }

    interface CompletionCallback {
        void onCompleted(int error, BCookieProvider bcp);
    }

    static final int ERROR_UNKNOWN = 2;
    static final int ERROR_SETCOOKIE = 1;

    /**
     * Each setter stores one field and returns this for chaining, so build can be called after any
     * subset; every unset field is passed to BCookieProviderImpl as null.
     */
    public class Builder {
        private Context context;
        private Properties configuration;

        private BCookie bCookieObject;
        private AOCookie aoCookieObject;
        private GooglePlayWrapper googlePlayWrapper;
        private PrivacyCookie privacyCookie;
        private ExecutorQueue executorQueue;

        public BCookieProvider build() {
            return new BCookieProviderImpl(context, configuration, bCookieObject, aoCookieObject,
                                           googlePlayWrapper, privacyCookie, executorQueue);
        }

        public Builder setContext(Context context) {
            this.context = context;

            return this;
        }

        public Builder setConfiguration(Properties configuration) {
            this.configuration = configuration;

            return this;
        }

        /**
         * The collaborator setters have no access modifier, so only classes in this package can
         * inject their own BCookie, AOCookie, GooglePlayWrapper, PrivacyCookie or ExecutorQueue.
         */
        Builder setBCookieObject(BCookie object) {
            bCookieObject = object;

            return this;
        }

        Builder setAOCookieObject(AOCookie object) {
            aoCookieObject = object;

            return this;
        }

        Builder setGooglePlayWrapper(GooglePlayWrapper object) {
            googlePlayWrapper = object;

            return this;
        }

        Builder setPrivacyCookieObject(PrivacyCookie object) {
            privacyCookie = object;

            return this;
        }

        Builder setExecutorQueue(ExecutorQueue eQueue) {
            executorQueue = eQueue;

            return this;
        }
    }
}
