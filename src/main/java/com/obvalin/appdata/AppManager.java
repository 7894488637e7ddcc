/*
 * A process-wide singleton that ties together app state across activities. Each activity reports
 * its lifecycle through resume, pause and onDestroy, which record the current activity and whether
 * the app is in the foreground. In foreground location mode they also start or stop the
 * Meter-based fleet tracker, and resume rechecks time, location and pending notifications.
 * Settings, login state, language and feature flags are read and written as key/value pairs
 * through Prefs. Push notifications go through showNotification onto the stored activity's UI
 * thread. Logout runs performPreLogoutAction to wipe session data, then performLogoutAction to
 * return to LauncherActivity; sendOnlineStatus can trigger that path when the server rejects the
 * access token.
 */
package com.obvalin.appdata;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.fugu.FuguConfig;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obvalin.HomeActivity;
import com.obvalin.LauncherActivity;
import com.obvalin.R;
import com.obvalin.activities.NewTaskActivity;
import com.obvalin.activities.TaskDetailsActivity;
import com.obvalin.activities.TaxiNewActivity;
import com.obvalin.database.NotificationOperations;
import com.obvalin.database.RealmOperations;
import com.obvalin.dialog.AlertDialog;
import com.obvalin.dialog.NotificationDialog;
import com.obvalin.dialog.TaskNotificationDialog;
import com.obvalin.fcm.MyFirebaseMessagingService;
import com.obvalin.location.LocationAccess;
import com.obvalin.location.LocationUtils;
import com.obvalin.metering.Meter;
import com.obvalin.metering.MeteringAlarmReceiver;
import com.obvalin.metering.MeteringService;
import com.obvalin.model.AppNotification;
import com.obvalin.model.Filters;
import com.obvalin.model.FleetInfo;
import com.obvalin.model.NewTask;
import com.obvalin.model.NewTaskData;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.services.GeanieView;
import com.obvalin.utility.Log;
import com.obvalin.utility.NetworkUtils;
import com.obvalin.utility.Prefs;
import com.obvalin.utility.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds state shared by all screens. Much of the UI work here targets the activity field set by
 * the last resume or pause rather than a caller-supplied activity, and several methods return
 * early while that field is null.
 */
public class AppManager {

    private static final String TAG = "AppManager";

    /**
     * Last activity passed to pause or resume. It is the target for dialogs, snackbars and
     * navigation started from outside an activity: push handling, network callbacks and
     * connectivity changes.
     */
    private Activity activity;
    /**
     * Kept between calls so a later request can check isShowing and avoid stacking a second copy
     * of the same dialog.
     */
    private AlertDialog timeDialogAlert, dialogMockLocation, dialogLogout;
    private NotificationDialog notificationDialog;
    /**
     * Null until the first pause or resume. notifyStateChange shows UI only while this is
     * IN_FOREGROUND.
     */
    private Constants.AppStatus appStatus;
    /**
     * Created lazily by the first start or stop call and then reused, so stopping acts on the same
     * Meter that was started.
     */
    private Meter meter;
    private TaskNotificationDialog.Listener taskNotificationListener;
    /**
     * Shared list of incoming task groups. showNotification inserts new groups at index 0, so the
     * newest offer comes first.
     */
    private NewTaskData globalNewTaskData;
    /**
     * In-memory copy; getFleetInfo falls back to Dependencies whenever this is null.
     */
    private FleetInfo fleetInfo;
    /**
     * Created lazily from the stored activity on the first event logged.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Created on the first getInstance call and kept for the life of the process; nothing in this
     * class resets it.
     */
    private static AppManager appManager;

    public static AppManager getInstance() {
        if (appManager == null) {
            appManager = new AppManager();
        }
        return appManager;
    }

    /**
     * Defaults to true when "login_status" was never written. Only performPreLogoutAction writes
     * false, so a logout must have run for this to return false.
     */
    public boolean isLoggedIn(Activity activity) {
        return Prefs.with(activity).getBoolean("login_status", true);
    }

    /**
     * The default comes from the Setting entry and is cast to Boolean, so the key must be one
     * whose default is a Boolean, or the cast throws ClassCastException.
     */
    public boolean getSetting(Context context, Keys.Setting key) {
        return Prefs.with(context).getBoolean(key.getKey(), (Boolean) key.getDefaultValue());
    }

    public void saveSetting(Context context, Keys.Setting key, boolean value) {
        Prefs.with(context).save(key.getKey(), value);
    }

    /**
     * Marks the app as in the background. In FOREGROUND_MODE, tracking runs only while a screen is
     * visible, so the tracker is stopped here and started again by the next resume.
     */
    public void pause(Activity activity) {
        this.activity = activity;
        appStatus = Constants.AppStatus.IN_BACKGROUND;
        if (getLocationMode(activity) == Constants.LocationMode.FOREGROUND_MODE) {
            stopFleetTracker(activity);
        }
        Log.e(TAG, activity.getClass().getSimpleName() + ": PAUSED");
    }

    public void resume(Activity activity) {
        this.activity = activity;
        appStatus = Constants.AppStatus.IN_FOREGROUND;

        // The GeanieView service is stopped whenever any activity comes to the front, and again in
        // onDestroy.
        activity.stopService(new Intent(activity, GeanieView.class));


        Log.e(TAG, activity.getClass().getSimpleName() + ": RESUMED");
        // Writes the saved language back and reapplies it to this activity's resources, so a
        // language change made on another screen takes effect here too.
        setLanguage(activity, getLanguage(activity));
        // On LauncherActivity, pending notifications and the automatic-time check wait until a
        // later screen resumes.
        if (!(activity instanceof LauncherActivity)) {
            checkForNotifications(activity);
            buildTimeSettingsAlertDialog(activity);
        }
        // Location prerequisites are checked only on these three screens.
        boolean validate =
                activity instanceof HomeActivity
                || activity instanceof TaskDetailsActivity
                || activity instanceof TaxiNewActivity;
        if (validate) {
            validatePreRequisites(activity);
        }
        // The tracker is restarted only when the fleet is on duty (default true) and the mode is
        // FOREGROUND_MODE; other modes leave the tracker as it is.
        if (getFleetStatus(activity)) {
            if (getLocationMode(activity) == Constants.LocationMode.FOREGROUND_MODE) {
                startFleetTracker(activity);
            }
        }

        MyFirebaseMessagingService.clearNotification(activity);
    }

    /**
     * Shows the accuracy dialog when GPS is off in a mode that requires it, or when both GPS and
     * network location are off. For example, in a mode whose requireGps() is false, GPS off with
     * network on shows nothing, while both off shows the dialog in any mode.
     */
    public void validatePreRequisites(Activity activity) {
        boolean gpsEnabled = LocationUtils.isGPSEnabled(activity);
        boolean networkEnabled = LocationUtils.isNetworkEnabled(activity);
        boolean gpsRequired = getLocationMode(activity).requireGps();
        if ((!gpsEnabled && gpsRequired) || (!networkEnabled && !gpsEnabled)) {
            LocationAccess.showImproveAccuracyDialog(activity);
        }
    }

    /**
     * Works on the stored activity. It is skipped on LauncherActivity or when the dialog is
     * already up, and the settings-path text is picked by API level, with Marshmallow (23) as the
     * split.
     */
    public void showMockLocationDialog() {
        if (activity != null && !(activity instanceof LauncherActivity) &&
                (dialogMockLocation == null || !dialogMockLocation.isShowing())) {
            String message = activity.getString(R.string.fake_locations_text) + " " + activity.getString(R.string.app_name) + ". " +
                    activity.getString(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? R.string.mock_locations_setting_path : R.string.mock_locations_setting_path_below_m);
            dialogMockLocation = new AlertDialog.Builder(activity)
                    .message(message)
                    .button(R.string.go_to_settings_text)
                    .listener(new AlertDialog.Listener() {
                        @Override
                        public void performPostAlertAction(int purpose, Bundle backpack) {
                            // If the developer settings screen can't be opened, the exception text
                            // and the manual settings path are shown in a snackbar instead.
                            try {
                                activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                            } catch (Exception e) {
                                Utils.snackBar(activity, e.getMessage() + " " + activity.getString(R.string.mock_locations_setting_path), 0);
                            }
                        }
                    })
                    .build();
            dialogMockLocation.show();
        }
    }

    /**
     * Shows the dialog while automatic time is off and dismisses it once automatic time is on.
     * Because resume calls this on each screen, coming back from date settings with automatic time
     * enabled closes the dialog. Any exception is only logged.
     */
    public void buildTimeSettingsAlertDialog(final Activity activity) {
        try {
            if (!isTimeAutomatic(activity)) {
                if (timeDialogAlert == null || !timeDialogAlert.isShowing()) {
                    timeDialogAlert = new AlertDialog.Builder(activity)
                            .message(activity.getString(R.string.app_needs_network_time))
                            .button(activity.getString(R.string.go_to_settings_text))
                            .listener(new AlertDialog.Listener() {
                                @Override
                                public void performPostAlertAction(int purpose, Bundle backpack) {
                                    activity.startActivity(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS));
                                }
                            })
                            .build();
                    timeDialogAlert.show();
                }
            } else {
                if (timeDialogAlert != null && timeDialogAlert.isShowing()) {
                    timeDialogAlert.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads AUTO_TIME from Settings.Global on API 17 and above and from Settings.System below
     * that. A missing value defaults to 0, which counts as manual time.
     */
    public static boolean isTimeAutomatic(Context context) {
        boolean autoTime;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            autoTime = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
        } else {
            autoTime = Settings.System.getInt(context.getContentResolver(), Settings.System.AUTO_TIME, 0) == 1;
        }
        return autoTime;
    }

    /**
     * A notification stored in prefs is shown once and then reset, even when parsing returned
     * null, so the same stored entry is not processed twice.
     */
    private void checkForNotifications(Activity activity) {
        boolean isNotificationAvailable = AppNotification.isAvailableInPrefs(activity);
        if (isNotificationAvailable) {
            AppNotification appNotification = AppNotification.fromSharedPreferences(activity);
            if (appNotification != null) {
                showNotification(appNotification);
            }
            AppNotification.resetNotification(activity);
        }
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Does nothing when already logged out, so repeated invalid-token replies after logout have no
     * effect. When expired is true, the wipe waits until the user taps OK in the dialog; otherwise
     * the session is wiped and the user is navigated away at once. Synchronized on the singleton.
     */
    public synchronized void invalidateSession(final Activity activity, boolean expired) {
        if (isLoggedIn(activity)) {
            if (expired) {
                showLogoutMessageToUser(activity);
            } else {
                performPreLogoutAction(activity, expired);
                performLogoutAction(activity);
            }
        }
    }

    /**
     * One dialog at a time: further expired replies while it shows add none.
     */
    private void showLogoutMessageToUser(final Activity activity) {
        if (dialogLogout != null && dialogLogout.isShowing()) {
            return;
        }
        dialogLogout = new AlertDialog.Builder(activity)
                .message(R.string.please_re_login_session_expired)
                .button(R.string.ok_text)
                .listener(new AlertDialog.Listener() {
                    @Override
                    public void performPostAlertAction(int purpose, Bundle backpack) {
                        // Passing true records "is_session_expired" so the launcher screen can
                        // tell an expiry from a manual logout.
                        performPreLogoutAction(activity, true);
                        performLogoutAction(activity);
                    }
                })
                .build();
        dialogLogout.show();
    }

    /**
     * On LauncherActivity this reports the invalid-token status code to onLoginFailed instead of
     * relaunching. Elsewhere it starts LauncherActivity with a "manual_logout" extra, finishes the
     * current screen and cancels the metering notification.
     */
    private void performLogoutAction(Activity activity) {
        if (activity instanceof LauncherActivity) {
            ((LauncherActivity) activity).onLoginFailed(Codes.StatusCode.INVALID_ACCESS_TOKEN.getStatusCode());
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("manual_logout", true);
            Intent intent = new Intent(activity.getApplicationContext(), LauncherActivity.class);
            // NEW_TASK together with CLEAR_TASK removes every existing activity, so Back cannot
            // return to a logged-in screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtras(bundle);
            activity.startActivity(intent);
            activity.finish();
            activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
            MeteringAlarmReceiver.cancelNotification(activity);
        }
    }

    /**
     * Clears the session: login flags, access token, login data and fleet id, then system,
     * database and stored notifications. It then stops the tracker, resets filters and counters,
     * clears offline Realm data and clears FuguConfig data. It is public so a caller can wipe the
     * session without navigating.
     */
    public void performPreLogoutAction(Activity activity, boolean expired) {
        Prefs.with(activity).save("login_status", false);
        Prefs.with(activity).save("is_session_expired", expired);
        Prefs.with(activity).save("is_floating_tutorial_showed", false);
        Dependencies.saveAccessToken(activity, "");
        Dependencies.saveLoginData(activity, null);
        Dependencies.saveFleetId(activity, null);
        MyFirebaseMessagingService.clearNotification(activity);
        new NotificationOperations(activity).deleteAllNotifications();
        AppNotification.resetNotification(activity);
        stopFleetTracker(activity);
        Prefs.with(activity).save("filters", new Filters());
        Prefs.with(activity).save("hit_in_progress", false);
        Prefs.with(activity).save("path_summary_counts", 0);
        RealmOperations.clearOfflineData(activity);

        FuguConfig.getInstance();
        FuguConfig.clearFuguData(activity);
    }

    /**
     * Builds the Meter with the first context seen and reuses it afterwards. Each start records
     * the current time under "timestamp_battery_meter_started".
     */
    private void startFleetTracker(Context context) {
        Log.e(TAG, "startFleetTracker");
        if (meter == null) {
            meter = new Meter(context);
        }
        meter.start();
        Prefs.with(context).save("timestamp_battery_meter_started", System.currentTimeMillis());
    }

    /**
     * Creates a Meter if none exists so stop always has an instance to act on. The metering
     * notification is cancelled through the stored activity field, not the context argument.
     */
    public void stopFleetTracker(Context context) {
        Log.e(TAG, "stopFleetTracker");
        if (meter == null) {
            meter = new Meter(context);
        }
        meter.stop();
        MeteringAlarmReceiver.cancelNotification(activity);
    }

    public Constants.AppStatus getAppStatus() {
        return appStatus;
    }

    /**
     * Dispatches on the notification flag on the stored activity's UI thread, and returns silently
     * when no activity has resumed yet. Flag 1 carries task jobs, 7 a duty status change, 8 a
     * plain listener callback, and any other value a dialog.
     */
    public void showNotification(final AppNotification notification) {
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (notification.getFlag()) {
                    case 1:
                        // When accept_button is 2, the jobs are not queued; a dialog is shown and
                        // screens are told to refresh instead.
                        if (notification.getAccept_button() == 2) {
                            showNotificationDialog(notification);
                            Intent i = new Intent("refresh_data");
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(i);
                        } else {
                            try {
                                // Each job is stamped with the notification's job id, timer,
                                // accept mode, taxi flag and M value. For APPOINTMENT and
                                // MOBILE_WORKFORCE types, pickup and delivery times are replaced
                                // by the start and end times, and the address by the end address.
                                if (globalNewTaskData != null) {
                                    for (NewTask task : notification.getJobs()) {
                                        task.setJust_now(1);
                                        task.setJob_id(notification.getJob_id());
                                        task.setTime_left_in_seconds(notification.getTimer());
                                        task.setAccept_button(notification.getAccept_button());
                                        task.setVertical(notification.isTaxiTask() ? 1 : 0);
                                        task.setM(notification.getM());
                                        if (notification.getJob_type() == Constants.TaskType.APPOINTMENT || notification.getJob_type() == Constants.TaskType.MOBILE_WORKFORCE) {
                                            task.job_pickup_datetime = notification.getStart_time();
                                            task.job_delivery_datetime = notification.getEnd_time();
                                            task.job_address = Utils.assign(notification.getEnd_address(), activity.getString(R.string.no_address_specified));
                                        }
                                    }
                                    // The whole job list goes in as one group at the front. For
                                    // example, an existing queue [[A],[B]] with notification jobs
                                    // [C,D] becomes [[C,D],[A],[B]].
                                    getGlobalNewTaskData().getNewTasks().add(0, notification.getJobs());
                                } else {
                                    // With no queue yet, a new NewTaskData is created holding this
                                    // offer as its only group.
                                    List<List<NewTask>> newTasks = new ArrayList<>();
                                    for (NewTask task : notification.getJobs()) {
                                        task.setJust_now(1);
                                        task.setJob_id(notification.getJob_id());
                                        task.setTime_left_in_seconds(notification.getTimer());
                                        task.setAccept_button(notification.getAccept_button());
                                        task.setVertical(notification.isTaxiTask() ? 1 : 0);
                                        task.setM(notification.getM());
                                        if (notification.getJob_type() == Constants.TaskType.APPOINTMENT || notification.getJob_type() == Constants.TaskType.MOBILE_WORKFORCE) {
                                            task.job_pickup_datetime = notification.getStart_time();
                                            task.job_delivery_datetime = notification.getEnd_time();
                                            task.job_address = Utils.assign(notification.getEnd_address(), activity.getString(R.string.no_address_specified));
                                        }
                                    }
                                    newTasks.add(notification.getJobs());
                                    globalNewTaskData = new NewTaskData();
                                    globalNewTaskData.setNewTasks(newTasks);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Matches by simple class name. If NewTaskActivity is already showing,
                            // its listener callback is told of the change instead of relaunching
                            // it. TaxiNewActivity gets no new screen at all.
                            String activityName = activity.getClass().getSimpleName();
                            if (activityName.equals("NewTaskActivity")) {
                                if (activity instanceof TaskNotificationDialog.Listener) {
                                    ((TaskNotificationDialog.Listener) activity).onTaskStatusChanged(notification.getFlag(), null);
                                }
                            } else {
                                if (!(activity instanceof TaxiNewActivity)) {
                                    showNewTaskActivity();
                                }
                            }
                        }
                        break;
                    // Server-requested duty change. setFleetStatus may turn an on-duty request
                    // into off-duty when location permission is missing, and the value it returns
                    // drives both the home toggle and the snackbar text.
                    case 7:
                        boolean isOnline = notification.getIs_available() == 1;
                        isOnline = setFleetStatus(activity, isOnline);
                        if (activity instanceof HomeActivity) {
                            ((HomeActivity) activity).setFleetStatus(isOnline);
                        }
                        String status = activity.getString(isOnline ? R.string.on_duty_text : R.string.off_duty_text);
                        Utils.snackBar(activity, Utils.assign(Utils.assign(notification.getMessage(), activity.getString(R.string.obvalin_notification)), activity.getString(R.string.your_status_was_changed_to_text) + status), 2);
                        break;
                    // Passed to the current screen's listener with no dialog and no bundle.
                    case 8:
                        if (activity instanceof TaskNotificationDialog.Listener) {
                            ((TaskNotificationDialog.Listener) activity).onTaskStatusChanged(notification.getFlag(), null);
                        }
                        break;
                    // Shows the dialog and passes the notification to the listener as a Parcelable
                    // keyed by the AppNotification class name. The refresh broadcast is sent on
                    // every screen except HomeActivity.
                    default:
                        showNotificationDialog(notification);
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable(AppNotification.class.getName(), notification);
                            if (activity instanceof TaskNotificationDialog.Listener) {
                                ((TaskNotificationDialog.Listener) activity).onTaskStatusChanged(notification.getFlag(), bundle);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        String activityName = activity.getClass().getSimpleName();
                        if (!activityName.equals("HomeActivity")) {
                            Intent i = new Intent("refresh_data");
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(i);
                        }
                        break;
                }
                // The system tray notification is cleared after every flag, including the ones
                // that show nothing.
                MyFirebaseMessagingService.clearNotification(activity);
            }
        });

    }

    /**
     * Going on duty needs both coarse and fine location; the loop stops at the first permission
     * missing. If either is missing, the status is forced to false and a snackbar shows; the
     * context is cast to Activity for that snackbar, so a non-Activity context would throw there.
     * Going off duty skips the check. Returns the status actually saved.
     */
    public boolean setFleetStatus(Context context, boolean status) {
        if (status) {
            boolean flag = false;
            for (String permission : new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}) {
                flag = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
                if (!flag) {
                    break;
                }
            }
            if (!flag) {
                status = false;
                Utils.snackBar((Activity) context, context.getString(R.string.please_grant_permission_location_text), 0);
            }
        }
        Prefs.with(context).save("obvalin_fleet_online_status", status);
        if (status) {
            startFleetTracker(context);
        } else {
            stopFleetTracker(context);
        }
        return status;
    }

    /**
     * Defaults to on duty when nothing has been saved.
     */
    public boolean getFleetStatus(Context context) {
        return Prefs.with(context).getBoolean("obvalin_fleet_online_status", true);
    }

    public Constants.LocationMode getLocationMode(Context context) {
        // BALANCED_MODE is used when nothing has been saved.
        int locationMode = Prefs.with(context).getInt("obvalin_location_mode", Constants.LocationMode.BALANCED_MODE.value);
        // The stored int is mapped back to the enum by LocationMode.getLocationMode.
        return Constants.LocationMode.getLocationMode(locationMode);
    }

    /**
     * Stores the raw int as given; it is not checked against the LocationMode values.
     */
    public void setLocationMode(Context context, int mode) {
        Prefs.with(context).save("obvalin_location_mode", mode);
    }

    /**
     * Turning GPS off while in the foreground also posts the metering notification. The snackbar
     * appears only when an activity is stored and the app is in the foreground.
     */
    public void notifyStateChange(Constants.StateChange stateChange, boolean changedToActiveState) {
        String message = null;
        switch (stateChange) {
            case GPS_STATE_CHANGED:
                message = "Location settings changed: GPS " + (changedToActiveState ? "Enabled" : "Disabled");
                if (!changedToActiveState) {
                    if (activity != null && appStatus == Constants.AppStatus.IN_FOREGROUND) {
                        MeteringAlarmReceiver.sendNotification(activity);
                    }
                }
                break;
            case NETWORK_STATE_CHANGED:
                message = "Internet status: " + (changedToActiveState ? "Connected" : "Disconnected");
                break;
        }
        if (activity != null && appStatus == Constants.AppStatus.IN_FOREGROUND) {
            Utils.snackBar(activity, message, 2);
        }
    }

    /**
     * Only stored here and handed out by getTaskNotificationListener; showNotification calls the
     * current activity through a cast instead.
     */
    public void registerTaskNotificationListener(TaskNotificationDialog.Listener taskNotificationListener) {
        this.taskNotificationListener = taskNotificationListener;
    }

    /**
     * Only the email is kept, and loadCredentials puts it back into the login field.
     */
    public void saveCredentials(Activity activity, String email) {
        Prefs.with(activity).save("obvalin_user_email", email);
    }

    public void loadCredentials(Activity activity, EditText eText_email) {
        eText_email.setText(Prefs.with(activity).getString("obvalin_user_email", ""));
        Utils.adjustCursor(eText_email);
    }

    public void setNotificationTone(Context context, String notificationTone) {
        // Tone URI and display name are stored under separate keys, so callers set both to keep
        // them matching.
        Prefs.with(context).save(Keys.Setting.NOTIFICATIONS_TONE.getKey(), notificationTone);
    }

    public void setNotificationToneName(Context context, String toneName) {
        Prefs.with(context).save(Keys.Setting.NOTIFICATIONS_TONE_NAME.getKey(), toneName);
    }


    public String getNotificationToneName(Context context) {
        Keys.Setting key = Keys.Setting.NOTIFICATIONS_TONE_NAME;
        // The default is cast to String, so this key's default must be a String.
        return Prefs.with(context).getString(key.getKey(), (String) key.getDefaultValue());
    }

    public String getNotificationTone(Context context) {
        Keys.Setting key = Keys.Setting.NOTIFICATIONS_TONE;
        return Prefs.with(context).getString(key.getKey(), (String) key.getDefaultValue());
    }

    public void setNotificationVibration(Context context, int notificationVibration) {
        Prefs.with(context).save(Keys.Setting.NOTIFICATIONS_VIBRATION_LEVEL.getKey(), notificationVibration);
    }

    public int getNotificationVibration(Context context) {
        Keys.Setting key = Keys.Setting.NOTIFICATIONS_VIBRATION_LEVEL;
        // The default is cast to Integer, so this key's default must be an Integer.
        return Prefs.with(context).getInt(key.getKey(), (Integer) key.getDefaultValue());
    }

    public boolean isPermissionGranted(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Always asks for external storage write access together with the given location permission.
     */
    public boolean askUserToGrantPermission(Activity activity, String locationPermission, String message, int requestCode) {
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                locationPermission};
        return askUserToGrantPermission(activity, permissions, message, requestCode);
    }

    /**
     * Returns true only when every permission is already granted. Otherwise it returns false and
     * either shows a snackbar, when the rationale should be shown, or requests the whole array
     * with requestCode; the result then arrives in the activity's onRequestPermissionsResult. For
     * example, with ["A","B"] where only A is granted, the rationale is checked for B and then
     * both are requested.
     */
    public boolean askUserToGrantPermission(Activity activity, final String[] permissions, String message, int requestCode) {
        boolean granted = false;
        Log.e(TAG, "askUserToGrantPermission");
        String permission = null;
        for (String perm : permissions) {
            if (!isPermissionGranted(activity, perm)) {
                permission = perm;
                break;
            }
        }
        if (permission == null) {
            granted = true;
        } else {
            boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            Log.e(TAG, "askUserToGrantPermission: explanationRequired(" + shouldShow + "): " + permission);
            if (shouldShow) {
                Utils.snackBar(activity, message == null ? "Please grant permission" : message, 0);
            } else {
                Log.e(TAG, "Request permissions");
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
            }
        }
        return granted;
    }

    /**
     * Saves the code, sets the JVM default Locale and updates this context's resources. The
     * Configuration is built fresh, so fields other than locale take their default values in that
     * update.
     */
    public void setLanguage(Context context, String locale) {
        String languageKey = Keys.Setting.LANGUAGE.getKey();

        Prefs.with(context).save(languageKey, locale);

        Locale myLocale = new Locale(locale);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        Resources resources = context.getResources();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public String getLanguage(Context context) {
        String languageKey = Keys.Setting.LANGUAGE.getKey();
        String defaultValue = (String) Keys.Setting.LANGUAGE.getDefaultValue();
        return Prefs.with(context).getString(languageKey, defaultValue);
    }

    /**
     * True only when the stored code equals the LANGUAGE setting's default value; any other
     * string, such as a regional variant, returns false.
     */
    public boolean isEnglishLanguage(Context context){
        String englishLanguage = (String) Keys.Setting.LANGUAGE.getDefaultValue();
        String currentLanguage = getLanguage(context);

        return currentLanguage.equals(englishLanguage);
    }

    public void setNavigationApp(Context context, int app) {
        String key = Keys.Setting.NAVIGATION_APP.getKey();
        Prefs.with(context).save(key, app);
    }

    public int getNavigationApp(Context context) {
        Keys.Setting setting = Keys.Setting.NAVIGATION_APP;
        String key = setting.getKey();
        int defaultValue = (Integer) setting.getDefaultValue();
        return Prefs.with(context).getInt(key, defaultValue);
    }

    public int getMapStyleApp(Context context) {
        Keys.Setting setting = Keys.Setting.MAP_STYLE;
        String key = setting.getKey();
        int defaultValue = (Integer) setting.getDefaultValue();
        return Prefs.with(context).getInt(key, defaultValue);
    }

    public void setMapStyleApp(Context context, int app) {
        String key = Keys.Setting.MAP_STYLE.getKey();
        Prefs.with(context).save(key, app);
    }

    public boolean isRoutingEnabled(Context context) {
        // Feature flags here (routing, invoicing, caching, UDP) default to false when never saved.
        return Prefs.with(context).getBoolean("is_routing_enabled", false);
    }

    public void setRouting(Context context, boolean routingStatus) {
        Prefs.with(context).save("is_routing_enabled", routingStatus);
    }

    public boolean isInVoicingModuleEnabled(Context context) {
        return Prefs.with(context).getBoolean("is_inVoice_enabled", false);
    }

    public void setInvoicingModule(Context context, boolean invoicingStatus) {
        Prefs.with(context).save("is_inVoice_enabled", invoicingStatus);
    }

    public boolean isCachingEnable(Context context) {
        return Prefs.with(context).getBoolean("is_caching_enabled", false);
    }

    public void setCaching(Context context, boolean cachingStatus) {
        Prefs.with(context).save("is_caching_enabled", cachingStatus);
    }

    /**
     * Works only while on duty and with both location permissions granted. The running
     * MeteringService is stopped and started fresh, using startForegroundService on API 26 and
     * above, where the service must then promote itself to the foreground. The online status is
     * sent whether or not the permissions were granted.
     */
    public void restartLocationUpdateService(Context context) {
        if (getFleetStatus(context)) {
            boolean permissionGranted = false;
            for (String permission : new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}) {
                permissionGranted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
                if (!permissionGranted) {
                    break;
                }
            }
            if (permissionGranted) {
                context.stopService(new Intent(context, MeteringService.class));

                Intent meteringService = new Intent(context, MeteringService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(meteringService);
                } else {
                    context.startService(meteringService);
                }
                Log.i(TAG, "Service restart");
            } else {
                // Shown on the stored activity, if there is one; the text comes from the context.
                Utils.snackBar(activity, context.getString(R.string.please_grant_permission_location_text), 0);
            }

            sendOnlineStatus(context);
        }
    }

    /**
     * Returns without a request when either coordinate is exactly 0. Otherwise it sends a
     * one-element array with lat/lng as strings, battery level, gps as 1 or 0 and d_acc fixed at
     * 1. An INVALID_ACCESS_TOKEN reply stops the tracker and invalidates the session as expired on
     * the stored activity. Failures are ignored, and an exception while reading the body is caught
     * and logged.
     */
    public void sendOnlineStatus(final Context context) {
        JSONArray locationDataArr = null;
        try {
            if (LocationUtils.LATITUDE == 0 || LocationUtils.LONGITUDE == 0) {
                return;
            }
            locationDataArr = new JSONArray();
            JSONObject object = new JSONObject();
            object.put("lat", Double.toString(LocationUtils.LATITUDE));
            object.put("lng", Double.toString(LocationUtils.LONGITUDE));
            object.put("bat_lvl", Utils.getBatteryLevel(context));
            object.put("gps", LocationUtils.isGPSEnabled(context) ? 1 : 0);
            object.put("d_acc", 1);
            locationDataArr.put(object);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.i(TAG, "locationDataArr" + locationDataArr.toString());
        CommonParams.Builder builder = new CommonParams.Builder();
        builder.add("access_token", Dependencies.getAccessToken(context));
        builder.add("location", locationDataArr);
        final CommonParams params = builder.build();

        Call<CommonResponse> call = RestClient.getApiInterface(context).updateFleetLocation(params.getMap());
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                try {
                    CommonResponse pojo = response.body();
                    // response.body() can be null for a non-2xx reply; the resulting exception is
                    // caught below.
                    if (pojo.getStatus() == Codes.StatusCode.INVALID_ACCESS_TOKEN.getStatusCode()) {
                        AppManager appManager = AppManager.getInstance();
                        if (appManager != null) {
                            appManager.stopFleetTracker(context);
                            Activity activity = appManager.getActivity();
                            if (activity != null) {
                                appManager.invalidateSession(activity, true);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {

            }
        });
    }

    public TaskNotificationDialog.Listener getTaskNotificationListener() {
        return taskNotificationListener;
    }

    /**
     * True only when caching is on and the device is offline.
     */
    public boolean isCachingRequired(Context context) {
        return isCachingEnable(context) && !NetworkUtils.isDeviceOnline(context);
    }

    /**
     * True when caching is on, even while offline, or when the device is online; otherwise a
     * not-connected snackbar is shown and false returned.
     */
    public boolean isNetworkOrCacheEnable(Activity context) {
        boolean isInternetAvailable;
        if (isCachingEnable(context) || NetworkUtils.isDeviceOnline(context)) {
            isInternetAvailable = true;
        } else {
            isInternetAvailable = false;
        }
        if (!isInternetAvailable) {
            Utils.snackBar(context, context.getString(R.string.not_connected_to_internet_text), 0);
        }
        return isInternetAvailable;
    }

    /**
     * True only for a NETWORK_ERROR status while caching is on; the caching flag is read through
     * the stored activity.
     */
    public boolean isCachingRequired(Context context, int statusCode) {
        return isCachingEnable(activity)
                && Codes.StatusCode.get(statusCode) == Codes.StatusCode.NETWORK_ERROR;
    }

    /**
     * Built lazily from the stored activity. Callers catch the declared Exception and only log it.
     */
    public FirebaseAnalytics getFirbaseInstance() throws Exception {
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        }
        return mFirebaseAnalytics;
    }

    public void logFirebaseEvent(String eventName) {
        // Events are logged only in release builds, with an empty parameter bundle in this
        // overload.
        if (Config.isRelease()) {
            Bundle param = new Bundle();
            try {
                getFirbaseInstance().logEvent(eventName, param);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void logFirebaseEvent(String eventName, Bundle param) {
        if (Config.isRelease()) {
            try {
                getFirbaseInstance().logEvent(eventName, param);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public FleetInfo getFleetInfo() {
        // When nothing is cached, each call looks the value up again through Dependencies with the
        // stored activity, and the result is not written back to the field.
        return fleetInfo != null ? fleetInfo : Dependencies.getFleetInfo(getActivity());
    }

    public void setFleetInfo(FleetInfo fleetInfo) {
        this.fleetInfo = fleetInfo;
    }

    /**
     * Returns the fleet's configured task label, falling back to R.string.task when there is no
     * fleet info or any exception occurs.
     */
    public String callTaskas(Context context) {
        String taskName;
        try {
            if (getFleetInfo() != null) {
                taskName = getFleetInfo().getTaskName(context);
            } else {
                taskName = context.getString(R.string.task);
            }
        } catch (Exception e) {
            taskName = context.getString(R.string.task);
        }
        return taskName;
    }

    /**
     * Mirrors pause: stops GeanieView and, in FOREGROUND_MODE, the tracker.
     */
    public void onDestroy(Activity activity) {
        activity.stopService(new Intent(activity, GeanieView.class));

        if (getLocationMode(activity) == Constants.LocationMode.FOREGROUND_MODE) {
            stopFleetTracker(activity);
        }
    }

    public void dismissMockLocationDialog() {
        try {
            if (dialogMockLocation != null && dialogMockLocation.isShowing()) {
                dialogMockLocation.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setUdpMode(Context context, boolean enable) {
        Prefs.with(context).save("is_udp_enabled", enable);
    }

    public boolean isUdpEnable(Context context) {
        return Prefs.with(context).getBoolean("is_udp_enabled", false);
    }

    /**
     * If NewTaskActivity is already showing, its data is refreshed in place. Otherwise it is
     * started for result with request code 540 and a slide-up transition, so the calling screen
     * gets 540 in onActivityResult.
     */
    public void showNewTaskActivity() {
        if (activity == null) {
            return;
        }
        String activityName = activity.getClass().getSimpleName();
        if (activityName.equals("NewTaskActivity")) {
            try {
                ((NewTaskActivity) activity).refreshData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Intent intent = new Intent(activity, NewTaskActivity.class);
            activity.startActivityForResult(intent, 540);
            activity.overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
        }
    }

    public NewTaskData getGlobalNewTaskData() {
        // Null until the first task offer arrives or a set call is made, so callers must handle
        // null.
        return globalNewTaskData;
    }

    public void setGlobalNewTaskData(NewTaskData data) {
        this.globalNewTaskData = data;
    }

    /**
     * A single NotificationDialog is reused: the current one is dismissed before the new
     * notification shows, so only the latest stays on the stored activity.
     */
    public void showNotificationDialog(AppNotification notification) {
        if (notificationDialog != null) {
            notificationDialog.dismissDialog();
            notificationDialog.showDialog(activity, notification);
        } else {
            notificationDialog = new NotificationDialog();
            notificationDialog.showDialog(activity, notification);
        }
    }

    public void dismissNotificationDialog() {
        // Does nothing if a dialog was never shown.
        if (notificationDialog != null) {
            notificationDialog.dismissDialog();
        }
    }
}
