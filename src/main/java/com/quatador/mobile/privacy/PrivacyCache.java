/*
 * Persists privacy state in one private shared-preferences file, mostly under keys of the form
 * "<guid>_<name>". This gives each account, or "device" when there is none, its own GUC cookie,
 * trap URI, timestamps and jurisdiction flag. The consent record and its recheck and expiry times
 * are keyed instead by the stored current user, which putCurrentUser sets and which defaults to
 * "device". The parsed record is also held in a static map that loads lazily under the class lock
 * and is dropped when updateConsentRecord stores a changed record. Every read of that map checks
 * expiry first, and an expired record is removed from storage as a side effect.
 */
package com.quatador.mobile.privacy;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Stores key-value pairs in shared preferences.
 */
class PrivacyCache {
    static final String CURRENT_USER = "current_user";
    static final String GDPR_JURISDICTION = "gdpr_jurisdiction";
    static final String CONSENT_RECORD = "consent_record";
    static final String CONSENT_RECORD_EXPIRY_TIMESTAMP = "consentRecordExpiryTimestamp";
    static final String CONSENT_RECORD_RECHECK_TIMESTAMP = "consentRecordRecheckTimestamp";
    /**
     * Unlike the other names, this is a key inside the stored consent-record JSON, not a
     * preferences key; isGdprJurisdiction(Context) compares its value as text against "true".
     */
    static final String CONSENT_RECORD_IS_GDPRJURISDICTION = "isGDPRJurisdiction";
    // 24 hours
    static final long CONSENT_RECORD_MAX_EXPIRY_INTERVAL_IN_SECS = TimeUnit.HOURS.toSeconds(24);
    @VisibleForTesting
    static final String EU_JURISDICTION = "eu";
    @VisibleForTesting
    static final String DEVICE = "device";
    @VisibleForTesting
    static final String TRAP_URI_RECHECK_TIMESTAMP = "trap_uri_recheck_timestamp";
    @VisibleForTesting
    static final String PRIVACY_SHARED_PREFS = "com_quatador_mobile_privacy_shared_prefs";
    @VisibleForTesting
    static final String TRAP_URI = "trap_uri";
    @VisibleForTesting
    static final String GUC_COOKIE = "guc_cookie";
    @VisibleForTesting
    static final String GUC_COOKIE_RECHECK_TIMESTAMP = "guccookie_recheck_timestamp";
    /**
     * Ten days in milliseconds (864,000,000), the furthest ahead of now that
     * saveGucCookieExpiryTime lets a cookie expiry be stored.
     */
    @VisibleForTesting
    static final long MAX_GUC_COOKIE_RECHECK_INTERVAL = TimeUnit.DAYS.toMillis(10);
    private static final String DELIMITER_UNDERSCORE = "_";
    /**
     * In-memory copy of the current user's consent record as string pairs; null means not yet
     * loaded, unparsable, or cleared by updateConsentRecord so that the next read reloads from
     * preferences.
     */
    private static Map<String, String> consentRecordMap;

    // Cache Guc Cookie under "com_quatador_mobile_privacy_shared_prefs" file in shared prefs.
    static void saveGucCookie(@NonNull Context context, @Nullable IPrivacyAccount account, @Nullable String gucCookie) {
        // Key example: an account whose GUID is "abc" stores under "abc_guc_cookie", and a null
        // account stores under "device_guc_cookie".
        putString(context, getKey(getGuid(account), GUC_COOKIE), gucCookie);
    }

    @Nullable
    static String getGucCookie(@NonNull Context context, @Nullable IPrivacyAccount account) {
        return getGucCookie(context, account, null);
    }

    @Nullable
    static String getGucCookie(@NonNull Context context, @Nullable IPrivacyAccount account, @Nullable String defaultValue) {
        // Returns defaultValue only when nothing is stored under this guid's cookie key.
        return getString(context, getKey(getGuid(account), GUC_COOKIE), defaultValue);
    }

    // The expiry time is capped at a max expiry value from now.
    static void saveGucCookieExpiryTime(@NonNull Context context, @Nullable IPrivacyAccount account, long gucCookieExpiryTime) {
        // Capping example: if now is 1,000 ms and the caller passes 2,000,000,000, the cap is
        // 1,000 + 864,000,000 = 864,001,000 and that is stored instead; an earlier time, even one
        // already past, is stored unchanged.
        long maxExpiryTimeInMillis = System.currentTimeMillis() + MAX_GUC_COOKIE_RECHECK_INTERVAL;
        gucCookieExpiryTime = gucCookieExpiryTime > maxExpiryTimeInMillis ? maxExpiryTimeInMillis : gucCookieExpiryTime;
        putLong(context, getKey(getGuid(account), GUC_COOKIE_RECHECK_TIMESTAMP), gucCookieExpiryTime);
    }

    static long getGucCookieExpiryTime(@NonNull Context context, @Nullable IPrivacyAccount account) {
        return getLong(context, getKey(getGuid(account), GUC_COOKIE_RECHECK_TIMESTAMP), 0);
    }

    /**
     * Writes two entries: the forward key "<guid>_trap_uri" and a reverse entry keyed by the URI
     * text whose value is the guid, so clearTrap needs only the URI to find and remove both.
     */
    static void saveTrapUri(@NonNull Context context, @Nullable IPrivacyAccount account, @Nullable String trapUri) {
        putString(context, getKey(getGuid(account), TRAP_URI), trapUri);
        // store trap against each guid to check for cleared traps through account switcher
        putString(context, trapUri, getGuid(account));
    }

    @Nullable
    static String getTrapUri(@NonNull Context context, @Nullable IPrivacyAccount account) {
        return getString(context, getKey(getGuid(account), TRAP_URI), null);
    }

    static void saveTrapUriExpiryTime(@NonNull Context context, @Nullable IPrivacyAccount account, long trapUriExpiryTime) {
        // Stored exactly as given, without the cap that saveGucCookieExpiryTime applies.
        putLong(context, getKey(getGuid(account), TRAP_URI_RECHECK_TIMESTAMP), trapUriExpiryTime);
    }

    static long getTrapUriExpiryTime(@NonNull Context context, @Nullable IPrivacyAccount account) {
        return getLong(context, getKey(getGuid(account), TRAP_URI_RECHECK_TIMESTAMP), 0);
    }

    /**
     * Looks up the reverse entry written by saveTrapUri to find the owning guid, then removes that
     * entry plus the guid's trap URI and trap recheck timestamp in one editor so all three are
     * applied together. Returns false only for a null URI, otherwise true whether or not anything
     * was stored.
     */
    static boolean clearTrap(@NonNull Context context, @Nullable Uri trapUri) {
        if (trapUri == null) {
            return false;
        }

        SharedPreferences prefs = getSharedPrefs(context);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        String accountGuid = prefs.getString(trapUri.toString(), null);
        prefsEditor.remove(trapUri.toString());
        prefsEditor.remove(accountGuid + DELIMITER_UNDERSCORE + TRAP_URI);
        prefsEditor.remove(accountGuid + DELIMITER_UNDERSCORE + TRAP_URI_RECHECK_TIMESTAMP);
        prefsEditor.apply();

        // The event carries the URI and, through Helper.guid, only whether the owner was "device"
        // or a user.
        PrivacyLog.with().trapUri(trapUri).guid(accountGuid).
                logEvent(context, PrivacyLog.CLEAR_CACHED_TRAPS);

        return true;
    }

    static boolean isGdprJurisdictionCached(@NonNull Context context, IPrivacyAccount iPrivacyAccount) {
        // Separates "never cached" from a cached false, which isGdprJurisdiction(context, account)
        // cannot do since it returns false for both.
        return getSharedPrefs(context).contains(getKey(getGuid(iPrivacyAccount), GDPR_JURISDICTION));
    }

    /**
     * @param context - app context.
     * @return true if user is in GDPR-applicable location. false otherwise or if some cached data is absent.
     */
    static boolean isGdprJurisdiction(@NonNull Context context, IPrivacyAccount iPrivacyAccount) {
        // Reads the per-account boolean written by putGdprJurisdictionInfo; an absent key yields
        // false.
        boolean gdprJurisdiction = false;
        SharedPreferences prefs = getSharedPrefs(context);
        if (prefs.contains(getKey(getGuid(iPrivacyAccount), GDPR_JURISDICTION))) {
            gdprJurisdiction = prefs.getBoolean(getKey(getGuid(iPrivacyAccount), GDPR_JURISDICTION), false);
        }

        return gdprJurisdiction;
    }

    /**
     * Reads the flag from the consent record instead of the per-account boolean; returns false
     * when the map is null (expired or unparsable), empty, or lacks the key, and true only for the
     * text "true" in any letter case.
     */
    static boolean isGdprJurisdiction(@NonNull Context context) {
        Map<String, String> consentRecordMap = getConsentRecordMap(context);
        if (consentRecordMap == null || consentRecordMap.isEmpty()) {
            return false;
        }

        if (consentRecordMap.containsKey(CONSENT_RECORD_IS_GDPRJURISDICTION)) {
            String gdprJurisdiction = consentRecordMap.get(CONSENT_RECORD_IS_GDPRJURISDICTION);
            // The value is a String because getConsentRecordFromSharedPrefs casts every record
            // value to String when loading.
            return gdprJurisdiction.equalsIgnoreCase("true");
        }

        return false;
    }

    /**
     * Caches the user's jurisdiction info
     */
    static void putGdprJurisdictionInfo(@NonNull Context context, @Nullable IPrivacyAccount iPrivacyAccount,
                                        @Nullable boolean gdprJurisdiction) {
        // Stored under "<guid>_gdpr_jurisdiction", the key both isGdprJurisdictionCached and
        // isGdprJurisdiction(context, account) read.
        putBoolean(context, getKey(getGuid(iPrivacyAccount), GDPR_JURISDICTION), gdprJurisdiction);
    }

    static void putCurrentUser(@NonNull Context context, @Nullable IPrivacyAccount iPrivacyAccount) {
        // Selects the guid under which the consent record and its timestamps are read and written;
        // a null account or empty GUID stores "device".
        putString(context, CURRENT_USER, getGuid(iPrivacyAccount));
    }

    static String getCurrentUser(@NonNull Context context) {
        // Falls back to "device", the same value getGuid gives for a null account, so device-level
        // data shares keys whether or not putCurrentUser was ever called.
        return getString(context, CURRENT_USER, DEVICE);
    }

    /**
     * @param context             - app context.
     * @param consentRecordData - consentrecord data object.
     * @return true if the jsonObject returned from network is different than that in shared preferences. False otherwise.
     */
    static synchronized boolean updateConsentRecord(@NonNull Context context, @NonNull PrivacyTrapsManager.ConsentRecordData consentRecordData) {
        // Shares the class lock with getConsentRecordFromSharedPrefs, so a load cannot interleave
        // with this write and reset. Only the record text is written here; a future expiry must
        // also be stored through updateConsentRecordMetadata before the next read, or
        // isConsentRecordExpired deletes the new record.
        if (consentRecordChanged(context, consentRecordData.consentRecordJson)) {
            putString(context, getKey(getCurrentUser(context), CONSENT_RECORD), consentRecordData.consentRecordJson.toString());
            // Clearing the cached map makes the next getConsentRecordMap call parse the newly
            // stored text.
            consentRecordMap = null;
            return true;
        }

        return false;
    }

    @Nullable
    static Map<String, String> getConsentRecordMap(@NonNull Context context) {
        // This null check runs outside the lock, and getConsentRecordFromSharedPrefs repeats it
        // under the lock, so concurrent first reads parse the record only once.
        if (consentRecordMap == null) {
            getConsentRecordFromSharedPrefs(context);
        } else if (isConsentRecordExpired(context)) { // consentRecordMap != null; check if it needs to be purged
            // When a map is loaded but the current user's expiry has passed, null is returned and
            // the expiry check has already removed the stored record.
            return null;
        }

        return consentRecordMap;
    }

    @Nullable
    @VisibleForTesting
    static synchronized Map<String, String> getConsentRecordFromSharedPrefs(@NonNull Context context) {
        // need to load map from SP, check if map hasn't been loaded from another thread
        // and consent record hasn't expired
        if (consentRecordMap == null && !isConsentRecordExpired(context)) {
            String currentUser = getCurrentUser(context);
            // An absent record yields an empty string, which JSONObject cannot parse, so the catch
            // logs telemetry and the map stays null.
            String consentRecord = getString(context, getKey(currentUser, CONSENT_RECORD), "");
            try {
                JSONObject jsonObject = new JSONObject(consentRecord);
                Iterator<String> keys = jsonObject.keys();
                Map<String, String> tempMap = new HashMap<>();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Every value in the stored record is expected to be a JSON string, since each
                    // one is cast to String.
                    String value = (String) jsonObject.get(key);
                    tempMap.put(key, value);
                }

                // Assigned only after the whole record has been copied into the temporary map.
                consentRecordMap = tempMap;
            } catch (JSONException jsonException) {
                PrivacyLog.with().guid(currentUser).response(consentRecord).logTelemetry(PrivacyLog.CACHED_CONSENT_RECORD_ERROR);
            }
        }

        return consentRecordMap;
    }

    // return true if consent record was cleared from cache
    static boolean isConsentRecordExpired(@NonNull Context context) {
        // A missing expiry defaults to 0, so a record without a stored expiry counts as expired.
        // Each call that finds it expired removes the stored record and logs an event, even if the
        // record was already gone.
        boolean consentRecordExpired = false;
        String currentUser = getCurrentUser(context);
        long currentTime = System.currentTimeMillis();
        long expiryTime = context.getSharedPreferences(PRIVACY_SHARED_PREFS, Context.MODE_PRIVATE).
                getLong(getKey(currentUser, CONSENT_RECORD_EXPIRY_TIMESTAMP), 0);

        // Equality counts as expired: with an expiry of 5,000 and now at 5,000, the record is
        // purged.
        if (currentTime >= expiryTime) {
            // consent record needs to be purged
            SharedPreferences prefsEditor = getSharedPrefs(context);
            SharedPreferences.Editor editor = prefsEditor.edit();
            editor.remove(getKey(currentUser, CONSENT_RECORD));
            editor.apply();

            PrivacyLog.with().guid(currentUser).logEvent(context, PrivacyLog.CACHED_CONSENT_RECORD_EXPIRED);
            consentRecordExpired = true;
        }

        return consentRecordExpired;
    }

    /**
     * Returns seconds, not milliseconds: with now at 5,000,000 ms the result is 5,000 + 86,400 =
     * 91,400.
     */
    static long getConsentRecordMaxExpiryTimeInSecs() {
        long currentTimeInSecs = System.currentTimeMillis() / 1000;
        return currentTimeInSecs + CONSENT_RECORD_MAX_EXPIRY_INTERVAL_IN_SECS;
    }

    static long getRecheckTime(@NonNull Context context) {
        // Defaults to 0, so with no stored recheck time any current time is at or past it.
        String currentUser = getCurrentUser(context);
        long recheckTime = context.getSharedPreferences(PRIVACY_SHARED_PREFS, Context.MODE_PRIVATE).
                getLong(getKey(currentUser, CONSENT_RECORD_RECHECK_TIMESTAMP), 0);
        return recheckTime;
    }

    static void updateConsentRecordMetadata(@NonNull Context context, @NonNull PrivacyTrapsManager.ConsentRecordMetadata consentRecordMetadata) {
        // Both values are keyed by the current user at call time, so after an account switch
        // putCurrentUser has to run first.
        putLong(context, getKey(getCurrentUser(context), CONSENT_RECORD_RECHECK_TIMESTAMP), consentRecordMetadata.recheckTime);
        putLong(context, getKey(getCurrentUser(context), CONSENT_RECORD_EXPIRY_TIMESTAMP), consentRecordMetadata.expiryTime);
    }

    /**
     * Checks whether the consent record should be fetched again.
     *
     * @param context - app context.
     * @return true if a guc cookie is cached and the consent record is expired or its recheck time has passed; false otherwise.
     */
    static boolean refreshConsentRecord(@NonNull Context context, @Nullable IPrivacyAccount iPrivacyAccount) {
        // Short-circuits: with no cached GUC cookie for the account it returns false without
        // running the expiry check, so nothing is purged. With a cookie, the expiry check runs
        // first and may remove the record, and the recheck time is read only if the record is not
        // expired. The cookie is looked up by the given account, while expiry and recheck use the
        // current user.
        return !TextUtils.isEmpty(getGucCookie(context, iPrivacyAccount)) &&
                (isConsentRecordExpired(context) || System.currentTimeMillis() >= getRecheckTime(context));
    }

    @VisibleForTesting
    static String getKey(@NonNull String guid, @NonNull String key) {
        // Example: getKey("device", "consent_record") gives "device_consent_record".
        return guid + DELIMITER_UNDERSCORE + key;
    }

    /**
     * Returns "device" for a null account or an empty GUID, otherwise the account's GUID
     * unchanged.
     */
    static String getGuid(IPrivacyAccount iPrivacyAccount) {
        String guid = "device";
        if (iPrivacyAccount == null) {
            return guid;
        }
        guid = TextUtils.isEmpty(iPrivacyAccount.getGUID()) ? guid : iPrivacyAccount.getGUID();
        return guid;
    }

    // returns true if consentRecord param changed, is new or is absent
    private static boolean consentRecordChanged(@NonNull Context context, @NonNull JSONObject consentRecord) {
        try {
            // An absent stored record defaults to "", so parsing throws and the catch reports a
            // change, which means the first record received is always stored.
            JSONObject oldConsentRecord = new JSONObject(getString(context, getKey(getCurrentUser(context), CONSENT_RECORD), ""));
            return !oldConsentRecord.toString().contentEquals(consentRecord.toString());
        } catch (JSONException je) {
            return true;
        }
    }

    private static SharedPreferences getSharedPrefs(@NonNull Context context) {
        // Every accessor goes through this one private file, so the guid-prefixed keys and the
        // reverse trap entries share a single key namespace.
        return context.getSharedPreferences(PRIVACY_SHARED_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk asynchronously, so a
     * read right after sees the new value.
     */
    private static void putString(@NonNull Context context, @NonNull String key, @NonNull String value) {
        SharedPreferences prefsEditor = getSharedPrefs(context);
        SharedPreferences.Editor editor = prefsEditor.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private static String getString(@NonNull Context context, @NonNull String key, @Nullable String defaultValue) {
        return getSharedPrefs(context).getString(key, defaultValue);
    }

    private static void putLong(@NonNull Context context, @NonNull String key, long value) {
        SharedPreferences prefsEditor = getSharedPrefs(context);
        SharedPreferences.Editor editor = prefsEditor.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    private static long getLong(@NonNull Context context, @NonNull String key, long defaultValue) {
        return getSharedPrefs(context).getLong(key, defaultValue);
    }

    private static void putBoolean(@NonNull Context context, @NonNull String key, boolean value) {
        SharedPreferences prefsEditor = getSharedPrefs(context);
        SharedPreferences.Editor editor = prefsEditor.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }
}
