/*
 * Carries one boolean set at construction and read back through isEnable.
 */
package com.garrobex.mobile.engadget.events;

public class EnableDisableSwipeRefresh {

    boolean enable;

    public EnableDisableSwipeRefresh(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnable() {
        return this.enable;
    }
}
