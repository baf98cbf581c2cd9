/*
 * Mutable camera location; each write goes through setLocation, which normalizes longitude with
 * NumberUtils and clamps latitude to the range -85 to 85.
 */
package com.garrobex.mobile.sdk;

public final class GeoPoint {

    private double longitude;
    private double latitude;

    public double getLongitude() {
        return longitude;
    }

    public void setLocation(final double longitude, final double latitude) {
        this.longitude = NumberUtils.normalizeLongitude(longitude);
        this.latitude = NumberUtils.clamp(latitude, -85.0, 85.0);
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * Offsets apply to the already adjusted values, so latitude 80 offset by 10 becomes 85.
     */
    public void offsetBy(double dLongitude, double dLatitude) {
        setLocation(this.longitude + dLongitude, this.latitude + dLatitude);
    }
}
