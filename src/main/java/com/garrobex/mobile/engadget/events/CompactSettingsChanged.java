/*
 * Marker with no fields; receivers act on its type alone.
 */
package com.garrobex.mobile.engadget.events;

public class CompactSettingsChanged {

    public CompactSettingsChanged() {

    }
}
