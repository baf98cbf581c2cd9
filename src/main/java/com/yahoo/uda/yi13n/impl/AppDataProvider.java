/*
 * Builds an AppData snapshot for the host app on each updateData call and then notifies observers.
 * Name, type and, when configured, version come from the Properties keys appname, apptype and
 * appvers. The version fallback and the build number come from the PackageManager entry for the
 * context's own package. The pre-installed flag comes from a system property read by reflection,
 * which is split on semicolons and checked against three hard-coded package names. The package and
 * reflection lookups catch their own exceptions and fall back to an empty string, null or false
 * instead of throwing.
 */
package com.yahoo.uda.yi13n.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.yahoo.actorkit.QueueBase;
import com.yahoo.uda.yi13n.internal.AppData;
import com.yahoo.uda.yi13n.internal.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class AppDataProvider extends ProviderBase {
    private static final String FINANCE_PACKAGE_NAME = "com.yahoo.mobile.client.android.finance";
    private static final String NEWSROOM_PACKAGE_NAME = "com.yahoo.mobile.client.android.yahoo";
    private static final String SPORTS_PACKAGE_NAME = "com.yahoo.mobile.client.android.sportacular";
    private static final String OATH_PARTNERID = "ro.csc.oath.partnerid";
    private static final String CLASS_NAME = "android.os.SystemProperties";
    private static final String METHOD_NAME = "get";

    public AppDataProvider(String name, QueueBase queue, Properties properties,
            Context context) {
        super(name, queue, properties, context);
    }

    @Override
    protected void updateData() {
        super.updateData();
        String appVersion = getAppVersion();
        String appBuildNumber = getAppBuildNumber();
        String appName = getAppName();
        String appType = getAppType();
        boolean isPreInstaleld = isPreInstalled();
        mData = new AppData(appName, appVersion, appBuildNumber, appType, isPreInstaleld);
        notifyObservers();
    }

    private String getAppVersion() {
        // A configured appvers always wins, even an empty one. Only a missing key triggers the
        // PackageManager lookup, and if that lookup throws, the result stays the empty string.
        String appVersion = mProperties.getProperty("appvers");
        if (appVersion == null) {
            appVersion = "";
            try {
                PackageManager packageManager = mContext.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
                appVersion = packageInfo.versionName;
            } catch (Exception e) {
            }
        }

        return appVersion;
    }

    private String getAppBuildNumber() {
        String buildNumber = "";
        try {
            PackageManager packageManager = mContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            // versionCode is an int, so 1042 becomes "1042". Any exception, such as the package
            // not being found, leaves the empty string.
            buildNumber = Integer.valueOf(packageInfo.versionCode).toString();
        } catch (Exception e) {
        }

        return buildNumber;
    }

    private boolean isPreInstalled() {
        boolean result = false;
        String partnerId = getOathPartnerIdValue();
        // A null or empty value, or the literal none in any case, means there is no partner list,
        // so the result stays false. Example: "Finance;NEWS" becomes [finance, news], and running
        // as the finance package then returns true.
        if (!Utils.isEmpty(partnerId) && !partnerId.equalsIgnoreCase("none")) {
            String[] partnerApps = partnerId.split(";");
            ArrayList<String> partnerLists = new ArrayList<String>();
            for (int i = 0; i < partnerApps.length; i++) {
                // Entries are lowercased so that the keyword checks in isPackageNameInList work
                // regardless of case. Entries are not trimmed, so spaces around a keyword prevent
                // a match.
                partnerLists.add(partnerApps[i].toLowerCase());
            }
            if (isPackageNameInList(getPackageName(), partnerLists)) {
                result = true;
            }
        }

        return result;
    }

    private String getOathPartnerIdValue() {
        String ret = null;
        try {
            // SystemProperties is not part of the public SDK, so its static get(String) is reached
            // by reflection. If the class or method cannot be found or invoked, the stack trace is
            // printed and null is returned.
            Class c = Class.forName(CLASS_NAME);
            if (c != null) {
                Method m = c.getMethod(METHOD_NAME, String.class);
                if (m != null) {
                    // The receiver is null because get is a static method.
                    ret = (String) m.invoke(null, OATH_PARTNERID);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    private String getAppName() {
        // Unset keys give the defaults "not set" and "prod".
        String appName = mProperties.getProperty("appname", "not set");
        return appName;
    }

    private String getAppType() {
        String appType = mProperties.getProperty("apptype", "prod");
        return appType;
    }

    protected static void wipe() {
    }

    /**
     * Never returns null: an exception or a null package name gives the empty string, which
     * matches none of the three packages.
     */
    private String getPackageName() {
        String packageName = "";
        try {
            packageName = mContext.getPackageName();
        } catch (Throwable e) {
        }

        if (packageName == null) {
            packageName = "";
        }

        return packageName;

    }

    /**
     * Each package counts only with its own keyword, compared case-insensitively. For example,
     * running as the sports package with the list [finance, news] returns false.
     */
    private boolean isPackageNameInList(String string, List<String> partnerlist) {
        if ((string.equalsIgnoreCase(FINANCE_PACKAGE_NAME) && partnerlist.contains("finance")) ||
                (string.equalsIgnoreCase(NEWSROOM_PACKAGE_NAME) && partnerlist.contains("news")) ||
                (string.equalsIgnoreCase(SPORTS_PACKAGE_NAME) && partnerlist.contains("sports"))) {
            return true;
        } else {
            return false;
        }
    }
}
