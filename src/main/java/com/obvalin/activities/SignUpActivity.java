/*
 * Collects a new account's name, email, phone with dial code, password and an optional profile
 * picture, checks them locally, then sends them to the server as a multipart sign-up request.
 * Clicks and the keyboard's Done action go through onClick to attemptSignUp, whose field checks
 * lead to registerUserOnServerMultipart. That method first runs evaluateLoginStatus, which
 * requires a network connection, Google Play services and a stored device token. The result of
 * that check is kept in registrationStatus, so a device token that arrives later through
 * onTokenReceived can resume the request. Camera or gallery results come back through
 * onActivityResult; they are compressed, shown in a circle and remembered as the file to upload. A
 * successful reply stores the access token and login flag and opens OTPActivity with the returned
 * fleet details.
 */
package com.obvalin.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.mukesh.countrypicker.Country;
import com.mukesh.countrypicker.CountryPicker;
import com.mukesh.countrypicker.CountryPickerListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.obvalin.R;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.dialog.OptionsDialog;
import com.obvalin.fcm.FCMTokenInterface;
import com.obvalin.fcm.MyFirebaseInstanceIdService;
import com.obvalin.model.FleetInfo;
import com.obvalin.model.UniversalPojo;
import com.obvalin.plugin.CircleTransform;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.MultipartParams;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.ImageUtils;
import com.obvalin.utility.Log;
import com.obvalin.utility.NetworkUtils;
import com.obvalin.utility.Prefs;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

import java.io.File;
import java.io.IOException;

public class SignUpActivity extends BaseActivity implements View.OnClickListener, CountryPickerListener, TextView.OnEditorActionListener, FCMTokenInterface {

    /**
     * View ids are held as final constants so they can serve as case labels in onClick; the terms
     * link is matched by its resource id directly.
     */
    private final int iSignIn = R.id.tvSignIn, iProfile = R.id.profileRl, iSignUP = R.id.btnSignUp, iCountryCode = R.id.rlCountryCode;
    private final String TAG = SignUpActivity.class.getName();
    private EditText metName, metEmail, metPhone, metPassword, metConfirmPassword;
    private TextView tvSignIn, tvCountryCode;
    private Button btnSignUp;
    private ImageView profileImg;
    private CountryPicker countryPicker;
    private ImageUtils imageUtils;
    /**
     * Path of the compressed profile image. It stays null until a camera or gallery result has
     * been compressed, and while it is null or empty the sign-up request carries no file part.
     */
    private String fleetImage;
    private RelativeLayout profileRl;
    /**
     * Result of the latest evaluateLoginStatus call; onTokenReceived reads it to decide whether a
     * sign-up attempt is waiting on the device token.
     */
    private Constants.LoginStatus registrationStatus;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_signup);
        metName = findViewById(R.id.metName);
        metEmail = findViewById(R.id.metEmail);
        profileImg = findViewById(R.id.profileImg);
        tvCountryCode = findViewById(R.id.tvCountryCode);
        countryPicker = CountryPicker.newInstance("Select Country");
        countryPicker.setListener(this);
        // The dial code starts from the SIM's country when one is detected, otherwise "+1"; the
        // picker can replace it later through onSelectCountry.
        Country country = Country.getCountryFromSIM(this);
        tvCountryCode.setText(country != null ? country.getDialCode() : "+1");
        metPhone = findViewById(R.id.metPhone);
        metPassword = findViewById(R.id.metPassword);
        profileRl = findViewById(R.id.profileRl);
        metConfirmPassword = findViewById(R.id.metConfirmPassword);
        imageUtils = new ImageUtils(this);
        // Lets the Done key on the last field submit the form through onEditorAction.
        metConfirmPassword.setOnEditorActionListener(this);
        TextView tvTAndC = findViewById(R.id.tvTAndC);
        // Each label is built from two colored spans, grey prompt text followed by an
        // accent-colored link word, appended after whatever text the layout already holds.
        tvTAndC.append(getColoredString(getString(R.string.read_and_accept), ContextCompat.getColor(this, R.color.black_30)));
        tvTAndC.append(" ");
        tvTAndC.append(getColoredString(getString(R.string.t_and_c), ContextCompat.getColor(this, R.color.accent)));
        tvSignIn = findViewById(R.id.tvSignIn);
        tvSignIn.append(getColoredString(getString(R.string.have_an_account), ContextCompat.getColor(this, R.color.black_30)));
        tvSignIn.append(getColoredString(" " + getString(R.string.sign_in), ContextCompat.getColor(this, R.color.accent)));
        btnSignUp = findViewById(R.id.btnSignUp);
        // Extra top padding for the country code row, only on API levels 21 and 22.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            ((LinearLayout) findViewById(R.id.rlCountryCode)).setPadding(0, 8, 0, 0);
        }
        // The terms label and the country code row are wired here too, so they reach onClick even
        // though they are not kept as fields.
        Utils.setOnClickListener(this, tvSignIn, btnSignUp, tvTAndC, findViewById(R.id.rlCountryCode), profileRl);
    }


    /**
     * Compresses the image ImageUtils last captured or copied. A null path means the source could
     * not be read; that shows a snackbar and leaves any earlier fleetImage in place.
     */
    private void compressAndSaveImageBitmap() {
        String filePath = imageUtils.compressImage();
        if (filePath == null) {
            Utils.snackBar(this, getString(R.string.could_not_read_from_source_text), findViewById(R.id.rlParent), 0);
        } else {
            // Picasso loads the compressed file asynchronously with a circular crop and a
            // placeholder; the callback does nothing on success or error.
            Picasso.with(this).load(new File(filePath)).transform(new CircleTransform()).placeholder(R.mipmap.profile_placeholder).into(profileImg, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {
                }
            });
            // Only the path is stored here; the file itself is attached when the multipart request
            // is built.
            fleetImage = filePath;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so a previously chosen image stays selected.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                // 301 is the camera request code set in onClick before startCamera; compressImage
                // reads the captured image from ImageUtils.
                case 301:
                    compressAndSaveImageBitmap();
                    getAppManager().logFirebaseEvent("profile_image_camera");
                    break;

                // 302 is a gallery pick. The chosen content URI is copied to a local file first so
                // compressImage can read it; if the copy throws, the stack trace is printed and no
                // image is set.
                case 302:
                    try {
                        imageUtils.copyFileFromUri(data.getData());
                        compressAndSaveImageBitmap();
                        getAppManager().logFirebaseEvent("profile_image_gallery");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Wraps the whole string in one foreground color span. colorId must be a resolved color value
     * such as ContextCompat.getColor returns, not a resource id; for "Sign In" the span covers
     * indices 0 to 7.
     */
    public static Spannable getColoredString(String mString, int colorId) {
        Spannable spannable = new SpannableString(mString);
        spannable.setSpan(new ForegroundColorSpan(colorId), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case iCountryCode:
                Utils.hideSoftKeyboard(this, tvCountryCode);
                // Recreates the picker if the field is null, then shows it as a dialog fragment.
                if (countryPicker == null) {
                    countryPicker = CountryPicker.newInstance("Select Country");
                    countryPicker.setListener(this);
                }
                countryPicker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
                break;

            case iSignIn:
                // The sign-in link behaves exactly like the back button.
                performBackAction();
                break;

            case R.id.tvTAndC:
                Utils.redirectUserToUrl(this, getString(R.string.t_and_c_url));
                break;

            case iProfile:
                Utils.hideSoftKeyboard(this);
                // The request code must be set before startCamera so the result returns to
                // onActivityResult as case 301.
                imageUtils.cameraRequestCode = 301;
                imageUtils.startCamera();
                break;

            case iSignUP:
                attemptSignUp();
                break;
        }
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, marking only that field:
     * email format, then phone number, then a password of at least six characters, then a matching
     * confirmation. For example "abc12" has five characters and is rejected before the
     * confirmation is compared. If any field is empty, nothing further happens here.
     */
    private void attemptSignUp() {
        if (!Utils.areEmpty(metName, metEmail, metPhone, metPassword, metConfirmPassword)) {
            if (!Utils.isEmailValid(Utils.get(metEmail))) {
                Utils.setErrorOn(metEmail, getString(R.string.please_enter_valid_email_text));
            } else {
                boolean isValidPhoneNumber = Utils.isValidPhoneNumber(metPhone.getText().toString());
                if (!isValidPhoneNumber) {
                    Utils.setErrorOn(metPhone, getString(R.string.invalid_phone_number));
                } else if (Utils.get(metPassword).length() < 6) {
                    Utils.setErrorOn(metPassword, getString(R.string.password_too_short));
                } else if (!Utils.get(metPassword).equals(Utils.get(metConfirmPassword))) {
                    Utils.setErrorOn(metConfirmPassword, getString(R.string.password_not_match));
                } else {
                    registerUserOnServerMultipart();
                }
            }
        }
    }

    private void performBackAction() {
        Transition.exit(this);
    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }

    /**
     * Sends the request only when evaluateLoginStatus returns SUCCESS; for the other outcomes a
     * retry comes from the offline dialog or from onTokenReceived.
     */
    private void registerUserOnServerMultipart() {
        Utils.hideSoftKeyboard(this);
        registrationStatus = evaluateLoginStatus();
        if (registrationStatus == Constants.LoginStatus.SUCCESS) {
            // Relabelling the button, making it unclickable and disabling the sign-in link block a
            // second submission or leaving the screen while the request is in flight; failure
            // restores all three.
            btnSignUp.setText(R.string.signing_up);
            btnSignUp.setClickable(false);
            tvSignIn.setEnabled(false);
            MultipartParams.Builder builder = new MultipartParams.Builder();
            MultipartParams params;

            // Both branches send the same seven fields; only the first adds the fleet_image file
            // part, used when a compressed image path exists.
            if (fleetImage != null && fleetImage.isEmpty() == false) {
                params = builder.add("name", Utils.get(metName))
                        .add("phone", Utils.get(metPhone))
                        .add("email", Utils.get(metEmail))
                        .add("device_type", Dependencies.ANDROID)
                        .add("country_code", Utils.get(tvCountryCode))
                        .add("password", Utils.get(metPassword))
                        .add("device_token", Dependencies.getDeviceToken(this))
                        .addFile("fleet_image", new File(fleetImage))
                        .build();
            } else {
                params = builder.add("name", Utils.get(metName))
                        .add("phone", Utils.get(metPhone))
                        .add("email", Utils.get(metEmail))
                        .add("device_type", Dependencies.ANDROID)
                        .add("country_code", Utils.get(tvCountryCode))
                        .add("password", Utils.get(metPassword))
                        .add("device_token", Dependencies.getDeviceToken(this))
                        .build();
            }
            RestClient.getApiInterface(this).fleetSignUpMultiPart(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
                @Override
                public void success(CommonResponse commonResponse) {
                    // On success the access token and login flag are saved before moving on, then
                    // the fleet details are passed to OTPActivity as a parcelable keyed by
                    // FleetInfo's class name.
                    UniversalPojo uniPojo = commonResponse.toResponseModel(UniversalPojo.class);
                    Dependencies.saveAccessToken(SignUpActivity.this, uniPojo.getAccessToken());
                    Prefs.with(SignUpActivity.this).save("login_status", true);
                    getAppManager().logFirebaseEvent("signup_completed");
                    Bundle d = new Bundle();
                    d.putParcelable(FleetInfo.class.getName(), uniPojo.getFleet_info());
                    Transition.transit(SignUpActivity.this, OTPActivity.class, d);
                    // finishAffinity closes this activity and the ones below it in the task, so
                    // going back from OTPActivity does not return to sign-up.
                    finishAffinity();
                }

                @Override
                public void failure(APIError error) {
                    btnSignUp.setText(R.string.sign_up);
                    btnSignUp.setClickable(true);
                    tvSignIn.setEnabled(true);
                }
            });
        }
    }

    /**
     * Same flow as registerUserOnServerMultipart, but it posts plain form parameters through
     * fleetSignUp and sends no profile image.
     */
    private void registerUserOnServer() {
        Utils.hideSoftKeyboard(this);
        registrationStatus = evaluateLoginStatus();
        if (registrationStatus == Constants.LoginStatus.SUCCESS) {
            btnSignUp.setText(R.string.signing_up);
            btnSignUp.setClickable(false);
            tvSignIn.setEnabled(false);
            CommonParams.Builder builder = new CommonParams.Builder();
            builder.add("name", Utils.get(metName))
                    .add("phone", Utils.get(metPhone))
                    .add("email", Utils.get(metEmail))
                    .add("device_type", Dependencies.ANDROID)
                    .add("country_code", Utils.get(tvCountryCode))
                    .add("password", Utils.get(metPassword))
                    .add("device_token", Dependencies.getDeviceToken(this));

            CommonParams commonParams = builder.build();

            RestClient.getApiInterface(this).fleetSignUp(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
                @Override
                public void success(CommonResponse commonResponse) {
                    UniversalPojo uniPojo = commonResponse.toResponseModel(UniversalPojo.class);
                    Dependencies.saveAccessToken(SignUpActivity.this, uniPojo.getAccessToken());
                    Prefs.with(SignUpActivity.this).save("login_status", true);
                    getAppManager().logFirebaseEvent("signup_completed");
                    Bundle d = new Bundle();
                    d.putParcelable(FleetInfo.class.getName(), uniPojo.getFleet_info());
                    Transition.transit(SignUpActivity.this, OTPActivity.class, d);
                    finishAffinity();
                }

                @Override
                public void failure(APIError error) {
                    btnSignUp.setText(R.string.sign_up);
                    btnSignUp.setClickable(true);
                    tvSignIn.setEnabled(true);
                }
            });
        }
    }

    /**
     * Puts the chosen dial code into the label, which the request sends as country_code, then
     * closes the picker.
     */
    @Override
    public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
        tvCountryCode.setText(dialCode);
        Utils.hideSoftKeyboard(this, tvCountryCode);
        countryPicker.dismiss();
    }

    // authenticating user
    private Constants.LoginStatus evaluateLoginStatus() {
        // Checks the preconditions in order and returns the first that fails: connectivity, then
        // Play services, then a stored device token. The offline case also shows a dialog whose
        // retry button re-enters registerUserOnServerMultipart, which runs these checks again.
        Log.e(TAG, "evaluateLoginStatus");
        Constants.LoginStatus loginStatus;
        if (!NetworkUtils.isDeviceOnline(this)) {
            // device is offline
            new OptionsDialog.Builder(this).message(Constants.StatusDescription.NO_INTERNET.getMessage(this)).positiveButton(R.string.retry_text).negativeButton(R.string.cancel_text).listener(new OptionsDialog.Listener() {
                @Override
                public void performPositiveAction(int purpose, Bundle backpack) {
                    registerUserOnServerMultipart();
                }

                @Override
                public void performNegativeAction(int purpose, Bundle backpack) {
                    // do nothing
                }
            }).build().show();
            loginStatus = Constants.LoginStatus.NO_INTERNET;
        } else if (!checkPlayServices()) {
            // device does not support FCM
            loginStatus = Constants.LoginStatus.PLAY_SERVICES_UNAVAILABLE;
        } else if (Dependencies.getDeviceToken(this).trim().isEmpty()) {
            // device token is not available, try again !
            MyFirebaseInstanceIdService.setCallback(this, this);
            // Callers store this status in registrationStatus, and the callback registered above
            // then lets onTokenReceived resume sign-up once a token arrives.
            loginStatus = Constants.LoginStatus.NO_DEVICE_TOKEN;
        } else {
            loginStatus = Constants.LoginStatus.SUCCESS;
        }
        return loginStatus;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {

            case EditorInfo.IME_ACTION_DONE:
                // Not while a sign-up request is pending, which makes the button unclickable.
                if (btnSignUp.isClickable()) btnSignUp.performClick();
                break;
        }
        // Returning false leaves the action unconsumed, so the editor's default Done handling
        // still runs.
        return false;
    }

    /**
     * Saves the token and resumes sign-up only if the last attempt stopped for lack of one; a
     * token arriving at any other time is just stored.
     */
    @Override
    public void onTokenReceived(String token) {
        Log.e(TAG, "onDeviceTokenReceived");
        Dependencies.saveDeviceToken(this, token);
        if (registrationStatus == Constants.LoginStatus.NO_DEVICE_TOKEN) {
            registerUserOnServerMultipart();
        }
    }

    /**
     * Unless the activity is finishing, registers it again on the UI thread as the token callback;
     * no error is shown to the user.
     */
    @Override
    public void onFailure() {
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MyFirebaseInstanceIdService.setCallback(SignUpActivity.this, SignUpActivity.this);
                }
            });
        }
    }

    /**
     * Returns true only when Play services reports SUCCESS. A user-resolvable problem shows
     * Google's error dialog with request code 16061, and any other problem shows a not-supported
     * snackbar; in both cases sign-up stops with PLAY_SERVICES_UNAVAILABLE.
     */
    private boolean checkPlayServices() {
        final int PLAY_SERVICES_RESOLUTION_REQUEST = 16061;
        boolean isAvailable = false;
        GoogleApiAvailability googleApiInstance = GoogleApiAvailability.getInstance();
        int resultCode = googleApiInstance.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApiInstance.isUserResolvableError(resultCode)) {
                googleApiInstance.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Utils.snackBar(this, getString(R.string.error_device_not_supported), 0);
            }
        } else {
            isAvailable = true;
        }
        return isAvailable;
    }
}
