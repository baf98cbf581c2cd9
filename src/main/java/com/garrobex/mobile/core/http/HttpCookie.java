/*
 * Holds one cookie's name, value and optional expiry, domain and path, and converts between that
 * and Set-Cookie header text. parseOneCookie splits on semicolons, taking the first piece as
 * name=value and the rest as attributes matched case-insensitively, while serialize writes back
 * only the attributes that are set. Expiry is kept as epoch milliseconds with -1 for none, which
 * isExpired treats as never expiring.
 */
package com.garrobex.mobile.core.http;

import com.garrobex.mobile.core.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One cookie, read from and written as a Set-Cookie string
 * ("name=value; Expires=Wed, 09 Jun 2021 10:18:14 GMT; Domain=.example.com; Path=/").
 */
public class HttpCookie {

  private static final String EXPIRES_FORMAT = "EEE, dd MMM yyyy HH:mm:ss zzz";

  private final String name;
  private final String value;
  /**
   * -1 means no expiry date was given.
   */
  private long expires = -1;
  private String domain;
  private String path;

  public HttpCookie(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  /** @return true when the cookie has an expiry date and it has passed */
  public boolean isExpired() {
    return expires >= 0 && expires < System.currentTimeMillis();
  }

  public String serialize() {
    StringBuilder sb = new StringBuilder();
    sb.append(name).append('=').append(value == null ? "" : value);
    if (expires >= 0) {
      sb.append("; Expires=").append(newExpiresFormat().format(new Date(expires)));
    }
    if (!StringUtil.isNullOrEmpty(domain)) {
      sb.append("; Domain=").append(domain);
    }
    if (!StringUtil.isNullOrEmpty(path)) {
      sb.append("; Path=").append(path);
    }
    return sb.toString();
  }

  /**
   * @return the cookie of a Set-Cookie string, or null when it has no name
   */
  public static HttpCookie parseOneCookie(String cookieStr) {
    if (StringUtil.isNullOrEmpty(cookieStr)) {
      return null;
    }
    String[] parts = cookieStr.split(";");
    int eq = parts[0].indexOf('=');
    // Without '=' the whole first piece is the name and the value is empty, e.g. "flag; Path=/"
    // gives name "flag" and value "".
    String name = (eq < 0 ? parts[0] : parts[0].substring(0, eq)).trim();
    if (name.length() == 0) {
      return null;
    }
    HttpCookie cookie = new HttpCookie(name, eq < 0 ? "" : parts[0].substring(eq + 1).trim());
    for (int i = 1; i < parts.length; i++) {
      String attr = parts[i].trim();
      int aeq = attr.indexOf('=');
      // Lowercased with the US locale so "EXPIRES" and "Expires" both match; attributes such as
      // Secure fall through and are ignored.
      String key = (aeq < 0 ? attr : attr.substring(0, aeq)).trim().toLowerCase(Locale.US);
      String val = aeq < 0 ? "" : attr.substring(aeq + 1).trim();
      if ("expires".equals(key)) {
        try {
          cookie.expires = newExpiresFormat().parse(val).getTime();
        } catch (ParseException e) {
          // An unreadable date drops the expiry rather than failing the whole cookie.
          cookie.expires = -1;
        }
      } else if ("max-age".equals(key)) {
        try {
          // Max-Age is seconds from now, e.g. "Max-Age=3600" gives now + 3 600 000 ms; a negative
          // value gives a past time, so the cookie is already expired. When both Expires and
          // Max-Age appear, the later one wins.
          cookie.expires = System.currentTimeMillis() + Long.parseLong(val) * 1000L;
        } catch (NumberFormatException e) {
          cookie.expires = -1;
        }
      } else if ("domain".equals(key)) {
        cookie.domain = val;
      } else if ("path".equals(key)) {
        cookie.path = val;
      }
    }
    return cookie;
  }

  /**
   * SimpleDateFormat is not thread-safe, so each call gets its own instance.
   */
  private static SimpleDateFormat newExpiresFormat() {
    SimpleDateFormat format = new SimpleDateFormat(EXPIRES_FORMAT, Locale.US);
    format.setTimeZone(TimeZone.getTimeZone("GMT"));
    return format;
  }
}
