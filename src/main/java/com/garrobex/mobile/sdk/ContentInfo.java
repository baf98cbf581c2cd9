/*
 * Mutable holder of descriptive fields for a piece of content; only url is annotated non-null, and
 * every other field may be absent.
 */
package com.garrobex.mobile.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class ContentInfo {
    @Nullable
    public String id;

    @Nullable
    public String type;

    @Nullable
    public String category;

    @Nullable
    public String title;

    @Nullable
    public String description;

    @NonNull
    public String url;

    @Nullable
    public String imageUrl;

}
