/*
 * Performs one blocking GET with HttpURLConnection, sending the plain headers plus all cookies
 * joined into a single Cookie header. Response headers are copied into a new HttpHeaders, with
 * each Set-Cookie line parsed into a cookie, and the body is read to the end and discarded. An
 * IOException is logged and becomes status -1 with null headers; the connection is disconnected in
 * every case.
 */
package com.garrobex.mobile.core.http;

import com.garrobex.mobile.core.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Blocking HTTP requests; call them off the main thread.
 */
public final class HttpRequest {

  private static final String TAG = "HttpRequest";
  /**
   * Applied to connecting and to reading separately.
   */
  private static final int TIMEOUT_MS = 15000;

  private HttpRequest() {
  }

  /** @return the user agent of the platform's HTTP stack, or null */
  public static String getUserAgent() {
    return System.getProperty("http.agent");
  }

  /**
   * Sends a GET with the headers and reads the response through. Never null: a request that got
   * no response gives status -1.
   */
  public static HttpResponse get(String url, HttpHeaders headers) {
    HttpURLConnection connection = null;
    try {
      connection = (HttpURLConnection) new URL(url).openConnection();
      connection.setConnectTimeout(TIMEOUT_MS);
      connection.setReadTimeout(TIMEOUT_MS);
      if (headers != null) {
        for (Map.Entry<String, String> e : headers.getHeaders().entrySet()) {
          connection.setRequestProperty(e.getKey(), e.getValue());
        }
        String cookieHeader = headers.getCookieHeader();
        if (cookieHeader != null) {
          connection.setRequestProperty("Cookie", cookieHeader);
        }
      }
      int status = connection.getResponseCode();
      HttpHeaders responseHeaders = new HttpHeaders();
      for (Map.Entry<String, List<String>> e : connection.getHeaderFields().entrySet()) {
        // HttpURLConnection lists the status line under a null key; it is not a header.
        if (e.getKey() == null) {
          continue;
        }
        for (String value : e.getValue()) {
          if ("Set-Cookie".equalsIgnoreCase(e.getKey())) {
            HttpCookie cookie = HttpCookie.parseOneCookie(value);
            if (cookie != null) {
              responseHeaders.addCookie(cookie);
            }
          } else {
            // setHeader overwrites, so only the last value of a repeated header is kept.
            responseHeaders.setHeader(e.getKey(), value);
          }
        }
      }
      // For 4xx and 5xx statuses getInputStream throws, so the body is read from the error stream,
      // which may be null.
      InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
      if (in != null) {
        byte[] buffer = new byte[4096];
        while (in.read(buffer) != -1) {
          // the body is not used
        }
        in.close();
      }
      return new HttpResponse(status, responseHeaders);
    } catch (IOException e) {
      if (Logger.E) Logger.e(TAG, "GET " + url + " failed: " + e.getMessage());
      // Headers are null here, so callers must check the status before reading them.
      return new HttpResponse(-1, null);
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
  }
}
