/*
 * Builds and shows Android Toast messages from either a string or a string resource ID, optionally
 * with gravity and x/y offsets. Each resource-ID variant resolves the text with Context.getString
 * and hands off to the matching string variant. Each string variant goes through buildToast, which
 * returns null when makeText throws InflateException, and in that case the toast is skipped
 * instead of shown.
 */
package com.yahoo.mobile.client.share.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.InflateException;
import android.widget.Toast;

import com.yahoo.mobile.client.android.libs.yapps.R;
import com.yahoo.mobile.client.share.logging.Log;

public class Toaster {

    public static final String TAG = "Toaster";

    @SuppressLint("ShowToast")
    private static Toast buildToast(Context pContext, String pMessageString,
                                    int pDisplayLength) {
        // Stays null when makeText throws InflateException, so every caller checks for null before
        // show.
        Toast lToast = null;
        try {
            lToast = Toast.makeText(pContext, pMessageString, pDisplayLength);
        } catch (InflateException e) {
            // Suppress and log
            if (Log.sLogLevel <= android.util.Log.ERROR) {
                Log.e(TAG, "Error showing toast", e);
            }
        }
        return lToast;
    }

    public static void showToast(Context pContext, String pMessageString,
                                 int pDisplayLength) {
        Toast lToast = buildToast(pContext, pMessageString, pDisplayLength);
        if (lToast != null) {
            lToast.show();
        }
    }

    public static void showToast(Context pContext, int pMessageResID,
                                 int pDisplayLength) {
        // A zero or negative ID is treated as missing and replaced with the yapps_loading string,
        // so a toast still appears.
        if (pMessageResID <= 0) {
            pMessageResID = R.string.yapps_loading;
        }

        // Only non-positive IDs get the fallback. An unknown positive ID makes getString throw
        // Resources.NotFoundException.
        String lMessageString = pContext.getString(pMessageResID);

        showToast(pContext, lMessageString, pDisplayLength);
    }

    public static void showToast(Context pContext, String pMessageString,
                                 int pDisplayLength, int pGravity) {
        // Zero offsets place the toast where the gravity alone puts it.
        showToast(pContext, pMessageString, pDisplayLength, pGravity, 0, 0);
    }

    public static void showToast(Context pContext, int pMessageResID, int pDisplayLength, int pGravity) {
        if (pMessageResID <= 0) {
            pMessageResID = R.string.yapps_loading;
        }

        String lMessageString = pContext.getString(pMessageResID);

        showToast(pContext, lMessageString, pDisplayLength, pGravity, 0, 0);
    }

    public static void showToast(Context pContext, String pMessageString,
                                 int pDisplayLength, int pGravity, int pXOffset, int pYOffset) {
        Toast lToast = buildToast(pContext, pMessageString, pDisplayLength);
        if (lToast != null) {
            // The gravity and offsets are set before show so that they apply to this display.
            lToast.setGravity(pGravity, pXOffset, pYOffset);
            lToast.show();
        }
    }

    public static void showToast(Context pContext, int pMessageResID,
                                 int pDisplayLength, int pGravity, int pXOffset, int pYOffset) {
        if (pMessageResID <= 0) {
            pMessageResID = R.string.yapps_loading;
        }

        String lMessageString = pContext.getString(pMessageResID);

        showToast(pContext, lMessageString, pDisplayLength, pGravity, pXOffset,
                pYOffset);
    }
}
