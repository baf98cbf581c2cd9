package com.garrobex.mobile.engadget.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking image download for the list screens' AsyncTasks: loadThis runs on the calling (worker)
 * thread and returns null when the image can't be fetched or decoded.
 */
public class ImageLoader {

	private static final int TIMEOUT = 15000;

	public Bitmap loadThis(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		HttpURLConnection con = null;
		InputStream in = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(TIMEOUT);
			con.setReadTimeout(TIMEOUT);
			con.setInstanceFollowRedirects(true);
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			in = con.getInputStream();
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			Log.e("ImageLoader", "image " + url + ": " + e);
			return null;
		} catch (RuntimeException e) {
			Log.e("ImageLoader", "image " + url + ": " + e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// Ignore
				}
			}
			if (con != null) {
				con.disconnect();
			}
		}
	}
}
