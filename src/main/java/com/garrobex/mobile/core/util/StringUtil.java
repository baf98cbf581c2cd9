package com.garrobex.mobile.core.util;

import java.util.ArrayList;
import java.util.List;

/**
 * String helpers shared by the app's older generations.
 */
public final class StringUtil {

  private StringUtil() {
  }

  public static boolean isNullOrEmpty(String s) {
    return s == null || s.length() == 0;
  }

  /**
   * Splits s at every separator; empty pieces are kept, so "a,,b" gives "a", "", "b".
   */
  public static String[] split(String s, char separator) {
    List<String> parts = new ArrayList<String>();
    int start = 0;
    for (int i = 0; i < s.length(); i++) {
      if (s.charAt(i) == separator) {
        parts.add(s.substring(start, i));
        start = i + 1;
      }
    }
    parts.add(s.substring(start));
    return parts.toArray(new String[parts.size()]);
  }
}
