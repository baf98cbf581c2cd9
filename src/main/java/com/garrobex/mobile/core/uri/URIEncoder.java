package com.garrobex.mobile.core.uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URI encoding as JavaScript's encodeURIComponent does it: UTF-8 percent-encoding of everything
 * but letters, digits and - _ . ! ~ * ' ( ).
 */
public final class URIEncoder {

  private URIEncoder() {
  }

  public static String encodeURIComponent(String s) {
    if (s == null) {
      return null;
    }
    try {
      return URLEncoder.encode(s, "UTF-8")
          .replace("+", "%20")
          .replace("%21", "!")
          .replace("%27", "'")
          .replace("%28", "(")
          .replace("%29", ")")
          .replace("%7E", "~");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }
}
