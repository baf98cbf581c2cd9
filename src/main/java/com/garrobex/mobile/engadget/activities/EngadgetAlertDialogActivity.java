/*
 * Shows a simple alert with a title, a message, a positive button and an optional cancel button.
 * Callers build the launching intent with one of the two static factories. onCreate reads the
 * extras, hides an empty title or message, and wires the buttons. Positive finishes with RESULT_OK
 * and cancel finishes with RESULT_CANCELED.
 */
package com.garrobex.mobile.engadget.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garrobex.mobile.engadget.R;

public class EngadgetAlertDialogActivity extends BaseActivity {

	private static final String EXTRA_TITLE = "title";
	private static final String EXTRA_MESSAGE = "message";
	private static final String EXTRA_POSITIVE_BUTTON_TEXT = "positive_button_text";
	private static final String EXTRA_SHOW_CANCEL = "show_cancel";

	/**
	 * This factory never sets EXTRA_SHOW_CANCEL, so the default of true in onCreate applies and
	 * the cancel button is shown.
	 */
	public static Intent getDialogIntent(Context context, String title, String message,
	                                     String positiveButton) {
		Intent dialogIntent = new Intent(context, EngadgetAlertDialogActivity.class);
		dialogIntent.putExtra(EXTRA_TITLE, title);
		dialogIntent.putExtra(EXTRA_MESSAGE, message);
		dialogIntent.putExtra(EXTRA_POSITIVE_BUTTON_TEXT, positiveButton);
		return dialogIntent;
	}

	public static Intent getDialogIntentNoCancelButton(Context context, String title, String
			message, String positiveButton) {
		Intent dialogIntent = new Intent(context, EngadgetAlertDialogActivity.class);
		dialogIntent.putExtra(EXTRA_TITLE, title);
		dialogIntent.putExtra(EXTRA_MESSAGE, message);
		dialogIntent.putExtra(EXTRA_POSITIVE_BUTTON_TEXT, positiveButton);
		// Writing false explicitly is what hides the cancel button. Omitting the extra would show
		// it.
		dialogIntent.putExtra(EXTRA_SHOW_CANCEL, false);
		return dialogIntent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_alert_dialog);
		final String title = getIntent().getStringExtra(EXTRA_TITLE);
		final String message = getIntent().getStringExtra(EXTRA_MESSAGE);
		final String positiveButtonText = getIntent().getStringExtra(EXTRA_POSITIVE_BUTTON_TEXT);
		TextView titleTv = (TextView) findViewById(R.id.dialog_title);
		// TextUtils.isEmpty treats both null and "" as empty, so a missing extra collapses the
		// view instead of showing blank space.
		if(TextUtils.isEmpty(title)) {
			titleTv.setVisibility(View.GONE);
		} else {
			titleTv.setText(title);
		}
		TextView messageTv = (TextView) findViewById(R.id.dialog_text);
		if(TextUtils.isEmpty(message)) {
			messageTv.setVisibility(View.GONE);
		} else {
			messageTv.setText(message);
		}
		TextView okTv = (TextView) findViewById(R.id.dialog_positive_button);
		// The positive label is applied without an empty check, so a null extra leaves the button
		// with no text.
		okTv.setText(positiveButtonText);
		okTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
		TextView cancelTv = (TextView) findViewById(R.id.dialog_negative_button);
		cancelTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
		// Defaults to true when the extra is absent, which is the case for getDialogIntent.
		boolean showCancel = getIntent().getBooleanExtra(EXTRA_SHOW_CANCEL, true);
		cancelTv.setVisibility(showCancel ? View.VISIBLE : View.GONE);
	}
}
