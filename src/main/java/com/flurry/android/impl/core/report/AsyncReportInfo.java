package com.flurry.android.impl.core.report;

/**
 * A report that is sent in the background and retried: its URL (the current one changes when
 * the server redirects), the time it expires and the attempts made so far.
 */
public abstract class AsyncReportInfo {
    private String mCurrentUrl;
    private long mExpirationTimeEpoch;
    private int mAttempts;
    private int mMaxRetries;

    /**
     * Sets the report's URL, which is also where the next attempt goes.
     */
    public void setUrl(String url) {
        mCurrentUrl = url;
    }

    public String getCurrentUrl() {
        return mCurrentUrl;
    }

    public void setCurrentUrl(String currentUrl) {
        mCurrentUrl = currentUrl;
    }

    public long getExpirationTimeEpoch() {
        return mExpirationTimeEpoch;
    }

    public void setExpirationTimeEpoch(long expirationTimeEpoch) {
        mExpirationTimeEpoch = expirationTimeEpoch;
    }

    public int getAttempts() {
        return mAttempts;
    }

    public void setAttempts(int attempts) {
        mAttempts = attempts;
    }

    public void incrementAttempts() {
        mAttempts++;
    }

    public int getMaxRetries() {
        return mMaxRetries;
    }

    public void setMaxRetries(int maxRetries) {
        mMaxRetries = maxRetries;
    }
}
