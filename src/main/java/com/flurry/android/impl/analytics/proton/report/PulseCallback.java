/*
 * Describes one pulse callback request: its partner, URL, HTTP method, headers, timeouts and body
 * template, plus retry and redirect limits. The constructor counts the first attempt, and each
 * later call to incrementAttempts triples the retry delay, which starts at 30000 ms. A callback
 * shares a parent report info, which tracks completion and supplies the event name and trigger
 * type. It also keeps a list of attempts that point back to it. The nested serializer writes the
 * scalar fields in a fixed order and then the attempt list; deserialize reads them in the same
 * order and rebuilds the object through the constructor. The parent link is not serialized, so the
 * caller must call setParentReportInfo before any method that delegates to the parent.
 */
package com.flurry.android.impl.analytics.proton.report;

import com.flurry.android.impl.core.report.AsyncReportInfo;
import com.flurry.android.impl.core.serializer.RecordListSerializer;
import com.flurry.android.impl.core.serializer.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PulseCallback extends AsyncReportInfo {

    private static final String TAG = PulseCallback.class.getName();

    private final long mCallbackId;
    private final int mMaxAttempts;
    private final int mMaxRedirects;
    private final PulseRequestMethod mPulseRequestMethod;
    private final Map<String, String> mHeaders;

    /**
     * Every delegating method below dereferences this field, so it must be set first.
     */
    public PulseCallbackReportInfo parentReportInfo;
    /**
     * Each attempt's parentCallback is pointed at this object by
     * setThisAsParentForCallbackAttempts.
     */
    public ArrayList<PulseCallbackAttempt> callbackAttempts;

    /**
     * The delay in milliseconds before the next retry.
     */
    private long mRetryTime;
    private int mRequestTimeout;
    private int mConnectTimeout;
    private String mPartner;
    private String mBodyTemplate;
    private boolean mIsCompleted;

    private static final int INITIAL_RETRY_TIME_MS = 30000;

    public PulseCallback(String partner, long callbackId, String url, long triggeredTime, int maxRetries, 
            int maxRedirects, PulseRequestMethod pulseRequestMethod, Map<String, String> headers, int requestTimeout, int connectTimeout, String bodyTemplate) {

        // The triggered time becomes the expiration time.
        this.setUrl(url);
        this.setExpirationTimeEpoch(triggeredTime);
        // This goes through the override below while mRetryTime is still 0, so any tripling leaves
        // it at 0. The starting delay is set afterwards, near the end of the constructor.
        this.incrementAttempts();

        this.mPartner = partner;
        this.mCallbackId = callbackId;

        // The same value is both the superclass retry limit and mMaxAttempts, which
        // hasAttemptedMaxAttempts checks.
        this.setMaxRetries(maxRetries);
        this.mMaxAttempts = maxRetries;
        this.mMaxRedirects = maxRedirects;

        this.mPulseRequestMethod = pulseRequestMethod;

        this.mHeaders = headers;

        this.mRequestTimeout = requestTimeout;
        this.mConnectTimeout = connectTimeout;

        this.mBodyTemplate = bodyTemplate;

        this.mRetryTime = INITIAL_RETRY_TIME_MS;

        this.callbackAttempts = new ArrayList<PulseCallbackAttempt>();
    }

    /**
     * The count is read after super increments it. A count of 1 keeps 30000, 2 gives 90000, and 3
     * gives 270000.
     */
    public void incrementAttempts() {
        super.incrementAttempts();

        // exponential backoff on retry times
        if (super.getAttempts() != 1) {
            this.mRetryTime *= 3;
        }
    }

    /**
     * Completion is counted on the shared parent, not on this callback.
     */
    public synchronized void incrementNumCompletedCallbacks() {
        parentReportInfo.incrementNumCompletedCallbacks();
    }

    public synchronized boolean allCallbacksCompleted() {
        return this.parentReportInfo.allCallbacksCompleted();
    }

    /**
     * With mMaxAttempts at 3, this becomes true once the third attempt is counted.
     */
    public boolean hasAttemptedMaxAttempts() {
        return this.getAttempts() >= this.mMaxAttempts;
    }

    /**
     * The comparison is strictly greater. With a limit of 2, two redirects are allowed and a third
     * makes this true.
     */
    public boolean hasAttemptedMaxRedirects(int currNumRedirects) {
        return currNumRedirects > this.mMaxRedirects;
    }

    public long getCallbackId() {
        return mCallbackId;
    }

    public int getMaxAttempts() {
        return mMaxAttempts;
    }

    public int getMaxRedirects() {
        return mMaxRedirects;
    }

    public PulseRequestMethod getRequestMethod() {
        return mPulseRequestMethod;
    }

    public long getRetryTime() {
        return mRetryTime;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public String getPartner() {
        return mPartner;
    }

    public int getRequestTimeoutMs() {
        return mRequestTimeout;
    }

    public int getConnectTimeoutMs() {
        return mConnectTimeout;
    }

    public String getBodyTemplate() {
        return mBodyTemplate;
    }

    public String getEventName() {
        return this.parentReportInfo.getEventName();
    }

    public TriggerType getTriggerType() {
        return this.parentReportInfo.getTriggerType();
    }

    public boolean isCompleted() {
        return mIsCompleted;
    }

    public void setIsCompleted(boolean isCompleted) {
        mIsCompleted = isCompleted;
    }

    public void setParentReportInfo(PulseCallbackReportInfo parentReportInfo) {
        this.parentReportInfo = parentReportInfo;
    }

    /**
     * The serializer needs this because the attempts it reads carry no link back to their
     * callback.
     */
    public void setThisAsParentForCallbackAttempts() {
        for (PulseCallbackAttempt callbackAttempt : this.callbackAttempts) {
            callbackAttempt.parentCallback = this;
        }
    }

    public void addCallbackAttempt(PulseCallbackAttempt callbackAttempt) {
        callbackAttempts.add(callbackAttempt);
    }

    public static class PulseCallbackSerializer implements Serializer<PulseCallback> {

        /**
         * The attempt list is written to the raw stream right after the scalar fields.
         */
        RecordListSerializer<PulseCallbackAttempt>
                mCallbackRecordListSerializer =
                new RecordListSerializer<PulseCallbackAttempt>(new PulseCallbackAttempt.PulseCallbackAttemptSerializer());

        @Override
        public void serialize(OutputStream outputStream, PulseCallback pulseCallback) throws IOException {

            if (null == outputStream || null == pulseCallback) {
                return;
            }
            DataOutputStream os = new DataOutputStream(outputStream) {
                public void close() {
                }
            };

            // A null partner or body template is written as an empty string and read back as null.
            // The URL gets no such conversion, so a null URL comes back as an empty string.
            if (pulseCallback.mPartner != null) {
                os.writeUTF(pulseCallback.mPartner);
            } else {
                os.writeUTF("");
            }

            if (pulseCallback.getCurrentUrl() != null) {
                os.writeUTF(pulseCallback.getCurrentUrl());
            } else {
                os.writeUTF("");
            }

            // The field order from here on must match the reads in deserialize exactly.
            os.writeLong(pulseCallback.getExpirationTimeEpoch());
            os.writeInt(pulseCallback.getAttempts());

            os.writeLong(pulseCallback.mCallbackId);
            os.writeInt(pulseCallback.mMaxAttempts);
            os.writeInt(pulseCallback.mMaxRedirects);
            os.writeInt(pulseCallback.mPulseRequestMethod.getValue());

            Map<String, String> headersMap = pulseCallback.mHeaders;

            // A null map is written as count 0 and read back as null, and an empty map also reads
            // back as null. A null header value makes writeUTF throw NullPointerException.
            if (headersMap != null) {
                os.writeInt(pulseCallback.mHeaders.size());

                Set<String> mapEntries = pulseCallback.mHeaders.keySet();
                for (String key : mapEntries) {
                    os.writeUTF(key);
                    os.writeUTF(headersMap.get(key));
                }
            } else {
                os.writeInt(0);
            }

            os.writeLong(pulseCallback.mRetryTime);
            os.writeInt(pulseCallback.mRequestTimeout);
            os.writeInt(pulseCallback.mConnectTimeout);

            if (pulseCallback.mBodyTemplate != null) {
                os.writeUTF(pulseCallback.mBodyTemplate);
            } else {
                os.writeUTF("");
            }

            os.writeBoolean(pulseCallback.mIsCompleted);

            // The flush makes the scalar bytes reach the underlying stream before the list
            // serializer writes to it directly.
            os.flush();

            mCallbackRecordListSerializer.serialize(outputStream, pulseCallback.callbackAttempts);
        }

        @Override
        public PulseCallback deserialize(InputStream inputStream) throws IOException {

            if (null == inputStream) {
                return null;
            }
            DataInputStream is = new DataInputStream(inputStream) {
                public void close() {
                }
            };
            String partner = is.readUTF();
            if (partner.equals("")) {
                partner = null;
            }
            String currentUrl = is.readUTF();
            long triggeredTime = is.readLong();

            int numAttempts = is.readInt();

            long callbackId = is.readLong();
            int maxRetries = is.readInt();
            int maxRedirects = is.readInt();
            // The stored int is mapped back to a method through getRequestMethod.
            PulseRequestMethod pulseRequestMethod = PulseRequestMethod.getRequestMethod(is.readInt());

            Map<String, String> headers = null;
            int numHeaders = is.readInt();
            if (numHeaders != 0) {
                headers = new HashMap<String, String>();
                for (int i = 0; i < numHeaders; i++) {
                    headers.put(is.readUTF(), is.readUTF());
                }
            }
            long retryTime = is.readLong();
            int requestTimeout = is.readInt();
            int connectTimeout = is.readInt();

            String bodyTemplate = is.readUTF();
            if (bodyTemplate.equals("")) {
                bodyTemplate = null;
            }

            boolean isCompleted = is.readBoolean();

            // The constructor resets the retry delay to 30000 and counts one attempt, so the saved
            // values are restored after it.
            PulseCallback pulseCallback =
                    new PulseCallback(partner, callbackId, currentUrl, triggeredTime, maxRetries, maxRedirects,
                            pulseRequestMethod, headers, requestTimeout, connectTimeout, bodyTemplate);
            pulseCallback.mRetryTime = retryTime;
            pulseCallback.mIsCompleted = isCompleted;

            // This overwrites the attempt count the constructor set with the saved count.
            pulseCallback.setAttempts(numAttempts);

            // The list is read from the raw stream, where serialize wrote it after the scalar
            // fields.
            ArrayList<PulseCallbackAttempt>
                    pulseCallbackAttempts = (ArrayList<PulseCallbackAttempt>) mCallbackRecordListSerializer.deserialize(inputStream);
            pulseCallback.callbackAttempts = pulseCallbackAttempts;
            // This restores each attempt's back-link to this callback.
            pulseCallback.setThisAsParentForCallbackAttempts();

            return pulseCallback;
        }
    }
}
