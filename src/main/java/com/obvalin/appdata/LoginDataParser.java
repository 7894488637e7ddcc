/*
 * Turns a login response into saved session settings and the next screen. parseLoginData reads the
 * first fleet entry and stores its fleet id, access token and feature flags. It then either shows
 * an update prompt through analyseUpdate or goes straight to enBundleAndPassData, which picks the
 * next activity from the registration status. Failures are reported as numeric codes through
 * throwLoginError to the hosting activity. A soft update prompt holds navigation until the user
 * cancels it, while a forced one never navigates.
 */
package com.obvalin.appdata;

import android.app.Activity;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.obvalin.HomeActivity;
import com.obvalin.R;
import com.obvalin.activities.OTPActivity;
import com.obvalin.activities.TaxiNewActivity;
import com.obvalin.activities.VerificationActivity;
import com.obvalin.dialog.AlertDialog;
import com.obvalin.dialog.OptionsDialog;
import com.obvalin.listener.OnLoginFailedListener;
import com.obvalin.model.FleetInfo;
import com.obvalin.model.LoginData;
import com.obvalin.model.Popup;
import com.obvalin.model.Task;
import com.obvalin.utility.Log;
import com.obvalin.utility.Prefs;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

/**
 * This class extracts data from LoginResponse and performs post Login actions by
 * showing an update popup or starting the activity that fits the registration status.
 */
public class LoginDataParser {

    private final String TAG = getClass().getSimpleName();
    /**
     * The host used for preferences, strings, dialogs and navigation, and the receiver of login
     * errors when it implements OnLoginFailedListener.
     */
    private Activity activity;

    public LoginDataParser(Activity activity) {
        this.activity = activity;
    }

    public void parseLoginData(LoginData loginData)  {
        AppManager appManager = AppManager.getInstance();
        // The login flag is written before parsing, so it stays set even when parsing later
        // reports an error.
        Prefs.with(activity).save("login_status", true);
        // Any exception in this block is reported as error 802 with a localized message, for
        // example one thrown by get(0) on an empty fleet list.
        try {
            FleetInfo fleetInfo = loginData.getFleetInfo().get(0);
            Popup popup = loginData.getPopup();
            // A popup without a title counts as no popup, so the update prompt is skipped and
            // navigation runs directly.
            popup = popup.getTitle() != null ? popup : null;
            if (fleetInfo != null) {
                // A missing token stops the flow with error 803 before anything is saved or shown.
                if (fleetInfo.getAccess_token() != null) {
                    // save fleet id and access token
                    Dependencies.saveFleetId(activity, fleetInfo.getFleet_id());
                    Dependencies.saveAccessToken(activity, fleetInfo.getAccess_token());

                    // save location mode data
                    appManager.setLocationMode(activity, fleetInfo.getLocationModeType());
                    // Numeric flags from the server map to booleans by equality with 1, so any
                    // other value, such as 0 or 2, turns the feature off.
                    appManager.setRouting(activity, fleetInfo.getRoutingStatus() == 1);
                    appManager.setInvoicingModule(activity, fleetInfo.getInvoicingModuleStatus() == 1);
                    appManager.setCaching(activity, fleetInfo.getApp_caching() == 1);
                    appManager.setUdpMode(activity, fleetInfo.isUdpEnable());
                    if (popup != null) {
                        analyseUpdate(popup, fleetInfo);
                    } else {
                        enBundleAndPassData(fleetInfo);
                    }
                } else {
                    throwLoginError(803, "Access token not found in FleetInfo");
                }
            } else {
                throwLoginError(801, "FleetInfo = null.");
            }
        } catch (Exception jEx) {
            jEx.printStackTrace();
            throwLoginError(802, activity.getString(R.string.failed_to_extract_login_data));
        }
        Log.e(TAG, "LOGIN PHASE COMPLETED SUCCESSFULLY");
    }

    /**
     * Chooses between a forced and an optional update prompt. An is_force of "1" shows a
     * single-button alert whose only action opens app_url, which leaves the user on the current
     * screen. Any other value shows an options dialog where Update opens app_url and Cancel
     * continues the login through enBundleAndPassData.
     */
    private void analyseUpdate(Popup popup, final FleetInfo fleetInfo) {
        String title = popup.getTitle();
        String message = popup.getText();
        final String app_url = popup.getApp_url();
        boolean isForceUpdate = popup.getIs_force().equals("1");
        if (isForceUpdate) {
            new AlertDialog.Builder(activity)
                    .purpose(604)
                    .title(title)
                    .message(message)
                    .button(R.string.update_text)
                    .listener(new AlertDialog.Listener() {
                        @Override
                        public void performPostAlertAction(int purpose, Bundle backpack) {
                            Utils.redirectUserToUrl(activity, app_url);
                        }
                    })
                    .build()
                    .show();
        } else {
            new OptionsDialog.Builder(activity)
                    .purpose(603)
                    .title(title)
                    .message(message)
                    .positiveButton(R.string.update_text)
                    .negativeButton(R.string.cancel_text)
                    .listener(new OptionsDialog.Listener() {
                        @Override
                        public void performPositiveAction(int purpose, Bundle backpack) {
                            Utils.redirectUserToUrl(activity, app_url);
                        }

                        @Override
                        public void performNegativeAction(int purpose, Bundle backpack) {
                            enBundleAndPassData(fleetInfo);
                        }
                    })
                    .build()
                    .show();
        }
    }

    /**
     * Throws an login error to methods defined in OnLoginFailedListener
     *
     * @param errorCode : Integer denoting error code
     * @param message   : Optional message to specify error description
     */
    private void throwLoginError(int errorCode, String message) {
        // When the activity does not implement the listener, the error is dropped without any
        // other signal.
        if (activity instanceof OnLoginFailedListener) {
            ((OnLoginFailedListener) activity).onLoginFailed(errorCode, message);
        }
    }

    /**
     * Attaches a bundle with the significant data accepted from LoginDataParser
     * to next activity according to the current registration status.
     *
     * @param fleetInfo : parameters fetched from LoginResponse Model data
     *                  model
     */
    public void enBundleAndPassData(FleetInfo fleetInfo) {
        // User details are attached to crash reports before navigating.
        sendDataToFabric(fleetInfo);
        // Status 1 leads to the home or taxi screen, 2 to OTPActivity, and every other value to
        // VerificationActivity. The default label placed before case 2 does not change which case
        // matches.
        switch (fleetInfo.getRegistration_status()) {
            case 1:
                // Availability is saved first, so the getFleetStatus check below reads this value.
                // For example, an is_available of "1" with a taxi task in progress opens
                // TaxiNewActivity with that task.
                AppManager.getInstance()
                        .setFleetStatus(activity, Utils.toInt(fleetInfo.getIs_available()) == 1);
                //check for taxi booking.
                if (fleetInfo.isTaxiTask() && fleetInfo.getTaxiTask().isInProgress()
                        && AppManager.getInstance().getFleetStatus(activity)) {
                    Bundle bundle = new Bundle();
                    // The task and fleet info are keyed by their class names, so the receiving
                    // activities need the same keys to read them back.
                    bundle.putParcelable(Task.class.getName(), fleetInfo.getTaxiTask());
                    Transition.transit(activity, TaxiNewActivity.class, bundle);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
                    Transition.transit(activity, HomeActivity.class, bundle);
                }
                break;
            default:
                Bundle bundle = new Bundle();
                bundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
                Transition.transit(activity, VerificationActivity.class, bundle);
                break;
            case 2:
                // bundle is declared in the default block, which shares the switch scope, so this
                // case only assigns it; no value carries over from the declaration.
                bundle = new Bundle();
                bundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
                Transition.transit(activity, OTPActivity.class, bundle);
                break;
        }
    }

    private void sendDataToFabric(FleetInfo fleetInfo){
        // Only release builds send user details to Crashlytics.
        if (Config.isRelease()) {
            Crashlytics.setUserName(Utils.assign(fleetInfo.getName()));
            Crashlytics.setUserIdentifier(Utils.assign(fleetInfo.getFleet_id()));
            Crashlytics.setUserEmail(Utils.assign(fleetInfo.getEmail()));
        }
    }

}
