/*
 * Groups the enums the app shares with the server and among its screens. Most carry the int the
 * server uses together with a lookup that turns an unknown int into a fallback case, never null.
 * Several also carry a string or colour resource, which turns into text or colour only through a
 * Context.
 */
package com.obvalin.appdata;

import android.content.Context;

import com.obvalin.R;

/**
 * Enumerations shared across the app. The int values are the ones the server sends and expects.
 */
public class Constants {

    /**
     * Set by AppManager.resume/pause, so it tells whether a screen of the app is in front.
     */
    public enum AppStatus {
        IN_FOREGROUND,
        IN_BACKGROUND
    }

    /**
     * How location is tracked; the value comes from the server (battery_usage, location mode type).
     * FOREGROUND_MODE tracks only while a screen is in front.
     */
    public enum LocationMode {
        /**
         * The second argument is gpsRequired: true for HIGH_ACCURACY_MODE and FOREGROUND_MODE,
         * false for BALANCED_MODE.
         */
        HIGH_ACCURACY_MODE(0, true),
        BALANCED_MODE(1, false),
        FOREGROUND_MODE(2, true);

        public final int value;
        private final boolean gpsRequired;

        LocationMode(int value, boolean gpsRequired) {
            this.value = value;
            this.gpsRequired = gpsRequired;
        }

        /**
         * True when the mode needs GPS itself; otherwise a network fix is enough.
         */
        public boolean requireGps() {
            return gpsRequired;
        }

        /**
         * An unknown value gives the default mode, BALANCED_MODE (1).
         */
        public static LocationMode getLocationMode(int value) {
            // getLocationMode(2) gives FOREGROUND_MODE, which needs GPS; getLocationMode(7) gives
            // BALANCED_MODE, which does not.
            for (LocationMode mode : values()) {
                if (mode.value == value) {
                    return mode;
                }
            }
            return BALANCED_MODE;
        }
    }

    public enum StateChange {
        GPS_STATE_CHANGED,
        NETWORK_STATE_CHANGED
    }

    /**
     * The job_type of a task; resourceId is the label shown for the type.
     */
    public enum TaskType {
        /**
         * NONE is also what getTaskByValue falls back to, and it is labelled with the plain task
         * string.
         */
        NONE(-1, R.string.task),
        PICK_UP(0, R.string.pick_up_text),
        DELIVERY(1, R.string.delivery_text),
        APPOINTMENT(2, R.string.appointment_text),
        MOBILE_WORKFORCE(3, R.string.mobile_workforce_text);

        public final int value;
        public final int resourceId;

        TaskType(int value, int resourceId) {
            this.value = value;
            this.resourceId = resourceId;
        }

        /**
         * Never null: an unknown value gives NONE.
         */
        public static TaskType getTaskByValue(int value) {
            // getTaskByValue(1) gives DELIVERY; getTaskByValue(9) matches none and falls through.
            for (TaskType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return NONE;
        }
    }

    /**
     * The job_status of a task. The label is what the action leading to the status is called, and
     * colorResourceId colours the status where it is shown.
     */
    public enum TaskStatus {
        /**
         * NONE has an empty label and borrows the assigned colour, so an unknown status shows no
         * text in a neutral colour.
         */
        NONE(-1, R.string.empty, R.color.status_assigned),
        ASSIGNED(0, R.string.assigned_text, R.color.status_assigned),
        STARTED(1, R.string.start_text, R.color.status_started),
        SUCCESSFUL(2, R.string.successful_text, R.color.status_successful),
        FAILED(3, R.string.failed_text, R.color.status_failed),
        /**
         * Colours are shared: ARRIVED matches STARTED, while ACKNOWLEDGED and OK match ACCEPTED.
         */
        ARRIVED(4, R.string.arrived_text, R.color.status_started),
        ACCEPTED(5, R.string.accept_text, R.color.status_accepted),
        DECLINED(6, R.string.decline_text, R.color.status_failed),
        CANCELED(7, R.string.cancel_text, R.color.status_failed),
        ACKNOWLEDGED(8, R.string.acknowledge_text, R.color.status_accepted),
        OK(9, R.string.ok_text, R.color.status_accepted);

        public final int value;
        /**
         * Private, so the label is read only through getActive, which needs a Context.
         */
        private final int activeResourceId;
        public final int colorResourceId;

        TaskStatus(int value, int activeResourceId, int colorResourceId) {
            this.value = value;
            this.activeResourceId = activeResourceId;
            this.colorResourceId = colorResourceId;
        }

        /**
         * The button label of the action, e.g. "Accept" for ACCEPTED.
         */
        public String getActive(Context context) {
            return context.getString(activeResourceId);
        }
    }

    /**
     * Where a task sits in a group of linked new tasks. A task that is none of the three (the
     * middle of a group, or never stamped) reads as MIDDLE_TASK.
     */
    public enum TASK_LINKING_STATUS {
        /**
         * The wire values run 0 to 3, and MIDDLE_TASK takes 0.
         */
        MIDDLE_TASK(0),
        ONLY_TASK(1),
        FIRST_TASK(2),
        LAST_TASK(3);

        public final int status;

        TASK_LINKING_STATUS(int status) {
            this.status = status;
        }

        /**
         * Never null: an unknown value gives MIDDLE_TASK.
         */
        public static TASK_LINKING_STATUS getLinkingSatusByValue(int status) {
            // getLinkingSatusByValue(3) gives LAST_TASK; getLinkingSatusByValue(9) falls through.
            for (TASK_LINKING_STATUS linkingStatus : values()) {
                if (linkingStatus.status == status) {
                    return linkingStatus;
                }
            }
            return MIDDLE_TASK;
        }
    }

    /**
     * State of an item of a custom field (image, document, audio, table, checklist). Only
     * UPLOADING and UPDATING are in flight; every other state is idle.
     */
    public enum ActionEvent {
        /**
         * Each state carries its own message resource, and NONE shows an empty one.
         */
        NONE(R.string.empty),
        LOADING(R.string.loading_text),
        UPLOADING(R.string.uploading_text),
        UPDATING(R.string.updating_text),
        SUCCESSFUL(R.string.done_text),
        SUCCESSFULLY_UPLOADED(R.string.uploaded_text),
        FAILED(R.string.failed_text);

        private final int messageResourceId;

        ActionEvent(int messageResourceId) {
            this.messageResourceId = messageResourceId;
        }

        public boolean isProcessing() {
            return this == UPLOADING || this == UPDATING;
        }

        /**
         * The exact complement of isProcessing, so finished states count as idle too:
         * FAILED.isIdle() and SUCCESSFULLY_UPLOADED.isIdle() are both true.
         */
        public boolean isIdle() {
            return !isProcessing();
        }

        /**
         * Text of the state; in-flight states end in "...", e.g. "Uploading...".
         */
        public String getMessage(Context context) {
            return context.getString(messageResourceId);
        }
    }

    /**
     * Outcome of the checks made before a sign-in or sign-up request.
     */
    public enum LoginStatus {
        /**
         * SUCCESS means every check passed; each other case names the first check that did not.
         */
        SUCCESS,
        NO_INTERNET,
        PLAY_SERVICES_UNAVAILABLE,
        NO_DEVICE_TOKEN
    }

    public enum StatusDescription {
        /**
         * The only description, giving the no-internet message.
         */
        NO_INTERNET(R.string.not_connected_to_internet_text);

        private final int messageResourceId;

        StatusDescription(int messageResourceId) {
            this.messageResourceId = messageResourceId;
        }

        public String getMessage(Context context) {
            return context.getString(messageResourceId);
        }
    }

    /**
     * Kinds of files the app keeps; folder is the sub folder of the app's files (Utils.getDirectory).
     */
    public enum FileType {
        /**
         * The only file type; its folder is "audio".
         */
        AUDIO_FILE("audio");

        public final String folder;

        FileType(String folder) {
            this.folder = folder;
        }
    }

    public enum AppLanguage {
        /**
         * The only language case.
         */
        ENGLISH
    }
}
