/*
 * Holds one attendance record, with attendance and fleet ids, punch-in and punch-out local
 * date-times and a work time. Gson fills it from JSON under the SerializedName keys, and it is
 * passed between components as a Parcelable. The three Integer fields may be null, so the parcel
 * puts a presence byte before each, while the two strings are written directly. The Parcel
 * constructor and writeToParcel must keep the same order: attendance id, fleet id, punch-in,
 * punch-out, work time.
 */
package com.obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AttendanceHistory implements Parcelable {

    public static final Creator<AttendanceHistory> CREATOR = new Creator<AttendanceHistory>() {
        @Override
        public AttendanceHistory createFromParcel(Parcel in) {
            return new AttendanceHistory(in);
        }

        @Override
        public AttendanceHistory[] newArray(int size) {
            return new AttendanceHistory[size];
        }
    };
    /**
     * A key absent from the JSON leaves this boxed field null rather than 0; the same holds for
     * fleetId and workTime.
     */
    @SerializedName("fleet_attendance_id")
    @Expose
    private Integer fleetAttendanceId;
    @SerializedName("fleet_id")
    @Expose
    private Integer fleetId;
    @SerializedName("punch_in_local_datetime")
    @Expose
    private String punchInDatetime;
    @SerializedName("punch_out_local_datetime")
    @Expose
    private String punchOutDatetime;
    @SerializedName("work_time")
    @Expose
    private Integer workTime;

    /**
     * A presence byte of 0 means the value was null and no int follows; any other byte means the
     * next int is the value. Reading the int without checking the byte first would shift every
     * later field.
     */
    protected AttendanceHistory(Parcel in) {
        if (in.readByte() == 0) {
            fleetAttendanceId = null;
        } else {
            fleetAttendanceId = in.readInt();
        }
        if (in.readByte() == 0) {
            fleetId = null;
        } else {
            fleetId = in.readInt();
        }
        punchInDatetime = in.readString();
        punchOutDatetime = in.readString();
        if (in.readByte() == 0) {
            workTime = null;
        } else {
            workTime = in.readInt();
        }
    }

    public Integer getFleetAttendanceId() {
        return fleetAttendanceId;
    }

    public void setFleetAttendanceId(Integer fleetAttendanceId) {
        this.fleetAttendanceId = fleetAttendanceId;
    }

    public Integer getFleetId() {
        return fleetId;
    }

    public void setFleetId(Integer fleetId) {
        this.fleetId = fleetId;
    }

    public String getPunchInDatetime() {
        return punchInDatetime;
    }

    public void setPunchInDatetime(String punchInDatetime) {
        this.punchInDatetime = punchInDatetime;
    }

    public String getPunchOutDatetime() {
        return punchOutDatetime;
    }

    public void setPunchOutDatetime(String punchOutDatetime) {
        this.punchOutDatetime = punchOutDatetime;
    }

    public Integer getWorkTime() {
        return workTime;
    }

    public void setWorkTime(Integer workTime) {
        this.workTime = workTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes a lone 0 byte for a null Integer, or a 1 byte followed by the int. For example,
     * fleetId null and workTime 480 give 0 for fleetId, then the two strings, then 1 and 480.
     * writeInt cannot take null, since unboxing it would throw.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        if (fleetAttendanceId == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(fleetAttendanceId);
        }
        if (fleetId == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(fleetId);
        }
        parcel.writeString(punchInDatetime);
        parcel.writeString(punchOutDatetime);
        if (workTime == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(workTime);
        }
    }
}
