package com.garrobex.mobile.core.crypto;

/**
 * Standard Base64 (RFC 4648 alphabet, padded, no line breaks).
 */
public final class Base64 {

    private Base64() {
    }

    public static String encodeBytes(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
