/*
 * An immutable value for one leg built on the create-task screen. The constructor takes every
 * field at once, and the getters only read them back, passing the text fields through
 * Utils.assign. Gson writes the fields under their own names, so those names are the JSON keys
 * that createTask receives.
 */
package com.obvalin.model;

import com.obvalin.appdata.Constants;
import com.obvalin.utility.Utils;

/**
 * One leg of a task the agent composes on the create-task screen; the list of legs is sent to
 * createTask as JSON.
 */
public class TaskCreated {

    /**
     * The raw task-type code; getTaskType maps it through Constants.TaskType.
     */
    private int job_type;
    /**
     * date and end_date are kept as the text given to the constructor; nothing here parses them.
     */
    private String date;
    private String end_date;
    private String name;
    private String phone;
    private String address;
    private double latitude;
    private double longitude;

    public TaskCreated(int jobType, String date, String endDate, String name, String phone, String address, double latitude, double longitude) {
        this.job_type = jobType;
        this.date = date;
        this.end_date = endDate;
        this.name = name;
        this.phone = phone;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public Constants.TaskType getTaskType() {
        return Constants.TaskType.getTaskByValue(job_type);
    }

    public String getDate() {
        return Utils.assign(date);
    }

    public String getEndDate() {
        return Utils.assign(end_date);
    }

    public String getName() {
        return Utils.assign(name);
    }

    public String getPhone() {
        return Utils.assign(phone);
    }

    public String getAddress() {
        return Utils.assign(address);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
