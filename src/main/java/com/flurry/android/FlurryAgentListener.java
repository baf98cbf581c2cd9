package com.flurry.android;

/**
 * Told about the SDK's sessions; it is called on the SDK's background thread.
 */
public interface FlurryAgentListener {
    /**
     * A new session has started; FlurryAgent.getSessionId() gives its id.
     */
    void onSessionStarted();
}
