/*
 * Field-less marker; ForYouFragment re-reads the selected topics whenever one is posted.
 */
package com.garrobex.mobile.engadget.events;

public class OnTopicsUpdated {

    public OnTopicsUpdated() {
    }
}
