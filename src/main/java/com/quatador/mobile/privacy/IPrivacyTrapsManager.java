package com.quatador.mobile.privacy;

import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Entry point for privacy traps, consent records, GDPR status and consent listeners. Account
 * parameters are nullable on every method. The two-argument onDismissTrap requires non-null log
 * params, while fetchTrap accepts null ones. The isGDPR overload with an optional callback also
 * returns a boolean, so with a null callback the return value is the only result. The listener
 * Handler is held through a WeakReference, which may itself be null.
 */
public interface IPrivacyTrapsManager {
    /**
     * Returns the current consent record
     * @return current consent record
     */
    Map<String, String> getConsentRecord();

    /**
     * Base method to fetch traps
     * @param account a privacy account, can be null
     * @param logParams additional logging data
     * @param trapsCallback a callback for the result
     */
    void fetchTrap(@Nullable IPrivacyAccount account,
                        @Nullable Map<String, String> logParams,
                        @NonNull TrapsCallback trapsCallback);

    /**
     * Returns a cached traps URL if available
     * @param account the account for which a cached traps URL is being requested
     * @return the cached traps URL or null
     */
    @Nullable
    Uri getCachedTrap(@Nullable IPrivacyAccount account);

    /**
     * Clears the given trap
     * @param trapUrl the trap url to be dismissed
     */
    @Deprecated
    void clearTrap(@NonNull Uri trapUrl);



    /**
     * Triggers a privacy consent dismiss. It is suggested to use the other version of onDismissTrap(account, logParams)
     * @param privacyAccount a privacy account
     */
    @Deprecated
    void onDismissTrap(@Nullable IPrivacyAccount privacyAccount);

    /**
     * Triggers a privacy consent dismiss with the given log parameters
     * @param privacyAccount a privacy account
     * @param logParams Log parameters
     */
    void onDismissTrap(@Nullable IPrivacyAccount privacyAccount,
                               @NonNull Map<String, String> logParams);


    /**
     * Runs a GDPR check on the passed in account and reports the result to the callback
     * @param iPrivacyAccount a privacy account
     * @param gdprStatusCallback may be null
     */
    boolean isGDPR(@Nullable IPrivacyAccount iPrivacyAccount,
                   @Nullable GDPRStatusCallback gdprStatusCallback);


    /**
     * Synchronously returns current GDPR status
     */
    boolean isGDPR();

    /**
     * Registers a consent changed listener
     * @param consentListener the listener object
     * @param handler the handler on which the callback will occur, may be null
     */
    void registerConsentListener(@NonNull IConsentListener consentListener, @Nullable WeakReference<Handler> handler);

    /**
     * Unregisters given consent listener
     * @param consentListener the listener object
     */
    void unregisterConsentListener(@NonNull IConsentListener consentListener);
}
