/*
 * Carries two privacy flags that Gson parses from the listed JSON keys; there are no setters, and
 * a key missing from the JSON leaves its flag false.
 */
package com.garrobex.mobile.engadget.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PrivacyConfig {

    @SerializedName("privacy_dashboard_enable")
    @Expose
    private boolean mPrivacyDashboardEnabled;

    @SerializedName("updated_tos_label")
    @Expose
    private boolean mUpdatedTosLabel;


    public boolean getPrivacyDashboardEnabled() {
        return mPrivacyDashboardEnabled;
    }

    public boolean useUpdatedTosLabel() {
        return mUpdatedTosLabel;
    }
}
