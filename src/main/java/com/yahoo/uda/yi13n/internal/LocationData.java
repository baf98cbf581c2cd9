/*
 * Holds one location fix, the surrounding network data and optional extra fields, and turns them
 * into a JSONObject that Event writes under "_loc". The three constructors differ only in
 * defaults. The no-argument constructor zeroes every number and uses an empty surroundings array.
 * Only the nine-argument constructor sets the additional fields.
 */
package com.yahoo.uda.yi13n.internal;

import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.impl.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationData extends DataCapsuleBase {
    public final double mLatitude;
    public final double mLongitude;
    public final double mAltitude;
    public final float mHorizontalAccuracy;
    public final float mSpeed;
    public final float mDirAngle;
    public final long mTimestamp;
    public final JSONArray mSurroundings;
    public final PageParams mAdditionalFields;

    public static final String TAG = "LocationData";

    //JSON Fields
    public static final String LATITUDE = "lat";
    public static final String LONGITUDE = "lon";
    public static final String TIMESTAMP = "ts";
    public static final String HORIZONTAL_ACCURACY = "horacc";
    public static final String ALTITUDE = "altitude";
    public static final String SPEED = "speed";
    public static final String DIR_ANGLE = "dir_angle";
    public static final String CONNECTED = "connected";
    public static final String WIFI = "wifi";
    public static final String SSID = "ssid";
    public static final String MAC = "mac";
    public static final String SIGNALLVEL = "ss";
    public static final String CUSTOM_FIELDS = "customAnnotations";



    public LocationData(double latitude, double longitude, double altitude, float horizontalAccuracy, float speed, float dirAngle, long timestamp, JSONArray surroundings) {
        mLatitude = latitude;
        mLongitude = longitude;
        mAltitude = altitude;
        mHorizontalAccuracy = horizontalAccuracy;
        mSpeed = speed;
        mDirAngle = dirAngle;
        mTimestamp = timestamp;
        mSurroundings = surroundings;
        // A null value here makes toJSONObject leave out the customAnnotations object.
        mAdditionalFields = null;
    }

    public LocationData(double latitude, double longitude, double altitude, float horizontalAccuracy, float speed, float dirAngle, long timestamp, JSONArray surroundings, PageParams additionalFields) {
        mLatitude = latitude;
        mLongitude = longitude;
        mAltitude = altitude;
        mHorizontalAccuracy = horizontalAccuracy;
        mSpeed = speed;
        mDirAngle = dirAngle;
        mTimestamp = timestamp;
        mSurroundings = surroundings;
        mAdditionalFields = additionalFields;
    }

    public LocationData(){
        mLatitude = 0d;
        mLongitude = 0d;
        mAltitude = 0d;
        mHorizontalAccuracy = 0f;
        mSpeed = 0f;
        mDirAngle = 0f;
        mTimestamp = 0;
        // An empty array rather than null, so the default instance still writes "wifi" as []; a
        // null surroundings from the other constructors makes JSONObject.put remove the key
        // instead.
        mSurroundings = new JSONArray();
        mAdditionalFields = null;
    }


    /**
     * Writes all seven numeric fields every time; for example, the default instance gives lat 0,
     * lon 0 and ts 0. Any exception, including the JSONException that put throws for a NaN or
     * infinite number, is logged and the partly built object is returned.
     */
    public JSONObject toJSONObject(){
        JSONObject result = new JSONObject();
        try {
            result.put(LATITUDE, mLatitude);
            result.put(LONGITUDE, mLongitude);
            result.put(TIMESTAMP, mTimestamp);
            result.put(HORIZONTAL_ACCURACY, mHorizontalAccuracy);
            result.put(ALTITUDE, mAltitude);
            result.put(SPEED, mSpeed);
            result.put(DIR_ANGLE, mDirAngle);
            result.put(WIFI, mSurroundings);
            if(mAdditionalFields != null){
                JSONObject customFields = new JSONObject();
                // Each extra field is copied into a nested object with accumulate; since map keys
                // are unique, each key ends up with a single string value.
                for(String key: mAdditionalFields.getMap().keySet()){
                    customFields.accumulate(key, mAdditionalFields.getMap().get(key));
                }
                result.put(CUSTOM_FIELDS, customFields);
            }

        }catch(Exception e){
            Logger.e(TAG, "Error happened when converting location data to JSON : " ,e );
        }
        return result;
    }

}
