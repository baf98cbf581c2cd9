/*
 * Reads typed configuration values from Android resources, either by resource id or by resolving a
 * resource name in the app's own package. Every getter returns a fixed fallback (false, -1, null
 * or a space) instead of throwing when the resource is absent. Static helpers parse git-hash JSON
 * with Gson, build "versionName.versionCode" strings from the PackageManager, and read float
 * resources through TypedValue. onCreate calls initialize, which sets up logging and stores the
 * one static UserAgentContainer that getUAC returns; before initialize has run, getUAC returns
 * null.
 */
package com.yahoo.mobile.client.share.apps;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yahoo.mobile.client.share.logging.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ApplicationCore extends Application {

    private static final String TAG = "ApplicationCore";
    /**
     * Shared by every instance and written only by initialize, so each call to initialize replaces
     * the container that getUAC hands out.
     */
    private static UserAgentContainer sUAC;

    @Deprecated
    public boolean getBooleanConfig(String pKey) {
        // getIdentifier returns 0 when no bool resource with this name exists in the package, so a
        // missing name yields false without any exception.
        int resid = getApplicationContext().getResources().getIdentifier(pKey, "bool", getPackageName());
        return resid != 0 ?  getResources().getBoolean(resid) : false;
    }

    public boolean getBooleanConfig(int pKey) {

        boolean bRet = false;

        try {
            // An unknown id throws NotFoundException, which is caught so bRet keeps its false
            // default.
            bRet =  getResources().getBoolean(pKey);
        } catch (Resources.NotFoundException e ) {}

        return bRet;
    }

    @Deprecated
    public int getIntConfig(String pKey) {
        int resid = getApplicationContext().getResources().getIdentifier(pKey, "integer", getPackageName());
        return resid != 0 ? getResources().getInteger(resid) : -1;
    }

    /**
     * The -1 fallback cannot be told apart from an integer resource whose stored value is -1.
     */
    public int getIntConfig(int pKey) {

        int nRet = -1;
        try {
            nRet = getApplicationContext().getResources().getInteger(pKey);
        } catch (Resources.NotFoundException e) {}

        return nRet;
    }

    /**
     * Static form for callers that have a Context but no ApplicationCore instance; it behaves the
     * same as the instance overload.
     */
    public static int getIntConfig(Context pContext, int pKey) {
        int nRet = -1;
        try {
            nRet = pContext.getResources().getInteger(pKey);
        } catch (Resources.NotFoundException e) {}

        return nRet;
    }

    @Deprecated
    public static int getIntConfig(Context pContext, String pKey) {
        int resid = pContext.getResources().getIdentifier(pKey, "integer", pContext.getPackageName());
        return resid != 0 ? pContext.getResources().getInteger(resid) : -1;
    }

    @Deprecated
    public String getStringConfig(String pKey) {
        int resid = getApplicationContext().getResources().getIdentifier(pKey, "string", getPackageName());
        return resid != 0 ? getResources().getString(resid) : null;
    }
    public String getStringConfig(int pKey) {

        String sRet = null;
        try {
            sRet = getApplicationContext().getResources().getString(pKey);
        } catch (Resources.NotFoundException e) {}

        return sRet;
    }
    @Deprecated
    public List<String> getStringListConfig(String pKey) {
        int resid = getApplicationContext().getResources().getIdentifier(pKey, "string-array", getPackageName());
        // Arrays.asList returns a fixed-size list backed by the array, so add or remove on the
        // result throws.
        return resid != 0 ? Arrays.asList(getResources().getStringArray(resid)) : null;
    }

    public List<String> getStringListConfig(int pKey) {

        List<String> listRet = null;
        try {
            listRet  = Arrays.asList(getApplicationContext().getResources().getStringArray(pKey));
        } catch (Resources.NotFoundException e) {}

        return listRet;
    }

    @Deprecated
    public List<Integer> getIntListConfig(String pKey) {
        int resid = getApplicationContext().getResources().getIdentifier(pKey, "integer-array", getPackageName());

        List<Integer> theList;

        if (resid == 0) {
            theList = null;
        } else {
            theList = new ArrayList<Integer>();
            for ( int num : getApplicationContext().getResources().getIntArray(resid) ) {
                theList.add(num);
            }
        }

        return theList;
    }

    public List<Integer> getIntListConfig(int pKey) {
        List<Integer> listRet = null;

        try {
            // The list is built before the lookup, so on NotFoundException it is reset to null and
            // callers get null rather than an empty list.
            listRet = new ArrayList<Integer>();
            for ( int num : getApplicationContext().getResources().getIntArray(pKey) ) {
                listRet.add(num);
            }
        } catch (Resources.NotFoundException e) {
            listRet = null;
        }

        return listRet;
    }


    @Deprecated
    public char getCharConfig(String pKey) {
        String ret = getStringConfig(pKey);
        // Only the first character is kept, e.g. "abc" gives 'a'; a missing or empty string gives
        // a space.
        return ret != null && ret.length() != 0 ? ret.charAt(0) : ' ';
    }

    public char getCharConfig(int pKey) {

        char cRet = ' ';
        try {
            String sRet = getApplicationContext().getResources().getString(pKey);

            if ((sRet != null) && (sRet.length() != 0)) {
                cRet = sRet.charAt(0);
            }
        } catch (Resources.NotFoundException e) {}

        return cRet;
    }

    @Deprecated
    public float getFloatConfig(String pKey) {
        float value = -1;
        // The name is resolved as an "attr" resource, not a dimen or integer, and value stays -1
        // when no attr with that name exists.
        int resid = getApplicationContext().getResources().getIdentifier(pKey, "attr", getPackageName());
        if (resid != 0) {
            TypedValue tv = new TypedValue();
            getResources().getValue(resid, tv, false);
            try {
                value = tv.getFloat();
            } catch (Exception e) {}
        }
        return value;
    }

    public float getFloatConfig(int pKey) {
        float fRet = -1;

        try {
            TypedValue tv = new TypedValue();
            // resolveRefs is false, so a value that is a reference to another resource is not
            // followed.
            getResources().getValue(pKey, tv, false);

            try {
                fRet = tv.getFloat();
            } catch (Exception e) {}

        } catch (Resources.NotFoundException e) {}

        return fRet;
    }
    public static List<GitEntry> formatGITHashes(String json) {
        // The TypeToken keeps the generic element type, so Gson builds GitEntry objects from a
        // JSON array rather than generic maps.
        ArrayList<GitEntry> outgoing = new Gson().fromJson(json, new TypeToken<ArrayList<GitEntry>>(){}.getType());
        return outgoing;
    }

    public static ArrayList<String[]> formatHashesToStrings(String json) {
        return hashesToStrings(formatGITHashes(json));
    }

    public static ArrayList<String[]> hashesToStrings(List<GitEntry> hashes) {
        ArrayList<String[]> outs = new ArrayList<String[]>();
        for (GitEntry ge: hashes) {
            // Each entry becomes a two-element array {repoName, information}, the pair shape that
            // ApplicationBase.formatGITHashes prints as "name: info".
            outs.add(new String[]{ge.repoName,ge.information});
        }
        return outs;
    }

    public static String makeVersionString(String versionName, int versionCode) {
        // Joins the name and code with a dot, e.g. ("2.1", 34) gives "2.1.34".
        return versionName + "." + versionCode;

    }
    @Nullable
    public static String makeVersionString(@Nullable Context appContext) {
        String versionstring = null;

        if (appContext != null) {
            try {
                PackageInfo packInfo = appContext.getPackageManager()
                                                 .getPackageInfo(appContext.getPackageName(), 0);
                // The broader Exception catch below also covers runtime failures from the package
                // manager; in every failure case the method returns null.
                versionstring = packInfo.versionName + "." + packInfo.versionCode;
            } catch (PackageManager.NameNotFoundException nnfe) {
                Log.e(TAG, "Not found in package manager.", nnfe);
            } catch (Exception e) {
                Log.e(TAG, "Exception while getting package info", e);
            }
        }

        return versionstring;
    }

    public static int getVersionCode(Context appContext) {
        // Stays -1 when the context is null or the package is not found.
        int verode = -1;

        if (appContext != null) {
            try {
                PackageInfo packInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                verode = packInfo.versionCode;

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }else
        {
            Log.e(TAG, "Incoming context is null in getVersionCode");
        }

        return verode;

    }
    public String makeVersionString() {
        return makeVersionString(this);
    }

    public int getVersionCode() {
        return getVersionCode(this);
    }

    public UserAgentContainer getUAC() {
        return sUAC;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Delegates to the static method so an app that does not extend this class can run the
        // same setup with its own Application.
        initialize(this);
    }

    public static void initialize(@NonNull Application application) {

        // Logging is set up first, before the user-agent container is created.
        Log.Initialize(application);

        sUAC = new UserAgentContainer(application);
        // Builds the user agent once, on the thread that calls initialize; from onCreate that is
        // the main thread.
        sUAC.getUserAgent(false, application);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                    Log.v(TAG, "Init AsyncTask");

                return null;
            }
        };
    }

    public static double getResDouble(Context context, int resid) {
        double returner = -1;

        if (context != null) {
            TypedValue out = new TypedValue();
            // resolveRefs is true here, so references are followed to the final value, and
            // getFloat's result is widened to double.
            context.getResources()
                   .getValue(resid, out, true);
            returner = out.getFloat();
        } else {
            Log.e(TAG, "Incoming context is null in getResDouble");
        }

        return returner;
    }

    public static float getResFloat(Context context, int resid) {
        float returner = -1f;

        if (context != null) {
            TypedValue out = new TypedValue();
            context.getResources()
                   .getValue(resid, out, true);
            returner = out.getFloat();
        } else {
            Log.e(TAG, "Incoming context is null in getResFloat");
        }

        return returner;
    }

    /**
     * Keeps one DefaultUserAgentProvider together with the Context it was built from, and rebuilds
     * the provider when a different Context is passed in.
     */
    public static class UserAgentContainer {
        private DefaultUserAgentProvider mUserAgentProvider;
        private Context mContext;

        public UserAgentContainer(Context applicationCore) {
            mUserAgentProvider = new DefaultUserAgentProvider(applicationCore);
            mContext = applicationCore;
        }

        /**
         * Build the user agent string.
         *
         * @return User Agent String
         */
        @Deprecated
        @Nullable
        public String getUserAgent(boolean pPush, Context appContext) {
            return getUserAgent(appContext);
        }

        /**
         * Build the user agent string, without control and non-ASCII characters.
         *
         * @return User Agent String
         */
        @Nullable
        public String getUserAgent(Context appContext) {

            String returner = null;

            if (appContext != null) {

                // Compares by reference: any other Context object discards the cached provider, so
                // a new one is built for that context just below.
                if (mContext != appContext) {
                    mContext = appContext;
                    mUserAgentProvider = null;
                }

                if (mUserAgentProvider == null) {
                    mUserAgentProvider = new DefaultUserAgentProvider(appContext);
                }

                returner = mUserAgentProvider.getUserAgent().replaceAll("[^\\x20-\\x7e\\t]", "");
            }

            return returner;

        }
    }
}
