/*
 * Binds each WeekTask to one row of an inflated layout and hands taps back to EarningsActivity.
 * Every value shown is taken from the WeekTask as text; the only derived one is the status colour,
 * looked up through the task's TaskStatus enum. The list is read at each bind and its size is the
 * row count.
 */
package com.obvalin.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.activities.EarningsActivity;
import com.obvalin.model.earnings.WeekTask;

import java.util.List;

/**
 * Rows of the week's finished tasks on EarningsActivity: time and type, how the task ended (in its
 * status colour), distance and duration, and the total. Tapping a row opens its report.
 */
public class WeekTasksAdapter extends RecyclerView.Adapter<WeekTasksAdapter.ViewHolder> {

    private final EarningsActivity activity;
    private final List<WeekTask> weekTasks;

    public WeekTasksAdapter(EarningsActivity activity, List<WeekTask> weekTasks) {
        this.activity = activity;
        this.weekTasks = weekTasks;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_week_task_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final WeekTask weekTask = weekTasks.get(position);
        // Time and job type are joined with " - ", and the job type is shown as the WeekTask gives
        // it, not through the TaskType labels.
        holder.tvTimeAndType.setText(weekTask.getTime() + " - " + weekTask.getJob_type());
        holder.tvStatus.setText(weekTask.getTaskStatusDescription());
        // FAILED, DECLINED and CANCELED all share status_failed, so these three read in the same
        // colour.
        holder.tvStatus.setTextColor(ContextCompat.getColor(activity, weekTask.getTaskStatus().colorResourceId));
        // Distance and duration are joined by one space, each as it comes.
        holder.tvDistanceTime.setText(weekTask.getDistance() + " " + weekTask.getDuration());
        holder.tvMoneyEarned.setText(weekTask.getTotal());
        // A new listener at each bind captures this position's weekTask, so a recycled row always
        // opens the task it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openEarningDetails(weekTask);
            }
        });
    }

    @Override
    public int getItemCount() {
        return weekTasks.size();
    }

    /**
     * The four TextViews are found once per holder, so binding only sets text and colour.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvTimeAndType, tvStatus, tvDistanceTime, tvMoneyEarned;

        ViewHolder(View itemView) {
            super(itemView);
            tvTimeAndType = (TextView) itemView.findViewById(R.id.tvTimeAndType);
            tvStatus = (TextView) itemView.findViewById(R.id.tvStatus);
            tvDistanceTime = (TextView) itemView.findViewById(R.id.tvDistanceTime);
            tvMoneyEarned = (TextView) itemView.findViewById(R.id.tvMoneyEarned);
        }
    }
}
