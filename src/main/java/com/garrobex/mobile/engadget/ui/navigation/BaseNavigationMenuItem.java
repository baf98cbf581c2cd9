/*
 * Common supertype that lets navigation rows and separators share one list.
 */
package com.garrobex.mobile.engadget.ui.navigation;

public abstract class BaseNavigationMenuItem {

}
