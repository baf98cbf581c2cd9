/*
 * Gathers the device, locale, network and display values that Metrics puts into its request URLs,
 * and derives hashed identifiers from the device id. init must be called first: it stores the
 * context that most other methods use and caches display metrics, and the display getters return 0
 * until then. The device hash is computed once and then reused for the rest of the process.
 */
package com.garrobex.mobile.core.metrics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.garrobex.mobile.core.logging.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.TimeZone;

final class MetricsUtil {
  private MetricsUtil() {
  }

  private static final String TAG = "MetricsUtil";
  private static final String SECRET = "YOUR_METRICS_SECRET";
  /**
   * Maps a 4-bit value to its lowercase hex digit.
   */
  private static final char[] HEX_TABLE = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a',
      'b', 'c', 'd', 'e', 'f'};
  private static final String ALGORYTHM_MD5 = "MD5";
  private static final String VERSION = "1";
  private static final String DEVICE_ID_SALT = "mobile.vendor.example/";
  private static final String DEVICE_ID_DEFAULT_HASH_VALUE = "afab1eda01dec0dedadecade01ddebac1e0fc0de";

  private static Context sAppContext;
  private static String sSaltedUniqueIdentifier;
  private static int sDisplayDpi;
  private static int sDisplayWidth;
  private static int sDisplayHeight;

  /**
   * Init library.
   *
   * @param context - android context
   */
  public static void init(Context context) {
    // Stores the context as given; Metrics passes the application context.
    sAppContext = context;
    WindowManager windowManager =
        (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    if (windowManager != null) {
      Display display = windowManager.getDefaultDisplay();
      if (display != null) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        sDisplayDpi = displayMetrics.densityDpi;
        sDisplayWidth = displayMetrics.widthPixels;
        sDisplayHeight = displayMetrics.heightPixels;
      }
    }
  }

  /**
   * @return android application package name
   */
  public static String getApplicationPackage() {
    return sAppContext.getPackageName();
  }

  /**
   * @return android application version
   */
  public static String getApplicationVersion() {
    // Stays empty when the package lookup fails.
    String version = "";
    try {
      PackageInfo pi =
          sAppContext.getPackageManager()
              .getPackageInfo(sAppContext.getPackageName(), 0);
      version = pi.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      Logger.e(TAG, e.getMessage());
    }
    return version;
  }

  /**
   * @param appPackage - android application package name
   * @return Application id an unique identifier for the application
   */
  public static String getApplicationId(String appPackage) {
    // For example, com.example.app gives com.example.app.android.application.
    return appPackage + ".android.application";
  }

  /**
   * Get device carrier/network operator name
   *
   * @return device carrier/network operator name
   */
  public static String getCarrierName() {
    String res = null;
    TelephonyManager telephonyManager =
        (TelephonyManager) sAppContext.getSystemService(Context.TELEPHONY_SERVICE);
    if (telephonyManager != null) {
      // Returns null when no telephony service is available.
      res = telephonyManager.getNetworkOperatorName();
    }

    return res;
  }

  /**
   * Get device/application language
   *
   * @return device/application language
   */
  public static String getLanguage() {
    Locale defLocale = Locale.getDefault();
    // For example, en_US; when the country is empty this gives a trailing underscore, such as en_.
    return (defLocale.getLanguage() + "_" + defLocale.getCountry());
  }

  /**
   * @return Timezone offset as follows +/- GMT delta value in hours
   */
  public static String getTimezone() {

    StringBuffer res = new StringBuffer("GMT");
    TimeZone tz = TimeZone.getDefault();
    // The raw offset ignores daylight saving, and integer division drops partial hours. For
    // example, +5:30 (19,800,000 ms) gives GMT+5, -3:30 gives GMT-3, and zero gives plain GMT.
    int offset = tz.getRawOffset() / (3600 * 1000);
    if (offset > 0) {
      res.append("+");
      res.append(offset);
    } else if (offset < 0) {
      res.append(offset);
    }
    return res.toString();
  }

  /**
   * @return Geo timezone name
   */
  public static String getGeoTimezone() {
    TimeZone tz = TimeZone.getDefault();
    return tz.getID();
  }

  public static String getConnectionType() {
    String res = null;
    ConnectivityManager conMan =
        (ConnectivityManager) sAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (conMan != null) {
      // Returns null when there is no active network.
      NetworkInfo ni = conMan.getActiveNetworkInfo();
      if (ni != null) {
        res = ni.getTypeName();
      }
    }
    return res;
  }

  /**
   * @return Device name
   */
  public static String getDeviceName() {
    return Build.PRODUCT;
  }

  /**
   * @return OS version
   */
  public static String getOSVersion() {
    return Build.VERSION.RELEASE;
  }

  /**
   * The function gets the user auth id code for the given domain.
   *
   * @return Authetication id
   */
  public static String getAuthIdForDomain(String domain) {
    // Builds 1.<device hash>.<4 hex digits>, where the digits come from the first two bytes of the
    // MD5 of SECRET + domain + device hash. Returns null if MD5 is unavailable.
    String res = null;
    String deviceId = getDeviceId();
    String hashInput = SECRET + domain + deviceId;
    MessageDigest digest = null;

    try {
      digest = MessageDigest.getInstance(ALGORYTHM_MD5);
      digest.update(hashInput.getBytes());
      byte hash[] = digest.digest();

      final int uidHashLength = 2;
      StringBuilder stringHash = new StringBuilder();
      for (int i = 0; i < uidHashLength; i++) {
        // High nibble first. Masking after the shift drops the sign extension, so byte 0xAB (-85)
        // gives 'a' and then 'b'.
        stringHash.append(HEX_TABLE[hash[i] >> 4 & 0xf]);
        stringHash.append(HEX_TABLE[hash[i] & 0xf]);
      }

      res = VERSION + "." + deviceId + "." + stringHash.toString();
    } catch (NoSuchAlgorithmException e) {
      Logger.e(TAG, e.getMessage());
    }

    return res;
  }

  /**
   * @return hashed android device id
   */
  public static String getDeviceId() {
    // Prefers the telephony device id and falls back to ANDROID_ID. The MD5 of the id found is
    // cached as 32 lowercase hex digits. With no id at all, an empty string is cached so the
    // lookup is not repeated; if MD5 is unavailable, the field stays null and the lookup runs
    // again on the next call.
    if (sSaltedUniqueIdentifier == null) {
      String id = null;
      TelephonyManager telephonyManager =
          (TelephonyManager) sAppContext.getSystemService(Context.TELEPHONY_SERVICE);
      if (telephonyManager != null) {
        try {
          id = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
          Logger.e(TAG, e.getMessage());
        }
      }

      if (id == null) {
        id =
            Settings.Secure.getString(sAppContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
      }

      if (id != null) {
        MessageDigest digest = null;
        try {
          digest = MessageDigest.getInstance(ALGORYTHM_MD5);
          digest.update(id.getBytes());
          byte hash[] = digest.digest();

          final int hashLength = 16;
          StringBuilder stringHash = new StringBuilder();
          for (int i = 0; i < hashLength; i++) {
            stringHash.append(HEX_TABLE[hash[i] >> 4 & 0xf]);
            stringHash.append(HEX_TABLE[hash[i] & 0xf]);
          }
          sSaltedUniqueIdentifier = stringHash.toString();
        } catch (NoSuchAlgorithmException e) {
          Logger.e(TAG, e.getMessage());
        }
      } else {
        sSaltedUniqueIdentifier = "";
      }
    }

    return sSaltedUniqueIdentifier;
  }

  /**
   * Converts byte array to hexadecimal string.
   *
   * @param data The bytes to convert.
   * @return "data" as a hexadecimal string.
   */
  public static String convertToHex(byte[] data) {
    StringBuffer buf = new StringBuffer();
    for (byte element : data) {
      // Two lowercase hex digits per byte, high nibble first. The do-while body runs exactly twice
      // per byte, so {0x0F, 0xA0} gives 0fa0.
      int halfbyte = (element >>> 4) & 0x0F;
      int two_halfs = 0;
      do {
        if ((0 <= halfbyte) && (halfbyte <= 9)) {
          buf.append((char) ('0' + halfbyte));
        } else {
          buf.append((char) ('a' + (halfbyte - 10)));
        }
        halfbyte = element & 0x0F;
      } while (two_halfs++ < 1);
    }
    return buf.toString();
  }

  /**
   * @return The hashed android_id/android device id.
   */
  public static String getHashedAndroidId() {
    // Returns the SHA-1 of the fixed text "android_id" + DEVICE_ID_SALT as 40 lowercase hex
    // digits, or DEVICE_ID_DEFAULT_HASH_VALUE when SHA-1 is unavailable.
    String hash = null;
    try {
      MessageDigest md = MessageDigest.getInstance("SHA-1");
      StringBuffer id = new StringBuffer("android_id");

      id.append(DEVICE_ID_SALT);
      hash = convertToHex(md.digest(id.toString().getBytes()));
    } catch (NoSuchAlgorithmException e) {
      hash = DEVICE_ID_DEFAULT_HASH_VALUE;
      Log.e(TAG, e.getMessage());
    }
    return hash;
  }

  /**
   * Returns the value captured by init, or 0 if init has not run or found no display.
   */
  public static int getDisplayDpi() {
    return sDisplayDpi;
  }

  public static int getDisplayWidth() {
    return sDisplayWidth;
  }

  public static int getDisplayHeight() {
    return sDisplayHeight;
  }
}
