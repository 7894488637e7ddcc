package com.obvalin.activities;

import android.os.Bundle;

import com.obvalin.dialog.OptionsDialog;

/**
 * The positive action passes the captured jobId to access$2500. The negative action hides loading
 * and resets the sliders on outer.this$0.
 */
class JobOptionsListener implements OptionsDialog.Listener {

    final String jobId;
    final TaskDetailsActivity$27 outer;

    JobOptionsListener(TaskDetailsActivity$27 outer, String jobId) {
        super();
        this.outer = outer;
        this.jobId = jobId;
    }


    @Override
    public void performPositiveAction(int purpose, Bundle bundle) {
        TaskDetailsActivity.access$2500(outer.this$0, jobId);
    }

    @Override
    public void performNegativeAction(int purpose, Bundle bundle) {
        outer.this$0.showLoading(false);
        outer.this$0.resetSliders();
    }
}
