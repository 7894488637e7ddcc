/*
 * Lets a user ask for a password reset by email. The field is checked locally first, and only then
 * is the address sent to the forgot-password endpoint through RestClient, with a ResponseResolver
 * handling the reply. While the request is pending, the submit button is relabelled and made
 * unclickable. A failure restores the button. A success leaves it locked, shows the server message
 * in an AlertDialog and leaves the screen once that dialog calls back. The keyboard's Done action,
 * the back row and the system back key all feed into the same click and exit paths.
 */
package com.obvalin.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.dialog.AlertDialog;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    private final int iSubmit = R.id.btnSubmit;
    private Button btnSubmit;
    private EditText etEmail;


    @Override
    protected void init(int layoutResourceId) {
        // The views looked up below only exist once this layout is set, so the super call has to
        // come before any findViewById.
        super.init(R.layout.activity_forgot_password);

        // Get reference to the child components
        TextView tvInformationText = (TextView) findViewById(R.id.tvInformationText);
        TextView tvForgotPasswordText = (TextView) findViewById(R.id.tvForgotPasswordText);
        etEmail = (EditText) findViewById(R.id.etEmail);
        // Routes the keyboard's action key to onEditorAction, which turns Done into a submit
        // click.
        etEmail.setOnEditorActionListener(this);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        RelativeLayout rlBack = (RelativeLayout) findViewById(R.id.rlBack);
        // set onclick listeners
        rlBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case iSubmit:
                sendRequestToResetPassword();
                break;

            case R.id.rlBack:
                performBackAction();
                break;
        }
    }


    /**
     * Sends the request only if Utils.isEmailValid accepts the field text; otherwise the error
     * goes on the field and no network call is made.
     */
    private void sendRequestToResetPassword() {
        String email = Utils.get(etEmail);
        if (Utils.isEmailValid(email))
            performResetPasswordAction();
        else
            Utils.setErrorOn(etEmail, getString(R.string.please_enter_valid_email_text));
    }


    private void performResetPasswordAction() {
        // Relabels the button to the wait text and turns off its clickability before the request
        // is enqueued.
        lockVisibilityAccess(true);
        ResponseResolver<CommonResponse> resolver;
        resolver = new ResponseResolver<CommonResponse>(this, false, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                new AlertDialog.Builder(ForgotPasswordActivity.this).message(commonResponse.getMessage())
                        .listener(new AlertDialog.Listener() {
                            @Override
                            public void performPostAlertAction(int purpose, Bundle backpack) {
                                performBackAction();
                            }
                        })
                        .build().show();
                // Nothing unlocks the button on success, so it stays unclickable and shows Done
                // until the dialog's callback closes the screen.
                btnSubmit.setText(R.string.done_capital_text);
            }

            @Override
            public void failure(APIError error) {
                // Only the failure path restores the Submit label and clickability, so the user
                // can try again.
                lockVisibilityAccess(false);
            }
        };
        CommonParams commonParams = new CommonParams.Builder()
                .add("email", Utils.get(etEmail))
                .build();
        // The call runs asynchronously and reports back through resolver; the email is read from
        // the field again at this point.
        RestClient.getApiInterface(this).usersForgotPasswordFromEmail(commonParams.getMap()).enqueue(resolver);
    }


    private void lockVisibilityAccess(boolean isLocked) {
        btnSubmit.setText(isLocked ? R.string.please_wait_text : R.string.submit);
        btnSubmit.setClickable(!isLocked);
    }

    private void performBackAction() {
        Transition.exit(this);
    }


    @Override
    public void onBackPressed() {
        performBackAction();
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE)
            btnSubmit.performClick();
        // Returning false leaves the editor's default handling of the action in place.
        return false;
    }
}
