/*
 * Builds and shows a one-button message dialog, and holds the window setup and title handling the
 * package's other dialogs reuse. The Builder fills the private fields and build() creates the
 * views once, so values changed after build() are not shown. show() does nothing for a finishing
 * activity.
 */
package com.obvalin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.utility.Utils;

/**
 * Single-button modal message (this app's own class, not android.app.AlertDialog). Back and
 * outside taps do nothing; the button dismisses the dialog and then hands purpose back through
 * Listener.
 */
public class AlertDialog {

    private Activity activity;
    private Dialog dialog;
    private Listener listener;
    private String title, message, button;
    private int purpose;

    public interface Listener {
        void performPostAlertAction(int purpose, Bundle backpack);
    }

    /**
     * A full-screen translucent, dimmed, non-cancelable dialog holding the given layout; the
     * dialogs of this package share it.
     */
    static Dialog newDialog(Activity activity, int layoutId) {
        // The translucent, title-less theme lets the layout draw its own card over the dimmed
        // screen.
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(layoutId);
        Window window = dialog.getWindow();
        // dimAmount only has an effect together with FLAG_DIM_BEHIND, added below.
        window.getAttributes().dimAmount = 0.6f;
        window.getAttributes().windowAnimations = R.style.CustomDialog;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Shows text in a title view, or hides the view when there is no text.
     */
    static void setText(TextView textView, CharSequence text) {
        textView.setText(text);
        // Both null and "" hide the view, so a dialog without a title leaves no gap for it.
        textView.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    private AlertDialog init() {
        dialog = newDialog(activity, R.layout.dialog_alert);
        // The title collapses when unset; the message is set directly and its view stays visible
        // even when no message was given.
        setText((TextView) dialog.findViewById(R.id.tvTitle), title);
        ((TextView) dialog.findViewById(R.id.tvMessage)).setText(message);
        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        btnOk.setText(button);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissed before the callback, so a listener that opens another dialog is not
                // covered by this one; backpack is always null here.
                dialog.dismiss();
                if (listener != null) {
                    listener.performPostAlertAction(purpose, null);
                }
            }
        });
        return this;
    }

    public void show() {
        // Showing a dialog over a finishing activity can fail with a window error, so it is
        // skipped without notice.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {

        /**
         * One instance per Builder: calling build() twice sets up the same AlertDialog again.
         */
        private AlertDialog alertDialog = new AlertDialog();

        public Builder(Activity activity) {
            alertDialog.activity = activity;
        }

        public Builder title(String title) {
            alertDialog.title = title;
            return this;
        }

        public Builder message(String message) {
            alertDialog.message = message;
            return this;
        }

        public Builder message(int message) {
            // Resource ids are resolved at once through the activity, which the constructor sets
            // before any other call.
            return message(alertDialog.activity.getString(message));
        }

        public Builder button(String button) {
            alertDialog.button = button;
            return this;
        }

        public Builder button(int button) {
            return button(alertDialog.activity.getString(button));
        }

        public Builder purpose(int purpose) {
            alertDialog.purpose = purpose;
            return this;
        }

        public Builder listener(Listener listener) {
            alertDialog.listener = listener;
            return this;
        }

        /**
         * An unset button reads "OK".
         */
        public AlertDialog build() {
            alertDialog.button = Utils.assign(alertDialog.button, alertDialog.activity.getString(R.string.ok_text));
            return alertDialog.init();
        }
    }
}
