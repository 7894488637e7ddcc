/*
 * Turns raw touches on the button into the three calls of a RecordView: down, up and cancel. The
 * RecordView has to be set with setRecordView before touches do anything; until then, touches fall
 * through to normal handling.
 */
package com.obvalin.plugin;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Hold-to-record button: pressing starts the RecordView's gesture, releasing ends it, and sliding
 * left by more than twice the button's width (or the system taking the touch) cancels it.
 */
public class RecordButton extends AppCompatImageView implements View.OnTouchListener {

    private RecordView recordView;
    private float downX;

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    public void setRecordView(RecordView recordView) {
        this.recordView = recordView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (recordView == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // getRawX is measured on the screen, so the slide distance stays correct even if
                // the button moves while the finger slides.
                downX = event.getRawX();
                recordView.onActionDown();
                break;
            case MotionEvent.ACTION_MOVE:
                // For example, a 48px-wide button cancels once the finger is more than 96px left
                // of where it went down; every further move past that point calls onActionCancel
                // again.
                if (downX - event.getRawX() > getWidth() * 2) {
                    recordView.onActionCancel();
                }
                break;
            case MotionEvent.ACTION_UP:
                recordView.onActionUp();
                break;
            case MotionEvent.ACTION_CANCEL:
                recordView.onActionCancel();
                break;
        }
        // Returning true claims the whole gesture, so the later move and up events reach this
        // listener.
        return true;
    }
}
