package com.yahoo.mobile.client.yapps.db;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;

import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.Util;

/**
 * Keeps the last delivered cursor in mCursor and closes a cursor once a different one replaces it.
 * Subclasses supply the query through loadCursor.
 */
public abstract class AbstractAsyncTaskCursorLoader extends AsyncTaskLoader<Cursor> {
	
	private Cursor mCursor = null;


	protected String getLogTag() {
		return TAG;
	}
	
	public AbstractAsyncTaskCursorLoader(Context context) { 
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
			oldCursor = mCursor;
			if (Util.isValid(cursor)) {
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
			// Closes the previous cursor only when mCursor no longer holds it, so
			// redelivering the held cursor from onStartLoading keeps it open.
			if (Util.isValid(oldCursor) && oldCursor != mCursor) {				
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

	/* Runs on the UI thread, when the load is cancelled */
	@Override
	protected boolean onCancelLoad() {
		// cancelLoad from onStopLoading reaches here; the held cursor stays open until the
		// loader is reset.
		return super.onCancelLoad();
	}

	/* Runs on the UI thread, with the result of a cancelled load */
	@Override
	public void onCanceled(Cursor cursor) {
		cleanUp(cursor);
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

	/**
	 * Closes only cursors that pass Util.isValid. Subclasses may override this to release more.
	 */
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
