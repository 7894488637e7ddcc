/*
 * Derives the labels, times and addresses that a task notification shows. The job type decides
 * whether the start or the end time and address apply, and the accept_button code picks the next
 * statuses and button labels. One pending notification lives in shared preferences:
 * saveToSharedPreferences writes every key and sets the availability flag, isAvailableInPrefs
 * reads that flag, fromSharedPreferences rebuilds an instance and resetNotification writes
 * defaults back. The database copy is removed by job_id, and parcel writing and reading must
 * follow the same field order.
 */
package com.obvalin.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.obvalin.HomeActivity;
import com.obvalin.appdata.Constants;
import com.obvalin.database.NotificationOperations;
import com.obvalin.utility.DateUtils;
import com.obvalin.utility.Log;
import com.obvalin.utility.Prefs;
import com.obvalin.utility.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Task notification model. It is passed between components as a Parcelable, kept as a single
 * pending entry in shared preferences under the obvalin_ keys, and stored in the database through
 * NotificationOperations. Most numeric values are held as strings and parsed in the getters.
 */
public class AppNotification implements Parcelable {

    public static final Creator<AppNotification> CREATOR = new Creator<AppNotification>() {
        @Override
        public AppNotification createFromParcel(Parcel in) {
            return new AppNotification(in);
        }

        @Override
        public AppNotification[] newArray(int size) {
            return new AppNotification[size];
        }
    };
    private static final String TAG = AppNotification.class.getSimpleName();
    private String job_type;
    private String start_time;
    private String flag;
    private String accept_button;
    private String end_time;

    public String getAdmin_action_message() {
        return admin_action_message;
    }

    public void setAdmin_action_message(String admin_action_message) {
        this.admin_action_message = admin_action_message;
    }

    /**
     * admin_action_message, battery_usage, jobs and registration_status travel in the parcel only.
     * Shared preferences keep none of them, so fromSharedPreferences leaves them at their
     * defaults.
     */
    private String admin_action_message;
    private String message;
    private String cust_name;
    private String pick_name;
    private String is_available;
    private boolean isAnimate;
    private String timer;
    private String d;// creation time stamp
    private String arrived_at;
    private boolean isTimerRunning;
    private String m;// additional fields
    /**
     * Shared DateUtils instance used by the time and date formatters. It is not parcelled, but
     * field initializers also run for the Parcel constructor, so every instance has it set.
     */
    private DateUtils dateUtils = DateUtils.getInstance();
    private String vertical;
    /**
     * Held as an int, unlike most numeric fields, and used as the key when the notification is
     * removed from the database.
     */
    private int job_id = 0;
    private String battery_usage;
    private int registration_status;
    private String start_address = "";
    private String end_address = "";
    /**
     * Null until setJobs or the Parcel constructor fills it; getJobs hands back this same
     * reference.
     */
    private List<NewTask> jobs = null;

    /**
     * Reads fields in exactly the order writeToParcel writes them. job_id is an int between flag
     * and start_address, and the two booleans arrive as single bytes, so adding or moving a field
     * means changing both methods together.
     */
    protected AppNotification(Parcel in) {
        job_type = in.readString();
        start_time = in.readString();
        flag = in.readString();
        job_id = in.readInt();
        start_address = in.readString();
        accept_button = in.readString();
        end_time = in.readString();
        end_address = in.readString();
        message = in.readString();
        cust_name = in.readString();
        pick_name = in.readString();
        d = in.readString();
        arrived_at = in.readString();
        is_available = in.readString();
        timer = in.readString();
        isAnimate = in.readByte() != 0;
        isTimerRunning = in.readByte() != 0;
        m = in.readString();
        battery_usage = in.readString();
        vertical = in.readString();
        jobs = in.createTypedArrayList(NewTask.CREATOR);
        registration_status = in.readInt();
        admin_action_message = in.readString();
    }


    public AppNotification() {
    }

    /**
     * Returns null for a null context. Values stored as int or long are turned back into strings
     * with + "", so they pass through the same getters as other data; for example, a saved flag of
     * 3 becomes "3" and getFlag hands it to Utils.toInt. Missing keys give job type NONE,
     * is_available 1, vertical "0" and empty or zero values elsewhere.
     */
    public static AppNotification fromSharedPreferences(Context context) {
        if (context == null) return null;
        AppNotification appNotification = new AppNotification();
        appNotification.job_type = Prefs.with(context).getInt("obvalin_notification_job_type", Constants.TaskType.NONE.value) + "";
        appNotification.start_time = Prefs.with(context).getString("obvalin_notification_start_time", "");
        appNotification.flag = Prefs.with(context).getInt("obvalin_notification_flag", 0) + "";
        appNotification.job_id = Prefs.with(context).getInt("obvalin_notification_job_id", 0);
        appNotification.start_address = Prefs.with(context).getString("obvalin_notification_start_address", "");
        appNotification.accept_button = Prefs.with(context).getInt("obvalin_notification_accept_button", 0) + "";
        appNotification.end_time = Prefs.with(context).getString("obvalin_notification_end_time", "");
        appNotification.end_address = Prefs.with(context).getString("obvalin_notification_end_address", "");
        appNotification.message = Prefs.with(context).getString("obvalin_notification_message", "");
        appNotification.cust_name = Prefs.with(context).getString("obvalin_customer_name", "");
        appNotification.pick_name = Prefs.with(context).getString("obvalin_pick_name", "");
        appNotification.d = Prefs.with(context).getString("obvalin_notification_created_time_stamp", "");
        appNotification.arrived_at = Prefs.with(context).getLong("obvalin_notification_arrived_time_stamp", 0L) + "";
        appNotification.is_available = Prefs.with(context).getInt("obvalin_notification_is_available", 1) + "";
        appNotification.timer = Prefs.with(context).getLong("obvalin_notification_validity_timer", 0L) + "";
        appNotification.vertical = Prefs.with(context).getString("vertical", "0");
        appNotification.m = Prefs.with(context).getString("obvalin_notification_additional_fields", "") + "";
        return appNotification;
    }

    /**
     * Does nothing for a null context. Clears the availability flag and writes defaults over every
     * key. is_available is reset to 0, and fromSharedPreferences falls back to 1 only when the key
     * is absent, so an instance rebuilt after a reset reads 0.
     */
    public static void resetNotification(Context context) {
        if (context != null) {
            Prefs.with(context).save("obvalin_notification_available", false);
            Prefs.with(context).save("obvalin_notification_additional_fields", "");
            Prefs.with(context).save("obvalin_notification_job_type", Constants.TaskType.NONE.value);
            Prefs.with(context).save("obvalin_notification_start_time", "");
            Prefs.with(context).save("obvalin_notification_flag", 0);
            Prefs.with(context).save("obvalin_notification_job_id", 0);
            Prefs.with(context).save("obvalin_notification_start_address", "");
            Prefs.with(context).save("obvalin_notification_accept_button", 0);
            Prefs.with(context).save("obvalin_notification_end_time", "");
            Prefs.with(context).save("obvalin_notification_end_address", "");
            Prefs.with(context).save("obvalin_notification_message", "");
            Prefs.with(context).save("obvalin_customer_name", "");
            Prefs.with(context).save("obvalin_pick_name", "");
            Prefs.with(context).save("obvalin_notification_created_time_stamp", "");
            Prefs.with(context).save("obvalin_notification_arrived_time_stamp", 0L);
            Prefs.with(context).save("obvalin_notification_is_available", 0);
            Prefs.with(context).save("obvalin_notification_validity_timer", 0L);
            Prefs.with(context).save("vertical", "0");
            Prefs.with(context).save("obvalin_notification_additional_fields", "");
        }
    }

    /**
     * True from the moment saveToSharedPreferences sets the flag until resetNotification clears
     * it. False if the key was never written.
     */
    public static boolean isAvailableInPrefs(Context context) {
        return Prefs.with(context).getBoolean("obvalin_notification_available", false);
    }

    /**
     * Numeric fields are saved through their getters, so they are stored as int or long, which
     * matches the getInt and getLong reads in fromSharedPreferences. Does nothing for a null
     * context.
     */
    public void saveToSharedPreferences(Context context) {
        if (context != null) {
            Prefs.with(context).save("obvalin_notification_job_type", getJob_type().value);
            Prefs.with(context).save("obvalin_notification_start_time", this.start_time);
            Prefs.with(context).save("obvalin_notification_flag", getFlag());
            Prefs.with(context).save("obvalin_notification_job_id", getJob_id());
            Prefs.with(context).save("obvalin_notification_start_address", this.start_address);
            Prefs.with(context).save("obvalin_notification_accept_button", getAccept_button());
            Prefs.with(context).save("obvalin_notification_end_time", this.end_time);
            Prefs.with(context).save("obvalin_notification_end_address", this.end_address);
            Prefs.with(context).save("obvalin_notification_message", this.message);
            Prefs.with(context).save("obvalin_customer_name", this.cust_name);
            Prefs.with(context).save("obvalin_pick_name", this.pick_name);
            Prefs.with(context).save("obvalin_notification_created_time_stamp", this.d);
            Prefs.with(context).save("obvalin_notification_arrived_time_stamp", getArrived_at());
            Prefs.with(context).save("obvalin_notification_is_available", getIs_available());
            Prefs.with(context).save("obvalin_notification_validity_timer", getTimer());
            Prefs.with(context).save("vertical", vertical);
            Prefs.with(context).save("obvalin_notification_additional_fields", getAdditionalFields());
            // The availability flag is written after all the other keys.
            Prefs.with(context).save("obvalin_notification_available", true);
        }
    }

    public String getAdditionalFields() {
        return m != null ? m : "";
    }

    public void setAdditionalFields(String additionalFields) {
        this.m = additionalFields;
    }

    public void setTimer(String timer) {
        this.timer = timer;
    }

    /**
     * Any "-" is turned into "0" before Integer.parseInt, so "-30" parses as 30 and "1-2" as 102.
     * A value too large for an int, a non-numeric value or null ends in the catch. After a
     * failure, a non-null string yields 0 and only a null timer reaches Utils.toLong.
     */
    public long getTimer() {
        try {
            return Integer.parseInt(timer.replace("-", "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timer instanceof String ? 0 : Utils.toLong(timer);
    }

    public String getTimeStamp() {
        return this.d;
    }

    public int getIs_available() {
        return Utils.toInt(is_available);
    }

    public void setIs_available(String is_available) {
        this.is_available = is_available;
    }

    public Constants.TaskType getJob_type() {
        return Constants.TaskType.getTaskByValue(Utils.toInt(job_type));
    }

    public void setJob_type(String job_type) {
        this.job_type = job_type;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public int getFlag() {
        return Utils.toInt(flag);
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public int getJob_id() {
        return job_id;
    }

    public void setJob_id(int job_id) {
        this.job_id = job_id;
    }

    public String getStart_address() {
        return Utils.assign(start_address);
    }

    public void setStart_address(String start_address) {
        this.start_address = start_address;
    }

    public int getAccept_button() {
        return Utils.toInt(accept_button);
    }

    public void setAccept_button(String accept_button) {
        this.accept_button = accept_button;
    }

    public String getEnd_time() {
        return Utils.assign(this.end_time);
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getEnd_address() {
        return end_address;
    }

    public void setEnd_address(String end_address) {
        this.end_address = end_address;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getArrived_at() {
        return Utils.toLong(arrived_at);
    }

    public void setArrived_at(String arrived_at) {
        this.arrived_at = arrived_at;
    }

    public String getM() {
        return this.m != null ? this.m : "";
    }

    /**
     * Pick-up tasks are timed by start_time, and every other type, NONE included, by end_time. The
     * result is epoch milliseconds from the private overload.
     */
    public long getValidityTimeStamp() {
        switch (this.getJob_type()) {
            case PICK_UP:
                return getValidityTimeStamp(this.start_time);
            default:
                return getValidityTimeStamp(this.end_time);
        }
    }

    /**
     * The pattern stops at minutes; parse(String) ignores trailing text, so a "yyyy-MM-dd
     * HH:mm:ss" value parses with its seconds dropped. A missing or unparsable time falls back to
     * the current time. Device default time zone.
     */
    private long getValidityTimeStamp(String time) {
        Date date;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(Utils.assign(time));
        } catch (ParseException e) {
            date = new Date();
            e.printStackTrace();
        }
        return date.getTime();
    }

    /**
     * Unlike getAddress, returns the raw field, which may be null, and returns null for NONE.
     */
    public String getTaskAddress() {
        switch (this.getJob_type()) {
            case PICK_UP:
                return this.start_address;
            case NONE:
                return null;
            default:
                return this.end_address;
        }
    }

    /**
     * PICK_UP shows the start time and DELIVERY the end time. APPOINTMENT and MOBILE_WORKFORCE
     * show both, joined by " - ". Any other type yields null, so callers must handle a null
     * result.
     */
    public String getTime() {
        switch (this.getJob_type()) {
            case PICK_UP:
                return this.getStartTime();
            case DELIVERY:
                return this.getEndTime();
            case APPOINTMENT:
            case MOBILE_WORKFORCE:
                return this.getStartTime() + " - " + this.getEndTime();
        }
        return null;
    }

    public String getStartTime() {
        return this.getTime(this.start_time);
    }

    public String getEndTime() {
        return this.getTime(this.end_time);
    }

    /**
     * Reads with a pattern that includes seconds, unlike the minutes-only pattern in
     * getValidityTimeStamp, and asks DateUtils for an hh:mm aa string. Each call logs the raw
     * value at error level.
     */
    private String getTime(String time) {
        Log.e(TAG, "getTime: " + time);
        return this.dateUtils.parseDateAs(Utils.assign(time), "yyyy-MM-dd HH:mm:ss", "hh:mm aa");
    }

    /**
     * Makes the same start or end choice as getValidityTimeStamp: start_time for PICK_UP and
     * end_time for every other type.
     */
    public String getDate() {
        switch (this.getJob_type()) {
            case PICK_UP:
                return this.getDate(this.start_time);
            default:
                return this.getDate(this.end_time);
        }
    }

    /**
     * Output pattern is dd MMM, yyyy, taken from the same seconds-precision input pattern as the
     * time formatter.
     */
    private String getDate(String date) {
        Log.e(TAG, "getDate: " + date);
        date = Utils.assign(date);
        return this.dateUtils.parseDateAs(date, "yyyy-MM-dd HH:mm:ss", "dd MMM, yyyy");
    }

    /**
     * Passes "No-Recipient" to Utils.assign as the fallback for an absent name, then capitalises
     * each word of the result; getPick_name works the same way.
     */
    public String getCust_name() {
        return Utils.capitaliseWords(Utils.assign(cust_name, "No-Recipient"));
    }

    public void setCust_name(String cust_name) {
        this.cust_name = cust_name;
    }

    public String getPick_name() {
        return Utils.capitaliseWords(Utils.assign(pick_name, "No-Recipient"));
    }

    public void setPick_name(String pick_name) {
        this.pick_name = pick_name;
    }

    /**
     * Makes the same address choice as getTaskAddress, except that NONE also uses end_address and
     * the value goes through Utils.assign.
     */
    public String getAddress() {
        switch (this.getJob_type()) {
            case PICK_UP:
                return Utils.assign(this.start_address);
            default:
                return Utils.assign(this.end_address);
        }
    }

    public boolean isAnimate() {
        return isAnimate;
    }

    public void setAnimate(boolean animate) {
        isAnimate = animate;
    }

    public void setD(String time) {
        d = time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(job_type);
        dest.writeString(start_time);
        dest.writeString(flag);
        dest.writeInt(job_id);
        dest.writeString(start_address);
        dest.writeString(accept_button);
        dest.writeString(end_time);
        dest.writeString(end_address);
        dest.writeString(message);
        dest.writeString(cust_name);
        dest.writeString(pick_name);
        dest.writeString(d);
        dest.writeString(arrived_at);
        dest.writeString(is_available);
        dest.writeString(timer);
        dest.writeByte((byte) (isAnimate ? 1 : 0));
        dest.writeByte((byte) (isTimerRunning ? 1 : 0));
        dest.writeString(m);
        dest.writeString(battery_usage);
        dest.writeString(vertical);
        dest.writeTypedList(jobs);
        dest.writeInt(registration_status);
        dest.writeString(admin_action_message);
    }

    /**
     * Creates a new NotificationOperations on each call and hands it this instance to save.
     */
    public void saveToDatabase(Context context) {
        new NotificationOperations(context).saveNotification(this);
    }

    /**
     * Deletes by job_id converted to a string. The notification badge is refreshed only when the
     * context is a HomeActivity; with any other context this method leaves the badge unchanged.
     */
    public void removeFromDatabase(Context context) {
        new NotificationOperations(context).deleteNotifications("" + this.job_id);
        if (context instanceof HomeActivity) {
            ((HomeActivity) context).manageNotificationBadge();
        }
    }

    public boolean isTimerRunning() {
        return isTimerRunning;
    }

    public void setTimerRunning(boolean timerRunning) {
        isTimerRunning = timerRunning;
    }

    /**
     * True only for a pick-up task whose end address contains non-whitespace text. For example, an
     * end address of "  " gives false.
     */
    public boolean hasDelivery() {
        return this.getJob_type() == Constants.TaskType.PICK_UP && !Utils.assign(this.end_address).trim().isEmpty();
    }

    /**
     * accept_button 2 leads to STARTED, and any other value, including 1 and 0, leads to ACCEPTED.
     */
    public int getNextPositiveStatus() {
        return Utils.toInt(this.accept_button) == 2 ? Constants.TaskStatus.STARTED.value :
                Constants.TaskStatus.ACCEPTED.value;
    }

    /**
     * The label follows accept_button: 1 gives ACCEPTED, 2 gives STARTED, and anything else gives
     * ACKNOWLEDGED, each in its active form for the given context.
     */
    public String getPositiveButtonText(Context context) {
        switch (Utils.toInt(this.accept_button)) {
            case 1:
                return Constants.TaskStatus.ACCEPTED.getActive(context);
            case 2:
                return Constants.TaskStatus.STARTED.getActive(context);
            default:
                return Constants.TaskStatus.ACKNOWLEDGED.getActive(context);
        }
    }

    /**
     * 1 gives DECLINED, 2 gives CANCELED, and any other value gives NONE.
     */
    public int getNextNegativeStatus() {
        switch (Utils.toInt(this.accept_button)) {
            case 1:
                return Constants.TaskStatus.DECLINED.value;
            case 2:
                return Constants.TaskStatus.CANCELED.value;
            default:
                return Constants.TaskStatus.NONE.value;
        }
    }

    /**
     * 2 labels the button CANCELED, and every other value, 1 and 0 included, labels it DECLINED.
     */
    public String getNegativeButtonText(Context context) {
        return Utils.toInt(this.accept_button) == 2 ? Constants.TaskStatus.CANCELED.getActive(context) :
                Constants.TaskStatus.DECLINED.getActive(context);
    }

    /**
     * Both addresses must be non-empty. Unlike hasDelivery there is no trim, so an address of only
     * spaces counts, and the job type is not checked.
     */
    public boolean isMultiTask() {
        return !Utils.assign(this.start_address).isEmpty() && !Utils.assign(this.end_address).isEmpty();
    }

    /**
     * Only a vertical of exactly "1" marks a taxi task; null and the default "0" do not.
     */
    public boolean isTaxiTask() {
        return this.vertical != null && this.vertical.equalsIgnoreCase("1");
    }

    public void setVertical(String vertical) {
        this.vertical = vertical;
    }

    public int getBattery_usage() {
        return Utils.toInt(battery_usage);
    }

    public List<NewTask> getJobs() {
        return jobs;
    }

    public void setJobs(List<NewTask> jobs) {
        this.jobs = jobs;
    }

    public int getRegistration_status() {
        return registration_status;
    }

    public void setRegistration_status(int registration_status) {
        this.registration_status = registration_status;
    }
}
