package com.yahoo.mobile.client.share.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.yahoo.mobile.client.share.logging.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class AndroidUtil {

    private static final String TAG = "AndroidUtil";

    /**
     * Holds hash codes rather than activities, so no activity reference is kept. Two activities
     * with equal hash codes share one entry. Entries leave only through freeScreenOrientation.
     */
    private static Set<Integer> sLockedActivities = new HashSet<Integer>();

    /**
     * This locks the current orientation of the activity.
     *
     * @param activity the activity that should be fixed to an orientation
     */
    @SuppressWarnings("deprecation")
    public static void lockScreenToCurrentOrientation(@NonNull final Activity activity) {
        // The activity is marked locked even if the rotation matches no case below.
        sLockedActivities.add(activity.hashCode());

        // getRotation is measured from the device's natural orientation, so the same rotation maps
        // to different screen orientations on landscape-natural and portrait-natural devices.
        final int screenOrientation =
                ((WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay()
                        .getRotation();
        final int naturalOrientation = getNaturalOrientation(activity);

        // On a landscape-natural device, 90 and 270 degrees give the portrait variants. Square
        // naturals fall to the else branch and are treated like portrait ones.
        if (naturalOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            switch (screenOrientation) {
                case Surface.ROTATION_0:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case Surface.ROTATION_90:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    break;
                case Surface.ROTATION_180:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
                case Surface.ROTATION_270:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
            }
        } else {
            switch (screenOrientation) {
                case Surface.ROTATION_0:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case Surface.ROTATION_90:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case Surface.ROTATION_180:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    break;
                case Surface.ROTATION_270:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
            }
        }
    }

    /**
     * This frees up the screen orientation
     *
     * @param activity The activity that should have its screen orientation freed
     */
    public static void freeScreenOrientation(@Nullable final Activity activity) {
        if (activity != null) {
            // Freeing an activity that was never locked still resets it to UNSPECIFIED.
            sLockedActivities.remove(activity.hashCode());
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Returns whether or not this activity's orientation is locked
     *
     * @param activity the activity to check the locked status on
     * @return true if the activity is locked, otherwise false
     */
    public static boolean isOrentationLocked(@NonNull final Activity activity) {
        return sLockedActivities.contains(activity.hashCode());
    }

    /**
     * Whether this is a release or debug build.
     *
     * @param appContext The application context, used to retrieve application info.
     * @return True iff is a release build of the app.
     */
    public static boolean isReleaseBuild(Context appContext) {
        // Any build without FLAG_DEBUGGABLE counts as release.
        return (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }

    /**
     * Whether this is a release or debug build.
     *
     * @param appContext The application context, used to retrieve application info.
     * @return True iff is a debug build of the app.
     */
    public static boolean isDebugBuild(Context appContext) {
        return !isReleaseBuild(appContext);
    }

    /**
     * Return the natural orientation of the Android
     *
     * @param pActivity Activity in Context
     * @return natural orientation of the phone
     */
    @SuppressWarnings("deprecation")
    public static int getNaturalOrientation(final Activity pActivity) {
        int lNaturalOrientation = 0;
        Display lDisplay = pActivity.getWindow().getWindowManager().getDefaultDisplay();
        int lRotation = lDisplay.getRotation();
        int lWidth = 0, lHeight = 0;
        // Display sizes follow the current rotation, so 90 and 270 swap them back to the natural
        // rotation. Example: a 1080x1920 phone turned 90 degrees reports 1920x1080, and the swap
        // gives 1080 wide by 1920 high, which is portrait.
        switch (lRotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                lWidth = lDisplay.getWidth();
                lHeight = lDisplay.getHeight();
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                lWidth = lDisplay.getHeight();
                lHeight = lDisplay.getWidth();
                break;
        }
        // A rotation outside the four cases leaves both sides 0, which also reports square.
        if (lWidth == lHeight) {
            lNaturalOrientation = Configuration.ORIENTATION_SQUARE;
            if (Log.sLogLevel <= android.util.Log.INFO) {
                Log.i(TAG, "Natural Orientation is sqare");
            }
        } else {
            if (lWidth > lHeight) {
                lNaturalOrientation = Configuration.ORIENTATION_LANDSCAPE;
                if (Log.sLogLevel <= android.util.Log.INFO) {
                    Log.i(TAG, "Natural Orientation is landscape");
                }
            } else {
                lNaturalOrientation = Configuration.ORIENTATION_PORTRAIT;
                if (Log.sLogLevel <= android.util.Log.INFO) {
                    Log.i(TAG, "Natural Orientation is portrait");
                }
            }
        }
        return lNaturalOrientation;
    }

    /**
     * Checks to see if there's an available handler for this intent.
     *
     * @param pContext
     * @param pIntent
     * @return true if there's a handler, false otherwise
     */
    public static boolean isHandlerAvailable(Context pContext, Intent pIntent) {
        // With flags 0 the match is not limited to activities in the default category.
        return pContext.getPackageManager().resolveActivity(pIntent, 0) != null;
    }

    /**
     * Read a raw text resource into String
     *
     * @param pContext
     * @param pResId
     * @return the text of the resource, or null if reading failed
     */
    public static String readRawTextResource(Context pContext, int pResId) {
        InputStream pRawResourceIS = pContext.getResources().openRawResource(pResId);
        BufferedReader lBuffreader = null;
        try {
            // UTF-8 is a charset every Java platform must support, so the catch below is not
            // expected to run.
            lBuffreader = new BufferedReader(new InputStreamReader(pRawResourceIS, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            /* ignore */ ;
        }
        StringBuilder lText = new StringBuilder();
        if (lBuffreader != null) {
            try {
                String lLine;
                while ((lLine = lBuffreader.readLine()) != null) {
                    // A newline follows every line, so the result always ends with '\n', and
                    // "\r\n" endings become '\n'. Example: "a\r\nb" becomes "a\nb\n".
                    lText.append(lLine).append('\n');
                }
            } catch (IOException e) {
                // A read error discards any partial text and yields null. An empty resource yields
                // "".
                lText = null;
            } finally {
                if (lBuffreader != null) {
                    try {
                        lBuffreader.close();
                    } catch (IOException e) { /* ignore */ }
                }
            }
        }
        return lText != null ? lText.toString() : null;
    }

    /**
     * Inserts the multimedia entry into the Android media database.
     *
     * @param pImageFile - Path to the image file
     * @param pMimeType
     * @param pDescription
     * @param pDateTaken
     * @param pOrientation
     * @param pLocation
     * @return Uri to the new image
     * @throws FileNotFoundException
     */
    public static Uri saveMediaEntry(Context pContext, File pImageFile, String pMimeType, String pTitle,
            String pDescription, long pDateTaken, int pOrientation, Location pLocation) throws FileNotFoundException {

        // Checked first, so a null or missing file inserts nothing.
        if (pImageFile == null || !pImageFile.exists()) {
            throw new FileNotFoundException();
        }

        ContentValues lValues = new ContentValues();

        lValues.put(MediaStore.Images.ImageColumns.TITLE, pTitle);
        lValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, pImageFile.getName());
        if (!Util.isEmpty(pDescription))
            lValues.put(MediaStore.Images.ImageColumns.DESCRIPTION, pDescription);

        // Add the date meta data to ensure the image is added at the correct
        // place in the gallery app.
        if (pDateTaken > -1) {
            // A pDateTaken of -1 or less leaves all three date columns unset.
            lValues.put(MediaStore.Images.ImageColumns.DATE_ADDED, pDateTaken / 1000);
            lValues.put(MediaStore.Images.ImageColumns.DATE_TAKEN, pDateTaken);
            lValues.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, pDateTaken / 1000);
        }

        // Save the image.
        lValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, pMimeType);
        // A negative orientation leaves the column unset.
        if (pOrientation > -1)
            lValues.put(MediaStore.Images.ImageColumns.ORIENTATION, pOrientation);
        File lParent = pImageFile.getParentFile();
        // The file must have a parent directory. For a bare relative name getParentFile returns
        // null.
        String lPath = lParent.toString().toLowerCase(new Locale("en-US"));
        String lName = lParent.getName().toLowerCase(new Locale("en-US"));
        // BUCKET_ID comes from the lowercased folder path, so files in one folder share a bucket
        // whatever the path's case.
        lValues.put(MediaStore.Images.ImageColumns.BUCKET_ID, lPath.hashCode());
        lValues.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, lName);
        lValues.put(MediaStore.Images.ImageColumns.SIZE, pImageFile.length());

        if (pLocation != null) {
            lValues.put(MediaStore.Images.ImageColumns.LATITUDE, pLocation.getLatitude());
            lValues.put(MediaStore.Images.ImageColumns.LONGITUDE, pLocation.getLongitude());
        }

        // Stored exactly as given, so a relative path stays relative.
        lValues.put(MediaStore.Images.ImageColumns.DATA, pImageFile.getPath());

        ContentResolver lResolver = pContext.getContentResolver();

        Uri lUri = null;
        try {
            // Any insert failure is only logged, and the caller gets null.
            lUri = lResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, lValues);
        } catch (Exception e) {
            if (Log.sLogLevel <= android.util.Log.ERROR) {
                Log.e(TAG, "Error saving media file", e);
            }
        }

        return lUri;

    }

    /**
     * @param pFilename
     * @return MIME type of the file, or null if it can't be determined
     */
    public static String getMimeType(String pFilename) {
        String lMimeType = null;

        if (!Util.isEmpty(pFilename)) {
            int lPosition = pFilename.lastIndexOf('.');
            // Requiring a position above 0 means a name whose only dot is the first character,
            // like ".png", gives null. A trailing dot gives an empty extension and also null.
            // Example: "Photo.JPG" looks up "jpg".
            if (lPosition > 0) {
                String lExtension = pFilename.substring(lPosition + 1);

                if (!Util.isEmpty(lExtension)) {
                    lMimeType =
                            MimeTypeMap.getSingleton().getMimeTypeFromExtension(lExtension.toLowerCase(Locale.US));
                }
            }
        }
        return lMimeType;
    }

    /**
     * Returns the human-readable name of this device, e.g. "HTC Evo 3D"
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker when the model already includes it. Example: "HTC" with "HTC
        // Evo 3D" gives "HTC Evo 3D". The test is case-sensitive, so "samsung" with "SM-G900"
        // gives "Samsung SM-G900".
        if (model.startsWith(manufacturer)) {
            return capitalizeFirstChar(model);
        } else {
            return capitalizeFirstChar(manufacturer) + " " + model;
        }
    }

    /**
     * Returns the given string with the first char capitalized
     */
    private static String capitalizeFirstChar(String s) {
        char first;
        // Null or empty input becomes "".
        if (s == null || s.length() == 0) {
            s = "";
        } else if (!Character.isUpperCase(first = s.charAt(0))) {
            s = Character.toUpperCase(first) + s.substring(1);
        }
        return s;
    }

    public static void getContentViewSize(final Activity pActivity, final Point pOutSize) {
        // A finishing activity leaves pOutSize unchanged. Before the first layout the content view
        // reports 0x0.
        if (pActivity != null && !pActivity.isFinishing() && pOutSize != null) {
            View lContentView = pActivity.getWindow().findViewById(android.R.id.content);

            pOutSize.set(lContentView.getWidth(), lContentView.getHeight());
        }
    }

    /**
     * Set the background drawable.
     */
    @TargetApi(16)
    public static void setBackground(View pView, Drawable pDrawable) {
        // setBackground needs API 16, so older releases use the deprecated equivalent.
        if (Build.VERSION.SDK_INT >= 16) {
            pView.setBackground(pDrawable);
        } else {
            pView.setBackgroundDrawable(pDrawable);
        }
    }

    /**
     * Shared by every activity and kept until clearStoredContentViewSize. Listeners receive these
     * same Point instances, so changing one changes the cache.
     */
    private static Point sLandscapeContentViewSize = null;
    private static Point sPortraitContentViewSize = null;

    /**
     * Get content view size.
     */
    public static void getContentViewSize(final Activity pActivity,
            final IContentViewSizeListener pListener) {
        // Have we stored the values yet?
        final boolean lIsLandscape =
                pActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // A cached size is delivered right away, inside this call.
        if (lIsLandscape && sLandscapeContentViewSize != null) {
            pListener.onContentViewSizeReady(sLandscapeContentViewSize);
        } else if (!lIsLandscape && sPortraitContentViewSize != null) {
            pListener.onContentViewSizeReady(sPortraitContentViewSize);
        }
        // Are there numbers coming in we can use?
        else {

            final Point lContentViewSize = new Point();
            AndroidUtil.getContentViewSize(pActivity, lContentViewSize);

            // A zero in either dimension means layout has not run yet, so the size is read after
            // the next layout pass.
            if (lContentViewSize.x > 0 && lContentViewSize.y > 0) {
                storeContentViewSizeAndNotify(lContentViewSize, pListener, lIsLandscape);
            }
            // Add a listener to content view and await layout pass.
            else {
                final View lContentView = pActivity.getWindow().findViewById(android.R.id.content);
                // lIsLandscape is fixed at call time, so the measured size is stored under that
                // orientation.
                lContentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @TargetApi(16)
                    @Override
                    public void onGlobalLayout() {
                        // Removing the listener first makes it run for one layout pass only.
                        // removeOnGlobalLayoutListener needs API 16.
                        if (Build.VERSION.SDK_INT >= 16) {
                            lContentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            // below JB, this will remove the passed in listener
                            lContentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        // The same Point is refilled here and then becomes the cached instance.
                        AndroidUtil.getContentViewSize(pActivity, lContentViewSize);
                        storeContentViewSizeAndNotify(lContentViewSize, pListener, lIsLandscape);
                    }
                });
            }
        }
    }

    private static void storeContentViewSizeAndNotify(Point pContentViewSize, IContentViewSizeListener pListener,
            boolean pIsLandscape) {
        if (pIsLandscape) {
            sLandscapeContentViewSize = pContentViewSize;
        } else {
            sPortraitContentViewSize = pContentViewSize;
        }
        pListener.onContentViewSizeReady(pContentViewSize);
    }

    public static void clearStoredContentViewSize() {
        sPortraitContentViewSize = null;
        sLandscapeContentViewSize = null;
    }

    /**
     * @param pActivity
     * @param pOutMetrics
     */
    public static void getContentViewMetrics(final Activity pActivity, final DisplayMetrics pOutMetrics) {
        if (pActivity != null && !pActivity.isFinishing() && pOutMetrics != null) {
            final View lContentView = pActivity.getWindow().findViewById(android.R.id.content);

            // Density and dpi come from the whole display. Width and height are then replaced with
            // the content view size.
            pActivity.getWindowManager().getDefaultDisplay().getMetrics(pOutMetrics);
            pOutMetrics.widthPixels = lContentView.getWidth();
            pOutMetrics.heightPixels = lContentView.getHeight();
        }
    }

    /**
     * @param pActivity
     * @param pOutMetrics
     */
    public static void getDefaultDisplayMetrics(final Activity pActivity, final DisplayMetrics pOutMetrics) {
        if (pActivity != null && !pActivity.isFinishing() && pOutMetrics != null) {
            pActivity.getWindowManager().getDefaultDisplay().getMetrics(pOutMetrics);
        }
    }

    /**
     * @param context
     * @param pOutMetrics
     */
    public static void getDefaultDisplayMetrics(Context context, DisplayMetrics pOutMetrics) {
        // pOutMetrics must be non-null. A null context leaves it untouched. Only the listed fields
        // are copied.
        if (context != null) {
            DisplayMetrics lMetrics = context.getResources().getDisplayMetrics();
            pOutMetrics.widthPixels = lMetrics.widthPixels;
            pOutMetrics.heightPixels = lMetrics.heightPixels;
            pOutMetrics.density = lMetrics.density;
            pOutMetrics.densityDpi = lMetrics.densityDpi;
            pOutMetrics.scaledDensity = lMetrics.scaledDensity;
            pOutMetrics.xdpi = lMetrics.xdpi;
            pOutMetrics.ydpi = lMetrics.ydpi;
        } else {
            Log.e(TAG, "getDefaultDisplayMetrics null context");
        }
    }

    public interface IContentViewSizeListener {
        void onContentViewSizeReady(Point pContentViewSize);
    }

    /**
     * Helper function to parse HTML and add links to the supplied text view. This provides more advanced features like
     * clickable links versus default linkify. This works similar on the TextView#setText(CharSequence, BufferType)
     *
     * @param pHtmlText link text
     * @return Spanned that text could be applied directly to TextView
     */
    public static Spannable applyLinkifyToHtml(String pHtmlText, int pLinkifyMode) {
        SpannableString lIntermediate;
        // Empty or null input gives an empty spannable without running Linkify.
        if (Util.isEmpty(pHtmlText)) {
            lIntermediate = new SpannableString("");
        } else {
            // Parse HTML
            Spanned lSpannedHtmlText = Html.fromHtml(pHtmlText);
            // HTML link spans are captured before Linkify because addLinks can drop existing
            // URLSpans. The copy keeps the same text, so the saved offsets still match.
            URLSpan[] lHtmlUrlSpans = lSpannedHtmlText.getSpans(0, lSpannedHtmlText.length(), URLSpan.class);

            // Add linkify (first pass same as TextView#setText(CharSequence, BufferType)
            lIntermediate = new SpannableString(lSpannedHtmlText);
            Linkify.addLinks(lIntermediate, pLinkifyMode);

            // Reapply HTML links
            for (URLSpan eachUrlSpan : lHtmlUrlSpans) {
                int lSpanStart = lSpannedHtmlText.getSpanStart(eachUrlSpan);
                int lSpanEnd = lSpannedHtmlText.getSpanEnd(eachUrlSpan);
                int lSpanFlags = lSpannedHtmlText.getSpanFlags(eachUrlSpan);
                // Reapplied last, so HTML links are on top of Linkify's spans over the same range.
                lIntermediate.setSpan(eachUrlSpan, lSpanStart, lSpanEnd, lSpanFlags);
            }
        }
        return lIntermediate;
    }

    @SuppressLint("NewApi")
    public static boolean isValid(Context context) {
        boolean isValid = false;
        if (context != null) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (!activity.isFinishing()) {
                    // isDestroyed exists only from API 17, so older releases check finishing
                    // alone. A non-Activity context is valid whenever it is non-null.
                    if (Build.VERSION.SDK_INT >= 17) {
                        if (!activity.isDestroyed()) {
                            isValid = true;
                        }
                    } else
                        isValid = true;
                }
            } else
                isValid = true;
        }
        return isValid;
    }

    /**
     * Returns the android.resource URI for the given resource id. It can be opened as an InputStream with
     * getContentResolver().openInputStream(Uri).
     *
     * @param context
     * @param id
     * @return the resource URI
     */
    public static Uri getUriForResource(Context context, int id) {
        Resources resources = context.getResources();

        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + resources.getResourcePackageName(id)
                + '/' + resources.getResourceTypeName(id) + '/' + resources.getResourceEntryName(id));
    }

    /**
     * Removes the underlines in URLSpans (links) in a TextView
     *
     * @param textView the TextView
     */
    public static void removeUnderlines(@NonNull final TextView textView) {
        // The text must already be Spannable, or the cast throws ClassCastException.
        final Spannable s = (Spannable) textView.getText();
        final URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);

        if (!Util.isEmpty(spans)) {
            for (final URLSpan span : spans) {
                final int start = s.getSpanStart(span);
                final int end = s.getSpanEnd(span);

                s.removeSpan(span);

                // Keeps the original range and URL. The flags are reset to 0 instead of the old
                // span's flags.
                s.setSpan(new URLSpanNoUnderline(span.getURL()), start, end, 0);

            }
        }

        textView.setText(s);
    }

    /**
     * Generates a copy of the original drawable with the given color applied with SRC_ATOP mode.
     *
     * @param context              Used to get the {@link Resources}.
     * @param drawableResourceId   Id of the original drawable.
     * @param tintColorResourceId  Id of the tint color (not ARGB code).
     * @return the tinted copy of the drawable.
     */
    @Nullable
    public static Drawable getColoredDrawableCopy(@NonNull final Context context, @DrawableRes final int drawableResourceId,
            @ColorRes final int tintColorResourceId) {
        return getColoredDrawableCopy(context, drawableResourceId, tintColorResourceId, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Generates a copy of the original drawable with the given color applied with the given mode.
     *
     * @param context              Used to get the {@link Resources}.
     * @param drawableResourceId   Id of the original drawable.
     * @param tintColorResourceId  Id of the tint color (not ARGB code).
     * @param mode                 The blending mode used to apply the color filter.
     * @return the tinted copy of the drawable.
     */
    @SuppressWarnings("deprecation")
    @Nullable
    public static Drawable getColoredDrawableCopy(@NonNull final Context context, @DrawableRes final int drawableResourceId,
            @ColorRes final int tintColorResourceId, final PorterDuff.Mode mode) {
        final Resources resources = context.getResources();
        final Drawable drawable;

        // The theme-aware getDrawable overload exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            drawable = resources.getDrawable(drawableResourceId, context.getTheme());
        } else {
            drawable = resources.getDrawable(drawableResourceId);
        }

        if (drawable != null) {
            // mutate keeps the filter off other drawables loaded from the same resource, which
            // share its constant state.
            drawable.mutate().setColorFilter(ContextCompat.getColor(context, tintColorResourceId), mode);
        }

        return drawable;
    }

    /**
     * Represents a URL in spannable string with no underline.
     */
    private static class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Set after super, which sets the link color and underline, so the underline stays
            // off.
            ds.setUnderlineText(false);
        }
    }
}
