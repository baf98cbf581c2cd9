/*
 * Holds the Page list Gson reads from the key page; the list starts empty, so an absent key gives
 * an empty list rather than null.
 */
package com.garrobex.mobile.engadget.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Records {

    @SerializedName("page")
    @Expose
    private List<Page> results = new ArrayList<>();

    public List<Page> getResults() {
        return results;
    }

}
