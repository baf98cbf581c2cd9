/*
 * Sends JSON POST requests over HTTPS and returns the parsed JSON response. executeJsonPost merges
 * headers via processHeaders, writes the body, then reads either the success or the error stream
 * via readStream. It reports both outcomes to PrivacyLog telemetry. Non-200 responses become a
 * NetworkException. A lazily created shared instance is reached through instance(), and the static
 * legacy entry point goes through it.
 */
package com.quatador.mobile.privacy;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class NetworkManager {

    /**
     * This header is forced onto every request by processHeaders.
     */
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String APPLICATION_JSON = "application/json";

    private static final String TAG = "Network";
    private static final String METHOD_POST = "POST";


    /**
     * Filled with the response code first and the error body second.
     */
    private static final String NETWORK_ERROR_MESSAGE = "Network error, code: %d, message:%s";

    @VisibleForTesting
    NetworkManager(){}

    // region Singleton
    static NetworkManager sInstance;

    /**
     * Created on first use. synchronized so that concurrent first calls share one instance. The
     * field is package-visible and non-final, so code in the package can replace it.
     */
    static synchronized NetworkManager instance() {
        if(sInstance == null) {
            sInstance = new NetworkManager();
        }
        return sInstance;
    }
    // endregion

    /**
     * Posts JSON content to the given url
     *
     *
     * @param stringUrl url to post query to
     * @return a JSON object or an Exception
     */
    static JSONObject executeJsonPostLegacy(String stringUrl, Map<String, String> mapHeaders, JSONObject queryObject) throws IOException, NetworkException, JSONException {
        // Goes through instance(), so a replaced sInstance is the one that runs.
        return instance().executeJsonPost(stringUrl, mapHeaders, queryObject);
    }

    JSONObject executeJsonPost(String stringUrl, Map<String, String> mapHeaders, JSONObject queryObject) throws IOException, NetworkException, JSONException {

        // The duration logged later covers connecting, writing, waiting and reading the response.
        long startTimestamp = System.currentTimeMillis();

        HttpsURLConnection connection = null;
        BufferedWriter bufferedWriter = null;
        try {
            URL url = new URL(stringUrl);
            connection = (HttpsURLConnection) url.openConnection();
            // Needed for the connection to accept a request body.
            connection.setDoOutput(true);
            // A chunk length of 0 selects the default chunk size, so the body is streamed in
            // chunks without a Content-Length.
            connection.setChunkedStreamingMode(0); // use default
            connection.setRequestMethod(METHOD_POST);

            // Headers must be set before getOutputStream connects. Request properties cannot be
            // changed once the connection is open.
            Map<String, String> headers = processHeaders(mapHeaders);
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }

            bufferedWriter = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream()));

            // A null queryObject sends an empty body, and the request still goes out.
            if (queryObject != null) {
                bufferedWriter.write(queryObject.toString());
            }
            // Flushes the buffered body onto the connection before getResponseCode waits for the
            // reply.
            bufferedWriter.flush();

            // Only exactly 200 counts as success. Other 2xx codes such as 201 or 204 take the
            // failure path and throw.
            if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                String response = readStream(connection.getInputStream());
                // Parsing happens before logging, so a malformed body throws JSONException and no
                // success telemetry is recorded.
                JSONObject result = new JSONObject(response);
                PrivacyLog.with().
                        uri(stringUrl).
                        duration(System.currentTimeMillis() - startTimestamp).
                        responseCode(connection.getResponseCode()).
                        response(response).
                        logTelemetry(PrivacyLog.NETWORK_SUCCESS);
                return result;
            } else {
                // getErrorStream can be null when the server sent no error body, in which case ""
                // is used.
                InputStream errorStream = connection.getErrorStream();
                String response = errorStream != null ? readStream(errorStream) : "";
                PrivacyLog.with().
                        uri(stringUrl).
                        duration(System.currentTimeMillis() - startTimestamp).
                        responseCode(connection.getResponseCode()).
                        response(response).
                        logTelemetry(PrivacyLog.NETWORK_FAILURE);
                // For example, a 404 with body "x" becomes "Network error, code: 404, message:x".
                throw NetworkException.from(response, connection.getResponseCode());
            }
        } finally {
            // Runs on success, on the thrown NetworkException and on any IOException or
            // JSONException. It closes the writer first and then releases the connection.
            if (bufferedWriter != null) {
                bufferedWriter.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }


    @NonNull
    Map<String, String> processHeaders(Map<String, String> mapHeaders) {

        Map<String, String> headers;

        if(mapHeaders == null) {
            headers = Collections.singletonMap(CONTENT_TYPE, APPLICATION_JSON);
        } else {
            Map<String, String> mutableMap = new HashMap<>();
            mutableMap.putAll(mapHeaders);
            mutableMap.put(CONTENT_TYPE, APPLICATION_JSON);
            headers = Collections.unmodifiableMap(mutableMap);
        }
        return headers;
    }

    @NonNull
    String readStream(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = null;
        StringBuilder stringBuilder = new StringBuilder();
        String inputStr;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            while ((inputStr = bufferedReader.readLine()) != null) {
                stringBuilder.append(inputStr);
            }
            return stringBuilder.toString();
        } finally {
            if (bufferedReader != null) {
                bufferedReader.close();
            }
        }
    }

    /**
     * Network Exception
     */
    static class NetworkException extends Exception {

        NetworkException(String errorMessage) {
            super(errorMessage);
            // Logged at error level when constructed, so every instance is logged even if a caller
            // later catches it.
            Log.e(TAG, errorMessage);
        }

        static NetworkException from(String errorResponse, int responseCode) throws IOException {
            // Locale.US keeps the formatted digits ASCII regardless of the device locale.
            return new NetworkException(String.format(Locale.US, NETWORK_ERROR_MESSAGE, responseCode, errorResponse));
        }
    }

}
