/*
 * Builds the notification dialog on AlertDialog's shared window setup and gives both buttons one
 * click handler that picks the target status by view id. Only after the request succeeds is local
 * state touched, in this order: database row, in-app listener, then broadcast. The Dialog is kept
 * in a field so dismissDialog can close the latest one; each showDialog call replaces it.
 */
package com.obvalin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.location.LocationUtils;
import com.obvalin.model.AppNotification;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.utility.Utils;

/**
 * Shows a pushed notification over the current screen: its message, the task's address and the
 * action buttons its accept_button calls for (AppNotification's button helpers; no negative
 * button when the negative status is NONE, only OK when there is no job). An action sends
 * changeJobStatus for the job, as NotificationReceiver does, and on success removes the stored
 * notification and tells the registered TaskNotificationDialog.Listener and the "refresh_data"
 * receivers.
 */
public class NotificationDialog {

    private Dialog dialog;

    public void showDialog(final Activity activity, final AppNotification notification) {
        // A null or finishing activity gets no dialog and no status change.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog = AlertDialog.newDialog(activity, R.layout.dialog_notification);
        ((TextView) dialog.findViewById(R.id.tvMessage)).setText(Utils.assign(notification.getMessage(), activity.getString(R.string.obvalin_notification)));
        AlertDialog.setText((TextView) dialog.findViewById(R.id.tvAddress), notification.getTaskAddress());
        Button btnPositive = (Button) dialog.findViewById(R.id.btnPositive);
        Button btnNegative = (Button) dialog.findViewById(R.id.btnNegative);
        // A job id of 0 means no task: the positive button then reads OK and only closes the
        // dialog.
        final boolean hasJob = notification.getJob_id() != 0;
        btnPositive.setText(hasJob ? notification.getPositiveButtonText(activity) : activity.getString(R.string.ok_text));
        btnNegative.setText(notification.getNegativeButtonText(activity));
        // Hidden both for job-less notifications and when the next negative status is NONE, so a
        // visible negative button always has a real status to send.
        btnNegative.setVisibility(hasJob && notification.getNextNegativeStatus() != Constants.TaskStatus.NONE.value ? View.VISIBLE : View.GONE);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closed before the request starts, so while it runs the user sees the resolver's
                // loading indicator instead of the dialog.
                dialog.dismiss();
                if (hasJob) {
                    changeJobStatus(activity, notification, view.getId() == R.id.btnPositive ?
                            notification.getNextPositiveStatus() : notification.getNextNegativeStatus());
                }
            }
        };
        Utils.setOnClickListener(onClickListener, btnPositive, btnNegative);
        dialog.show();
    }

    private void changeJobStatus(final Activity activity, final AppNotification notification, int jobStatus) {
        // lat and lng are whatever LocationUtils holds at the time of the tap.
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("job_status", jobStatus)
                .add("job_id", notification.getJob_id())
                .add("lat", LocationUtils.getLATITUDE(activity))
                .add("version", "v2")
                .add("lng", LocationUtils.getLONGITUDE(activity))
                .build();
        RestClient.getApiInterface(activity).changeJobStatus(commonParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(activity, true, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        // The stored row goes first, so a listener or refresh that reloads
                        // notifications no longer sees this one.
                        notification.removeFromDatabase(activity);
                        Bundle backpack = new Bundle();
                        // Keyed by AppNotification's class name; anyone reading the notification
                        // from the backpack must use that key.
                        backpack.putParcelable(AppNotification.class.getName(), notification);
                        // Read when the reply arrives, not at the tap, so the listener registered
                        // at that moment is the one told.
                        TaskNotificationDialog.Listener listener = AppManager.getInstance().getTaskNotificationListener();
                        if (listener != null) {
                            listener.onTaskStatusChanged(notification.getFlag(), backpack);
                        }
                        // Sent even when no listener is registered, so receivers of "refresh_data"
                        // still update.
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("refresh_data"));
                    }

                    @Override
                    public void failure(APIError error) {
                        // the resolver has already shown the server's message
                    }
                });
    }

    public void dismissDialog() {
        // Does nothing before the first showDialog or when the dialog is already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
