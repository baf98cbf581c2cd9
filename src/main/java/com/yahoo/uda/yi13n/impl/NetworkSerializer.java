/*
 * Turns batches of JSON events into compressed upload files. Work runs on this actor's queue. init
 * loads the saved batch counter and a preferences editor. Each serializeAsync builds a JSON blob
 * whose body comes from preparePostBody, hands it to the VNodeDataProvider to write under a
 * timestamped name, and then reports the writer's status back on the same queue. preparePostBody
 * reads the current cookie data and stamps the batch with the counter. It then gzips and
 * Base64-encodes the payload and wraps it in a URL-encoded form field. The batch counter is shared
 * state that is incremented and saved once per non-empty flush.
 */
package com.yahoo.uda.yi13n.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.yahoo.actorkit.Actor;
import com.yahoo.actorkit.QueueBase;
import com.yahoo.data.bcookieprovider.BCookieProvider;
import com.yahoo.data.bcookieprovider.CookieData;
import com.yahoo.uda.yi13n.internal.Callback;
import com.yahoo.uda.yi13n.internal.Event;
import com.yahoo.uda.yi13n.internal.Utils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Properties;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class NetworkSerializer extends Actor{
    public static final String TAG = "NetworkSerializer";

    private final Context mContext;
    private CookieData mCookieData;
    /**
     * Next batch number to stamp on a flush. It is loaded from preferences in init and written
     * back after every increment in preparePostBody.
     */
    private long mBatchNum = 1;
    /**
     * Editor for the batch preferences file. It stays null if opening the file throws;
     * saveBatchNumber then swallows its own failure and the counter lives only in memory.
     */
    private SharedPreferences.Editor mEditor;
    private final Properties mConfig;
    private String mFilePath;
    private VNodeDataProvider mVnodeDataProvider;
    private BCookieProvider mBCookieProvider;

    private static final String BATCH_NUMBER_KEY = "I13NBATCHNUM";
    /**
     * Preferences file name, built in init from the package name plus a fixed suffix.
     * readBatchNumber depends on it being set first.
     */
    private static String SHARED_PREFERENCE_FILE = "";

    public NetworkSerializer(QueueBase callbackQueue, Properties config, String filePath,
                             Context context, VNodeDataProvider vNodeDataProvider,
                             BCookieProvider bCookieProvider) {
        super(TAG, callbackQueue);
        mContext = context;
        mConfig = config;
        mFilePath = filePath;
        mVnodeDataProvider = vNodeDataProvider;
        mBCookieProvider = bCookieProvider;
        // Queues the preference setup so that it runs on the actor's queue rather than in the
        // constructor.
        init();
    }

    private void init() {
        runAsync(new Runnable() {
            @Override
            public void run() {
                // The name must be set before readBatchNumber runs, because that method opens the
                // same preferences file.
                SHARED_PREFERENCE_FILE = Utils.getPackageName(mContext) + "I13NBATCH";
                mBatchNum = readBatchNumber();
                // Any failure here is ignored and leaves mEditor null.
                try {
                    mEditor = mContext.getApplicationContext().getSharedPreferences(
                            SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE).edit();
                } catch(Exception ex) {
                }
            }
        });
    }

    public boolean serializeSynchronous(ArrayList<Event> eventsArray) {
        return true;
    }

    /**
     * Serializes the events into a new file on this actor's queue and reports the
     * write status through the callback.
     * @param eventsArray the events that we want to flush
     */
    public void serializeAsync(final JSONArray eventsArray, final Callback.FlushCallback callback) {
        final NetworkSerializer serializer = this;
        runAsync(new Runnable() {
            @Override
            public void run() {
                // Null or empty input writes no file but still reports status 0 to the callback.
                if (eventsArray == null || eventsArray.length() == 0) {
                    if (callback != null) {
                        callback.onCompleted(0);
                    }
                    return;
                }
                JSONObject jsonBlob = new JSONObject();
                try {
                    jsonBlob.put("fileversion", 1);
                    // preparePostBody runs before the _di entry is built, and it is what loads the
                    // mCookieData read on the next line.
                    jsonBlob.put("body", preparePostBody(eventsArray));
                    jsonBlob.put("_di", mCookieData.deviceId);
                } catch (JSONException e) {
                }
                long currentTime = System.currentTimeMillis();
                // Names the file after the current time in milliseconds, e.g. 123456.YI13N.
                // TransferManager's comparator parses this numeric prefix to order files oldest
                // first.
                String fileName = currentTime + ".YI13N";

                mVnodeDataProvider.writeJsonToFile(fileName, jsonBlob, new Callback.FileContentWriteCallback() {
                    @Override
                    public void onCompleted(final int status) {
                        // Hops back onto this actor's queue so the caller's callback runs there
                        // and not on whatever thread the writer finishes on.
                        serializer.runAsync(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onCompleted(status);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Combine the JSONArray r and bp data together then change it into the format that
     * being used in the body of Http data.
     * @param eventsArray array of events to be packed
     * @return Http data to be submitted
     */
    @SuppressWarnings("deprecation")
    private String preparePostBody(final JSONArray eventsArray) {
        // Refreshes the cookie data on each call; serializeAsync reads its device id right after
        // this method returns.
        mCookieData = mBCookieProvider.getCookieData();

        StringBuilder postBody = new StringBuilder();
        JSONObject json = new JSONObject();
        try {
            // Post-increment sends the current number in the batch params and persists the next
            // one. For example, a stored 5 sends batch 5 and saves 6.
            JSONObject bpJSON = Utils.createTransferParams(mCookieData, mBatchNum++);
            saveBatchNumber();

            json.put("r", eventsArray);
            json.put("bp", bpJSON);

            Logger.d(TAG, "JSON Written into file : " + json.toString());
            Logger.d(TAG, "Batch param : " + bpJSON.toString());

            String payload = new String(json.toString().getBytes("UTF-8"), "UTF-8");

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The anonymous GZIPOutputStream subclass sets its protected deflater to the default
            // compression level. Writes are buffered 4096 bytes at a time before compression.
            BufferedOutputStream bufos = new BufferedOutputStream(new GZIPOutputStream(bos){{def.setLevel(Deflater.DEFAULT_COMPRESSION);}}, 4096);
            bufos.write(payload.getBytes("UTF-8"));
            // Closing flushes the buffer and writes the gzip trailer. It must come before
            // toByteArray, or the captured bytes are incomplete.
            bufos.close();
            // Base64.DEFAULT inserts line breaks into the output; they are percent-encoded along
            // with the rest of the statement below.
            String encodedPayload = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);

            StringBuilder queryStringBuilder = new StringBuilder();
            // Embeds the encoded payload as a string literal in an INSERT statement. Base64 output
            // has no single quotes, so the literal stays intact.
            queryStringBuilder.append("INSERT INTO ").append("data.track2").append(" (trackdata) VALUES ('").append(encodedPayload).append("')");
            String q = queryStringBuilder.toString();

            // Produces a single form field shaped as q=<encoded statement>.
            postBody.append(URLEncoder.encode("q", "UTF-8"));
            postBody.append("=");
            postBody.append(URLEncoder.encode(q, "UTF-8"));
        } catch(Exception ex){
            // On failure the error is logged and whatever body was built so far is returned; it is
            // empty unless the error came while appending.
            Logger.e(TAG, "Error happened when constructing payload : ", ex);
        }
        return postBody.toString();
    }

    private void saveBatchNumber() {
        try {
            mEditor.putLong(BATCH_NUMBER_KEY, mBatchNum);
            mEditor.apply();
        } catch (Exception ex) {
        }
    }

    private long readBatchNumber() {
        // Defaults to 1 when the preference is missing or reading it fails.
        long tempBatchNum = 1;
        try {
            SharedPreferences pref = mContext.getApplicationContext().getSharedPreferences(
                    SHARED_PREFERENCE_FILE,Context.MODE_PRIVATE);
            tempBatchNum = pref.getLong(BATCH_NUMBER_KEY, 1);
        } catch (Exception e) {
        }
        return tempBatchNum;
    }
}
