package com.garrobex.mobile.engadget.audio;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.utils.NotificationUtil;

import java.io.IOException;

/**
 * Plays podcasts for {@link PodcastControlsMap} and {@link PodcastIntentReceiver}. It takes the
 * com.garrobex.mobile.engadget.action.* requests (URL with the mp3 as data, TOGGLE_PLAYBACK, PLAY,
 * PAUSE, STOP, SKIP, REWIND, SEEK), reports every state change as a PODCAST_STATE_CHANGED broadcast
 * (extra.URL, extra.PODCAST_STATE: 0 paused, 1 playing, 2 stopped) and, while playing, sends the
 * position and duration in milliseconds to the request's extra.MEDIA_MESSENGER once a second
 * (what 1, arg1 position, arg2 duration). It stays in the foreground with the player notification
 * while a podcast is loaded.
 */
public class PodcastService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, PodcastFocusable {

    private static final String TAG = "Engadget - PodcastService";

    public static final String ACTION_URL = "com.garrobex.mobile.engadget.action.URL";
    public static final String ACTION_TOGGLE_PLAYBACK = "com.garrobex.mobile.engadget.action.TOGGLE_PLAYBACK";
    public static final String ACTION_PLAY = "com.garrobex.mobile.engadget.action.PLAY";
    public static final String ACTION_PAUSE = "com.garrobex.mobile.engadget.action.PAUSE";
    public static final String ACTION_STOP = "com.garrobex.mobile.engadget.action.STOP";
    public static final String ACTION_SKIP = "com.garrobex.mobile.engadget.action.SKIP";
    public static final String ACTION_REWIND = "com.garrobex.mobile.engadget.action.REWIND";
    public static final String ACTION_SEEK = "com.garrobex.mobile.engadget.action.SEEK";
    public static final String ACTION_PODCAST_STATE_CHANGED = "com.garrobex.mobile.engadget.action.PODCAST_STATE_CHANGED";

    public static final String EXTRA_TITLE = "com.garrobex.mobile.engadget.extra.TITLE";
    public static final String EXTRA_SEEK_TIME = "com.garrobex.mobile.engadget.extra.SEEK_TIME";
    public static final String EXTRA_MEDIA_MESSENGER = "com.garrobex.mobile.engadget.extra.MEDIA_MESSENGER";
    public static final String EXTRA_URL = "com.garrobex.mobile.engadget.extra.URL";
    public static final String EXTRA_PODCAST_STATE = "com.garrobex.mobile.engadget.extra.PODCAST_STATE";

    public static final int STATE_PAUSED = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_STOPPED = 2;

    private static final int MSG_PROGRESS = 1;
    private static final int PROGRESS_INTERVAL_MS = 1000;
    private static final float DUCK_VOLUME = 0.1f;

    private MediaPlayer mPlayer;
    private boolean mPrepared;
    private int mState = STATE_STOPPED;
    private String mUrl;
    private String mTitle;
    private Messenger mClient;
    private AudioFocusHelper mAudioFocusHelper;
    private boolean mPausedForFocus;
    private PodcastRetriever mRetriever;

    private final Handler mHandler = new Handler();
    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            sendProgress();
            if (mState == STATE_PLAYING) {
                mHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
        mRetriever = new PodcastRetriever(getContentResolver());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || intent.getAction() == null) {
            return START_NOT_STICKY;
        }
        Messenger client = intent.getParcelableExtra(EXTRA_MEDIA_MESSENGER);
        if (client != null) {
            mClient = client;
        }
        String action = intent.getAction();
        if (ACTION_URL.equals(action)) {
            Uri data = intent.getData();
            if (data != null) {
                play(data.toString(), intent.getStringExtra(EXTRA_TITLE));
            }
        } else if (ACTION_TOGGLE_PLAYBACK.equals(action)) {
            if (mState == STATE_PLAYING) {
                pause();
            } else {
                resume();
            }
        } else if (ACTION_PLAY.equals(action)) {
            resume();
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_SKIP.equals(action)) {
            skip();
        } else if (ACTION_REWIND.equals(action)) {
            seekTo(0);
        } else if (ACTION_SEEK.equals(action)) {
            seekTo(intent.getIntExtra(EXTRA_SEEK_TIME, 0));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mProgressTask);
        releasePlayer();
        mAudioFocusHelper.abandonFocus();
        super.onDestroy();
    }

    private void play(String url, String title) {
        releasePlayer();
        mUrl = url;
        mTitle = title;
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        try {
            mPlayer.setDataSource(this, Uri.parse(url));
            mPlayer.prepareAsync();
        } catch (IOException e) {
            Log.e(TAG, "Cannot play " + url, e);
            stop();
        } catch (RuntimeException e) {
            Log.e(TAG, "Cannot play " + url, e);
            stop();
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        mPrepared = true;
        start();
    }

    private void start() {
        mAudioFocusHelper.requestFocus();
        mPausedForFocus = false;
        mPlayer.setVolume(1f, 1f);
        mPlayer.start();
        setState(STATE_PLAYING);
        mHandler.removeCallbacks(mProgressTask);
        mHandler.post(mProgressTask);
    }

    private void resume() {
        if (mPlayer != null && mPrepared && mState != STATE_PLAYING) {
            start();
        } else if (mPlayer == null && mUrl != null) {
            play(mUrl, mTitle);
        }
    }

    private void pause() {
        if (mPlayer != null && mPrepared && mState == STATE_PLAYING) {
            mPlayer.pause();
            mHandler.removeCallbacks(mProgressTask);
            sendProgress();
            setState(STATE_PAUSED);
        }
    }

    private void stop() {
        mHandler.removeCallbacks(mProgressTask);
        releasePlayer();
        mAudioFocusHelper.abandonFocus();
        setState(STATE_STOPPED);
        stopSelf();
    }

    /**
     * Plays another stored podcast, picked at random.
     */
    private void skip() {
        mRetriever.prepare();
        PodcastRetriever.Item item = mRetriever.getRandomItem();
        if (item != null) {
            play(item.getUri().toString(), item.getTitle());
        }
    }

    private void seekTo(int positionMs) {
        if (mPlayer != null && mPrepared) {
            mPlayer.seekTo(positionMs);
            sendProgress();
        }
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        stop();
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        Log.e(TAG, "Playback error " + what + "/" + extra + " for " + mUrl);
        stop();
        return true;
    }

    @Override
    public void onGainedAudioFocus() {
        if (mPlayer != null && mPrepared) {
            mPlayer.setVolume(1f, 1f);
            if (mPausedForFocus) {
                start();
            }
        }
    }

    @Override
    public void onLostAudioFocus(boolean canDuck) {
        if (mPlayer == null || !mPrepared || mState != STATE_PLAYING) {
            return;
        }
        if (canDuck) {
            mPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME);
        } else {
            pause();
            mPausedForFocus = true;
        }
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
    }

    private void setState(int state) {
        mState = state;
        Intent changed = new Intent(ACTION_PODCAST_STATE_CHANGED);
        changed.setPackage(getPackageName());
        changed.putExtra(EXTRA_URL, mUrl);
        changed.putExtra(EXTRA_PODCAST_STATE, state);
        sendBroadcast(changed);

        if (state == STATE_STOPPED) {
            stopForeground(true);
        } else {
            startForeground(NotificationUtil.NOTIFICATION_ID_PODCAST, buildNotification(state == STATE_PLAYING));
            if (state == STATE_PAUSED) {
                stopForeground(false);
            }
        }
    }

    private Notification buildNotification(boolean playing) {
        Bundle bundle = new Bundle();
        bundle.putString(NotificationUtil.NOTIFICATION_TITLE_KEY, mTitle);
        bundle.putString(NotificationUtil.NOTIFICATION_TEXT_KEY, mTitle);
        bundle.putInt(NotificationUtil.NOTIFICATION_ICON_KEY, R.drawable.ic_launcher);
        bundle.putParcelable(NotificationUtil.NOTIFICATION_PLAY_BUTTON_INTENT, serviceIntent(ACTION_TOGGLE_PLAYBACK, 1));
        bundle.putParcelable(NotificationUtil.NOTIFICATION_CLOSE_BUTTON_INTENT, serviceIntent(ACTION_STOP, 2));
        return NotificationUtil.getAolPodcastNotification(this, bundle, playing);
    }

    private PendingIntent serviceIntent(String action, int requestCode) {
        Intent intent = new Intent(action);
        intent.setClass(this, PodcastService.class);
        return PendingIntent.getService(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void sendProgress() {
        if (mClient == null || mPlayer == null || !mPrepared) {
            return;
        }
        Message msg = Message.obtain(null, MSG_PROGRESS, mPlayer.getCurrentPosition(), Math.max(1, mPlayer.getDuration()));
        try {
            mClient.send(msg);
        } catch (RemoteException e) {
            mClient = null;
        }
    }
}
