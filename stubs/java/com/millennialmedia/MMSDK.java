/*
 * Stand-in for the Millennial Media ad SDK, which no registry serves: it keeps the app info and
 * consent it is given and lets inline ads be made once it is initialized. There is no ad
 * network.
 */
package com.millennialmedia;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public final class MMSDK {

    private static boolean sInitialized;
    private static AppInfo sAppInfo;
    private static boolean sConsentRequired;
    private static final Map<String, String> sConsentData = new HashMap<>();

    private MMSDK() {
    }

    public static synchronized void initialize(Application application) throws MMException {
        if (application == null) {
            throw new MMException("Unable to initialize the SDK without an application");
        }
        sInitialized = true;
    }

    static synchronized boolean isInitialized() {
        return sInitialized;
    }

    public static synchronized void setAppInfo(AppInfo appInfo) throws MMException {
        if (!sInitialized) {
            throw new MMException("The SDK must be initialized before the app info is set");
        }
        sAppInfo = appInfo;
    }

    public static synchronized void setConsentRequired(boolean consentRequired) {
        sConsentRequired = consentRequired;
    }

    public static synchronized void clearConsentData() {
        sConsentData.clear();
    }

    public static synchronized void setConsentData(String key, String value) {
        sConsentData.put(key, value);
    }
}
