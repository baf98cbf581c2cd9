package com.yahoo.uda.yi13n.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.yahoo.data.bcookieprovider.CookieData;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.impl.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    public static final String TAG = "Utils";

    public static Pattern sInvalidCharPattern =
            Pattern.compile("[^a-zA-Z0-9\\u00A0-\\uFFFF-_]");
    public static Pattern sControlCharPattern =
            Pattern.compile("[\\u0000-\\u001F]");


    public static boolean isValidULTKey(final String key) {
        if (key == null || key.length() == 0) {
            Logger.e(TAG, "Invalid key value! Key is null");
            return false;
        } else if (key.length() > 32) {
            Logger.e(TAG, "Invalid key value! The length of the key is greater than 32");
            return false;
        } else {
            Matcher m = sInvalidCharPattern.matcher(key);
            if (m.find()) {
                Logger.e(TAG, "Invalid key value! Key can contain alphanumeric or (_-) characters only. it contains illegal characters.");
                return false;
            } else {
                return true;
            }
        }
    }

    public static boolean isValidULTValue(final String value) {
        if (value == null || value.length() == 0) {
            Logger.e(TAG, "Invalid value! Value is empty");
            return false;
        } else {
            Matcher m = sControlCharPattern.matcher(value);
            if (m.find()) {
                Logger.e(TAG, "Invalid value! It contains illegal control characters.");
                return false;
            } else {
                return true;
            }
        }
    }

    public static String getDeviceMake() {
        String brand = Build.MANUFACTURER;
        if (brand == null) {
            brand = "";
        }
        return brand;
    }

    public static String getDeviceModel() {
        String model = Build.MODEL;
        if (model == null) {
            model = "";
        }
        return model;
    }

    public static String getAppVersion(Context context) {
        String versionName = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            // version stays empty
        }

        return versionName;
    }

    public static String getScreenResolution(Context context) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displaymetrics);

        int screenHeight = displaymetrics.heightPixels;
        int screenWidth = displaymetrics.widthPixels;

        StringBuffer resBuf = new StringBuffer();

        resBuf.append(screenWidth).append('x').append(screenHeight);

        return resBuf.toString();
    }

    // get network operator name
    public static String getCarrier(Context context) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrierNameString;

        if (telephonyManager != null) {
            carrierNameString = telephonyManager.getNetworkOperatorName();
            if (carrierNameString == null) {
                carrierNameString = "";
            }
        } else {
            carrierNameString = "";
        }
        return carrierNameString;
    }

    // get network operator MCC+MNC
    public static String getMCCMNC(Context context) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrierNameString;

        if (telephonyManager != null) {
            carrierNameString = telephonyManager.getNetworkOperator();
            if (carrierNameString == null) {
                carrierNameString = "";
            }
        } else {
            carrierNameString = "";
        }
        return carrierNameString;
    }

    /*
    * current mobile network type, one of
    * GPRS, EDGE, CDMA, EVDO, HSPA, IDEN, LTE, OTHER, UNKNOWN
    */
    public static String getNetworkType(Context context) {
        String networkType;
        int type = TelephonyManager.NETWORK_TYPE_UNKNOWN;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager != null) {
            type = telephonyManager.getNetworkType();

            switch (type) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    networkType = "GPRS";
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    networkType = "EDGE";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    networkType = "EVDO";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    networkType = "CDMA";
                    break;
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    networkType = "OTHER";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    // high speed packet access, HSPA = HSDPA-HSUPA (W-CDMA)
                    networkType = "HSPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    networkType = "LTE";
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    // iDEN, short for integrated Digital Enhanced Network
                    networkType = "IDEN";
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    networkType = "EVDO";
                    break;
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    networkType = "UNKNOWN";
                    break;
                default:
                    networkType = "UNKNOWN";
            }
        } else {
            networkType = "UNKNOWN";
        }

        return networkType;
    }

    /*
    * current connection type, one of
    * MOBILE, WIFI, BLUETOOTH, ETHERNET, OTHER, UNKNOWN
    * with no active network it is reported as MOBILE
    */
    public static String getConnectionType(Context context) {
        String conTypeString;
        int conType = ConnectivityManager.TYPE_MOBILE;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                conType = activeNetworkInfo.getType();
            }

            switch (conType) {
                case ConnectivityManager.TYPE_DUMMY:
                    // Dummy data network. Used for debugging.
                    conTypeString = "OTHER";
                    break;
                case ConnectivityManager.TYPE_ETHERNET:
                    // Ethernet data network.
                    conTypeString = "ETHERNET";
                    break;
                case ConnectivityManager.TYPE_BLUETOOTH:
                    // Bluetooth data network.
                    conTypeString = "BLUETOOTH";
                    break;
                case ConnectivityManager.TYPE_WIMAX:
                    // WiMAX data network.
                    conTypeString = "MOBILE";
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    // Wi-Fi data network.
                    conTypeString = "WIFI";
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    // Mobile data network.
                    conTypeString = "MOBILE";
                    break;
                case ConnectivityManager.TYPE_MOBILE_DUN:
                    // Dial-up Mobile data network.
                    conTypeString = "MOBILE";
                    break;
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    // High Priority Mobile data network.
                    conTypeString = "MOBILE";
                    break;
                case ConnectivityManager.TYPE_MOBILE_MMS:
                    // MMS-specific Mobile data network.
                    conTypeString = "MOBILE";
                    break;
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                    // SUPL-specific Mobile data network.
                    conTypeString = "MOBILE";
                    break;
                default:
                    conTypeString = "UNKNOWN";
            }
        } else {
            conTypeString = "MOBILE";
        }

        return conTypeString;
    }

    public static String getTimezoneGMTOffset() {
        TimeZone tz = TimeZone.getDefault();
        Date now = new Date();
        double offsetFromUTC =
                (tz.getOffset(now.getTime()) / (3600000F));

        // offset from GMT in hours, formatted with two decimal places
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(2);

        String offset =  nf.format(offsetFromUTC);

        return offset;
    }

    // user's preferred language
    public static String getLocale() {
        String localeString = Locale.getDefault().getLanguage();
        if(localeString == null) {
            localeString = "";
        }
        return localeString;
    }

    public static String getCountryCode() {
        String localeString = Locale.getDefault().getCountry();
        if(localeString == null) {
            localeString = "";
        }
        return localeString;
    }

    public static String getDeviceOrientation(Context context) {
        final int orientation = context.getResources().getConfiguration().orientation;
        String orient_str = null;

        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                orient_str = "0";
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                orient_str = "1";
                break;
            case Configuration.ORIENTATION_SQUARE:
            case Configuration.ORIENTATION_UNDEFINED:
            default:
                orient_str = "9";
        }
        return orient_str;
    }

    public static boolean isWifiReachable(Context context) {
        boolean isWifiReachable = false;

        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null
                    && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                isWifiReachable = activeNetworkInfo.isConnected();
            }
        }

        return isWifiReachable;
    }

    public static boolean isNetworkReachable(Context context) {
        boolean isNetworkReachable = false;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            isNetworkReachable = info != null && info.isConnected();

        }

        return isNetworkReachable;
    }

    public static String getPlatform() {
        return Build.DEVICE;
    }

    public static String getSystemName() {
        return Build.VERSION.RELEASE;
    }

    public static String getOSVersionNum() {
        return versionCodeForSDK(Build.VERSION.SDK_INT);
    }

    private static String versionCodeForSDK(int binary_version) {
        // convert integer binary version number to Android platform name
        String versionName;
        switch (binary_version) {
            case Build.VERSION_CODES.BASE:
                versionName = "BASE";
                break;
            case Build.VERSION_CODES.BASE_1_1:
                versionName = "BASE_1_1";
                break;
            case Build.VERSION_CODES.CUPCAKE:
                versionName = "CUPCAKE";
                break;
            case Build.VERSION_CODES.CUR_DEVELOPMENT:
                versionName = "CUR_DEVELOPMENT";
                break;
            case Build.VERSION_CODES.DONUT:
                versionName = "DONUT";
                break;
            case Build.VERSION_CODES.ECLAIR:
                versionName = "ECLAIR";
                break;
            case Build.VERSION_CODES.ECLAIR_0_1:
                versionName = "ECLAIR_0_1";
                break;
            case Build.VERSION_CODES.ECLAIR_MR1:
                versionName = "ECLAIR_MR1";
                break;
            case Build.VERSION_CODES.FROYO:
                versionName = "FROYO";
                break;
            case Build.VERSION_CODES.GINGERBREAD:
                versionName = "GINGERBREAD";
                break;
            case Build.VERSION_CODES.GINGERBREAD_MR1:
                versionName = "GINGERBREAD_MR1";
                break;
            case Build.VERSION_CODES.HONEYCOMB:
                versionName = "HONEYCOMB";
                break;
            case Build.VERSION_CODES.HONEYCOMB_MR1:
                versionName = "HONEYCOMB_MR1";
                break;
            case Build.VERSION_CODES.HONEYCOMB_MR2:
                versionName = "HONEYCOMB_MR2";
                break;
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
                versionName = "ICE_CREAM_SANDWICH";
                break;
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
                versionName = "ICE_CREAM_SANDWICH_MR1";
                break;
            case Build.VERSION_CODES.JELLY_BEAN:
                versionName = "JELLY_BEAN";
                break;
            case Build.VERSION_CODES.JELLY_BEAN_MR1:
                versionName = "JELLY_BEAN_MR1";
                break;
            case Build.VERSION_CODES.JELLY_BEAN_MR2:
                versionName = "JELLY_BEAN_MR2";
                break;
            case Build.VERSION_CODES.KITKAT:
                versionName = "KITKAT";
                break;
            case Build.VERSION_CODES.KITKAT_WATCH:
                versionName = "KITKAT_WATCH";
                break;
            case Build.VERSION_CODES.LOLLIPOP:
                versionName = "Lollipop";
                break;
            case Build.VERSION_CODES.LOLLIPOP_MR1:
                versionName = "Lollipop_MR1";
                break;
            case Build.VERSION_CODES.M:
                versionName = "M";
                break;
            default:
                versionName = "Unknown";
        }

        return versionName;
    }

    public static boolean isEmpty(String s) {
        return s == null || s.equals("");
    }

    public static String join(Collection<?> c, char join_delim) {
        StringBuilder sb = new StringBuilder("");
        int i = 0;
        int count = c.size();
        for(Object o : c) {
            sb.append(o.toString());
            if(i+1 < count) {
                sb.append(join_delim);
            }
            ++i;
        }
        return sb.toString();
    }

    public static JSONObject getJsonFromFile(final String fileName, Context mContext) {
        JSONObject jsonObject = null;
        FileInputStream fis = null;
        try {
            fis = mContext.openFileInput(fileName);
            int fileSize = fis.available();
            byte[] buffer = new byte[fileSize];
            fis.read(buffer, 0, buffer.length);
            fis.close();
            jsonObject = new JSONObject(new String(buffer, "UTF-8"));
        } catch(RuntimeException e) {
            Logger.e(TAG, "Runtime Error happened when we read json out", e);
        } catch (Exception e) {
            Logger.e(TAG, "Error happened when we read json out", e);
        } finally {
            if (fis != null){
                try {
                    fis.close();
                } catch (IOException e){
                    // ignore close failure
                }
            }
        }
        Logger.d(TAG, "JSON has been read out from file system");
        return jsonObject;
    }

    public static FilenameFilter sLoggingFileNameFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            return filename.endsWith(".YI13N");
        }
    };

    public static List<String> lsLoggingFiles(Context mContext) {
        List<String> result = new ArrayList<String>();
        File loggingFileDir = mContext.getFilesDir();
        String[] files = loggingFileDir.list(sLoggingFileNameFilter);
        if (files != null) {
            for (String file : files) {
                result.add(file);
            }
        }
        return result;
    }

    public static boolean removeFile(String fileName, Context context) {
        return  context.deleteFile(fileName);
    }

    public static void addToPageParams(PageParams ppTarget, PageParams ppSource) {
        if (ppTarget != null && ppSource != null) {
            for (Map.Entry<String, String> entry: ppSource.getMap().entrySet()) {
                ppTarget.addPair(entry.getKey(), entry.getValue());
            }
        }
    }

    public static void addToPageParams(PageParams pp, JSONObject bp) {
        if (pp != null && bp != null) {
            for (Iterator<?> keys = bp.keys(); keys.hasNext(); ) {
                String key = (String) keys.next();
                pp.addPairInternal(key, bp.optString(key));
            }
        }
    }

    public static void addToPageParams(PageParams pp, ReachabilityData reachabilityData,
                                       DeviceData deviceData, AppData appData,
                                       Properties config, long sequenceNo) {
        if (pp != null) {
            if (!isEmpty(deviceData.mDeviceMake)) {
                pp.addPairInternal("_dm", deviceData.mDeviceMake);
            }
            if (!isEmpty(deviceData.mDeviceModel)) {
                pp.addPairInternal("_dl", deviceData.mDeviceModel);
            }
            pp.addPairInternal("os", "Android");
            pp.addPairInternal("_os", "Android");
            if (!isEmpty(deviceData.mOSversionNum)) {
                pp.addPairInternal("_osvn", deviceData.mOSversionNum);
            }
            if (!isEmpty(deviceData.mSystemName)) {
                pp.addPairInternal("_osv", deviceData.mSystemName);
                pp.addPairInternal("osver", deviceData.mSystemName);
            }

            if (!isEmpty(deviceData.mPlatform)) {
                pp.addPairInternal("_dv", deviceData.mPlatform);
            }

            if (!isEmpty(deviceData.mLocale)) {
                pp.addPairInternal("_lo", deviceData.mLocale);
            }

            if (!isEmpty(deviceData.mDeviceCountry)) {
                pp.addPairInternal("_dc", deviceData.mDeviceCountry);
            }

            // add screen resolution
            if (!isEmpty(deviceData.mScreenSize)) {
                pp.addPairInternal("_sr", deviceData.mScreenSize);
            }

            if (!isEmpty(deviceData.mDeviceOrientation)) {  // orientation : 0 for portrait, 1 for landscape
                pp.addPairInternal("_do", deviceData.mDeviceOrientation);
            }

            if (!isEmpty(deviceData.mTimezoneGMTOffset)) {
                pp.addPairInternal("_tzoff", deviceData.mTimezoneGMTOffset);
            }

            if(!isEmpty(appData.mAppName)) {
                pp.addPairInternal("_an", appData.mAppName);
            }
            if(!isEmpty(appData.mAppType)) {
                pp.addPairInternal("_at", appData.mAppType);
            }
            if(!isEmpty(appData.mAppVersion)) {
                pp.addPairInternal("_av", appData.mAppVersion);
            }
            if(!isEmpty(appData.mBuildNumber)) {
                pp.addPairInternal("_bn", appData.mBuildNumber);
            }

            if(appData.mPreInstalled) {
                pp.addPairInternal("_preinst", 1);
            } else {
                pp.addPairInternal("_preinst", 0);
            }

            if (!isEmpty(reachabilityData.mCurrentRadioAccessTechnology)) {
                pp.addPairInternal("_nt",
                        reachabilityData.mCurrentRadioAccessTechnology);
            }

            if (!isEmpty(reachabilityData.mCarrier)) {
                pp.addPairInternal("_cr", reachabilityData.mCarrier);
            }

            if(reachabilityData.mIsNetworkReachable) {
                if(reachabilityData.mIsWifiReachable) {
                    pp.addPairInternal("_ct", "WIFI");
                } else {
                    pp.addPairInternal("_ct", "MOBILE");
                }
            } else {
                pp.addPairInternal("_ct", "UNKNOWN");
            }

            if(!isEmpty(reachabilityData.mMobileNetworkCode)) {
                pp.addPairInternal("_mccmnc", reachabilityData.mMobileNetworkCode);
            }


            // is_online = 1/0 network reach-ability
            pp.addPairInternal("_o", reachabilityData.mIsNetworkReachable?"1":"0");

            pp.addPairInternal("_v", "7.4.1");

            pp.addPairInternal("A_v", "7.4.1");

            pp.addPairInternal("_pl", "5");

            // add sequence number
            if (sequenceNo > 0) {
                pp.addPairInternal("_sqno", sequenceNo);
            }

            String ywaProjID = config.getProperty("ywaprjid");
            if (!isEmpty(ywaProjID)) {
                pp.addPairInternal("_ywa", ywaProjID);
            }
        }
    }

    public static JSONObject createTransferParams(final CookieData cookieData, final long batchNum) {
        JSONObject result = new JSONObject();
        if (cookieData != null) {
            String advertiserId = cookieData.advertiserId;
            String hashedAdvertiserId = cookieData.hashedAdvertiserId;
            String hashedAndroidId = cookieData.hashedAndroidId;
            String deviceId = cookieData.deviceId;
            int uuidsrc = cookieData.bCookieSource;
            String hashedMacAddress = cookieData.hashedMacAddress;
            try {
                if (!isEmpty(advertiserId)) {
                    result.put("_diaidu", advertiserId);
                }
                if (!isEmpty(hashedAdvertiserId)) {
                    result.put("_diaid", hashedAdvertiserId);
                }
                if (!isEmpty(hashedAndroidId)) {
                    result.put("_andid", hashedAndroidId);
                }
                if (!isEmpty(deviceId)) {
                    result.put("_di", deviceId);
                }
                if (!isEmpty(hashedMacAddress)) {
                    result.put("_dimac", hashedMacAddress);
                }
                if (!isEmpty(cookieData.adInterestManagerValue)) {
                    result.put("_aim",
                            cookieData.adInterestManagerValue);
                }
                if (cookieData.isConfigOptedOut) {
                    result.put("_yoo", "1");
                } else {
                    result.put("_yoo", "0");
                }

                if (cookieData.limitAdTracking) {
                    result.put("_lat", "1");
                } else {
                    result.put("_lat", "0");
                }

                result.put("_uuidsrc",uuidsrc);

                // only when batch number is greater than 0, we will add the batch number,
                // batch_ts onto its' JSONObject
                if (batchNum > 0) {
                    result.put("_batno", batchNum);
                    // put batch timestamp, which is in milliseconds
                    result.put("_batts", System.currentTimeMillis());
                }
            } catch (JSONException e) {
                Logger.e(TAG, "Error happens when creating transfer params" + e.toString());
            }
        }
        return result;
    }

    public static void throwException(){
        throw new RuntimeException();
    }

    public static String getPackageName(Context context) {
        String packageName;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            packageName = info.packageName;
        } catch (Exception e) {
            Logger.e(TAG, "Error happened when we try to get app name : ", e);
            packageName = "";
        }

        return packageName;
    }

}
