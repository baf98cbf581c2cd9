/*
 * Builds one analytics event record from a type, a space id, timestamps and several context
 * snapshots, then serializes it with toJSONObject. The constructor first moves any _ts and _ms
 * entries out of the caller's page parameters into the timestamp fields. It then merges
 * reachability, device, app and config data, then bp, then the caller's parameters, in that order,
 * into a new PageParams. The event name, and for page views the screen name, are added last,
 * before validation. EventType supplies the short code written under "t".
 */
package com.yahoo.uda.yi13n.internal;

import com.yahoo.data.bcookieprovider.CookieData;
import com.yahoo.uda.yi13n.ClickInfo;
import com.yahoo.uda.yi13n.LinkViews;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.Telemetry;
import com.yahoo.uda.yi13n.impl.Logger;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class Event {
    public final static String TAG = "Event";

    private final long mSpaceId;
    private final EventType mEventType;
    private final PageParams mPageParams;
    private final LinkViews mLinkViews;
    private final ClickInfo mClickInfo;
    /**
     * Not final because updateTimeStamp may replace the constructor argument with a value parsed
     * from the page parameters.
     */
    private int mTimeStamp;
    private int mTimeStamp_ms;
    private final LocationData mLocationData;
    private final ReachabilityData mReachabilityData;
    private final DeviceData mDeviceData;
    private final CookieData mCookieData;
    private final AppData mAppData;
    private final Telemetry mTelemetry;
    private final long mSequenceNo;

    public Event(EventType type,
            long spaceId,
            String screenName,
            String eventName,
            PageParams pp,
            LinkViews lvs,
            ClickInfo clickInfo,
            JSONObject bp,
            int timeStamp,
            int timeStamp_ms,
            LocationData locationData,
            ReachabilityData reachabilityData,
            DeviceData deviceData,
            CookieData cookieData,
            AppData appData,
            Telemetry telemetry,
            Properties config,
            long sequenceNo) {
        mEventType = type;
        mSpaceId = spaceId;
        mTimeStamp = timeStamp;
        mTimeStamp_ms = timeStamp_ms;
        mLocationData = locationData;
        mReachabilityData = reachabilityData;
        mDeviceData = deviceData;
        mCookieData = cookieData;
        mAppData = appData;
        mTelemetry = telemetry;
        mSequenceNo = sequenceNo;

        // Merged parameters go into this new container rather than into pp, so the caller's object
        // is never the one stored in mPageParams.
        PageParams finalPP = new PageParams();

        // Must run before pp is merged: it removes _ts and _ms from pp, so those values reach the
        // event only as the top-level timestamp fields and not as page parameters.
        updateTimeStamp(pp);

        Utils.addToPageParams(finalPP, reachabilityData, deviceData, appData,config, sequenceNo);

        Utils.addToPageParams(finalPP, bp);

        Utils.addToPageParams(finalPP, pp);  // note that we are adding user provided pageParams last, so that it takes precedence

        if (!Utils.isEmpty(eventName)) {
            finalPP.addPair("_E", eventName);
        }

        // The screen name is attached only to page views; for any other type a supplied screenName
        // is dropped.
        if (type == EventType.PAGEVIEW && !Utils.isEmpty(screenName)) {
            finalPP.addPair("_sn", screenName);
        }

        // Validation runs after every source and the _E and _sn pairs have been added, so it sees
        // the final set.
        finalPP.validate();

        mPageParams = finalPP;

        mLinkViews = lvs;

        mClickInfo = clickInfo;
    }

    /**
     * Reads timestamp overrides from pp. For example, _ts "1234" sets mTimeStamp to 1234. A
     * non-numeric or out-of-int-range value is logged, and the constructor argument is kept. Both
     * keys are removed from pp even when parsing fails.
     */
    private void updateTimeStamp(PageParams pp) {
        if (pp != null) {
            String timeStamp_s = pp.get("_ts");
            String timeStamp_ms = pp.get("_ms");

            //remove timestamp from pageparams as it is not required anymore
            pp.remove("_ts");
            pp.remove("_ms");

            if (!Utils.isEmpty(timeStamp_s)) {
                try {
                    mTimeStamp = Integer.parseInt(timeStamp_s);
                } catch (NumberFormatException e) {
                    Logger.e(TAG, "update time stamp exception : " + e);
                }
            }

            if (!Utils.isEmpty(timeStamp_ms)) {
                try {
                    mTimeStamp_ms = Integer.parseInt(timeStamp_ms);
                } catch (NumberFormatException e) {
                    Logger.e(TAG, "update time stamp exception : " + e);
                }
            }

        }
    }

    /**
     * Each constant has a short code from toString, which toJSONObject writes under "t".
     */
    public enum EventType {
        PAGEVIEW,
        EVENT,
        CLICK,
        LINKVIEWS,
        DUMMY,
        EXCEPTION,
        ORIENTATION_CHANGE,
        TELEMETRY
;

        @Override
        public String toString() {
            switch(this) {
                case PAGEVIEW:
                    return "pv";
                case EVENT:
                    return "ev";
                case CLICK:
                    return "cl";
                case LINKVIEWS:
                    return "lv";
                case DUMMY:
                    return "dummy";
                case EXCEPTION:
                    return "exception";
                case ORIENTATION_CHANGE:
                    return "orient_change";
                case TELEMETRY:
                    return "telemetry";
                default:
                    return "";
                //shall never happen, since all possible types are enumerated above
            }
        }

        /**
         * Reverses toString, except that "dummy" and any unrecognized code both fall through to
         * DUMMY. A null name throws NullPointerException. This is an instance method, so a
         * constant is needed to call it.
         */
        public EventType eventTypeForString(String name) {
            if (name.equals("pv")) {
                return PAGEVIEW;
            } else if (name.equals("ev")) {
                return EVENT;
            } else if (name.equals("cl")) {
                return CLICK;
            } else if (name.equals("lv")) {
                return LINKVIEWS;
            } else if (name.equals("exception")) {
                return EXCEPTION;
            } else if (name.equals("orient_change")) {
                return ORIENTATION_CHANGE;
            } else if (name.equals("telemetry")) {
                return TELEMETRY;
            } else
                return DUMMY;
        }
    }

    /**
     * Writes t, s, _ts, _ms and pp every time; lv, ci, _loc and _telemetry are written only when
     * their objects are non-null. If a put throws JSONException, the error is logged and the
     * partly filled object is returned instead of an exception.
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("t", mEventType.toString());
            json.put("s", mSpaceId);
            json.put("_ts", mTimeStamp);
            json.put("_ms", mTimeStamp_ms);
            json.put("pp",mPageParams.toJSONObject());
            if(mLinkViews != null) {
               json.put("lv",mLinkViews.toJSONArray());
            }
            if(mClickInfo != null){
                json.put("ci",mClickInfo.toJSONObject());
            }

            if(mLocationData != null){
              json.put("_loc",mLocationData.toJSONObject());
            }
            if (mTelemetry != null) {
                json.put("_telemetry", mTelemetry.toJSONObject());
            }
        } catch (JSONException e) {
             Logger.e(TAG, "Error happened when converting event to json object" ,e);
        }
        return json;
    }
}
