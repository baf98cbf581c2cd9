/*
 * Holds one process-wide Volley request queue and image loader, backed by BitImageCache. init must
 * run before either getter, because both getters throw IllegalStateException until it has run.
 */
package com.garrobex.mobile.engadget.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class AOLImageLoader
{
	private static RequestQueue mRequestQueue;
	private static ImageLoader mImageLoader;


	private AOLImageLoader()
	{
		// no instances
	}


	/**
	 * Calling init again replaces both objects, but callers that already hold the old loader or
	 * queue keep using them.
	 */
	public static void init(Context context)
	{
		mRequestQueue = Volley.newRequestQueue(context);
		mImageLoader = new ImageLoader(mRequestQueue, new BitImageCache());
	}


	public static RequestQueue getRequestQueue()
	{
		if (mRequestQueue != null)
			return mRequestQueue;
		else
			throw new IllegalStateException("RequestQueue not initialized");
	}


	public static ImageLoader getImageLoader()
	{
		if (mImageLoader != null)
			return mImageLoader;
		else
			throw new IllegalStateException("ImageLoader not initialized");
	}
}
