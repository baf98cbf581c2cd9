/*
 * Groups string constants: request parameter names with their fixed values, and response field
 * names.
 */
package com.flurry.android.impl.privacy;

import java.util.Locale;

public interface Stub {
    interface Request {
        /**
         * Locale.US.toString() yields "en_US" while Locale.ENGLISH yields "en", so the country
         * default carries the language prefix too.
         */
        String DEFAULT_COUNTRY = Locale.US.toString();
        String DEFAULT_LANGUAGE = Locale.ENGLISH.toString();
        String SOURCE = "src";
        String SOURCE_ANDROID = "flurryandroidsdk";
        String SOURCE_VERSION = "srcv";
        String SOURCE_VERSION_VALUE = "10.0.0";
        String APPLICATION_SOURCE = "appsrc";
        String APPLICATION_SOURCE_VERSION = "appsrcv";
        String DEVICE_VERIFIER = "device_verifier";

    }

    interface Response {
        String PARAMETER_SESSION_ID = "device_session_id";
        String PARAMETER_EXPIRATION = "expires_in";
        String PARAMETER_VERIFIER = "device_verifier";
        String PARAMETER_LANG = "lang";
    }
}
