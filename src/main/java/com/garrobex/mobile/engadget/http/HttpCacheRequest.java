/*
 * Serves GET text from a per-URL file cache or from the network. get() maps the URL to a file
 * named by its MD5 hex digest, returns that file's text when cacheLimit allows, and otherwise
 * fetches the URL, rewrites the file with the new body and decodes it as UTF-8. If the fetch
 * throws an IOException, it returns whatever the file holds, however old. readAll() reads both the
 * network stream and the file, and it closes the stream it is given.
 */
package com.garrobex.mobile.engadget.http;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * GET with a file cache in the app's cache folder, one file per URL. cacheLimit says how old a
 * cached copy may be and still be used instead of the network: -1 (or any negative but
 * Long.MIN_VALUE) always asks the network, Long.MIN_VALUE takes the cached copy whatever its
 * age, and a positive value is a maximum age in milliseconds. When the network fails, any cached
 * copy is returned.
 */
public final class HttpCacheRequest {

	private static final String TAG = "HttpCacheRequest";
	private static final int TIMEOUT = 15000;
	private static final String CACHE_FOLDER = "http-cache";

	private HttpCacheRequest() {
	}

	public static HttpCacheResponse get(Context context, String url, long cacheLimit) {
		File cached = cacheFile(context, url);
		if (cached != null && cached.exists()) {
			// Age comes from the file's modification time, which each successful fetch resets by
			// rewriting the file. For example, a file written 5 minutes ago with cacheLimit 600000
			// (10 minutes) has age 300000 and is served from disk.
			long age = System.currentTimeMillis() - cached.lastModified();
			if (cacheLimit == Long.MIN_VALUE || (cacheLimit >= 0 && age <= cacheLimit)) {
				String text = readFile(cached);
				// A null from readFile means the file could not be read, so control falls through
				// to the network instead of returning empty text.
				if (text != null) {
					return new HttpCacheResponse(text);
				}
			}
		}
		try {
			byte[] body = fetch(url);
			// cached is null when there is no Context or the folder could not be made; the fetch
			// still works but is not stored.
			if (cached != null) {
				writeFile(cached, body);
			}
			return new HttpCacheResponse(new String(body, "UTF-8"));
		} catch (IOException e) {
			Log.e(TAG, url + ": " + e);
			// Here the file is used whatever its age; with no file the response carries null text.
			String text = (cached != null && cached.exists()) ? readFile(cached) : null;
			return new HttpCacheResponse(text);
		}
	}

	private static byte[] fetch(String url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setConnectTimeout(TIMEOUT);
			con.setReadTimeout(TIMEOUT);
			int status = con.getResponseCode();
			// Any status other than 200 becomes an IOException, so get() takes its fallback path.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status);
			}
			return readAll(con.getInputStream());
		} finally {
			con.disconnect();
		}
	}

	private static File cacheFile(Context context, String url) {
		if (context == null) {
			return null;
		}
		File dir = new File(context.getCacheDir(), CACHE_FOLDER);
		// mkdirs is only tried when the folder is missing; if it fails, null turns caching off for
		// this call.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return null;
		}
		return new File(dir, hash(url));
	}

	private static String hash(String url) {
		try {
			// MD5 gives 16 bytes, so the name is 32 hex characters, with none of the URL's slashes
			// or query characters.
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns a negative byte such as -1 into 255, so it prints as ff rather
				// than as a sign-extended value.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Fallback name: the URL's hash code in hex, so caching keeps working without MD5.
			return Integer.toHexString(url.hashCode());
		} catch (IOException e) {
			return Integer.toHexString(url.hashCode());
		}
	}

	private static String readFile(File file) {
		try {
			return new String(readAll(new FileInputStream(file)), "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Errors are logged and swallowed, so a failed cache write never fails a request that already
	 * has its body.
	 */
	private static void writeFile(File file, byte[] body) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(body);
		} catch (IOException e) {
			Log.e(TAG, "cache " + file + ": " + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// Ignore
				}
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// read returns -1 only at end of stream, and n may be less than the buffer size, so
			// only n bytes are copied.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			// Because the stream is closed here, fetch and readFile never close it themselves.
			in.close();
		}
	}
}
