/*
 * Builder fills the fields and sets the default labels, then build calls init once to inflate the
 * layout and wire both buttons to one click handler. show only displays that already-built dialog.
 * The handler checks the input, hides the keyboard and closes the dialog before it calls the
 * listener with the trimmed text.
 */
package com.obvalin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obvalin.R;
import com.obvalin.utility.Utils;

/**
 * Modal dialog asking for one line of text, such as the reason for cancelling a task. The positive
 * button needs some text and hands it to Listener under "message"; the negative button only
 * closes. The int passed to Listener is the id of the button pressed.
 */
public class TextInputDialog {

    private Activity activity;
    private Dialog dialog;
    private Listener listener;
    private String hint, positiveButton, negativeButton;

    public interface Listener {
        void performPositiveAction(int dialogAction, Bundle data);

        void performNegativeAction(int dialogAction, Bundle data);
    }

    /**
     * Reads hint and both labels once, so it must run after every setter; later field changes
     * never reach the views.
     */
    private TextInputDialog init() {
        dialog = AlertDialog.newDialog(activity, R.layout.dialog_text_input);
        final EditText etMessage = (EditText) dialog.findViewById(R.id.etMessage);
        etMessage.setHint(hint);
        Button btnPositive = (Button) dialog.findViewById(R.id.btnPositive);
        Button btnNegative = (Button) dialog.findViewById(R.id.btnNegative);
        btnPositive.setText(positiveButton);
        btnNegative.setText(negativeButton);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed, so text of only spaces counts as empty and cannot pass the positive
                // button.
                String message = Utils.get(etMessage).trim();
                boolean positive = view.getId() == R.id.btnPositive;
                if (positive && message.isEmpty()) {
                    // The hint doubles as the error text, and the dialog stays open.
                    etMessage.setError(hint);
                    return;
                }
                // Reached by the negative button even with empty text, so Cancel always closes.
                Utils.hideSoftKeyboard(activity, etMessage);
                dialog.dismiss();
                if (listener == null) {
                    return;
                }
                // The negative action also gets the typed text, trimmed, under the same key.
                Bundle data = new Bundle();
                data.putString("message", message);
                if (positive) {
                    listener.performPositiveAction(view.getId(), data);
                } else {
                    listener.performNegativeAction(view.getId(), data);
                }
            }
        };
        Utils.setOnClickListener(onClickListener, btnPositive, btnNegative);
        return this;
    }

    public void show() {
        // A finishing activity can no longer host a window, so show is skipped then.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    public static class Builder {

        /**
         * The instance under construction; each setter writes straight into its fields.
         */
        private TextInputDialog textInputDialog = new TextInputDialog();

        public Builder(Activity activity) {
            textInputDialog.activity = activity;
        }

        public Builder hint(String hint) {
            textInputDialog.hint = hint;
            return this;
        }

        public Builder positiveButton(String positiveButton) {
            textInputDialog.positiveButton = positiveButton;
            return this;
        }

        public Builder negativeButton(String negativeButton) {
            textInputDialog.negativeButton = negativeButton;
            return this;
        }

        public Builder listener(Listener listener) {
            textInputDialog.listener = listener;
            return this;
        }

        /**
         * Unset buttons read "OK" and "Cancel".
         */
        public TextInputDialog build() {
            Activity activity = textInputDialog.activity;
            // The default labels come from the activity's resources, so the Builder needs a
            // non-null activity.
            textInputDialog.positiveButton = Utils.assign(textInputDialog.positiveButton, activity.getString(R.string.ok_text));
            textInputDialog.negativeButton = Utils.assign(textInputDialog.negativeButton, activity.getString(R.string.cancel_text));
            // init inflates the dialog here, so every setter call must come before build.
            return textInputDialog.init();
        }
    }
}
