/*
 * Singleton that fetches the list of other apps on a new background thread and posts the result to
 * a listener on the main thread. fetch appends the caller's URL-encoded package name to the
 * request URL, reads the whole body as UTF-8 JSON, and turns each entry of "apps" into an App,
 * skipping the entry whose package matches the caller. On any exception the error is logged and
 * whatever was collected so far is returned, so each request ends in one callback with a non-null,
 * possibly empty, list.
 */
package com.garrobex.mobile.core.moreapps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garrobex.mobile.core.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Fetches the list of the maker's other apps (leaving out the calling app) from the more-apps
 * server. The list is JSON: {"apps": [{"package": ..., "name": ..., "storeUrl": ..., "iconUrl": ...}]}.
 */
public class MoreAppsManager {

  private static final String TAG = "MoreAppsManager";
  public static final String MORE_APPS_URL = "http://moreapps.news.example/api/v1/apps.json?platform=android&package=";

  /** Told of the outcome of {@link #forceGetAppList}, on the main thread. */
  public interface MoreAppsForceGetEventListener {
    void onMoreAppsForceGetComplete(MoreAppsForceGetEvent event);
  }

  private static MoreAppsManager sInstance;

  /**
   * Bound to the main looper, so the listener always runs on the main thread.
   */
  private final Handler mMainHandler = new Handler(Looper.getMainLooper());

  /**
   * Synchronized so concurrent first calls still create only one instance.
   */
  public static synchronized MoreAppsManager getInstance() {
    if (sInstance == null) {
      sInstance = new MoreAppsManager();
    }
    return sInstance;
  }

  /** Requests the list from the server, whatever was fetched before. */
  public void forceGetAppList(Context context, final MoreAppsForceGetEventListener listener) {
    // Read on the calling thread, before the worker starts.
    final String packageName = context.getPackageName();
    // Every call starts its own thread; two calls mean two requests and two callbacks.
    new Thread(new Runnable() {
      @Override
      public void run() {
        final ArrayList<App> apps = fetch(packageName);
        mMainHandler.post(new Runnable() {
          @Override
          public void run() {
            listener.onMoreAppsForceGetComplete(new MoreAppsForceGetEvent(apps));
          }
        });
      }
    }, TAG).start();
  }

  private static ArrayList<App> fetch(String packageName) {
    ArrayList<App> apps = new ArrayList<App>();
    HttpURLConnection connection = null;
    try {
      connection = (HttpURLConnection) new URL(MORE_APPS_URL + URLEncoder.encode(packageName, "UTF-8")).openConnection();
      connection.setConnectTimeout(15000);
      connection.setReadTimeout(15000);
      InputStream in = connection.getInputStream();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      int read;
      while ((read = in.read(buffer)) != -1) {
        out.write(buffer, 0, read);
      }
      in.close();

      // optJSONArray gives null when "apps" is missing or not an array, which leaves the list
      // empty without an error; optString gives "" for a missing field.
      JSONArray list = new JSONObject(out.toString("UTF-8")).optJSONArray("apps");
      if (list != null) {
        for (int i = 0; i < list.length(); i++) {
          JSONObject app = list.getJSONObject(i);
          // Leaves the calling app out of its own list.
          if (packageName.equals(app.optString("package"))) {
            continue;
          }
          apps.add(new App(app.optString("name"), app.optString("storeUrl"), app.optString("iconUrl")));
        }
      }
    } catch (Exception e) {
      if (Logger.E) Logger.e(TAG, "More apps request failed: " + e.getMessage());
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
    return apps;
  }
}
