/*
 * Checked exception type with no fields or constructors of its own.
 */
package com.garrobex.mobile.sdk;

public class SdkException extends Exception {
}
