/*
 * Row model for one finished task in the earnings week, parsed by Gson and passed between screens
 * as a parcel through GsonParcelable. All figures stay as server-formatted strings; only
 * job_status is decoded, through Task.statusOf, to pick a label resource.
 */
package com.obvalin.model.earnings;

import com.obvalin.R;
import com.obvalin.appdata.Constants;
import com.obvalin.model.GsonParcelable;
import com.obvalin.model.Task;

/**
 * A finished task of the earnings week: when, what kind, how it ended and what it earned, all as
 * display text.
 */
public class WeekTask extends GsonParcelable {

    public static final Creator<WeekTask> CREATOR = creator(WeekTask.class);

    private String job_id;
    private String time;
    /**
     * Kept as text, unlike the int code in Task, so it is shown as sent and not mapped to a
     * TaskType.
     */
    private String job_type;
    private int job_status;
    private String total;
    private String distance;
    private String duration;

    public String getJob_id() {
        return job_id;
    }

    public String getTime() {
        return time;
    }

    public String getJob_type() {
        return job_type;
    }

    public Constants.TaskStatus getTaskStatus() {
        return Task.statusOf(job_status);
    }

    /**
     * Label of how the task ended: successful, failed, or completed for any other end.
     */
    public int getTaskStatusDescription() {
        // Returns a string resource id, not text; a CANCELED or DECLINED task, or an unknown code
        // that maps to NONE, gets R.string.completed.
        switch (getTaskStatus()) {
            case SUCCESSFUL:
                return R.string.successful_text;
            case FAILED:
                return R.string.failed_text;
            default:
                return R.string.completed;
        }
    }

    public String getTotal() {
        return total;
    }

    public String getDistance() {
        return distance;
    }

    public String getDuration() {
        return duration;
    }
}
