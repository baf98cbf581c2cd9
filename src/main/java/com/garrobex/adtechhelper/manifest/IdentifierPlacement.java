package com.garrobex.adtechhelper.manifest;

import android.graphics.Color;

import org.json.JSONObject;

/**
 * The configuration of one placement of an identifier, as the manifest gives it. Ids that are
 * absent stay null; the orientations default to enabled, the times to 0 and the page-view
 * frequency to every page view.
 */
public class IdentifierPlacement {

    private final String mobilePlacementId;
    private final String mobilePlacementIdPortrait;
    private final String mobilePlacementIdLandscape;
    private final String alias;
    private final int networkId;
    private final int subNetworkId;
    private final String service;
    private final boolean orientationPortraitEnabled;
    private final boolean orientationLandscapeEnabled;
    private final int autoHideTime;
    private final int touchDelay;
    private final boolean closeButton;
    private final int backgroundColor;
    private final int pageViewFrequency;

    public IdentifierPlacement(JSONObject json) {
        mobilePlacementId = optString(json, "mobilePlacementId");
        mobilePlacementIdPortrait = optString(json, "mobilePlacementIdPortrait");
        mobilePlacementIdLandscape = optString(json, "mobilePlacementIdLandscape");
        alias = optString(json, "alias");
        networkId = json.optInt("networkId");
        subNetworkId = json.optInt("subNetworkId");
        service = optString(json, "service");
        orientationPortraitEnabled = json.optBoolean("portrait", true);
        orientationLandscapeEnabled = json.optBoolean("landscape", true);
        autoHideTime = json.optInt("autoHideTime");
        touchDelay = json.optInt("touchDelay");
        closeButton = json.optBoolean("closeButton");
        String color = optString(json, "backgroundColor");
        backgroundColor = color != null ? Color.parseColor(color) : Color.TRANSPARENT;
        pageViewFrequency = Math.max(1, json.optInt("pageViewFrequency", 1));
    }

    private static String optString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key, null);
    }

    public String getMobilePlacementId() {
        return mobilePlacementId;
    }

    public String getMobilePlacementIdPortrait() {
        return mobilePlacementIdPortrait;
    }

    public String getMobilePlacementIdLandscape() {
        return mobilePlacementIdLandscape;
    }

    public String getAlias() {
        return alias;
    }

    public int getNetworkId() {
        return networkId;
    }

    public int getSubNetworkId() {
        return subNetworkId;
    }

    /** @return the key of the ad server's domain in the manifest's services */
    public String getService() {
        return service;
    }

    public boolean isOrientationPortraitEnabled() {
        return orientationPortraitEnabled;
    }

    public boolean isOrientationLandscapeEnabled() {
        return orientationLandscapeEnabled;
    }

    /** @return seconds after which a shown ad hides itself, 0 for never */
    public int getAutoHideTime() {
        return autoHideTime;
    }

    /** @return milliseconds during which a newly shown ad ignores touches */
    public int getTouchDelay() {
        return touchDelay;
    }

    public boolean getCloseButton() {
        return closeButton;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /** @return the ad shows on every n-th page view */
    public int getPageViewFrequency() {
        return pageViewFrequency;
    }
}
