/*
 * Names each deployment environment the SDK targets, each paired with the short string that getStr
 * returns.
 */
package com.garrobex.mobile.sdk.player.http.model;

import android.support.annotation.NonNull;

public enum Environment {
    STAGE("stage"),
    PRODUCTION("prod");

    @NonNull
    private final String str;

    Environment(@NonNull String str) {
        this.str = str;
    }

    @NonNull
    public String getStr() {
        return str;
    }
}
