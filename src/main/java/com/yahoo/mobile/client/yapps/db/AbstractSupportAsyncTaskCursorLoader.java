package com.yahoo.mobile.client.yapps.db;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.Util;

/**
 * Keeps the last delivered cursor in mCursor and closes a cursor once a different one replaces it.
 * Subclasses supply the query through loadCursor.
 */
public abstract class AbstractSupportAsyncTaskCursorLoader extends AsyncTaskLoader<Cursor> {
	
	private Cursor mCursor = null;


	protected String getLogTag() {
		return TAG;
	}
	
	public AbstractSupportAsyncTaskCursorLoader(Context context) { 
		super(context); 	
	}
	
	/* Runs on a worker thread */
	@Override
	public Cursor loadInBackground() { 
		Cursor cursor = loadCursor();
		if (Util.isValid(cursor)) {
			// Ensure the cursor window is filled
	        cursor.getCount();
		}
		return cursor; 
	}

	@Override
	public void deliverResult(Cursor cursor) {
		Cursor oldCursor = null;
		try {
			// oldCursor is still null on this path, so the finally block closes nothing after a
			// reset.
			if (isReset()) {
	            // A result came in after the loader was reset; it is not needed.
	            if (Util.isValid(mCursor)) {
	            	// TODO: call close via a handler?
	            	mCursor = null;
	            }
	            if (Util.isValid(cursor)) {
	            	cursor.close();
	            }
	            if (Log.sLogLevel <= Log.VERBOSE) {
		            Log.v(TAG, "deliverResult:  reset");
	            }
	            return;
	        }
			if (Util.isValid(cursor)) {
				oldCursor = mCursor;
				mCursor = cursor;
		        if (isStarted()) {
		            if (Log.sLogLevel <= Log.VERBOSE) {
		            	Log.v(TAG, "deliverResult: deliver");
		            }
		            super.deliverResult(mCursor);
		        } else {
		        	if (Log.sLogLevel <= Log.VERBOSE) {
		        		Log.v(TAG, "deliverResult: not started");
		        	}
		        }		        
			}
		} finally {
			// Closes the previous cursor only when it differs from the incoming one, so
			// redelivering the held cursor from onStartLoading keeps it open.
			if (Util.isValid(oldCursor) && oldCursor != cursor) {				
				oldCursor.close();
			} 
		}
	}

	/* Runs on the UI thread */
	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		// Hands the cached cursor to a restarted client straight away, before any new query
		// finishes.
		if (mCursor != null) {
			deliverResult(mCursor);
		}
	    // Handle if the content has changed
	    if (takeContentChanged() || mCursor == null) {
        	// A new query runs when the content changed or nothing is cached yet.
        	if (Log.sLogLevel <= Log.VERBOSE) {
        		Log.v(TAG, "onStartLoading: forceLoad() called." );	
        	}
	        forceLoad();
	    } 
	}

	/* Runs on the UI thread */
	@Override
	protected void onStopLoading() {
		super.onStopLoading();
	    // Attempt to cancel the current load task if possible.
	    cancelLoad();
	}

	/* Runs on the UI thread, only if this load has been canceled for any reason */
	@Override
	public void onCanceled(Cursor data) {
		// A cancelled result is never delivered, so it is closed here and mCursor is left
		// untouched.
		if (Util.isValid(data)) {
			data.close();
		}
	}

	/* Runs on the UI thread */
	@Override
	protected void onReset() {
		super.onReset();
	    // Ensure the loader is stopped
	    onStopLoading();
	    cleanUp(mCursor);
	    mCursor = null;
	}

	protected void cleanUp(Cursor cursor) {
		if (Util.isValid(cursor)) {
			// TODO: unregisterContentObserver?
			cursor.close();
		}
	}
	
	/* Runs on worker thread, only query */
	protected abstract Cursor loadCursor();
	
	private static final String TAG = "AbstractAsyncTaskCursorLoader";	
}
