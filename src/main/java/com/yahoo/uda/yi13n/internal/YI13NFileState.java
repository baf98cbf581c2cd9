package com.yahoo.uda.yi13n.internal;

/**
 * This class holds the state of a YI13N log file and its retry counters.
 */
public class YI13NFileState {

    /*
     * This enumeration contains log files states
     *
     */
    public enum State {
        /**
         * Waiting Upload Status
         */
        Waiting,
        /**
         * Upload in progress
         */
        InProgress,
        /**
         * Suspended files.
         */
        Suspend,
        /**
         * Files uploaded successfully.
         */
        Done,
        /**
         * File to be removed.
         */
        Remove,
        /**
         * Invalid state
         */
        Error
    }

    /* name and paths to report file(s) to upload */
    private final String mFileName;
    private String mFilePath;
    private State mState;

    /**
     * Retry counts start from the constructor values rather than zero, so a restored state keeps
     * its earlier attempts; this class only ever raises them and never resets or caps them.
     */
    private int mFileUploadRetryCounter;
    private int mFileRemoveRetryCounter;

    /**
     * YI13NFileState constructor
     *
     * @param fileName
     *            uploading file name
     * @param filePath
     *            uploading file path
     * @param fileState
     *            uploading file state
     */
    public YI13NFileState(String fileName, String filePath, State fileState,
                          int uploadRetryCounter, int removeRetryCounter) {
        // No argument is checked, so a null name or state is stored as given.
        mFileName = fileName;
        mFilePath = filePath;
        mState = fileState;
        mFileUploadRetryCounter = uploadRetryCounter;
        mFileRemoveRetryCounter = removeRetryCounter;
    }

    /**
     * set state for upload file
     *
     * @param state
     *            uploading file state
     */
    public void setState(State state) {
        // Any state may follow any other; no transition order is enforced here.
        mState = state;
    }

    /**
     * get fail upload retry counter
     *
     */
    public int getUploadRetryCounter() {
        return mFileUploadRetryCounter;
    }

    /**
     * get fail remove retry counter
     *
     */
    public int getRemoveRetryCounter() {
        return mFileRemoveRetryCounter;
    }

    /**
     * Not synchronized; instances shared across threads need outside locking to keep counts exact.
     */
    public void increaseUploadCounter() {
        ++mFileUploadRetryCounter;
    }

    public void increaseRemoveCounter() {
        ++mFileRemoveRetryCounter;
    }

    /**
     * Get uploading file state
     */
    public State getState() {
        return mState;
    }

    /**
     * Get uploading file name
     */
    public String getFileName() {
        return mFileName;
    }
}
