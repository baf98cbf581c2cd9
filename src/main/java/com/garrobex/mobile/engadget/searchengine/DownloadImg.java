package com.garrobex.mobile.engadget.searchengine;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.garrobex.mobile.engadget.utils.ImageLoader;

/**
 * Loads one image into the given view in the background; the first URL argument is used.
 */
class DownloadImg extends AsyncTask<String, Void, Bitmap> {

	private ImageView iv = null;
	SearchArticle mainContext;

	// O/P: Void ( Not used)
	// I/P: Imageview passed by the main activity

	DownloadImg(SearchArticle context, ImageView imgView) {
		iv = imgView;
		mainContext = context;
	}

	@Override
	protected Bitmap doInBackground(String... imgUrl) {
		// Starts downloading here
		Bitmap bm = new ImageLoader().loadThis(imgUrl[0]);
		// This runs on the worker thread before the bitmap is returned, so loadThisImage is called
		// even when the download gives null.
		mainContext.loadThisImage();
		return bm;

	}

	@Override
	protected void onPostExecute(Bitmap bm) {
		// After downloading gets finished (Runs in UI thread)

		if (bm != null && iv != null) {
			// ( As no image will be set if NULL, so it will display the default
			// image

			if (iv != null) {
				iv.setImageBitmap(bm);
				// Resource 0 clears the background, so only the downloaded bitmap shows.
				iv.setBackgroundResource(0);
			} else {
				mainContext.cancelTask();
			}
		}
	}
}
