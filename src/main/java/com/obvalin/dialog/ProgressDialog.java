/*
 * Keeps one app-wide spinner in a static field. show reuses it when it already covers the same
 * activity and otherwise replaces it. dismiss closes it and clears the field, so the next show
 * always builds a fresh dialog.
 */
package com.obvalin.dialog;

import android.app.Activity;
import android.app.Dialog;

import com.obvalin.R;

/**
 * The app's one loading indicator (not android.app.ProgressDialog): a spinner over a dimmed
 * screen that cannot be cancelled by the user. At most one is shown at a time.
 */
public class ProgressDialog {

    private static Dialog dialog;

    /**
     * Shows the spinner over the activity; one already shown over another screen is closed first.
     */
    public static void show(Activity activity) {
        // Same activity and still showing: return early, so repeated calls never stack spinners.
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity) {
            return;
        }
        dismiss();
        if (activity != null && !activity.isFinishing()) {
            dialog = AlertDialog.newDialog(activity, R.layout.dialog_progress);
            dialog.setOwnerActivity(activity);
            dialog.show();
        }
    }

    /**
     * Hides the spinner; does nothing when none is shown.
     */
    public static void dismiss() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            // the window of a finished activity may already be gone
            e.printStackTrace();
        }
        // Cleared even when dismiss threw, so a dead dialog is never reused.
        dialog = null;
    }
}
