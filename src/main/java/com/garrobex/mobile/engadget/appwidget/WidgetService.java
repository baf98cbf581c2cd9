package com.garrobex.mobile.engadget.appwidget;

import android.annotation.TargetApi;
import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Serves the articles of a home-screen widget's flipper (see {@link WidgetProvider#onUpdate}).
 */
@TargetApi(11)
public class WidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetRemoteViewsFactory(getApplicationContext(), intent);
    }
}
