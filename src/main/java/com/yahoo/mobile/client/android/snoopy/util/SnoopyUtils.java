package com.yahoo.mobile.client.android.snoopy.util;

import com.yahoo.mobile.client.android.snoopy.YSNSnoopy;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.uda.yi13n.ClickInfo;
import com.yahoo.uda.yi13n.PageParams;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Internal util class
 * 
 */
@Deprecated
public class SnoopyUtils {

    /**
     * Tag passed to Log by logException.
     */
    public static final String TAG = "$"+"NPYUtils";
    
    /**
     * Get the current process name by reading /proc/[pid]/cmdline.
     * 
     * @return The process name, or null if the cmdline file could not be opened
     */
    public static String getProcessName() {
        // Stays null only when the cmdline file cannot be opened. A read error after opening
        // returns whatever characters were read so far.
        StringBuilder retVal = null;
        BufferedReader bread = null;
        try {
            bread = new BufferedReader(new InputStreamReader(new FileInputStream(
                    "/proc/" + android.os.Process.myPid() + "/cmdline"), "iso-8859-1"));
            retVal = new StringBuilder();
            int c;
            // cmdline holds NUL-separated arguments, so stopping at the first 0 keeps only the
            // first one, the process name. read() returns -1 at end of file, which also ends the
            // loop.
            while ((c = bread.read()) > 0) {
                retVal.append((char)c);
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
        finally {
            try {
                if (bread != null) {
                    bread.close();
                }
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            }
        }
        return retVal == null ? null : retVal.toString();
    }
    
    /**
     * Given a map, convert its contents into a PageParams object
     * Null in = null out
     * @param params The map of params
     * 
     * @return The PageParams object representing these params.
     */
    public static PageParams getPageParamsFromMap(Map<String, Object> params) {
        // A null map gives null, while an empty map gives an empty PageParams.
        PageParams pp = null;
        if (params != null) {
            pp = new PageParams();
            Iterator<Map.Entry<String, Object>> it = params.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> pairs = it.next();
                pp.addPair(pairs.getKey(), pairs.getValue());
            }
        }
        return pp;
    }

    /**
     * Given a map, convert its contents into a ClickInfo object
     * Null in = null out
     * @param clickInfo Map of clickInfo
     * @return ClickInfo object
     */
    public static ClickInfo getClickInfoFromMap(Map<String, Object> clickInfo) {
        // A null map gives null, while an empty map gives an empty ClickInfo.
        ClickInfo info = null;
        if (clickInfo != null) {
            info = new ClickInfo();
            Iterator<Map.Entry<String, Object>> it = clickInfo.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> pairs = it.next();
                info.addPair(pairs.getKey(), pairs.getValue());
            }
        }
        return info;
    }
    
    /**
     * Return true if the string is a number.
     * @param string the string 
     * @return True if the String is a number, false otherwise
     */
    public static boolean isNumber(String string) {
    	// Uses Long.parseLong rules: "-42" and "+7" are numbers; "1.5", " 7", "" and null are not.
    	// "9223372036854775808" is also false because it overflows long.
    	boolean isNumber = false;
    	try {
    		Long.parseLong(string);
    		isNumber = true;
    	} catch (Exception e) {
    	}
    	return isNumber;
    }
    
    /**
     * Log an exception, at debug level in development and as a warning otherwise
     * 
     * @param ex                 - the exception that was offending
     * @param environment        - the environment we're running in
     */
    public static void logException(RuntimeException ex, YSNSnoopy.YSNEnvironment environment) {
        // Any environment other than DEVELOPMENT, including null, logs as a warning.
        if(environment == YSNSnoopy.YSNEnvironment.DEVELOPMENT) {
            Log.d(TAG, ex.getMessage(), ex);
        } else {
            Log.w(TAG, ex.getMessage(), ex);
        }
    }
    
    /**
     * Get a new map of strings based on an Object map
     * @param map - The map to adjust
     * @return A new map with the pairs set to the value's string form or null
     */
    public static Map<String, String> getStringMapFromObjectMap(Map<String, Object> map) {
    	// A null map gives null. Otherwise the result is a new HashMap with the same keys.
    	Map<String, String> newMap = null;
    	if(map == null) {
    		return newMap;
    	} 
    	
    	newMap = new HashMap<String, String>();
    	for (Map.Entry<String, Object> entry : map.entrySet()) {
            // String.valueOf on a null Object would store the text "null". This branch keeps the
            // entry as a real null value instead.
            if (entry.getValue() != null) {
                newMap.put(entry.getKey(), String.valueOf(entry.getValue()));
            } else {
                newMap.put(entry.getKey(), null);
            }
        }
    	return newMap;
    }
    
}
