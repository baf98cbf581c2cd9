package com.yahoo.mobile.client.share.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import com.yahoo.mobile.client.android.libs.yapps.R;
import com.yahoo.mobile.client.share.logging.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Utility functions for dealing with dates and elapsed time
 *
 */
public final class DateTimeUtils {
    public static final String TAG = DateTimeUtils.class.getSimpleName();

    public static class DateTimeInfo {
        public String formatString;
        public long number;
    }

    private Context mContext;

    /**
     * Creates the date time utils using the given context for resources
     */
    public DateTimeUtils(Context context) {
        mContext = context;
    }

    /**
     * Return the time since this timestamp with the longest time delta (year, month, week etc.)
     *
     * @param timestamp value in milliseconds
     * @return String displaying time since
     */
    public String getDeltaDisplayString(long timestamp) {
        DateTimeInfo dti = getDeltaDisplayInfo(timestamp);

        // The format string must take exactly one integer argument, or String.format throws.
        String retval = String.format(dti.formatString, dti.number);

        return retval;
    }

    /**
     * Writes the time since the timestamp into the text view, enlarging the number
     *
     * @param timestamp value in milliseconds
     */
    public void formatTimestampIntoTextView(TextView textView, long timestamp) {

        DateTimeInfo dti = getDeltaDisplayInfo(timestamp);

        // The number is assumed to start where "%d" sits in the raw format string. This holds only
        // if no other specifier comes before it.
        int index = dti.formatString.indexOf("%d");
        // Its length sets the span end, e.g. 12 spans two characters and 1 spans one.
        String numberAsString = dti.number + "";

        // With no "%d", the resource string is shown as is, without formatting.
        if (index != -1) {
            String formatted = String.format(dti.formatString, dti.number);

            SpannableString ss = new SpannableString(formatted);

            ss.setSpan(new RelativeSizeSpan(1.2f), index, index + numberAsString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            textView.setText(ss, TextView.BufferType.SPANNABLE);
        } else {
            // Most likely there is one string
            textView.setText(dti.formatString);
        }
    }

    /**
     * Returns the times and formattable format string.
     *
     * @param timestamp value in milliseconds
     * @return DateTimeInfo
     */
    public DateTimeInfo getDeltaDisplayInfo(long timestamp) {
        // Elapsed whole seconds. A timestamp in the future gives a negative diff, which fails
        // every branch below and lands in the seconds case.
        long diff = ( System.currentTimeMillis() - timestamp ) / 1000;

        // Units are checked largest first and the first nonzero quotient wins. A year is 365 days
        // and a month 30, so 400 days is 1 year and 59 days is 1 month.
        int id;
        long val;

        // Find the largest time denomination that fits the diff
        // and find an applicable string in the resources
        if ( ( val = diff / ( 3600 * 24 * 365 ) ) > 0 ) {
            if ( val == 1 ) {
                id = R.string.yapps_year_1;
            } else {
                id = R.string.yapps_year_n;
            }
        } else if ( ( val = diff / ( 3600 * 24 * 30 ) ) > 0 ) {
            if ( val == 1 ) {
                id = R.string.yapps_month_1;
            } else {
                id = R.string.yapps_month_n;
            }
        } else if ( ( val = diff / ( 3600 * 24 ) ) > 0 ) {
            if ( val == 1 ) {
                id = R.string.yapps_day_1;
            } else {
                id = R.string.yapps_day_n;
            }
        } else if ( ( val = diff / ( 3600 ) ) > 0 ) {
            if ( val == 1 ) {
                id = R.string.yapps_hr_1;
            } else {
                id = R.string.yapps_hr_n;
            }
        } else if ( ( val = diff / 60 ) > 0 ) {
            if ( val == 1 ) {
                id = R.string.yapps_min_1;
            } else {
                id = R.string.yapps_min_n;
            }
        } else {
            val = diff;
            if ( val <= 1 ) {
                id = R.string.yapps_sec_1;
            } else {
                id = R.string.yapps_sec_n;
            }
        }

        DateTimeInfo dti = new DateTimeInfo();

        // Clamps to 1 so a future or same-second timestamp reads as one second, never zero or
        // negative.
        if ( val < 1 ) {
            val = 1;
        }
        dti.number = val;
        dti.formatString = mContext.getResources().getString(id);
        return dti;
    }

    public String getShortTimeFormat(long timestamp) {
        String timeFormat = null;
        try {
            // If the resource lookup throws, the built-in pattern below is used instead.
            timeFormat = mContext.getString(R.string.yapps_short_time_format);
        } catch (IllegalArgumentException e) {
            if (Log.sLogLevel <= Log.ERROR) Log.e(TAG, "Invalid date format for short");
            timeFormat = "h:mma";
        }

        return DateFormat.format(timeFormat, timestamp).toString();
    }

    /**
     * The duration is formatted as a date in GMT, so an offset of 0 reads as midnight and the
     * fields show elapsed time, not a clock time. The seconds format is the default for diffs of
     * one minute or less.
     */
    public String getShortDurationFormat(long start, long end) {
        long diff = end - start;
        String timeFormat = null;
        try {
            timeFormat = mContext.getString(R.string.yapps_duration_format_seconds);
        } catch (IllegalArgumentException e) {
            if (Log.sLogLevel <= Log.ERROR) Log.e(TAG, "Invalid date format for s");
            timeFormat = "s 'sec'";
        }

        if (diff > DateUtils.HOUR_IN_MILLIS) {
            try {
                timeFormat = mContext.getString(R.string.yapps_duration_format_hours);
            } catch (IllegalArgumentException e) {
                if (Log.sLogLevel <= Log.ERROR) Log.e(TAG, "Invalid date format for m");
                timeFormat = "m 'min,' s 'sec'";
            }
        } else if (diff > DateUtils.MINUTE_IN_MILLIS) {
            try {
                timeFormat = mContext.getString(R.string.yapps_duration_format_minutes);
            } catch (IllegalArgumentException e) {
                if (Log.sLogLevel <= Log.ERROR) Log.e(TAG, "Invalid date format for h");
                timeFormat = "h 'hours,' m 'min,' s 'sec'";
            }
        }

        SimpleDateFormat df = new SimpleDateFormat(timeFormat);
        // TimeZone.getTimeZone returns GMT for an ID it does not recognise, so the result is GMT
        // either way.
        TimeZone tz = TimeZone.getTimeZone("GMT + 0");
        df.setTimeZone(tz);
        return df.format(diff);
    }

    /**
     * @return true if date is today
     */
    public static boolean isDateToday(Date date) {

        // Give an 18 hour leeway in either direction
        Date d = new Date();
        // This is not a calendar-day check. Any instant within 18 hours (64,800,000 ms) either
        // side of now counts, e.g. 20:00 yesterday is "today" at 10:00.
        if (d.getTime() - (1000 * 60 * 60 * 18) <= date.getTime()
                && d.getTime() + (1000 * 60 * 60 * 18) >= date.getTime()) {
            return true;
        }

        return false;
    }

    /**
     * @return true if date is within the current year
     */
    public static boolean isYearCurrent(Date date) {

        // Both years are read in the device's default time zone.
        Calendar lNow = new GregorianCalendar();
        Calendar lCompare = new GregorianCalendar();
        lCompare.setTime(date);

        return lNow.get(Calendar.YEAR) == lCompare.get(Calendar.YEAR);
    }

    /**
     * Base on if the passed in date is today, return a formatted string representing the time or
     * date.
     * 
     * The system text formats are used for determining the translated format.
     * 
     * @param date the date
     * @return the time in the format of preferences or the date with out year in the system
     *         translated format or with the year if needed in the system translated format
     */
    public static String getFormattedDate(Date date, Context context) {
        String formattedTime = "";

        // The "today" test runs first, so a time from late last year that is within 18 hours still
        // shows as a time only.
        if (DateTimeUtils.isDateToday(date)) {
            java.text.DateFormat timeFormat = DateFormat.getTimeFormat(context);
            formattedTime = timeFormat.format(date);
        } else {
            if (DateTimeUtils.isYearCurrent(date)) {
                formattedTime = DateFormat.format(
                        context.getString(R.string.yapps_date_format_month_day), date).toString();
            } else {
                formattedTime = DateFormat.format(
                        context.getString(R.string.yapps_date_format_month_day_year), date)
                        .toString();
            }
        }

        return formattedTime;
    }

    /**
     * @param date the date
     * @param context the application context
     * @param isShort true if it is short, false if it is long
     * @return the date and time in the short or long format, using 12 or 24 hr time
     * depending on the system setting
     */
    public static String getFormattedDateTime(Date date, Context context, boolean isShort) {
        String formattedTime = "";

        if (isShort) {
            // The system 12/24-hour setting selects which format resource is used, for both the
            // short and the long form.
            if (DateFormat.is24HourFormat(context)) {
                formattedTime = DateFormat.format(
                        context.getString(R.string.yapps_date_time_format_short_24), date)
                        .toString();
            } else {
                formattedTime = DateFormat.format(
                        context.getString(R.string.yapps_date_time_format_short), date)
                        .toString();
            }
        } else {
            if (DateFormat.is24HourFormat(context)) {
                formattedTime = DateFormat.format(
                        context.getString(R.string.yapps_date_time_format_long_24), date)
                        .toString();
            } else {
                formattedTime = DateFormat.format(
                        context.getString(R.string.yapps_date_time_format_long), date)
                        .toString();
            }
        }

        return formattedTime;
    }
}
