/*
 * Builds signed resize, thumbnail and crop URLs on a fixed DIMS v4 host. The getSigned entry
 * points can scale sizes by mScale and set a default expiry one day ahead, then call a builder.
 * Each builder first looks in one shared static TimedHashMap, keyed by operation, size and source
 * URL. On a miss, it hashes the expiry, SECRET_KEY, operation path and source URL with MD5, keeps
 * the first seven hex characters as the signature, assembles the URL and caches it under that key.
 */
package com.garrobex.mobile.engadget.utils;

import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.core.util.TimedHashMap;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class DimsHelper {
    private static final String PLUS = "+";
    private static final String _2B = "%2B";
    private static final char CHAR_X = 'x';
    private static final char CHAR_FORWARD_SLASH = '/';
    /**
     * One day in milliseconds (86,400,000). It is used when a caller passes an expiresAt of 0.
     */
    private static final long DIMS_DEFAULT_TIMEOUT = 24 * 60 * 60 * 1000;
    private static final String DIMSv4_URL = "http://images.example/dims-shared/dims4/ENGADGET/";
    private static final String THUMBNAIL = "legacy_thumbnail";
    private static String SECRET_KEY = "YOUR_SECRET_KEY"; // SECRET KEY for Engadget Dims
    private static final long TIMED_HASHMAP_EXPIRATION_TIMER = 24 * 60 * 60 * 1000; // delete list entries older than 24 hours
    /**
     * All three builders share this map. The "resize", "legacy_thumbnail" and "crop" prefixes in
     * the keys keep their entries apart for the same source URL and size.
     */
    private static TimedHashMap<String, String> mTimedHashMap = new TimedHashMap<>(TIMED_HASHMAP_EXPIRATION_TIMER, new TimedHashMap.EvictionPolicy<String, String>() {
        @Override
        public void evict(Map.Entry<String, String> entry) {
            mTimedHashMap.remove(entry);
        }
    });
    /**
     * Only scaleToPixels reads this. Its value is 1 and no code here changes it, so for
     * non-negative sizes the scaled value equals the input.
     */
    private static float mScale = 1;

    // API wrapper for building Signed Dims URL Only
    public static String getSignedDimsUrl(String originalImgUrl, int width, int height, boolean usePixels, long expiresAt) {
        String savedDimsImgUrl = "";
        if (!StringUtil.isNullOrEmpty(originalImgUrl)) {
            originalImgUrl = originalImgUrl.trim();
            // Whether width and height value is in pixels or dp
            if (!usePixels) {
                width = scaleToPixels(width);
                height = scaleToPixels(height);
            }

            // Zero means no expiry was given, so the expiry becomes now plus one day. The expiry
            // is not part of the cache key, so a cached URL for the same key still comes back with
            // the expiry it was first built with.
            if (expiresAt == 0) {
                //set default timeout for 1 day
                expiresAt = System.currentTimeMillis() + DIMS_DEFAULT_TIMEOUT;
            }
            savedDimsImgUrl = buildDimsUrl(originalImgUrl, width, height, expiresAt);
        }
        return savedDimsImgUrl;
    }

    public static int scaleToPixels(int value) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. With a scale of 1.5, 15
        // gives (int) 23.0 = 23 and 11 gives (int) 17.0 = 17.
        return (int) (value * mScale + 0.5);
    }

    // Builds Signed Dims URL string
    public static String buildDimsUrl(String encodedImageUrl, int width, int height, long expiresAtTimeStamp) {
        String dimsUrl;
        // Key example: width 300, height 200 and URL u give "resize300x200u". A hit skips signing
        // entirely, whatever expiry is passed now.
        String hashedUrl = buildResizedHashMapKey(encodedImageUrl, width, height);
        dimsUrl = mTimedHashMap.get(hashedUrl);
        if (StringUtil.isNullOrEmpty(dimsUrl)) {
            String expiresAt = String.valueOf(expiresAtTimeStamp);

            // Sign Dims url
            // SigningKey = MD5(expiration + SECRET_KEY + resize/{width}x{height}/{imageURL})
            StringBuilder signedSourceStringBuilder = new StringBuilder(expiresAt);
            signedSourceStringBuilder.append(SECRET_KEY)
                    .append("resize").append(CHAR_FORWARD_SLASH)
                    .append(width).append(CHAR_X).append(height)
                    .append(CHAR_FORWARD_SLASH).append(encodedImageUrl);

            // The signature is the first seven of the 32 hex characters that stringToMD5 returns.
            // The signed string holds width and height as given, even when they are 0 or less.
            String signingKey = stringToMD5(signedSourceStringBuilder.toString()).substring(0, 7);

            StringBuilder dimsUrlStringBuilder = new StringBuilder(DIMSv4_URL);
            dimsUrlStringBuilder.append(signingKey) // Signing Key
                    .append(CHAR_FORWARD_SLASH).append(expiresAt) // Expiration Timestamp
                    .append(CHAR_FORWARD_SLASH).append("resize").append(CHAR_FORWARD_SLASH)
                    .append(width > 0 ? width : "").append(CHAR_X).append(height > 0 ? height : "").append(CHAR_FORWARD_SLASH)
                    .append(encodedImageUrl);

            dimsUrl = dimsUrlStringBuilder.toString();
            mTimedHashMap.put(hashedUrl, dimsUrl);
        }
        return dimsUrl;
    }

    public static String buildDimsUrlThumbnail(String imgUrl, int width, int height, long expiresAtTimeStamp) {
        // For a null or empty imgUrl this returns null, unlike getSignedDimsUrl, which returns "".
        // No scaling or default expiry is applied here, so callers pass pixel sizes and a real
        // timestamp.
        String dimsUrl = null;
        // Check url
        if (imgUrl != null && !imgUrl.isEmpty()) {
            String hashedUrl = buildResizedHashMapKeyThumbnail(imgUrl, width, height);
            dimsUrl = mTimedHashMap.get(hashedUrl);
            if (StringUtil.isNullOrEmpty(dimsUrl)) {
                String expiresAt = String.valueOf(expiresAtTimeStamp);

                // Sign Dims url
                // SigningKey = MD5(expiration + SECRET_KEY + legacy_thumbnail/{width}x{height}/{imageURL})
                StringBuilder signedSourceStringBuilder = new StringBuilder(expiresAt);
                signedSourceStringBuilder.append(SECRET_KEY);
                signedSourceStringBuilder.append(THUMBNAIL).append(CHAR_FORWARD_SLASH);
                signedSourceStringBuilder.append(width).append(CHAR_X).append(height);
                // The raw imgUrl is what gets signed, while the path below carries a re-encoded
                // form of it.
                signedSourceStringBuilder.append(CHAR_FORWARD_SLASH).append(imgUrl);

                String signingKey = stringToMD5(signedSourceStringBuilder.toString()).substring(0, 7);

                StringBuilder dimsUrlStringBuilder = new StringBuilder(DIMSv4_URL);
                dimsUrlStringBuilder.append(signingKey).append(CHAR_FORWARD_SLASH)// Signing Key
                        .append(expiresAt).append(CHAR_FORWARD_SLASH)   // Expiration Timestamp
                        .append(THUMBNAIL).append(CHAR_FORWARD_SLASH)
                        .append(width > 0 ? width : "").append(CHAR_X).append(height > 0 ? height : "").append(CHAR_FORWARD_SLASH) // Width x Height
                        .append(encodeURL(decodeURL(imgUrl)).replace(PLUS, _2B)); // Imaged Url Encoded

                dimsUrl = dimsUrlStringBuilder.toString();
                mTimedHashMap.put(hashedUrl, dimsUrl);
            }
        }
        return dimsUrl;
    }

    // Returns the source unchanged if it cannot be decoded
    public static String decodeURL(String source) {
        String result = source;
        try {
            // URLDecoder throws IllegalArgumentException on a malformed escape such as a lone %,
            // and the catch then returns the input unchanged.
            result = URLDecoder.decode(source, "UTF-8");
        } catch (Exception e) {
        }
        return result;
    }

    // Returns the source unchanged if it cannot be encoded
    public static String encodeURL(String source) {
        String url = source;
        try {
            // Uses form encoding: spaces become +, and reserved characters such as / and : become
            // percent escapes.
            url = URLEncoder.encode(source, "UTF-8");
        } catch (Exception e) {
        }
        return url;
    }

    // Build String for resized Dims url HashMap Key
    public static String buildResizedHashMapKey(String originalUrl, int width, int height) {
        StringBuilder hashedUrlSB = new StringBuilder();
        // The key runs the fields together after the operation name, with only the "x" between
        // width and height.
        hashedUrlSB.append("resize").append(width).append("x").append(height).append(originalUrl);
        return hashedUrlSB.toString();
    }

    // Build String for resized Dims url thumbnail HashMap Key
    public static String buildResizedHashMapKeyThumbnail(String originalUrl, int width, int height) {
        StringBuilder hashedUrlSB = new StringBuilder();
        hashedUrlSB.append(THUMBNAIL).append(width).append(CHAR_X).append(height).append(originalUrl);
        return hashedUrlSB.toString();
    }

    // MD5 String Hasher
    public static String stringToMD5(String str) {
        String hashedStr = null;
        // getBytes uses the platform default charset, so for non-ASCII input the digest depends on
        // that charset.
        byte[] defaultBytes = str.getBytes();
        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.reset();
            algorithm.update(defaultBytes);
            byte messageDigest[] = algorithm.digest();

            StringBuffer hexString = new StringBuffer();

            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF reads the signed byte as 0 to 255, so -1 gives "ff" rather
                // than "ffffffff". The loop pads one-digit values such as 0x0a to "0a", giving 32
                // characters for the 16-byte digest.
                String hex = Integer.toHexString(0xFF & messageDigest[i]);
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                hexString.append(hex);
            }

            hashedStr = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
        }

        // This stays null when MessageDigest has no MD5 provider.
        return hashedStr;
    }

    /**
     * Works like getSignedDimsUrl, but only width and height are scaled by mScale; posX and posY
     * always pass through as given.
     */
    public static String getSignedDimsCropUrl(String encodedOriginalImgUrl, int width, int height, int posX, int posY, boolean usePixels, long expiresAt) {
        String savedDimsImgUrl = "";
        if (!StringUtil.isNullOrEmpty(encodedOriginalImgUrl)) {
            encodedOriginalImgUrl = encodedOriginalImgUrl.trim();
            // Whether width and height value is in pixels or dp
            if (!usePixels) {
                width = scaleToPixels(width);
                height = scaleToPixels(height);
            }

            if (expiresAt == 0) {
                //set default timeout for 1 day
                expiresAt = System.currentTimeMillis() + DIMS_DEFAULT_TIMEOUT;
            }
            savedDimsImgUrl = buildDimsCropUrl(encodedOriginalImgUrl, width, height, posX, posY, expiresAt);

        }
        return savedDimsImgUrl;
    }

    public static String buildDimsCropUrl(String encodedImageUrl, int width, int height, int posX, int posY, long expiresAtTimeStamp) {
        String dimsUrl;
        // The crop key adds posX, a plus sign and posY after the size, so different offsets on the
        // same size get separate cache entries.
        String hashedUrl = buildCroppedHashMapKey(encodedImageUrl, width, height, posX, posY);
        dimsUrl = mTimedHashMap.get(hashedUrl);
        if (StringUtil.isNullOrEmpty(dimsUrl)) {
            String expiresAt = String.valueOf(expiresAtTimeStamp);

            // Sign Dims url
            // SigningKey = MD5(expiration + SECRET_KEY + crop/{width}x{height}+{X}+{Y}/{imageURL})
            StringBuilder signedSourceStringBuilder = new StringBuilder(expiresAt);
            signedSourceStringBuilder.append(SECRET_KEY)
                    .append("crop").append(CHAR_FORWARD_SLASH)
                    .append(width).append(CHAR_X).append(height)
                    .append(PLUS).append(posX).append(PLUS).append(posY)
                    .append(CHAR_FORWARD_SLASH).append(encodedImageUrl);


            // The signed crop segment reads like "crop/300x200+10+20/" followed by the encoded
            // URL, with literal plus signs between size and offsets.
            String signingKey = stringToMD5(signedSourceStringBuilder.toString()).substring(0, 7);


            StringBuilder dimsUrlStringBuilder = new StringBuilder(DIMSv4_URL);
            dimsUrlStringBuilder.append(signingKey)
                    .append(CHAR_FORWARD_SLASH).append(expiresAt)   // Expiration Timestamp
                    .append(CHAR_FORWARD_SLASH).append("crop").append(CHAR_FORWARD_SLASH)
                    .append(width > 0 ? width : "").append(CHAR_X).append(height > 0 ? height : "").append(PLUS)
                    .append(posX).append(PLUS).append(posY).append(CHAR_FORWARD_SLASH)
                    .append(encodedImageUrl);

            dimsUrl = dimsUrlStringBuilder.toString();
            mTimedHashMap.put(hashedUrl, dimsUrl);
        }
        return dimsUrl;
    }

    // Build String for cropped Dims url HashMap Key
    public static String buildCroppedHashMapKey(String originalUrl, int width, int height, int posX, int posY) {
        StringBuilder hashedUrlSB = new StringBuilder();
        hashedUrlSB.append("crop").append(width).append("x").append(height).append(posX).append("+").append(posY).append(originalUrl);
        return hashedUrlSB.toString();
    }
}
