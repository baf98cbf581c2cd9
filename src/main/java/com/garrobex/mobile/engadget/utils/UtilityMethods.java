/*
 * Static helpers for the article screens: dp/pixel conversion, screen-size checks, date parsing
 * and display formatting, and rewriting of article HTML so that embedded videos become clickable
 * divs calling a JavaScript `interface` object. Further helpers read favourite, slideshow, media
 * and podcast rows through the content resolver, build intents for the gallery, sharing, links and
 * video playback, and restyle URL spans in `Spannable` text. Every static field is a final
 * constant, so the methods share no mutable state and can be called in any order. A few build on
 * each other: the date helpers go through `getFormatedDate` and `formatDate`, `makePodcast` wraps
 * `getPodcastUrl`, and `removeUnderLines` installs `CustomURLSpan`.
 */
package com.garrobex.mobile.engadget.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.contentprovider.ArticleTableColumns;
import com.garrobex.mobile.engadget.contentprovider.MediaTableColumns;
import com.garrobex.mobile.engadget.contentprovider.SlideshowTableColumns;
import com.garrobex.mobile.engadget.metrics.MetricHelper;
import com.garrobex.mobile.engadget.model.Podcast;
import com.garrobex.mobile.engadget.ui.LinksHandlerActivity;
import com.garrobex.mobile.engadget.ui.media.ArticleGalleryActivity;
import com.garrobex.mobile.engadget.ui.media.VideoActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UtilityMethods {

    /**
     * The display patterns are applied with `Locale.US` in `getFormatedDate`, so month names and
     * the AM/PM marker are always English whatever the device language.
     */
    public static final String ARTICLE_DISPLAY_DAY_FORMAT = "d";
    public static final String ARTICLE_DISPLAY_DATE_FORMAT = "MMM dd yyyy 'at' hh:mma";
    public static final String ARTICLE_DISPLAY_TIME_FORMAT = "h:mma";
    public static final String ARTICLE_DISPLAY_MONTH_FORMAT = "MMM";
    public static final String ARTICLE_DISPLAY_YEAR_FORMAT = "yyyy";
    /**
     * The two API patterns are parsed by `formatDate` with the device default locale. The first
     * has no zone field, so it is read in the default time zone. The second carries a numeric
     * offset such as +0000 through "Z".
     */
    public static final String API_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String API_PUB_DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss Z";

    private static final String TAG = "Engadget - UtilityMethods";

    //convert dps values to pixels
    public static int dipsToPixels(Context ctx, int dips) {
        // Multiplies by the display density and truncates rather than rounds. At density 1.5, 10
        // dips give 15 and 3 dips give 4.5, returned as 4.
        DisplayMetrics thisDisplay = ctx.getResources().getDisplayMetrics();
        Float dipSize = dips * thisDisplay.density;

        return dipSize.intValue();
    }

    //convert pixels to dps
    public static int pixelsToDips(Context ctx, int pixels) {
        DisplayMetrics thisDisplay = ctx.getResources().getDisplayMetrics();
        // Divides by density and truncates. At density 1.5, 25 pixels give 16.66, returned as 16.
        Float dipSize = pixels / thisDisplay.density;

        return dipSize.intValue();
    }

    /**
     * True on API level 11 and every later level, not only on the Honeycomb releases themselves.
     */
    public static boolean isHoneycomb() {
        return android.os.Build.VERSION.SDK_INT >= 11;
    }

    /**
     * Matches only the two size values 3 and 4 exactly, whereas `isTablet` accepts any size value
     * of 3 or more.
     */
    public static boolean isHoneycombTablet(Context context) {
        // 4: 'xlarge'
        // 3: 'large'
        return isHoneycomb()
                && (((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4) || ((context
                .getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 3));
    }

    public static boolean refreshThresholdCrossed(long lastRefreshUnix) {
        // Both values are wall-clock milliseconds. A `lastRefreshUnix` in the future gives a
        // negative difference and so reports no crossing.
        long sysTime = System.currentTimeMillis();

        return (sysTime - lastRefreshUnix) >= Consts.REFRESH_THRESHOLD;
    }

    /**
     * A feed is loaded when it has never loaded (0, also set after an offline load) or when its
     * last load is older than Consts.REFRESH_THRESHOLD.
     */
    public static boolean shouldLoadFeed(Context context, long lastUpdateTime) {
        return lastUpdateTime <= 0 || refreshThresholdCrossed(lastUpdateTime);
    }

    public static String getFormatedDate(Date curDate, String dateFormat) {
        // A new formatter is built on every call because `SimpleDateFormat` is not thread-safe, so
        // callers on any thread can use this without sharing one.
        SimpleDateFormat df = new SimpleDateFormat(dateFormat, Locale.US);
        String dateTime = df.format(curDate);
        return dateTime;
    }

    public static String getDayOfMonthSuffix(final int n) {
        // 11, 12 and 13 are checked before the last digit so that they read "11th", "12th" and
        // "13th" rather than "11st", "12nd" and "13rd".
        if (n >= 11 && n <= 13) {
            return "th";
        }
        // The last digit picks the suffix: 21 gives 1 and "st", 22 gives "nd", 23 gives "rd", and
        // 24 through 30 fall to "th".
        switch (n % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    public static int getCurrentDayOfWeek() {
        Calendar calendar = Calendar.getInstance();
        // Uses the default time zone, with `Calendar.SUNDAY` as 1 through `Calendar.SATURDAY` as
        // 7.
        int todayWeekday = calendar.get(Calendar.DAY_OF_WEEK);

        return todayWeekday;
    }

    public static Date formatDate(String srcDate) {
        return formatDate(srcDate, API_DATE_FORMAT);
    }

    public static Date formatPubDate(String srcDate) {
        return formatDate(srcDate, API_PUB_DATE_FORMAT);
    }

    public static Date formatDate(String srcDate, String dateFormat) {
        // If parsing fails, the caller gets the current time instead of an error. Only
        // `ParseException` is caught, so other exceptions from `parse` still reach the caller.
        Date date = new Date(System.currentTimeMillis());

        try {
            // Parsing uses the default locale, unlike the US-locale formatting in
            // `getFormatedDate`.
            SimpleDateFormat sdfSource = new SimpleDateFormat(dateFormat, Locale.getDefault());
            date = sdfSource.parse(srcDate);
        } catch (ParseException e) {
        }

        return date;
    }

    public static String getMonthDayYearDateString(Date srcDate) {
        String monthStr = getFormatedDate(srcDate, ARTICLE_DISPLAY_MONTH_FORMAT);
        String dayStr = getFormatedDate(srcDate, ARTICLE_DISPLAY_DAY_FORMAT);
        String yearStr = getFormatedDate(srcDate, ARTICLE_DISPLAY_YEAR_FORMAT);

        try {
            // The day pattern "d" has no zero padding, so day 2 of March gives "2", becomes "2nd",
            // and the result reads "Mar 2nd" followed by the year.
            int day = Integer.parseInt(dayStr);
            dayStr = dayStr + getDayOfMonthSuffix(day);
        } catch (Exception e) {
            // Format exception; use unformatted dayStr for fallback
        }

        StringBuffer buff = new StringBuffer();
        buff.append(monthStr).append(" ");
        buff.append(dayStr).append(" ");
        buff.append(yearStr);

        return buff.toString();
    }

    public static String getTimeString(Date srcDate) {
        return getFormatedDate(srcDate, ARTICLE_DISPLAY_TIME_FORMAT);
    }

    public static String getTimeString(long millis) {
        Date date = new Date(millis);
        return getTimeString(date);
    }

    public static String replaceYoutubeLinks(String html) {
        // Group 1 is the scheme. After "www" and any one character comes the host, then one path
        // segment of word characters, and group 2 captures the video id that follows it.
        Pattern ytRegex = Pattern.compile(
                "(http|ftp)://[w]{3}.(?:youtu\\.be/|youtube\\.com)/[\\w]*/([-a-zA-Z0-9_]*)",
                Pattern.CASE_INSENSITIVE);
        Matcher ytMatcher = ytRegex.matcher(html);

        if (ytMatcher.find()) {

            // Only the first match is used, and the returned string is the div alone rather than
            // the HTML with the link replaced. Tapping the div calls `interface.callVideo` with
            // the id and the "youtube" tag.
            String playVid = "<div class = \"video-onlink\" id=\"" + ytMatcher.group(2)
                    + "\" onclick='interface.callVideo(\"" + ytMatcher.group(2)
                    + "\",\"youtube\");'>" + "Click to play</div>";

            Log.v(TAG, "+playVid ------>  " + playVid);

            return playVid;
        }

        return html;
    }

    public static String replace5MinLinks(String html) {
        // Matches an iframe whose src points at the site's embed path. Group 0 is the whole iframe
        // tag, which is then searched for a numeric playlist parameter.
        Pattern ytRegex = Pattern.compile(
                "<iframe.*? src=\"((http|ftp)://[w]{3}.engadget.com/embed-5min/.*?)\">(.*?)</iframe>",
                Pattern.CASE_INSENSITIVE);
        Pattern playListRegex = Pattern.compile("playlist=(\\d+)", Pattern.CASE_INSENSITIVE);

        Matcher matcher = ytRegex.matcher(html);

        while (matcher.find()) {
            String scriptTag = matcher.group(0);
            Matcher playListMatcher = playListRegex.matcher(scriptTag);
            // An iframe without a playlist number is skipped and the loop moves on to the next
            // iframe. The first iframe that has one returns a div calling `interface.callVideo`
            // with the "5min" tag.
            if (playListMatcher.find()) {

                String playVid = "<div class = \"video-onlink\" id=\"" + playListMatcher.group(1)
                        + "\" onclick='interface.callVideo(\"" + playListMatcher.group(1)
                        + "\",\"5min\");'>" + "Click to play</div>";

                Log.v(TAG, "+5 min playVid ------>  " + playVid);

                return playVid;
            }

        }

        return html;
    }

    public static float calculateProgression(WebView content) {
        float positionTopView = content.getTop();
        float contentHeight = content.getContentHeight();
        float currentScrollPosition = content.getScrollY();
        // Gives the scroll offset as a fraction of content height. With top 0, content height 2000
        // and scrollY 500, the result is 0.25. A content height of 0 yields an infinite or NaN
        // float instead of throwing.
        float percentWebview = (currentScrollPosition - positionTopView) / contentHeight;

        return percentWebview;
    }

    public static int getYScroll(WebView wView, float progress) {
        float webviewsize = wView.getContentHeight() - wView.getTop();
        float positionInWV = webviewsize * progress;

        // Reverses `calculateProgression`. With top 0, content height 2000 and progress 0.25, this
        // returns round(0 + 500) = 500.
        return Math.round(wView.getTop() + positionInWV);
    }

    public static String getViddlerUrl(String objectUrl) {
        try {
            String path;

            // The path runs from the first "www" up to the first double quote in the "/simple/"
            // form, or up to the first "?" otherwise. `replace` then swaps every occurrence of
            // "simple" or "embed" for "file".
            if (objectUrl.contains("/simple/")) {
                path = objectUrl.substring(objectUrl.indexOf("www"), objectUrl.indexOf("\"")).replace(
                        "simple", "file");
            } else {
                path = objectUrl.substring(objectUrl.indexOf("www"), objectUrl.indexOf("?")).replace(
                        "embed", "file");
            }

            // The id is the last non-empty path segment, because `split` drops trailing empty
            // strings. A path ending "a/b/c/" gives "c".
            String videoId = extractViddlerId(path);
            String viddlerUrl = "http://" + path;
            // "html5/" is appended straight onto the path with no separator added, and the div
            // passes this URL, the "viddler" tag and the id to `interface.callViddlerVideo`.
            String html5Url = viddlerUrl + "html5/";

            String playVid = "<div class = \"video-onlink\" id=\"" + videoId
                    + "\" onclick='interface.callViddlerVideo(\"" + html5Url
                    + "\",\"viddler\",\"" + videoId + "\");'>" + "Click to play</div>";
            return playVid;

        } catch (Exception ex) {
            // Any exception lands here, including a missing "www", quote or "?" that makes
            // `substring` fail, or a null argument, and the method then returns an empty string.
            Log.e(TAG, ex.getLocalizedMessage(), ex);
        }

        return "";
    }

    private static String extractViddlerId(String path) {
        String videoId = null;
        // Keeps the last element from the split. An empty path gives "", and a path made only of
        // slashes gives an empty array, so null is returned.
        for (String part : path.split("/")) {
            videoId = part;
        }

        return videoId;
    }

    public static String getLiveBlogJS(String blogId) {
        String liveblog = "<link rel=\"stylesheet\" href=\"http://www.engadget.com/media/liveblog-min.css?3\" type=\"text/css\" />"
                + "<link rel=\"stylesheet\" href=\"http://ajax.googleapis.com/ajax/libs/jqueryui/1.7.2/themes/start/jquery-ui.css\" type=\"text/css\" />"
                + "<script src=\"http://o.aolcdn.com/os_merge/?file=/aol/jquery-1.7.2.min.js\" type=\"text/javascript\"></script>"
                + "<script src=\"http://ajax.googleapis.com/ajax/libs/jqueryui/1.8/jquery-ui.min.js\"></script>"
                + "<script type=\"text/javascript\" src=\"http://www.blogsmithmedia.com/www.engadget.com/include/liveblog-min.js?m\"></script>"
                + "<style>#secondary{display:none;}</style>"
                + "<div class=\"content_holder\">"
                + "<div class=\"inner-padding\">"
                + "<div class=\"col1\"><div id=\"live-blog\"><div class=\"header\"></div><div id=\"visor-placeholder\"></div><div id=\"visor\"><div id=\"media-shell\"><div id=\"media-resizable\"><div id=\"img-wrap\"></div></div></div><!-- /#media-shell --><div id=\"media-resize\" class=\"ui-resizable-handle ui-resizable-s\"></div></div>"
                + "<!-- /#visor --><div id=\"live-body\"><dl id=\"river\"></dl></div>"
                + "<!-- /#live-body --></div><!-- /#live-blog --> "
                + "<script>jQuery(function () {" + "LB.start({url: \"http://www.engadget.com/live-update/\","
                + "id: \"%s\",visor: false});" + "});</script>"
                + "</div>"
                + "<!-- /.col1 --></div>"
                + "<!-- /.inner-padding --></div>"
                + "<!-- /.content-holder -->";

        // The template holds exactly one "%s", inside the `LB.start` call, so `blogId` becomes the
        // live-update id. The page also hides the `#secondary` element.
        return String.format(liveblog, blogId);
    }

    public static String replaceCommentsURL(String url) {
        // URLs already containing "mobile-comments" are returned untouched, so calling this twice
        // has the same effect as calling it once.
        if (url.indexOf("mobile-comments") < 0) {
            Pattern regex = Pattern.compile("[w]{3}.(engadget\\.com)", Pattern.CASE_INSENSITIVE);
            Matcher matcher = regex.matcher(url);
            StringBuffer sb = new StringBuffer();

            if (matcher.find()) {
                // Only the first "www" + any character + host match is rewritten, with
                // "/mobile-comments" added after the host.
                matcher.appendReplacement(sb, "www.engadget.com/mobile-comments");
            }

            matcher.appendTail(sb);
            // `appendTail` copies the rest of the URL, or the whole URL when nothing matched.
            // "/#comments" is then removed in either case.
            url = sb.toString().replace("/#comments", "").trim();
        }
        return url;
    }

    public static boolean isNotNullOrBlank(String givenString) {
        // Comparing with "" is the same as an emptiness check, so a string of only spaces counts
        // as not blank here.
        return ((givenString != null) && (!"".equalsIgnoreCase(givenString)));
    }

    public static boolean isNullOrEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static boolean isTablet(Context context) {
        // Needs both a screen size value of 3 or more and API level 11 or later.
        return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= 3 && Build.VERSION.SDK_INT >= 11);
    }

    public static void showErrorBox(Context ctx, String message) {
        // The dialog has no buttons and is cancelable, so the user dismisses it with Back. `ctx`
        // must be able to host a window, such as an Activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(message);
        builder.setCancelable(true);
        // TODO should probably construct this with onDismiss or onCancel, and
        // restart the workers.

        AlertDialog alert = builder.create();
        alert.show();
    }

    public static Drawable resourceIdToDrawable(Context ctx, String text) {
        Drawable drawable = null;

        // Expects text of the form "@" followed by a decimal resource id. Without "@", null is
        // returned.
        if(text.contains("@")) {
            String id = text.replace("@", "");
            // Every "@" is removed before parsing, and a non-numeric remainder makes
            // `Integer.valueOf` throw a `NumberFormatException` to the caller.
            drawable = ctx.getResources().getDrawable(Integer.valueOf(id));
        }

        return drawable;
    }

    public static String resourceIdToString(Context ctx, String text) {
        String value = text;

        // Text without "@" comes back unchanged, so plain strings and "@id" references can be
        // passed through the same call.
        if(text.contains("@")) {
            String id = text.replace("@", "");

            value = ctx.getResources().getString(Integer.valueOf(id));
        }

        return value;
    }

    public static Intent getViewGalleryIntent(Context ctx, String [] gallery, String title, String guid){
        Intent intent = new Intent(ctx, ArticleGalleryActivity.class);

        // The gallery array is copied into an `ArrayList` because intents carry string lists, not
        // arrays, through this extra.
        intent.putStringArrayListExtra("EXTRA_GALLERY_LIST",
                new ArrayList<String>(Arrays.asList(gallery)));
        intent.putExtra("EXTRA_ARTICLE_TITLE", title);
        intent.putExtra("EXTRA_ARTICLE_GUID", guid);

        // NEW_TASK lets a non-Activity context, such as the application context, start the
        // gallery.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;

    }

    public static boolean checkForFavorites( Context ctx ) {
        Cursor c = null;

        try {
            Uri contentUri = ArticleTableColumns.CONTENT_URI;

            String[] columns = new String[]{
                    "favouritearticle"
            };

            String selection = "favouritearticle = 1";

            // "LIMIT 1" rides on the sort-order string so the query can stop at the first
            // favourite. Only whether any row exists matters.
            c = ctx.getContentResolver()
                    .query(contentUri, columns, selection, null,
                            "published_unix DESC  LIMIT 1");
            // A null cursor counts as having no favourites. The `finally` block still runs after
            // this early return.
            if ( c == null ) {
                return false;
            }

            return (c.getCount() > 0);
        }
        finally {
            // Closing in `finally` releases the cursor on every path, including the early returns
            // and any exception.
            if ( c != null ) {
                c.close();
            }
        }
    }

    public static String [] getSlideShowUrls (Context ctx, long articleId, String slideshowIdentifier) {
        Cursor c = null;
        String mediaUrl = null;
        String [] urlArray = null;

        String selection = "articleid = ?";
        String [] selectionArgs = {"" + articleId};

        // With an identifier, the slideshow is narrowed to one `dc_identifier`. Without one, every
        // slideshow row of the article is collected.
        if (slideshowIdentifier != null && ! slideshowIdentifier.isEmpty()) {
            selection = "articleid = ? AND dc_identifier = ?";
            selectionArgs = new String [] {"" + articleId, slideshowIdentifier};
        }

        try {
            Uri contentUri = SlideshowTableColumns.CONTENT_URI;

            String[] columns = new String[]{
                    "slideshow_title", "media_uri"
            };
            c = ctx.getContentResolver()
                    .query(contentUri, columns, selection, selectionArgs, null);
            // Returns null, not an empty array, when the cursor is null or has no rows. Otherwise
            // the array holds the URLs in cursor order.
            if ( c != null && c.getCount() > 0) {
                urlArray = new String[c.getCount()];
                int i = 0;

                while (c.moveToNext()) {
                    mediaUrl = c.getString(c.getColumnIndexOrThrow("media_uri"));
                    urlArray[i] = mediaUrl;
                    i ++;
                }
            }
        }
        finally {
            if ( c != null ) {
                c.close();
            }
        }

        return urlArray;
    }

    public static String getVideoUrl (Context ctx, long articleId, String mediaIdentifier) {
        Cursor c = null;
        String videoUrl = null;

        // Restricts the lookup to the article's rows whose medium is "video". Arguments are bound
        // through "?" placeholders.
        String selection = "articleid = ? AND " +
                "media_medium = ?";
        ArrayList<String> selectionArgs = new ArrayList<String>();
        selectionArgs.add("" + articleId);
        selectionArgs.add("video");

        try {
            Uri contentUri = MediaTableColumns.CONTENT_URI;

            String[] columns = new String[]{
                    "url", "width", "height"
            };

            // A null, empty or "firstImage" identifier adds no identifier filter, so the first
            // video of the article is returned.
            if ( mediaIdentifier != null && ! mediaIdentifier.isEmpty() ) {
                // only add identifier if we need to find a specific video
                if ( ! mediaIdentifier.equals("firstImage") ) {
                    selection = selection + " AND dc_identifier = ?";
                    selectionArgs.add(mediaIdentifier);
                }
            }
            // Orders by `dc_identifier` and keeps one row, so the same video is picked each time
            // when no identifier is given.
            String mSortOrder = "dc_identifier LIMIT 1";

            c = ctx.getContentResolver()
                    .query(contentUri, columns, selection, selectionArgs.toArray(new String[0]), mSortOrder);
            if ( c != null && c.moveToFirst()) {
                videoUrl = c.getString(c.getColumnIndexOrThrow("url"));
            }
        }
        finally {
            if ( c != null ) {
                c.close();
            }
        }

        return videoUrl;
    }

    public static String getMediaUrl (Context ctx, long articleId, String mediaIdentifier) {
        Cursor c = null;
        String mediaUrl = null;

        // The article id is concatenated straight into the selection, which is fine for a long,
        // and no medium filter is applied, so any media type can match.
        String selection = "articleid=" + articleId;
        String [] selectionArgs = null;

        try {
            Uri contentUri = MediaTableColumns.CONTENT_URI;

            String[] columns = new String[]{
                    "url", "width", "height"
            };

            // `mediaIdentifier` must be non-null because `equals` is called on it. "firstImage"
            // selects the lowest `dc_identifier` row of the article.
            if ( ! mediaIdentifier.equals("firstImage") ) {
                // only add identifier if we need to find a specific item
                selection = selection + " AND dc_identifier= ?";
                selectionArgs = new String [] {mediaIdentifier};
            }


            String mSortOrder = "dc_identifier LIMIT 1";

            c = ctx.getContentResolver()
                    .query(contentUri, columns, selection, selectionArgs, mSortOrder);
            if ( c != null && c.moveToFirst()) {
                mediaUrl = c.getString(c.getColumnIndexOrThrow("url"));

            }
        }
        finally {
            if ( c != null ) {
                c.close();
            }
        }

        return mediaUrl;
    }

    public static String getDateFormat(long unixtime) {
        String result = "";

        // `unixtime` is in milliseconds because it goes straight into `new Date(long)`. The three
        // formatters use the default time zone.
        SimpleDateFormat df1 = new SimpleDateFormat("MMM ", Locale.US);
        SimpleDateFormat df2 = new SimpleDateFormat("dd", Locale.US);
        SimpleDateFormat df3 = new SimpleDateFormat(", yyyy h:mm a", Locale.US);
        try {
            Date expiry = new Date(unixtime);
            result += df1.format(expiry);

            String day = df2.format(expiry);
            // The "dd" pattern is zero-padded, so a 2nd of the month reads "02", gets the suffix
            // "nd", and the result looks like "Mar 02nd, " followed by the year and a time such as
            // "3:05 PM".
            String suffix = getDayOfMonthSuffix(Integer.parseInt(day));
            result += day + suffix;

            result += df3.format(expiry);

        } catch (Exception ex) {
            // Any exception is swallowed, and whatever part of the string was already built is
            // returned.
            ex.getStackTrace();
        }

        return result;
    }

    public static String customLink(String tag, String data) {
        // The data is URI-encoded in the href but left as-is in the link text. Tag "author" with
        // data "a b" yields an href ending "author/a%20b" and link text "a b".
        return AOL_LINK_PREFIX + tag + "/" + Uri.encode(data) + "\">" + data + AOL_LINK_POSTFIX;
    }

    public static void removeUnderLines(final Context mContext,Spannable s) {
        // `getSpans` returns an array, so removing and adding spans inside the loop does not
        // disturb the iteration.
        for (final URLSpan u : s.getSpans(0, s.length(), URLSpan.class)) {
            int start = s.getSpanStart(u);
            int end = s.getSpanEnd(u);
            final String url = u.getURL();

            // Each link keeps its range but is replaced by a `CustomURLSpan`, which handles clicks
            // inside the app, plus a span that only restyles.
            s.removeSpan(u);
            s.setSpan(new CustomURLSpan(mContext, url), start, end, 0);
            s.setSpan(new UnderlineSpan() {
                public void updateDrawState(TextPaint tp) {
                    // Links whose URL contains the author path built by `customLink` get the
                    // author colour. All others get the article link colour, and no link is
                    // underlined.
                    if (u.getURL().indexOf("aol://engadget.com/author") != -1) {
                        tp.setColor(mContext.getResources().getColor(R.color.author_link_color));

                    } else {
                        tp.setColor(mContext.getResources().getColor(R.color.article_view_link_color));
                    }
                    tp.setUnderlineText(false);
                }
            }, start, end, 0);
        }
    }

    /**
     * A URL span that routes clicks to `LinksHandlerActivity` instead of the default system view
     * action.
     */
    private static class CustomURLSpan extends URLSpan
    {
        public CustomURLSpan(Context ctx, String url)
        {
            super(url);
            mContext = ctx;
        }

        @Override
        public void onClick(View widget)
        {
            // The URL becomes the intent data. NEW_TASK is needed because `mContext` may not be an
            // Activity. The click is then recorded through `MetricHelper`.
            String url = getURL();
            Intent intent = new Intent(mContext, LinksHandlerActivity.class);
            intent.setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            MetricHelper.trackEvent("EVENT: ArticleClicksInArticleLink", url);
        }

        /**
         * The context passed to the constructor, used to resolve and start the link-handling
         * activity.
         */
        Context mContext;
    }

    public static String getPodcastUrl (Context ctx, long articleId, String mediaIdentifier) {
        Cursor c = null;
        String podcastUrl = null;

        String selection = "articleid = ? AND " +
                "dc_identifier = ? AND " +
                "media_medium LIKE ?";
        // LIKE without wildcards matches only "audio" itself, though SQLite compares ASCII
        // case-insensitively. All three conditions must hold for a row to be returned.
        String [] selectionArgs = {"" + articleId, mediaIdentifier, "audio"};

        try {
            Uri contentUri = MediaTableColumns.CONTENT_URI;

            String[] columns = new String[] { "url", "width", "height" };

            String mSortOrder = "dc_identifier LIMIT 1";
            c = ctx.getContentResolver()
                    .query(contentUri, columns, selection, selectionArgs, mSortOrder);

            if ( c != null && c.moveToFirst() ) {
                podcastUrl = c.getString(c.getColumnIndexOrThrow("url"));
            }
        }
        finally {
            if ( c != null ) {
                c.close();
            }
        }

        return podcastUrl;
    }

    public static Podcast makePodcast (Context ctx, String title, long articleId, String mediaIdentifier) {
        Podcast pod = null;
        // Returns null when no audio URL is found or the URL is empty. Callers must check for that
        // before using the podcast.
        String mp3Url = getPodcastUrl (ctx, articleId, mediaIdentifier);
        if ( mp3Url != null && ! mp3Url.isEmpty() ) {
            pod = new Podcast();
            pod.setTitle(title);
            pod.setMp3Url(mp3Url);
            // The date is the moment the object is built, not the article's publish date.
            pod.setDate(new Date());
            // Most of the time, we don't care to provide an intelligent value for the following
            pod.setCommentsUrl("");
            pod.setThumbnail("");
        }

        return pod;
    }

    public static Intent getShareTextIntent(Context ctx, String title, String url)
    {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The `share_message` string resource is formatted with the title and the URL as its two
        // arguments. The title is also used as the subject.
        String shareText = ctx.getString(R.string.share_message, title, url);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        sendIntent.setType("text/plain");
        return sendIntent;
    }

    public static Intent getVideoViewIntent(Context ctx, String url) {
        Intent intent = null;

        if (url.contains("on.garrobex.com") || url.contains("engadget.com")) {
            intent = new Intent(ctx, VideoActivity.class);
            intent.putExtra("video_url", url);

        } else if (url.endsWith("mp4") || url.endsWith("3gp")) {
            intent = new Intent(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(url), "video/*");

        } else {
            // TODO: implement webview fallback
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
        }

        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    public static String createAolOnVideoEmbedUrl(String playlistId) {
        // The playlist id fills the single "%s" in the embed pattern.
        return String.format(AOL_ON_VIDEO_EMBED_USRL_PATTERN, playlistId);
    }

    public static String createSearchUrl(String term) {
        // `Uri.encode` escapes reserved characters and spaces, so "usb c" becomes "usb%20c".
        String encodedTerm = Uri.encode(term);
        return SEARCH_URL_PREFIX + encodedTerm;
    }

    public static String extractFiveMinVideoId(String videoUrl) {
        // Without "?": after the last "/", the id is the text after the last "-" if that hyphen
        // comes later, otherwise everything after the "/". A URL ending "/title-12345" gives
        // "12345", and one ending "/12345" gives "12345". With no "/" and no "?", the result is
        // null.
        int nextCharIndex = videoUrl.lastIndexOf("?");
        int startIndex;
        String playListId = null;

        if (nextCharIndex == -1) {
            startIndex = videoUrl.lastIndexOf("/");
            if (startIndex != -1) {
                int tmpIndex = videoUrl.lastIndexOf("-");
                if (tmpIndex > startIndex) {
                    // play list Id follows '-'
                    playListId = videoUrl.substring(tmpIndex + 1);
                } else {
                    // play list Id follows '/'
                    playListId = videoUrl.substring(startIndex + 1);
                }
            }
        } else {
            // With "?", everything from the last "?" is cut off and the id is the text after the
            // last "-" before it. With no "-" at all, the result stays null.
            String tempString = videoUrl.substring(0, nextCharIndex);
            startIndex = tempString.lastIndexOf("-");
            if (startIndex >= 0) {
                // play list Id follows '-'
                playListId = tempString.substring(startIndex + 1);
            }
        }

        return playListId;
    }

    public static String convertStreamToString(InputStream is) {
        // `InputStreamReader` uses the platform default charset to decode the bytes.
        Reader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = ((BufferedReader) reader).readLine()) != null) {
                // `readLine` strips line endings, so each line gets "\n" back. A non-empty result
                // therefore always ends in "\n", and "\r\n" endings become "\n".
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed even after a read error. Text read before an `IOException`
                // is still returned.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public static String stripUrlParams(String src) {
        String retVal = src;

        if (src != null) {
            // Cuts at the first "?", so "a/b?x=1" becomes "a/b". A URL without "?" is returned
            // whole, including any fragment, and null comes back as null.
            int idx = src.indexOf("?");
            if (idx >= 0) {
                retVal = src.substring(0, idx);
            }
        }
        return retVal;
    }

    /**
     * Leaves the href quote open. `customLink` closes it after the tag and the encoded data.
     */
    private static final String AOL_LINK_PREFIX = "<a href=\"aol://engadget.com/";

    private static final String AOL_LINK_POSTFIX = "</a>";
    /**
     * Holds one "%s", which `createAolOnVideoEmbedUrl` fills with the playlist id.
     */
    private static final String AOL_ON_VIDEO_EMBED_USRL_PATTERN = "http://www.engadget.com/embed-5min/?sid=577&playList=%s&sequential=0&shuffle=0";
    private static final String SEARCH_URL_PREFIX = "http://www.engadget.com/search/?q=";

}
