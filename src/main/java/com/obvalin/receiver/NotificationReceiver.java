/*
 * Handles broadcasts from notification actions whose intent carries an AppNotification parcelable,
 * stored under this receiver's class name. The actions "accept", "decline", "acknowledge" and "ok"
 * send the matching task status to the server through changeTaskStatus. Any other action cancels
 * the notification, closes system dialogs and opens HomeActivity. Intents without extras or
 * without the parcelable are ignored. The context and appNotification fields keep the current
 * broadcast's values for the helper and its network callback.
 */
package com.obvalin.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.obvalin.HomeActivity;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.location.LocationUtils;
import com.obvalin.model.AppNotification;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;

public class NotificationReceiver extends BroadcastReceiver {

    private AppNotification appNotification;
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        if (intent.getExtras() != null && intent.getExtras().getParcelable(NotificationReceiver.class.getName()) != null) {
            appNotification = intent.getExtras().getParcelable(NotificationReceiver.class.getName());
            // A String switch compares with equals, so the action names are case-sensitive.
            switch (intent.getAction()) {
                case "accept":
                    changeTaskStatus(appNotification.getJob_id(), Constants.TaskStatus.ACCEPTED.value, null);
                    break;
                case "decline":
                    changeTaskStatus(appNotification.getJob_id(), Constants.TaskStatus.DECLINED.value, null);
                    break;
                case "acknowledge":
                    changeTaskStatus(appNotification.getJob_id(), Constants.TaskStatus.ACKNOWLEDGED.value, null);
                    break;
                case "ok":
                    changeTaskStatus(appNotification.getJob_id(), Constants.TaskStatus.OK.value, null);
                    break;
                default:
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // The notification id is the job id, so this removes the notification posted
                    // for this job.
                    notificationManager.cancel(appNotification.getJob_id());
                    // Closing system dialogs collapses the notification shade so that the opened
                    // screen is visible.
                    context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                    Intent homeIntent = new Intent(context, HomeActivity.class);
                    // A receiver's context is not an activity, so starting an activity from it
                    // needs a new task.
                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(homeIntent);
            }
        }

    }

    /**
     * Every call from onReceive passes a null reason.
     */
    private void changeTaskStatus(int jobId, int intendedStatus, String reason) {
        Log.e("changeTaskStatus: ", "" + intendedStatus);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is removed before the request is sent, so it disappears even when the
        // status change fails; a failure only shows as a toast.
        notificationManager.cancel(appNotification.getJob_id());
        // Location is read at send time, and the job and status are added as ints.
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(context))
                .add("job_status", intendedStatus)
                .add("job_id", jobId)
                .add("reason", reason)
                .add("lat", LocationUtils.getLATITUDE(context))
                .add("version", "v2")
                .add("lng", LocationUtils.getLONGITUDE(context))
                .build();
        RestClient.getApiInterface(context).changeJobStatus(commonParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(null, false, false) {
            @Override
            public void success(CommonResponse commonResponse) {

            }

            @Override
            public void failure(APIError error) {
                com.obvalin.utility.Log.e("FAILURE", error.getStatusCode() + "\t" + error.getMessage());
                // The callback runs after onReceive has returned and uses the context saved there.
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

}
