/*
 * Sends the typed code together with the stored access token, so it depends on the session saved
 * by the earlier sign-in answer. The phone number in the hint comes from the FleetInfo extra and
 * is left out when that extra is absent. Success follows the launcher's pattern: store the answer,
 * mark the sign-in, hand the answer to LoginDataParser, and close in onStop once the next screen
 * covers this one. A failure reported by the parser clears the mark and shows its code.
 */
package com.obvalin.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.appdata.Dependencies;
import com.obvalin.appdata.LoginDataParser;
import com.obvalin.listener.OnLoginFailedListener;
import com.obvalin.model.FleetInfo;
import com.obvalin.model.LoginData;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

/**
 * Entry of the code the server sent to the agent's phone (registration status 2), opened with the
 * FleetInfo. A right code signs the agent in: the answer goes through LoginDataParser as on the
 * sign-in screen; a wrong one shows the server's message.
 */
public class OTPActivity extends BaseActivity implements View.OnClickListener, OnLoginFailedListener {

    /**
     * Ids are kept as constant fields for the switch in onClick.
     */
    private final int iVerify = R.id.btnVerify, iBack = R.id.rlBack;
    private EditText etOtp;
    private boolean isSignedIn;

    @Override
    protected void init(int layoutResourceId) {
        super.init(R.layout.activity_otp);
        etOtp = findViewById(R.id.etOtp);
        Utils.setOnClickListener(this, findViewById(iVerify), findViewById(iBack));
    }

    @Override
    protected void render(Bundle savedInstanceState) {
        FleetInfo fleetInfo = getIntent().getParcelableExtra(FleetInfo.class.getName());
        // Without the extra, the hint keeps the layout's own text.
        if (fleetInfo != null) {
            ((TextView) findViewById(R.id.tvOtpInfo)).setText(getString(R.string.otp_sent_to_text, Utils.assign(fleetInfo.getPhone())));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case iVerify:
                // Utils.isEmpty marks a blank field with the required text, and in that case no
                // request is sent.
                if (!Utils.isEmpty(etOtp, getString(R.string.required))) {
                    verifyOtp();
                }
                break;
            case iBack:
                Transition.exit(this);
                break;
        }
    }

    private void verifyOtp() {
        Utils.hideSoftKeyboard(this);
        // The code is trimmed, so spaces around it do not count.
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("otp", Utils.get(etOtp).trim())
                .build();
        RestClient.getApiInterface(this).verifyOtp(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                LoginData loginData = commonResponse.toResponseModel(LoginData.class);
                // Saved first, so the new token and session are kept even if LoginDataParser then
                // reports a failure.
                Dependencies.saveLoginData(OTPActivity.this, loginData);
                isSignedIn = true;
                new LoginDataParser(OTPActivity.this).parseLoginData(loginData);
            }

            // Left empty: the field keeps the code for another try.
            @Override
            public void failure(APIError error) {
            }
        });
    }

    @Override
    public void onLoginFailed(int errorCode, String message) {
        // Cleared so that leaving after a failed parse does not close this screen.
        isSignedIn = false;
        Utils.snackBar(this, getString(R.string.login_failed_text, errorCode, Utils.assign(message)), 0);
    }

    /**
     * Once signed in, the next screen takes the place of this one.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Finishing here and not in success keeps this screen until the next one is in front.
        if (isSignedIn) {
            finish();
        }
    }
}
