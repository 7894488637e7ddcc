/*
 * Shows app notifications as list rows. Each row gets a time line, a status word, and the address
 * with the customer name in front when there is one. The adapter keeps the caller's list reference
 * and the activity, which supplies the inflater, strings and colours.
 */
package com.obvalin.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvalin.NotificationsActivity;
import com.obvalin.R;
import com.obvalin.appdata.Constants;
import com.obvalin.model.AppNotification;
import com.obvalin.utility.Log;
import com.obvalin.utility.Utils;

import java.util.ArrayList;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.ViewHolder> {
    private final String TAG = getClass().getSimpleName();
    private NotificationsActivity activity;
    private ArrayList<AppNotification> appNotificationList;

    public NotificationsAdapter(NotificationsActivity activity, @NonNull ArrayList<AppNotification> appNotificationList) {
        this.activity = activity;
        this.appNotificationList = appNotificationList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.layout_new_notification_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        AppNotification notification = appNotificationList.get(position);
        Constants.TaskType taskType = notification.getJob_type();

        if (taskType == Constants.TaskType.DELIVERY || taskType == Constants.TaskType.PICK_UP) {
            String date = Utils.assign(notification.getDate());
            // Keeps only the text before the first comma of the formatted date; if there is no
            // comma, the whole string is kept. Only delivery and pick-up rows show this date and
            // the task type label.
            date = date.split(",")[0];
            holder.tvTaskTimeAndType.setText(notification.getTime() + ", " + date + " - " + activity.getString(notification.getJob_type().resourceId));
        } else {
            holder.tvTaskTimeAndType.setText(notification.getTime());
        }

        // Flag 4 marks a deleted task; every other flag value is shown as updated.
        if (notification.getFlag() == 4) {
            holder.tvTaskStatus.setText(activity.getString(R.string.deleted));
        } else {
            holder.tvTaskStatus.setText(activity.getString(R.string.updated_text));
        }
        // The same colour is used for both status words.
        holder.tvTaskStatus.setTextColor(ContextCompat.getColor(activity, R.color.status_assigned));
        // The address is logged on every bind, so scrolling the list writes one log line per row
        // shown.
        Log.e(TAG, "Address of notification :: " + notification.getAddress());
        if (notification.getCust_name().isEmpty()) {
            // Newlines are removed so the address fits on one line; a non-empty customer name goes
            // first, followed by a comma.
            holder.tvTaskAddress.setText(notification.getAddress().replaceAll("\\n", ""));
        } else {
            holder.tvTaskAddress.setText(notification.getCust_name() + ", " +
                    notification.getAddress().replaceAll("\\n", ""));
        }
    }


    @Override
    public int getItemCount() {
        return appNotificationList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTaskTimeAndType, tvTaskAddress, tvTaskStatus;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTaskTimeAndType = (TextView) itemView.findViewById(R.id.tvTimeAndType);
            tvTaskAddress = (TextView) itemView.findViewById(R.id.tvAddress);
            tvTaskStatus = (TextView) itemView.findViewById(R.id.tvTaskStatus);
        }
    }
}
