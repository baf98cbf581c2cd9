package com.garrobex.mobile.engadget.gallery;

import android.content.Context;
import android.os.Handler;

import com.garrobex.mobile.engadget.Engadget;
import com.garrobex.mobile.engadget.parser.EngadgetFeedParser;
import com.garrobex.mobile.engadget.parser.FeedParser;

import java.util.HashMap;

/**
 * Fetches and parses one gallery feed off the UI thread. GalleryView keeps it in a static field,
 * so a new activity instance can take over a running parse by swapping the handler; the handler
 * gets one empty message when the result and error code are ready.
 */
public class MyThread extends Thread {

	private final String url;
	private final Engadget appObj;
	private final Context context;
	private Handler handler;
	private HashMap<String, Object> result;
	private int errCode;

	public MyThread(String url, GalleryView galleryView) {
		this.url = url;
		this.appObj = (Engadget) galleryView.getApplication();
		this.context = galleryView.getApplicationContext();
	}

	public synchronized void setHandler(Handler handler) {
		this.handler = handler;
	}

	public HashMap<String, Object> getResult() {
		return result;
	}

	public int getErrCode() {
		return errCode;
	}

	@Override
	public void run() {
		FeedParser parser = new EngadgetFeedParser(url, appObj, context, appObj.isNetworkAvailable());
		result = parser.parseGallery();
		if (result == null) {
			errCode = parser.getErrorCode();
			// a failed parse that recorded no code still counts as a parser failure
			if (errCode <= 0) {
				errCode = Engadget.PARSER_ERR;
			}
		}
		synchronized (this) {
			if (handler != null) {
				handler.sendEmptyMessage(0);
			}
		}
	}
}
