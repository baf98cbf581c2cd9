/*
 * Plays a video whose address arrives in the "video_url" intent extra, choosing a path by the text
 * of that address. Viddler links go straight to setUpVideo. 5min, Instagram and Vine addresses are
 * first resolved to a stream URL by an AsyncTask whose onPostExecute calls setUpVideo. YouTube and
 * every other address are handed to another activity, and this one finishes. setUpVideo attaches
 * the listeners, and onPrepared starts playback at mCurrentPosition, which onPause saves, the
 * retained instance carries across configuration changes and onRestart seeks back to; completion
 * finishes the activity and errors show a dialog whose OK does the same.
 */
package com.garrobex.mobile.engadget.ui.media;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.garrobex.mobile.core.logging.Logger;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.metrics.MetricHelper;
import com.garrobex.mobile.engadget.metrics.MetricsCloudApplication;
import com.garrobex.mobile.engadget.model.ViddlerVideo;
import com.garrobex.mobile.engadget.utils.Connectivity;
import com.garrobex.mobile.engadget.utils.UtilityMethods;
import com.garrobex.mobile.fiveminlibrary.model.FiveMinVideo;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity to handle video playing.
 *
 * Contains a layout with a progress indicator and a video view on which the video is played.
 *
 */

public class VideoActivity extends AppCompatActivity {

    /**
     * Tag for the android.util.Log calls; the background tasks report failures through Logger
     * instead.
     */
    private static final String TAG = "Engaget - VideoActivity";
    private ProgressBar mProgressLoading;

    private VideoView mVideoView;
    private String mVideoUrl;
    /**
     * Duration in seconds; zero means unknown, and onPrepared then reads it from the loaded
     * player.
     */
    private double mVideoDuration = 0.0;
    /**
     * Set in onPrepared and read only by onPreparedListenerStartImmediately to attach the display.
     */
    private SurfaceHolder mSurfaceHolder;
    /**
     * The raw address from the intent; initVideo's hand-off branch forwards this field rather than
     * its parameter, which holds the same value when called from onCreate.
     */
    private String currentVideoURL;
    /**
     * Playback position in milliseconds, as returned by VideoView.getCurrentPosition. Written by
     * onPause and by the retained value read in onCreate, consumed by onPrepared and onRestart.
     */
    private int mCurrentPosition = 0;

    /**
     * Holds the ViddlerVideo or FiveMinVideo built for the current source; the Instagram and Vine
     * paths leave it unchanged.
     */
    private Object mCurrentVideo;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.d(TAG, "Enter onCreate");
        setContentView(R.layout.video_view);

        mProgressLoading = (ProgressBar) findViewById(R.id.progressVideoLoading);

        mVideoView = (VideoView) findViewById(R.id.surface_view );
        
		// The key matches the extra this activity itself puts when forwarding to the YouTube and
		// web players.
		currentVideoURL = getIntent().getStringExtra("video_url");

        if (currentVideoURL == null) {
            tellUserOfError();
            finish();
        }
		else {
	        
	        initVideo(currentVideoURL); //initialize main video
		}

        // Read after initVideo, yet the value still reaches playback because onPrepared reads
        // mCurrentPosition only once the player has prepared, after onCreate returns.
        if (getLastCustomNonConfigurationInstance() != null) {
            mCurrentPosition = (Integer)getLastCustomNonConfigurationInstance();
        }
    }
    
    @Override
    protected void onStart() {
  	 super.onStart();
  	
   	  // The metrics session follows the activity lifecycle: start here, resume in onResume, pause
   	  // in onPause and stop in onStop.
   	  MetricsCloudApplication.start(this);
     
   }

   @Override
   protected void onResume() {
       super.onResume();
       
       MetricsCloudApplication.resume();

       // Reports the stream address last passed to setUpVideo, not the original intent address.
       MetricHelper.trackPageView("SCREEN: Video: " + mVideoUrl );  
   }
   
   @Override
   protected void onStop() {
       super.onStop();
       
       MetricsCloudApplication.stop(this);
   }
   
   
    /**
     * Initialize the video depending on its source: Viddler, 5min, Instagram or Vine videos are played here,
     * anything else is handed to the YouTube player or the web video activity.
     *
     * @param videoUri Video URI to play
     */
    private void initVideo(String videoUri) {

        // If it's a Viddler link
    		
        if (videoUri.startsWith("http://www.viddler.com")) {
        	
            // Instantiate a fake Viddler video object and fill-in necessary info to play it
            ViddlerVideo viddler = new ViddlerVideo();
            // Seconds since the epoch by integer division, so 5,500 ms becomes 5.
            viddler.setUploadTime(System.currentTimeMillis() / 1000);
            viddler.setPublishTime(System.currentTimeMillis() / 1000);
            viddler.setVideoSource(videoUri);
            // A non-zero length means onPrepared keeps 100 instead of reading the real duration
            // from the player.
            viddler.setLength(100);

            mCurrentVideo = viddler;
            setUpViddlerVideo((ViddlerVideo)mCurrentVideo);
        
        } // Check if it's a 5min video
        else if (videoUri.indexOf("on.garrobex.com/video") != -1) {
        	
        	// The spinner stays visible until onPostExecute, or for a valid id the prepared or
        	// error callback, hides it.
        	showLoading();
        	// An id that is null or empty fails at once, before any network call.
        	String fiveMinVideoId = UtilityMethods.extractFiveMinVideoId(videoUri);
            if (fiveMinVideoId != null && !fiveMinVideoId.isEmpty()) {
                // The info.json response is parsed by FetchFiveMinVideoURL for the first item's
                // videoUrl.
                final String fiveMinUrl = "http://api.5min.com/video/" + fiveMinVideoId + "/info.json?sid=YOUR_SID&skey=YOUR_SKEY";
                FetchFiveMinVideoURL task = new FetchFiveMinVideoURL();
                task.execute(fiveMinUrl);

            } else {
            	tellUserOfError();
    		}
        	
        } // check if it is instagram
        else if (videoUri.indexOf("instagram.com") != -1) {

            showLoading();
            ParseInstagram15MinVideoURL task = new ParseInstagram15MinVideoURL();
            task.execute(videoUri);

        } // check if it is vine
        else if (videoUri.indexOf("vine.co") != -1) {

            showLoading();
            ParseVineVideoURL task = new ParseVineVideoURL();
            task.execute(videoUri);

        }else {  // it's not a video we can currently embed, use webview to load it
    		
    		//if its a youtube video, call activity to play
    		if (currentVideoURL.indexOf("youtube.com") != -1) {
    			Intent webViewIntent = new Intent(VideoActivity.this, YoutubePlayerActivity.class);
                webViewIntent.putExtra("video_url", currentVideoURL );
                startActivity(webViewIntent);
    		}else {  //other site streams
    			Intent webViewIntent = new Intent(VideoActivity.this, VideoWebActivity.class);
                webViewIntent.putExtra("video_url", currentVideoURL );
                startActivity(webViewIntent);
    		}
           
    		finish();
        }
    }




    @Override
    public Object onRetainCustomNonConfigurationInstance() {

        int currentPosition = mCurrentPosition;

        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
            currentPosition = mVideoView.getCurrentPosition();
        }

        // Boxed as an Integer and cast back in onCreate. A video that was paused rather than
        // playing keeps the position saved in onPause across the configuration change.
        return currentPosition;
    }

    @Override
    public void onPause() {
    	    	
        super.onPause();
        
        MetricsCloudApplication.pause();
        
        // Saving the position here lets both onRestart and the retained instance resume from the
        // same spot.
        if (mVideoView != null) {
            mVideoView.pause();
            mCurrentPosition = mVideoView.getCurrentPosition();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();

        // Only a stopped player is reopened; resume prepares the video again, and onPrepared then
        // restarts it at mCurrentPosition.
        if (mVideoView != null && !mVideoView.isPlaying()) {
            mVideoView.seekTo(mCurrentPosition);
            mVideoView.resume();
        }
    }

    @Override
    public void onDestroy() {
       

        super.onDestroy();
        
        // stopPlayback releases the player; clearing mVideoView afterwards is what each task's
        // onPostExecute checks to drop results that arrive late.
        if (mVideoView.isPlaying())
        	mVideoView.stopPlayback();
        
        mVideoView = null;
        
    }

    private void setUpViddlerVideo(ViddlerVideo video) {
        setUpVideo(video.getVideoSource(), video.getLength());
    }

    private void setUpFiveMinVideo(FiveMinVideo video) {
        setUpVideo(video.getVideoUrl(), video.getDuration());
    }

    /**
     * Called once a direct stream address is known, from initVideo for Viddler and from each
     * task's onPostExecute. Setting the URI begins preparation, and the three listeners attached
     * here decide what happens next: prepared starts playback, error shows the dialog, completion
     * finishes.
     */
    private void setUpVideo(String videoUrl, double videoDuration) {

        Log.d(TAG, "Enter set up video " + videoUrl);
        showLoading();

        mVideoUrl = videoUrl;

        // videoDuration may be 0, but the video can still play
        mVideoDuration = videoDuration;
        Log.d(TAG, "Got video duration " + mVideoDuration);

        mVideoView.setVideoURI(Uri.parse(mVideoUrl));
        // A new MediaController on each call supplies the on-screen playback controls.
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.requestFocus();

        mVideoView.setOnPreparedListener(onPreparedListener);
        mVideoView.setOnErrorListener(onErrorListener);
        mVideoView.setOnCompletionListener(onCompletionListener);
    }

    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {

            Log.d(TAG, "Video " + mVideoUrl + " ready");

            // Integer division truncates before storing, so 95,500 ms becomes 95 s, held as 95.0.
            if (mVideoDuration == 0) {
                // if we have a 0 value for duration, get the duration from the loaded video source
                mVideoDuration = mediaPlayer.getDuration()/1000; // ms -> s
                Log.d(TAG, "Got real video duration " + mVideoDuration);
            }

            // The holder is kept so onPreparedListenerStartImmediately can bind the display to a
            // raw MediaPlayer.
            mSurfaceHolder = mVideoView.getHolder();
            // For a fresh launch mCurrentPosition is 0, so playback starts at the beginning.
            playMainVideo( mCurrentPosition);
        }
    };

    private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {

            hideLoading();

            if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                Log.e(TAG,
                        "Error with video playback. Unspecified media player error.");
            } else if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                Log.e(TAG, "Error with video playback. Media server died.");
            } else {
                Log.e(TAG, "Error with video playback.");
            }
            tellUserOfError();
            // Returning true marks the error as handled, so the player does not go on to call
            // onCompletionListener, which would finish the activity before the dialog is read.
            return true;
        }
    };

    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            Log.d(TAG, "Video finished");

            // Reaching the end of the video closes the player screen.
            finish();
        }
    };

    /**
     * Starts the raw MediaPlayer on the saved holder, then also calls playMainVideo(0), whose
     * posted runnable does nothing if the view already reports playing.
     */
    private MediaPlayer.OnPreparedListener onPreparedListenerStartImmediately = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {

            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(mSurfaceHolder);
                mediaPlayer.start();
            }

            playMainVideo();
        }
    };

    /* Play the main video */
    public void playMainVideo() {
    	playMainVideo(0);
    }

    /**
     * Hides the spinner and, only when Connectivity reports the phone online, posts the start to
     * the main looper; offline, the activity finishes instead.
     */
    public void playMainVideo( final int finalPosition) {

        Log.d(TAG, "Starting main video");

        hideLoading();

        if(Connectivity.isPhoneOnlineToast(VideoActivity.this) == true) {
            Handler handler = new Handler(getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The guard skips a second start on a view that is already playing, and skips
                    // a view that onDestroy has cleared.
                    if (mVideoView != null && !mVideoView.isPlaying()) {
                        mVideoView.setVisibility(View.VISIBLE);
                        mVideoView.start();

                        // The seek follows start, so playback begins and then jumps to
                        // finalPosition in milliseconds; 0 keeps it at the beginning.
                        mVideoView.seekTo(finalPosition);
                    }
                }
            });
        }
        else {
            finish();
        }
    }

    /**
     * Sets landscape orientation for phones and sensor-based orientation otherwise.
     *
     * @param bPhone true if the device is a phone
     */
    public void setScreenOrientation(boolean bPhone) {
        if (bPhone) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    /**
     * Display an error dialog to the user
     */
    private void tellUserOfError() {

        Log.d(TAG, "Entering  tellUserOfError");

        // Not cancelable, so back cannot dismiss it; the only way out is OK, which finishes the
        // activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(VideoActivity.this);
        builder.setTitle(R.string.toast_video_cannot_play_dialog_title);
        builder.setMessage(getString(R.string.toast_video_cannot_play));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                VideoActivity.this.finish();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * These helpers switch between VISIBLE and GONE, so the hidden bar takes no layout space.
     */
    protected void showLoading() {
        mProgressLoading.setVisibility(View.VISIBLE);
    }

    protected void hideLoading() {
        mProgressLoading.setVisibility(View.GONE);
    }

    /**
     * Resolves a 5min info.json address to a playable video URL off the main thread.
     */
    class FetchFiveMinVideoURL extends AsyncTask<String, Integer, String> {

        // Do the long-running work in here
        protected String doInBackground(String... params) {

            String urlStr = params[0];

            InputStream is = null;
            String result = "";
            String fiveMinUrl = null;

            try {
                // Any failure, such as a malformed URL or an I/O error, falls into the outer catch
                // and leaves fiveMinUrl null.
                URL url = new URL(urlStr);
                is = url.openConnection().getInputStream();
                result = UtilityMethods.convertStreamToString(is);

                if( result != null ) {
                    try {
                        JSONObject mainobj = new JSONObject(result);
                        if (mainobj != null) {

                            // Only the first element of items is read; an absent or empty array
                            // leaves fiveMinUrl null.
                            JSONArray arrobj = mainobj.optJSONArray("items");
                            if (arrobj != null) {
                                final int count = arrobj.length();
                                if(count > 0) {
                                    JSONObject obj = arrobj.optJSONObject(0);
                                    fiveMinUrl = obj.optString("videoUrl");
                                }
                            }
                        }
                    } catch (JSONException e) {
                        Logger.e("JSONException 4:" + e);
                    }
                }

            } catch (Exception e) {
                Logger.e("Exception:" + e.getMessage());
            }finally {
                // Close failures are swallowed so they cannot replace the result already computed.
                if(is != null){
                    try{
                        is.close();
                    }catch (Exception ex) {
                    }
                }
            }
            // Null on any network or parse failure. onPostExecute then hides the loading
            // indicator and shows the error dialog.
            return fiveMinUrl;
        }

        // This is called when doInBackground() is finished
        protected void onPostExecute(String result) {

            // After onDestroy the view is null and the result is dropped.
            if (mVideoView == null) return;

            if(result != null){
                FiveMinVideo video = new FiveMinVideo();
                video.setVideoUrl(result);
                // As on the Viddler path, a duration of 100 keeps onPrepared from reading the real
                // duration.
                video.setDuration(100);
                mCurrentVideo = video;
                setUpFiveMinVideo((FiveMinVideo)mCurrentVideo);
                hideLoading();

            } else {
                hideLoading();
                tellUserOfError();
            }
        }
    }

    /**
     * Scrapes a page for its og:video meta tag and returns the quoted URL inside it.
     */
    class ParseInstagram15MinVideoURL extends AsyncTask<String, Integer, String> {

        // Do the long-running work in here
        protected String doInBackground(String... params) {

            String urlStr = params[0];

            InputStream is = null;
            String result = "";
            String returnString = null;

            try {
                URL url = new URL(urlStr);
                is = url.openConnection().getInputStream();
                result = UtilityMethods.convertStreamToString(is);

                if (result != null) {

                    String instagramtag = "<meta property=\"og:video\"";
                    int startindex = result.indexOf(instagramtag);
                    if (startindex != -1) {

                        // If "/>" is missing, endindex is -1 and substring throws; the catch then
                        // leaves returnString null.
                        int endindex = result.indexOf("/>", startindex);
                        // With a tag like <meta property="og:video" content="X" />, the text after
                        // the tag name is ' content="X" ', and the next steps take the text
                        // between its first pair of quotes, giving X.
                        String tempString = result.substring(startindex + instagramtag.length(), endindex);

                        startindex = tempString.indexOf("\"") + 1;

                        endindex = tempString.indexOf("\"", startindex);
                        tempString = tempString.substring(startindex, endindex);
                        if ( tempString.startsWith("http") == false )
                            tempString = "https://" + tempString;

                        returnString = tempString;
                    }
                }
            } catch (Exception e) {
                Logger.e("Exception:" + e.getMessage());
            }finally {
                if(is != null){
                    try{
                        is.close();
                    }catch (Exception ex) {
                    }
                }
            }

            return returnString;
        }

        // This is called when doInBackground() is finished
        protected void onPostExecute(String result) {

            if (mVideoView == null) return;

            if (result != null) {
                // A duration of 0 makes onPrepared read the real duration from the loaded stream.
                setUpVideo(result, 0);
                hideLoading();
            } else {
                hideLoading();
                tellUserOfError();
            }
        }
    }

    /**
     * Scrapes a page for its first video element and returns the address in that element's src
     * attribute.
     */
    class ParseVineVideoURL extends AsyncTask<String, Integer, String> {

        protected String doInBackground(String... params) {

            String urlStr = params[0];

            InputStream is = null;
            String result = "";
            String returnString = null;

            try {
                URL url = new URL(urlStr);
                is = url.openConnection().getInputStream();
                result = UtilityMethods.convertStreamToString(is);

                if (result != null) {

                    String vinetag = "<video";
                    int startindex = result.indexOf(vinetag);
                    if (startindex != -1) {

                        // The slice runs from just after "<video" to the closing video tag, so
                        // nested source tags are searched too.
                        int endindex = result.indexOf("/video>", startindex);
                        String tempString = result.substring(startindex + vinetag.length(), endindex);

                        // Adding 5 skips the five characters of src=" so the slice starts at the
                        // first character of the URL.
                        startindex = tempString.indexOf("src=\"") + 5;

                        endindex = tempString.indexOf("\"", startindex);
                        tempString = tempString.substring(startindex, endindex);
                        if ( tempString.startsWith("http") == false )
                            tempString = "https://" + tempString;


                        returnString = tempString;
                    }
                }
            } catch (Exception e) {
                Logger.e("Exception:" + e.getMessage());
            }finally {
                if(is != null){
                    try{
                        is.close();
                    }catch (Exception ex) {
                    }
                }
            }

            return returnString;
        }

        // This is called when doInBackground() is finished
        protected void onPostExecute(String result) {

            // A result arriving after onDestroy is ignored, since the view it would play into is
            // gone.
            if (mVideoView == null) return;

            if (result != null) {
                setUpVideo(result, 0);
                hideLoading();

            } else {
                hideLoading();
                tellUserOfError();
            }
        }
    }
}
