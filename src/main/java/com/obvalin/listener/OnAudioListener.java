/*
 * Three callbacks that report one playback. A listener that updates views must move to the UI
 * thread itself.
 */
package com.obvalin.listener;

/**
 * Progress of AudioPlayer.startPlayAudio; the calls may come off the UI thread.
 */
public interface OnAudioListener {

    /**
     * The source started downloading.
     */
    void onStartListener();

    void onMediaPlayerStarted();

    /**
     * played is false when playback was skipped because the app is in the background.
     */
    void onStatusListener(boolean played);
}
