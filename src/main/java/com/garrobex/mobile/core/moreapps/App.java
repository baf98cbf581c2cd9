package com.garrobex.mobile.core.moreapps;

/**
 * One of the maker's other apps, as the more-apps list gives it.
 */
public class App {

  private final String name;
  private final String storeUrl;
  private final String iconUrl;

  public App(String name, String storeUrl, String iconUrl) {
    this.name = name;
    this.storeUrl = storeUrl;
    this.iconUrl = iconUrl;
  }

  public String getName() {
    return name;
  }

  public String getStoreUrl() {
    return storeUrl;
  }

  public String getIconUrl() {
    return iconUrl;
  }
}
