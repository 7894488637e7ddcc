/*
 * Models one offered task and turns the server's raw fields into what the offer screen needs. It
 * derives the task type from job_type, formats the pick-up and delivery times, and maps
 * accept_button to the status codes that the two answer buttons send. The setters that take an int
 * store the id and accept_button as strings, matching how those fields arrive in the JSON.
 */
package com.obvalin.model;

import android.content.Context;

import com.obvalin.appdata.Constants;
import com.obvalin.utility.DateUtils;
import com.obvalin.utility.Utils;

/**
 * A task offered to the agent to accept or decline (from a push or getNewTasks), or a task linked
 * to another one. accept_button tells which answers it takes (0 acknowledge, 1 accept or decline,
 * 2 OK); linkedStatus, parentJobID, parentJobTimer and timerExpired are set by the new-tasks
 * screen.
 */
public class NewTask extends GsonParcelable {

    public static final Creator<NewTask> CREATOR = creator(NewTask.class);

    private String job_id;
    private int job_type;
    private String customer_username;
    private String customer_phone;
    public String job_address;
    public String job_pickup_datetime;
    public String job_delivery_datetime;
    private String accept_button;
    private int just_now;
    private long time_left_in_seconds;
    private int vertical;
    private String m;
    /**
     * These four fields are not transient, so the JSON that GsonParcelable writes includes them
     * and they come back after unparcelling along with the server fields.
     */
    private int linkedStatus;
    private int parentJobID;
    private long parentJobTimer;
    private boolean timerExpired;

    public String getJob_id() {
        return job_id;
    }

    public void setJob_id(int jobId) {
        // Stored as text because job_id arrives as a string; 42 becomes "42".
        this.job_id = String.valueOf(jobId);
    }

    public Constants.TaskType getTaskType() {
        return Constants.TaskType.getTaskByValue(job_type);
    }

    public String getTaskTypeText(Context context) {
        return context.getString(getTaskType().resourceId);
    }

    /**
     * The pick-up time of a pick-up, the delivery time of a delivery, "start - end" otherwise;
     * each as "hh:mm aa, dd MMM".
     */
    public String getTimeAndDateOfTask(Context context) {
        // A pick-up or a delivery shows one time; every other type shows both ends joined by " -
        // ".
        switch (getTaskType()) {
            case PICK_UP:
                return format(job_pickup_datetime);
            case DELIVERY:
                return format(job_delivery_datetime);
            default:
                return format(job_pickup_datetime) + " - " + format(job_delivery_datetime);
        }
    }

    private String format(String dateTime) {
        // Converts the server's 24-hour "yyyy-MM-dd HH:mm:ss" text to a 12-hour "hh:mm aa, dd MMM"
        // label, after passing the raw value through Utils.assign.
        return DateUtils.getInstance().parseDateAs(Utils.assign(dateTime), "yyyy-MM-dd HH:mm:ss", "hh:mm aa, dd MMM");
    }

    public String getCustomerName() {
        return Utils.assign(customer_username);
    }

    public String getCustomer_phone() {
        return Utils.assign(customer_phone);
    }

    public String getJobAddress() {
        return Utils.assign(job_address);
    }

    public String getAccept_button() {
        return accept_button;
    }

    public void setAccept_button(int acceptButton) {
        // Kept as a string like the server value; getNext...StatusNotification turns it back into
        // a number with Utils.toInt.
        this.accept_button = String.valueOf(acceptButton);
    }

    /**
     * The job_status that accepting sends: 0 acknowledges, 1 accepts, 2 answers OK.
     */
    public int getNextPositiveStatusNotification() {
        // Trace: "1" gives ACCEPTED.value and "2" gives OK.value; "0" or any other number falls to
        // the default and gives ACKNOWLEDGED.value.
        switch (Utils.toInt(accept_button)) {
            case 1:
                return Constants.TaskStatus.ACCEPTED.value;
            case 2:
                return Constants.TaskStatus.OK.value;
            default:
                return Constants.TaskStatus.ACKNOWLEDGED.value;
        }
    }

    /**
     * The job_status that declining sends: 1 declines, 2 cancels, anything else nothing.
     */
    public int getNextNegativeStatusNotification() {
        // Mirrors the positive switch: an acknowledge-only offer has no negative answer, so it
        // yields the value of NONE.
        switch (Utils.toInt(accept_button)) {
            case 1:
                return Constants.TaskStatus.DECLINED.value;
            case 2:
                return Constants.TaskStatus.CANCELED.value;
            default:
                return Constants.TaskStatus.NONE.value;
        }
    }

    public int getJust_now() {
        return just_now;
    }

    public void setJust_now(int justNow) {
        this.just_now = justNow;
    }

    public long getTime_left_in_seconds() {
        return time_left_in_seconds;
    }

    public void setTime_left_in_seconds(long timeLeftInSeconds) {
        this.time_left_in_seconds = timeLeftInSeconds;
    }

    public int getVertical() {
        return vertical;
    }

    public void setVertical(int vertical) {
        this.vertical = vertical;
    }

    public String getM() {
        return Utils.assign(m);
    }

    public void setM(String m) {
        this.m = m;
    }

    public int getLinkedStatus() {
        return linkedStatus;
    }

    /**
     * Gson fills the field linkedStatus directly, so the name of this setter matters only to
     * callers.
     */
    public void setLinkedLineStatus(int linkedStatus) {
        this.linkedStatus = linkedStatus;
    }

    public int getParentJobID() {
        return parentJobID;
    }

    public void setParentJobID(int parentJobID) {
        this.parentJobID = parentJobID;
    }

    public long getParentJobTimer() {
        return parentJobTimer;
    }

    public void setParentJobTimer(long parentJobTimer) {
        this.parentJobTimer = parentJobTimer;
    }

    public boolean isTimerExpired() {
        return timerExpired;
    }

    public void setTimerExpired(boolean timerExpired) {
        this.timerExpired = timerExpired;
    }
}
