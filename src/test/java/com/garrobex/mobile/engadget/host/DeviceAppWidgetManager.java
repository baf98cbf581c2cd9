package com.garrobex.mobile.engadget.host;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RemoteViews;
import android.widget.RemoteViewsAdapter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's part: the launcher side of the app's widgets, which Robolectric's stand-in lacks. Each widget's views
 * are shown in an AppWidgetHostView in a window, as on a home screen, so collection views get their
 * RemoteViewsService adapter; partial updates are applied onto the shown views (dropped before the first full
 * update, as the system does); notifyAppWidgetViewDataChanged reloads a collection from its factory on the
 * launcher's (main) thread. getViewFor gives the shown views, laid out at a 4x2 widget's size. The launcher binds a
 * collection's RemoteViewsService itself, as launchers of the app's target SDK do ({@link Flags}).
 */
@Implements(AppWidgetManager.class)
public class DeviceAppWidgetManager extends ShadowAppWidgetManager {

    private static final int WIDTH = 360;
    private static final int HEIGHT = 220;
    private final Map<Integer, AppWidgetHostView> hosts = new HashMap<>();

    @Implementation
    protected void updateAppWidget(int appWidgetId, RemoteViews views) {
        AppWidgetHostView host = hosts.get(appWidgetId);
        if (host == null) {
            host = new AppWidgetHostView(RuntimeEnvironment.getApplication());
            host.setAppWidget(appWidgetId, null);
            hosts.put(appWidgetId, host);
            ((WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE)).addView(host,
                    new WindowManager.LayoutParams(WIDTH, HEIGHT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                            0, PixelFormat.TRANSLUCENT));
        }
        if (host.getChildCount() > 0 && Integer.valueOf(views.getLayoutId()).equals(host.getTag())) {
            views.reapply(RuntimeEnvironment.getApplication(), host.getChildAt(0));
        } else {
            View content = views.apply(RuntimeEnvironment.getApplication(), host);
            host.setTag(views.getLayoutId()); // the layout shown; the root keeps its own id, as on a launcher
            host.removeAllViews();
            host.addView(content);
        }
    }

    @Implementation
    protected void updateAppWidget(int[] appWidgetIds, RemoteViews views) {
        for (int id : appWidgetIds) {
            updateAppWidget(id, views);
        }
    }

    @Implementation
    protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
        if (hosts.containsKey(appWidgetId) && hosts.get(appWidgetId).getChildCount() > 0) {
            views.reapply(RuntimeEnvironment.getApplication(), hosts.get(appWidgetId).getChildAt(0));
        }
    }

    @Implementation
    protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
        for (int id : appWidgetIds) {
            partiallyUpdateAppWidget(id, views);
        }
    }

    @Implementation
    protected void notifyAppWidgetViewDataChanged(final int[] appWidgetIds, final int viewId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (int id : appWidgetIds) {
                    View view = hosts.containsKey(id) ? hosts.get(id).findViewById(viewId) : null;
                    if (view instanceof AdapterView
                            && ((AdapterView<?>) view).getAdapter() instanceof RemoteViewsAdapter) {
                        ((BaseAdapter) ((AdapterView<?>) view).getAdapter()).notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Implementation
    protected void notifyAppWidgetViewDataChanged(int appWidgetId, int viewId) {
        notifyAppWidgetViewDataChanged(new int[]{appWidgetId}, viewId);
    }

    @Override
    public View getViewFor(int widgetId) {
        AppWidgetHostView host = hosts.get(widgetId);
        if (host == null) {
            return super.getViewFor(widgetId);
        }
        host.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        host.layout(0, 0, WIDTH, HEIGHT);
        return host.getChildAt(0);
    }

    /** Collection adapters stay service intents, connected by the launcher (not converted by the system). */
    @Implements(className = "android.appwidget.flags.Flags")
    public static class Flags {

        @Implementation
        protected static boolean remoteAdapterConversion() {
            return false;
        }
    }
}
