/*
 * Builds the settings screen from four preference XML resources, then sets summaries and listeners
 * for the ringtone, start-edition, version, server and metrics preferences. Every activity
 * lifecycle callback is forwarded to MetricsCloudApplication. Changing the start edition takes a
 * separate path. The list preference refuses to save the value itself, and a confirmation dialog
 * writes it instead. Confirming then deletes non-favourite articles, schedules a relaunch of
 * EngadgetActivity through AlarmManager, and ends the process.
 */
package com.garrobex.mobile.engadget.prefs;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.contentprovider.ArticleTableColumns;
import com.garrobex.mobile.engadget.contentsyncadapter.SyncHelper;
import com.garrobex.mobile.engadget.metrics.MetricHelper;
import com.garrobex.mobile.engadget.metrics.MetricsCloudApplication;
import com.garrobex.mobile.engadget.ui.EngadgetActivity;
import com.garrobex.mobile.engadget.ui.navigation.EditionItem;
import com.garrobex.mobile.engadget.ui.navigation.EditionsUtil;

import java.util.ArrayList;
import java.util.Collection;

public class MainPreferenceActivity extends PreferenceActivity
{

    /**
     * String resource keys of boolean help preferences that are reset together to the
     * prefHelpDefault value.
     */
    private int[] helpPrefKeys =
    { R.string.prefHelpPushNotificationKey, R.string.prefHelpShowDLOnStartKey };

    @SuppressWarnings("deprecation")
    @TargetApi(14)
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // All four XML resources must be added before any setup method below, because each one
        // looks up its preference by key and would get null otherwise. The order of these calls is
        // the order of the screen.
        addPreferencesFromResource( R.xml.preferences_general );
        addPreferencesFromResource( R.xml.preferences_notifications );
        addPreferencesFromResource( R.xml.preferences_editions );
        addPreferencesFromResource( R.xml.preferences_other );
        if ( Build.VERSION.SDK_INT >= 14 )
        {
            // setup ActionBar for API >= 14
            getActionBar().setLogo( R.drawable.ic_logo );
            getActionBar().setDisplayShowTitleEnabled( true );
        }

        boolean isBB10 = getResources().getBoolean( R.bool.bool_bb10_settings );
        // When bool_bb10_settings is true, the more-apps preference is removed from the
        // "category_pref1" category. That preference is found by using the prefMoreAppsTitle
        // string as its key.
        if ( isBB10 )
        {
            MoreAppsPreference moreAppsPreference = (MoreAppsPreference) findPreference( getResources().getString( R.string.prefMoreAppsTitle ) );
            PreferenceCategory notificationsCategory = (PreferenceCategory) findPreference( "category_pref1" );
            notificationsCategory.removePreference( moreAppsPreference );
        }
        
        setupNotificationsPreferences();
        setupEditionsPreferences();
        setupVersionPreference();
        setupShowServerPreference();
        initPrefMetrics();
        
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        // Each lifecycle callback calls the matching MetricsCloudApplication method after the
        // superclass call: start, resume, pause and stop.
        MetricsCloudApplication.start(this);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        MetricsCloudApplication.resume();
        // A page view is logged on every resume, so returning to this screen from another activity
        // counts again.
        MetricHelper.trackPageView("SCREEN: Settings");
    }
    
    
    
    @Override
    protected void onPause()
    {
        super.onPause();
        MetricsCloudApplication.pause();
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        MetricsCloudApplication.stop(this);
    }
    @SuppressWarnings("deprecation")
    private void setupNotificationsPreferences()
    {
        // Get current ringtone and set its title as a summary of preference
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( this );

        // When the key is unset, the system default notification sound is used. A URI that resolves
        // to no ringtone leaves the summary "None".
        String strRingtonePreference = prefs.getString( getString( R.string.prefNotificationsRingtoneKey ),
                Settings.System.DEFAULT_NOTIFICATION_URI.toString() );
        // An empty stored value, which RingtonePreference uses for silent, parses to an empty URI
        // and keeps the summary "None".
        Uri ringtoneUri = Uri.parse( strRingtonePreference );
        String name = "None";

        if ( ringtoneUri != null && !ringtoneUri.toString().isEmpty() )
        {
            Ringtone ringtone = RingtoneManager.getRingtone( this, ringtoneUri );
            if ( ringtone != null )
            {
                name = ringtone.getTitle( this );
            }
        }

        RingtonePreference ringtonePref = (RingtonePreference) findPreference( getResources().getString( R.string.prefNotificationsRingtoneKey ) );
        ringtonePref.setSummary( name );

        // The stored value is not updated yet when this listener runs, so the title is looked up
        // from newValue. Returning true lets the preference save the new URI.
        ringtonePref.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange( Preference preference, Object newValue )
            {
                Uri ringtoneUri = Uri.parse( (String) newValue );
                String name = "None";
                if ( ringtoneUri != null && !ringtoneUri.toString().isEmpty() )
                {
                    Ringtone ringtone = RingtoneManager.getRingtone( MainPreferenceActivity.this, ringtoneUri );
                    if ( ringtone != null )
                    {
                        name = ringtone.getTitle( MainPreferenceActivity.this );
                    }
                }

                preference.setSummary( name );

                return true;
            }
        } );
        
    }

    /**
     * Preference for choosing an editions as the start edition.
     */
    private void setupEditionsPreferences()
    {
        // The list is rebuilt from EditionsUtil on every launch of the screen. Display names come
        // from each edition's string resource, and the values are the edition ids as decimal
        // strings, which are the form the stored preference uses.
        Collection<EditionItem> editions = EditionsUtil.getEditionItems();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( this );
        // Falls back to prefEditionAtStartDefault when nothing is stored yet.
        String strEditionValue = prefs.getString( getString( R.string.prefEditionAtStartKey ),
                getString( R.string.prefEditionAtStartDefault ) );
        ListPreference editionPref = (ListPreference) findPreference( getString( R.string.prefEditionAtStartKey ) );

        ArrayList<CharSequence> entries = new ArrayList<CharSequence>( editions.size() );
        ArrayList<CharSequence> entryValues = new ArrayList<CharSequence>( editions.size() );

        for ( EditionItem ed : editions )
        {
            entries.add( getString( ed.getNameRes() ) );
            entryValues.add( "" + ed.getId() );
        }

        // Entries and values are filled in before the summary listener is installed, because that
        // listener reads getEntry(), which needs the entry arrays.
        editionPref.setEntries( entries.toArray( new CharSequence[0] ) );
        editionPref.setEntryValues( entryValues.toArray( new CharSequence[0] ) );
        setListPreferenceSummaryListener( R.string.prefEditionAtStartKey );
        // ListPreference.setValue stores the value without calling the change listener, so no
        // edition dialog is shown here.
        editionPref.setValue( strEditionValue );
    }


    /**
     * Clears synced data when the server preference changes. The server and ad server preferences are
     * removed unless QA settings are enabled.
     */
    private void setupShowServerPreference()
    {
        Preference serverPref = findPreference( getResources().getString( R.string.prefServerSettingKey ) );
        serverPref.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener()
        {

            @Override
            public boolean onPreferenceChange( Preference preference, Object newValue )
            {
                // Synced data is cleared before the new server value is saved. Returning true then
                // lets the preference save it.
                SyncHelper.clearData( MainPreferenceActivity.this );
                return true;
            }
        } );
        // Without bool_qa_settings, both the server and ad server preferences are taken off the
        // screen. The listener attached above then never fires.
        if ( !getResources().getBoolean( R.bool.bool_qa_settings ) )
        {
            getPreferenceScreen().removePreference( serverPref );
            Preference adPref = findPreference( getResources().getString( R.string.prefAdServerSettingKey ) );
            getPreferenceScreen().removePreference( adPref );
        }
    }

    private void initPrefMetrics(){
        
        Preference mRatePref = findPreference( getResources().getString( R.string.prefRateAppKey ) );
        // Each click listener here returns false, so the preference's normal click handling still
        // runs after the event is logged.
        mRatePref.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener()
        {
             @Override
             public boolean onPreferenceClick( Preference preference )
             {
             MetricHelper.trackEvent("EVENT: ClicksRateMe");
                return false;
            }
        } );
        
        Preference mLicensePref = findPreference( getResources().getString( R.string.prefLicenseKey ) );
        mLicensePref.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener()
        {
             @Override
             public boolean onPreferenceClick( Preference preference )
             {
             MetricHelper.trackEvent("EVENT: ClicksLicenseAgreement");
                return false;
            }
        } );
        
        Preference notificationEnabledPref = findPreference( getResources().getString( R.string.prefNotificationsEnabledKey ) );
        notificationEnabledPref.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener()
        {

            @Override
            public boolean onPreferenceChange( Preference preference, Object newValue )
            {
               // Logs the new value as a string, for example "true" or "false" for a checkbox.
               // Returning true lets it be saved.
               MetricHelper.trackEvent("EVENT: ClicksPrefNotifications", newValue.toString());
                return true;
            }
        } );
        
    }
    
    /**
     * Show current version of app on the right of the preference {@link R.string#prefVersionKey}, and show the dev team
     * dialog if preference is clicked.
     */
    private void setupVersionPreference()
    {
        Preference versionPref = findPreference( getResources().getString( R.string.prefVersionKey ) );

        try
        {
            // The app's versionName from the package manager is shown as the summary. If the
            // package lookup fails, the summary from the XML is left unchanged.
            PackageInfo pInfo = getPackageManager().getPackageInfo( getPackageName(), 0 );
            String version = pInfo.versionName;

            versionPref.setSummary( version );
        }
        catch ( PackageManager.NameNotFoundException e )
        {
        }

        versionPref.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener()
        {

            @Override
            public boolean onPreferenceClick( Preference preference )
            {

                // The layout is inflated with a null parent because the dialog provides the
                // container through setView.
                View v = getLayoutInflater().inflate( R.layout.dialog_dev_team, null );

                new AlertDialog.Builder( MainPreferenceActivity.this ).setTitle( "Engadget Dev Team" ).setView( v )
                        .setCancelable( true ).setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick( DialogInterface dialog, int which )
                            {
                                dialog.dismiss();
                            }
                        } ).show();

                // Returning true marks the click as handled, so only this dialog appears.
                return true;
            }
        } );
    }

    private void setupTextAppearance()
    {
        Preference textApperence = findPreference( getResources().getString( R.string.prefHeaderTextapptitle ) );

        textApperence.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener()
        {

            @Override
            public boolean onPreferenceClick( Preference preference )
            {

                return true;
            }
        } );
    }

    @SuppressWarnings("deprecation")
    private void setListPreferenceSummaryListener( int listPreferenceKey )
    {
        // The initial summary is the entry that matches the current value. When no entry matches,
        // getEntry() returns null, "".equals(null) is false, and the summary is cleared to null.
        final ListPreference listPreference = (ListPreference) findPreference( getResources().getString( listPreferenceKey ) );
        CharSequence entry = listPreference.getEntry();
        if ( !"".equals( entry ) )
        {
            listPreference.setSummary( entry );
        }
        listPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange( final Preference preference, final Object newValue )
            {
                preference.setSummary( ( (ListPreference) preference ).getEntry() );
                // true lets ListPreference save newValue. The start-edition branch sets false so
                // that saving happens only through the confirmation dialog below.
                boolean result = true;
                if ( preference.getKey().equals( getResources().getString( R.string.prefLanguageKey ) ) )
                {
                }
                if ( preference.getKey().equals( getResources().getString( R.string.prefAutoDownloadNetworkKey ) ) )
                {
                }
                if ( preference.getKey().equals( getString( R.string.prefEditionAtStartKey ) ) )
                {
                    result = false;
                    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( MainPreferenceActivity.this );
                   
                    
                    // The new value is compared case-insensitively with the stored edition.
                    // Picking the edition already stored only shows an informational dialog and
                    // changes nothing.
                    if ( newValue.toString().equalsIgnoreCase( prefs.getString( getString( R.string.prefEditionAtStartKey ),
                            getString( R.string.prefEditionAtStartDefault ) ) ) )
                    {	// Current selected edition
                        
                        new AlertDialog.Builder( MainPreferenceActivity.this )
                                .setTitle( R.string.dialog_edition_cannot_change_to_selected_title )
                                .setMessage( R.string.dialog_edition_cannot_change_to_selected_message )
                                .setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener()
                                {
                                    public void onClick( DialogInterface dialog, int whichButton )
                                    {
                                    }
                                } ).setCancelable( true ).show();
                    }
                    else
                    {
                        new AlertDialog.Builder( MainPreferenceActivity.this )
                                .setTitle( R.string.dialog_edition_changed_title )
                                .setMessage( R.string.dialog_edition_changed_message )
                                .setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener()
                                {
                                	 public void onClick( DialogInterface dialog, int whichButton )
                                     {
                                		 // A metric event is logged when the new id matches the
                                		 // zero or one string resource. Any other id logs nothing
                                		 // here.
                                		 if (newValue.toString().equalsIgnoreCase(getString(R.string.zero)))
                 					        {
                 					            MetricHelper.trackEvent("EVENT: TurnsOffUKAsDefaultContentOnStartUp");
                 					        }
                 					        if (newValue.toString().equalsIgnoreCase(getString(R.string.one)))
                 					        {
                 					            MetricHelper.trackEvent("EVENT: SelectsUKAsDefaultContentOnStartUp");
                 					        }
                                            // commit() writes synchronously, so the new edition is
                                            // on disk before System.exit below ends the process.
                                            // apply() gives no such guarantee.
                                            prefs.edit()
                                                    .putString( preference.getKey(), newValue.toString() )
                                                    .commit();
                                            
                                            // delete the non-favourite articles
                                            String selection = "favouritearticle != ? AND notification_time <= ? ";
                                            // Deletes every article row whose favouritearticle is
                                            // not "1" and whose notification_time is at most 0.
                                            // Favourites and rows with a positive notification
                                            // time are kept.
                                            String[] selectionArgs = {"1", "0"};
            	                    		getContentResolver().delete(ArticleTableColumns.CONTENT_URI, selection, selectionArgs);
            	                    		
            	                    		// Restart the app so the newly selected edition is loaded
            	                      		Intent mStartActivity = new Intent(MainPreferenceActivity.this, EngadgetActivity.class );
            	                            // makeRestartActivityTask builds an intent that clears
            	                            // the existing task and starts EngadgetActivity as its
            	                            // new root.
            	                            Intent restartIntent = Intent.makeRestartActivityTask( mStartActivity.getComponent() );
            	                            int mPendingIntentId = 123456;
            	                            // FLAG_CANCEL_CURRENT replaces any earlier
            	                            // PendingIntent with the same request code, so only
            	                            // the latest restart stays scheduled.
            	                            PendingIntent mPendingIntent = PendingIntent.getActivity( MainPreferenceActivity.this, mPendingIntentId, 
            	                                                                                        restartIntent, PendingIntent.FLAG_CANCEL_CURRENT );
            	                            AlarmManager mgr = (AlarmManager)MainPreferenceActivity.this.getSystemService(Context.ALARM_SERVICE);
            	                            // An RTC alarm set 100 ms from now relaunches the app.
            	                            // It is scheduled before the process exits so that it
            	                            // survives the exit.
            	                            mgr.set(AlarmManager.RTC, System.currentTimeMillis()+100, mPendingIntent);
            	                            // Ends the process at once. The relaunched app then
            	                            // starts from scratch with the newly saved edition.
            	                            System.exit(0);
                                     }
                                })
                                .setNegativeButton( android.R.string.cancel, new DialogInterface.OnClickListener()
                                {

                                    @Override
                                    public void onClick( DialogInterface dialog, int which )
                                    {
                                        // Do Nothing, dialog handles dismiss
                                    }
                                } ).setCancelable( true ).show();
                    }
                }
                // false for any start-edition change, including a cancelled dialog, so the list
                // keeps its old value unless the confirm path saved a new one.
                return result;
            }
        } );
    }
    
    private void setupResetHelpPreference()
    {
        Preference prefResetHelp = findPreference( getResources().getString( R.string.prefResetHelpKey ) );
        prefResetHelp.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick( Preference preference )
            {
                MetricHelper.trackEvent("EVENT: ClicksResetHelpTips");
                
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() );
                boolean def = getResources().getBoolean( R.bool.prefHelpDefault );
                
                SharedPreferences.Editor editor = prefs.edit();
                
                for ( int key : helpPrefKeys )
                {
                    editor.putBoolean( getResources().getString( key ), def );
                }
                editor.apply();
                Toast.makeText( MainPreferenceActivity.this, getResources().getString( R.string.prefResetHelpConfirmation ), Toast.LENGTH_SHORT ).show();
                return true;
            }
        } );
        
    }
}
