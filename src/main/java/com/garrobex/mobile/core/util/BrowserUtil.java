package com.garrobex.mobile.core.util;

import android.content.Context;
import android.webkit.WebSettings;

/**
 * Browser helpers.
 */
public final class BrowserUtil {

  private BrowserUtil() {
  }

  /** @return the user agent the device's web view sends */
  public static String getBrowserUserAgent(Context context) {
    return WebSettings.getDefaultUserAgent(context);
  }
}
