/*
 * Shows the licence text from the eula.txt asset in a dialog and records acceptance in a private
 * preferences file. show opens the accept/refuse dialog until the accepted flag is stored,
 * returning false while the user still has to answer and true once accepted; refusing or
 * cancelling finishes the activity. display shows the same text with a single close button and
 * reads or writes no preference.
 */
package com.garrobex.mobile.engadget.eula;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garrobex.mobile.engadget.R;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

public class Eula {
	private static final String PREFERENCE_EULA_ACCEPTED = "eula.accepted";
	
	private static final String PREFERENCES_EULA = "engadget.eula";

	private static final String ASSET_EULA = "eula.txt";
	
	public interface OnEulaAgreedTo {
		void onEulaAgreedTo();
	}
	
	public static boolean show( final Activity activity ) 
	{
		final View view = LayoutInflater.from( activity ).inflate( R.layout.eula_dialog_layout, null );
		TextView eulaView = (TextView) view.findViewById( R.id.message );

		final SharedPreferences preferences = activity.getSharedPreferences( PREFERENCES_EULA, Activity.MODE_PRIVATE );
		// A missing flag counts as not accepted, so on first run the dialog is shown.
		if( !preferences.getBoolean( PREFERENCE_EULA_ACCEPTED, false ) ) {
			AlertDialog.Builder builder = new AlertDialog.Builder( activity );
			builder.setTitle( R.string.eula_title );
			builder.setCancelable( true );
			builder.setPositiveButton( R.string.eula_accept, 
					new DialogInterface.OnClickListener() {
						public void onClick( DialogInterface dialog, int which ) {
							// The flag is stored before the callback, so onEulaAgreedTo runs with
							// the licence already recorded; an activity that does not implement
							// OnEulaAgreedTo only sees the dialog close.
							accept( preferences );
							if (activity instanceof OnEulaAgreedTo) {
								( (OnEulaAgreedTo) activity ).onEulaAgreedTo();
							}
						}
					} 
			);
			builder.setNegativeButton( R.string.eula_refuse, 
					new DialogInterface.OnClickListener() {
						public void onClick( DialogInterface dialog, int which ) {
							refuse( activity );
						}
					} 
			);
			// Because the dialog is cancelable, backing out of it is treated like refusing.
			builder.setOnCancelListener( 
					new DialogInterface.OnCancelListener() {
						public void onCancel( DialogInterface dialog ) {
							refuse( activity );
						}
					} 
			);
			builder.setView( view );
			eulaView.setText( readEula( activity ) );
			builder.create().show();
			// False means not yet accepted; the answer arrives later through the button listeners.
			return false;
		}
		return true;
	}
	
	public static boolean display(final Activity activity)
	{
		final View view = LayoutInflater.from(activity).inflate(
				R.layout.eula_dialog_layout, null);
		TextView eulaView = (TextView) view.findViewById(R.id.message);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.eula_title);
		builder.setCancelable(true);

		builder.setNeutralButton(R.string.eula_close, null);

		builder.setView(view);
		eulaView.setText(readEula(activity));
		builder.create().show();
		return true;
	}
	
	private static void accept( SharedPreferences preferences ) {
		// commit writes synchronously, so the flag is saved before the agreement callback runs.
		preferences.edit().putBoolean( PREFERENCE_EULA_ACCEPTED, true ).commit();
	}
	
	private static void refuse( Activity activity ) {
		activity.finish();
	}
	
	private static CharSequence readEula( Activity activity ) {
		BufferedReader in = null;
		try {
			in = new BufferedReader( new InputStreamReader( activity.getAssets().open( ASSET_EULA ), "UTF-8" ) );
			String line;
			StringBuilder builder = new StringBuilder();
			while( ( line = in.readLine() ) != null) {
				// readLine strips line ends, so each line is rejoined with '\n', the last one
				// included.
				builder.append( line ).append( '\n' );
			}
			return builder;
		} catch( IOException e ) {
			// An unreadable asset gives an empty dialog body; finally still closes the reader.
			return "";
		} finally {
			closeStream( in );
		}
	}

	/**
	 * Closes the specified stream.
	 * 
	 * @param stream The stream to close.
	 */
	private static void closeStream( Closeable stream ) {
		if( stream != null ) {
			try {
				stream.close();
			} catch( IOException e ) {
				// Ignore
			}
		}
	}
}
