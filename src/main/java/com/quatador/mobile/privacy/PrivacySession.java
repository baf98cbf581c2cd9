/*
 * Builds the data for a privacy session request and turns the service's JSON reply into a
 * dashboard link. A Request, made through its Builder, creates a random 32-character verifier and
 * its SHA-256 challenge, and reads the host and language from Identifiers. Response.from then
 * reads the session id from the reply. It builds an https URI that carries that id, the challenge,
 * the language and any login hint. Callback is the interface through which a Response or an
 * Exception is handed back.
 */
package com.quatador.mobile.privacy;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A PrivacySession represents all the information needed to create a privacy
 * session identifier for a single user.
 */
public class PrivacySession {
    /**
     * Throws on every call, so the class is never instantiated and is used only through its nested
     * types.
     */
    @VisibleForTesting
    PrivacySession() {
        throw new UnsupportedOperationException();
    }

    /**
     * Produces the verifier: 32 characters, each drawn independently from the 62 upper-case,
     * lower-case and digit symbols using SecureRandom.
     */
    static class RandomGenerator {
        private static final int SIZE = 32;
        private static final Random RANDOM = new SecureRandom();
        private static final String LOWER_CASE = "abcdefghijklmnopqrstuvwxyz";
        private static final String UPPER_CASE = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        private static final String DIGITS = "0123456789";
        /**
         * The order fixes the index mapping: 0 to 25 are 'A' to 'Z', 26 to 51 are 'a' to 'z', and
         * 52 to 61 are '0' to '9'.
         */
        private static final String DICTIONARY = UPPER_CASE + LOWER_CASE + DIGITS;
        private static final char[] SYMBOLS = DICTIONARY.toCharArray();

        @VisibleForTesting
        RandomGenerator() {
            throw new UnsupportedOperationException();
        }

        @NonNull
        static String generate() {
            final char[] result = new char[SIZE];
            for (int i = 0; i < result.length; ++i) {
                // nextInt(62) gives an index from 0 to 61, so for example 27 picks 'b' and 55
                // picks '3'.
                result[i] = SYMBOLS[RANDOM.nextInt(SYMBOLS.length)];
            }
            return new String(result);
        }
    }

    /**
     * Derives the challenge sent with a session request from the verifier kept in the Request.
     */
    static class ChallengeGenerator {
        private static final String ALGORITHM = "SHA-256";
        private static final int BASE_64_FLAG = 11;

        @VisibleForTesting
        ChallengeGenerator() {
            throw new UnsupportedOperationException();
        }

        @NonNull
        static String generate(final String verifier) {
            MessageDigest digest = messageDigest(ALGORITHM);
            // Hashes the verifier's bytes in the platform default charset; the 32-byte SHA-256
            // digest is then Base64-encoded with the fixed flag value.
            digest.update(verifier.getBytes(Charset.defaultCharset()));
            return Base64.encodeToString(digest.digest(), BASE_64_FLAG);
        }

        /**
         * Looks up a digest by name and returns null when the platform lacks that algorithm.
         */
        static MessageDigest messageDigest(final String algorithm) {
            MessageDigest result = null;
            try {
                result = MessageDigest.getInstance(algorithm);
            } catch (NoSuchAlgorithmException e) {
                // Unsupported algorithm
            }
            return result;
        }
    }

    /**
     * Represents a successful response from the session service.
     */
    public static class Response implements Stub.Response {
        private static final String SCHEME_HTTPS = "https";
        private static final String DASHBOARD_AUTHORITY = "mydashboard.example";
        public final Uri uri;

        /**
         * Combines the session id with fields of the request: a host of "abc" gives the authority
         * "abc.mydashboard.example". The device_session_id, device_verifier and lang query
         * parameters follow, and device_verifier carries the challenge, not the verifier.
         */
        Response(@NonNull final String sessionIdentifier, long expiresIn,
                    @NonNull final Request request) {
            Uri.Builder builder = new Uri.Builder()
                    .scheme(SCHEME_HTTPS)
                    .authority(request.host + "." + DASHBOARD_AUTHORITY)
                    .appendQueryParameter("device_session_id",
                            sessionIdentifier)
                    .appendQueryParameter("device_verifier", request.challenge)
                    .appendQueryParameter("lang", request.lang);
            // login_hint is added only when a hint was set and is non-empty, so both null and ""
            // leave it out.
            if (request.loginHint != null && request.loginHint.length() != 0) {
                builder.appendQueryParameter("login_hint", request.loginHint);
            }
            uri = builder.build();
        }

        /**
         * Reads device_session_id and expires_in from the service reply; getString and getLong
         * throw JSONException when a key is missing or cannot be converted.
         */
        static Response from(@NonNull final JSONObject object,
                             @NonNull final Request request) throws JSONException {
            final String sessionIdentifier = object
                    .getString("device_session_id");
            final long expiresIn = object.getLong("expires_in");
            return new Response(sessionIdentifier, expiresIn, request);
        }
    }

    /**
     * Holds the verifier and its challenge used when requesting a privacy
     * session id.
     */
    public static class Request implements Stub.Request {

        public final String loginHint;
        public final String applicationSource;
        public final String host;
        public final String lang;
        public final Callback callback;
        final String verifier;
        final String challenge;
        final Context context;

        /**
         * Each Request gets a fresh verifier, and the challenge must be computed after it because
         * it hashes that verifier. Context is assigned first because the package name and host are
         * read from it.
         */
        private Request(@NonNull final Builder builder) {
            context = builder.context;
            applicationSource = context.getPackageName();
            callback = builder.callback;
            loginHint = builder.loginHint;
            verifier = RandomGenerator.generate();
            challenge = ChallengeGenerator.generate(verifier);
            host = Identifiers.getNamespace(context);
            lang = Identifiers.getLocale();
        }

        @NonNull
        public static Builder builder(@NonNull final Context applicationContext) {
            return new Builder(applicationContext);
        }

        public final static class Builder {
            private Context context;
            private String loginHint;
            private String applicationSource;
            private Callback callback;

            private Builder() {
                throw new UnsupportedOperationException(
                        "Cannot create instance");
            }

            /**
             * The only working constructor; it rejects a null context up front, so Request can
             * rely on context being set.
             */
            private Builder(@NonNull final Context context) {
                if (context == null) {
                    throw new NullPointerException("Context cannot be null");
                }
                this.context = context;
            }

            /**
             * @deprecated {@link Context#getPackageName()} from
             * {@link Builder#Builder(Context)} will determine the application
             * source.
             */
            @Deprecated
            public Builder applicationSource(
                    @NonNull final String applicationSource) {
                this.applicationSource = applicationSource;
                return this;
            }

            public Builder callback(
                    @NonNull final Callback callback) {
                this.callback = callback;
                return this;
            }

            public Builder loginHint(@NonNull final String loginHint) {
                this.loginHint = loginHint;
                return this;
            }

            @NonNull
            public Request build() {
                // Each build call creates a new Request, so repeated builds yield different
                // verifiers and challenges.
                return new Request(this);
            }
        }
    }

    /**
     * Represents a callback response retrieving a session id.
     */
    public interface Callback {
        /**
         * Receives the parsed Response, whose uri holds the dashboard link.
         */
        void success(Response response);

        void failure(Exception exception);
    }
}
