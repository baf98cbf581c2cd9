package com.garrobex.mobile.engadget.podcast;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.engadget.Engadget;

import java.io.IOException;

/**
 * Owns the single MediaPlayer. Every wrapper method tolerates it being null.
 */
public class AudioPlayerBackgroundService extends Service {

  private String INCOMING_CALL_ACTION = "android.intent.action.PHONE_STATE";
  /**
   * Static, so startService and stopService can skip redundant requests.
   */
  private static boolean sStarted;
  private IBinder mBinder = new LocalBinder();
  private MediaPlayer mMediaPlayer;
  private boolean mIncomingCallReceiverRegistered = false;
  private String mAudioFileName;
  private final Handler mHandler = new Handler();

  @Override
  public void onCreate() {

    super.onCreate();
    // Guard so the player and the receiver are created only once per service instance.
    if (mMediaPlayer == null) {
      mMediaPlayer = new MediaPlayer();

       IntentFilter intentToReceiveFilter = new IntentFilter();
       intentToReceiveFilter.addAction(INCOMING_CALL_ACTION);
      
       // Receiver callbacks are delivered on mHandler's thread.
       registerReceiver(mIncomingCallReceiver, intentToReceiveFilter, null, mHandler);
       mIncomingCallReceiverRegistered = true;
      
       try {
         mMediaPlayer.setDataSource("");
       }
       catch (IllegalArgumentException | IllegalStateException | IOException e) {
         // ignored, the data source is empty
       }
    }
  }

  @Override
  public void onStart(Intent intent, int startId) {

    super.onStart(intent, startId);

    // The static reference is set here, not in onCreate, so callers must wait for onStart.
    Engadget.sAudioPlayerBackgroundService = this;
    sStarted = true;
  }

  @Override
  public void onDestroy() {

    // Cleared first so a later startService call starts the service again.
    sStarted = false;

    //Unregister the broadcast receiver
    if (mIncomingCallReceiverRegistered) {
      unregisterReceiver(mIncomingCallReceiver);
      mIncomingCallReceiverRegistered = false;
    }

    super.onDestroy();
  }

  @Override
  public void onLowMemory() {

    super.onLowMemory();
  }

  /**
   * Uses the application context held in Engadget.sContext. Does nothing while the service is
   * running.
   */
  public static void startService() {
    if (!sStarted) {
      Engadget.sContext.startService(new Intent(Engadget.sContext, AudioPlayerBackgroundService.class));
    }
  }

  public static void stopService() {

    if (sStarted) {
      Engadget.sContext.stopService(new Intent(Engadget.sContext, AudioPlayerBackgroundService.class));
    }
  }

  public class LocalBinder extends Binder {
    public AudioPlayerBackgroundService getService() {
      return AudioPlayerBackgroundService.this;
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    return mBinder;
  }
  
  // Pauses playback when a phone state broadcast arrives, e.g. an incoming call
  BroadcastReceiver mIncomingCallReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        
        String action = intent.getAction();
        // if incoming call pass the message to pause the players
        if (!StringUtil.isNullOrEmpty(action) && action.equals(INCOMING_CALL_ACTION)) {
          if (Engadget.sAudioPlayerBackgroundService.isMediaPlayerPlaying()) {
            pause();
          }
        }
    }
  };
  
  public void setAudioFileName(String audioFileName) {
    mAudioFileName = audioFileName;
  }

  public String getAudioFileName() {
    return mAudioFileName;
  }

  public boolean isMediaPlayerPlaying() {
    return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
  }

  public void seekTo(int progress) {
    if (mMediaPlayer != null)
      mMediaPlayer.seekTo(progress);
  }

  public int getDuration() {
    return mMediaPlayer != null ? mMediaPlayer.getDuration() : 0;
  }

  public int getCurrentPosition() {
    return mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : 0;
  }

  public void setOnPreparedListener(MediaPlayer.OnPreparedListener mediaPlayerOnPreparedListener) {
    if (mMediaPlayer != null)
      mMediaPlayer.setOnPreparedListener(mediaPlayerOnPreparedListener);
  }

  public void reset() {
    if (mMediaPlayer != null)
      mMediaPlayer.reset();
  }

  public void setDataSource(String audioFile) throws IllegalArgumentException, IllegalStateException, IOException {
    // A null or empty path is ignored without error, so the player keeps whatever state reset
    // left.
    if (mMediaPlayer != null && !StringUtil.isNullOrEmpty(audioFile)) {
      mMediaPlayer.setDataSource(audioFile);
    }
  }

  public void prepare() throws IllegalStateException, IOException {
    if (mMediaPlayer != null)
      mMediaPlayer.prepare();
  }

  public void stop() {
    if (mMediaPlayer != null)
      mMediaPlayer.stop();
  }

  public void start() {
    if (mMediaPlayer != null)
      mMediaPlayer.start();
  }

  public void pause() {
    if (mMediaPlayer != null)
      mMediaPlayer.pause();
  }

}
