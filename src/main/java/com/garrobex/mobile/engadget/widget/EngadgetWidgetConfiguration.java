/*
 * Lets the user pick how often the home-screen widget reloads its feed, as one of four radio
 * options. On launch it reads the stored "widgetRefreshTime" preference to preselect an option and
 * marks the result as canceled. Pressing the install button writes the chosen minutes into the
 * shared DataStore, passes them to the application's setAppPreferences, reports success for the
 * widget ID and closes.
 */
package com.garrobex.mobile.engadget.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.garrobex.mobile.engadget.Engadget;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.data.DataStore;

public class EngadgetWidgetConfiguration extends Activity
{
	public static final String PREFS_NAME = "EngadgetPref";
	public static final String PREFS_UPDATE_RATE_FIELD_PATTERN = "UpdateRate-%d";
	public static final int PREFS_UPDATE_RATE_DEFAULT = 20;

	private static int appWidgetId = 0;
	private static int updateRateSeconds;
	private static Engadget appObj;
	private static DataStore dataStoreObj;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		appObj = (Engadget) getApplication();
		dataStoreObj = appObj.dataStoreObj;

		Intent launchIntent = getIntent();
		Bundle extras = launchIntent.getExtras();

		// The canceled result is set first so that backing out leaves the host to discard the new
		// widget; only the install button replaces it with RESULT_OK.
		if (extras != null)
		{
			appWidgetId = extras.getInt(
				AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);

			Intent cancelResultValue = new Intent();
			cancelResultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetId);
			setResult(RESULT_CANCELED, cancelResultValue); // Default result is canceled
		} // if

        setContentView(R.layout.widget_configuration);
        initButtons();

        Button installBut = (Button) findViewById(R.id.installBut);

        installBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWidgetRefresher();

				// When the launch extra held no widget ID the value is INVALID_APPWIDGET_ID, so no
				// OK result is sent; the chosen rate is saved either way.
				if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
				{
					Intent resultValue = new Intent();
					resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
					setResult(RESULT_OK, resultValue);
				} // if

                finish();
            }
        });
	} // onCreate

	private void initButtons()
	{
		int rTime = getWidgetRefreshTime(this);

		RadioButton wg1 = (RadioButton) findViewById(R.id.wGroupOption1);
        RadioButton wg2 = (RadioButton) findViewById(R.id.wGroupOption2);
        RadioButton wg3 = (RadioButton) findViewById(R.id.wGroupOption3);
        RadioButton wg4 = (RadioButton) findViewById(R.id.wGroupOption4);

		// Stored minutes map to options: -1 (no refresh) to the first, 5 to the second, 20 to the
		// third, and any other value, such as 60, to the fourth.
		if(rTime == -1)
		{
			wg1.setChecked(true);
		} // if
		else if(rTime == 5)
		{
			wg2.setChecked(true);
		} // if
		else if(rTime == 20)
		{
			wg3.setChecked(true);
		} // if
		else
		{
			wg4.setChecked(true);
		} // else
	}

	private int getWidgetRefreshTime(Context context) {
		int refreshTime = 0;

		try {
			// Any failure reading preferences leaves refreshTime at 0, which the check below turns
			// into the 20-minute default, so an unreadable setting preselects the third option.
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);

			refreshTime = settings.getInt("widgetRefreshTime", PREFS_UPDATE_RATE_DEFAULT);

		} // try
		catch (Exception ex) {

		} // catch

		// if refresh time is still 0, set it to 20

		if (refreshTime == 0) {
			refreshTime = PREFS_UPDATE_RATE_DEFAULT;
		} // if

		return refreshTime;

	} // getWidgetRefreshTime

	private void setWidgetRefresher() {
		RadioButton wg1 = (RadioButton) findViewById(R.id.wGroupOption1);
        RadioButton wg2 = (RadioButton) findViewById(R.id.wGroupOption2);
        RadioButton wg3 = (RadioButton) findViewById(R.id.wGroupOption3);
        RadioButton wg4 = (RadioButton) findViewById(R.id.wGroupOption4);

		// Options are tested in order, so the fourth (60 minutes) is also the result when none of
		// the first three is checked.
		if(wg1.isChecked()) {
			dataStoreObj.widgetRefreshTime = -1; // -1 => no refresh
		} // if
		else if(wg2.isChecked()) {
			dataStoreObj.widgetRefreshTime = 5; // 5 min
		} // if
		else if(wg3.isChecked())
		{
			dataStoreObj.widgetRefreshTime = 20; // 20 min
		} // else if
		else{
			dataStoreObj.widgetRefreshTime = 60; // 1 hr
		} // else

		appObj.setAppPreferences();

	} // setWidgetRefresher()
}
