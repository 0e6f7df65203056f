package com.zentabex.bachatafm.services;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.zentabex.bachatafm.extras.AudioFocusHelper;
import com.zentabex.bachatafm.extras.Config;
import com.zentabex.bachatafm.extras.MusicFocusable;
import com.zentabex.bachatafm.extras.NotificationHandler;

/**
 * Streams the current song of Config's queue; its notification goes through NotificationHandler.
 */
public class PlayerService extends Service implements MusicFocusable, MediaPlayer.OnPreparedListener {

    // Volume while another app may duck us
    private static final float DUCK_VOLUME = 0.1f;

    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no service runs; the
     * receiver reaches the player only through it.
     */
    public static PlayerService mPlayerService;

    private MediaPlayer mMediaPlayer;
    private AudioFocusHelper mAudioFocusHelper;
    // Set when a loss of focus paused playback, so that a gain resumes it
    private boolean mPausedByFocusLoss = false;

    @Override
    public void onCreate() {
        super.onCreate();
        mPlayerService = this;
        Config.playerServiceStarted = true;
        mAudioFocusHelper = new AudioFocusHelper(this, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationHandler.create();
        playSong();
        // A killed process does not restart the service; ActivityMain starts it again on the next
        // launch.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        mPlayerService = null;
        Config.playerServiceStarted = false;
        super.onDestroy();
    }

    // Stores queue and position, then prepares the current song; onPrepared starts it
    private void playSong() {
        // Saved before preparing, so a restart resumes this queue and position even if the stream
        // fails.
        Config.getPreference().putListObject(Config.PLAYER_CURRENT_DATA, Config.getCurrentData());
        Config.getPreference().putInt(Config.PLAYER_CURRENT_POSITION, Config.getCurrentPosition());

        // The old player must be released first; otherwise it keeps its resources and may go on
        // playing.
        releasePlayer();
        // A new song must not be resumed by a later focus gain.
        mPausedByFocusLoss = false;
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setDataSource(Config.getCurrentData().get(Config.getCurrentPosition()).getUrl());
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Without focus the song stays paused, with the play button shown
        if (!mAudioFocusHelper.requestFocus()) {
            NotificationHandler.setPause();
            return;
        }
        mp.start();
        // create shows the song with its buttons enabled again after next or previous
        NotificationHandler.create();
        NotificationHandler.setPlay();
    }

    public void play() {
        // Focus is requested again on every resume; if it is refused, play does nothing.
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying() && mAudioFocusHelper.requestFocus()) {
            mMediaPlayer.start();
            NotificationHandler.setPlay();
        }
    }

    public void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            NotificationHandler.setPause();
        }
    }

    public void next() {
        // Past the last song getCurrentPosition goes back to the first
        Config.mCurrentPosition = Config.getCurrentPosition() + 1;
        NotificationHandler.disableButtons();
        playSong();
    }

    public void previous() {
        // Before the first song getCurrentPosition reloads the stored position
        Config.mCurrentPosition = Config.getCurrentPosition() - 1;
        NotificationHandler.disableButtons();
        playSong();
    }

    public void close() {
        releasePlayer();
        mAudioFocusHelper.abandonFocus();
        NotificationHandler.delete();
        stopSelf();
    }

    @Override
    public void onGainedAudioFocus() {
        if (mMediaPlayer == null)
            return;
        // Any duck is undone on gain, even while the user has paused.
        mMediaPlayer.setVolume(1.0f, 1.0f);
        // Only a pause caused by focus loss resumes; a pause by the user stays paused.
        if (mPausedByFocusLoss) {
            mPausedByFocusLoss = false;
            mMediaPlayer.start();
            NotificationHandler.setPlay();
        }
    }

    @Override
    public void onLostAudioFocus(boolean canDuck) {
        // With nothing playing, a focus loss does nothing, so a user pause is not turned into a
        // focus pause.
        if (mMediaPlayer == null || !mMediaPlayer.isPlaying())
            return;
        if (canDuck) {
            mMediaPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME);
        } else {
            // Set before pausing so that the next gain resumes playback.
            mPausedByFocusLoss = true;
            pause();
        }
    }
}
