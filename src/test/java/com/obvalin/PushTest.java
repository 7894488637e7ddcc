/*
 * Drives push payloads through the app and checks what each one produces. With home in front, a
 * new-task push opens the new-task screen. With home paused, pushes become notifications, and
 * their action intents are replayed through NotificationReceiver. Device pushes only change
 * tracking and post nothing. The payloads come from newTask and updated, which stamp today's date
 * into their times, and SettingsActivityTest reuses updated. Each test starts from openHome or
 * signIn, which it inherits, and reads results through Robolectric shadows and the backend's task
 * status.
 */
package com.obvalin;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.obvalin.activities.NewTaskActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.location.LocationUtils;
import com.obvalin.metering.MeteringService;
import com.obvalin.receiver.NotificationReceiver;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestBase {

    /**
     * A flag-1 push offering pending task 201 (accept or decline).
     */
    static String newTask() {
        // ISO date of the day the test runs, so end_time becomes that date followed by 17:00:00
        // and the task is due the same day.
        String day = LocalDate.now().toString();
        // Job 201 appears twice: at the top level as a number and inside jobs as a string. The
        // second test makes its 202 copy with a plain replace of "201", which changes both places
        // at once.
        return "{\"flag\": \"1\", \"job_id\": 201, \"job_type\": \"1\", \"accept_button\": \"1\", \"timer\": \"600\","
                + " \"message\": \"A new delivery\", \"cust_name\": \"Nora Quinn\", \"end_address\": \"90 Hill Road, Springfield\","
                + " \"end_time\": \"" + day + " 17:00:00\", \"jobs\": [{\"job_id\": \"201\", \"job_type\": 1,"
                + " \"customer_username\": \"Nora Quinn\", \"job_address\": \"90 Hill Road, Springfield\","
                + " \"job_delivery_datetime\": \"" + day + " 17:00:00\"}]}";
    }

    /**
     * A flag-2 push: the task was updated.
     */
    static String updated(int jobId, String customer) {
        // jobId goes in unquoted as the number and again inside the message, so updated(103, ...)
        // yields job_id 103 and the message "Task 103 was updated". customer is spliced in without
        // escaping, so it must not contain a double quote.
        return "{\"flag\": \"2\", \"job_id\": " + jobId + ", \"job_type\": \"2\", \"timer\": \"0\", \"message\": \"Task " + jobId + " was updated\","
                + " \"cust_name\": \"" + customer + "\", \"start_time\": \"" + LocalDate.now() + " 14:00:00\"}";
    }

    @Test
    public void newTaskPushOpensTheNewTasksScreenOverHome() throws Exception {
        HomeActivity home = openHome().get();
        push(newTask());
        // While home is resumed, the push is expected to start an activity from home for a result
        // rather than post a notification. If nothing was started this returns null, and the next
        // line then throws.
        ShadowActivity.IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(NewTaskActivity.class.getName(), opened.intent.getComponent().getClassName());
        // Pins the request code home uses to open the new-task screen.
        assertEquals(540, opened.requestCode);
        // The first task of the first group in the shared AppManager singleton must carry the
        // payload's job id, read back as a string.
        assertEquals("201", AppManager.getInstance().getGlobalNewTaskData().getNewTasks().get(0).get(0).getJob_id());
    }

    @Test
    public void inTheBackgroundAPushIsPostedWithActionsThatAnswerTheServer() throws Exception {
        ActivityController<HomeActivity> controller = openHome();
        // Pausing home puts the app in the background, the state in which pushes are expected to
        // turn into notifications.
        controller.pause();
        push(newTask());
        // A second offer, 202, arrives before 201 is answered, so the test can show that acting on
        // one notification leaves the other alone.
        push(newTask().replace("201", "202"));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Notifications are looked up by job id, so the app is expected to use the job id as the
        // notification id.
        Notification notification = notifications.getNotification(201);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The sound is read from the channel, not the notification, so the channel is fetched by
        // the notification's channel id.
        assertEquals("android.resource://com.obvalin/2131689473", manager.getNotificationChannel(notification.getChannelId()).getSound().toString());
        assertEquals(3, notification.actions.length);
        assertEquals("Accept", notification.actions[0].title.toString());
        assertEquals("Decline", notification.actions[1].title.toString());
        assertEquals(app.getString(R.string.open_text), notification.actions[2].title.toString());

        // getSavedIntent unwraps the intent inside the Accept PendingIntent, and passing it to a
        // new receiver replays the tap with no notification UI.
        new NotificationReceiver().onReceive(app, shadowOf(notification.actions[0].actionIntent).getSavedIntent());
        // Accepting reaches the server asynchronously, so the backend status of 201 is polled;
        // once it is accepted, 201's notification must have been cancelled.
        waitFor(() -> status("201") == Constants.TaskStatus.ACCEPTED.value);
        assertNull(notifications.getNotification(201));
        // the later push for 202 kept its own actions and left 201's as they were
        assertEquals(0, status("202"));
        assertNotNull(notifications.getNotification(202));

        // "Open" brings up home, which then takes the agent from the stored session.
        new NotificationReceiver().onReceive(app, shadowOf(notification.actions[2].actionIntent).getSavedIntent());
        // The Open action starts HomeActivity from the application context, so the intent is read
        // from the application's shadow rather than from an activity.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Alex Agent", text(start(HomeActivity.class, open), R.id.tvMenuName));
    }

    @Test
    public void devicePushesChangeTrackingAndPostNothing() throws Exception {
        // Both location permissions are granted first, so that turning fleet status on can start
        // tracking.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<HomeActivity> controller = openHome();
        controller.pause();
        AppManager.getInstance().setFleetStatus(app, true);
        // Drains the queue of started services, so the later getNextStartedService calls see only
        // services started by the pushes.
        while (shadowOf(app).getNextStartedService() != null) {
            // the services tracking started on the way here
        }

        // Flag 14 with battery_usage "0" must switch the location mode to high accuracy and start
        // MeteringService.
        push("{\"flag\": \"14\", \"battery_usage\": \"0\"}");
        assertEquals(Constants.LocationMode.HIGH_ACCURACY_MODE, AppManager.getInstance().getLocationMode(app));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MeteringService.class.getName(), service.getComponent().getClassName());
        // Flag 10 must start MeteringService again. The final size of zero shows that neither push
        // posted a notification.
        push("{\"flag\": \"10\"}");
        assertEquals(MeteringService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void aTrackingPushWithoutLocationPermissionStillSendsTheOnlineStatus() throws Exception {
        // No location permission is granted in this test, unlike the one above.
        signIn(AGENT);
        // Fixed coordinates are written into the static fields before the push. They are reset to
        // 0 right after, so later tests do not inherit them.
        LocationUtils.LATITUDE = 40.7128;
        LocationUtils.LONGITUDE = -74.006;
        push("{\"flag\": \"10\"}");
        LocationUtils.LATITUDE = LocationUtils.LONGITUDE = 0;
        // The check is only that the agent's backend record gains a locations key; the coordinates
        // themselves are not compared.
        waitFor(() -> backend.agent(AGENT).has("locations"));
    }
}
