/*
 * Holds a config response's timestamp, a limit-ad-tracking flag and the raw response bytes, and
 * its nested serializer turns them into a stream and back. Writing is in a fixed order: long time,
 * boolean flag, int length, then the bytes. Reading consumes the same order, so the two methods
 * must change together.
 */
package com.flurry.android.impl.analytics.proton;

import com.flurry.android.impl.core.serializer.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProtonConfigResponseInfo {
    private long mLastConfigResponseTimeMs;
    private boolean mLimitAdTracking;
    private byte[] mConfigResponseBytes;

    public long getLastConfigResponseTimeMs() {
        return mLastConfigResponseTimeMs;
    }

    public void setLastConfigResponseTimeMs(long lastConfigResponseTimeMs) {
        mLastConfigResponseTimeMs = lastConfigResponseTimeMs;
    }

    public boolean getLimitAdTracking() {
        return mLimitAdTracking;
    }

    public void setLimitAdTracking(boolean limitAdTracking) {
        mLimitAdTracking = limitAdTracking;
    }

    public byte[] getConfigResponseBytes() {
        return mConfigResponseBytes;
    }

    public void setConfigResponseBytes(byte[] configResponseBytes) {
        mConfigResponseBytes = configResponseBytes;
    }

    public static class ProtonConfigResponseInfoSerializer implements Serializer<ProtonConfigResponseInfo> {
        @Override
        public void serialize(OutputStream outputStream, ProtonConfigResponseInfo protonConfigResponseInfo)
                throws IOException {
            // A null stream or object writes nothing at all, so nothing can be read back from that
            // output.
            if (null == outputStream || null == protonConfigResponseInfo) {
                return;
            }

            // The wrapper's close does nothing, so closing it cannot close the caller's stream.
            DataOutputStream os = new DataOutputStream(outputStream) {
                public void close() {
                }
            };

            os.writeLong(protonConfigResponseInfo.mLastConfigResponseTimeMs);
            os.writeBoolean(protonConfigResponseInfo.mLimitAdTracking);
            // The length prefix lets deserialize size its array. The bytes must be set before
            // serializing, because a null array throws NullPointerException here.
            os.writeInt(protonConfigResponseInfo.mConfigResponseBytes.length);
            os.write(protonConfigResponseInfo.mConfigResponseBytes);
            // The flush is passed on to the underlying stream, so the bytes reach it before this
            // method returns.
            os.flush();
        }

        @Override
        public ProtonConfigResponseInfo deserialize(InputStream inputStream)
                throws IOException {
            if (null == inputStream) {
                return null;
            }

            DataInputStream is = new DataInputStream(inputStream) {
                public void close() {
                }
            };

            ProtonConfigResponseInfo protonConfigResponseInfo = new ProtonConfigResponseInfo();
            protonConfigResponseInfo.mLastConfigResponseTimeMs = is.readLong();
            protonConfigResponseInfo.mLimitAdTracking = is.readBoolean();

            // For example, a length of 3 allocates three bytes, and readFully then consumes
            // exactly three. If the stream ends early, readFully throws EOFException instead of
            // returning a partly filled array.
            int responseBytesLength = is.readInt();
            protonConfigResponseInfo.mConfigResponseBytes = new byte[responseBytesLength];
            is.readFully(protonConfigResponseInfo.mConfigResponseBytes);

            return protonConfigResponseInfo;
        }
    }
}
