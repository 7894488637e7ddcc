/*
 * Drives one audio custom field on the task details screen, which can record a clip, upload it,
 * play it back or delete it. The constructor inflates the layout, binds the views, puts the player
 * in its stopped state and wires the listeners. render then binds a CustomField, parses its fleet
 * data and shows either the player or the recorder panel. When a recording finishes, the clip is
 * stored in the offline cache or uploaded to the server with retries, and the returned URL or
 * local path is written back into the field's fleet data. Recording, the file path and the upload
 * all key on a name built from the field label and job id, so render must bind mInstance before
 * any listener fires.
 */
package com.obvalin.customview;

import android.Manifest;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvalin.R;
import com.obvalin.activities.TaskDetailsActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.database.RealmOperations;
import com.obvalin.dialog.OptionsDialog;
import com.obvalin.listener.OnAudioListener;
import com.obvalin.listener.OnRecordListener;
import com.obvalin.model.AddAudioItem;
import com.obvalin.model.CustomField;
import com.obvalin.model.Task;
import com.obvalin.plugin.AudioPlayer;
import com.obvalin.plugin.AudioRecorder;
import com.obvalin.plugin.RecordButton;
import com.obvalin.plugin.RecordView;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.MultipartParams;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.utility.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the CustomField listener; render returns the inflated View, while getView returns this
 * object itself.
 */
public class CustomFieldAudioView implements CustomField.Listener {

    private final String TAG = CustomFieldAudioView.class.getName();

    /**
     * Supplies the current task, runs UI work on the main thread, and is told the field's position
     * and asked to stop its own player.
     */
    private final TaskDetailsActivity mActivity;
    /**
     * Root of the layout, inflated without a parent; render returns it for the caller to attach.
     */
    private View view;

    private RecordButton mRecordButton;
    private RecordView mRecordView;

    private ImageView ivDeleteAudio;
    private ImageButton ibStartPlayer;
    private SeekBar sbAudioProgress;
    private TextView tvAudioTimer;
    private RelativeLayout rlAudioPlayer;
    private RelativeLayout rlAudioRecorder;
    private RelativeLayout llAudio;
    private LinearLayout llParentLayout;
    private TextView tvRequired;
    private TextView tvCustomFieldLabel;
    /**
     * Handler and Runnable that poll playback progress; both setAudioProgess and stopAudioPlayer
     * remove the pending runnable.
     */
    private Handler handler;
    private Runnable mRunnable;
    private Snackbar mSnackbar;
    private RelativeLayout rlAudioUploading;
    private AudioRecorder mAudioRecorder;
    private AudioPlayer mAudioPlayer;
    /**
     * Null until render is called; getUniqueId and getAudioFilePath dereference it.
     */
    private CustomField mInstance;
    private Task mCurrentTask;
    /**
     * Created in render and holds the current audio value and the ActionEvent that getStatus
     * reports.
     */
    private AddAudioItem addAudioItem;
    private boolean isPermissionCheck;
    /**
     * Counts re-sends after status 900. It is reset to 0 on success, on the cache fallback and
     * when the upload gives up.
     */
    private int uploadRetryCount = 0;
    /**
     * Limit in KB used by isFileSizeValid. The comparison is strict, so a file of exactly 4500 KB
     * is rejected.
     */
    private static final int AUDIO_SIZE = 4500;
    /**
     * Position the next play starts from. It is saved on pause and zeroed on a full stop, so a
     * paused clip resumes where it left off.
     */
    private int playerCurrentPosition = 0;


    /**
     * The order matters: the task is read first, init binds the views that setDefault touches
     * through stopAudioPlayer, and the listeners are attached last.
     */
    public CustomFieldAudioView(TaskDetailsActivity mActivity) {
        this.mActivity = mActivity;
        mCurrentTask = mActivity.getCurrentTask();
        view = LayoutInflater.from(mActivity).inflate(R.layout.layout_custom_field_audio, null);
        init();
        setDefault();
        setListener();
    }

    /**
     * Every record, delete and play handler first passes this field's index in the task's custom
     * field list to the activity. indexOf yields -1 if the field is not in that list.
     */
    private void setListener() {
        mRecordView.setOnRecordListener(new OnRecordListener() {
            @Override
            public void onStart() {
                Log.e("RecordView", "onStart");
                // Starts this recorder, then stops whatever the activity is playing.
                mActivity.setCustomFieldPosition(mCurrentTask.getFields().getCustom_field().indexOf(mInstance));
                startRecording();
                mActivity.stopPlayer();
            }

            @Override
            public void onCancel() {
                Log.e("RecordView", "onCancel");
                mActivity.setCustomFieldPosition(mCurrentTask.getFields().getCustom_field().indexOf(mInstance));
                // Cancelling returns to the recorder panel and stops the recorder without
                // uploading anything.
                showRecorder();
                stopRecording();
            }

            @Override
            public void onFinish(long recordTime) {
                mActivity.setCustomFieldPosition(mCurrentTask.getFields().getCustom_field().indexOf(mInstance));
                // The formatted time is used only for logging.
                String time = getHumanTimeText(recordTime);
                Log.e("RecordView", "onFinish");
                Log.e("RecordTime", time);
                // Shows the player panel, then stops the recorder and uploads the file through
                // saveRecorder.
                showPlayer();
                saveRecorder();
            }

            @Override
            public void onLessThanSecond() {
                mActivity.setCustomFieldPosition(mCurrentTask.getFields().getCustom_field().indexOf(mInstance));
                Log.e("RecordView", "onLessThanSecond");
                // A press shorter than a second only restores the recorder panel.
                showRecorder();
            }
        });

        ivDeleteAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.setCustomFieldPosition(mCurrentTask.getFields().getCustom_field().indexOf(mInstance));
                // Asks for confirmation first. Only the positive action deletes; the negative
                // action does nothing.
                new OptionsDialog.Builder(mActivity).
                        message(R.string.delete_this_audio_text).listener(new OptionsDialog.Listener() {
                    @Override
                    public void performPositiveAction(int purpose, Bundle backpack) {
                        // The recorder panel is shown before deleteAudio runs. deleteAudio shows
                        // the player again if the server delete fails and no caching applies.
                        showRecorder();
                        deleteAudio();
                    }

                    @Override
                    public void performNegativeAction(int purpose, Bundle backpack) {

                    }
                }).
                        build().
                        show();
            }
        });


        ibStartPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.setCustomFieldPosition(mCurrentTask.getFields().getCustom_field().indexOf(mInstance));
                // The tag holds the drawable id last set by stopAudioPlayer or
                // onMediaPlayerStarted. setDefault sets it in the constructor, so the cast always
                // finds a value. The pause icon means the clip is playing, so a click pauses it
                // and keeps the position (false).
                if ((int) ibStartPlayer.getTag() == R.drawable.ic_pause)
                    stopAudioPlayer(false);
                else {
                    // Stops the activity's other player before this one starts.
                    mActivity.stopPlayer();
                    startAudioPlayer();
                }
            }
        });
    }


    /**
     * Runs only when permissions are granted and network or cache is available. The recorder is
     * stopped with the same unique id, the player is reset to zero, and the file at
     * getAudioFilePath is uploaded.
     */
    private void saveRecorder() {
        if (checkPermission() && AppManager.getInstance().isNetworkOrCacheEnable(mActivity)) {
            getAudioRecorder().stopRecording(getUniqueId());
            stopAudioPlayer(true);
            uploadCustomFieldAudio(getAudioFilePath());
        }
    }

    /**
     * If checkPermission returns false, nothing is recorded.
     */
    private void startRecording() {
        if (checkPermission())
            getAudioRecorder().startRecording(getUniqueId());
    }

    private void stopRecording() {
        if (checkPermission())
            getAudioRecorder().stopRecording(getUniqueId());
    }

    /**
     * Passes the saved position, the field's fleet data and the local file path to the player. The
     * callbacks switch to the UI thread before touching views.
     */
    private void startAudioPlayer() {
        if (checkPermission()) {
            Log.e(TAG, "Start Player");
            getAudioPlayer().startPlayAudio(playerCurrentPosition, mInstance.getFleet_data(), getAudioFilePath(),
                    new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            stopAudioPlayer(true);
                        }
                    }, new OnAudioListener() {
                        @Override
                        public void onStartListener() {
                            // While the player prepares, a spinner replaces the play button.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    rlAudioUploading.setVisibility(View.VISIBLE);
                                    ibStartPlayer.setVisibility(View.GONE);
                                }
                            });
                        }

                        @Override
                        public void onMediaPlayerStarted() {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Once playback starts, the button gets the pause icon and tag
                                    // that the click handler checks, and progress polling begins.
                                    ibStartPlayer.setImageResource(R.drawable.ic_pause);
                                    ibStartPlayer.setTag(R.drawable.ic_pause);
                                    ibStartPlayer.setVisibility(View.VISIBLE);
                                    rlAudioUploading.setVisibility(View.GONE);
                                    setAudioProgess();
                                }
                            });
                        }

                        @Override
                        public void onStatusListener(boolean status) {
                            // A false status resets the player to the start.
                            if (!status) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        stopAudioPlayer(true);
                                    }
                                });
                            }
                        }
                    });
        }
    }


    /**
     * Restores the play icon and tag and stops progress polling. With isResetProgress true, the
     * seek bar, timer and saved position return to zero. With false, the current position is kept:
     * pausing at 75000 ms shows 01:15 and the next play resumes there.
     */
    public void stopAudioPlayer(boolean isResetProgress) {
        Log.e(TAG, "Stop Player");
        rlAudioUploading.setVisibility(View.GONE);
        ibStartPlayer.setVisibility(View.VISIBLE);
        ibStartPlayer.setImageResource(R.drawable.ic_play);
        ibStartPlayer.setTag(R.drawable.ic_play);
        // The poller is removed before the player stops, so it never reads the position of a
        // stopped player.
        if (handler != null) handler.removeCallbacks(mRunnable);
        if (isResetProgress) {
            sbAudioProgress.setProgress(0);
            playerCurrentPosition = 0;
            tvAudioTimer.setText(R.string.initial_timer_state);
        } else {
            playerCurrentPosition = getAudioPlayer().getCurrentPosition();
            tvAudioTimer.setText(getHumanTimeText(playerCurrentPosition));
        }
        // The player releases itself on another thread, so the position is read before this.
        getAudioPlayer().stopPlay();
    }


    /**
     * Binds the field, fills in the label and the required marker, and picks the panel from the
     * stored audio.
     */
    public View render(CustomField mInstance) {
        this.mInstance = mInstance;
        this.mInstance.setListener(this);

        this.mInstance = mInstance;
        this.mInstance.setListener(this);

        String label = Utils.assign(mInstance.getDisplayName(), mActivity.getString(R.string.custom_field_text));
        String fleetData = Utils.assign(mInstance.getFleet_data());

        // The required marker shows only while the task is in progress, the field is mandatory and
        // no audio is stored.
        tvRequired.setVisibility(mCurrentTask.isInProgress() && mInstance.isMandatory() && fleetData.isEmpty() ? View.VISIBLE : View.GONE);
        tvCustomFieldLabel.setText(label);
        ArrayList<String> audioUrlList;

        //Convert json string to string Array list
        try {
            // Fleet data may be a JSON array of URLs or a plain value. If Gson cannot parse it,
            // the catch wraps the raw string in a one-item list.
            audioUrlList = (new Gson()).fromJson(fleetData,
                    new TypeToken<ArrayList<String>>() {
                    }.getType());
        } catch (Exception e) {
            audioUrlList = new ArrayList<>();
            audioUrlList.add(fleetData);
        }

        addAudioItem = new AddAudioItem();
        // Only the first entry is kept, and fleet data is rewritten to it as a plain string. For
        // example, ["u1","u2"] becomes "u1". A null or empty list clears the data and shows the
        // recorder.
        if (audioUrlList != null && !audioUrlList.isEmpty()) {
            addAudioItem.setaudio(audioUrlList.get(0));
            addAudioItem.setEvent(Constants.ActionEvent.NONE);
            mInstance.setFleet_data(addAudioItem.getaudio());
            showPlayer();
        } else {
            mInstance.setFleet_data("");
            showRecorder();
        }

        // An editable task shows the whole audio area. A read-only task that has audio keeps the
        // player but hides delete (INVISIBLE, so its space remains). A read-only task with no
        // audio hides the area.
        if (mCurrentTask.isEditable())
            llAudio.setVisibility(View.VISIBLE);
        else if (rlAudioPlayer.getVisibility() == View.VISIBLE) {
            ivDeleteAudio.setVisibility(View.INVISIBLE);
        } else {
            llAudio.setVisibility(View.GONE);
        }
        // When the audio area is gone, 16 dp of bottom padding is added to the parent layout
        // instead.
        if (llAudio.getVisibility() == View.GONE)
            llParentLayout.setPadding(0, 0, 0, Utils.convertDpToPixels(mActivity, 16));
        return view;
    }

    @Override
    public Object getView() {
        return this;
    }

    /**
     * After render this is NONE, UPLOADING while an upload is in flight, and SUCCESSFULLY_UPLOADED
     * once stored. Before render it is NONE.
     */
    @Override
    public Constants.ActionEvent getStatus() {
        return addAudioItem != null ? addAudioItem.getEvent() : Constants.ActionEvent.NONE;
    }

    /**
     * Swaps the field reference without re-rendering or registering the listener again.
     */
    @Override
    public void reflect(CustomField mInstance) {
        this.mInstance = mInstance;
    }

    /**
     * This method is used to show player view while hiding recorder view
     */
    private void showPlayer() {
        // Posted through runOnUiThread so background callbacks can call it; on the main thread it
        // runs at once.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rlAudioPlayer.setVisibility(View.VISIBLE);
                rlAudioRecorder.setVisibility(View.GONE);
            }
        });
    }

    /**
     * This method shows recorder button while hiding player view
     */
    private void showRecorder() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rlAudioPlayer.setVisibility(View.GONE);
                rlAudioRecorder.setVisibility(View.VISIBLE);

            }
        });
    }


    /**
     * Binds views from the inflated layout and links the record button to the record view, which
     * raises the OnRecordListener callbacks.
     */
    private void init() {
        mRecordView = view.findViewById(R.id.record_view);
        rlAudioPlayer = view.findViewById(R.id.rlAudioPlayer);
        rlAudioRecorder = view.findViewById(R.id.rlAudioRecorder);
        mRecordButton = view.findViewById(R.id.recordBtn);
        ivDeleteAudio = view.findViewById(R.id.ivDeleteAudio);
        ibStartPlayer = view.findViewById(R.id.ibStartPlayer);
        sbAudioProgress = view.findViewById(R.id.sbAudioProgress);
        tvAudioTimer = view.findViewById(R.id.tvAudioTimer);
        tvRequired = view.findViewById(R.id.tvRequired);
        rlAudioUploading = view.findViewById(R.id.rlAudioUpload);
        tvCustomFieldLabel = view.findViewById(R.id.tvCustomFieldLabel);
        llAudio = view.findViewById(R.id.llAudio);
        llParentLayout = view.findViewById(R.id.llParentLayout);
        mRecordButton.setRecordView(mRecordView);
    }

    /**
     * Leaves the player stopped, with the play tag set and the spinner hidden.
     */
    private void setDefault() {
        stopAudioPlayer(true);
        Utils.setVisibility(View.GONE, rlAudioUploading);
        Utils.setVisibility(View.VISIBLE, ibStartPlayer);
    }


    /**
     * Needs network or cache. Fleet data is cleared first so the required marker reflects the
     * empty field, then the local file is deleted. The removal is then either queued in the
     * offline cache or sent to the server with status "delete" and the old value.
     */
    private void deleteAudio() {
        if (AppManager.getInstance().isNetworkOrCacheEnable(mActivity)) {
            AppManager.getInstance().logFirebaseEvent("delete_custom_field_audio");
            final String fleetData = mInstance.getFleet_data();
            updateCustomField("");
            stopAudioPlayer(true);
            // The field is now empty, so the marker appears if the task is in progress and the
            // field is mandatory.
            tvRequired.setVisibility(mCurrentTask.isInProgress() && mInstance.isMandatory()
                    && mInstance.getFleet_data().isEmpty() ? View.VISIBLE : View.GONE);
            Utils.deleteFile(new File(getAudioFilePath()));

            // Offline caching
            if (AppManager.getInstance().isCachingRequired(mActivity)) {
                RealmOperations.updateRealmDatabase(mActivity, mCurrentTask);
                com.obvalin.utility.Log.e(TAG, "Delete" + fleetData + " " + mInstance.getLabel() + " " + mCurrentTask.getJob_id());
                // The old value is passed both as the data and as the final argument.
                RealmOperations.deleteAudio(mActivity, fleetData, Utils.assign(mInstance.getLabel()), "delete",
                        Utils.assign(mCurrentTask.getJob_id()), fleetData);
                RealmOperations.updateTaskIfExist(mActivity, mCurrentTask);
            } else {
                MultipartParams params = new MultipartParams.Builder()
                        .add("access_token", Dependencies.getAccessToken(mActivity))
                        .add("custom_field_label", mInstance.getLabel())
                        .add("job_id", mCurrentTask.getJob_id())
                        .add("status", "delete")
                        .add("data", fleetData)
                        .build();
                RestClient.getApiInterface(mActivity).updateCustomFields(params.getMap()).
                        enqueue(new ResponseResolver<CommonResponse>(mActivity, false, true) {
                            @Override
                            public void success(CommonResponse commonResponse) {
                                RealmOperations.updateTaskIfExist(mActivity, mCurrentTask);
                            }

                            @Override
                            public void failure(APIError error) {
                                // If the failure status calls for caching, the delete is queued
                                // locally just as in the offline branch.
                                if (AppManager.getInstance().isCachingRequired(mActivity, error.getStatusCode())) {
                                    updateCustomField("");
                                    RealmOperations.updateTaskIfExist(mActivity, mCurrentTask);
                                    RealmOperations.updateRealmDatabase(mActivity, mCurrentTask);
                                    Log.e(TAG, "Delete" + fleetData + " " + mInstance.getLabel() + " " + mCurrentTask.getJob_id());
                                    RealmOperations.deleteAudio(mActivity, fleetData, Utils.assign(mInstance.getLabel()), "delete",
                                            Utils.assign(mCurrentTask.getJob_id()), fleetData);
                                } else {
                                    // Otherwise the previous value is restored and the player is
                                    // shown again. The marker is hidden because the field has data
                                    // again.
                                    updateCustomField(fleetData);
                                    tvRequired.setVisibility(View.GONE);
                                    showPlayer();
                                }
                            }
                        });
            }
        }
    }

    /**
     * Every change to the stored audio value goes through here.
     */
    private void updateCustomField(String fileUrl) {
        mInstance.setFleet_data(fileUrl);
    }


    /* Getting Human Time format as 03:00 */
    private String getHumanTimeText(long milliseconds) {
        // Whole minutes, then the seconds left over, truncated. For example, 185000 ms gives 3
        // minutes and 185-180=5 seconds, shown as "03:05". Minutes are not capped, so 3600000 ms
        // shows "60:00".
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(milliseconds),
                TimeUnit.MILLISECONDS.toSeconds(milliseconds) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
    }


    /**
     * API call hitting to upload audio
     *
     * @param audioFilePath which audio path which is to be uploaded
     */
    public void uploadCustomFieldAudio(final String audioFilePath) {
        // A file that is too large only shows the error snackbar and leaves the field unchanged.
        File mAudioFile = new File(audioFilePath);
        Log.e(TAG, "File Size :: " + Utils.getFileSizeinKB(mAudioFile));
        if (!isFileSizeValid(mAudioFile)) {
            startSnackbar();
        } else {
            // Delete is disabled and a spinner replaces the play button while the upload runs. The
            // status is UPLOADING in the meantime.
            ivDeleteAudio.setEnabled(false);
            AppManager.getInstance().logFirebaseEvent("add_custom_field_audio");
            rlAudioUploading.setVisibility(View.VISIBLE);
            ibStartPlayer.setVisibility(View.GONE);
            tvRequired.setVisibility(View.GONE);
            addAudioItem.setEvent(Constants.ActionEvent.UPLOADING);
            // Cache branch: the upload is marked as done at once, an insert is queued with the
            // local path, and fleet data becomes that path.
            if (AppManager.getInstance().isCachingRequired(mActivity)) {
                mInstance.setNeedsUpdate(false);
                addAudioItem.setEvent(Constants.ActionEvent.SUCCESSFULLY_UPLOADED);
                RealmOperations.updateRealmDatabase(mActivity, mCurrentTask);
                Log.e(TAG, "Insert" + audioFilePath + " " + mInstance.getLabel() + " " + mCurrentTask.getJob_id());
                RealmOperations.insertAudio(mActivity, mInstance.getLabel(), "audio_added",
                        mCurrentTask.getJob_id(), audioFilePath, audioFilePath);
                uploadRetryCount = 0;
                updateCustomField(audioFilePath);
                rlAudioUploading.setVisibility(View.GONE);
                ibStartPlayer.setVisibility(View.VISIBLE);
                ivDeleteAudio.setEnabled(true);
            } else {
                // Network branch: a multipart request carries the file. On success, the data
                // returned by the server becomes the field's value.
                MultipartParams params = new MultipartParams.Builder()
                        .add("access_token", Dependencies.getAccessToken(mActivity))
                        .add("custom_field_label", mInstance.getLabel())
                        .add("job_id", mCurrentTask.getJob_id())
                        .addFile("custom_audio", mAudioFile)
                        .build();
                RestClient.getApiInterface(mActivity).updateCustomFields(params.getMap()).
                        enqueue(new ResponseResolver<CommonResponse>(mActivity, false, false) {
                            @Override
                            public void success(CommonResponse commonResponse) {
                                uploadRetryCount = 0;
                                updateCustomField(commonResponse.getData());
                                AppManager.getInstance().logFirebaseEvent("audio_successfully_uploaded");

                                rlAudioUploading.setVisibility(View.GONE);
                                ibStartPlayer.setVisibility(View.VISIBLE);
                                addAudioItem.setaudio(commonResponse.getData());
                                addAudioItem.setEvent(Constants.ActionEvent.SUCCESSFULLY_UPLOADED);
                                ivDeleteAudio.setEnabled(true);
                            }

                            @Override
                            public void failure(APIError error) {
                                // If the failure status calls for caching, the cache-branch steps
                                // run instead.
                                if (AppManager.getInstance().isCachingRequired(mActivity, error.getStatusCode())) {
                                    RealmOperations.updateRealmDatabase(mActivity, mCurrentTask);
                                    Log.e(TAG, "Insert" + audioFilePath + " " + mInstance.getLabel() + " " + mCurrentTask.getJob_id());
                                    RealmOperations.insertAudio(mActivity, mInstance.getLabel(), "audio_added",
                                            mCurrentTask.getJob_id(), audioFilePath, audioFilePath);
                                    rlAudioUploading.setVisibility(View.GONE);
                                    updateCustomField(audioFilePath);
                                    ibStartPlayer.setVisibility(View.VISIBLE);
                                    addAudioItem.setEvent(Constants.ActionEvent.SUCCESSFULLY_UPLOADED);
                                    ivDeleteAudio.setEnabled(true);
                                } else {
                                    // Status 900 is retried by calling this method again. Counts 0
                                    // to 7 allow a re-send, so there are at most nine attempts
                                    // before the else branch runs.
                                    if (uploadRetryCount < 8 && error.getStatusCode() == 900) {
                                        AppManager.getInstance().logFirebaseEvent("audio_upload_failed");
                                        uploadRetryCount++;
                                        uploadCustomFieldAudio(audioFilePath);
                                    } else {
                                        uploadRetryCount = 0;
                                        rlAudioUploading.setVisibility(View.GONE);
                                        ibStartPlayer.setVisibility(View.VISIBLE);
                                        ivDeleteAudio.setEnabled(true);
                                        // Giving up shows the server message and restores the
                                        // controls. The marker is recomputed from fleet data,
                                        // which still holds the value from before the upload.
                                        Utils.snackBar(mActivity, error.getMessage(), Toast.LENGTH_SHORT);
                                        tvRequired.setVisibility(mCurrentTask.isInProgress() && mInstance.isMandatory() && mInstance.getFleet_data().isEmpty() ? View.VISIBLE : View.GONE);
                                    }
                                }
                            }
                        });
            }
        }
    }


    private void startSnackbar() {
        // Anchored to the field's root view. The local variable named view below refers to the
        // snackbar's own view.
        mSnackbar = Snackbar.make(view,
                mActivity.getString(R.string.file_size_is_too_large), Snackbar.LENGTH_SHORT).setDuration(2000);
        View view = mSnackbar.getView();
        TextView tv = view.findViewById(R.id.snackbar_text);
        // The message is centred, allows up to three lines, and uses white text on the error
        // background.
        tv.setMaxLines(3);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tv.setTextAppearance(mActivity, R.style.CustomTextAppearance_Light);
        tv.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
        view.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.snackbar_bg_color_error));
        mSnackbar.show();
    }

    private void stopSnackbar() {
        // Dismisses the snackbar only if one was created.
        if (mSnackbar != null)
            mSnackbar.dismiss();
    }

    private String getAudioFilePath() {
        // Audio directory plus the unique id and ".mp3". For example, label "voice" and job 42
        // give .../voice_42.mp3. It uses the same id that is passed to the recorder.
        return Utils.getDirectory(Constants.FileType.AUDIO_FILE) + File.separator + getUniqueId() + ".mp3";
    }

    /**
     * This method is used to get audio recorder
     *
     * @return AudioRecorder
     */
    public AudioRecorder getAudioRecorder() {
        // Created lazily, one per view.
        if (mAudioRecorder == null) mAudioRecorder = new AudioRecorder(mActivity);
        return mAudioRecorder;
    }


    /**
     * This method is used to check audio file size
     *
     * @param file file
     * @return file size is valid or invalid
     */
    private boolean isFileSizeValid(File file) {
        // Strictly below AUDIO_SIZE KB.
        return Utils.getFileSizeinKB(file) < AUDIO_SIZE;
    }


    private boolean checkPermission() {
        // Requests storage read/write and microphone access and returns AppManager's result. Every
        // recorder and player action is gated on it.
        String[] permissionsRequired = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO
        };
        return AppManager.getInstance().askUserToGrantPermission(mActivity, permissionsRequired, null, 7);
    }

    private String getUniqueId() {
        // Label, an underscore and the job id, for example "voice_42".
        return mInstance.getLabel() + "_" + mCurrentTask.getJob_id();
    }

    public AudioPlayer getAudioPlayer() {
        // Created lazily and reset once when first built.
        if (mAudioPlayer == null) {
            mAudioPlayer = new AudioPlayer(mActivity);
            mAudioPlayer.reset();
        }
        return mAudioPlayer;
    }


    /**
     * Sets the seek bar's maximum to the clip duration and replaces any earlier poller before
     * posting a new one.
     */
    private void setAudioProgess() {
        Log.e(TAG, "Duration :: " + getAudioPlayer().getDuration());
        sbAudioProgress.setMax(getAudioPlayer().getDuration());
        if (handler != null && mRunnable != null) handler.removeCallbacks(mRunnable);
        handler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                sbAudioProgress.setProgress(getAudioPlayer().getCurrentPosition());
                tvAudioTimer.setText(getHumanTimeText(getAudioPlayer().getCurrentPosition()));
                // The runnable reposts itself every 500 ms and keeps running until
                // stopAudioPlayer removes it.
                handler.postDelayed(mRunnable, 500);
            }
        };
        // The first tick runs at once.
        handler.postDelayed(mRunnable, 0);
        sbAudioProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek the player. The poller's own setProgress calls do not feed
                // back into playback.
                if (fromUser)
                    getAudioPlayer().setCurrentPosition(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

}
