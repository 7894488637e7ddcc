/*
 * Downloads an audio source through DownloadHelper and plays it with a single MediaPlayer, but
 * only while the app is in the foreground. If the download fails it plays the original input path
 * instead. Playback setup runs on AsyncTask's background executor, locked on this AudioPlayer, and
 * the shared mediaPlayer field is created lazily and set to null once released. The listener hears
 * three things: onStartListener when the download begins, onStatusListener with the foreground
 * flag once it ends, and onMediaPlayerStarted for TaskDetailsActivity hosts. The query methods
 * return 0 when no player exists.
 */
package com.obvalin.plugin;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.AsyncTask;

import com.obvalin.activities.TaskDetailsActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.listener.OnAudioListener;
import com.obvalin.listener.OnDownloadListener;
import com.obvalin.utility.Log;

import java.io.File;

public class AudioPlayer {

    private Activity activity;
    /**
     * Shared by every method; it is built on first playback, and stopPlay and release set it back
     * to null so that the next startplay builds a new one.
     */
    private MediaPlayer mediaPlayer;
    private String TAG = AudioPlayer.class.getName();

    public AudioPlayer(Activity activity) {
        this.activity = activity;
    }

    public void startPlayAudio(final int playerCurrentPosition, final String inputPath, final String outputPath, final MediaPlayer.OnCompletionListener completionListener, final OnAudioListener onAudioListener) {
        new DownloadHelper(activity, inputPath, outputPath, new OnDownloadListener() {
            @Override
            public void onDownloadStartListener() {
                // In the background the download start goes unreported, and the same happens when
                // no listener is given.
                if (AppManager.getInstance().getAppStatus() == Constants.AppStatus.IN_FOREGROUND && onAudioListener != null)
                    onAudioListener.onStartListener();
            }

            @Override
            public void onDownloadComplete(File path) {
                // The foreground state is read once so that the play decision and the reported
                // status agree; in the background nothing plays and the listener receives false.
                final boolean isInForeground = AppManager.getInstance().getAppStatus() == Constants.AppStatus.IN_FOREGROUND;
                if (isInForeground)
                    startplay(playerCurrentPosition, path.getAbsolutePath(), onAudioListener, completionListener);
                if (onAudioListener != null)
                    onAudioListener.onStatusListener(isInForeground);
            }

            @Override
            public void onDownloadFailed() {
                // Fall back to playing the original source directly
                final boolean isInForeground = AppManager.getInstance().getAppStatus() == Constants.AppStatus.IN_FOREGROUND;
                if (isInForeground)
                    startplay(playerCurrentPosition, inputPath, onAudioListener, completionListener);
                if (onAudioListener != null)
                    onAudioListener.onStatusListener(isInForeground);
            }
        });
    }

    /**
     * The player calls run later on a background thread, under the same lock, so reset and release
     * wait until they are done.
     */
    private synchronized void startplay(final int playerCurrentPosition, final String audioSavePathInDevice, final OnAudioListener onAudioListener, final MediaPlayer.OnCompletionListener completionListener) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (AudioPlayer.this) {
                    try {
                        if (mediaPlayer == null)
                            mediaPlayer = new MediaPlayer();
                        // A player that is already playing is left untouched, so a second request
                        // while audio runs neither restarts it nor reports a start.
                        if (!mediaPlayer.isPlaying()) {
                            // reset returns a reused player to the idle state, which setDataSource
                            // requires; without it a second source on the same player would throw.
                            mediaPlayer.reset();
                            Log.e(TAG, audioSavePathInDevice);
                            mediaPlayer.setDataSource(audioSavePathInDevice);
                            // prepare blocks this background thread until the source is ready, and
                            // seekTo only works after it; a position of 15000 starts playback 15
                            // seconds in.
                            mediaPlayer.prepare();
                            mediaPlayer.seekTo(playerCurrentPosition);
                            mediaPlayer.start();

                            // Only TaskDetailsActivity hosts get the completion listener and the
                            // started callback; the listener is attached after start, on the same
                            // locked thread.
                            if (activity instanceof TaskDetailsActivity) {
                                mediaPlayer.setOnCompletionListener(completionListener);
                                if (onAudioListener != null)
                                    onAudioListener.onMediaPlayerStarted();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The completion listener is still attached on failure, so it applies to
                        // later playback on this player object.
                        if (activity instanceof TaskDetailsActivity && mediaPlayer != null)
                            mediaPlayer.setOnCompletionListener(completionListener);
                        // The caller was told playback goes ahead; it hears that it did not.
                        if (onAudioListener != null)
                            onAudioListener.onStatusListener(false);
                    }
                }
            }
        });
    }

    public synchronized void stopPlay() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only a playing player is stopped and released; one that has finished or
                    // never started stays allocated until release is called.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public synchronized void reset() {
        try {
            // The player object is kept; a stopped MediaPlayer must be reset and prepared again
            // before it can play, which startplay does.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public synchronized void release() {
        try {
            // Runs on the caller's thread and, unlike stopPlay, releases the player even when it
            // is not playing.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying())
                    mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean isAudioPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public int getDuration() {
        try {
            // MediaPlayer reports -1 when no duration is available, and it throws in some states;
            // both cases come back as 0.
            return (mediaPlayer != null && mediaPlayer.getDuration() != -1  ? mediaPlayer.getDuration() : 0);
        } catch (Exception e) {
            return 0;
        }
    }

    public int getCurrentPosition() {
        // The value is in milliseconds; it stays 0 when no player exists or the query throws.
        int position = 0;
        try {
            if (mediaPlayer != null)
                position = mediaPlayer.getCurrentPosition();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return position;
    }

    public void resumeTo(int position) {
        // There is no null check or catch, so this needs startplay to have created the player
        // first.
        mediaPlayer.seekTo(position);
    }

    public void setCurrentPosition(int progress) {
        try {
            // Unlike resumeTo, this does nothing when no player exists, and errors are only
            // printed.
            if (mediaPlayer != null)
                mediaPlayer.seekTo(progress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
