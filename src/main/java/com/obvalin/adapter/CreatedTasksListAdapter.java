/*
 * Shows the tasks a CreateTaskActivity holds as a list of rows. Each row shows the time and task
 * type or the end time, then the name and address, and a dot that is filled only on the first row.
 * RecyclerView calls onCreateViewHolder to inflate a row and onBindViewHolder to fill it from the
 * list entry at that position. Tapping a row hands its task back to the activity's editTask. The
 * adapter keeps the caller's list reference, so changes to that list appear only after the adapter
 * is notified.
 */
package com.obvalin.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.activities.CreateTaskActivity;
import com.obvalin.appdata.Constants;
import com.obvalin.model.TaskCreated;

import java.util.List;

public class CreatedTasksListAdapter extends RecyclerView.Adapter<CreatedTasksListAdapter.ViewHolder> {

    /**
     * Set from the parent in onCreateViewHolder and read in onBindViewHolder to resolve strings.
     * RecyclerView creates a holder before it binds one, so this is set by the time the first bind
     * runs.
     */
    private Context context;
    private CreateTaskActivity activity;
    private List<TaskCreated> tasksList;

    public CreatedTasksListAdapter(CreateTaskActivity activity, @NonNull List<TaskCreated> tasksList) {
        this.activity = activity;
        this.tasksList = tasksList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View taskItem = inflater.inflate(R.layout.layout_task_item, parent, false);
        return new ViewHolder(taskItem);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        final TaskCreated task = tasksList.get(position);
        Constants.TaskType taskType = task.getTaskType();
        // Delivery and pick-up rows show the date and the type's label, as "<date> - <label>".
        // Every other type shows a span, as "<date> <to_text> <endDate>".
        String timeTaskType = (taskType == Constants.TaskType.DELIVERY || taskType == Constants.TaskType.PICK_UP)
                ? task.getDate() + " - " + context.getString(taskType.resourceId)
                : task.getDate() + " " + context.getString(R.string.to_text) + " " + task.getEndDate();
        viewHolder.tvTaskTimeAndType.setText(timeTaskType);
        // Newlines in the address are removed without adding a space, so "12 Main St\nApt 4" shows
        // as "12 Main StApt 4". A non-empty name goes in front, followed by a comma.
        if (task.getName().isEmpty()) {
            viewHolder.tvTaskAddress.setText(task.getAddress().replaceAll("\\n", ""));
        } else {
            String taskNameAndAddress = task.getName() + ", " + task.getAddress().replaceAll("\\n", "");
            viewHolder.tvTaskAddress.setText(taskNameAndAddress);
        }

        viewHolder.vVerticalSeparator.setBackgroundResource(R.drawable.vertical_dotted_line);
        // Only the row at position 0 gets the filled black dot, and every other row gets the
        // outlined white one. Both branches set a background, so a reused row never keeps its
        // previous dot.
        viewHolder.imgDot.setBackgroundResource((position == 0) ? R.drawable.black_color_oval : R.drawable.white_oval_stroke);

        // The task is captured at bind time, so a tap edits the task this row was last bound to.
        viewHolder.rlTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.editTask(task);
            }
        });
    }

    @Override
    public int getItemCount() {
        return tasksList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private View taskView;
        private TextView tvTaskTimeAndType;
        private TextView tvTaskAddress;
        private View vVerticalSeparator;
        private ImageView imgDot;
        private final ImageView imgRightArrow;
        private View rlTask;

        public ViewHolder(View itemView) {

            super(itemView);
            taskView = itemView;
            tvTaskTimeAndType = (TextView) itemView.findViewById(R.id.tvTimeAndType);
            tvTaskAddress = (TextView) itemView.findViewById(R.id.tvAddress);
            vVerticalSeparator = itemView.findViewById(R.id.vSeparator);
            imgDot = (ImageView) itemView.findViewById(R.id.imgDot);
            imgRightArrow = (ImageView) itemView.findViewById(R.id.imgRightArrow);
            rlTask = itemView.findViewById(R.id.rlTask);
        }

        public View getTaskView() {
            return taskView;
        }
    }
}
