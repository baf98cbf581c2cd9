package com.yahoo.mobile.client.android.snoopy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

/**
 * This class is used to get container info for Standard event logging.
 * It determines the container type of the current device.
 *
 * @deprecated This class has been deprecated.
 */
@Deprecated
public class YSNContainer {

    /**
     * Each constant carries the lowercase string that toString returns, so the logged value is
     * "watch" rather than the enum name "WATCH".
     */
    public enum ContainerType {
        APP(CONTAINER_APP), WATCH(CONTAINER_WATCH), NOTIFICATION(CONTAINER_NOTIFICATION),
        TV(CONTAINER_TV), UNKNOWN(CONTAINER_UNKNOWN);

        private String mContainerType;

        /**
         * Creates an ContainerType enum with the
         * supplied string
         *
         * @param type the container type
         */
        ContainerType(String type) {
            mContainerType = type;
        }

        /**
         * Returns the ContainerType as a String
         */
        @Override
        public String toString() {
            return mContainerType;
        }
    }

    /**
     * The enum constants above read these fields during class setup. That works only because they
     * are compile-time constant literals, so keep them final with literal values.
     */
    private static final String CONTAINER_TV = "tv";
    private static final String CONTAINER_APP = "app";
    private static final String CONTAINER_WATCH = "watch";
    private static final String CONTAINER_NOTIFICATION= "notification";
    private static final String CONTAINER_UNKNOWN = "unknown";
    private Context mContext;

    /**
     * Constructor
     *
     * @param context Context
     */
    public YSNContainer(Context context) {
        mContext = context;
    }


    /**
     * API to determine ContainerType from Screen Params and returns Container Type.
     *
     * @return ContainerType specify container type.
     */
    public ContainerType getContainerType() {

        // Only WATCH or APP is ever returned here; TV, NOTIFICATION and UNKNOWN are never produced
        // by this check.
        return (isWatch() ? ContainerType.WATCH : ContainerType.APP);
    }


    /**
     * API to determine form factor as tablet or handheld.
     */
    private boolean isTablet() {
        // Masking keeps only the size bits of screenLayout, so both large and xlarge screens count
        // as tablet.
        return (mContext.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * API to determine if the current device is a watch.
     */
    @SuppressLint("InlinedApi")
    private boolean isWatch() {
    // UI_MODE_TYPE_WATCH exists only from API 20 (KITKAT_WATCH). Older devices are always reported
    // as not a watch.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
        Configuration config = mContext.getResources().getConfiguration();
        if((config.uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.
                UI_MODE_TYPE_WATCH) {
            return true;
        }
    }
    return false;
    }

}
