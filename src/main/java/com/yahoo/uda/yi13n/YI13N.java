/*
 * Declares the logging API for events, screen views, clicks, life-cycle changes, location and
 * telemetry, plus setters for cookie, download and batch parameters and a flush. Nested enums turn
 * life-cycle events and developer modes into short lowercase codes, and map telemetry types to
 * integer codes and back. Asynchronous results come back as an int code through
 * CompletionCallback, with failure codes grouped in Error. The String constants at the end name
 * SDK configuration options.
 */
package com.yahoo.uda.yi13n;

import android.location.Location;

import java.util.Map;

public interface YI13N {

    /*
     * *****************************************************************************
     * Consts
     * *****************************************************************************
     */

    interface CompletionCallback {
        /**
         * forceRefreshAsync is the one method in this interface that takes this callback.
         */
        void onCompleted(int resCode);
    }

    /**
     * Error codes are plain int constants numbered consecutively from 101 to 105, so they fit
     * where an int result code is expected, such as onCompleted.
     */
    interface Error {
        int B_AO_COOKIE_NOT_SET = 101;
        int LOCATION_SERVICE_DISABLED = 102;
        int FAILED_TO_WRITE_TO_DISK = 103;
        int INIT_NOT_DONE = 104;
        int DIRECTORY_NOT_CREATED = 105;
    }

    enum LifeCycleEventType {
        APP_START, APP_STOP, APP_BACKGROUND, APP_FOREGROUND, APP_ACTIVE, APP_INACTIVE;

        /**
         * Each constant prints as a fixed short code rather than its enum name; for example
         * APP_BACKGROUND gives "app_bg" and APP_INACTIVE gives "app_inact".
         */
        @Override
        public String toString() {
            String rv;
            switch (this) {
            case APP_START:
                rv = "app_start";
                break;
            case APP_STOP:
                rv = "app_stop";
                break;
            case APP_BACKGROUND:
                rv = "app_bg";
                break;
            case APP_FOREGROUND:
                rv = "app_fg";
                break;
            case APP_ACTIVE:
                rv = "app_act";
                break;
            case APP_INACTIVE:
                rv = "app_inact";
                break;
            // No current constant reaches this branch; a constant added without its own case would
            // print as an empty string.
            default:
                rv = "";
            }
            return rv;
        }
    }

    /**
     * Each type carries a fixed integer from 1 to 5 in declaration order, and Telemetry writes
     * this number, not the name, into its JSON.
     */
    enum TelemetryEventType {
        TelemetryEventTypeTimeable(1),
        TelemetryEventTypeNetworkComm(2),
        TelemetryEventTypeParse(3),
        TelemetryEventTypeViewRender(4),
        TelemetryEventTypeImageDownload(5);

        protected final int val;

        TelemetryEventType(int val) {
            this.val = val;
        }

        public int getVal() {
            return val;
        }

        /**
         * Reverses getVal for the values 1 through 5.
         */
        public static TelemetryEventType typeForVal(int val) {
            TelemetryEventType type;
            switch (val) {
                case 1:
                    type = TelemetryEventTypeTimeable;
                    break;
                case 2:
                    type = TelemetryEventTypeNetworkComm;
                    break;
                case 3:
                    type = TelemetryEventTypeParse;
                    break;
                case 4:
                    type = TelemetryEventTypeViewRender;
                    break;
                case 5:
                    type = TelemetryEventTypeImageDownload;
                    break;
                // Any other value, such as 0 or 9, falls back to TelemetryEventTypeImageDownload,
                // so typeForVal(9).getVal() returns 5 and the original number is lost.
                default:
                    type = TelemetryEventTypeImageDownload;
                    break;
            }
            return type;
        }
    }

    enum DevMode {
        DEBUG,
        PROD,
        STAGING,
        MANUAL;

        /**
         * Prints the lowercase form of each mode, so PROD becomes "prod"; as with
         * LifeCycleEventType, the default branch is reached by no current constant.
         */
        @Override
        public String toString() {
            String rv;
            switch (this) {
            case DEBUG:
                rv = "debug";
                break;
            case PROD:
                rv = "prod";
                break;
            case STAGING:
                rv = "staging";
                break;
            case MANUAL:
                rv = "manual";
                break;
            default:
                rv = "";
            }
            return rv;
        }
    }

    /*
     * *****************************************************************************
     * Logging
     * *****************************************************************************
     */
    // for logEvent
    void logEvent(String pt, PageParams params);

    // for logScreenview
    void logScreenview(String screenname, PageParams params);

    // for logEvent
    void logEvent(long spaceId, String pt, PageParams params);

    // for logScreenView
    void logScreenview(String screenName, long spaceId, PageParams pageParams);

    // for logEvent with link view
    void logEvent(long spaceId, String pt, PageParams pageParams, LinkViews lvs);

    // for logScreenView with link view
    void logScreenview(String screenName, long spaceId, PageParams pageParams, LinkViews lvs);

    // for logDirectEvent
    void logDirectEvent(String eventName, PageParams params, int samplingPercentage);

    // for logDirectEvent
    void logDirectEvent(String eventName, PageParams params, int samplingPercentage, String hostName);

    // for logClick
    void logClick(long spaceId, PageParams params, ClickInfo click);

    // for logLifeCycleEvent
    void logLifeCycleEvent(LifeCycleEventType eventType, PageParams params);

    // logLocation with page params
    void logLocation(Location location, PageParams params);

    // logLocation with a map of values
    void logLocation(Location loc, Map<String, String> map);

    // enable/disable logging for location services
    void enableLocationTracking(boolean enableFlag);
    
    // forceRefresh call
    void forceRefreshAsync(CompletionCallback callback);
    
    // for logTelemetry
    void logTelemetry(TelemetryEventType telemetryEventType, String telemetryEvent);

    /*
     * *****************************************************************************
     * Cookie management
     * *****************************************************************************
     */
    void setCookieValue(String name, String value);

    void setDownloadPartner(String dp);

    void setDownloadDistributor(String dd);

    void setDownloadReferrer(String dr);

    /**
     * setBatchParam is overloaded for String and Integer values, while getBatchParamValue returns
     * a String for either kind and removeBatchParam needs only the key.
     */
    void setBatchParam(String key, String val);

    void setBatchParam(String key, Integer val);

    String getBatchParamValue(String key);

    void removeBatchParam(String key);

    void setOneTrackProperty(int onetrack);
    
    /*
     * *****************************************************************************
     * Useful supplimental APIs
     * *****************************************************************************
     */
    void flush();

    /**
     * Returned as an int, unlike the long space ids the logging methods take.
     */
    int getFirstVisitTimestamp();
    
    /*
     * *****************************************************************************
     * YI13N SDK Config names
     * *****************************************************************************
     */
    String FLUSH_FREQUENCY = "flushfreq";
    /**
     * Each constant is a string key whose spelling follows no single pattern, mixing short
     * lowercase keys with longer prefixed ones such as "YI13NConfigOptionMaxFileCount", so
     * referring to the constant avoids a mistyped key.
     */
    String APP_NAME = "appname";
    String APP_VERSION = "appvers";
    String APP_TYPE = "apptype";
    String APP_LEVEL_SPACEID = "appspid";
    String YWA_PROJECT_ID = "ywaprjid";
    String DEV_MODE = "devmode";
    String MAX_EVENT_COUNT_MEMORY = "YI13NConfigOptionInMemoryMaxEvents";
    String ENABLE_CONSOLE_LOGGING = "enable_console_logging";
    String MAX_FILE_COUNT = "YI13NConfigOptionMaxFileCount";
    String ENABLE_LOCATION_LOGGING = "enable_location_logging";

    /**
     * The two keys starting with a double underscore hold server overrides, kept apart from the
     * regular options above.
     */
    String OVERRIDABLE_YQL_SERVER = "__overridable_yql_server";
    String OVERRIDABLE_GEO_SERVER = "__overridable_geo_server";

}
