/*
 * Decides whether the process calling in through Binder belongs to an app signed with a trusted
 * certificate. It looks up every package that shares the caller's UID and tests each of their
 * signatures with TrustedSignatures.isTrusted. ensureTrustedClientPackage turns a false result
 * into a SecurityException.
 */
package com.yahoo.mobile.client.share.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;

import com.yahoo.mobile.client.TrustedSignatures;

public class SecurityUtil {

    public static final boolean isTrustedClientPackage(Context context) {
        // Outside a Binder transaction this returns the current process's own UID.
        final int callingUid = Binder.getCallingUid();
        // Check the signatures of the caller's packages against the trusted ones
        if (null != context) {
            PackageManager pm = context.getPackageManager();
            if (null != pm) {
                String[] clientPackageNames = pm.getPackagesForUid(callingUid);
                if (null != clientPackageNames && clientPackageNames.length > 0) {
                    for (int n = 0; n < clientPackageNames.length; n++) {
                        PackageInfo packageInfo = null;
                        try {
                            // A package that vanishes between the two lookups is skipped rather
                            // than failing the whole check.
                            packageInfo = pm.getPackageInfo(clientPackageNames[n], PackageManager.GET_SIGNATURES);
                        } catch (PackageManager.NameNotFoundException ignore) {
                        }
                        if (null != packageInfo && null != packageInfo.signatures) {
                            for (int m = 0; m < packageInfo.signatures.length; m++) {
                                // One matching signature from any package on the UID is enough. A
                                // null context, a missing PackageManager or an empty package list
                                // all fall through to false.
                                if (TrustedSignatures.isTrusted(packageInfo.signatures[m].toCharsString()))
                                    return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    public static final void ensureTrustedClientPackage(Context context) throws SecurityException {
        if (!isTrustedClientPackage(context)) {
            throw new SecurityException("This operation is not allowed.");
        }
    }
}
