/*
 * Records one HTTP attempt made for a PulseCallback and writes it to or reads it from a binary
 * stream. The constructor starts each attempt as PENDING_COMPLETION with zero status and duration.
 * The caller fills in the public result fields and then calls addToParent. Most other methods
 * forward to parentCallback, so they need a non-null parent. The nested serializer writes the
 * stored fields in a fixed order, and the deserializer reads them back in that same order.
 */
package com.flurry.android.impl.analytics.proton.report;

import com.flurry.android.impl.core.serializer.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PulseCallbackAttempt {
    private static final String TAG = PulseCallbackAttempt.class.getName();

    // Serialized data
    public String httpResponseEntityBody;

    public long timeStamp;

    public long requestDurationMs;

    public int attemptNum;

    public long callbackSessionId;

    public long callbackSessionOffset;

    public boolean finalAttempt;

    public int httpStatusCode;

    public int numRedirects;

    public boolean logged;

    public PulseCallbackHttpRequestState pulseCallbackHttpRequestState;

    // This callback attempt belongs to this callback
    public PulseCallback parentCallback;

    public PulseCallbackAttempt(PulseCallback callback, long sessionId, long sessionOffset, int attemptNum) {
        this.requestDurationMs = 0;
        this.parentCallback = callback;
        this.callbackSessionId = sessionId;
        this.callbackSessionOffset = sessionOffset;
        this.attemptNum = attemptNum;
        this.httpStatusCode = 0;
        this.pulseCallbackHttpRequestState = PulseCallbackHttpRequestState.PENDING_COMPLETION;

    }

    /**
     * The attempt joins the parent's list before the finalAttempt check, so a final attempt is
     * already recorded when the parent is marked completed.
     */
    public void addToParent() {
        this.parentCallback.addCallbackAttempt(this);
        if(finalAttempt){
            parentCallback.setIsCompleted(true);
        }
    }

    public boolean hasAttemptedMaxAttempts() {
        return this.parentCallback.hasAttemptedMaxAttempts();
    }

    public boolean hasAttemptedMaxRedirects() {
        // Passes this attempt's own redirect count, so the parent judges the limit against this
        // attempt's redirects.
        return this.parentCallback.hasAttemptedMaxRedirects(this.numRedirects);
    }

    /**
     * Non-negative values add to the running total: 100 then 50 gives 150. A negative value adds
     * nothing and only resets a total that is not positive to 0, so 150 stays 150.
     */
    public void setRequestDuration(int duration) {
        if (duration < 0) {
            if (this.requestDurationMs <= 0) {
                this.requestDurationMs = 0;
            }
        } else {
            this.requestDurationMs += duration;
        }
    }

    public String getEventName() {
        return this.parentCallback.getEventName();
    }

    public String getPartner() {
        return this.parentCallback.getPartner();
    }

    public String getCurrentUrl() {
        return this.parentCallback.getCurrentUrl();
    }

    public void setCurrentUrl(String url) {
        this.parentCallback.setCurrentUrl(url);
    }

    public void incrementNumCompletedCallbacks() {
        this.parentCallback.incrementNumCompletedCallbacks();
    }

    public static class PulseCallbackAttemptSerializer implements Serializer<PulseCallbackAttempt> {

        @Override
        public void serialize(OutputStream out, PulseCallbackAttempt attempt) throws IOException {
            if (out == null || attempt == null) {
                return;
            }

            // Overriding close as a no-op means closing this wrapper cannot close the caller's
            // stream.
            DataOutputStream dos = new DataOutputStream(out) {
                @Override
                public void close() {
                }
            };

            // The write order here is the stream format and must match the read order in
            // deserialize field for field.
            dos.writeInt(attempt.attemptNum);
            dos.writeLong(attempt.callbackSessionId);
            dos.writeLong(attempt.callbackSessionOffset);
            dos.writeBoolean(attempt.finalAttempt);
            dos.writeInt(attempt.httpStatusCode);
            // Throws NullPointerException if the state is null.
            dos.writeInt(attempt.pulseCallbackHttpRequestState.getValue());
            // A null body is written as an empty string and reads back as "", not null. writeUTF
            // throws UTFDataFormatException if the encoded body exceeds 65535 bytes.
            if (attempt.httpResponseEntityBody != null) {
                dos.writeUTF(attempt.httpResponseEntityBody);
            } else {
                dos.writeUTF("");
            }
            dos.writeInt(attempt.numRedirects);
            dos.writeLong(attempt.timeStamp);
            dos.writeBoolean(attempt.logged);
            dos.writeLong(attempt.requestDurationMs);
            dos.flush();

        }

        @Override
        public PulseCallbackAttempt deserialize(InputStream ins) throws IOException {
            if (ins == null) {
                return null;
            }
            DataInputStream din = new DataInputStream(ins) {
                @Override
                public void close() {
                }
            };
            int attemptNum = din.readInt();
            long callbackSessionId = din.readLong();
            long callbackSessionOffset = din.readLong();
            boolean finalAttempt = din.readBoolean();
            int httpStatusCode = din.readInt();
            // An unknown stored code yields a null state rather than an exception.
            PulseCallbackHttpRequestState pulseCallbackHttpRequestState = PulseCallbackHttpRequestState
                    .getHttpRequestState(din.readInt());
            String httpResponseEntityBody = din.readUTF();
            int numRedirects = din.readInt();
            long timeStamp = din.readLong();
            boolean logged = din.readBoolean();
            long requestDurationMs = din.readLong();
            // The rebuilt attempt has a null parentCallback, so addToParent and the forwarding
            // methods throw NullPointerException until a parent is assigned.
            PulseCallbackAttempt attempt = new PulseCallbackAttempt(null, callbackSessionId, callbackSessionOffset,
                    attemptNum);
            attempt.finalAttempt = finalAttempt;
            attempt.httpStatusCode = httpStatusCode;
            attempt.pulseCallbackHttpRequestState = pulseCallbackHttpRequestState;
            attempt.httpResponseEntityBody = httpResponseEntityBody;
            attempt.numRedirects = numRedirects;
            attempt.timeStamp = timeStamp;
            attempt.logged = logged;
            attempt.requestDurationMs = requestDurationMs;
            return attempt;
        }

    }

}
