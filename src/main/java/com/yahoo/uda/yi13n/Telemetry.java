/*
 * Pairs a telemetry event type with a JSON payload string and builds a JSON object holding the
 * type's integer code under "telemtype" and the payload, still as a plain string, under "data".
 */
package com.yahoo.uda.yi13n;

import com.yahoo.uda.yi13n.impl.Logger;

import org.json.JSONObject;

public class Telemetry {
	
	protected static final String JSON_KEY_TELEMETRY_TYPE = "telemtype";
	protected static final String JSON_KEY_TELEMETRY_DATA = "data";
	public static final String TAG = "Telemetry";
	
	private final YI13N.TelemetryEventType mTelemetryEventType;
	private final String mTelemetryJSON;
	
	public Telemetry(YI13N.TelemetryEventType type, String jsonString) {
		mTelemetryEventType = type;
		mTelemetryJSON = jsonString;
	}

	public JSONObject toJSONObject() {
		JSONObject result = new JSONObject();

		try {
			result.put(JSON_KEY_TELEMETRY_TYPE, mTelemetryEventType.getVal());
			result.put(JSON_KEY_TELEMETRY_DATA, mTelemetryJSON);
		} catch (Exception e) {
			Logger.e(TAG, "Error happened when converting telemetry to json object", e);
		}

		return result;
	}
}
