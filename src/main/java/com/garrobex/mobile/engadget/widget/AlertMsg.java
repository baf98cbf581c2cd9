package com.garrobex.mobile.engadget.widget;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.garrobex.mobile.engadget.EngadgetActivity;

/**
 * Shown when the widget is tapped without a connection. The Quit button closes the dialog and also
 * finishes this activity, so nothing is left on screen.
 */
public class AlertMsg extends EngadgetActivity {

	DialogInterface.OnClickListener quitListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface _dialog, int _which) {
        	_dialog.cancel(); // cancel the dialog
        	finish(); // finish the activity
        } // onClick
	}; // DialogInterface.OnClickListener

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		// set a Message to display in the dialog
		ab.setMessage("Please check your internet connection and try again.");
		// allow user to exit out of the dialog
		ab.setNegativeButton("Quit", quitListener);
		ab.show(); // display the message
	}

} // class
