/*
 * Shows a list of new tasks as rows a driver can accept or decline, and sends the chosen status to
 * the server. Binding fills each row from its NewTask: key/value lines, time and type, address,
 * and a dot and dotted separator that join linked tasks into one chain. Rows that end a chain, or
 * stand alone, get the accept and decline buttons and, when the task has a parent timer, a per-row
 * countdown. A tap goes through changeTaskStatus, which first syncs any cached work. It then
 * either reloads the task and opens the taxi screen, or asks NewTaskActivity to refresh its list.
 */
package com.obvalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.activities.NewTaskActivity;
import com.obvalin.activities.RelatedTaskActivity;
import com.obvalin.activities.TaxiNewActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Codes;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.database.RealmOperations;
import com.obvalin.dialog.ProgressDialog;
import com.obvalin.dialog.TextInputDialog;
import com.obvalin.location.LocationUtils;
import com.obvalin.model.NewTask;
import com.obvalin.model.Task;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.utility.Log;
import com.obvalin.utility.NetworkUtils;
import com.obvalin.utility.Utils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Holds the caller's list reference, not a copy, so item positions and clicks always read the list
 * as it is now; the caller must notify the adapter after changing it.
 */
public class NewTasksAdapter extends RecyclerView.Adapter<NewTasksAdapter.ViewHolder> {

    private Activity activity;
    private ArrayList<NewTask> tasksList;
    private Context context;
    /**
     * Shared scratch builder that is rebuilt for each key line during binding; it holds no state
     * between rows.
     */
    private SpannableStringBuilder spannableString;
    private LinearLayout llAddress;

    public NewTasksAdapter(Activity activity, @NonNull ArrayList<NewTask> tasksList) {
        this.activity = activity;
        this.tasksList = tasksList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The parent's context is kept in the field because onBindViewHolder,
        // getPositiveButtonText and the key/value TextViews all use it, so no row can be bound
        // before a holder is created.
        context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout's root params resolve.
        View v = inflater.inflate(R.layout.layout_new_task_item, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Fresh params are built on every bind so each row gets its own instance. The negative top
        // margin pulls a linked row up under the one before. For example, 20dp at 480 dpi is 60
        // px, so the top margin is -60.
        LinearLayout.LayoutParams modified_layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        modified_layout.setMargins(0, -convertDpToPixel(20, context), 0, 0);

        // Used for rows that start a chain or stand alone; they keep a small 9dp gap above instead
        // of overlapping the row before.
        LinearLayout.LayoutParams withoutLayoutMargin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        withoutLayoutMargin.setMargins(0, convertDpToPixel(9, context), 0, 0);

        NewTask currentTask = tasksList.get(position);
        Constants.TaskType taskType = currentTask.getTaskType();

        // Key/value pairs separated by '|'
        String keyValuePairs = currentTask.getM();
        // The value holds alternating keys and values split on '|', for example "a|1|b|2" gives
        // two lines. It is shown only when the piece count is even, so a trailing key with no
        // value drops the whole block. A rebound row first drops the lines it showed before.
        holder.llKeyValue.removeAllViews();
        if (!keyValuePairs.isEmpty()) {
            String tempArray[] = keyValuePairs.split("\\|");
            if (tempArray.length % 2 == 0) {
                for (int i = 0; i < tempArray.length; i++) {
                    TextView valueTV = new TextView(context);

                    // The key "t_d" is shown with the label "Description"; any other key is shown
                    // as it stands, followed by a colon.
                    if (tempArray[i].equals("t_d"))
                        spannableString = new SpannableStringBuilder("Description: ");
                    else
                        spannableString = new SpannableStringBuilder(tempArray[i] + ": ");

                    // The bold span ends at length - 1, so the key and colon are bold but the
                    // trailing space is not. The value appended next is added as plain text.
                    spannableString.setSpan(new StyleSpan(Typeface.BOLD),
                            0, spannableString.length() - 1,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    valueTV.setText(spannableString);
                    valueTV.append(tempArray[i + 1]);
                    // This extra step, plus the loop's own step, moves i by two, so each pass
                    // reads one key and its value. The even-count check above keeps i + 1 in
                    // range.
                    i++;
                    holder.llKeyValue.addView(valueTV);
                }
            }
        }

        if (taskType == Constants.TaskType.DELIVERY || taskType == Constants.TaskType.PICK_UP) {
            // Only delivery and pick-up tasks add their type label after the lower-cased time;
            // other types show the time alone.
            holder.tvTaskTimeAndType.setText(currentTask.getTimeAndDateOfTask(activity).toLowerCase() + " - " + currentTask.getTaskTypeText(activity));
        } else {
            holder.tvTaskTimeAndType.setText(currentTask.getTimeAndDateOfTask(activity).toLowerCase());
        }

        if (!currentTask.getCustomerName().isEmpty()) {
            // Newlines are removed from the address so it stays on one line; the customer name,
            // when present, goes first and is followed by a comma.
            holder.tvTaskAddress.setText(currentTask.getCustomerName() + ", " +
                    currentTask.getJobAddress().replaceAll("\\n", ""));
        } else {
            holder.tvTaskAddress.setText(currentTask.getJobAddress().replaceAll("\\n", ""));
        }

        holder.vVerticalSeparator.setBackgroundResource(R.drawable.vertical_dotted_line);

        // A rebound row stops and hides the countdown of the task it showed before.
        if (holder.cdTimer != null) {
            holder.cdTimer.cancel();
            holder.cdTimer = null;
        }
        holder.tvTimerText.setVisibility(View.GONE);

        // Inside RelatedTaskActivity the chain look comes from list position alone: the first row
        // gets the filled dot and the last row loses its separator. Buttons, margins and timers
        // are left as the layout inflated them.
        if (activity instanceof RelatedTaskActivity) {

            holder.vVerticalSeparator.setVisibility(position == tasksList.size() - 1 ? View.GONE : View.VISIBLE);
            holder.imgDot.setBackgroundResource(position == 0 ? R.drawable.black_color_oval : R.drawable.white_oval_stroke);

        } else {

            // Elsewhere, the look comes from the task's linking status. ONLY_TASK and LAST_TASK
            // end a chain, so they show the buttons and may run the timer. FIRST_TASK and any
            // other status hide the buttons because the chain goes on below.
            switch (Constants.TASK_LINKING_STATUS.getLinkingSatusByValue(currentTask.getLinkedStatus())) {
                case ONLY_TASK:
                    holder.vVerticalSeparator.setVisibility(View.GONE);
                    holder.imgDot.setBackgroundResource(R.drawable.black_color_oval);
                    holder.llBottomButtons.setVisibility(View.VISIBLE);
                    holder.rlRoot.setLayoutParams(withoutLayoutMargin);

                    // The countdown runs only when the parent job has a timer; otherwise the timer
                    // text stays hidden.
                    if (currentTask.getParentJobTimer() > 0) setTimer(holder, currentTask);
                    else
                        holder.tvTimerText.setVisibility(View.GONE);
                    break;
                case FIRST_TASK:
                    holder.vVerticalSeparator.setVisibility(View.VISIBLE);
                    holder.imgDot.setBackgroundResource(R.drawable.black_color_oval);
                    holder.llBottomButtons.setVisibility(View.GONE);
                    holder.rlRoot.setLayoutParams(withoutLayoutMargin);
                    break;
                case LAST_TASK:
                    holder.vVerticalSeparator.setVisibility(View.GONE);
                    holder.imgDot.setBackgroundResource(R.drawable.white_oval_stroke);
                    holder.llBottomButtons.setVisibility(View.VISIBLE);
                    holder.rlRoot.setLayoutParams(modified_layout);

                    if (currentTask.getParentJobTimer() > 0) setTimer(holder, currentTask);
                    else
                        holder.tvTimerText.setVisibility(View.GONE);
                    break;
                default:
                    holder.vVerticalSeparator.setVisibility(View.VISIBLE);
                    holder.imgDot.setBackgroundResource(R.drawable.white_oval_stroke);
                    holder.llBottomButtons.setVisibility(View.GONE);
                    holder.rlRoot.setLayoutParams(modified_layout);
                    break;
            }
        }


        // Set the accept button text and hide the decline button unless the value is 1
        try {
            // Double.valueOf lets a value such as "1.0" or 1.0 become the int 1. If it throws, the
            // error is only printed, and the button keeps the text and visibility this holder had
            // before.
            int accept_button = Double.valueOf(currentTask.getAccept_button()).intValue();
            holder.tvAccept.setText(getPositiveButtonText(accept_button));

            // The decline button is shown only when the value is 1 (ACCEPTED text); values 0, 2
            // and all others hide it.
            holder.llDecline.setVisibility(accept_button != 1 ? View.GONE : View.VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts a per-row countdown from the task's remaining seconds. Binding stops the holder's
     * earlier one first, so a rebound row counts down its own task from the seconds it has left.
     */
    private void setTimer(final ViewHolder holder, final NewTask task) {
        // Binding always clears cdTimer before it calls this method, so this guard only stops a
        // second timer from starting on the same holder.
        if (holder.cdTimer == null) {

            // Starts from the seconds the model holds now, which onTick keeps up to date. It ticks
            // once a second.
            holder.cdTimer = new CountDownTimer(task.getTime_left_in_seconds() * 1000L, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Shows minutes within the hour and seconds within the minute; whole hours are
                    // not shown. For example, 3,725,000 ms is 62 minutes, shown as 62 - 60 = 2,
                    // and 3,725 seconds, shown as 3725 - 3720 = 5, giving "02:05".
                    String hms = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

                    holder.tvTimerText.setText(hms);
                    // The remaining time is written back to the model, so a rebound row, or
                    // setTimer after a refresh, resumes from here instead of from the full time.
                    task.setTime_left_in_seconds(millisUntilFinished / 1000);
                }

                @Override
                public void onFinish() {
                    // The expired flag makes the refresh happen once per task. The check on
                    // seconds left means it only runs when the count has reached its last second.
                    if (task.getTime_left_in_seconds() <= 1 && !task.isTimerExpired()) {
                        holder.cdTimer.cancel();
                        task.setTimerExpired(true);

                        // Refresh the task list.
                        ((NewTaskActivity) activity).refreshTaskList(task.getParentJobID(), task.getJust_now(), 100, true);
                    }
                }
            };

            // The timer text is made visible only here, because binding hides it for every row
            // first.
            holder.tvTimerText.setVisibility(View.VISIBLE);
            holder.cdTimer.start();
        }
    }

    @Override
    public int getItemCount() {
        return tasksList.size();
    }

    /**
     * Finds each row's views once and wires both buttons. Clicks go through the adapter's current
     * list, not the task captured at bind time.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTaskTimeAndType, tvTaskAddress, tvTimerText,
                tvDescription, tvMoneyEarned, tvDecline, tvAccept;
        private View taskView;
        private View rlTask;
        private ImageView imgDot;
        private View vVerticalSeparator;
        private LinearLayout llAccept, llDecline, llKeyValue;
        private LinearLayout llBottomButtons;
        private RelativeLayout rlRoot;
        /**
         * Each holder owns at most one countdown. Binding cancels it and sets it to null before
         * setTimer may start a new one.
         */
        private CountDownTimer cdTimer;

        public ViewHolder(View itemView) {
            super(itemView);
            taskView = itemView;

            llAddress = (LinearLayout) itemView.findViewById(R.id.llAddress);
            tvTaskTimeAndType = (TextView) itemView.findViewById(R.id.tvTimeAndType);
            tvTaskAddress = (TextView) itemView.findViewById(R.id.tvAddress);
            vVerticalSeparator = itemView.findViewById(R.id.vSeparator);
            imgDot = (ImageView) itemView.findViewById(R.id.imgDot);
            rlTask = itemView.findViewById(R.id.rlTask);
            llBottomButtons = (LinearLayout) itemView.findViewById(R.id.llBottomButtons);
            tvTimerText = (TextView) itemView.findViewById(R.id.tvTimer);
            tvDescription = (TextView) itemView.findViewById(R.id.tvDescription);
            tvMoneyEarned = (TextView) itemView.findViewById(R.id.tvMoneyEarned);
            llAccept = (LinearLayout) itemView.findViewById(R.id.llAccept);
            llDecline = (LinearLayout) itemView.findViewById(R.id.llDecline);
            rlRoot = (RelativeLayout) itemView.findViewById(R.id.rlRoot);
            llKeyValue = (LinearLayout) itemView.findViewById(R.id.llKeyValue);
            tvDecline = (TextView) itemView.findViewById(R.id.tvDecline);
            tvAccept = (TextView) itemView.findViewById(R.id.tvAccept);

            llAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The list is re-read at click time, so the click acts on whatever item now
                    // sits at the holder's adapter position.
                    // No position while the list updates: the tap is ignored.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION && !tasksList.isEmpty() &&
                            tasksList.get(getAdapterPosition()) != null) {

                        final NewTask currentTask = tasksList.get(getAdapterPosition());
                        changeTaskStatus(currentTask.getParentJobID(),
                                currentTask.getNextPositiveStatusNotification(),
                                null, getAdapterPosition(), currentTask);
                    }
                }
            });

            llDecline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Decline checks only for a missing position. Unlike accept, it does not check
                    // for an empty list or a null item before it reads the list.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    final NewTask currentTask = tasksList.get(getAdapterPosition());
                    checkForReason(getAdapterPosition(), currentTask);
                }
            });
        }
    }

    /**
     * Truncates dp times densityDpi / 160, the baseline density. For example, 9dp at 320 dpi gives
     * 18 px, and 9dp at 240 dpi gives 13.5, which becomes 13.
     */
    public static int convertDpToPixel(double dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) ((dp * (metrics.densityDpi / 160.0)));
    }


    /**
     * Maps the numeric accept value to the active label of a task status. 0 gives ACKNOWLEDGED, 1
     * gives ACCEPTED and 2 gives OK; any other number also gives ACKNOWLEDGED. It relies on the
     * context field set in onCreateViewHolder.
     */
    public String getPositiveButtonText(int currentStatus) {
        String value;
        switch (currentStatus) {
            case 0:
                value = Constants.TaskStatus.ACKNOWLEDGED.getActive(context);
                break;
            case 1:
                value = Constants.TaskStatus.ACCEPTED.getActive(context);
                break;
            case 2:
                value = Constants.TaskStatus.OK.getActive(context);
                break;
            default:
                value = Constants.TaskStatus.ACKNOWLEDGED.getActive(context);
                break;
        }

        return value;
    }

    /**
     * Changes the status of the Task.
     *
     * @param jobID        : the job id
     * @param nextStatus   : the next status of the job
     * @param reason       : the reason sent with the status change
     */
    private void changeTaskStatus(final int jobID, final int nextStatus, final String reason, final int index, final NewTask task) {

        // Pending cached work, when there is any, is synced first; this click's status is sent
        // in any case.
        isCachingRequired(nextStatus, false, reason);

        // The request holds the token, the new status, the job, the optional reason, the device's
        // current latitude and longitude, and the fixed version "v2"; reason is sent even when it
        // is null.
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("job_status", nextStatus)
                .add("job_id", jobID)
                .add("reason", reason)
                .add("lat", LocationUtils.getLATITUDE(activity))
                .add("version", "v2")
                .add("lng", LocationUtils.getLONGITUDE(activity))
                .build();

        RestClient.getApiInterface(activity).changeJobStatus(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // A non-decline status on a task whose vertical is 1 skips the list refresh and
                // reloads the task instead, so an in-progress task can open the taxi screen.
                if (nextStatus != Constants.TaskStatus.DECLINED.value && task.getVertical() == 1) {
                    getTaskFromServer(task.getJob_id(), activity);
                } else {
                    // Refresh the task list.
                    ((NewTaskActivity) activity).refreshTaskList(task.getParentJobID(), task.getJust_now(), 100, false);

                    // Refresh the list again if the task was deleted.
                    if (Codes.StatusCode.get(commonResponse.getStatus()) == Codes.StatusCode.TASK_DELETED) {
                        ((NewTaskActivity) activity).refreshTaskList(task.getParentJobID(), task.getJust_now(), 1000, false);

                        Utils.snackBar(activity, commonResponse.getMessage(), 0);
                    }
                }
            }

            @Override
            public void failure(APIError error) {
                // A failed request is only logged; the row and list are left as they were.
                Log.e("FAILURE", error.getStatusCode() + "\t" + error.getMessage());
            }
        });
    }

    /**
     * Checks for the reason of task.
     *
     * @param index : index of the task
     * @param task  : the task whose status is changed
     */
    private void checkForReason(final int index, final NewTask task) {
        // The status comes from the item at index now, not from the task argument. The same index
        // is read again when the dialog is submitted.
        final int intendedStatus = tasksList.get(index).getNextNegativeStatusNotification();

        // Only a cancel asks for a reason. The dialog's submit sends the text stored under
        // "message", and its discard sends nothing. Any other negative status is sent at once with
        // a null reason.
        if (intendedStatus == Constants.TaskStatus.CANCELED.value) {
            new TextInputDialog.Builder(activity).hint(activity.getString(R.string.add_a_reason_text))
                    .positiveButton(activity.getString(R.string.submit))
                    .negativeButton(activity.getString(R.string.discard_text))
                    .listener(new TextInputDialog.Listener() {
                        @Override
                        public void performPositiveAction(int dialogAction, Bundle data) {
                            ProgressDialog.dismiss();
                            changeTaskStatus(tasksList.get(index).getParentJobID(), intendedStatus, data.getString("message"), index, task);
                        }

                        @Override
                        public void performNegativeAction(int dialogAction, Bundle data) {
                        }
                    }).build().show();
        } else {
            ProgressDialog.dismiss();
            changeTaskStatus(tasksList.get(index).getParentJobID(), intendedStatus, null, index, task);
        }
    }

    /**
     * Gets the task information from server.
     *
     * @param jobID    the job id
     * @param activity the activity
     */
    private void getTaskFromServer(final String jobID, final Activity activity) {

        // Only the token and job id are sent; the job id here is the task's own job id, not the
        // parent id used for the status change.
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("job_id", jobID)
                .build();

        RestClient.getApiInterface(activity)
                .viewTaskViaId(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, true, false) {
            @Override
            public void success(CommonResponse commonResponse) {

                Task[] arrayTask = commonResponse.toResponseModel(Task[].class);
                // Only the first returned task is used, and only if it is in progress; an empty
                // array or a task that is not in progress does nothing.
                if (arrayTask.length > 0) {
                    Task entityTask = arrayTask[0];

                    if (entityTask.isInProgress()) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable(Task.class.getName(), entityTask);
                        Intent intentTaxiActivity = new Intent(activity, TaxiNewActivity.class);
                        intentTaxiActivity.putExtras(bundle);
                        // CLEAR_TOP together with finishAffinity closes this activity and the
                        // others below it in the same task, so the taxi screen becomes the root.
                        // The custom slide animation replaces the default transition.
                        intentTaxiActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intentTaxiActivity);
                        ActivityCompat.finishAffinity(activity);
                        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                }
            }

            // Errors from this fetch are ignored, so the user stays on the list screen.
            @Override
            public void failure(APIError error) {
            }
        });
    }

    /**
     * Syncs cached status changes only when caching is enabled, the device is online and there is
     * pending work; it returns whether that sync was started.
     */
    private boolean isCachingRequired(int nextTaskStatus, boolean forAccept, String reason) {
        if (AppManager.getInstance().isCachingEnable(activity) && NetworkUtils.isDeviceOnline(activity) && RealmOperations.isPending(activity)) {
            RealmOperations.syncPendingTask(activity, forAccept, reason);
            return true;
        } else {
            return false;
        }
    }
}
