/*
 * Holds the metadata for one ad entry from the server response: a URL or inline VAST XML to load,
 * an engine type, identifiers, a display name and a vendor. Setters are package-private, so only
 * code in this package, such as ResponseParser, fills it in, while getters are public. Every field
 * except vendor may be null.
 */
package com.garrobex.mobile.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garrobex.mobile.sdk.annotations.PrivateApi;

@PrivateApi
public class AdInfo {

    @Nullable
    private String url;
    @Nullable
    private String vastXml;
    @Nullable
    private String adEngineType;
    @Nullable
    private String rid;
    @Nullable
    private String rcid;
    @Nullable
    private String name;

    /**
     * Starts as an empty string rather than null; ResponseParser always sets it from the required
     * vendor key.
     */
    @NonNull
    private String vendor = "";

    @Nullable
    public String getUrl() {
        return url;
    }

    void setUrl(@Nullable String url) {
        this.url = url;
    }

    @Nullable
    public String getVastXml() {
        return vastXml;
    }

    void setVastXml(@Nullable String vastXml) {
        this.vastXml = vastXml;
    }

    @Nullable
    public String getAdEngineType() {
        return adEngineType;
    }

    void setAdEngineType(@Nullable String adEngineType) {
        this.adEngineType = adEngineType;
    }

    @Nullable
    public String getRid() {
        return rid;
    }

    void setRid(@Nullable String rid) {
        this.rid = rid;
    }

    @Nullable
    public String getRcid() {
        return rcid;
    }

    void setRcid(@Nullable String rcid) {
        this.rcid = rcid;
    }

    @NonNull
    public String getVendor() {
        return vendor;
    }

    void setVendor(@NonNull String vendor) {
        this.vendor = vendor;
    }

    @Nullable
    public String getName() {
        return name;
    }

    void setName(@Nullable String name) {
        this.name = name;
    }
}
