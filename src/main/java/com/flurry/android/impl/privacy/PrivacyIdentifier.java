/*
 * Holds string keys naming device and project identifiers; the private constructor throws, so the
 * class serves only as a constant holder.
 */
package com.flurry.android.impl.privacy;

class PrivacyIdentifier {

    private PrivacyIdentifier() throws UnsupportedOperationException {
        throw new UnsupportedOperationException("Cannot create instance");
    }

    final static String ANDROID_ID = "andid";
    final static String GPSAID = "gpaid";
    final static String FLURRY_GUID = "flurry_guid";
    final static String FLURRY_PROJECT_API_KEY = "flurry_project_api_key";

}
