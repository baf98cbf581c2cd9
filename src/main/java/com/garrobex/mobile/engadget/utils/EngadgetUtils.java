package com.garrobex.mobile.engadget.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;

import com.garrobex.mobile.engadget.R;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formatting, sharing and screen helpers for the current app. Post dates and search dates are
 * ISO 8601 in UTC, for example "2019-03-01T12:00:00Z", which also sorts as text in date order.
 */
public class EngadgetUtils {

    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private static final long MINUTE_IN_MILLIS = 60 * 1000;
    private static final long HOUR_IN_MILLIS = 60 * MINUTE_IN_MILLIS;
    private static final long DAY_IN_MILLIS = 24 * HOUR_IN_MILLIS;
    private static final long WEEK_IN_MILLIS = 7 * DAY_IN_MILLIS;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * A null string gives empty text.
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        if (html == null) {
            html = "";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    /**
     * "just now", "5 minutes ago", "3 hours ago" or "2 days ago"; a week or more back gives the
     * date, for example "Mar 1, 2019". A date in another format is returned unchanged.
     */
    public static String calculateTimeAgo(String date) {
        if (date == null) {
            return "";
        }
        final SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        final Date postDate;
        try {
            postDate = format.parse(date);
        } catch (ParseException e) {
            return date;
        }

        long diff = System.currentTimeMillis() - postDate.getTime();

        if (diff < MINUTE_IN_MILLIS) {
            return "just now";
        } else if (diff < HOUR_IN_MILLIS) {
            return plural(diff / MINUTE_IN_MILLIS, "minute") + " ago";
        } else if (diff < DAY_IN_MILLIS) {
            return plural(diff / HOUR_IN_MILLIS, "hour") + " ago";
        } else if (diff < WEEK_IN_MILLIS) {
            return plural(diff / DAY_IN_MILLIS, "day") + " ago";
        }
        return new SimpleDateFormat("MMM d, yyyy", Locale.US).format(postDate);
    }

    /**
     * Search results carry published_at in the same format as post dates.
     */
    public static String calculateTimeSearch(String date) {
        return calculateTimeAgo(date);
    }

    private static String plural(long count, String unit) {
        return count + " " + unit + (count == 1 ? "" : "s");
    }

    public static int convertDpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The theme's action bar height in pixels, or 0 when the theme sets none.
     */
    public static int getActionBarSizeByAttr(Context context) {
        TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    public static int getStatusBarHeight(Activity activity) {
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * "h:mm a" in US format, for example 21, 5 gives "9:05 PM".
     */
    public static String getTimeToDisplay(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return new SimpleDateFormat("h:mm a", Locale.US).format(calendar.getTime());
    }

    public static boolean isActivityUsable(Activity activity) {
        return activity != null && !activity.isFinishing()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed());
    }

    /**
     * For example 75 gives "1:15" and 3725 gives "1:02:05".
     */
    public static String secondsToHMS(int seconds) {
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }

    /**
     * Offers the link to every app that takes shared text.
     */
    public static void shareLinkWithAll(Activity activity, String url) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        activity.startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

    /**
     * Shares the app itself: its name and its store page.
     */
    public static void showGenericShare(Activity activity) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name)
                + " https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

    /**
     * Upper-cases the first letter of each word and lower-cases the rest: "privacy DASHBOARD"
     * gives "Privacy Dashboard".
     */
    public static String toTitleCase(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        boolean startOfWord = true;
        for (char c : text.toCharArray()) {
            if (Character.isWhitespace(c)) {
                startOfWord = true;
                builder.append(c);
            } else if (startOfWord) {
                builder.append(Character.toUpperCase(c));
                startOfWord = false;
            } else {
                builder.append(Character.toLowerCase(c));
            }
        }
        return builder.toString();
    }

    /**
     * Reads back what covertStringArrayToString stored (a JSON array); null stays null.
     */
    public static String[] convertStringToStringArray(String string) {
        if (string == null) {
            return null;
        }
        return new Gson().fromJson(string, String[].class);
    }

    /**
     * Stores the array as a JSON array, so tags that hold commas or quotes come back unchanged;
     * null stays null.
     */
    public static String covertStringArrayToString(String[] array) {
        if (array == null) {
            return null;
        }
        return new Gson().toJson(array);
    }
}
