/*
 * Gives one install id per process. The first getInstance() queues a job on the SDK's background
 * thread that reads the id file, or makes and writes a new id. Until that job has run,
 * getInstallId() returns null and isFetchFinished() returns false, so callers either check or wait
 * for IdProviderFinishedEvent. FlurryCore must be built before the first getInstance() call.
 */
package com.flurry.android.impl.common.content;

import android.content.Context;

import com.flurry.android.impl.core.FlurryCore;
import com.flurry.android.impl.core.log.Flog;
import com.flurry.android.impl.core.util.GeneralUtil;
import com.flurry.android.impl.core.util.SafeRunnable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * The install id: 16 random bytes made on the first start and kept in the app's files, so it
 * stays the same until the app is reinstalled or its data is cleared. It is read on the
 * background thread; IdProviderFinishedEvent tells when it is there.
 */
public final class IdProvider {
    private static final String TAG = IdProvider.class.getSimpleName();
    private static final String INSTALL_ID_FILE = ".flurryinstallid";

    private static IdProvider sInstance;

    /**
     * The field is volatile so that the id set on the background thread is seen by callers on
     * other threads.
     */
    private volatile byte[] mInstallId;

    private IdProvider() {
        final Context context = FlurryCore.getInstance().getApplicationContext();
        FlurryCore.getInstance().postOnBackgroundHandler(new SafeRunnable() {
            @Override
            public void safeRun() {
                mInstallId = loadOrCreateInstallId(context);
                // The event is posted only after the id is stored, so a listener of the event
                // finds the id there.
                new IdProviderFinishedEvent().post();
            }
        });
    }

    public static synchronized IdProvider getInstance() {
        if (sInstance == null) {
            sInstance = new IdProvider();
        }
        return sInstance;
    }

    public static synchronized void destroyInstance() {
        sInstance = null;
    }

    public boolean isFetchFinished() {
        return mInstallId != null;
    }

    /**
     * The install id, or null until it has been read.
     */
    public byte[] getInstallId() {
        return mInstallId;
    }

    private static byte[] loadOrCreateInstallId(Context context) {
        File file = new File(context.getFilesDir(), INSTALL_ID_FILE);
        if (file.exists()) {
            DataInputStream in = null;
            try {
                in = new DataInputStream(new FileInputStream(file));
                // The file holds a four-byte length and then that many bytes, as written below. If
                // the file is shorter than its length says, readFully throws and a new id is made.
                byte[] id = new byte[in.readInt()];
                in.readFully(id);
                return id;
            } catch (IOException e) {
                Flog.w(TAG, "Cannot read the install id, making a new one", e);
            } finally {
                GeneralUtil.safeClose(in);
            }
        }
        UUID uuid = UUID.randomUUID();
        // The random UUID's two longs, most significant first, fill exactly the 16 bytes.
        byte[] id = ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits())
                .putLong(uuid.getLeastSignificantBits()).array();
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(new FileOutputStream(file));
            out.writeInt(id.length);
            out.write(id);
        } catch (IOException e) {
            // If the write fails, the new id is still returned for this run, but the next start
            // will make a different one.
            Flog.w(TAG, "Cannot store the install id", e);
        } finally {
            GeneralUtil.safeClose(out);
        }
        return id;
    }
}
