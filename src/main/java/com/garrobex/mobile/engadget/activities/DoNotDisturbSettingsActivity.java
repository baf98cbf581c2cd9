/*
 * Lets the user switch a quiet-time window on or off and pick its start and end times. The
 * activity sets up the toolbar and hosts DoNotDisturbFragment. The fragment loads the stored hours
 * and minutes from SharedPreferenceHelper, pushes them to EngadgetUAAutopilot, and binds a switch
 * and two time rows. Tapping a row calls startTimePicker, which marks which end is being edited.
 * onTimeSet then reads that mark, stores the picked value, refreshes the summary and quiet time,
 * and clears the mark. Flipping the switch saves the state, toggles quiet time, shows or hides the
 * time rows and logs a metrics event.
 */
package com.garrobex.mobile.engadget.activities;

import android.app.Activity;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.garrobex.mobile.engadget.EngadgetUAAutopilot;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.customViews.EngTextView;
import com.garrobex.mobile.engadget.utils.EngadgetUtils;
import com.garrobex.mobile.engadget.utils.MetricsHelper;
import com.garrobex.mobile.engadget.utils.SharedPreferenceHelper;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

public class DoNotDisturbSettingsActivity extends BaseActivity {

	public static final String TAG = DoNotDisturbSettingsActivity.class
			.getSimpleName();

	private EngTextView settings_header_view;
	private Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		settings_header_view = (EngTextView) findViewById(R.id.settings_header);
		settings_header_view.setText(getString(R.string.app_notifications_silenced_text));

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.do_not_disturb));
		setToolbarTypeface(toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Add the fragment only on first creation. After a configuration change the fragment
		// manager restores the existing one, so adding again would stack a second copy.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.content_frame, new DoNotDisturbFragment())
					.commit();
		}
	}

	@Override
	public void finish() {
		// Every exit through finish reports RESULT_OK, whether or not any setting changed.
		setResult(Activity.RESULT_OK);
		super.finish();
	}

	/**
	 * Holds the live copy of the window in the four hour/minute fields. These fields are the
	 * single source for summaries, analytics parameters and updateQuietTime.
	 */
	public static class DoNotDisturbFragment extends PreferenceFragment
			implements TimePickerDialog.OnTimeSetListener {
		private Preference doNotDisturbStartTimePreference;
		private Preference doNotDisturbEndTimePreference;
		private TwoStatePreference doNotDisturbStatePreference;
		private PreferenceScreen doNotDisturbPreferenceScreen;

		/**
		 * Hours are handed to Calendar.HOUR_OF_DAY and come back from the picker's hourOfDay, so
		 * they are 24-hour values.
		 */
		private int mStartHourSelected;
		private int mStartMinuteSelected;
		private int mEndHourSelected;
		private int mEndMinuteSelected;
		/**
		 * Set by startTimePicker and read then cleared by onTimeSet. At most one is true while a
		 * picker is open.
		 */
		private boolean mStartTimePickerSelected = false;
		private boolean mEndTimePickerSelected = false;

		/**
		 * Reused for every toggle event and cleared first, so it only ever carries the current
		 * "Start" and "End" strings.
		 */
		private Hashtable<String, String> mParams = new Hashtable<>();

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// Load the preferences from an XML resource
			addPreferencesFromResource(R.xml.do_not_disturb_preferences);

			mStartMinuteSelected = SharedPreferenceHelper.getDndStartMinute(getActivity());
			mStartHourSelected = SharedPreferenceHelper.getDndStartHour(getActivity());
			mEndMinuteSelected = SharedPreferenceHelper.getDndEndMinute(getActivity());
			mEndHourSelected = SharedPreferenceHelper.getDndEndHour(getActivity());

			// Runs on every fragment creation, so the stored window reaches EngadgetUAAutopilot
			// even if the user never edits it. It only reads the four fields, which is why it can
			// run before the preferences are looked up.
			updateQuietTime(EngadgetUtils.getTimeToDisplay(mStartHourSelected, mStartMinuteSelected),
							EngadgetUtils.getTimeToDisplay(mEndHourSelected, mEndMinuteSelected));

			doNotDisturbPreferenceScreen = (PreferenceScreen) findPreference(
					getResources().getString(R.string.doNotDisturbPreferenceScreenKey));
			doNotDisturbStartTimePreference = findPreference(
					getResources().getString(R.string.doNotDisturbStartTimePreferenceKey));
			doNotDisturbEndTimePreference = findPreference(
					getResources().getString(R.string.doNotDisturbEndTimePreferenceKey));
			doNotDisturbStatePreference = (TwoStatePreference) findPreference(
					getResources().getString(R.string.doNotDisturbStatePreferenceKey));

			// Both the switch and row visibility come from the stored state. When quiet time is
			// off, the time rows are removed from the screen at startup.
			doNotDisturbStatePreference.setChecked(SharedPreferenceHelper.getDoNotDisturbState(getActivity()));

			toggleTimeFieldsVisibility(SharedPreferenceHelper.getDoNotDisturbState(getActivity()));

			doNotDisturbStartTimePreference.setSummary(
					EngadgetUtils.getTimeToDisplay(mStartHourSelected, mStartMinuteSelected));
			doNotDisturbEndTimePreference.setSummary(
					EngadgetUtils.getTimeToDisplay(mEndHourSelected, mEndMinuteSelected));

			doNotDisturbStatePreference.
					setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference, Object newValue) {
							// A TwoStatePreference delivers newValue as a Boolean. Returning true
							// below also lets the preference persist the change under its own key.
							SharedPreferenceHelper.setDoNotDisturbState((boolean)newValue, getActivity());
							EngadgetUAAutopilot.toggleQuietTime((boolean)newValue);

							toggleTimeFieldsVisibility((boolean)newValue);

							mParams.clear();
							mParams.put("Start", EngadgetUtils.getTimeToDisplay(mStartHourSelected,
									mStartMinuteSelected));
							mParams.put("End", EngadgetUtils.getTimeToDisplay(mEndHourSelected,
									mEndMinuteSelected));
							// The enabled event label joins the two display times with ", ", and
							// the same strings go into the params.
							if ((boolean)newValue) {
								MetricsHelper.trackEvent("EVENT: Do Not Disturb Enabled",
										EngadgetUtils.getTimeToDisplay(mStartHourSelected,
												mStartMinuteSelected) + ", " + EngadgetUtils
												.getTimeToDisplay(mEndHourSelected,
														mEndMinuteSelected), mParams);
							} else {
								MetricsHelper.trackEvent("EVENT: Do Not Disturb Disabled");
							}
							return true;
						}
					});

			doNotDisturbStartTimePreference
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							startTimePicker(true);
							return true;
						}
					});

			doNotDisturbEndTimePreference
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							startTimePicker(false);
							return true;
						}
					});
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			View view = super.onCreateView(inflater, container, savedInstanceState);
			view.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
			return view;
		}

		/**
		 * Removing the rows, rather than disabling them, hides them entirely when the switch is
		 * off. Re-adding them makes them visible again, and the switch title changes to match.
		 */
		private void toggleTimeFieldsVisibility(boolean state) {
			if (!state) {
				doNotDisturbPreferenceScreen.removePreference(doNotDisturbStartTimePreference);
				doNotDisturbPreferenceScreen.removePreference(doNotDisturbEndTimePreference);
				doNotDisturbStatePreference.setTitle(getString(R.string.prefDoNotDisturbStateOffTitle));
			} else {
				doNotDisturbPreferenceScreen.addPreference(doNotDisturbStartTimePreference);
				doNotDisturbPreferenceScreen.addPreference(doNotDisturbEndTimePreference);
				doNotDisturbStatePreference.setTitle(getString(R.string.prefDoNotDisturbStateOnTitle));
			}
		}

		@Override
		public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {

			// The flags decide which end is updated. If neither is set, nothing is stored, but
			// quiet time is still pushed and the equality check still runs.
			if (mStartTimePickerSelected) {
				mStartMinuteSelected = minute;
				mStartHourSelected = hourOfDay;

				SharedPreferenceHelper.setDndStartMinute(getActivity(), minute);
				SharedPreferenceHelper.setDndStartHour(getActivity(), hourOfDay);

				doNotDisturbStartTimePreference.setSummary(
						EngadgetUtils.getTimeToDisplay(mStartHourSelected, mStartMinuteSelected));
			} else if (mEndTimePickerSelected) {

				mEndMinuteSelected = minute;
				mEndHourSelected = hourOfDay;

				SharedPreferenceHelper.setDndEndMinute(getActivity(), minute);
				SharedPreferenceHelper.setDndEndHour(getActivity(), hourOfDay);

				doNotDisturbEndTimePreference.setSummary(
						EngadgetUtils.getTimeToDisplay(mEndHourSelected, mEndMinuteSelected));
			}

			updateQuietTime(EngadgetUtils.getTimeToDisplay(mStartHourSelected, mStartMinuteSelected),
							EngadgetUtils.getTimeToDisplay(mEndHourSelected, mEndMinuteSelected));

			// The check compares display strings and only warns. Equal start and end times have
			// already been saved and pushed.
			if (EngadgetUtils.getTimeToDisplay(mStartHourSelected, mStartMinuteSelected)
					.equalsIgnoreCase(EngadgetUtils.getTimeToDisplay(mEndHourSelected,
							mEndMinuteSelected))) {
				Toast.makeText(getActivity(), getString(R.string
						.same_start_and_end_time_notifications_error_message), Toast.LENGTH_SHORT).show();
			}

			// Cleared so a later callback cannot be credited to the wrong end.
			mStartTimePickerSelected = false;
			mEndTimePickerSelected = false;
		}

		private void startTimePicker(boolean isStartTime) {
			// The Calendar only carries the stored hour and minute into the dialog; the seconds
			// are zeroed and the date is ignored.
			final Calendar calendar = Calendar.getInstance();

			if (isStartTime) {
				calendar.set(Calendar.HOUR_OF_DAY, mStartHourSelected);
				calendar.set(Calendar.MINUTE, mStartMinuteSelected);
				calendar.set(Calendar.SECOND, 0);

				mStartTimePickerSelected = true;
				// a cancelled earlier picker may have left the other flag set
				mEndTimePickerSelected = false;
			} else {
				calendar.set(Calendar.HOUR_OF_DAY, mEndHourSelected);
				calendar.set(Calendar.MINUTE, mEndMinuteSelected);
				calendar.set(Calendar.SECOND, 0);

				mEndTimePickerSelected = true;
				mStartTimePickerSelected = false;
			}

			// The fragment itself is the callback, so the picked time arrives in onTimeSet. The
			// final false asks the picker for 12-hour mode.
			final TimePickerDialog tpd = TimePickerDialog.newInstance(
					DoNotDisturbFragment.this,
					calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE),
					false);
			tpd.setAccentColor(ContextCompat.getColor(getActivity(), R.color
					.settings_time_picker_accent_color));
			tpd.show(getFragmentManager(), getString(R.string.do_not_disturb_time_picker_dialog));
		}

		private void updateQuietTime(String sd, String ed) {
			// The display strings are parsed back with the pattern "h:mm a" in US locale, so
			// getTimeToDisplay must produce that shape, for example "10:30 PM". Only the time of
			// day in the resulting Dates matters.
			final SimpleDateFormat formatter = new SimpleDateFormat("h:mm a", Locale.US);
			try {
				Date startDate = formatter.parse(sd);
				Date endDate = formatter.parse(ed);

				EngadgetUAAutopilot.updateQuietTime(startDate, endDate);
				EngadgetUAAutopilot.getQuietTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
}
