package com.yahoo.data.bcookieprovider.internal;

/**
 * Constants shared by the cookie provider.
 */
public final class Constants {
    private Constants() {
    }

    /**
     * Hex digits, indexed by the value of a nibble.
     */
    public static final char[] HEX_CHARS = "0123456789abcdef".toCharArray();

    /**
     * The 32 symbols of the bcookie, indexed by a 5-bit value (the base32hex alphabet).
     */
    public static final char[] ENCODE_ARRAY = "0123456789abcdefghijklmnopqrstuv".toCharArray();

    /**
     * Max age of the B, AO and OOC cookies: 365 days in seconds.
     */
    public static final long ONE_YR_SECONDS = 365L * 24 * 60 * 60;
}
