package com.garrobex.mobile.engadget.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;

/**
 * Opens a URL in a custom tab when an installed browser supports them, else hands it to the
 * fallback.
 */
public class CustomTabsHelper {

    public interface CustomTabFallback {
        void openUri(Activity activity, Uri uri);
    }

    /**
     * Opens the URL in whatever app handles ACTION_VIEW for it.
     */
    public static class ExternalBrowserFallback implements CustomTabFallback {
        @Override
        public void openUri(Activity activity, Uri uri) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    public static void launchUrl(Activity activity, String url, CustomTabFallback fallback) {
        Uri uri = Uri.parse(url);
        String packageName = CustomTabsClient.getPackageName(activity, null);

        if (packageName == null) {
            if (fallback != null) {
                fallback.openUri(activity, uri);
            }
            return;
        }

        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
        customTabsIntent.intent.setPackage(packageName);
        customTabsIntent.launchUrl(activity, uri);
    }
}
