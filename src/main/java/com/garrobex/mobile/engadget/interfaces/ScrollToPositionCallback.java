/*
 * Asks a listener to scroll its list to a given position.
 */
package com.garrobex.mobile.engadget.interfaces;

public interface ScrollToPositionCallback {
    void scrollToPosition(int position);
}
