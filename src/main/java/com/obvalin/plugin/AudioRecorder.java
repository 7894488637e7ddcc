/*
 * Records audio with MediaRecorder into an AAC file in an MPEG-4 container, named after uniqueId
 * in the app's audio directory, and can also launch a picker for an existing audio file. Start,
 * pause, resume and stop each post their recorder calls to AsyncTask's default serial executor, so
 * they run one at a time in the order they were posted, off the caller's thread. Three fields are
 * shared: mediaRecorder, the current output path, and isFirstTime, which records whether the
 * session has been paused. getAudioFile both builds the path and, when no recorder exists, builds
 * and prepares one.
 */
package com.obvalin.plugin;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;

import com.obvalin.appdata.Constants;
import com.obvalin.utility.Mp4ParserWrapper;
import com.obvalin.utility.Utils;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {
    private Activity activity;
    private MediaRecorder mediaRecorder;
    /**
     * Rewritten by every getAudioFile call; uniqueId "42" gives <audio dir>/42.mp3.
     */
    private String AudioSavePathInDevice = null;
    /**
     * True at the start of a session and after a stop, false after a pause or resume; updateFile
     * reads it to choose between copying and appending.
     */
    private boolean isFirstTime = true;
    private String TAG = AudioRecorder.class.getName();


    public AudioRecorder(Activity activity) {
        this.activity = activity;
    }

    /**
     * MediaRecorder needs the source before the output format, and the format before the output
     * file and encoder. Any other order throws. 65536 bps is 64 kbit/s, in stereo. mediaRecorder
     * is already assigned when getAudioFile runs, so that call does not build a second recorder.
     * A recorder left from before is released first.
     */
    private synchronized void MediaRecorderReady(String uniqueId) throws Exception {
        if (mediaRecorder != null)
            mediaRecorder.release();
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioEncodingBitRate(65536);
        mediaRecorder.setAudioChannels(2);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(getAudioFile(uniqueId));
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

    }

    public synchronized void pickAudio(int READ_FILE_REQUEST_CODE) {
        Intent intent = new Intent();

        // From KitKat on, the storage access framework picker is used; older versions fall back to
        // ACTION_GET_CONTENT. The chosen file comes back through the activity's onActivityResult
        // with the given request code.
        String action = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? Intent.ACTION_OPEN_DOCUMENT : Intent.ACTION_GET_CONTENT;
        intent.setAction(action);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("audio/*");

        activity.startActivityForResult(intent, READ_FILE_REQUEST_CODE);
    }

    public synchronized void startRecording(final String uniqueId) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Reset before the recorder is built, so a new session always starts as a first
                // segment.
                isFirstTime = true;
                try {
                    // Each start builds a new recorder and releases the previous one.
                    MediaRecorderReady(uniqueId);
                    // prepare must come after configuration and before start. Failures are only
                    // printed, so the caller gets no signal that recording did not begin.
                    mediaRecorder.prepare();
                    mediaRecorder.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public synchronized void pauseRecording(final String uniqueId) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // From Android N, pause keeps the recorder prepared, so resumeRecorder
                    // carries on in the same file. Before N a recorder can only be stopped.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        mediaRecorder.pause();
                    else
                        mediaRecorder.stop();
                    // The flag is set only when pause or stop succeeds, because an exception skips
                    // this line.
                    isFirstTime = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public synchronized void stopRecording(final String uniqueId) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // stop throws when no valid audio was captured, for example right after start;
                    // the release below is then skipped and isFirstTime keeps its value.
                    mediaRecorder.stop();
                    isFirstTime = true;
                    releaseMediaRecorder();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public synchronized void resumeRecorder() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Before N the stopped recorder is not configured again, so prepare throws.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        mediaRecorder.resume();
                    } else {
                        mediaRecorder.prepare();
                        mediaRecorder.start();
                    }
                    isFirstTime = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The release is posted as its own task, so it runs after the task that requested it. It
     * releases the recorder of that moment, so a start queued in between keeps its new recorder.
     */
    private synchronized void releaseMediaRecorder() {
        // The recorder is captured under the lock, so the later task releases this one even if the
        // field has changed by then.
        final MediaRecorder recorder = mediaRecorder;
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (recorder != null) {
                        recorder.release();
                        if (mediaRecorder == recorder)
                            mediaRecorder = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private String getTemporaryFileName() {
        // The name is fixed, so every call points to the same cache file and only one temporary
        // segment exists at a time.
        return activity.getCacheDir().getAbsolutePath() + File.separator + "tmprecord";
    }


    public synchronized void prepareRecorder(String uniqueId) {
        // getAudioFile already creates the file, so the check below normally finds it;
        // getAudioFile may also build and prepare a recorder as a side effect.
        AudioSavePathInDevice = getAudioFile(uniqueId);
        try {
            File file = new File(AudioSavePathInDevice);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized String getAudioFile(String uniqueId) {
        this.AudioSavePathInDevice = Utils.getDirectory(Constants.FileType.AUDIO_FILE) + File.separator + uniqueId + ".mp3";
        try {
            if (!new File(AudioSavePathInDevice).exists())
                new File(AudioSavePathInDevice).createNewFile();
            // With no recorder, a path lookup builds and prepares one that writes to this file.
            // The getAudioFile call inside MediaRecorderReady then sees the new recorder and skips
            // this branch.
            if (mediaRecorder == null) {
                MediaRecorderReady(uniqueId);
                mediaRecorder.prepare();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return AudioSavePathInDevice;
    }

    private void updateFile(String uniqueId) throws IOException {
        // The first segment replaces the target file with a copy of the temporary recording, and
        // each later segment is appended to it.
        if (isFirstTime) {
            isFirstTime = false;
            Mp4ParserWrapper.copyFile(getTemporaryFileName(), getAudioFile(uniqueId));
        } else
            Mp4ParserWrapper.append(getAudioFile(uniqueId), getTemporaryFileName());
    }

    public void deleteAllAudioFiles(String uniqueId) {
        File mDir = Utils.getDirectory(Constants.FileType.AUDIO_FILE);
        if (mDir != null && mDir.isDirectory()) {
            // Every file in the audio directory is deleted, not only this uniqueId's. getAudioFile
            // below recreates that file, and may build a recorder, before it is deleted.
            String[] children = mDir.list();
            for (String aChildren : children)
                Utils.deleteFile(new File(mDir, aChildren));
        }
        Utils.deleteFile(new File(getAudioFile(uniqueId)));
        Utils.deleteFile(new File(getTemporaryFileName()));
    }

    public void copyFile(String sourceFilePath, String uniqueId) {
        try {
            // Copies the source over this uniqueId's file; IO errors are only printed.
            Mp4ParserWrapper.copyFile(sourceFilePath, getAudioFile(uniqueId));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
