/*
 * Turns a JSON response body into groups of pending LoadResults, one per ad entry, and reports
 * them through a ResponseListener. The top-level object must contain txid, slot and aeg, an array
 * of arrays; each inner array becomes one group, in order. Each entry's keys fill an AdInfo, which
 * becomes the source of a new LoadResult in WORKING state with no ad yet.
 */
package com.garrobex.mobile.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseParser {

    @NonNull
    @WorkerThread
    static ParsedResponse parseResponse(@NonNull final byte[] body)
            throws JSONException {

        final List<List<LoadResult<VastAd, AdInfo>>> ads = new ArrayList<>();
        // Decodes the bytes with the platform default charset.
        final JSONObject responseJson = new JSONObject(new String(body));

        // A missing txid, slot or aeg key throws JSONException and aborts the whole parse, so no
        // partial result is returned.
        final String txid = responseJson.getString("txid");
        final String slot = responseJson.getString("slot");

        final JSONArray aegJson = responseJson.getJSONArray("aeg");
        final int aegLength = aegJson.length();
        for (int i = 0; i < aegLength; i++) {
            final List<LoadResult<VastAd, AdInfo>> set = new ArrayList<>();
            final JSONArray adsArray = aegJson.getJSONArray(i);
            final int adsArrayLength = adsArray.length();

            for (int k = 0; k < adsArrayLength; k++) {
                final JSONObject jo = adsArray.getJSONObject(k);
                final AdInfo adInfo = new AdInfo();
                // Optional keys are checked with has first, so an absent key becomes null instead
                // of throwing.
                adInfo.setUrl(jo.has("url") ? jo.optString("url") : null);
                adInfo.setVastXml(jo.has("vastXml") ? jo.getString("vastXml") : null);
                adInfo.setAdEngineType(jo.has("adEngineType") ? jo.getString("adEngineType") : null);
                adInfo.setRid(jo.has("rid") ? jo.getString("rid") : null);
                adInfo.setRcid(jo.has("rcid") ? jo.getString("rcid") : null);
                // vendor is required: one entry without it throws and fails the entire response.
                adInfo.setVendor(jo.getString("vendor"));
                adInfo.setName(jo.has("name") ? jo.getString("name") : null);

                set.add(new LoadResult<>(adInfo));

            }

            ads.add(set);

        }

        return new ParsedResponse(ads, txid, slot);
    }

    /**
     * Calls onError when the JSON cannot be parsed, and otherwise calls onSuccess with the groups,
     * txid and slot. Both calls run on the caller's thread, while parseResponse is marked as
     * worker-thread work.
     */
    public static void parseAndNotify(@NonNull final byte[] body,
                                      @NonNull final ResponseListener listener) {
        ParsedResponse parsedResponse = null;
        try {
            parsedResponse = parseResponse(body);
        } catch (JSONException e) {
            listener.onError(e);
        }

        // onSuccess is called outside the try, so a JSONException thrown by the listener is not
        // reported back as a parse error.
        if (parsedResponse != null) {
            listener.onSuccess(parsedResponse.ads, parsedResponse.txid, parsedResponse.slot);
        }
    }

    static class ParsedResponse {
        @NonNull final List<List<LoadResult<VastAd, AdInfo>>> ads;
        @Nullable final String txid;
        @Nullable final String slot;

        public ParsedResponse(@NonNull List<List<LoadResult<VastAd, AdInfo>>> ads,
                              @Nullable String txid, @Nullable String slot) {
            this.ads = ads;
            this.txid = txid;
            this.slot = slot;
        }
    }

    public interface ResponseListener {
        void onError(@NonNull Exception e);

        void onSuccess(@NonNull List<List<LoadResult<VastAd, AdInfo>>> ads, @Nullable String txid, @Nullable String slot);
    }
}
