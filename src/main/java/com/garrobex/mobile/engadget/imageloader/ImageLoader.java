package com.garrobex.mobile.engadget.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asynchronous image loader with a memory cache. load() fetches on a small worker pool and calls
 * each listener back on the main thread with the URL it asked for; listeners of a failed load are
 * not called, so views keep their placeholder.
 */
public final class ImageLoader {

	public interface Listener {
		void onResult(String requestUrl, Bitmap image);
	}

	private static LruCache<String, Bitmap> sCache;
	private static ExecutorService sExecutor;
	private static Handler sMainHandler;
	private static final Map<String, List<Listener>> sPending = new HashMap<String, List<Listener>>();

	private ImageLoader() {
	}

	/**
	 * Sizes the cache to an eighth of the heap. Called once from the Application; load() calls it
	 * too when it was not.
	 */
	public static synchronized void init(Context context) {
		if (sCache != null) {
			return;
		}
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		sCache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return Math.max(1, value.getByteCount() / 1024);
			}
		};
		sExecutor = Executors.newFixedThreadPool(3);
		sMainHandler = new Handler(Looper.getMainLooper());
	}

	public static void load(final String url, Listener listener) {
		if (url == null || url.length() == 0 || listener == null) {
			return;
		}
		init(null);
		Bitmap cached = sCache.get(url);
		if (cached != null) {
			listener.onResult(url, cached);
			return;
		}
		synchronized (sPending) {
			List<Listener> waiting = sPending.get(url);
			if (waiting != null) {
				waiting.add(listener);
				return;
			}
			waiting = new ArrayList<Listener>();
			waiting.add(listener);
			sPending.put(url, waiting);
		}
		sExecutor.execute(new Runnable() {
			public void run() {
				final Bitmap image = new com.garrobex.mobile.engadget.utils.ImageLoader().loadThis(url);
				if (image != null) {
					sCache.put(url, image);
				}
				sMainHandler.post(new Runnable() {
					public void run() {
						List<Listener> waiting;
						synchronized (sPending) {
							waiting = sPending.remove(url);
						}
						if (image != null && waiting != null) {
							for (Listener l : waiting) {
								l.onResult(url, image);
							}
						}
					}
				});
			}
		});
	}
}
