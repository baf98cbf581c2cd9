/*
 * Drives the on-screen podcast controls for the single player held by
 * Engadget.sAudioPlayerBackgroundService and serves as a MediaController control that forwards to
 * it. init must run first because it binds the views and listeners the other methods use. load
 * resets the player, sets the source and prepares asynchronously; onPrepared then calls start,
 * which clears mMediaPlayerStateRest and launches a thread that pushes the position to the seek
 * bar every second. pause and onStop restore the play icon, and the play button chooses among
 * load, pause and start.
 */
package com.garrobex.mobile.engadget.podcast;

import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.engadget.Engadget;
import com.garrobex.mobile.engadget.R;

import java.io.IOException;

/**
 * @description This class loads the audio player and calls the MediaPlayer
 *              object to load the audio media for streaming. The class must
 *              implement these interfaces and provide the required methods so
 *              that an instance of AudioPlayer can be used with a MediaController
 *              to control playback of an instance of a MediaPlayer.
 */
public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaController.MediaPlayerControl {

  public static final String AUDIO_FILE_NAME = "audioFileName";
  private static final String TAG = "AudioPlayer";

  private static AudioPlayer mAudioPlayer;
  private LinearLayout mMainAudioView;
  private Context mContext;
  private String audioFile;
  private int mDuration;
  /**
   * True before anything is loaded and after onStop; start sets it false. The play button uses it
   * to choose between reloading and toggling, and the tracking thread exits once it is true.
   */
  private boolean mMediaPlayerStateRest = true;

  private Button mPlayOrPauseButton;
  private Button mQuitButton;
  private SeekBar mSeekBar;
  private TextView mNowPlayingTextView;

  // Singleton
  private AudioPlayer() {
  }

  public static AudioPlayer getInstance() {
    if (mAudioPlayer == null) {
      mAudioPlayer = new AudioPlayer();
    }
    return mAudioPlayer;
  }

  void init(Context context, LinearLayout mainAudioView) {

    mContext = context;
    mMainAudioView = mainAudioView;

    mNowPlayingTextView = (TextView) mMainAudioView.findViewById(R.id.now_playing_text);

    mSeekBar = (SeekBar) mMainAudioView.findViewById(R.id.audio_seekbar);
    mSeekBar.setOnSeekBarChangeListener(mSeekListener);
    LayerDrawable ld = (LayerDrawable) mSeekBar.getProgressDrawable();
    ld.getDrawable(0).setLevel(9900);
    ld.getDrawable(1).setLevel(100);

    // A duration above 1 is taken to mean the service already holds a track, so its name and
    // position are restored; otherwise the bar gets a placeholder range of 1000 with progress 1.
    mDuration = Engadget.sAudioPlayerBackgroundService.getDuration();

    if (mDuration > 1) {
      String afn = Engadget.sAudioPlayerBackgroundService.getAudioFileName();
      if (!StringUtil.isNullOrEmpty(afn))
        mNowPlayingTextView.setText(afn);

      mSeekBar.setMax(mDuration);
      mSeekBar.setProgress(Engadget.sAudioPlayerBackgroundService.getCurrentPosition());
    }
    else {
      mSeekBar.setMax(1000);
      mSeekBar.setProgress(1);
    }

    mPlayOrPauseButton = (Button) mMainAudioView.findViewById(R.id.playButton);
    mPlayOrPauseButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // In the rest state the last URL is reloaded; if nothing was ever loaded audioFile is null
        // and load returns without doing anything.
        if (mMediaPlayerStateRest) {
          load(audioFile, null);
        }
        else if (!mMediaPlayerStateRest && Engadget.sAudioPlayerBackgroundService.isMediaPlayerPlaying()) {
          pause();
          mPlayOrPauseButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.egdt_podbuttonplay2x));
        }
        else {
          start();
          mPlayOrPauseButton
              .setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.egdt_podbuttonpause2x));
        }
      }
    });

    // The icon follows the service's actual state, since playback may have continued while this
    // view was not shown.
    if (!Engadget.sAudioPlayerBackgroundService.isMediaPlayerPlaying()) {
      mPlayOrPauseButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.egdt_podbuttonplay2x));
    }
    else {
      mPlayOrPauseButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.egdt_podbuttonpause2x));
    }

    mQuitButton = (Button) mMainAudioView.findViewById(R.id.quitButton);

    mQuitButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        onStop();
      }
    });

    // Makes this the prepared listener, replacing whatever was set before, so a pending
    // preparation ends in this object's start.
    Engadget.sAudioPlayerBackgroundService.setOnPreparedListener(this);
  }

  /**
   * If playback stopped while the view was away, pause is called to set the play icon again.
   */
  public void onResume() {

    if (Engadget.sAudioPlayerBackgroundService.isMediaPlayerPlaying()) {
      mPlayOrPauseButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.egdt_podbuttonpause2x));
    }
    else {
      pause();
    }
  }

  /**
   * A null or empty URL changes nothing, and a null name keeps the current label. Anything playing
   * is stopped first, and reset puts the player back in the idle state that setDataSource
   * requires; prepareAsync returns at once and onPrepared starts playback later.
   */
  void load(String url, String audioFileName) {

    if (!StringUtil.isNullOrEmpty(url)) {
      audioFile = url;
    }
    else {
      return;
    }

    if (!StringUtil.isNullOrEmpty(audioFileName)) {
      mNowPlayingTextView.setText(audioFileName);
      Engadget.sAudioPlayerBackgroundService.setAudioFileName(audioFileName);
    }

    try {
      if (!mMediaPlayerStateRest && Engadget.sAudioPlayerBackgroundService.isMediaPlayerPlaying()) {
        onStop();
      }

      Engadget.sAudioPlayerBackgroundService.reset();
      Engadget.sAudioPlayerBackgroundService.setDataSource(audioFile);
      Engadget.sAudioPlayerBackgroundService.setOnPreparedListener(this);
      Engadget.sAudioPlayerBackgroundService.prepareAsync();
    }
    catch (IOException e) {
      Log.e(TAG, "Could not open file " + audioFile + " for playback.", e);
    }
  }

  // Stop player
  public void onStop() {
    // Setting mMediaPlayerStateRest true ends the tracking thread's loop and makes the next play
    // click reload the URL.
    seekTo(0);
    mSeekBar.setProgress(0);
    Engadget.sAudioPlayerBackgroundService.stop();
    Engadget.sAudioPlayerBackgroundService.reset();
    mMediaPlayerStateRest = true;
    mPlayOrPauseButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.egdt_podbuttonplay2x));
  }

  /**
   * onPrepared Called when the media file is ready for playback. Defined in the MediaPlayer.OnPreparedListener class
   */
  public void onPrepared(MediaPlayer mediaPlayer) {
    start();
  }

  public void start() {
    mPlayOrPauseButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.egdt_podbuttonpause2x));

    // The seek bar's max is the track length in milliseconds, so getCurrentPosition values map
    // onto it directly; a 30-minute file gives a max of 1800000.
    mDuration = Engadget.sAudioPlayerBackgroundService.getDuration();
    mSeekBar.setMax(mDuration);

    Engadget.sAudioPlayerBackgroundService.start();
    mMediaPlayerStateRest = false;

    // Each start launches a new tracker; a tracker from an earlier start ends once it sees
    // playback paused or stopped.
    startSeekBarTracking();
  }

  public void pause() {
    Engadget.sAudioPlayerBackgroundService.pause();
    mPlayOrPauseButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.egdt_podbuttonplay2x));
  }

  public int getDuration() {
    return Engadget.sAudioPlayerBackgroundService.getDuration();
  }

  public int getCurrentPosition() {
    return Engadget.sAudioPlayerBackgroundService.getCurrentPosition();
  }

  public void seekTo(int i) {
    Engadget.sAudioPlayerBackgroundService.seekTo(i);
  }

  public boolean isPlaying() {
    return Engadget.sAudioPlayerBackgroundService.isMediaPlayerPlaying();
  }

  /**
   * No buffering progress is reported; the session id is likewise fixed at 0.
   */
  public int getBufferPercentage() {
    return 0;
  }

  public boolean canPause() {
    return true;
  }

  public boolean canSeekBackward() {
    return true;
  }

  public boolean canSeekForward() {
    return true;
  }

  public int getAudioSessionId() {
    return 0;
  }

  private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
    public void onStartTrackingTouch(SeekBar bar) {
    }

    public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
      // Only user moves seek; setProgress calls from the tracker report fromuser false, so they
      // never feed back into the player.
      if (fromuser) { // user drag or user click occurred
        Engadget.sAudioPlayerBackgroundService.seekTo(progress);
      }
    }

    public void onStopTrackingTouch(SeekBar bar) {
    }
  };

  // Sync the seek bar with play and pause
  private void startSeekBarTracking() {

    Thread currentThread = new Thread(new Runnable() {

      // The Handler is built when startSeekBarTracking creates this Runnable, so it uses that
      // calling thread's Looper and setProgress runs there, not on the polling thread.
      private Handler threadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
          mSeekBar.setProgress(msg.what);
        }
      };

      public void run() {
        try {
          int currentPosition;
          // Polls once a second and stops when the player is at rest or not playing, so a pause
          // ends the thread.
          while (!mMediaPlayerStateRest && Engadget.sAudioPlayerBackgroundService.isMediaPlayerPlaying()) {
            currentPosition = Engadget.sAudioPlayerBackgroundService.getCurrentPosition();
            Message msg = new Message();
            msg.what = currentPosition;
            threadHandler.sendMessage(msg);
            Thread.sleep(1000);
          }
        }
        catch (InterruptedException e) {
          e.printStackTrace();
        }

      }
    });
    currentThread.start();
  }
}
