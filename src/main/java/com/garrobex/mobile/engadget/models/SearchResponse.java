/*
 * Top-level search reply: Gson fills the record count and a Records wrapper holding the Page list,
 * and records stays null when its key is absent.
 */
package com.garrobex.mobile.engadget.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SearchResponse {

    @SerializedName("record_count")
    @Expose
    private int count;

    @SerializedName("records")
    @Expose
    private Records records;

    public int getCount() {
        return count;
    }

    public Records getRecords() {
        return records;
    }

}
