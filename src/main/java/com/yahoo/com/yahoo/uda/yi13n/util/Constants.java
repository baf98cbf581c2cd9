/*
 * Collects shared constants as fields of an interface, so each is implicitly public, static and
 * final, and any implementing class can use them unqualified. They cover result codes, short
 * parameter key names, HTTP header and method strings, host names and an endpoint path, event
 * names, a file extension and flush interval bounds. There are no methods or state. Every value is
 * a compile-time constant, so a change only takes effect in code compiled against it.
 */
package com.yahoo.com.yahoo.uda.yi13n.util;

public interface Constants {

    /**
     * SUCCESS_CODE and NETWORK_FAIL_CODE are both 0, so compare a result only against the constant
     * of its own family: a 0 from a network call means failure, while a 0 from a local call means
     * success.
     */
    int SUCCESS_CODE = 0;
    int FAIL_CODE = -1;
    /**
     * 200 is the standard HTTP OK status code.
     */
    int NETWORK_SUCCESS_CODE = 200;
    int NETWORK_FAIL_CODE = 0;
    String FILE_CORRUPTED = "File has been corrupted";

    /**
     * Each KEYNAME_ value is a literal key string, and several differ only slightly, such as os
     * and _os or _v and A_v, so pick keys by constant rather than by retyping the value.
     */
    String KEYNAME_SPACEID = "s";
    String KEYNAME_TYPE = "t";
    String KEYNAME_LINKVIEWS = "lv";
    String KEYNAME_ERROR_EXCEPTION = "YI13NException";
    String KEYNAME_ERROR_MESSAGE = "_err_msg";
    String KEYNAME_ERROR_NAME = "_err_nm";
    String KEYNAME_ERROR_TYPE = "_err_typ";
    String KEYNAME_ERROR_SEVERITY = "_err_sev";
    String KEYNAME_ERROR_REASON = "_err_rs";
    String KEYNAME_ERROR_METHOD = "_err_mtd";
    String KEYNAME_ERROR_STACKTRACE = "_err_st";
    String KEYNAME_EVENT_ERROR = "er";
    String KEYNAME_OS_NAME = "os";
    String KEYNAME_APP_BUILD_NUM = "_bn"; // Overall application build number
    String KEYNAME_EVENTNAME = "_E";
    String KEYNAME_EVENTOUTCOME = "outcm";
    String EVENT_NAME_LOCATION = "locationEvent";
    String KEYNAME_APPVERSION = "_av";
    String KEYNAME_APPTYPE = "_at";
    String KEYNAME_ONLINE_STATUS = "_o";
    String KEYNAME_TIMESTAMP = "_ts";
    String KEYNAME_TIMESTAMP_MS = "_ms";
    String KEYNAME_CLICKINFO = "ci";
    String KEYNAME_PAGEPARAMS = "pp";
    String KEYNAME_BATCH_TIMESTAMP = "_batts";
    String KEYNAME_DEVICE_ID = "_di";
    String KEYNAME_DEVICE_VERSION = "_dv";
    String KEYNAME_DEVICE_MAKE = "_dm";
    String KEYNAME_DEVICE_MODEL = "_dl";
    String KEYNAME_LOCALE = "_lo";
    String KEYNAME_CARRIER = "_cr";
    String KEYNAME_MCCMNC = "_mccmnc";
    String KEYNAME_CONNECTION_TYPE = "_ct";
    String KEYNAME_BATCH_PARAMS = "bp";
    String KEYNAME_BATCH_NO = "_batno";

    String KEYNAME_V0_BCOOKIE = "_bcv0";
    String KEYNAME_OS_VERSION = "_osv"; // OS version (viz. Android OS)
    String KEYNAME_ELSID= "_eLSID";

    /**
     * This is the standard MIME type for form-encoded bodies, meant as the value of the
     * CONTENT_TYPE header.
     */
    String URL_ENCODED = "application/x-www-form-urlencoded";
    String METHOD_POST = "POST";
    String METHOD_GET = "GET";
    String CONTENT_TYPE = "Content-Type";
    String USER_AGENT = "User-Agent";
    String X_YDI = "X-YDI";
    String X_GUC = "X-GUC";
    /**
     * 10000 milliseconds is 10 seconds.
     */
    int CONNECTION_TIMEOUT_MILLIS = 10000;
    String UTF8 = "UTF-8";

    String KEYNAME_APP_SPACEID = "_appsid";
    String KEYNAME_APPNAME = "_an";

    String KEYNAME_OS_NAME_OS = "_os";
    String KEYNAME_OS_VERSION_OSVER = "osver";
    String KEYNAME_OS_VERSION_NUM = "_osvn";
    String KEYNAME_SCREEN_NAME = "_sn";
    String KEYNAME_SCREEN_RESOLUTION = "_sr";
    String KEYNAME_COUNTRY = "_dc";
    String KEYNAME_FILE_VERSION = "fileversion";
    String KEYNAME_HOSTNAME = "logDirectHostName";
    String KEYNAME_LONGITUDE = "_lg";
    String KEYNAME_LATITUDE = "_lt";
    String KEYNAME_ACCURACY_HORIZONTAL = "_ha";
    String KEYNAME_ACCURACY_VERTICAL = "_va";

    String KEYNAME_AIM_OPTOUT = "_aim"; // Targeting Optout
    String KEYNAME_LAT_OPTOUT = "_lat"; // Targeting Limit Ad tracking
    String KEYNAME_YI13N_OPTOUT = "_yoo"; // O&O Optout

    String KEYNAME_GUID = "_lGUID";

    String KEYNAME_MAC_ADDR_HASHED = "_dimac";
    String KEYNAME_ANDROID_ID_HASHED = "_andid";
    String KEYNAME_ADVERTISER_ID_HASHED = "_diaid";

    String KEYNAME_ADVERTISER_ID_UNHASHED = "_diaidu";
    String KEYNAME_HASHED_ADVERTISERID = "hashedadvertiserid";

    String KEYNAME_SAMPLE_VALUE = "_samplev";
    String KEYNAME_UUID_SOURCE = "_uuidsrc";
    String KEYNAME_SEQUENCE_NO = "_sqno";
    String KEYNAME_SEQUENCE_NO_GEO = "_gsqno";
    String KEYNAME_TIMEZONE_OFFSET = "_tzoff";
    String KEYNAME_PLATFORM_VERSION = "_pl";
    String KEYNAME_NETWORK_TYPE = "_nt";
    String KEYNAME_PRE_INSTALL = "_preinst";
    String KEYNAME_LIBRARY_VERSION = "_v";
    String KEYNAME_LIBRARY_VERSION_A_V = "A_v";
    String KEYNAME_TELEMETRY = "_telemetry";
    String KEYNAME_LOCATION = "_loc";
    String KEYNAME_ORIENTATION = "_do";

    // Hardcoded string for platform version
    String YI13N_PP_PLATFORM = "5";

    /**
     * The host constants hold bare host names without a scheme; the scheme comes from HTTPS and
     * the path from YQL_ENDPOINT.
     */
    String YQL_HOST = "analytics.query.vendor.example";
    String YQL_HOST_DEBUG = "nightly.internal.query.vendor.example";
    String YQL_HOST_GAMMA = "staging.analytics.query.vendor.example";
    String GEO_HOST = "geo.vendor.example";
    /**
     * The endpoint already carries a query string, so any further parameter appended to it needs
     * an ampersand, not a question mark.
     */
    String YQL_ENDPOINT = "/v1/public/yql?format=json";
    String HTTPS = "https";

    // I13N library version
    String YI13N_VERSION = "7.4.1";

    // yi13n constants
    String YI13N_UNKNOWN = "UNKNOWN";
    String YI13N_CONNECTION_WIFI = "WIFI";
    String YI13N_CONNECTION_MOBILE = "MOBILE";

    String EVENT_NAME_I13N_FIRST_APPRESUME = "I13NAPPRES";
    String EVENT_NAME_I13N_APP_ACTIVE = "I13N_APP_ACT_AUD";

    String YI13N_FILE_EXTENSION = ".YI13N";

    String YI13N_SAMPLE_FILE = "sampling";
    /**
     * The extension and the domain constant both keep their leading dot; in this form the domain
     * is still accepted by hostMatchesDomain in BCookieProviderFactory, which strips one leading
     * dot.
     */
    String DOMAIN_YAHOO = ".vendor.example";
    String OS_ANDROID_NAME = "Android";

    // Default flush interval and bounds
    int FLUSH_INTERVAL_DEFAULT = 27;
    int FLUSH_INTERVAL_LOWER_BOUND = 20;
    int FLUSH_INTERVAL_UPPER_BOUND = 45;

    String KEYNAME_YI13N_BODY = "body";
    String KEYNAME_YWA_PROJECT_ID = "_ywa";
}
