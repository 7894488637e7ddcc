/*
 * A Chronometer that times a press-and-hold recording gesture. onActionDown moves the base to now
 * and starts ticking; a later onActionUp or onActionCancel stops it and resets the display. The
 * recording flag links these calls: only a gesture that began with onActionDown reports an end, so
 * a second up or cancel does nothing.
 */
package com.obvalin.plugin;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Chronometer;

import com.obvalin.listener.OnRecordListener;

/**
 * Shows the elapsed time of a hold-to-record gesture made on a RecordButton and reports it to an
 * OnRecordListener: press starts, a release after a second or more finishes, an earlier release is
 * too short, and sliding away cancels. The time goes back to 00:00 when a gesture ends.
 */
public class RecordView extends Chronometer {

    private OnRecordListener onRecordListener;
    private boolean recording;

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRecordListener(OnRecordListener onRecordListener) {
        this.onRecordListener = onRecordListener;
    }

    void onActionDown() {
        recording = true;
        setBase(SystemClock.elapsedRealtime());
        start();
        if (onRecordListener != null) {
            onRecordListener.onStart();
        }
    }

    void onActionCancel() {
        if (recording) {
            stopTimer();
            if (onRecordListener != null) {
                onRecordListener.onCancel();
            }
        }
    }

    void onActionUp() {
        if (recording) {
            // Read before stopTimer, which moves the base to now. For example, a release 750 ms
            // after the press gives 750, which is below 1000, so onLessThanSecond is called.
            long recordTime = SystemClock.elapsedRealtime() - getBase();
            stopTimer();
            if (onRecordListener == null) {
                return;
            }
            if (recordTime < 1000) {
                onRecordListener.onLessThanSecond();
            } else {
                onRecordListener.onFinish(recordTime);
            }
        }
    }

    private void stopTimer() {
        recording = false;
        stop();
        setBase(SystemClock.elapsedRealtime());
    }
}
