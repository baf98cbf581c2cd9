package com.yahoo.mobile.client.share.apps;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.DeadObjectException;
import android.os.TransactionTooLargeException;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Default User Agent Provider Implementation.
 *
 * Default User Agent Format: <br>
 *    YMobile/1.0 (<packageName>/<version>; Android/<osVersion>; <buildId>; <device>; <mfgName>; <displayName>; <displayDiagonalSize>; <height>x<width>;)
 *
 *
 * Note : Do not use DisplayMetrics.Density since it can be 1.5. Instead, use width & height.
 */
public class DefaultUserAgentProvider implements IUserAgentProvider {

    //Constants for building the user agent
    private static final String PROLOGUE = "YMobile/1.0";
    private static final String OS_NAME = "Android";
    private static final String VERSION_STRING = "1.0";
    private static final String PREFIX = " (";
    private static final String SEPARATOR = "; ";
    private static final String SUFFIX = ";)";

    //The User Agent header string
    private final String mUserAgent;

    /**
     * Constructor.
     */
    public DefaultUserAgentProvider(Context context) {

        //Getting the package information. Protect against the possible runtime exceptions.
        String packageName = context.getPackageName();
        // Stays null, printed as "null", when there is no PackageManager. An unknown package
        // leaves "unknown". A null versionName is printed as "null".
        String appVersion = null;
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            appVersion = "unknown";
            try {
                PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
                appVersion = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
            } catch (RuntimeException e) {
                // Binder failures arrive wrapped in a RuntimeException. Only a dead remote process
                // or an oversized transaction falls back to "unknown". Anything else propagates.
                if (e.getCause() instanceof DeadObjectException || e.getCause() instanceof TransactionTooLargeException) {
                    appVersion = "unknown";
                } else {
                    throw e;
                }
            }
        }

        //Assemble the stuff about the device.
        String osVersion = android.os.Build.VERSION.RELEASE;
        String buildId = Build.ID;
        String device = Build.DEVICE;
        String mfgName = Build.MANUFACTURER;
        String displayName = Build.MODEL;
        double displayDiagonal = 0;
        // These placeholders appear in the string as 0.0 and -1x-1 when no window manager or
        // display is available.
        int deviceHeight = -1;
        int deviceWidth = -1;

        WindowManager wmgr = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        if(null != wmgr) {
            Display disp = wmgr.getDefaultDisplay();
            if(null != disp) {
                DisplayMetrics metrics = new DisplayMetrics();
                disp.getMetrics(metrics);

                deviceHeight = metrics.heightPixels;
                deviceWidth = metrics.widthPixels;

                // These hold squared inches, not inches. The int pixel count is divided by the
                // float dpi, so the division is not truncated.
                double widthInches = Math.pow((deviceWidth)/metrics.xdpi, 2);
                double heightInches = Math.pow((deviceHeight)/metrics.ydpi, 2);

                // Example: 1080 px at 480 dpi is 2.25 in and 1920 px at 480 dpi is 4.0 in. The
                // diagonal is sqrt(5.0625 + 16) ≈ 4.589, which rounds to 4.59.
                double rawDisplayDiagonal = Math.sqrt(widthInches + heightInches);

                //Round the diagonal to two places of precision.
                displayDiagonal = Math.round(rawDisplayDiagonal*100)/100.0;

                //To protect against clients that do width x height based on orientation of the
                //device, let us swap the device height and width if width > height.
                if(deviceWidth > deviceHeight) {
                    // After the swap the height is never smaller than the width, so the string
                    // reads 1920x1080 in either orientation.
                    int tmp = deviceHeight;
                    deviceHeight = deviceWidth;
                    deviceWidth = tmp;
                }
            }
        }

        //Start building the User Agent.
        StringBuilder sb = new StringBuilder(128);

        // Field order and separators make up the format the javadoc describes. Null Build fields
        // are appended as "null".
        sb.append(PROLOGUE);
        sb.append(PREFIX);
        sb.append(packageName);
        sb.append('/');
        sb.append(appVersion);
        sb.append(SEPARATOR);
        sb.append(OS_NAME);
        sb.append('/');
        sb.append(osVersion);
        sb.append(SEPARATOR);
        sb.append(buildId);
        sb.append(SEPARATOR);
        sb.append(device);
        sb.append(SEPARATOR);
        sb.append(mfgName);
        sb.append(SEPARATOR);
        sb.append(displayName);
        sb.append(SEPARATOR);
        // Appended as a double, so a whole value prints as "5.0" and a missing display prints as
        // "0.0".
        sb.append(displayDiagonal);
        sb.append(SEPARATOR);
        sb.append(deviceHeight);
        sb.append('x');
        sb.append(deviceWidth);
        sb.append(SUFFIX);

        //Assign the assembled string (toString is happening once) to the final field
        mUserAgent = sb.toString();
    }

    @Override
    public String getUserAgent() {
        // Built once in the constructor. Later rotation or app updates are not reflected.
        return mUserAgent;
    }

}
