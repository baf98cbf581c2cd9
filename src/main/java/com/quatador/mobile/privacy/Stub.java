/*
 * String keys and default values for a privacy request and its response, grouped into two nested
 * constant interfaces. The shared "guc" key and the shared "device_verifier" key appear under both
 * Request and Response.
 */
package com.quatador.mobile.privacy;

import java.util.Locale;

interface Stub {
    interface Response {
        String PARAMETER_GUC = "guc";
        String PARAMETER_HARD_CONSENT = "isHardConsent";
        String PARAMETER_IS_GDPR_JURISDICTION = "isGDPRJurisdiction";
        String PARAMETER_JURISDICTION = "jurisdiction";
        String PARAMETER_LANG = "lang";
        String PARAMETER_LOGIN_HINT = "login_hint";
        String PARAMETER_OPEN_URI = "openUri";
        String PARAMETER_OPEN_URI_EXPIRY_TIME = "openUriExpiryTime";
        String PARAMETER_RECHECK_TIME = "recheckTime";
        String PARAMETER_SESSION_ID = "device_session_id";
        String PARAMETER_VERIFIER = "device_verifier";
        String PARAMETER_EXPIRATION = "expires_in";
    }

    interface Request {
        String ID = "id";
        String TYPE = "type";
        String NAMESPACE = "namespace";
        String SOURCE = "src";
        String APPLICATION_SOURCE = "appsrc";
        String APPLICATION_SOURCE_VERSION = "appsrcv";
        /**
         * Locale.ENGLISH.getLanguage() gives "en" and Locale.US.getCountry() gives "US", so these
         * defaults are computed from the platform locales rather than written as literals.
         */
        String DEFAULT_LANGUAGE = Locale.ENGLISH.getLanguage();
        String DEFAULT_COUNTRY = Locale.US.getCountry();
        String DEVICE_LOCALE = "deviceLocale";
        String GUC = "guc";
        String DEVICE_IDENTIFIERS = "deviceIdentifiers";
        String SOURCE_ANDROID = "androidprivacysdk";
        String SOURCE_VERSION = "srcv";
        /**
         * Unlike most neighbours this is a literal value rather than a parameter name.
         */
        String SOURCE_VERSION_VALUE = "1.4.0";
        String SIGN_IN_URL = "signInUrl";
        String VERIFIER = "device_verifier";
    }
}
