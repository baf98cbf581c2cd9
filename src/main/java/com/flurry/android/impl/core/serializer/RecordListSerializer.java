/*
 * Writes a list as a 4-byte count and then each record, using the record serializer on the same
 * raw stream, and deserialize reads them back in that order. The Data streams here only frame the
 * count, and their close is turned into a no-op so the caller's stream stays open. For example, a
 * list of two records is written as 00 00 00 02 followed by the record serializer's bytes for each
 * record.
 */
package com.flurry.android.impl.core.serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a list as its size followed by each record, written with the record serializer. A null
 * list is written as empty.
 */
public class RecordListSerializer<T> implements Serializer<List<T>> {
    private final Serializer<T> mRecordSerializer;

    public RecordListSerializer(Serializer<T> recordSerializer) {
        mRecordSerializer = recordSerializer;
    }

    @Override
    public void serialize(OutputStream outputStream, List<T> records) throws IOException {
        if (outputStream == null) {
            return;
        }
        // Because close does nothing, closing or collecting this wrapper cannot close the caller's
        // stream.
        DataOutputStream os = new DataOutputStream(outputStream) {
            @Override
            public void close() {
            }
        };
        // A null list gets a count of 0, so the loop never runs and records.get is never called on
        // null.
        int size = records != null ? records.size() : 0;
        os.writeInt(size);
        // Flushes the count out before the records, which are written to outputStream directly
        // rather than through os.
        os.flush();
        for (int i = 0; i < size; i++) {
            mRecordSerializer.serialize(outputStream, records.get(i));
        }
    }

    @Override
    public List<T> deserialize(InputStream inputStream) throws IOException {
        if (inputStream == null) {
            // A null stream gives null, not an empty list, unlike serialize, which writes nothing
            // for a null stream.
            return null;
        }
        DataInputStream is = new DataInputStream(inputStream) {
            @Override
            public void close() {
            }
        };
        // readInt throws EOFException when fewer than 4 bytes remain, and a negative count makes
        // the ArrayList constructor throw IllegalArgumentException.
        int size = is.readInt();
        List<T> records = new ArrayList<T>(size);
        for (int i = 0; i < size; i++) {
            T record = mRecordSerializer.deserialize(inputStream);
            if (record == null) {
                // A null record counts as a failure and gives no short list; with 3 records
                // expected and the second one null, the message is "Missing record 1 of 3".
                throw new IOException("Missing record " + i + " of " + size);
            }
            records.add(record);
        }
        return records;
    }
}
