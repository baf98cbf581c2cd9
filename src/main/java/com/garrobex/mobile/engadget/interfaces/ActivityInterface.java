/*
 * Single-method contract for passing a header string to an implementing activity.
 */
package com.garrobex.mobile.engadget.interfaces;

public interface ActivityInterface {

	public void callFromHeader(String header);
}
