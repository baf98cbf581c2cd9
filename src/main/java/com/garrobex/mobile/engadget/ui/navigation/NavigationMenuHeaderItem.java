/*
 * Marker subclass that the list adapter renders as a non-clickable separator row.
 */
package com.garrobex.mobile.engadget.ui.navigation;

public class NavigationMenuHeaderItem extends BaseNavigationMenuItem {
    public NavigationMenuHeaderItem() {
        super();
    }
}
