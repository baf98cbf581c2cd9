/*
 * Marker object with no fields; receivers respond only to its type.
 */
package com.garrobex.mobile.engadget.events;

public class OnTopicClicked {

    public OnTopicClicked() {
    }
}
