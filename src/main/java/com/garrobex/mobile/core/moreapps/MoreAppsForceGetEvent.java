package com.garrobex.mobile.core.moreapps;

import java.util.ArrayList;

/**
 * The outcome of a more-apps request: the apps, empty when the list could not be had.
 */
public class MoreAppsForceGetEvent {

  private final ArrayList<App> appList;

  public MoreAppsForceGetEvent(ArrayList<App> appList) {
    this.appList = appList;
  }

  public ArrayList<App> getAppList() {
    return appList;
  }
}
