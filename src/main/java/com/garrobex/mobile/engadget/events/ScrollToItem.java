/*
 * Holds a single int position, set once in the constructor.
 */
package com.garrobex.mobile.engadget.events;

public class ScrollToItem {

    private int position;

    public ScrollToItem(int position){
        this.position = position;
    }

    public int getPosition(){
        return this.position;
    }
}
