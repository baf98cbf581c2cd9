/*
 * Carries a position and a pager id fixed at construction; ForYouFragment posts one with both set
 * to 2.
 */
package com.garrobex.mobile.engadget.events;

public class JumpToPage {

    private int position;
    private int pagerId;

    public JumpToPage(int position,int pagerId) {
        this.position = position;
        this.pagerId = pagerId;
    }

    public int getPosition() {
        return this.position;
    }

    public int getPagerId() {
        return this.pagerId;
    }
}
