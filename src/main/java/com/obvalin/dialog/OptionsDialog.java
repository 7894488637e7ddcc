/*
 * Builds and shows a yes/no dialog on AlertDialog's window setup and title handling. The Builder
 * sets the fields, build() fills in defaults and creates the views once, and one click handler
 * routes both buttons by view id. There is no dismiss or isShowing, so only a button tap closes
 * the dialog.
 */
package com.obvalin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.utility.Utils;

/**
 * Two-button modal question. Only the buttons close it; each dismisses the dialog and then hands
 * purpose back through Listener. Unset texts fall back to "Are you sure?", "Yes" and "No".
 */
public class OptionsDialog {

    private Activity activity;
    private Dialog dialog;
    private Listener listener;
    private String title, message, positiveButton, negativeButton;
    private int purpose;

    public interface Listener {
        void performPositiveAction(int purpose, Bundle backpack);

        void performNegativeAction(int purpose, Bundle backpack);
    }

    private OptionsDialog init() {
        dialog = AlertDialog.newDialog(activity, R.layout.dialog_options);
        // The title collapses when unset; the message always has text because build() supplies a
        // default.
        AlertDialog.setText((TextView) dialog.findViewById(R.id.tvTitle), title);
        ((TextView) dialog.findViewById(R.id.tvMessage)).setText(message);
        Button btnPositive = (Button) dialog.findViewById(R.id.btnPositive);
        Button btnNegative = (Button) dialog.findViewById(R.id.btnNegative);
        btnPositive.setText(positiveButton);
        btnNegative.setText(negativeButton);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissed before any callback, and even when no listener is set, so every tap
                // closes the dialog.
                dialog.dismiss();
                if (listener == null) {
                    return;
                }
                // Any view other than btnPositive counts as negative; both callbacks get purpose
                // and a null backpack.
                if (view.getId() == R.id.btnPositive) {
                    listener.performPositiveAction(purpose, null);
                } else {
                    listener.performNegativeAction(purpose, null);
                }
            }
        };
        Utils.setOnClickListener(onClickListener, btnPositive, btnNegative);
        return this;
    }

    public void show() {
        // A finishing activity gets no dialog, as in AlertDialog.show.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    public static class Builder {

        private OptionsDialog optionsDialog = new OptionsDialog();

        public Builder(Activity activity) {
            optionsDialog.activity = activity;
        }

        public Builder purpose(int purpose) {
            optionsDialog.purpose = purpose;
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

        public Builder message(int message) {
            return message(optionsDialog.activity.getString(message));
        }

        public Builder positiveButton(int positiveButton) {
            // Button texts take only resource ids, resolved at once; unlike message there is no
            // String overload.
            optionsDialog.positiveButton = optionsDialog.activity.getString(positiveButton);
            return this;
        }

        public Builder negativeButton(int negativeButton) {
            optionsDialog.negativeButton = optionsDialog.activity.getString(negativeButton);
            return this;
        }

        public Builder listener(Listener listener) {
            optionsDialog.listener = listener;
            return this;
        }

        public OptionsDialog build() {
            // Defaults replace only what was left unset; the title has no default and stays hidden
            // when unset.
            optionsDialog.message = Utils.assign(optionsDialog.message, getString(R.string.are_you_sure_text));
            optionsDialog.positiveButton = Utils.assign(optionsDialog.positiveButton, getString(R.string.yes_text));
            optionsDialog.negativeButton = Utils.assign(optionsDialog.negativeButton, getString(R.string.no_text));
            return optionsDialog.init();
        }

        private String getString(int id) {
            return optionsDialog.activity.getString(id);
        }
    }
}
