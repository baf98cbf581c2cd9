package com.flurry.android.impl.analytics.proton.report;

import com.flurry.android.impl.core.serializer.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Intermediate object to store product specific data used in pulse logging report to the data server.
 */
public class PulseLoggingReportInfo {

    private byte[] mData;

    /**
     * Initializes an empty object.
     */
    public PulseLoggingReportInfo() {}

    /**
     * @param data Encoded report data.
     */
    public PulseLoggingReportInfo(byte[] data) {
        mData = data;
    }

    /**
     * @return Encoded report data.
     */
    public byte[] getReportInfo() {
        return mData;
    }

    /**
     * Format: unsigned short length, the raw bytes, then a trailing short 0.
     */
    public static class PulseLoggingReportInfoSerializer implements Serializer<PulseLoggingReportInfo> {
        @Override
        public void serialize(OutputStream outputStream, PulseLoggingReportInfo pulseLoggingReportInfo) throws IOException {
            if (outputStream != null && pulseLoggingReportInfo != null) {
                DataOutputStream dataOutputStream = new DataOutputStream(outputStream) {
                    /**
                     * Ignore close so the underlying stream stays open.
                     */
                    @Override
                    public void close() {

                    }
                };

                int dataLen = pulseLoggingReportInfo.mData.length;
                // The length is stored in 16 bits. deserialize reads it back with readUnsignedShort,
                // i.e. unsigned.
                dataOutputStream.writeShort(dataLen);
                dataOutputStream.write(pulseLoggingReportInfo.mData);
                dataOutputStream.writeShort(0);
                dataOutputStream.flush();

            }
        }

        @Override
        public PulseLoggingReportInfo deserialize(InputStream inputStream) throws IOException {
            PulseLoggingReportInfo returnVal = null;
            if (inputStream != null) {
                DataInputStream dataInputStream = new DataInputStream(inputStream) {
                    /**
                     * Ignore close so the underlying stream stays open.
                     */
                    @Override
                    public void close() {

                    }
                };

                int dataLen = dataInputStream.readUnsignedShort();

                // A zero length yields null; the trailing short is still consumed below.
                if (dataLen != 0) {
                    returnVal = new PulseLoggingReportInfo();

                    returnVal.mData = new byte[dataLen];

                    dataInputStream.readFully(returnVal.mData);
                }
                // Consumes the trailing 0 that serialize writes after the data.
                dataInputStream.readUnsignedShort();

            }
            return returnVal;
        }
    }
}
