/*
 * Holds the screen and the wanted status, so the helper runnables and listeners it creates are
 * given both when the request returns. Every reply first ends the loading state. A success also
 * broadcasts refresh_data, so task lists elsewhere reload whatever happened to this task.
 */
package com.obvalin.activities;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.obvalin.R;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Codes;
import com.obvalin.dialog.OptionsDialog;
import com.obvalin.model.Task;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.utility.Transition;

/**
 * Reply to the change of the task on the activity to intendedStatus. The task the server sends back
 * replaces the shown one and the screen is refreshed (DetailsRefreshRunnable); a task gone from the
 * server closes the screen. A change the server refuses (the task changed elsewhere) asks whether to
 * reload the task (OptionsDialog with JobOptionsListener); with caching on and no connection the
 * change is sent again a little later (StatusUpdateRunnable); any other failure puts the actions
 * back.
 */
class StatusUpdateResolver extends ResponseResolver<CommonResponse> {

    /**
     * Milliseconds to wait before a cached change is sent again: 5000 gives a five-second wait.
     */
    private static final long RETRY_DELAY = 5000;
    /**
     * Package-visible; the resolver itself is what DetailsRefreshRunnable, StatusUpdateRunnable
     * and JobOptionsListener receive.
     */
    final TaskDetailsActivity activity;
    final int intendedStatus;

    StatusUpdateResolver(TaskDetailsActivity activity, int intendedStatus) {
        // Loading is shown and hidden here, through showLoading on every reply.
        super(activity, false, true);
        this.activity = activity;
        this.intendedStatus = intendedStatus;
    }

    @Override
    public void success(CommonResponse response) {
        activity.showLoading(false);
        // Broadcast even for a deleted task, so lists elsewhere can drop it.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("refresh_data"));
        if (response.getStatus() == Codes.StatusCode.TASK_DELETED.getStatusCode()) {
            Toast.makeText(activity, response.getMessage(), Toast.LENGTH_LONG).show();
            Transition.exit(activity);
        } else {
            // The task is replaced now, but the screen is redrawn later on its handler, after this
            // callback has returned.
            activity.setTask(response.toResponseModel(Task.class));
            activity.getHandler().post(new DetailsRefreshRunnable(this));
        }
    }

    @Override
    public void failure(APIError error) {
        activity.showLoading(false);
        if (error.getStatusCode() == Codes.StatusCode.SHOW_ERROR_MESSAGE.getStatusCode()) {
            // The job id comes from the screen's current task, so a reload fetches the task on
            // display.
            new OptionsDialog.Builder(activity).message(R.string.reload_task_text)
                    .listener(new JobOptionsListener(this, activity.getCurrentTask().getJob_id())).build().show();
        } else if (AppManager.getInstance().isCachingRequired(activity, error.getStatusCode())) {
            // StatusUpdateRunnable gets this resolver, and with it the intended status, after
            // RETRY_DELAY.
            activity.getHandler().postDelayed(new StatusUpdateRunnable(this), RETRY_DELAY);
        } else {
            // The buttons come back so the agent can try again by hand.
            activity.resetSliders();
        }
    }
}
