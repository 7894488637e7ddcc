/*
 * Builds a modal yes/no dialog whose title, message and two button labels come from the Builder,
 * with string-resource defaults for any left unset. The back key and outside touches cannot close
 * it, so the user leaves through one of the two buttons. Each button dismisses the dialog and then
 * reports to Listener with the purpose code and backpack given to the Builder. Callers create it
 * through Builder, call build(), then show().
 */
package com.obvalin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.utility.Log;
import com.obvalin.utility.Utils;

public class ConfirmationDialog {

    private static final String TAG = ConfirmationDialog.class.getSimpleName();
    private Dialog optionsDialog;
    private Activity activity;
    private Listener listener;
    private String message, title, positiveButton, negativeButton;
    private Bundle backpack;
    /**
     * Echoed to the listener so one Listener can tell several confirmation prompts apart.
     */
    private int purposeCode;

    public interface Listener {
        void performPositiveAction(int purposeCode, Bundle backpack);

        void performNegativeAction(int purposeCode, Bundle backpack);
    }

    /**
     * If any setup step throws, the stack trace and message are logged and the partly built object
     * is still returned. show() still works if optionsDialog was created before the failure.
     */
    private ConfirmationDialog init() {
        try {
            optionsDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            optionsDialog.setContentView(R.layout.dialog_confirmation);

            Window window = optionsDialog.getWindow();
            window.getAttributes().dimAmount = 0.6f;
            window.getAttributes().windowAnimations = R.style.CustomDialog;
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            // With both flags off, each close goes through a button click and its listener
            // callback.
            optionsDialog.setCancelable(false);
            optionsDialog.setCanceledOnTouchOutside(false);
            TextView tvTitle = (TextView) optionsDialog.findViewById(R.id.tvTitle);
            TextView tvMessage = (TextView) optionsDialog.findViewById(R.id.tvMessage);
            tvTitle.setText(title);
            // The message passes through Utils.fromHtml, while the title is set as plain text.
            tvMessage.setText(Utils.fromHtml(message));

            Button btnConfirm = (Button) optionsDialog.findViewById(R.id.btnConfirm);
            Button btnCancel = (Button) optionsDialog.findViewById(R.id.btnCancel);

            btnConfirm.setText(positiveButton);
            btnCancel.setText(negativeButton);

            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing before the callback lets the listener open another dialog without
                    // this one still on screen.
                    optionsDialog.dismiss();
                    if (listener != null) {
                        listener.performPositiveAction(purposeCode, backpack);
                    }
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    optionsDialog.dismiss();
                    if (listener != null) {
                        listener.performNegativeAction(purposeCode, backpack);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "init: " + e.getMessage());
        }
        return this;
    }

    /**
     * Does nothing if no activity was set or if init failed before the Dialog was created.
     */
    public void show() {
        if (activity != null && optionsDialog != null) {
            optionsDialog.show();
        }
    }

    public static class Builder {

        private ConfirmationDialog optionsDialog = new ConfirmationDialog();

        public Builder(Activity context) {
            optionsDialog.activity = context;
            // An Activity that implements Listener is picked up automatically. A later listener()
            // call overrides it.
            if (context instanceof Listener) {
                optionsDialog.listener = (Listener) context;
            }
        }

        public Builder(Fragment fragment) {
            optionsDialog.activity = fragment.getActivity();
            if (fragment instanceof Listener) {
                optionsDialog.listener = (Listener) fragment;
            }
        }

        public Builder purpose(int purpose) {
            optionsDialog.purposeCode = purpose;
            return this;
        }

        public Builder listener(Listener listener) {
            optionsDialog.listener = listener;
            return this;
        }

        public Builder backpack(Bundle backpack) {
            optionsDialog.backpack = backpack;
            return this;
        }

        public Builder title(String title) {
            optionsDialog.title = title;
            return this;
        }

        public Builder message(String message) {
            optionsDialog.message = message;
            return this;
        }

        public Builder positiveButton(String positive) {
            optionsDialog.positiveButton = positive;
            return this;
        }

        public Builder negativeButton(String negative) {
            optionsDialog.negativeButton = negative;
            return this;
        }

        /**
         * Fills each unset text with its default. For example, a Builder given only a message
         * still gets the confirmation_required_text title and the yes_text and no_text buttons.
         * Reading these needs a non-null activity, so a Fragment Builder must be built while the
         * fragment is attached.
         */
        public ConfirmationDialog build() {
            optionsDialog.title = Utils.assign(optionsDialog.title, getString(R.string.confirmation_required_text));
            optionsDialog.message = Utils.assign(optionsDialog.message, getString(R.string.are_you_sure_text));
            optionsDialog.positiveButton = Utils.assign(optionsDialog.positiveButton, getString(R.string.yes_text));
            optionsDialog.negativeButton = Utils.assign(optionsDialog.negativeButton, getString(R.string.no_text));
            return optionsDialog.init();
        }

        /**
         * Resolves a resource through the dialog's activity, so it throws NullPointerException
         * when no activity was set.
         */
        private String getString(int id) {
            return optionsDialog.activity.getString(id);
        }
    }

}
