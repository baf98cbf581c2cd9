/*
 * Routes every call on a widget collection's adapter straight to the app's RemoteViewsFactory. The
 * factory is made on first use from the service named in the adapter's intent, and gets onCreate
 * and then onDataSetChanged before any count, id or view is read. Each later notifyDataSetChanged
 * refreshes the factory first and only then tells the adapter's observers, so the views they ask
 * for again come from the new data.
 */
package com.garrobex.mobile.engadget.host;

import android.app.Service;
import android.content.Intent;
import android.database.DataSetObservable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.RemoteViewsAdapter;
import android.widget.RemoteViewsService;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBaseAdapter;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part: the adapter of a widget's collection view, as a launcher's connects it to the app's
 * RemoteViewsService. Robolectric's stand-in never calls the factory's onDataSetChanged; a device calls it once the
 * service is connected and again on every AppWidgetManager.notifyAppWidgetViewDataChanged, before reading the items.
 */
@Implements(RemoteViewsAdapter.class)
public class DeviceRemoteViewsAdapter extends ShadowBaseAdapter {

    @RealObject
    private RemoteViewsAdapter realAdapter;
    /**
     * One factory per adapter; it stays null until factory() first runs and is never rebuilt
     * afterwards.
     */
    private RemoteViewsService.RemoteViewsFactory factory;

    private RemoteViewsService.RemoteViewsFactory factory() {
        if (factory == null) {
            Intent intent = realAdapter.getRemoteViewsServiceIntent();
            try {
                // The intent must carry an explicit component whose class is a Service; a missing
                // class is rethrown as IllegalStateException.
                Class<? extends Service> service = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Service.class);
                // The built service is cast to RemoteViewsService and asked for its factory with
                // the same intent it was built with.
                factory = ((RemoteViewsService) Robolectric.buildService(service, intent).create().get())
                        .onGetViewFactory(intent);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // onCreate comes before the first onDataSetChanged, as on a device, so the factory can
            // set itself up before loading data.
            factory.onCreate();
            factory.onDataSetChanged();
        }
        return factory;
    }

    @Implementation
    protected boolean isDataReady() {
        // The factory is built and loaded on demand, so data counts as ready at once.
        return true;
    }

    @Implementation
    protected int getCount() {
        return factory().getCount();
    }

    @Implementation
    protected Object getItem(int position) {
        return null;
    }

    @Implementation
    protected long getItemId(int position) {
        return factory().getItemId(position);
    }

    @Implementation
    protected boolean hasStableIds() {
        return factory().hasStableIds();
    }

    @Implementation
    protected int getItemViewType(int position) {
        // Every position reports view type 0, whatever getViewTypeCount returns.
        return 0;
    }

    @Implementation
    protected int getViewTypeCount() {
        return factory().getViewTypeCount();
    }

    @Implementation
    protected boolean isEmpty() {
        // Going through getCount means this call also builds the factory if it is still missing.
        return getCount() == 0;
    }

    @Implementation
    protected View getView(int position, View convertView, ViewGroup parent) {
        RemoteViews views = factory().getViewAt(position);
        // A null row falls back to the factory's loading view; if that is null too, an empty View
        // is returned so the list never gets null.
        if (views == null) {
            views = factory().getLoadingView();
        }
        if (views == null) {
            return new View(parent.getContext());
        }
        // The collection-child flag is set before apply inflates the views, so they are built as a
        // collection item.
        views.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        return views.apply(parent.getContext(), parent);
    }

    @Implementation
    protected void notifyDataSetChanged() {
        // The factory reloads before the observers are notified; in the other order the list could
        // redraw from stale data.
        factory().onDataSetChanged();
        ReflectionHelpers.<DataSetObservable>getField(realAdapter, "mDataSetObservable").notifyChanged();
    }
}
