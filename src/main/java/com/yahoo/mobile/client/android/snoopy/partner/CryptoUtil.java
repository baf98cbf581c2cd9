/*
 * Encrypts strings to lowercase hex text and decrypts such text back, using two AES Cipher objects
 * that the constructor prepares from a key derived from the device's android_id setting. The
 * private helpers convert between bytes and hex on both paths. On any exception, encrypt and
 * decrypt log a warning and return their argument unchanged.
 */
package com.yahoo.mobile.client.android.snoopy.partner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import com.yahoo.mobile.client.share.logging.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
    private static final String TAG = CryptoUtil.class.getSimpleName();

    private static final char[] HEX_CHARS = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
            '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    private Cipher cipherEncrypt;

    private Cipher cipherDecrypt;

    @SuppressLint("GetInstance")
    public CryptoUtil(Context context) {
        final String androidId = Settings.Secure.getString(context.getContentResolver(),
                "android_id");
        // Each pair of hex characters becomes one byte, so doubling the id gives a key with as
        // many bytes as the id has characters; a 16-character id gives a 16-byte key.
        final byte[] key = hexStringToByteArray(androidId + androidId); 
        final SecretKeySpec secretSpec = new SecretKeySpec(key, "AES");
        // If any step here fails, the warning is logged and the object is still built, and later
        // encrypt or decrypt calls end in their own catch blocks.
        try {
            cipherEncrypt = Cipher.getInstance("AES");
            cipherEncrypt.init(Cipher.ENCRYPT_MODE, secretSpec,
                    cipherEncrypt.getParameters());
            cipherDecrypt = Cipher.getInstance("AES");
            cipherDecrypt.init(Cipher.DECRYPT_MODE, secretSpec);
        } catch(RuntimeException e) {
            Log.w(TAG, "Can not create the encryption objects");
        } catch (Exception e) {
            Log.w(TAG, "Can not create the encryption objects");
        }
    }

    public String encrypt(String data) {
        try {
            // The ciphertext bytes are written as two hex characters each; for example, a 16-byte
            // result becomes a 32-character string.
            final byte[] cipherBytes = cipherEncrypt.doFinal(data.getBytes("UTF-8"));
            data = toHexString(cipherBytes, 0, cipherBytes.length);
        } catch (Exception e) {
            Log.w(TAG, "Can not encrypt the data");
        }

        return data;
    }

    public String decrypt(String data) {
        try {
            // The input is read two characters per byte, in upper or lower case, before the cipher
            // runs.
            final byte[] cipherBytes = cipherDecrypt.doFinal(hexStringToByteArray(data));
            data = new String(cipherBytes, "UTF-8");
        } catch (Exception e) {
            Log.w(TAG, "Can not decrypt the data");
        }

        return data;
    }

    private String toHexString(byte[] src, int start, int count) {
        char[] out = new char[count * 2];
        int i = start;

        for (int j = 0, end = start + count; i < end; ++i) {
            // Masking with 0xff stops sign extension, so the byte -1 becomes 255 and is written as
            // "ff".
            int x = src[i] & 0xff;
            out[j++] = HEX_CHARS[(x >> 4) & 0xf];
            out[j++] = HEX_CHARS[x & 0xf];
        }

        return new String(out);
    }

    private byte[] hexStringToByteArray(String ss) {
        // An odd-length string loses its last character; "a1b" yields the single byte 0xA1.
        final int l = ss.length() >> 1;
        final byte[] data = new byte[l];
        for (int i = 0, j = 0; i < l; i++) {
            data[i] = (byte) ((hexit(ss.charAt(j++)) << 4) | hexit(ss.charAt(j++)));
        }
        return data;
    }

    /**
     * Returns the value of one hex digit, for example 11 for 'B', and -1 for any other character.
     */
    private int hexit(int c) {
        if (c >= '0' && c <= '9') {
            return c - (int) '0';
        } else if (c >= 'a' && c <= 'f') {
            return 10 + (c - (int) 'a');
        } else if (c >= 'A' && c <= 'F') {
            return 10 + (c - (int) 'A');
        }

        return -1;
    }
}
