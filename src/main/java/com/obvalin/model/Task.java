/*
 * Wraps a task as parsed by Gson and answers the questions screens ask of it: its type and status,
 * whether it is in progress, finished or editable, and whether it belongs to a linked group. The
 * text getters pass the raw fields through Utils.assign, and the fields, history and linked-task
 * getters never return null. The task moves between screens through GsonParcelable, so every
 * non-transient field here survives a parcel round trip.
 */
package com.obvalin.model;

import com.obvalin.appdata.Constants;
import com.obvalin.utility.Utils;

import java.util.ArrayList;

/**
 * One task of the agent as the server sends it: who, where, when, its status (a
 * Constants.TaskStatus value), its custom fields, its history (barcodes among it), the tasks linked
 * with it and, once finished, its invoice.
 */
public class Task extends GsonParcelable {

    public static final Creator<Task> CREATOR = creator(Task.class);

    private String job_id;
    private int job_type;
    private int job_status;
    private String customer_username;
    private String customer_phone;
    private String customer_email;
    private String job_address;
    private String job_pickup_datetime;
    private String job_delivery_datetime;
    private String job_description;
    private String job_image;
    private int has_images_caption;
    private int rating_and_comment;
    private float customer_rating;
    private Fields fields;
    private ArrayList<TaskHistory> task_history;
    private ArrayList<NewTask> linked_tasks;
    private Extras extras;

    /**
     * The task's custom fields.
     */
    public static class Fields {

        private ArrayList<CustomField> custom_field;

        public ArrayList<CustomField> getCustom_field() {
            // Created on first access and kept, so custom fields added to the returned list stay
            // with the task.
            if (custom_field == null) custom_field = new ArrayList<>();
            return custom_field;
        }
    }

    /**
     * The status of a job_status value; NONE when unknown.
     */
    public static Constants.TaskStatus statusOf(int value) {
        // A linear scan over the enum; an unmatched code such as -1 yields NONE instead of null,
        // so callers can switch on the result. WeekTask reuses it.
        for (Constants.TaskStatus status : Constants.TaskStatus.values()) {
            if (status.value == value) return status;
        }
        return Constants.TaskStatus.NONE;
    }

    public String getJob_id() {
        return job_id;
    }

    public Constants.TaskType getTaskType() {
        return Constants.TaskType.getTaskByValue(job_type);
    }

    public Constants.TaskStatus getTaskStatus() {
        return statusOf(job_status);
    }

    /**
     * Started or arrived: the agent is working on it.
     */
    public boolean isInProgress() {
        // Compares the raw code with the two values directly; every other status, NONE included,
        // is not in progress.
        return job_status == Constants.TaskStatus.STARTED.value || job_status == Constants.TaskStatus.ARRIVED.value;
    }

    /**
     * Finished one way or another: successful, failed, canceled or declined.
     */
    public boolean isCompleted() {
        Constants.TaskStatus status = getTaskStatus();
        // isInProgress and isCompleted can both be false, for example for NONE or for any status
        // outside these six.
        return status == Constants.TaskStatus.SUCCESSFUL || status == Constants.TaskStatus.FAILED
                || status == Constants.TaskStatus.CANCELED || status == Constants.TaskStatus.DECLINED;
    }

    /**
     * Custom fields take new values only while the task is in progress.
     */
    public boolean isEditable() {
        // Ties editing to isInProgress, so a task that is not yet started or already finished
        // accepts no new values.
        return isInProgress();
    }

    public String getCustomer_username() {
        return Utils.assign(customer_username);
    }

    public String getCustomer_phone() {
        return Utils.assign(customer_phone);
    }

    public String getCustomer_email() {
        return Utils.assign(customer_email);
    }

    public String getJob_address() {
        return Utils.assign(job_address);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss", like getJob_delivery_datetime().
     */
    public String getJob_pickup_datetime() {
        return Utils.assign(job_pickup_datetime);
    }

    public String getJob_delivery_datetime() {
        return Utils.assign(job_delivery_datetime);
    }

    public String getJob_description() {
        return Utils.assign(job_description);
    }

    /**
     * URL of the task's picture, "" when it has none.
     */
    public String getJob_image() {
        return Utils.assign(job_image);
    }

    /**
     * Whether each image of a custom field is captioned before it is uploaded.
     */
    public boolean hasImagesCaption() {
        // Only the exact code 1 turns captions on; 0, 2 or a missing key (which leaves the int at
        // 0) do not. isRatingAndCommentEnable follows the same rule.
        return has_images_caption == 1;
    }

    public boolean isRatingAndCommentEnable() {
        return rating_and_comment == 1;
    }

    public float getCustomer_rating() {
        return customer_rating;
    }

    public Fields getFields() {
        // Created and stored on first access, like custom_field, so getFields().getCustom_field()
        // always returns the live list of this task.
        if (fields == null) fields = new Fields();
        return fields;
    }

    public ArrayList<TaskHistory> getTask_history() {
        // Kept once created, so entries appended to the returned list become part of the task from
        // then on.
        if (task_history == null) task_history = new ArrayList<>();
        return task_history;
    }

    /**
     * The group of tasks linked with this one, in order and this one among them; empty when none.
     */
    public ArrayList<NewTask> getLinked_tasks() {
        // Unlike task_history, a missing list is not stored: each call returns a new empty list,
        // so anything added to it is lost.
        return linked_tasks == null ? new ArrayList<NewTask>() : linked_tasks;
    }

    public boolean isLinked() {
        // Needs more than one entry, because the group includes this task itself; a group of one
        // is not linked.
        return getLinked_tasks().size() > 1;
    }

    /**
     * The invoice of a finished task; null before.
     */
    public Extras getExtras() {
        return extras;
    }
}
