/*
 * Produces a random 32-character alphanumeric verifier and derives a challenge from a verifier as
 * the URL-safe Base64 of its SHA-256 hash.
 */
package com.flurry.android.impl.privacy;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

public class Utils {

    public static class RandomGenerator {
        private static final int SIZE = 32;
        private static final Random RANDOM = new SecureRandom();
        private static final char[] SYMBOLS = ("ABCDEFGHIJKLMNOPQRSTUVWXYZa"
            + "bcdefghijklmnopqrstuvwxyz0123456789").toCharArray();

        public static String generate() {
            char[] buffer = new char[SIZE];
            for (int idx = 0, length = buffer.length; idx < length; ++idx) {
                // Each character is drawn uniformly from the 62 symbols by SecureRandom, giving
                // about 190 bits over 32 characters.
                buffer[idx] = SYMBOLS[RANDOM.nextInt(SYMBOLS.length)];
            }
            return new String(buffer);
        }
    }

    public static class ChallengeGenerator {
        private static final String ALGORITHM = "SHA-256";
        /**
         * Unpadded, single-line and URL-safe, so a 32-byte digest encodes to 43 characters.
         */
        private static final int BASE_64_FLAG = Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE;

        public static String generate(String verifier) {
            String challenge = "";
            MessageDigest messageDigest = messageDigest(ALGORITHM);
            if (messageDigest != null) {
                // Verifier bytes use the default charset; a null verifier throws here.
                messageDigest.update(verifier.getBytes(Charset.defaultCharset()));
                challenge = Base64.encodeToString(messageDigest.digest(), BASE_64_FLAG);
            }
            return challenge;
        }

        static MessageDigest messageDigest(String name) {
            MessageDigest messageDigest = null;
            try {
                messageDigest = MessageDigest.getInstance(name);
            } catch (NoSuchAlgorithmException ignore) {}
            return messageDigest;
        }
    }
}
