/*
 * Shortens a link and then opens the system share chooser with it. startSharing stores the subject
 * and starts a background task that asks a shortening web service for a short form of the URL.
 * When the task finishes, onPostExecute hands the result to continueSharing, which builds a
 * plain-text send intent. The ShareInterface shows a wait indicator before the request and closes
 * it afterwards. continueSharing reads the stored subject, so startSharing must run first.
 */
package com.garrobex.mobile.engadget.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.garrobex.mobile.engadget.interfaces.ShareInterface;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class Share extends Activity {
	ShareInterface act;
	String subject;
	String summary;

	DialogInterface.OnClickListener networkListener = new DialogInterface.OnClickListener() { 
		public void onClick(DialogInterface dialog, int whichButton) 
		{
			dialog.cancel();
		}
	};

	public Share(ShareInterface act) {
		this.act = act;
	}
	
	public void startSharing(String s, String ss, String url){
		subject = s;
		summary = ss;
		new LoadFeedTask(this).execute(url);
	}
	
	/**
	 * This runs on the UI thread. The text is the short link, or the original URL if shortening
	 * failed. The subject is the one from the last startSharing call.
	 */
	public void continueSharing(String shortUrl){
		Intent sendMailIntent = new Intent(android.content.Intent.ACTION_SEND);
		sendMailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		sendMailIntent.putExtra(android.content.Intent.EXTRA_TEXT, shortUrl);
		sendMailIntent.setType("text/plain");
		act.startActivity(Intent.createChooser(sendMailIntent, "Share / Email / SMS")); 
	}
	
	class LoadFeedTask extends AsyncTask<String, Void, String>     
	{
	    ProgressDialog dialog;
	    Share mainContext;
	 
	    public LoadFeedTask(Share mainContext)
	    {
	        this.mainContext = mainContext;
	    }
	 
	    /**
	     * Runs on the UI thread before doInBackground and shows the wait indicator that
	     * onPostExecute later closes.
	     */
	    protected void onPreExecute()   
	    {
	    	act.showShareWait();
	    }
	 
	    /**
	     * On a protocol or I/O error the original URL is returned, so the share still opens with a
	     * link. Only urls[0] is used.
	     */
	    protected String doInBackground(String...urls)
	    {
	        String response = "";
	        // Create Apache HttpClient
	        HttpClient httpclient = new DefaultHttpClient();
	        // HttpGet connect to web service
	        HttpGet httpget = new HttpGet("http://tinyurl.com/api-create.php?url="+Uri.encode(urls[0]));
	        httpget.addHeader("deviceId", "!@#$");
	 
	        ResponseHandler responseHandler = new BasicResponseHandler();
			try {
				// BasicResponseHandler returns the body as a string and throws on a non-2xx
				// status. Its HttpResponseException is a ClientProtocolException, so a bad status
				// also falls back to the long URL.
				response = (String)httpclient.execute(httpget, responseHandler);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				response = urls[0];
			} catch (IOException e) {
				e.printStackTrace();
				response = urls[0];
			}
	       
	        // This runs after both the success path and the fallback path, releasing the client's
	        // connections before the result is returned.
	        httpclient.getConnectionManager().shutdown();
	        return response;
	    }
	 
	    protected void onPostExecute(String result)
	    {
	    	// The chooser is opened before the wait indicator closes; both steps run on the UI
	    	// thread.
	    	mainContext.continueSharing(result);
	    	act.closeShareWait();
	    }
	}

	
	public void callWebService(String string){
		
	}
	
}
