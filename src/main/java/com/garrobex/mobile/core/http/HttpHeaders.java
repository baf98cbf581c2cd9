package com.garrobex.mobile.core.http;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The headers of a request or response. Cookies are kept apart: a request sends them as one
 * Cookie header, a response's Set-Cookie headers are read into them.
 */
public class HttpHeaders {

  private final Map<String, String> headers = new LinkedHashMap<String, String>();
  private final List<HttpCookie> cookies = new ArrayList<HttpCookie>();

  public void setHeader(String name, String value) {
    headers.put(name, value);
  }

  public String getHeader(String name) {
    return headers.get(name);
  }

  public void addCookie(String name, String value) {
    addCookie(new HttpCookie(name, value));
  }

  public void addCookie(HttpCookie cookie) {
    for (int i = 0; i < cookies.size(); i++) {
      if (cookies.get(i).getName().equals(cookie.getName())) {
        cookies.set(i, cookie);
        return;
      }
    }
    cookies.add(cookie);
  }

  /** @return the cookie of that name, or null */
  public HttpCookie getCookie(String name) {
    for (HttpCookie cookie : cookies) {
      if (cookie.getName().equals(name)) {
        return cookie;
      }
    }
    return null;
  }

  Map<String, String> getHeaders() {
    return headers;
  }

  /** @return the value of a Cookie request header, or null when there are no cookies */
  String getCookieHeader() {
    if (cookies.isEmpty()) {
      return null;
    }
    StringBuilder sb = new StringBuilder();
    for (HttpCookie cookie : cookies) {
      if (sb.length() > 0) {
        sb.append("; ");
      }
      sb.append(cookie.getName()).append('=').append(cookie.getValue() == null ? "" : cookie.getValue());
    }
    return sb.toString();
  }
}
