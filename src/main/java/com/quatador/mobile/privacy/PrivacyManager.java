/*
 * Runs the privacy library's dashboard preparation through a lazily created singleton. Apps
 * register clients that contribute identifiers, and both registration and each dashboard request
 * are posted to the privacy thread pool. A request merges the verifier, client, device and debug
 * identifiers and the app source into one JSON body and posts it to the device-session endpoint.
 * It then reports the parsed response, or the error, through the request's callback on the worker
 * thread.
 */
package com.quatador.mobile.privacy;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.WorkerThread;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The manager for the privacy library
 */
public class PrivacyManager {

    public static final String OATH_PRIVACY_DASHBOARD_ENABLE = "oath_privacy_dashboard_enable";
    public static final String OATH_PRIVACY_SHOW_UPDATED_LABEL_FOR_TOS_AND_PRIVACY = "oath_privacy_show_updated_label";

    @VisibleForTesting
    static final String DEVICE_SESSION_ENDPOINT = "https://api.login.yahoo.com/oauth2/device_session";
    private static final String TAG = "PrivacyManager";
    /**
     * Created on the first getInstance call; shutdown resets it to null so tests start with a
     * fresh, empty client set.
     */
    private static PrivacyManager sInstance = null;
    /**
     * Copy-on-write lets getClientIdentifiers iterate while a registration task adds a client,
     * without locking.
     */
    private final Set<PrivacyClient> privacyClients = new CopyOnWriteArraySet<>();

    private PrivacyManager() {
    }

    /**
     * @return - The single instance of the {@link PrivacyManager}
     */
    private synchronized static PrivacyManager getInstance() {
        if (sInstance == null) {
            sInstance = new PrivacyManager();
        }
        return sInstance;
    }

    /**
     * Registers a privacy client.
     *
     * @param privacyClient The client to register
     */
    public static void registerClient(@NonNull PrivacyClient privacyClient) {
        // The annotation is not checked at runtime, so this check makes a null client fail here on
        // the caller's thread rather than later on the pool.
        if (privacyClient == null) {
            throw new NullPointerException("Privacy clients cannot be null");
        }

        getInstance().addPrivacyClient(privacyClient);
    }

    /**
     * Initiates the process to determine the dashboard to be accessible to the user
     *
     * @param request - the request encapsulating the state and lifecycle callback
     */
    public static void prepareDashboard(@NonNull final PrivacySession.Request request) {
        getInstance().processRequest(request);
    }

    static Map<String, String> getClientIdentifiers() {
        final Set<PrivacyClient> privacyClients = getInstance().privacyClients;
        final Map<String, String> identifiers = new HashMap<>();

        // Clients are merged in set order, so when two clients return the same key the later one's
        // value wins.
        for (PrivacyClient client : privacyClients) {
            identifiers.putAll(client.getIdentifiers());
        }
        return identifiers;
    }

    /**
     * Occurs on the Privacy worker thread.
     */
    @WorkerThread
    void addPrivacyClient(@NonNull final PrivacyClient privacyClient) {
        PrivacyThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                // The client is added only when this task runs, and getClientIdentifiers does not
                // include it until then.
                getInstance().privacyClients.add(privacyClient);
            }
        });
    }

    /**
     * Occurs on the Privacy worker thread.
     */
    @WorkerThread
    void processRequest(@NonNull final PrivacySession.Request request) {
        PrivacyThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    PrivacyLog.with().logEvent(request.context, PrivacyLog.PREPARE_DASHBOARD);
                    final Map<String, String> identifiers = getAllIdentifiers(request);
                    JSONObject response = NetworkManager.executeJsonPostLegacy(DEVICE_SESSION_ENDPOINT, null, new JSONObject(identifiers));

                    final PrivacySession.Response sessionResponse = PrivacySession.Response.from(response, request);
                    PrivacyLog.with().dashboardUri(sessionResponse.uri).logEvent(request.context, PrivacyLog.DASHBOARD_SUCCESS);
                    // The callback runs on the pool thread, not on the thread that called
                    // prepareDashboard.
                    request.callback.success(sessionResponse);
                } catch (JSONException | IOException | NetworkManager.NetworkException e) {
                    PrivacyLog.with().errorMessage(e.getMessage()).logEvent(request.context, PrivacyLog.DASHBOARD_FAILURE);
                    request.callback.failure(e);
                }
            }
        });
    }

    /**
     * Perform cleanup after test cases
     */
    @VisibleForTesting
    static void shutdown() throws InterruptedException {
        if (sInstance != null) {
            sInstance = null;
        }
    }

    @VisibleForTesting
    Map<String, String> getAllIdentifiers(@NonNull PrivacySession.Request request) {
        final Map<String, String> identifiers = new HashMap<>();

        // Insertion order sets precedence because later putAll calls overwrite earlier keys: a
        // client identifier named "device_verifier" would replace the verifier, device and debug
        // identifiers override client ones, and "appsrc" always holds the request's value.
        identifiers.put("device_verifier", request.verifier);
        identifiers.putAll(getClientIdentifiers());
        identifiers.putAll(Identifiers.getDeviceIdentifiers(request.context));
        identifiers.putAll(Identifiers.getDebugIdentifiers(request.context));
        identifiers.put("appsrc", request.applicationSource);

        return identifiers;
    }
}
