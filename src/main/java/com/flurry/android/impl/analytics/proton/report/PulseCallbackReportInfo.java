/*
 * Holds the outcome of a set of HTTP callbacks fired for one trigger and turns it into two
 * different binary forms. The constructor links each callback back to this object and fixes the
 * expected callback count, and callers then bump the completed counter until allCallbacksCompleted
 * reports true. generateLoggingReportData builds the compact report payload, using shorts for
 * counts and ids and including per-attempt details. The nested serializer writes a separate, wider
 * on-disk form that keeps the timestamp and completed count so an unfinished report can be
 * reloaded and continued.
 */
package com.flurry.android.impl.analytics.proton.report;

import android.annotation.SuppressLint;
import android.util.Log;

import com.flurry.android.impl.core.log.Flog;
import com.flurry.android.impl.core.serializer.RecordListSerializer;
import com.flurry.android.impl.core.serializer.Serializer;
import com.flurry.android.impl.core.util.GeneralUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stores report information representing the result of one or more http callbacks attempted.
 * Also provides convenience methods to serialize data and produces a byte array of the complete data.
 * Uses {PulseCallbackAsyncReportInfoSerializer} for serialization to disk.
 */
public class PulseCallbackReportInfo {
    private static final String LOG_TAG = PulseLoggingManager.class.getName();

    /** This id is unique for every event occurrence, regardless of the type of event, i.e. it doesn't matter mEventName */
    private int mEventOccurrenceId;
    private long mSessionId;
    private long mTimeStamp;
    private String mEventName;
    private TriggerType mTriggerType;
    private int mNumCallbacks;
    /**
     * Shared between callers. Both methods that touch it are synchronized and it is atomic, but
     * other readers such as getNumCompletedCallbacks are not synchronized.
     */
    private AtomicInteger mNumCompletedCallbacks;

    /**
     * Keyed by callback id, which generateLoggingReportData writes as each callback's id. The
     * constructor keeps the caller's map rather than a copy, so later changes to that map show up
     * here.
     */
    private Map<Long, PulseCallback> mCallbackMap;

    /**
     * Offset from the session start.
     */
    private long mSessionOffset;
    private boolean mIncludesEventTrigger;

    public PulseCallbackReportInfo(String eventName, boolean hasEventTrigger, long sessionId, long sessionOffset, TriggerType triggerType , Map<Long, PulseCallback> callbackMap) {
        mEventName = eventName;
        mIncludesEventTrigger = hasEventTrigger;
        mSessionId = sessionId;
        mSessionOffset = sessionOffset;
        mTriggerType = triggerType;
        // Set to the creation time. deserialize overwrites it with the stored value after
        // construction.
        mTimeStamp = System.currentTimeMillis();
        mCallbackMap = callbackMap;
        if (mCallbackMap != null) {
            // Every callback in the map gets this object as its parent before any completion is
            // counted.
            for (Long key : mCallbackMap.keySet()) {
                mCallbackMap.get(key).setParentReportInfo(this);
            }
            // The expected total is fixed here from the map size. Callbacks added to the map later
            // do not raise it.
            mNumCallbacks = callbackMap.size();
        } else {
            mNumCallbacks = 0;
        }
        mNumCompletedCallbacks = new AtomicInteger(0);
    }

    /**
     * @return Returns a unique identifier for this object.
     */
    public int getUniqueId() {
        return mEventOccurrenceId;
    }

    public void setUniqueId(int id) {
        mEventOccurrenceId = id;
    }

    /**
     * @return the sessionId associated with this event.
     */
    public long getSessionId() {
        return mSessionId;
    }

    /**
     * @return the timestamp recorded when this event was reported.
     */
    public long getTimeStamp() {
        return mTimeStamp;
    }

    /**
     * Set timestamp associated with this event.
     *
     * @param timeStamp the new timestamp
     */
    public void setTimeStamp(long timeStamp) {
        mTimeStamp = timeStamp;
    }

    public String getEventName() {
        return mEventName;
    }

    public TriggerType getTriggerType() {
        return mTriggerType;
    }

    public List<PulseCallback> getAllCallbacks() {
        if (mCallbackMap != null) {
            // Returns a fresh list, so callers may modify it without touching the map. A null map
            // gives the shared immutable empty list instead.
            return new ArrayList<PulseCallback>(mCallbackMap.values());
        } else {
            return Collections.emptyList();
        }
    }

    public Map<Long, PulseCallback> getCallbackMap() {
        return mCallbackMap;
    }

    public int getNumCompletedCallbacks() {
        return mNumCompletedCallbacks.get();
    }

    public int getNumCallbacks() {
        return mNumCallbacks;
    }

    public synchronized boolean allCallbacksCompleted() {
        // Uses >= rather than ==, so extra increments still count as complete. A report with zero
        // callbacks is complete immediately, for example when the map was null.
        return (mNumCompletedCallbacks.intValue() >= mNumCallbacks);
    }

    public synchronized void incrementNumCompletedCallbacks() {
        mNumCompletedCallbacks.incrementAndGet();
    }

    /** Serialization of data to byte array */
    public byte[] generateLoggingReportData() throws IOException {
        DataOutputStream dataOutput = null;

        byte[] data;

        try {
            // Write data to stream
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            dataOutput = new DataOutputStream(byteStream);

            // writeShort keeps only the low 16 bits. The trigger value, occurrence id, callback
            // count and attempt fields below are therefore truncated to 16 bits in this payload,
            // while the disk serializer stores the trigger value and occurrence id as ints.
            dataOutput.writeShort(mTriggerType.getValue());

            // session id and offset
            dataOutput.writeLong(mSessionId);
            dataOutput.writeLong(mSessionOffset);

            // whether trigger-event data follows
            dataOutput.writeBoolean(mIncludesEventTrigger);

            // includes trigger-event specific data
            if (mIncludesEventTrigger) {
                dataOutput.writeShort(mEventOccurrenceId);
                dataOutput.writeUTF(mEventName);
            }

            // number of callbacks
            dataOutput.writeShort(mCallbackMap != null ? mCallbackMap.size() : 0);

            // Each callback: url, attempt info
            if (mCallbackMap != null) {
                for (Map.Entry<Long, PulseCallback> callbackEntry : mCallbackMap.entrySet()) {
                    PulseCallback callback = callbackEntry.getValue();

                    // callback id
                    dataOutput.writeLong(callbackEntry.getKey());

                    // url
                    dataOutput.writeUTF(callback.getCurrentUrl());

                    // number of callback attempts
                    dataOutput.writeShort(callback.callbackAttempts.size());

                    // list of attempt-specific info
                    for (PulseCallbackAttempt callbackAttempt : callback.callbackAttempts) {
                        dataOutput.writeShort(callbackAttempt.attemptNum);
                        dataOutput.writeLong(callbackAttempt.callbackSessionId);
                        dataOutput.writeLong(callbackAttempt.callbackSessionOffset);
                        dataOutput.writeBoolean(callbackAttempt.finalAttempt);

                        dataOutput.writeShort(callbackAttempt.httpStatusCode);
                        dataOutput.writeShort(callbackAttempt.pulseCallbackHttpRequestState.getValue());

                        // response body of unsuccessful requests, written as a length-prefixed blob.
                        if ((callbackAttempt.httpStatusCode < 200 || callbackAttempt.httpStatusCode >= 400) && callbackAttempt.httpResponseEntityBody != null) {
                            // getBytes uses the platform default charset. The length is written as
                            // a short, so only the low 16 bits of a larger body length are kept.
                            byte[] bytebuf = callbackAttempt.httpResponseEntityBody.getBytes();
                            dataOutput.writeShort(bytebuf.length);
                            dataOutput.write(bytebuf);
                        }

                        dataOutput.writeShort(callbackAttempt.numRedirects);

                        // The duration is narrowed from long to int.
                        dataOutput.writeInt((int) callbackAttempt.requestDurationMs);
                    }
                }
            }

            // The bytes are captured before the finally block closes the wrapper.
            data = byteStream.toByteArray();
        } catch (IOException e) {
            Flog.p(Log.ERROR, LOG_TAG, "Error when generating report", e);
            // The error is logged and then rethrown, so callers still see the failure.
            throw e;
        } finally {
            // Closing the DataOutputStream also closes the in-memory byte stream. Nothing external
            // is held open.
            GeneralUtil.safeClose(dataOutput);
        }
        return data;
    }

    /**
     * Used for disk persistence when PulseCallbackReportInfo.generateLoggingReportData is not yet available/expected.
     */
    public static class PulseCallbackAsyncReportInfoSerializer implements Serializer<PulseCallbackReportInfo> {

        /**
         * Writes and reads the callback list as the payload that follows the fixed header fields.
         */
        RecordListSerializer<PulseCallback> mCallbackRecordListSerializer =
                new RecordListSerializer<PulseCallback>(new PulseCallback.PulseCallbackSerializer());

        @Override
        public void serialize(OutputStream outputStream, PulseCallbackReportInfo pulseCallbackReportInfo) throws IOException {
            if (outputStream == null || pulseCallbackReportInfo == null) {
                // Do nothing.
                return;
            }
            // Override the close method to avoid streams being closed.
            DataOutputStream dataOutput = new DataOutputStream(outputStream) {
                @Override
                public void close() {
                }
            };

            // The field order here must match deserialize exactly. It is session id, timestamp and
            // offset, then trigger value, flag and occurrence id as ints, then the name, total
            // count and completed count.
            dataOutput.writeLong(pulseCallbackReportInfo.mSessionId);
            dataOutput.writeLong(pulseCallbackReportInfo.mTimeStamp);
            dataOutput.writeLong(pulseCallbackReportInfo.mSessionOffset);

            dataOutput.writeInt(pulseCallbackReportInfo.mTriggerType.getValue());
            dataOutput.writeBoolean(pulseCallbackReportInfo.mIncludesEventTrigger);
            dataOutput.writeInt(pulseCallbackReportInfo.mEventOccurrenceId);

            if (pulseCallbackReportInfo.mEventName != null) {
                dataOutput.writeUTF(pulseCallbackReportInfo.mEventName);
            } else {
                // A null name is stored as an empty string, so after a reload the name is "" and
                // not null.
                dataOutput.writeUTF("");
            }

            dataOutput.writeInt(pulseCallbackReportInfo.mNumCallbacks);
            dataOutput.writeInt(pulseCallbackReportInfo.mNumCompletedCallbacks.intValue());

            // Flushes the header into the stream before the list serializer writes to that same
            // stream directly, which keeps the header ahead of the callbacks.
            dataOutput.flush();

            // Write out payload data.
            mCallbackRecordListSerializer.serialize(outputStream, pulseCallbackReportInfo.getAllCallbacks());
        }

        @Override
        @SuppressLint("UseSparseArrays")
        public PulseCallbackReportInfo deserialize(InputStream inputStream) throws IOException {

            if (inputStream == null) {
                return null;
            }
            // Override the close method to avoid streams being closed.
            DataInputStream dataInput = new DataInputStream(inputStream) {
                @Override
                public void close() {}
            };

            long sessionId = dataInput.readLong();
            long timeStamp = dataInput.readLong();
            long sessionOffset = dataInput.readLong();
            TriggerType triggerType = TriggerType.getTriggerType(dataInput.readInt());
            boolean hasEventTrigger = dataInput.readBoolean();
            int uniqueId = dataInput.readInt();
            String eventName = dataInput.readUTF();
            int numCallbacks = dataInput.readInt(); 
            int numCompletedCallbacks = dataInput.readInt();

            // Create report info object.
            PulseCallbackReportInfo pulseCallbackReportInfo = new PulseCallbackReportInfo(eventName, hasEventTrigger, sessionId, sessionOffset, triggerType, null);
            pulseCallbackReportInfo.mTimeStamp = timeStamp;
            pulseCallbackReportInfo.mEventOccurrenceId = uniqueId;
            pulseCallbackReportInfo.mNumCallbacks = numCallbacks;
            // A new counter is used so the reloaded report resumes from the stored completion
            // count. For example, 2 of 3 done still needs one more increment before
            // allCallbacksCompleted is true.
            pulseCallbackReportInfo.mNumCompletedCallbacks = new AtomicInteger(numCompletedCallbacks);

            List<PulseCallback> pulseCallbackList = mCallbackRecordListSerializer.deserialize(inputStream);
            // If the list is null, the map stays null and getAllCallbacks returns an empty list.
            if (pulseCallbackList != null) {
                pulseCallbackReportInfo.mCallbackMap = new HashMap<>();

                // Attempt to populate the callbackMap with loaded pulseCallback objects from data.
                for (PulseCallback pulseCallback : pulseCallbackList) {
                    // The parent link is set on the field directly here rather than through
                    // setParentReportInfo, which the constructor calls.
                    pulseCallback.parentReportInfo = pulseCallbackReportInfo;

                    // The map is rebuilt keyed by each callback's own id. If two callbacks share
                    // an id, the later one replaces the earlier.
                    pulseCallbackReportInfo.mCallbackMap.put(pulseCallback.getCallbackId(), pulseCallback);
                }

            }
            return pulseCallbackReportInfo;
        }
    }
}
