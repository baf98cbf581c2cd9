package com.garrobex.mobile.engadget.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.garrobex.mobile.engadget.R;

/**
 * Handles Connectivity to networks
 */
public class Connectivity {
	private static final String TAG = "Engadget - Connectivity";

	/**
	 * Checks if phone is online or not
	 * 
	 * @param context
	 * @return True if online
	 */
	public static boolean isPhoneOnline(Context context) {
		boolean online = false;

		try {
			ConnectivityManager mConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			NetworkInfo networkInfo = mConnectivity.getActiveNetworkInfo();
			if (networkInfo != null) {
				int netType = networkInfo.getType();

				// Check for both Mobile WiFi and Wi-Fi connections
				if (netType == ConnectivityManager.TYPE_WIMAX || netType == ConnectivityManager.TYPE_WIFI) {
					online = networkInfo.isConnected();
				}
				// Check for Mobile connection and that isn't roaming to avoid
				// high
				// data costs
				else if (netType == ConnectivityManager.TYPE_MOBILE && !mTelephony.isNetworkRoaming()) {
					online = networkInfo.isConnected();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception thrown while trying to get phone connectivity ", e);
		}

		return online;
	}

	/**
	 * Checks if phone is online on WiFi or not
	 * 
	 * @param context
	 * @return True if online on WiFi
	 */
	public static boolean isPhoneOnWiFi(Context context) {
		boolean onWiFi = false;

		try {
			ConnectivityManager mConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo networkInfo = mConnectivity.getActiveNetworkInfo();

			// Check for a Wi-Fi connection
			if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				onWiFi = networkInfo.isConnected();
			}

		} catch (Exception e) {
			Log.e(TAG, "Exception thrown while trying to get phone wi-fi status ", e);
		}

		return onWiFi;
	}

	/**
	 * Toasts "No internet Connection" message if the phone is offline.
	 * 
	 * @param context
	 * @return Boolean deciphering if the phone is online.
	 */
	public static boolean isPhoneOnlineToast(Context context) {
		return isPhoneOnlineToast(context, R.string.toast_no_internet);
	}

	public static boolean isPhoneOnlineToast(Context context, int stringResource) {
		boolean online = isPhoneOnline(context);

		if (!online) {
			Toast.makeText(context, context.getResources().getString(stringResource), Toast.LENGTH_LONG).show();
		}
		return online;
	}
}
