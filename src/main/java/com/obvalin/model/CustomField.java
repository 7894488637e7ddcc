/*
 * A form field model that can be sent through an Android Parcel and that decides whether it still
 * needs input before its form counts as complete. Its data and fleet_data hold either plain
 * strings or structured values, and the getters turn them into text: JSON via Gson for "Table"
 * fields, toString otherwise. A transient Listener supplies the field's view and processing
 * status. isInComplete combines that status with the required flag, the app_side visibility and
 * read-only codes, and a separate content check for each data type.
 */
package com.obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvalin.appdata.Constants;
import com.obvalin.model.subtask.Body;
import com.obvalin.model.subtask.Head;
import com.obvalin.model.subtask.TableData;
import com.obvalin.utility.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CustomField implements Parcelable {

    private Object local_data;
    private String label;
    private String display_name;
    private String value;
    private String required;
    private String data_type;
    /**
     * Declared as Object because the setters accept either a String or a structured value; getData
     * and getFleet_data decide how each form becomes text.
     */
    private Object data;
    private Object fleet_data;
    private String app_side;
    private String template_id;
    private ArrayList<CustomFieldDropDownItem> dropdown;
    private ArrayList<Caption> caption;
    private int attribute;

    public ArrayList<CustomFieldDropDownItem> getDropdown() {
        return dropdown;
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Transient, so Gson skips it when serializing; it is also never written to the Parcel, so an
     * unparcelled copy has no listener until one is set again.
     */
    private transient Listener listener;
    /**
     * Transient and not parcelled; the Parcel constructor rebuilds it from the fleet data instead.
     */
    private transient String updatedValue;

    private String updatedTimestamp;

    public String getUpdatedValue() {
        return updatedValue;
    }

    public void setUpdatedValue(String updatedValue) {
        this.updatedValue = updatedValue;
    }

    private boolean needsUpdate;

    public boolean needsUpdate() {
        return needsUpdate;
    }

    public void setNeedsUpdate(boolean needsUpdate) {
        this.needsUpdate = needsUpdate;
    }

    private boolean needsSync;

    public boolean isNeedsSync() {
        return needsSync;
    }

    public void setNeedsSync(boolean needsSync) {
        this.needsSync = needsSync;
    }

    public String getUpdatedTimestamp() {
        return updatedTimestamp;
    }

    public void setUpdatedTimestamp(String updatedTimestamp) {
        this.updatedTimestamp = updatedTimestamp;
    }

    public String getLabel() {
        return Utils.assign(label);
    }

    public String getDisplayName() {
        // A null or empty display_name falls back to the label, so an unnamed field still has a
        // caption.
        return display_name == null || display_name.isEmpty() ? Utils.assign(label) : display_name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getRequired() {
        return required;
    }

    public void setRequired(String required) {
        this.required = required;
    }

    public String getData_type() {
        return data_type;
    }

    /**
     * data_type must be set first, because a null type throws NullPointerException here; a null
     * data value returns "" for every type.
     */
    public String getData() {

        String tempData = "";

        if (getData_type().equalsIgnoreCase("Table")) {

            Gson gson = new Gson();

            if (data != null) {
                tempData = gson.toJson(data);
            }
        } else {
            if (data != null) {
                tempData = data.toString();
            }
        }
        return tempData;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Reads must follow exactly the order used in writeToParcel, since a Parcel has no field
     * names; local_data and the listener are not carried across.
     */
    protected CustomField(Parcel in) {

        label = in.readString();
        display_name = in.readString();
        value = in.readString();
        required = in.readString();
        data_type = in.readString();
        data = in.readValue(getClass().getClassLoader());
        fleet_data = in.readValue(getClass().getClassLoader());
        app_side = in.readString();
        template_id = in.readString();
        updatedTimestamp = in.readString();

        // readTypedList fills a list that already exists, so each list is created before it is
        // read.
        dropdown = new ArrayList<>();
        in.readTypedList(dropdown, CustomFieldDropDownItem.CREATOR);

        caption = new ArrayList<>();
        in.readTypedList(caption, Caption.CREATOR);

        // Booleans travel as bytes, where 1 means true and any other value means false.
        needsUpdate = in.readByte() == 1;
        needsSync = in.readByte() == 1;

        attribute = in.readInt();

        // Seeds the edit value from the fleet data; this calls getFleet_data, which throws if the
        // parcelled data_type was null.
        updatedValue = Utils.assign(getFleet_data());
    }

    public static final Creator<CustomField> CREATOR = new Creator<CustomField>() {
        @Override
        public CustomField createFromParcel(Parcel in) {
            return new CustomField(in);
        }

        @Override
        public CustomField[] newArray(int size) {
            return new CustomField[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(display_name);
        dest.writeString(value);
        dest.writeString(required);
        dest.writeString(data_type);
        dest.writeValue(data);
        dest.writeValue(fleet_data);
        dest.writeString(app_side);
        dest.writeString(template_id);
        dest.writeString(updatedTimestamp);
        dest.writeTypedList(dropdown);
        dest.writeTypedList(caption);
        dest.writeByte((byte) (needsUpdate ? 1 : 0));
        dest.writeByte((byte) (needsSync ? 1 : 0));
        dest.writeInt(attribute);
    }

    public boolean isMandatory() {
        // Mandatory only when required converts to 1 through Utils.toInt; "1" qualifies, while
        // other values such as "0" do not.
        return (Utils.toInt(required) == 1);
    }

    public boolean isReadOnly() {
        // Two encodings of read-only are accepted: the text "Read Only" or the code "0", as set by
        // setApp_side(0).
        String appSide = Utils.assign(app_side);
        return appSide.equals("Read Only") || appSide.equals("0");
    }

    public String getTemplateName() {
        return template_id;
    }

    public CustomField() {
    }

    /**
     * For "Table", a String is returned unchanged, another object becomes Gson JSON, and null
     * gives "". For other types, null stays null, so callers must handle both null and "".
     */
    public String getFleet_data() {

        String tempFleetData = "";
        if (getData_type().equalsIgnoreCase("Table")) {

            if (fleet_data instanceof String) {
                tempFleetData = fleet_data.toString();
            } else {
                Gson gson = new Gson();
                if (fleet_data != null) {
                    tempFleetData = gson.toJson(fleet_data);
                }
            }

        } else {
            if (fleet_data != null) {
                tempFleetData = fleet_data.toString();
            } else {
                tempFleetData = null;
            }
        }
        return tempFleetData;
    }

    public void setFleet_data(String fleet_data) {
        this.fleet_data = fleet_data;
    }

    public void setLocaldata(String localData) {
        local_data = localData;
    }

    /**
     * Applies the getFleet_data conversion to the argument, not to local_data. Because the
     * argument is a String, it returns that argument unchanged, except that a null argument yields
     * "" for "Table" and null otherwise.
     */
    public String getLocalData(String fleet_data){
        String tempFleetData = "";
        if (getData_type().equalsIgnoreCase("Table")) {

            if (fleet_data instanceof String) {
                tempFleetData = fleet_data.toString();
            } else {
                Gson gson = new Gson();
                if (fleet_data != null) {
                    tempFleetData = gson.toJson(fleet_data);
                }
            }

        } else {
            if (fleet_data != null) {
                tempFleetData = fleet_data.toString();
            } else {
                tempFleetData = null;
            }
        }
        return tempFleetData;
    }

    public boolean isShow() {
        // A field is hidden only when app_side converts to 2; both "0" and "Read Only" still show.
        return Utils.toInt(app_side) != 2;
    }

    public Object getView() {
        // Returns null until a listener is attached, which is also the case after unparcelling.
        return listener != null ? listener.getView() : null;
    }

    public Constants.ActionEvent getStatus() {
        return listener != null ? listener.getStatus() : null;
    }

    /**
     * True means the field still blocks completion. The first two checks return true regardless of
     * visibility or read-only state; only the per-type checks below are gated by isShow,
     * isMandatory and isReadOnly.
     */
    public boolean isInComplete() {

        Constants.ActionEvent status = getStatus();
        if (status != null && status.isProcessing()) {
            return true;
        }

        // Covers a required field that was marked for update but has no entered value yet.
        if(isMandatory() && needsUpdate && Utils.assign(updatedValue).isEmpty()) {
            return true;
        }

        // The match is case-sensitive, so "table" goes to the default branch even though the
        // getters accept it; a null data_type throws here.
        switch (data_type) {
            case "Table": {

                boolean isAllSubTaskCompleted = true;

                // If parsing or a cell lookup throws, the table counts as not completed.
                try {

                    TableData tableData;

                    // Fleet data takes priority; the template data is parsed only when there is no
                    // fleet data.
                    if (getFleet_data() != null && !getFleet_data().isEmpty()) {
                        tableData = new Gson().fromJson(getFleet_data(), TableData.class);
                    } else {
                        tableData = new Gson().fromJson(getData(), TableData.class);
                    }

                    // i is the column index: head i describes cell i of every body row.
                    int i = 0;
                    for (Head head : tableData.getHead()) {

                        boolean isMandatory = head.isMandatory() && head.isEditable();

                        for (List<Body> rowBodyData : tableData.getBody()) {

                            // A status column is unfinished when any row's cell is "0" or empty,
                            // whether or not the column is mandatory.
                            if (head.getType().equalsIgnoreCase("status")) {

                                if (rowBodyData.get(i).getVal("").equalsIgnoreCase("0") || rowBodyData.get(i).getVal("").equalsIgnoreCase("")) {
                                    isAllSubTaskCompleted = false;
                                    break;
                                }

                            } else {

                                // Other columns count only when the head is both mandatory and
                                // editable; for example, an empty cell in a read-only mandatory
                                // column is allowed.
                                if (isMandatory && rowBodyData.get(i).getVal("").isEmpty()) {
                                    isAllSubTaskCompleted = false;
                                }
                            }

                            // Once the flag is false it is never reset, so stopping the row scan
                            // early cannot change the result.
                            if (!isAllSubTaskCompleted) {
                                break;
                            }
                        }
                        i++;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    isAllSubTaskCompleted = false;
                }
                // An unfinished table blocks completion only if the field is shown, required and
                // editable.
                return isShow() && isMandatory() && !isReadOnly() && !isAllSubTaskCompleted;
            }
            case "Checklist": {

                // Starts false, so an empty list, or any exception while parsing or iterating,
                // leaves the checklist counting as not completed.
                boolean isCheckListCompleted = false;
                try {

                    ArrayList<CustomFieldCheckListItem> checkListItemArrayList;

                    if (getFleet_data() != null && !getFleet_data().isEmpty()) {
                        checkListItemArrayList = new Gson().fromJson(getFleet_data(), new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
                        }.getType());
                    } else {
                        checkListItemArrayList = new Gson().fromJson(data != null ? data.toString() : "", new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
                        }.getType());
                    }
                    // A single checked item counts as completed
                    Iterator<CustomFieldCheckListItem> iterator = checkListItemArrayList.iterator();
                    while (iterator.hasNext()) {
                        // Stops at the first checked item; for example, items [false, true, false]
                        // end the loop at the second item with true.
                        isCheckListCompleted = iterator.next().getCheck();
                        if (isCheckListCompleted) {
                            break;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return isShow() && isMandatory() && !isReadOnly() && !isCheckListCompleted;
            }
            default: {

                // A plain field is missing only when data, fleet data and the entered value are
                // all empty; for example, data "abc" with no fleet data or entered value counts as
                // filled.
                boolean isDataEmpty = Utils.assign(data != null ? data.toString() : "").isEmpty();
                boolean isFleetDataEmpty = Utils.assign(getFleet_data()).isEmpty();
                boolean isUpdatedValueEmpty = Utils.assign(updatedValue).isEmpty();
                return isShow() && isMandatory() && !isReadOnly() && isDataEmpty && isFleetDataEmpty && isUpdatedValueEmpty;
            }
        }
    }

    /**
     * Callback owned by the UI side; getView and getStatus on the field delegate to it.
     */
    public interface Listener {

        void reflect(CustomField field);

        Object getView();

        Constants.ActionEvent getStatus();
    }

    @Override
    public String toString() {
        // Omits display_name, template_id, caption, attribute and updatedTimestamp.
        return "label: " + label +
                ", value: " + value +
                ", required: " + required +
                ", data_type: " + data_type +
                ", data: " + data +
                ", fleet_data: " + fleet_data +
                ", app_side: " + app_side +
                ", dropdown: " + (dropdown == null ? null : dropdown.toString()) +
                ", updatedValue: " + updatedValue +
                ", needsUpdate: " + needsUpdate;
    }

    public int getApp_side() {
        // The raw text is converted with Utils.toInt, so "Read Only" and "0" may both give the
        // same number here.
        return Utils.toInt(app_side);
    }

    public void setApp_side(int app_side) {
        // Stored as text, so setApp_side(0) produces "0", which isReadOnly treats as read-only and
        // isShow still shows.
        this.app_side = String.valueOf(app_side);
    }

    public ArrayList<Caption> getCaption() {
        return caption;
    }

    public void setCaption(ArrayList<Caption> caption) {
        this.caption = caption;
    }

    public int getAttribute() {
        return attribute;
    }

    public void setAttribute(int attribute) {
        this.attribute = attribute;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public void setData_type(String data_type) {
        this.data_type = data_type;
    }

    /**
     * Overloads the String setter; with a String argument the String version is chosen, and both
     * store into the same field.
     */
    public void setData(Object data) {
        this.data = data;
    }

    public void setFleet_data(Object fleet_data) {
        this.fleet_data = fleet_data;
    }

    public void setApp_side(String app_side) {
        this.app_side = app_side;
    }

    public void setTemplate_id(String template_id) {
        this.template_id = template_id;
    }

    public void setDropdown(ArrayList<CustomFieldDropDownItem> dropdown) {
        this.dropdown = dropdown;
    }
}
