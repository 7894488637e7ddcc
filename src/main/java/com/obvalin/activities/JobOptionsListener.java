package com.obvalin.activities;

import android.os.Bundle;

import com.obvalin.dialog.OptionsDialog;

/**
 * The positive action passes the captured jobId to reloadTask. The negative action hides loading
 * and resets the sliders on outer.activity.
 */
class JobOptionsListener implements OptionsDialog.Listener {

    final String jobId;
    final StatusUpdateResolver outer;

    JobOptionsListener(StatusUpdateResolver outer, String jobId) {
        super();
        this.outer = outer;
        this.jobId = jobId;
    }


    @Override
    public void performPositiveAction(int purpose, Bundle bundle) {
        outer.activity.reloadTask(jobId);
    }

    @Override
    public void performNegativeAction(int purpose, Bundle bundle) {
        outer.activity.showLoading(false);
        outer.activity.resetSliders();
    }
}
