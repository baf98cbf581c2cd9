/*
 * Owns the single MediaPlayer behind podcast playback and publishes itself in
 * Engadget.sAudioPlayerBackgroundService when started, so AudioPlayer can call its null-checked
 * wrappers directly. Intents whose action carries the package prefix drive playPodcast,
 * resumePodcast, pausePodcast, stopPodcast and seekPodcast, which keep mPodcastState in step. Each
 * state change is broadcast within the app, and while playing a handler loop sends position and
 * duration to the latest Messenger every second. Audio focus loss and phone-state broadcasts pause
 * or duck playback.
 */
package com.garrobex.mobile.engadget.podcast;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.engadget.Engadget;
import com.garrobex.mobile.engadget.audio.AudioFocusHelper;
import com.garrobex.mobile.engadget.audio.PodcastFocusable;

import java.io.IOException;

public class AudioPlayerBackgroundService extends Service implements PodcastFocusable {

  private String INCOMING_CALL_ACTION = "android.intent.action.PHONE_STATE";
  /**
   * Set in onStart and cleared in onDestroy; startService and stopService check it before sending
   * a request.
   */
  private static boolean sStarted;
  private IBinder mBinder = new LocalBinder();
  private MediaPlayer mMediaPlayer;
  private boolean mIncomingCallReceiverRegistered = false;
  private String mAudioFileName;
  /**
   * Runs the phone-state receiver and the progress loop on the thread that created the service.
   */
  private final Handler mHandler = new Handler();

  private static final String ACTION_PREFIX = "com.garrobex.mobile.engadget.action.";
  private static final String EXTRA_PREFIX = "com.garrobex.mobile.engadget.extra.";
  private static final int STATE_PAUSED = 0;
  private static final int STATE_PLAYING = 1;
  private static final int STATE_STOPPED = 2;
  private Messenger mMediaMessenger;
  private String mPodcastUrl;
  /**
   * Starts STOPPED, and resumePodcast refuses to play from this state, so only a source prepared
   * by playPodcast can be resumed.
   */
  private int mPodcastState = STATE_STOPPED;
  private AudioFocusHelper mAudioFocusHelper;

  @Override
  public void onCreate() {

    super.onCreate();
    if (mMediaPlayer == null) {
      mMediaPlayer = new MediaPlayer();

       IntentFilter intentToReceiveFilter = new IntentFilter();
       intentToReceiveFilter.addAction(INCOMING_CALL_ACTION);
      
       // The flag lets onDestroy unregister the receiver only when it was registered.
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

    Engadget.sAudioPlayerBackgroundService = this;
    sStarted = true;
  }

  /**
   * Requests of the podcast controls in audio/ (PodcastControlsMap, PodcastIntentReceiver): the
   * action names the command; every request may carry the Messenger that gets the progress.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // The base call runs onStart, which publishes this instance and sets sStarted, and supplies
    // the return value; intents without the prefix stop after it.
    int result = super.onStartCommand(intent, flags, startId);
    String action = intent != null ? intent.getAction() : null;
    if (action == null || !action.startsWith(ACTION_PREFIX)) {
      return result;
    }
    Messenger messenger = intent.getParcelableExtra(EXTRA_PREFIX + "MEDIA_MESSENGER");
    if (messenger != null) {
      // A new Messenger replaces the stored one; requests without one keep the previous recipient.
      mMediaMessenger = messenger;
    }
    String command = action.substring(ACTION_PREFIX.length());
    if (command.equals("URL")) {
      playPodcast(intent.getData(), intent.getStringExtra(EXTRA_PREFIX + "TITLE"));
    } else if (command.equals("TOGGLE_PLAYBACK")) {
      // From PAUSED or STOPPED this goes to resumePodcast, which does nothing when STOPPED.
      if (mPodcastState == STATE_PLAYING) {
        pausePodcast();
      } else {
        resumePodcast();
      }
    } else if (command.equals("PLAY")) {
      resumePodcast();
    } else if (command.equals("PAUSE")) {
      pausePodcast();
    } else if (command.equals("STOP") || command.equals("SKIP")) {
      // one podcast plays at a time, so skipping ends it
      stopPodcast();
    } else if (command.equals("REWIND")) {
      seekPodcast(0);
    } else if (command.equals("SEEK")) {
      seekPodcast(intent.getIntExtra(EXTRA_PREFIX + "SEEK_TIME", 0));
    }
    return result;
  }

  private void playPodcast(Uri uri, String title) {
    if (uri == null) {
      return;
    }
    // Any current podcast is stopped first, so focus and state are released before the new source
    // is set.
    if (mPodcastState != STATE_STOPPED) {
      stopPodcast();
    }
    mPodcastUrl = uri.toString();
    try {
      reset();
      setDataSource(mPodcastUrl);
      mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mp) {
          // State moves to PAUSED before resuming because resumePodcast ignores a STOPPED podcast.
          // This listener replaces any set earlier through setOnPreparedListener.
          mPodcastState = STATE_PAUSED;
          resumePodcast();
        }
      });
      mMediaPlayer.prepareAsync();
    } catch (IOException | IllegalArgumentException | IllegalStateException e) {
      Log.e("AudioPlayerBackgroundService", "Could not open " + mPodcastUrl, e);
      reset();
      setPodcastState(STATE_STOPPED);
      return;
    }
    setAudioFileName(title);
    // Reaching the end of the track runs stopPodcast, just as a STOP command would.
    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      public void onCompletion(MediaPlayer mp) {
        stopPodcast();
      }
    });
  }

  private void resumePodcast() {
    if (mPodcastState == STATE_STOPPED) {
      return;
    }
    if (mAudioFocusHelper == null) {
      mAudioFocusHelper = new AudioFocusHelper(this, this);
    }
    // Focus is requested on every resume; the helper is created once and reused here and for
    // abandonFocus in stopPodcast.
    mAudioFocusHelper.requestFocus();
    start();
    setPodcastState(STATE_PLAYING);
  }

  private void pausePodcast() {
    if (isMediaPlayerPlaying()) {
      pause();
    }
    // Only PLAYING becomes PAUSED, so pausing a stopped podcast sends no broadcast.
    if (mPodcastState == STATE_PLAYING) {
      setPodcastState(STATE_PAUSED);
    }
  }

  private void stopPodcast() {
    if (mPodcastState != STATE_STOPPED) {
      stop();
      reset();
      if (mAudioFocusHelper != null) {
        mAudioFocusHelper.abandonFocus();
      }
      setPodcastState(STATE_STOPPED);
    }
  }

  private void seekPodcast(int millis) {
    if (mPodcastState != STATE_STOPPED) {
      seekTo(millis);
      sendProgress();
    }
  }

  /** Tells the podcast views what plays now (0 paused, 1 playing, 2 stopped). */
  private void setPodcastState(int state) {
    mPodcastState = state;
    Intent stateChanged = new Intent(ACTION_PREFIX + "PODCAST_STATE_CHANGED");
    stateChanged.setPackage(getPackageName());
    stateChanged.putExtra(EXTRA_PREFIX + "URL", mPodcastUrl);
    stateChanged.putExtra(EXTRA_PREFIX + "PODCAST_STATE", state);
    sendBroadcast(stateChanged);
    // Any pending progress run is removed first so at most one update loop exists; it is posted
    // again only for PLAYING, sending progress at once and then every 1000 ms.
    mHandler.removeCallbacks(mProgressUpdater);
    if (state == STATE_PLAYING) {
      mHandler.post(mProgressUpdater);
    }
  }

  /** Message 1: arg1 the position, arg2 the duration, both in milliseconds. */
  private void sendProgress() {
    // For example 65 seconds into a 30-minute file sends arg1 65000 and arg2 1800000. A
    // RemoteException drops the Messenger, so updates stop until a later intent supplies a new
    // one.
    if (mMediaMessenger != null) {
      try {
        mMediaMessenger.send(Message.obtain(null, 1, getCurrentPosition(), getDuration()));
      } catch (RemoteException e) {
        mMediaMessenger = null;
      }
    }
  }

  private final Runnable mProgressUpdater = new Runnable() {
    public void run() {
      sendProgress();
      mHandler.postDelayed(this, 1000);
    }
  };

  public void onGainedAudioFocus() {
    if (mMediaPlayer != null)
      mMediaPlayer.setVolume(1.0f, 1.0f);
  }

  public void onLostAudioFocus(boolean canDuck) {
    // When ducking is allowed volume drops to 10 percent until onGainedAudioFocus restores it;
    // otherwise playback pauses.
    if (canDuck) {
      if (mMediaPlayer != null)
        mMediaPlayer.setVolume(0.1f, 0.1f);
    } else {
      pausePodcast();
    }
  }

  @Override
  public void onDestroy() {

    sStarted = false;
    // stopPodcast runs before release because it still uses the player; callbacks are removed
    // again since stopPodcast touches them only when the podcast was not already stopped.
    stopPodcast();
    if (mMediaPlayer != null) {
      mMediaPlayer.release();
      mMediaPlayer = null;
    }
    mHandler.removeCallbacks(mProgressUpdater);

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
   * sStarted turns true only when onStart runs, so a second call before then sends another start
   * request.
   */
  public static void startService() {
    if (!sStarted) {
      try {
        Engadget.sContext.startService(new Intent(Engadget.sContext, AudioPlayerBackgroundService.class));
      } catch (IllegalStateException e) {
        // Android 8+ refuses it while the process runs in the background (widget, sync)
        Log.w("AudioPlayerBackgroundService", "not started: " + e.getMessage());
      }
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
          // Pauses whatever is playing, including playback started through AudioPlayer; the
          // podcast state changes only if it was PLAYING.
          if (Engadget.sAudioPlayerBackgroundService.isMediaPlayerPlaying()) {
            pausePodcast();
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
    // Null or empty paths are ignored, leaving the player in whatever state it had.
    if (mMediaPlayer != null && !StringUtil.isNullOrEmpty(audioFile)) {
      mMediaPlayer.setDataSource(audioFile);
    }
  }

  public void prepare() throws IllegalStateException, IOException {
    if (mMediaPlayer != null)
      mMediaPlayer.prepare();
  }

  public void prepareAsync() {
    if (mMediaPlayer != null)
      mMediaPlayer.prepareAsync();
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
