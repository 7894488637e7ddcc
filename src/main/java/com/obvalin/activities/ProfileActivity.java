/*
 * Shows the signed-in agent's profile and lets the user edit it, then sends the changes to the
 * server. The FleetInfo comes from the launching intent or from saved state. init binds the views
 * and click listeners, render fills them from fleetInfo, and onClick routes each tap to the edit,
 * cancel, save, picture, signup-details or logout flow. performEditAction and performCancelAction
 * switch the same set of views between an editable state and a read-only one, and a successful
 * save ends by calling performCancelAction. fleetInfo is the shared state: requests and returned
 * results update it, it is saved across recreation, and performBackAction hands it back as the
 * activity result.
 */
package com.obvalin.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.obvalin.R;
import com.obvalin.appdata.Config;
import com.obvalin.appdata.Dependencies;
import com.obvalin.database.RealmOperations;
import com.obvalin.dialog.OptionsDialog;
import com.obvalin.location.LocationUtils;
import com.obvalin.model.FleetInfo;
import com.obvalin.model.SignupTemplateData;
import com.obvalin.model.UniversalPojo;
import com.obvalin.plugin.CircleTransform;
import com.obvalin.plugin.MaterialEditText;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.MultipartParams;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.ImageUtils;
import com.obvalin.utility.NetworkUtils;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Handles its own clicks and the keyboard Done action, so the view wiring in init only passes this
 * as the listener.
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Resource ids kept in final int fields; iBack, iLogout and iDoneEditing serve as case labels
     * in onClick's switch.
     */
    private final int iBack = R.id.rlBack, iLogout = R.id.tvLogout, iContactAdmin = R.id.tvContactAdmin;
    private final int imetName = R.id.metName, imetEmail = R.id.metEmail, imetPassword = R.id.metPassword, imetPhone = R.id.metPhone,
            imetNewPassword = R.id.metNewPassword, imetRetypePassword = R.id.metRetypePassword, iDoneEditing = R.id.btnDoneEditing,
            illEdit = R.id.llEdit, iTeam = R.id.llTeams;
    private MaterialEditText metName, metEmail, metPassword, metPhone, metNewPassword, metRetypePassword,metTeam;
    private ImageView imgLeftPassword, imgLeftPhone, imgLeftUser, imgRightLockPassword, imgRightLockPhone, imgRightLockName,imgLeftTeam,imgRightLockTeam;
    private TextView tvContactAdmin, tvLogout, tvCancel, tvAccountDetails;
    private RelativeLayout profileRl,rlSignupdetails;
    private ImageView imgUserImage;
    /**
     * True while an edit-profile or picture-upload request is in flight. performBackAction refuses
     * to leave while it is set, and both the success and failure callbacks of each request clear
     * it.
     */
    private boolean isProfileUpdating;
    private ImageUtils imageUtils;
    /**
     * The profile being shown. render reads it from extras, result 508 replaces it, and successful
     * uploads and edits change it in place. It is stored on instance state and returned to the
     * caller on exit.
     */
    private FleetInfo fleetInfo;
    private ProgressBar loadingSpinner;
    private Button btndoneEditing;
    private LinearLayout llPassword, llNewPassword, llRetypePassword, llEdit,llTeams;
    private ScrollView scrollProfile;
    private Spinner spnTeams;

    @Override
    protected void init(int layoutResourceId) {
        // The layout argument is ignored; this activity always inflates R.layout.activity_profile
        // through the base class.
        super.init(R.layout.activity_profile);
        getAppManager().logFirebaseEvent("hamburger_profile");
        imageUtils = new ImageUtils(this);
        tvCancel = findViewById(R.id.tvCancel);
        imgUserImage = findViewById(R.id.profileImg);
        loadingSpinner = findViewById(R.id.loading_spinner);
        profileRl = findViewById(R.id.profileRl);
        tvLogout = findViewById(R.id.tvLogout);
        tvContactAdmin = findViewById(R.id.tvContactAdmin);
        tvAccountDetails = findViewById(R.id.tvAccountDetails);
        llPassword = findViewById(R.id.llPassword);
        llNewPassword = findViewById(R.id.llNewPassword);
        llRetypePassword = findViewById(R.id.llRetypePassword);
        metName = findViewById(R.id.metName);
        metEmail = findViewById(R.id.metEmail);
        metPassword = findViewById(R.id.metPassword);
        metPhone = findViewById(R.id.metPhone);
        metNewPassword = findViewById(R.id.metNewPassword);
        metRetypePassword = findViewById(R.id.metRetypePassword);
        btndoneEditing = findViewById(R.id.btnDoneEditing);
        llEdit = findViewById(R.id.llEdit);
        imgRightLockName = findViewById(R.id.imgRightLockUser);
        imgRightLockPassword = findViewById(R.id.imgRightLockPassword);
        imgRightLockPhone = findViewById(R.id.imgRightLockPhone);
        imgLeftPassword = findViewById(R.id.imgLeftPassword);
        imgLeftPhone = findViewById(R.id.imgLeftPhone);
        imgLeftUser = findViewById(R.id.imgLeftUser);
        scrollProfile = findViewById(R.id.scrollProfile);
        rlSignupdetails = findViewById(R.id.rlSignupdetails);
        tvCancel = findViewById(R.id.tvCancel);
        imgUserImage = findViewById(R.id.profileImg);
        loadingSpinner = findViewById(R.id.loading_spinner);
        profileRl = findViewById(R.id.profileRl);
        tvLogout = findViewById(R.id.tvLogout);
        tvAccountDetails = findViewById(R.id.tvAccountDetails);
        llPassword = findViewById(R.id.llPassword);
        llNewPassword = findViewById(R.id.llNewPassword);
        llRetypePassword = findViewById(R.id.llRetypePassword);
        llTeams = findViewById(R.id.llTeams);
        metTeam = findViewById(R.id.metTeam);
        spnTeams = findViewById(R.id.spnTeams);
        imgRightLockTeam = findViewById(R.id.imgRightLockTeam);
        imgLeftTeam = findViewById(R.id.imgLeftTeam);
        // Smooth scrolling makes performCancelAction's smoothScrollTo animate back to the top
        // instead of jumping.
        scrollProfile.setSmoothScrollingEnabled(true);
        // The Done key on the retype-password field goes through onEditorAction, which clicks the
        // save button, so saving from the keyboard runs the same updateProfile path.
        metRetypePassword.setOnEditorActionListener(this);
        // Tapping metTeam is routed to the hidden spinner in onClick, so the text field acts as
        // the visible face of the team dropdown.
        Utils.setOnClickListener(this, findViewById(iBack), tvLogout, profileRl, llEdit, btndoneEditing, tvCancel,rlSignupdetails,metTeam);
    }

    @Override
    protected void render(Bundle savedInstanceState) {
        // After recreation the saved bundle is used instead of the intent. onSaveInstanceState
        // writes fleetInfo under the same key, so edits made before recreation are not lost.
        Bundle extras;
        if (savedInstanceState == null) {
            extras = getIntent().getExtras();
        } else {
            extras = savedInstanceState;
        }
        fleetInfo = extras.getParcelable(FleetInfo.class.getName());
        if (fleetInfo != null) {
            String username = Utils.assign(fleetInfo.getName());
            metName.setText(username);
            String contact = Utils.assign(fleetInfo.getPhone());
            metPhone.setText(contact);
            String email = Utils.assign(fleetInfo.getEmail());
            // An empty stored email shows the email string resource in its place rather than a
            // blank field.
            metEmail.setText(email.isEmpty() ? getString(R.string.email) : email);
            String userImage = Utils.assign(fleetInfo.getFleet_image());
            // The signup-details row appears only when the fleet's signup flag is exactly 1 and
            // Config.isSignUpAvailable is true; otherwise it keeps its layout visibility.
            if(fleetInfo.getFleet_Signup() == 1 && Config.isSignUpAvailable){
                rlSignupdetails.setVisibility(View.VISIBLE);
            }
            // A remote picture is loaded only for a non-empty URL; otherwise the placeholder set
            // in the layout stays. CircleTransform crops it round, matching the local preview in
            // compressAndSaveImageBitmap.
            if (userImage != null && !userImage.isEmpty()) {
                Picasso.with(ProfileActivity.this)
                        .load(userImage)
                        .transform(new CircleTransform())
                        .placeholder(R.mipmap.profile_placeholder)
                        .into(imgUserImage, new Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {
                            }
                        });
            }
            // metTeam starts disabled because the screen opens in read-only mode;
            // performEditAction enables it. The team list is only fetched when the team row is
            // shown.
            llTeams.setVisibility(fleetInfo.showTeam() ? View.VISIBLE : View.GONE);
            metTeam.setEnabled(false);
            metTeam.setText(fleetInfo.getSelectedTeam(this));
            if (fleetInfo!=null&&fleetInfo.showTeam()){
                getTeamandTagsDetails();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case iBack:
                performBackAction();
                break;
            case iLogout:
                askUserToLogout();
                break;
            case R.id.profileRl:
                // With face authentication on and a face profile image already present, the
                // picture cannot be changed here, and the contact-admin text is shown instead.
                if (fleetInfo.isFaceAuthenticationEnabled() && fleetInfo.isFaceProfileImageAvailable()){
                    tvContactAdmin.setVisibility(View.VISIBLE);
                }else{
                    getAppManager().logFirebaseEvent("open_profile_image_choser_dialog");
                    Utils.hideSoftKeyboard(ProfileActivity.this);
                    // Face authentication forces a fresh camera photo. Request code 301 is set so
                    // that onActivityResult's case 301 handles the capture. Without face
                    // authentication the user picks an existing image instead.
                    if (fleetInfo.isFaceAuthenticationEnabled()) {
                        imageUtils.cameraRequestCode = 301;
                        imageUtils.startCamera();
                    } else {
                        imageUtils.pickImage();
                    }
                }
                break;
            case R.id.llEdit:
                getAppManager().logFirebaseEvent("hamburger_profile_edit");
                performEditAction();
                break;
            case iDoneEditing:
                updateProfile();
                break;
            case R.id.tvCancel:
                performCancelAction();
                break;
            case R.id.rlSignupdetails:
                signupData();
                break;
            case R.id.metTeam:
                spnTeams.performClick();
                break;
        }
    }


    @Override
    protected void onPause() {
        // Hides the soft keyboard whenever the activity leaves the foreground.
        Utils.hideSoftKeyboard(ProfileActivity.this);
        super.onPause();
    }

    /**
     * Enters edit mode. It hides the lock icons and the Edit row, makes name, phone and password
     * typeable, shows the new and retype password rows and the save button, enables the team
     * field, and focuses the name field with the keyboard open.
     */
    private void performEditAction() {
        tvCancel.setVisibility(View.VISIBLE);
        llEdit.setVisibility(View.GONE);
        imgRightLockPhone.setVisibility(View.GONE);
        imgRightLockPassword.setVisibility(View.GONE);
        imgRightLockName.setVisibility(View.GONE);
        imgRightLockTeam.setVisibility(View.GONE);
        metName.setFocusableInTouchMode(true);
        metPhone.setFocusableInTouchMode(true);
        metPassword.setFocusableInTouchMode(true);
        metName.requestFocus();
        metPassword.setHint(getString(R.string.current_password));
        // Read-only mode fills this field with a sample password. It must be cleared here, because
        // updateProfile treats any text in it as a request to change the password.
        metPassword.setText("");
        metNewPassword.setText("");
        metRetypePassword.setText("");
        metTeam.setEnabled(true);
        metTeam.setFloatingLabelText(getString(R.string.select_your_team));
        llNewPassword.setVisibility(View.VISIBLE);
        tvAccountDetails.setText(R.string.edit);
        llRetypePassword.setVisibility(View.VISIBLE);
        btndoneEditing.setVisibility(View.VISIBLE);
        // This is the header text that stays visible in edit mode, since it overwrites the text
        // set a few steps earlier.
        tvAccountDetails.setText(R.string.edit_account_details);
        metName.requestFocus();
        Utils.showSoftKeyboard(ProfileActivity.this,metName);
        setEditIcons();
    }

    /**
     * Leaves edit mode: the mirror image of performEditAction. Name and phone are reloaded from
     * fleetInfo, so unsaved typing in those fields is discarded. It is also the final step after a
     * successful save and after choosing cancel on a failed save.
     */
    private void performCancelAction() {
        tvAccountDetails.setText(R.string.account_details);
        Utils.hideSoftKeyboard(ProfileActivity.this);
        setNormalIcons();
        llEdit.setVisibility(View.VISIBLE);
        tvCancel.setVisibility(View.GONE);
        imgRightLockPhone.setVisibility(View.VISIBLE);
        imgRightLockPassword.setVisibility(View.VISIBLE);
        imgRightLockName.setVisibility(View.VISIBLE);
        imgRightLockTeam.setVisibility(View.VISIBLE);
        metName.setFocusableInTouchMode(false);
        metPhone.setFocusableInTouchMode(false);
        metPassword.setFocusableInTouchMode(false);
        metPassword.setHint(getString(R.string.password_hint));
        // Refills the placeholder password. This is why performEditAction clears the field on
        // entry.
        metPassword.setText(getString(R.string.sample_password));
        metName.clearFocus();
        metPhone.clearFocus();
        metPassword.clearFocus();
        llNewPassword.setVisibility(View.GONE);
        llRetypePassword.setVisibility(View.GONE);
        btndoneEditing.setVisibility(View.GONE);
        metTeam.setEnabled(false);
        metTeam.setFloatingLabelText(getString(R.string.team));
        if (fleetInfo != null) {
            metName.setText(fleetInfo.getName());
            metPhone.setText(fleetInfo.getPhone());
        }
        // Returns the scroll view to the top, where the header and picture sit, once the extra
        // password rows have collapsed.
        scrollProfile.smoothScrollTo(0, 0 );
    }


    private void askUserToLogout() {
        getAppManager().logFirebaseEvent("task_list_action_icon_logout");
        // When the app manager reports that caching is required, only a not-connected snackbar is
        // shown and no logout dialog opens.
        if (getAppManager().isCachingRequired(this)) {
            Utils.snackBar(this, getString(R.string.not_connected_to_internet_text), findViewById(R.id.rlParent), 0);
        } else {
           final OptionsDialog optionsDialog = new OptionsDialog.Builder(ProfileActivity.this)
                    .listener(new OptionsDialog.Listener() {
                        @Override
                        public void performPositiveAction(int dialogIdentifier, Bundle extras) {
                            // If the device is online and Realm still holds pending local work,
                            // confirming starts a sync tagged "logout" instead of calling
                            // performLogoutAction directly. Offline, or with nothing pending, it
                            // logs out right away.
                            if(NetworkUtils.isDeviceOnline(ProfileActivity.this)&& RealmOperations.isPending(ProfileActivity.this)) {
                                RealmOperations.syncPendingTask(ProfileActivity.this, false, "logout");
                            }else {
                                getAppManager().logFirebaseEvent("task_list_action_icon_logout_yes");
                                performLogoutAction(ProfileActivity.this);
                            }
                        }

                        @Override
                        public void performNegativeAction(int dialogIdentifier, Bundle extras) {
                            getAppManager().logFirebaseEvent("task_list_action_icon_logout_no");
                        }
                    }).build();
           optionsDialog.show();
        }
    }

    /**
     * Sends the current access token to the fleet logout endpoint. Only a successful response
     * makes the app manager invalidate the session; a failed call leaves the user signed in.
     */
    public void performLogoutAction(final Activity activity) {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .build();
        RestClient.getApiInterface(activity).fleetLogout(commonParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        getAppManager().invalidateSession(activity, false);
                    }

                    @Override
                    public void failure(APIError error) {

                    }
                });
    }

    @Override
    public void onSaveInstanceState(Bundle outBundle) {
        // Stored under the class-name key that render and performBackAction also use for
        // FleetInfo.
        outBundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
        super.onSaveInstanceState(outBundle);
    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }

    /**
     * Both the hardware back key and the back view end here. While a save or upload runs, a
     * snackbar asks the user to wait. Otherwise the current fleetInfo is returned as RESULT_OK, so
     * the caller sees any updated name, phone, team or picture.
     */
    private void performBackAction() {
        if (isProfileUpdating) {
            Utils.snackBar(ProfileActivity.this, getString(R.string.please_wait_while_updating_data_text), imgUserImage, 2);
        } else {
            Utils.hideSoftKeyboard(ProfileActivity.this);
            Bundle b = new Bundle();
            b.putParcelable(FleetInfo.class.getName(), fleetInfo);
            setResult(RESULT_OK, new Intent().putExtras(b));
            Transition.exit(ProfileActivity.this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // A camera capture needs no copy step, unlike the gallery case, so it goes
                // straight to compression and upload.
                case 301:
                    compressAndSaveImageBitmap();
                    getAppManager().logFirebaseEvent("profile_image_camera");
                    break;

                case 302:
                    try {
                        // The picked Uri is copied into imageUtils' working file before
                        // compression. On IOException the source could not be read, as the
                        // snackbar says, and nothing is uploaded.
                        imageUtils.copyFileFromUri(data.getData());
                        compressAndSaveImageBitmap();
                        getAppManager().logFirebaseEvent("profile_image_gallery");
                    } catch (IOException e) {
                        e.printStackTrace();
                        Utils.snackBar(ProfileActivity.this, getString(R.string.could_not_read_from_source_text), findViewById(R.id.rlParent), 0);
                    }

                    break;
                case 508:
                    // Replaces the whole profile object with the one the returning screen sent
                    // back.
                    fleetInfo = data.getParcelableExtra(FleetInfo.class.getName());
                    break;
            }
        }
    }

    /**
     * compressImage returns the path of the compressed file, or null when it could not produce
     * one. On null the user sees a snackbar and nothing is uploaded. Otherwise the local file is
     * shown at once as a round preview and then uploaded.
     */
    private void compressAndSaveImageBitmap() {
        final String userImage = imageUtils.compressImage();
        if (userImage == null) {
            Utils.snackBar(ProfileActivity.this, getString(R.string.could_not_read_from_source_text), findViewById(R.id.rlParent), 0);
        } else {
            Picasso.with(ProfileActivity.this)
                    .load(new File(userImage))
                    .transform(new CircleTransform())
                    .placeholder(R.mipmap.profile_placeholder)
                    .into(imgUserImage, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {

                        }
                    });
            uploadProfilePic(userImage);
        }
    }

    /**
     * Uploads the image as a multipart field named fleet_image, along with the token, time zone
     * and device details. The spinner and isProfileUpdating cover the whole request.
     */
    private void uploadProfilePic(final String userImage) {
        isProfileUpdating = true;
        loadingSpinner.setVisibility(View.VISIBLE);
        MultipartParams multipartParams = new MultipartParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("timezone", Dependencies.getTimeZoneInMinutes())
                .add("device_type", Dependencies.ANDROID)
                .add("device_token", Dependencies.getDeviceToken(this))
                .addFile("fleet_image", new File(userImage))
                .build();

        RestClient.getApiInterface(this).uploadProfilePic(multipartParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(ProfileActivity.this, false, false) {
            @Override
            public void success(CommonResponse commonResponse) {
                isProfileUpdating = false;
                loadingSpinner.setVisibility(View.GONE);
                UniversalPojo updateProfile = commonResponse.toResponseModel(UniversalPojo.class);
                // Stores the server's URL for the new image rather than the local path, and marks
                // the profile as having a face profile image.
                fleetInfo.setFleet_image(updateProfile.getFleetImage());
                fleetInfo.setIs_face_profile_image(1);
            }

            @Override
            public void failure(APIError error) {
                isProfileUpdating = false;
                loadingSpinner.setVisibility(View.GONE);
                // The error dialog appends the server message to the failure text. Retry calls
                // uploadProfilePic again with the same file path, which sets isProfileUpdating
                // again for the new attempt.
                new OptionsDialog.Builder(ProfileActivity.this)
                        .message(getString(R.string.failed_to_save_profile_text) + error.getMessage())
                        .positiveButton(R.string.retry_text)
                        .negativeButton(R.string.cancel_text)
                        .listener(new OptionsDialog.Listener() {
                            @Override
                            public void performPositiveAction(int dialogIdentifier, Bundle extras) {
                                uploadProfilePic(userImage);
                            }

                            @Override
                            public void performNegativeAction(int dialogIdentifier, Bundle extras) {
                            }
                        }).build().show();
            }
        });
    }

    /**
     * Opens an email app addressed to the support address. The subject carries the fleet id, and
     * the body holds the app version and the last location stored in LocationUtils. Any exception,
     * such as no app to handle the email, becomes a snackbar.
     */
    private void sendEmail() {
        try {

            getAppManager().logFirebaseEvent("task_list_action_icon_support");
            String rxEmail = getString(R.string.support_email);
            String agentId = fleetInfo.getFleet_id();
            String subject = "Support Request [" + agentId + "]";
            String body = "Agent ID: " + agentId + "\nAndroid: " + Dependencies.getAppVersionName(this) + "\nCurrent Location: " + LocationUtils.LATITUDE + ", " + LocationUtils.LONGITUDE + "\n-------------------------------\n\nISSUE: ";

            Utils.openEmailApp(this, subject, rxEmail, body);

        } catch (Exception e) {
            Utils.snackBar(ProfileActivity.this, getString(R.string.no_app_found_to_open_the_link), findViewById(R.id.rlParent), 2);
        }
    }

    /**
     * Validates the edit form and, if anything needs sending, posts it to editProfile. Validation
     * stops at the first failure and marks the field at fault. Phone comes first, then name, then
     * the password rules, and an unchanged form just leaves edit mode.
     */
    private void updateProfile() {
        Utils.hideSoftKeyboard(ProfileActivity.this);

        String password = null, newPassword = null;
        // Keeps only digits and dots before validation and comparison, so "+1 (555) 010-2000"
        // becomes "15550102000". This reduced form is also what gets saved to fleetInfo.
        final String contact = Utils.get(metPhone).replaceAll("[^\\d.]", "");
        if (!Utils.isValidPhoneNumber(contact)) {
            Utils.setErrorOn(metPhone, getString(R.string.invalid_phone_number));
        } else {
            final String username = Utils.get(metName);
            // Continues only when Utils.isEmpty reports the name field as filled; the "required"
            // text is passed for it to show otherwise.
            if (!Utils.isEmpty(metName, getString(R.string.required))) {
                // Element 0 becomes the first name and element 1, when present, the last name. A
                // one-element result gives an empty last name.
                final String[] name = Utils.splitViaFirstCharacter(username, ' ');
                final String firstName = name[0];
                final String lastName;
                if (name.length > 1) {
                    lastName = name[1];
                } else {
                    lastName = "";
                }

                // Each change flag compares the form with fleetInfo. A team change counts only
                // when the team row is shown, so a hidden team field never triggers a request on
                // its own.
                boolean isUsernameChanged = !username.equals(Utils.assign(fleetInfo.getName()));
                boolean isContactChange = !contact.equals(Utils.assign(fleetInfo.getPhone()));
                boolean isTeamChanged = fleetInfo.showTeam() && !fleetInfo.getSelectedTeam(this).equals(metTeam.getText().toString());

                // Text in any of the three password fields starts a password change, and then all
                // three must be filled. The checks run in order: the new password must differ from
                // the current one, must be at least 6 characters, and must match the retype field
                // after trimming. For example, current "abc123" with new "abc123 " is rejected as
                // the same, and "12345" is rejected as too short. Every error is shown on the
                // retype field.
                if (!metPassword.getText().toString().equals("")
                  || !metNewPassword.getText().toString().equals("")
                  || !metRetypePassword.getText().toString().equals("")) {

                    if (Utils.areEmpty(metPassword, metNewPassword, metRetypePassword)) {
                        return;
                    }

                    password = Utils.get(metPassword);
                    newPassword = Utils.get(metNewPassword);
                    String rePassword = Utils.get(metRetypePassword);
                    if (newPassword.trim().equals(password)) {
                        Utils.setErrorOn(metRetypePassword, getString(R.string.use_another_password));
                        return;
                    }

                    if (newPassword.length() < 6) {
                        Utils.setErrorOn(metRetypePassword, getString(R.string.password_too_short));
                        return;
                    }

                    if (!rePassword.trim().equals(newPassword.trim())) {
                        Utils.setErrorOn(metRetypePassword, getString(R.string.password_not_match));
                        return;
                    }
                    getAppManager().logFirebaseEvent("hamburger_password");
                    getAppManager().logFirebaseEvent("hamburger_retype_password");
                }else if (!isContactChange&&!isUsernameChanged&&!isTeamChanged){
                    performCancelAction();
                    return;
                }
                // Set only after every validation return, so a rejected form never leaves the back
                // key blocked.
                isProfileUpdating = true;
                if (isUsernameChanged) {
                    getAppManager().logFirebaseEvent("hamburger_profile_edit_name");
                }
                if (isContactChange) {
                    getAppManager().logFirebaseEvent("hamburger_profile_edit_phone");
                }

                CommonParams commonParams;
                // The two parameter sets differ only by old_password and new_password, which are
                // sent only when the password checks ran. If the team field still shows the
                // "select" prompt, the empty-string resource is sent as the team instead.
                if (password != null) {
                    commonParams = new CommonParams.Builder()
                            .add("access_token", Dependencies.getAccessToken(ProfileActivity.this))
                            .add("timezone", Dependencies.getTimeZoneInMinutes())
                            .add("device_type", Dependencies.ANDROID)
                            .add("device_token", Dependencies.getDeviceToken(ProfileActivity.this))
                            .add("username", username)
                            .add("first_name", firstName)
                            .add("last_name", lastName)
                            .add("phone", contact)
                            .add("old_password", password)
                            .add("new_password", newPassword)
                            .add("team",metTeam.getText().toString().equals(getString(R.string.select_text))?getString(R.string.empty):metTeam.getText())
                            .build();
                } else {
                    commonParams = new CommonParams.Builder()
                            .add("access_token", Dependencies.getAccessToken(ProfileActivity.this))
                            .add("timezone", Dependencies.getTimeZoneInMinutes())
                            .add("device_type", Dependencies.ANDROID)
                            .add("device_token", Dependencies.getDeviceToken(ProfileActivity.this))
                            .add("username", username)
                            .add("first_name", firstName)
                            .add("last_name", lastName)
                            .add("phone", contact)
                            .add("team",metTeam.getText().toString().equals(getString(R.string.select_text))?getString(R.string.empty):metTeam.getText())
                            .build();
                }

                RestClient.getApiInterface(ProfileActivity.this).editProfile(commonParams.getMap())
                        .enqueue(new ResponseResolver<CommonResponse>(ProfileActivity.this, true, false) {
                            @Override
                            public void success(final CommonResponse commonResponse) {
                                // On success fleetInfo takes the submitted name, reduced phone and
                                // team text. The server's new access token is saved, so later
                                // requests use it. performCancelAction then restores read-only
                                // mode and reloads the fields from the updated fleetInfo.
                                UniversalPojo editedProfile = commonResponse.toResponseModel(UniversalPojo.class);
                                isProfileUpdating = false;
                                fleetInfo.setName(username);
                                fleetInfo.setPhone(contact);
                                metName.setText(fleetInfo.getName());
                                metPhone.setText(fleetInfo.getPhone());
                                fleetInfo.setSelectedTeam(metTeam.getText().toString());
                                Dependencies.saveAccessToken ( ProfileActivity.this,editedProfile.getAccessToken ( ) );
                                performCancelAction();
                            }

                            @Override
                            public void failure(APIError error) {
                                Log.e("performSave: ", "hit fail");
                                isProfileUpdating = false;
                                // Retry reruns updateProfile from the top, so validation and the
                                // change check use whatever the fields hold at that moment. Cancel
                                // discards the unsaved name and phone edits through
                                // performCancelAction.
                                new OptionsDialog.Builder(ProfileActivity.this)
                                        .message(getString(R.string.failed_to_save_profile_text) + error.getMessage())
                                        .positiveButton(R.string.retry_text)
                                        .negativeButton(R.string.cancel_text)
                                        .listener(new OptionsDialog.Listener() {
                                            @Override
                                            public void performPositiveAction(int dialogIdentifier, Bundle extras) {
                                                updateProfile();
                                            }

                                            @Override
                                            public void performNegativeAction(int dialogIdentifier, Bundle extras) {
                                                performCancelAction();
                                            }
                                        }).build().show();
                            }
                        });

            }
        }

    }

    /**
     * Edit mode uses the darker field icons; setNormalIcons restores the light ones for read-only
     * mode.
     */
    private void setEditIcons() {
        imgLeftPhone.setImageResource(R.drawable.ic_phone);
        imgLeftUser.setImageResource(R.drawable.ic_user);
        imgLeftPassword.setImageResource(R.drawable.ic_icon_lock_field);
        imgLeftTeam.setImageResource(R.drawable.team_icon);
    }

    private void setNormalIcons() {
        imgLeftPhone.setImageResource(R.drawable.ic_phone_light);
        imgLeftUser.setImageResource(R.drawable.ic_user_light);
        imgLeftPassword.setImageResource(R.drawable.ic_icon_lock_field_light);
        imgLeftTeam.setImageResource(R.drawable.team_icon_light);
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Done on the retype field triggers the same save as the button. Returning false in both
        // branches leaves the keyboard's default handling of the action in place.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            btndoneEditing.performClick();
            return false;
        }
        return false;
    }

    /**
     * Fetches the fleet's signup template. If it has items, VerificationActivity opens for result
     * 530 with fleetInfo, the items, and true under this class's name. A null or empty list gives
     * a no-data snackbar anchored on the row itself.
     */
    private void signupData() {
        CommonParams params = new CommonParams.Builder()
                .add("fleet_access_token", Dependencies.getAccessToken(this))
                .add("fleet_id", Utils.toInt(fleetInfo.getFleet_id()))
                .add("mobile_device", 1)
                .build();
        RestClient.getApiInterface(ProfileActivity.this).viewSignupFleet(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(ProfileActivity.this, true, true) {
            @Override
            public void success(CommonResponse response) {
                SignupTemplateData signupData = response.toResponseModel(SignupTemplateData.class);
                if (signupData.getSignup_template_items()!=null && !signupData.getSignup_template_items().isEmpty()) {
                    Bundle b = new Bundle();
                    b.putParcelable(FleetInfo.class.getName(), fleetInfo);
                    b.putParcelableArrayList(UniversalPojo.class.getName(), signupData.getSignup_template_items());
                    b.putBoolean(ProfileActivity.class.getName(), true);
                    Transition.transitForResult(ProfileActivity.this, VerificationActivity.class, 530, b);
                } else {
                    Utils.snackBar(ProfileActivity.this, getString(R.string.no_data_found), rlSignupdetails, 0);
                }
            }

            @Override
            public void failure(APIError error) {
                error.getMessage();
            }
        });

    }


    /**
     * Fetches the list of available teams for the access token. A successful response is passed to
     * setTeams to fill the spinner behind metTeam.
     */
    public void getTeamandTagsDetails() {
        CommonParams commonParams = new CommonParams.Builder()
                .add ("access_token", Dependencies.getAccessToken (ProfileActivity.this ))
                .build ();

        RestClient.getApiInterface ( ProfileActivity.this ).getTeamTagsOnSignup(commonParams.getMap ( ) )
                .enqueue ( new ResponseResolver<CommonResponse> ( ProfileActivity.this, true, true ){
                    @Override
                    public void success(CommonResponse response) {
                        UniversalPojo teamAndTagPojo = response.toResponseModel ( UniversalPojo.class );
                        setTeams(teamAndTagPojo);

                    }
                    @Override
                    public void failure(APIError error) {
                    }
                } );
    }

    /**
     * Fills the hidden spinner with the team names. When an entry is selected, its name is copied
     * into metTeam, and that text is what updateProfile compares and sends.
     */
    private void setTeams(UniversalPojo teamAndTagPojo) {
        ArrayList<String> dropdownList = teamAndTagPojo.getTeams();
        ArrayAdapter adapter = new ArrayAdapter(ProfileActivity.this, R.layout.layout_custom_field_drop_down_list_item, dropdownList);
        spnTeams.setAdapter(adapter);
        spnTeams.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                // The listener indexes the same list the adapter was built from, so positions line
                // up one to one.
                metTeam.setText ( dropdownList.get ( position ) );
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Preselects the fleet's current team, ignoring case and surrounding spaces. For example,
        // teams ["North", "South"] with a stored " south" select index 1. Duplicate matches end on
        // the last one, and with no match index 0 is used, so the first team's name can appear in
        // metTeam once the spinner reports the selection.
        int selectedIndex = 0;
        for(int i =0;i<dropdownList.size();i++){
            if((fleetInfo.getSelectedTeam(this).trim().equalsIgnoreCase(dropdownList.get(i).trim()))){
                selectedIndex=i;
            }
        }
        spnTeams.setSelection(selectedIndex);
    }

}
