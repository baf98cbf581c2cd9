package com.quatador.mobile.privacy;

/**
 * Simple callback class to pass error info for GDPR status check failures
 */
public interface GDPRStatusCallback {
    /**
     * Receives the GDPR status once the check completes.
     */
    void success(boolean status);

    /**
     * Called instead of success when the check fails.
     */
    void failure(Exception exception);
}
