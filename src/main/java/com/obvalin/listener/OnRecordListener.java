package com.obvalin.listener;

/**
 * Events of a hold-to-record gesture on RecordButton, reported by RecordView.
 */
public interface OnRecordListener {

    /**
     * The button was pressed: recording should start.
     */
    void onStart();

    /**
     * The finger slid away to cancel.
     */
    void onCancel();

    /**
     * The button was released after at least one second.
     */
    void onFinish(long recordTime);

    /**
     * The button was released within a second: too short to keep.
     */
    void onLessThanSecond();
}
