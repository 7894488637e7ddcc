/*
 * Offers three contact actions (two call buttons and an email button) plus a cancel button in a
 * dimmed dialog. Builder picks the activity and a Listener, and build() runs init() to create the
 * dialog and wire the buttons. show(), dismiss() and isShowing() then manage it. The three action
 * buttons only forward to the Listener and leave the dialog open. Only the cancel button and
 * outside touches close it from here.
 */
package com.obvalin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.obvalin.R;

public class ContactDialog {

    private static final String TAG = ConfirmationDialog.class.getSimpleName();
    private Dialog contactDialog;
    private Activity activity;
    private Listener listener;

    public interface Listener {
        void performCall();

        void performEmail();

        void performCall2();
    }


    private ContactDialog init() {
        try {
            contactDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            contactDialog.setContentView(R.layout.dialog_contact);

            Window window = contactDialog.getWindow();
            window.getAttributes().dimAmount = 0.8f;
            // window animation style resource
            window.getAttributes().windowAnimations = 2131689653;
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            contactDialog.setCancelable(false);
            // Touching outside the dialog closes it even though cancelable was set false just
            // above.
            contactDialog.setCanceledOnTouchOutside(true);

            Button btnCall = (Button) contactDialog .findViewById(R.id.btnCall);
            Button btnCall2 = (Button) contactDialog .findViewById(R.id.btnCall2);
            Button btnEmail = (Button) contactDialog .findViewById(R.id.btnEmail);
            Button btnCancel = (Button) contactDialog .findViewById(R.id.btnCancel);

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses the Dialog directly without clearing the reference. Afterwards
                    // isShowing() returns false, and show() can display the same dialog again.
                    contactDialog.dismiss();
                }
            });

            btnCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog stays open, so a listener that wants it closed must call
                    // dismiss() itself.
                    if (listener != null) {
                        listener.performCall();
                    }
                }
            });

            btnCall2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.performCall2();
                    }
                }
            });

            btnEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.performEmail();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public void show() {
        if (activity != null && contactDialog != null) {
            try {
                contactDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void dismiss() {
        if (activity != null && contactDialog != null && contactDialog.isShowing()) {
            try {
                contactDialog.dismiss();
                // Clearing the reference turns later show() and dismiss() calls into no-ops, and
                // isShowing() then returns false.
                contactDialog = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns false when there is no activity or dialog, or when the check throws.
     */
    public boolean isShowing() {
        if (activity != null && contactDialog != null) {
            try {
                return contactDialog.isShowing();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    public static class Builder {

        private ContactDialog contactDialog = new ContactDialog();

        public Builder(Activity context) {
            contactDialog.activity = context;
            // An Activity that implements Listener is picked up automatically. A later listener()
            // call overrides it.
            if (context instanceof Listener) {
                contactDialog.listener = (Listener) context;
            }
        }

        public Builder(Fragment fragment) {
            contactDialog.activity = fragment.getActivity();
            if (fragment instanceof Listener) {
                contactDialog.listener = (Listener) fragment;
            }
        }

        public Builder listener(Listener listener) {
            contactDialog.listener = listener;
            return this;
        }

        /**
         * There are no texts to default here, so build() only runs init(). A Fragment Builder
         * needs the fragment attached so that getActivity() is non-null.
         */
        public ContactDialog build() {
            return contactDialog.init();
        }

        private String getString(int id) {
            return contactDialog.activity.getString(id);
        }
    }

}
