/*
 * Runs the most-commented parse off the UI thread and hands the list back to the fragment, which
 * then redraws. A null parse result is turned into a message on the worker thread, and that
 * message is shown as a toast on the UI thread.
 */
package com.garrobex.mobile.engadget.mostcommented;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.garrobex.mobile.engadget.Engadget;
import com.garrobex.mobile.engadget.parser.MostCommentedParser;

import java.util.List;

class AsyncFragmentParse extends AsyncTask<Void, Void, List<CommentStoryData>> {
	
	public MostCommentedFragment main;
	// shown on the UI thread once parsing has finished
	private String errorMessage;

	public AsyncFragmentParse(MostCommentedFragment mainActivity) {
		this.main = mainActivity;
	}
	
	@Override
	protected List<CommentStoryData> doInBackground(Void... params) {
		MostCommentedParser parser = new MostCommentedParser();
		List<CommentStoryData> result = parser.parse();
		
		// Only a null result counts as a failure; the network check decides which message the user
		// sees.
		if(result == null){
			if(!((Engadget)Engadget.sContext).isNetworkAvailable()) {
				Log.e("Connection Error", "No Result");
				errorMessage = "Your device is not connected";
			} else {
				
				Log.e("Error", MostCommentedFragment.MOST_COMMENTED_NOT_AVAILABLE);
				errorMessage = MostCommentedFragment.MOST_COMMENTED_NOT_AVAILABLE;
			}
		}
		
		return result;
	}
	
	@Override
	protected void onPostExecute(List<CommentStoryData> result) {
		// The toast is skipped once the fragment is detached. Data is still assigned and update
		// still runs, even for null, so update can dismiss the progress dialog.
		if (errorMessage != null && main.getActivity() != null) {
			Toast.makeText(main.getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
		}
		main.data = result;
		main.update();
	}
	
}
