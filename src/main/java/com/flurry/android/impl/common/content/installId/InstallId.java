/*
 * Stores an install identifier's bytes together with an initialization vector, an encryption flag
 * and an algorithm number, and provides a nested serializer that writes and reads them in a fixed
 * binary layout. The layout is a boolean flag, an int length followed by the IV bytes, an int
 * length followed by the uuid bytes, and a final int algorithm type. Deserialization must read the
 * fields in exactly that order. A null array and an empty array are both written as length 0 and
 * both read back as null.
 */
package com.flurry.android.impl.common.content.installId;

import com.flurry.android.impl.core.serializer.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * InstallId holds the data needed by the install id encryption:
 * an encryption flag, an initialization vector, the uuid and the algorithm type.
 */
public class InstallId {
    // Flag indicating if encryption algorithm should be used
    private boolean isEncrypted;
    // Initialization vector
    private byte[] ivSpec;
    // Install uuid bytes
    private byte[] uuid;
    // Type of the algorithm used
    private int algoType;

    /**
     * The key argument becomes the IV, and both arrays are kept by reference, so later changes to
     * the caller's arrays show through the getters.
     */
    public InstallId(byte[] uuid, byte[] key, boolean isEncrypted, int algoType) {
        this.ivSpec = key;
        this.uuid = uuid;
        this.isEncrypted = isEncrypted;
        this.algoType = algoType;
    }

    /**
     * Only the deserializer uses this constructor, assigning every field directly afterwards.
     */
    private InstallId() {
        // Default constructor
    }

    boolean isEncrypted() {
        return isEncrypted;
    }

    byte[] getIvSpec() {
        return ivSpec;
    }

    byte[] getUuid() {
        return uuid;
    }

    int getAlgoType() {
        return algoType;
    }

    static class AndroidInstallIdSerializer implements Serializer<InstallId> {

        @Override public void serialize(OutputStream outputStream, InstallId object) throws IOException {
            if ((outputStream == null) || (object == null)) {
                return;
            }
            // Overriding close means that closing this wrapper leaves the caller's underlying
            // stream open.
            DataOutputStream stream = new DataOutputStream(outputStream) {
                @Override public void close() {
                    // Keep stream open
                }
            };

            stream.writeBoolean(object.isEncrypted);

            // A length prefix tells the reader how many bytes follow; for example, a 16-byte IV is
            // written as the int 16 and then 16 bytes, while a null IV is written as a lone 0.
            if (object.ivSpec == null) {
                stream.writeInt(0);
            } else {
                stream.writeInt(object.ivSpec.length);
                stream.write(object.ivSpec);
            }
            
            if (object.uuid == null) {
                stream.writeInt(0);
            } else {
                stream.writeInt(object.uuid.length);
                stream.write(object.uuid);
            }
            
            stream.writeInt(object.algoType);
            
            // Flushing pushes any buffered bytes through to the caller's stream before returning.
            stream.flush();
        }

        /**
         * Returns null for a null stream; if the stream ends early, readInt or readFully throws
         * EOFException instead of returning a partial object.
         */
        @Override public InstallId deserialize(InputStream inputStream) throws IOException {
            if (inputStream == null) {
                return null;
            }

            DataInputStream stream = new DataInputStream(inputStream) {
                @Override public void close() {
                    // Keep stream open
                }
            };

            InstallId result = new InstallId();
            result.isEncrypted = stream.readBoolean();

            int size = stream.readInt();
            // A zero or negative length is treated as absent and yields null, which matches how
            // the serializer writes null arrays.
            if (size > 0) {
                result.ivSpec = new byte[size];
                stream.readFully(result.ivSpec, 0, size);
            } else {
                result.ivSpec = null;
            }
            
            size = stream.readInt();
            if (size > 0) {
                result.uuid = new byte[size];
                stream.readFully(result.uuid, 0, size);
            } else {
                result.uuid = null;
            }
            
            result.algoType = stream.readInt();
            
            return result;
        }
    }
}
