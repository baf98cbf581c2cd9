/*
 * Turns the gap between two epoch-millisecond times into a short label. Gaps over about three
 * months or over a week show targetTime as a date from a format resource. Shorter gaps show whole
 * days, hours or minutes with a d, h or m suffix, and a gap of a minute or less shows "now". The
 * label starts with "in " when targetTime lies after date.
 */
package com.garrobex.mobile.engadget.utils;

import android.content.Context;

import com.garrobex.mobile.engadget.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {

	public static final long SEC_IN_MILLI = 1000;
	public static final long MIN_IN_MILLI = (60 * SEC_IN_MILLI);
	public static final long HOUR_IN_MILLI = (60 * MIN_IN_MILLI);
	public static final long DAY_IN_MILLI = (24 * HOUR_IN_MILLI);
    public static final long WEEK_IN_MILLI = (7 * DAY_IN_MILLI);
    /**
     * A month is taken as 30 days, so the three-month cut-off below is 90 days.
     */
    public static final long MONTH_IN_MILLI = (30 * DAY_IN_MILLI);

    public static String getRelativeTimeShortFormatString(Context context, long targetTime, long date) {
		boolean inFuture = (targetTime > date);
		// Get the time different
		long timeDifferent = Math.abs(date - targetTime);

		StringBuilder builder = new StringBuilder();

		if (inFuture) {
			// The prefix is added before any branch runs, so the formatted-date branches also get
			// it.
			builder.append("in ");
		}

		// Every test is strictly greater-than, so a gap exactly on a boundary falls to the next
		// smaller unit. For example, exactly one day gives 86,400,000 / 3,600,000 = "24h", and 2 h
		// 59 min truncates to "2h".
		if (timeDifferent > (3*MONTH_IN_MILLI)) {
            SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.date_format_dmy), Locale.getDefault());
            builder.append(sdf.format(new Date(targetTime)));
        } else if (timeDifferent > (WEEK_IN_MILLI)) {
            SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.date_format_dm), Locale.getDefault());
            builder.append(sdf.format(new Date(targetTime)));
        } else if (timeDifferent > (DAY_IN_MILLI)) {
			// Show in days
			builder.append(timeDifferent / DAY_IN_MILLI);
			builder.append("d");
		} else if (timeDifferent > HOUR_IN_MILLI) {
			// Show in hours
			builder.append(timeDifferent / HOUR_IN_MILLI);
			builder.append("h");
		} else if (timeDifferent > MIN_IN_MILLI) {
			// Show in minutes
			builder.append(timeDifferent / MIN_IN_MILLI);
			builder.append("m");
		} else {
			builder.append("now");
		}

		return builder.toString();
	}
}
