/*
 * Decides at start whether to sign in silently or show the form. init wires the views and fills in
 * the remembered e-mail, render then tries the stored token, and a tap on sign-in sends the e-mail
 * and password. Both requests carry the same device fields from loginParams and go through signIn:
 * on success it stores the answer, sets isSignedIn and passes the answer to LoginDataParser.
 * isSignedIn is what lets onStop close this screen. The form is hidden only while a token sign-in
 * is running, and every failure path (the request itself or either onLoginFailed callback) shows
 * it again.
 */
package com.obvalin;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.obvalin.activities.ForgotPasswordActivity;
import com.obvalin.activities.SignUpActivity;
import com.obvalin.appdata.Config;
import com.obvalin.appdata.Dependencies;
import com.obvalin.appdata.LoginDataParser;
import com.obvalin.listener.OnLoginFailedListener;
import com.obvalin.model.LoginData;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

import retrofit2.Call;

/**
 * The app's start and sign-in screen. With a stored session it signs in again with the stored
 * access token; otherwise, or when the server refuses that token, it shows the sign-in form with
 * the last e-mail filled in. A sign-in answer is saved (Dependencies.saveLoginData) and handed to
 * LoginDataParser, which shows an update popup or opens the screen that fits the agent's
 * registration status; once that screen covers this one, this one closes.
 */
public class LauncherActivity extends BaseActivity implements View.OnClickListener, OnLoginFailedListener {

    /**
     * View ids are held in constant fields so that onClick can switch on them; whether the sign-up
     * link shows depends on Config alone.
     */
    private final int iSignIn = R.id.btnSignIn, iForgotPassword = R.id.tvForgotPassword, iSignUp = R.id.tvSignUp;
    private View llForm;
    private EditText etEmail, etPassword;
    /**
     * Set to true just before LoginDataParser runs and back to false when it reports a failure, so
     * onStop closes this screen only after a sign-in that went through.
     */
    private boolean isSignedIn;

    @Override
    protected void init(int layoutResourceId) {
        // The layout id passed in is ignored; this screen always uses its own layout.
        super.init(R.layout.activity_launcher);
        llForm = findViewById(R.id.llForm);
        etEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etPassword);
        View tvSignUp = findViewById(iSignUp);
        tvSignUp.setVisibility(Config.isSignUpAvailable ? View.VISIBLE : View.GONE);
        // Filled in before render runs, so the form shows the last e-mail even when it only
        // appears after a refused token.
        getAppManager().loadCredentials(this, etEmail);
        Utils.setOnClickListener(this, findViewById(iSignIn), findViewById(iForgotPassword), tvSignUp);
    }

    /**
     * A stored session (logged in, with a token) signs in with the token and keeps the form hidden
     * meanwhile.
     */
    @Override
    protected void render(Bundle savedInstanceState) {
        String accessToken = Dependencies.getAccessToken(this);
        // Both checks are needed: with the logged-in flag set but an empty token, nothing is sent
        // and the form stays as the layout draws it.
        if (getAppManager().isLoggedIn(this) && !accessToken.isEmpty()) {
            llForm.setVisibility(View.GONE);
            signIn(RestClient.getApiInterface(this).accessTokenLogin(loginParams()
                    .add("access_token", accessToken).build().getMap()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case iSignIn:
                attemptSignIn();
                break;
            case iForgotPassword:
                Transition.transit(this, ForgotPasswordActivity.class, null);
                break;
            case iSignUp:
                Transition.transit(this, SignUpActivity.class, null);
                break;
        }
    }

    /**
     * An empty field is marked and nothing is sent. The e-mail is remembered for the next start.
     */
    private void attemptSignIn() {
        if (!Utils.areEmpty(etEmail, etPassword)) {
            Utils.hideSoftKeyboard(this);
            // Only the e-mail is trimmed; the password goes as typed, so spaces around it count.
            String email = Utils.get(etEmail).trim();
            // Saved before the request, so the e-mail is remembered even when the sign-in fails.
            getAppManager().saveCredentials(this, email);
            signIn(RestClient.getApiInterface(this).fleetLogin(loginParams()
                    .add("email", email).add("password", Utils.get(etPassword)).build().getMap()));
        }
    }

    /**
     * What both kinds of sign-in tell the server about this device.
     */
    private CommonParams.Builder loginParams() {
        return new CommonParams.Builder()
                .add("device_type", Dependencies.ANDROID)
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("timezone", Dependencies.getTimeZoneInMinutes());
    }

    /**
     * A refusal shows the server's message (an invalid token ends the session through
     * ResponseResolver, which comes back in onLoginFailed(int)) and the form.
     */
    private void signIn(Call<CommonResponse> call) {
        call.enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                LoginData loginData = commonResponse.toResponseModel(LoginData.class);
                // Stored before parsing, so the session and token are kept even if LoginDataParser
                // then reports a failure.
                Dependencies.saveLoginData(LauncherActivity.this, loginData);
                isSignedIn = true;
                new LoginDataParser(LauncherActivity.this).parseLoginData(loginData);
            }

            @Override
            public void failure(APIError error) {
                // This matters for a refused token sign-in, whose form render hid; for a form
                // sign-in the form is already visible.
                llForm.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * AppManager's answer to a refused token on this screen: the session is cleared, so sign in
     * again with the form.
     */
    public void onLoginFailed(int statusCode) {
        llForm.setVisibility(View.VISIBLE);
    }

    /**
     * LoginDataParser could not go on (801 no agent, 802 unreadable answer, 803 no token): the
     * code and reason are shown over the form.
     */
    @Override
    public void onLoginFailed(int errorCode, String message) {
        // Cleared so that leaving this screen after a failed parse does not close it.
        isSignedIn = false;
        llForm.setVisibility(View.VISIBLE);
        Utils.snackBar(this, getString(R.string.login_failed_text, errorCode, Utils.assign(message)), 0);
    }

    /**
     * Once signed in, the next screen takes the place of this one.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Waiting for onStop instead of finishing in success keeps this screen alive until the
        // next one covers it, and a failure reported in between clears the flag.
        if (isSignedIn) {
            finish();
        }
    }
}
