/*
 * Marker with no fields; a posted instance carries only its type.
 */
package com.garrobex.mobile.engadget.events;

public class OnTopicsSelected {

    public OnTopicsSelected() {
    }
}
