package com.garrobex.mobile.engadget.utils;

import android.content.SharedPreferences;
import android.util.Log;

import com.garrobex.mobile.engadget.EngadgetApplication;
import com.garrobex.mobile.engadget.api.ApiClient;
import com.garrobex.mobile.engadget.models.PrivacyConfig;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Privacy flags for the settings screen. SettingsActivity reads them from the "engadget"
 * preferences under SharedPreferenceHelper.PRIVACY_DASHBOARD_ENABLED and USE_UPDATED_TOS_LABEL,
 * and both default to false. The check fetches them from the content API's privacy_config and
 * stores them with the time of the fetch (PRIVACY_CONFIG_TIMESTAMP); it fetches again only once
 * that time is a day old. A failed fetch keeps the stored values.
 */
public class RemoteConfigHelper {

    private static final String TAG = RemoteConfigHelper.class.getSimpleName();

    private static final long CHECK_INTERVAL_MS = 24 * 60 * 60 * 1000L;

    public static void checkPrivacyConfig() {
        final SharedPreferences prefs = SharedPreferenceHelper.getPreferences(EngadgetApplication.getAppContext());
        if (System.currentTimeMillis() - prefs.getLong(SharedPreferenceHelper.PRIVACY_CONFIG_TIMESTAMP, 0) < CHECK_INTERVAL_MS) {
            return;
        }
        Call<PrivacyConfig> privacyConfigCall = ApiClient.builder.create(ApiClient.ContentApiService.class).getPrivacyConfig();
        privacyConfigCall.enqueue(new Callback<PrivacyConfig>() {
            @Override
            public void onResponse(Call<PrivacyConfig> call, Response<PrivacyConfig> response) {
                if (response.code() >= 200 && response.code() < 300) {
                    prefs.edit()
                            .putBoolean(SharedPreferenceHelper.PRIVACY_DASHBOARD_ENABLED, response.body().getPrivacyDashboardEnabled())
                            .putBoolean(SharedPreferenceHelper.USE_UPDATED_TOS_LABEL, response.body().useUpdatedTosLabel())
                            .putLong(SharedPreferenceHelper.PRIVACY_CONFIG_TIMESTAMP, System.currentTimeMillis())
                            .commit();
                }
            }

            @Override
            public void onFailure(Call<PrivacyConfig> call, Throwable t) {
                Log.d(TAG, "error is " + t);
            }
        });
    }
}
