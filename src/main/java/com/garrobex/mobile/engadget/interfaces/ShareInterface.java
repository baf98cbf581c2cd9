/*
 * Lets sharing code start intents and show or hide a share wait indicator.
 */
package com.garrobex.mobile.engadget.interfaces;

import android.content.Intent;

public interface ShareInterface {
	void startActivity(Intent intent);
	void showShareWait();
	void closeShareWait();
}
