package com.garrobex.gcm;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;
import android.webkit.URLUtil;

import com.garrobex.mobile.core.AndroidID;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for interacting with the push server's notification service.
 */
public final class CloudRegistrar
{
    final static class JSON
	{
	    public final static String	NETWORK		= "net";
	    public final static String	PACKAGE		= "appId";
	    public final static String	DEVICE_ID	= "uuid";
	    public final static String	REGISTRATION_ID	= "token";
	    public final static String	TAGS			= "tags";
	}

    /**
     * With null, useSandbox follows the app's debuggable flag. A value set by forceSandbox
     * overrides the flag.
     */
    public static Boolean sandboxOverride;
    private static final String TAG = CloudRegistrar.class.getSimpleName();
	private static final String NETWORK = "GCM";
	/**
	 * The network value sent is either "GCM" or "GCM_sandbox".
	 */
	private final static String SANDBOX = NETWORK + "_" + "sandbox";
	private static final String DEFAULTBASEURL = "https://push.example";
	private static String sBaseUrl = DEFAULTBASEURL;

    /**
     * Returns the base push registration url.
     *
     * @return by default {@link #DEFAULTBASEURL}
     */
    public static String getBaseUrl()
    {
        return sBaseUrl;
    }

    /**
     * Returns the full registration url.
     *
     * @return the base url followed by the register path
     */
    public static String getRegisterUrl()
    {
        return sBaseUrl + "/registrar/register";
    }

    /**
     * Returns the full unregistration url.
     *
     * @return the base url followed by the unregister path
     */
    public static String getUnregisterUrl()
    {
        return sBaseUrl + "/registrar/unregister";
    }

    /**
     * Registers this device on the push server.
     *
     * @param context
     * @param regId
     *        registration ID
     * @return the server's response, or null if the request failed
     */
    public static HttpResponse register(Context context, String regId)
    {
        CloudManager.trace();

        HttpResponse response = null;
        // A null context or id returns null without a request, and callers report null as
        // INVALID_RESPONSE.
        if(context != null && regId != null)
        {
            JSONObject json = new JSONObject();
            try
            {
                json.put(JSON.REGISTRATION_ID, regId);
                json.put(JSON.NETWORK, useSandbox(context) ? SANDBOX : NETWORK);
                json.put(JSON.PACKAGE, context.getPackageName());

                // Add tags if they exist
                String tags = context.getSharedPreferences(CloudManager.Prefs.FILE, Context.MODE_PRIVATE).getString(
                        CloudManager.Prefs.KEY_TAGS, null);
                if(tags != null)
                {
                    // Stored tags that are not a valid JSON array raise JSONException, so no
                    // request is sent and null is returned.
                    json.put(JSON.TAGS, new JSONArray(tags));
                }

                json.put(JSON.DEVICE_ID, AndroidID.getIdInfo(context).id);

                response = post(getRegisterUrl(), json);
            }
            catch(JSONException je)
            {
                je.printStackTrace();
            }
        }
        return response;
    }

    /**
     * Setups the base push registration url. An empty string restores the default; invalid URLs are ignored.
     *
     * @param url
     *        base url
     */
    public static void setBaseUrl(String url)
    {
        CloudManager.trace();
        // An empty string restores the default. A null or invalid URL leaves the current base
        // unchanged.
        if("".equals(url))
        {
            sBaseUrl = DEFAULTBASEURL;
        }
        else if(URLUtil.isValidUrl(url))
        {
            sBaseUrl = url;
        }
    }

    /**
     * Unregisters this device from the push server.
     *
     * @param context
     * @param regId
     *        registration ID
     * @return the server's response, or null if the request failed
     */
    public static HttpResponse unregister(Context context, String regId)
    {
        CloudManager.trace();
        HttpResponse response = null;
        if(context != null && regId != null)
        {
            JSONObject json = new JSONObject();
            try
            {
                json.put(JSON.REGISTRATION_ID, regId);
                json.put(JSON.PACKAGE, context.getPackageName());

                response = post(getUnregisterUrl(), json);
            }
            catch(JSONException je)
            {
                je.printStackTrace();
            }
        }
        return response;
    }

    private static boolean useSandbox(Context context){
    	boolean result;

		if(sandboxOverride == null){
    	   // A debuggable build posts to the sandbox network.
    	   int isDebuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
    	   result = isDebuggable != 0;
		}
		else {
		   result = sandboxOverride;
		}

    	return result;
    }

    private static HttpResponse post(String url, JSONObject json)
    {
        HttpResponse result = null;
        if(json != null)
        {
            HttpClient client = new DefaultHttpClient();
            // Only the connect timeout is set, at 10000 ms; everything else uses the client
            // defaults.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
            try
            {
                StringEntity stringEntity = new StringEntity(json.toString());
                stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json; charset=UTF-8"));
                // Create a custom posting request
                HttpPost post = new HttpPost(url);
                post.setEntity(stringEntity);

                // The response is returned whatever its status. Only the exceptions below produce
                // null.
                result = client.execute(post);
            }
            catch(UnsupportedEncodingException uee)
            {
                Log.e(TAG, uee.getMessage());
            }
            catch(ClientProtocolException cpe)
            {
                Log.e(TAG, cpe.getMessage());
            }
            catch(IOException ie)
            {
                Log.e(TAG, ie.getMessage());
            }
        }
        return result;
    }

    /**
     * Private constructor to prevent instantiation.
     */
    private CloudRegistrar()
    {
    }
}
