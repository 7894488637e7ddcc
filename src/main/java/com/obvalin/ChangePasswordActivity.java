/*
 * Lets a signed-in user change their password. It inflates a three-field form, checks the entries
 * locally, and only when every check passes sends the old and new password with the stored access
 * token to the server. On success the token in the response replaces the stored one and a dialog
 * shows the server's message. Dismissing that dialog leaves the screen through the same exit
 * transition that the on-screen back button and the hardware back key use.
 */
package com.obvalin;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Dependencies;
import com.obvalin.dialog.AlertDialog;
import com.obvalin.model.UniversalPojo;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Font;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {
    private final int iBack = R.id.rlBack;

    private EditText etCurrentPassword, etNewPassword, etConfirmPassword;

    @Override
    protected void init(int layoutResourceId) {
        // The fixed layout is passed up whatever argument arrives, so every view lookup below
        // depends on activity_change_password.
        super.init(R.layout.activity_change_password);

        TextInputLayout tilForgetPassword = (TextInputLayout) findViewById(R.id.til_forget_password);

        etCurrentPassword = (EditText) findViewById(R.id.et_current_password);
        etNewPassword = (EditText) findViewById(R.id.et_new_password);
        etConfirmPassword = (EditText) findViewById(R.id.et_confirm_password);
        Font.bind(this, 0, etCurrentPassword, etNewPassword, etConfirmPassword);

        // Masks the typed characters in all three fields.
        etCurrentPassword.setTransformationMethod(new PasswordTransformationMethod());
        etNewPassword.setTransformationMethod(new PasswordTransformationMethod());
        etConfirmPassword.setTransformationMethod(new PasswordTransformationMethod());

        RelativeLayout rlSave = (RelativeLayout) findViewById(R.id.rlSave);
        rlSave.setOnClickListener(this);

        Font.bind(this, 0, (TextView) findViewById(R.id.tv_change_password));

        findViewById(iBack).setOnClickListener(this);

        Utils.bindFocusChangeListener(etCurrentPassword, etNewPassword, etConfirmPassword);
    }

    @Override
    public void onClick(View v) {
        // Both clickable views share this listener, so the view id picks the action and any other
        // id does nothing.
        switch (v.getId()) {

            case iBack:
                performBackAction();
                break;

            case R.id.rlSave:
                AppManager.getInstance().logFirebaseEvent("change_password_submit");
                validateAndChange();
                break;

            default:

                break;
        }
    }

    private void validateAndChange() {
        // Returns before any other check if a field is empty, so the comparisons below never see
        // blank input.
        if (Utils.areEmpty(etCurrentPassword, etNewPassword, etConfirmPassword))
            return;

        String currentPassword = Utils.get(etCurrentPassword);
        String newPassword = Utils.get(etNewPassword);
        String confirmNewPassword = Utils.get(etConfirmPassword);

        // Only the new password is trimmed here: with current "abc123", a new entry of "abc123 "
        // is rejected as unchanged.
        if (newPassword.trim().equals(currentPassword)) {
            Utils.setErrorOn(etNewPassword, getString(R.string.error_new_password_same_as_current_password));
            return;
        }
        // Length is measured on the untrimmed text, so "abc12" (5 characters) fails while "abc12 "
        // (6) passes.
        if (newPassword.length() < 6) {
            Utils.setErrorOn(etNewPassword, getString(R.string.error_password_6));
            return;
        }
        // Both sides are trimmed, so trailing spaces in either field do not cause a mismatch, but
        // the untrimmed new password is what gets sent.
        if (!confirmNewPassword.trim().equals(newPassword.trim())) {
            Utils.setErrorOn(etConfirmPassword, getString(R.string.error_password_not_match));
            return;
        }

        JSONObject jobj = new JSONObject();
        try {
            jobj.put("access_token", Dependencies.getAccessToken(ChangePasswordActivity.this));
            jobj.put("old_password", currentPassword);
            jobj.put("new_password", newPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The request carries these form fields, built from the same token and passwords that
        // passed validation.
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(ChangePasswordActivity.this))
                .add("old_password", currentPassword)
                .add("new_password", newPassword)
                .build();

        RestClient.getApiInterface(this).changePassword(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(final CommonResponse commonResponse) {
                UniversalPojo pojo = commonResponse.toResponseModel(UniversalPojo.class);
                // Replaces the stored token with the one in the response, so later calls to
                // Dependencies.getAccessToken use it.
                Dependencies.saveAccessToken(ChangePasswordActivity.this, pojo.getAccessToken());
                new AlertDialog.Builder(ChangePasswordActivity.this)
                        .message(commonResponse.getMessage())
                        .listener(new AlertDialog.Listener() {
                            @Override
                            public void performPostAlertAction(int purpose, Bundle backpack) {
                                // The screen closes only after the user acknowledges the server's
                                // message.
                                performBackAction();
                            }
                        })
                        .build().show();
            }

            @Override
            public void failure(APIError error) {

            }
        });
    }

    private void performBackAction() {
        Transition.exit(this);
    }

    @Override
    public void onBackPressed() {
        // Sends the system back key through the same exit transition as the on-screen back button.
        performBackAction();
    }

}
