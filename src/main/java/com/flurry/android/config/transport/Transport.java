/*
 * Reads one asset to its end and keeps the text in memory, on whatever thread calls run(). Callers
 * run it and then check getState() before using the payload: the state is NONE until run() ends,
 * then SUCCEED or FAIL.
 */
package com.flurry.android.config.transport;

import android.content.Context;

import com.flurry.android.config.ConfigState;
import com.flurry.android.impl.core.log.Flog;
import com.flurry.android.impl.core.util.GeneralUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a config document, here one of the app's assets; run() loads it, after which getState()
 * tells whether getPayload() holds it.
 */
public class Transport implements Runnable {
    private static final String TAG = Transport.class.getSimpleName();

    private final Context mContext;
    private final String mAssetName;
    private ConfigState mState = ConfigState.NONE;
    private String mPayload;

    Transport(Context context, String assetName) {
        mContext = context;
        mAssetName = assetName;
    }

    @Override
    public void run() {
        InputStream in = null;
        try {
            in = mContext.getAssets().open(mAssetName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in 4096-byte chunks until read returns -1 at the end of the stream. A
            // 10000-byte asset takes reads of 4096, 4096 and 1808 bytes.
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // The text is decoded as UTF-8 only once all bytes are in, so a multi-byte character
            // split across two chunks is not broken.
            mPayload = out.toString("UTF-8");
            mState = ConfigState.SUCCEED;
        } catch (IOException e) {
            Flog.d(TAG, "No config document " + mAssetName);
            // Any IOException, including the one from open when the asset does not exist, sets
            // FAIL and leaves the payload as it was, which is null on a first run.
            mState = ConfigState.FAIL;
        } finally {
            // Runs after success and after failure alike. When open threw, in is still null here.
            GeneralUtil.safeClose(in);
        }
    }

    public ConfigState getState() {
        return mState;
    }

    public String getPayload() {
        return mPayload;
    }
}
