/*
 * Shows the apps from MoreAppsManager's list as a grid of tiles inside this preference. getView
 * inflates pref_moreapps, keeps its table and widget frame in fields, and asks MoreAppsManager for
 * the list with this preference as the listener. When the list arrives, populateMoreAppsList uses
 * those fields to size the columns and fill the table. Each tile opens the app's store URL and
 * loads its icon through the shared Volley queue from NetworkCache.
 */
package com.garrobex.mobile.engadget.prefs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.garrobex.mobile.core.logging.Logger;
import com.garrobex.mobile.core.moreapps.App;
import com.garrobex.mobile.core.moreapps.MoreAppsForceGetEvent;
import com.garrobex.mobile.core.moreapps.MoreAppsManager;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.metrics.MetricHelper;
import com.garrobex.mobile.engadget.network.NetworkCache;

import java.util.ArrayList;

public class MoreAppsPreference extends Preference implements MoreAppsManager.MoreAppsForceGetEventListener
{
    private static String TAG = "Engadget = MoreAppsPreference";
    private TableLayout tableMoreApps;
    private View frame;

    public MoreAppsPreference( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );
    }

    public MoreAppsPreference( Context context, AttributeSet attrs )
    {
        this( context, attrs, 0 );
    }

    public MoreAppsPreference( Context context )
    {
        this( context, null );
    }

    @Override
    public View getView( View convertView, ViewGroup parent )
    {
        super.getView( convertView, parent );

        // Every call inflates a fresh layout and requests the list again. This overwrites
        // tableMoreApps and frame, so the callback fills whichever table was inflated last.
        View view = LayoutInflater.from( getContext() ).inflate( R.layout.pref_moreapps, null );
        tableMoreApps = (TableLayout) view.findViewById( R.id.table_moreapps );
        frame = view.findViewById( android.R.id.widget_frame );

        MoreAppsManager.getInstance().forceGetAppList( getContext(), this );

        return view;
    }

    @Override
    public void onMoreAppsForceGetComplete( MoreAppsForceGetEvent event )
    {
        ArrayList<App> moreApps = event.getAppList();
        // A null or empty list is only logged, and the table stays empty.
        if ( moreApps == null || moreApps.isEmpty() )
        {
            Logger.v( TAG, "no apps returned" );
        }
        else
        {
            Logger.v( TAG, "got " + moreApps.size() + " apps" );
            populateMoreAppsList( moreApps );
        }
    }

    private void populateMoreAppsList( ArrayList<App> apps )
    {
        // The width is 0 when the frame has not been laid out yet, which is the case the Math.max
        // below handles.
        int viewWidth = frame.getWidth();
        float itemWidth = (int) getContext().getResources().getDimension( R.dimen.more_apps_item_width );
        float itemMargin = (int) getContext().getResources().getDimension( R.dimen.more_apps_item_margin );
        // Columns = frame width / (item width + 2 × margin). Both dimensions are truncated to
        // whole pixels first. Example: 720 px wide, 100 px items, 10 px margins gives 720 / 120 =
        // 6. At least one column is used, since the frame may not be laid out yet.
        int numColumns = Math.max( 1, (int) ( viewWidth / ( 2 * itemMargin + itemWidth ) ) );

        TableRow row = new TableRow( getContext() );

        TableRow.LayoutParams params = new TableRow.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT );
        params.gravity = Gravity.CENTER_HORIZONTAL;
        row.setLayoutParams( params );

        LayoutInflater inflater = LayoutInflater.from( getContext() );

        // Tiles are built only when the layout provided a table_moreapps view.
        if ( tableMoreApps != null )
        {
            int cellIndex = 0;
            for ( App app : apps )
            {
                final String appName = app.getName();
                final String appStoreUrl = app.getStoreUrl();
                
                // The tile is inflated against the row so it gets row layout params, but it is not
                // attached yet. It is added at cellIndex below.
                final ViewGroup appTile = (ViewGroup) inflater.inflate( R.layout.moreapps_grid_item, row, false );
                
                appTile.setOnClickListener( new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        
                        // The tap opens the store URL with ACTION_VIEW from the preference's
                        // context, then logs the URL as a metric.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(appStoreUrl));
                        getContext().startActivity(intent);
                        MetricHelper.trackEvent("EVENT: ClicksMoreApps", appStoreUrl);
                        
                    }
                   
                });
                ( (TextView) appTile.findViewById( R.id.text_app_name ) ).setText( app.getName() );

                RequestQueue queue = NetworkCache.getInstance().getRequestQueue();
                // With maxWidth and maxHeight at 0, Volley decodes the icon at full size. The
                // error listener is null, so a failed download leaves the tile's default icon.
                ImageRequest request = new ImageRequest( app.getIconUrl(), new Response.Listener<Bitmap>()
                {
                    @Override
                    public void onResponse( Bitmap response )
                    {
                        ( (TextView) appTile.findViewById( R.id.text_app_name ) ).setText( appName );
                        ( (ImageView) appTile.findViewById( R.id.iv_app_icon ) ).setImageBitmap( response );
                    }
                }, 0, 0, Bitmap.Config.ARGB_8888, null );

                queue.add( request );

                row.addView( appTile, cellIndex );

                cellIndex++;
                // A full row is added to the table and replaced by a new one, and cellIndex
                // restarts at 0. Example with 7 apps and 3 columns: rows of 3, 3 and 1.
                if ( cellIndex % numColumns == 0 )
                {
                    tableMoreApps.addView( row );
                    row = new TableRow( getContext() );
                    cellIndex = 0;
                }
                else
                {
                    // A partly filled row is added only after the last app. indexOf finds that
                    // app's position by equality, and a row that ends up exactly full was already
                    // added by the branch above.
                    int indx = apps.indexOf( app );
                    if ( indx == apps.size() - 1 )
                    {
                        tableMoreApps.addView( row );
                    }
                }

            }
        }
    }
}
