/*
 * Gathers the values the privacy requests identify themselves with: device ids, app and SDK debug
 * identifiers, the dashboard namespace from resources, and a language-country locale tag.
 * getDeviceIdentifiers wraps getGpsaId so that Play Services failures never stop the Android id
 * from being reported. Every helper is static and reads from the supplied Context, except
 * getLocale, which reads the default Locale.
 */
package com.quatador.mobile.privacy;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Static-only holder. Every member works on the Context argument or the default Locale and keeps
 * no state.
 */
class Identifiers {

    private static final String TAG = "Identifiers";

    @VisibleForTesting
    Identifiers(){
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the Google Play Services Advertiser ID or null if it cannot be retrieved
     *
     * @param context a valid application context
     * @return GPSA id or null
     */
    @VisibleForTesting
    static String getGpsaId(@NonNull Context context) throws GooglePlayServicesNotAvailableException, IOException, GooglePlayServicesRepairableException {

        // The advertising client is only queried when Play Services reports SUCCESS. Any other
        // status returns null without calling it. Exceptions from getAdvertisingIdInfo propagate
        // to the caller.
        if(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS){
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            // An empty id is treated the same as a missing one and yields null.
            if (adInfo != null && !TextUtils.isEmpty(adInfo.getId())) {
                return adInfo.getId();
            }

        }
        return null;
    }


    /**
     * Returns the android ID of the current device
     * @param context a valid application context
     * @return the android ID
     */
    @NonNull
    @VisibleForTesting
    static String getAndroidId(@NonNull Context context) {
        // Reads the ANDROID_ID secure setting through the app's content resolver.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Retrieves a versionName string of the current application
     * @param context a valid application context
     * @return  a versionName string, empty if it cannot be read
     */
    @NonNull
    @VisibleForTesting
    static String getApplicationVersionName(@NonNull Context context) {
        String applicationPackageName = context.getPackageName();
        // Stays "" whenever the package lookup below throws.
        String applicationVersionName = "";
        try {
            // Flags 0 asks for the basic PackageInfo, which is enough for versionName. Any
            // exception from the lookup is swallowed by the catch.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(applicationPackageName, 0);
            applicationVersionName = packageInfo.versionName;
        } catch (Exception ignored) {

        }
        return applicationVersionName;
    }


    @NonNull
    static Map<String, String> getDeviceIdentifiers(@NonNull Context context) {
        // "gpaid" is added only when an advertising id was found. The three checked exceptions are
        // swallowed so the map is still returned. For example, on a device without Play Services
        // the result holds only "andid".
        Map<String, String> identifiershmap = new HashMap<>();
        try {
            String gpaIdentifier = getGpsaId(context);
            if(gpaIdentifier != null) {
                identifiershmap.put("gpaid", gpaIdentifier);
            }
        } catch (GooglePlayServicesNotAvailableException | IOException | GooglePlayServicesRepairableException ignored) {

        }
        // Always written, whatever happened with the advertising id.
        identifiershmap.put("andid", getAndroidId(context));
        return identifiershmap;
    }

    @NonNull
    static Map<String, String> getDebugIdentifiers(@NonNull Context context) {
        Map<String, String> debugIdentifiershmap = new HashMap<>();
        // Fixed source name and version strings, followed by the host app's package name and its
        // version name, which can be "".
        debugIdentifiershmap.put("src", "androidprivacysdk");
        debugIdentifiershmap.put("srcv", "1.4.0");
        debugIdentifiershmap.put("appsrc", context.getPackageName());
        debugIdentifiershmap.put("appsrcv", getApplicationVersionName(context));
        return debugIdentifiershmap;
    }

    @NonNull
    static String getNamespace(@NonNull Context context) {
        // Read from a string resource, so the namespace can differ per build configuration without
        // code changes.
        return context.getResources().getString(R.string.privacy_dashboard_namespace);
    }

    @NonNull
    public static String getLocale(){
        // Joins language and country with a hyphen and falls back to the Stub.Request defaults for
        // whichever part is empty. For example, a default locale of en_US gives "en-US", while a
        // language-only locale such as "fr" gives "fr-" plus DEFAULT_COUNTRY.
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if(TextUtils.isEmpty(language)) {
            language = Stub.Request.DEFAULT_LANGUAGE;
        }
        String country = locale.getCountry();
        if(TextUtils.isEmpty(country)) {
            country = Stub.Request.DEFAULT_COUNTRY;
        }
        return language+"-"+country;
    }
}
