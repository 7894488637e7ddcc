/*
 * Tests location tracking as it is driven by the fleet duty status and by a tracked screen
 * resuming, with the taxi ride screen for task 202 as the tracked screen. Location fixes and
 * provider changes are fed through ShadowLocationManager, started and stopped services are read
 * from the application's shadow, and prompts are read back through dialogTexts. The tracking
 * service is not run by the start request itself: the test builds it from the intent the duty
 * switch started.
 */
package com.obvalin.metering;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.obvalin.AppTestBase;
import com.obvalin.R;
import com.obvalin.activities.TaxiNewActivity;
import com.obvalin.appdata.AppManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TrackingTest extends AppTestBase {

    /**
     * J22: on duty, the tracking service posts each fix to the server; a mock fix is dropped and
     * raises the mock-location dialog; the GPS going off posts the GPS notification and coming
     * back clears it; going off duty stops the service.
     */
    @Test
    public void onDutyFixesArePostedAndGpsChangesNotified() throws Exception {
        signIn(AGENT);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Location permissions are granted before the ride screen is set up, and the screen then
        // serves as the context for the duty switch.
        TaxiNewActivity screen = openRide().setup().get();
        // setFleetStatus returns the resulting duty state, true here, and starts MeteringService.
        assertTrue(AppManager.getInstance().setFleetStatus(screen, true));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MeteringService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the start intent, so the service is created from that intent by
        // hand to receive fixes.
        Robolectric.buildService(MeteringService.class, started).create();

        ShadowLocationManager locationManager = shadowOf(app.getSystemService(LocationManager.class));
        // A non-mock fix is posted and stored by the backend under the agent's locations.
        locationManager.simulateLocation(fix(40.7128, -74.006, false));
        waitFor(() -> backend.agent(AGENT).has("locations"));
        JsonArray locations = backend.agent(AGENT).getAsJsonArray("locations");
        assertEquals("40.7128", locations.get(0).getAsJsonObject().get("lat").getAsString());

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(11));
        locationManager.simulateLocation(fix(51.5, -0.12, true));
        shadowOf(getMainLooper()).idle();
        // The newest showing dialog starts with the mock-location text; startsWith allows more
        // text after it.
        assertTrue(dialogTexts().get(dialogTexts().size() - 1).startsWith(app.getString(R.string.fake_locations_text)));

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(getMainLooper()).idle();
        // Turning GPS off posts notification 101 with the GPS-off text, and turning it on again
        // cancels it.
        assertEquals(app.getString(R.string.gps_is_off_text), shadowOf(notifications).getNotification(101).extras.getString(Notification.EXTRA_TEXT));
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(notifications).getNotification(101));
        // The mock fix was never posted, so locations still holds only the first fix.
        assertEquals(1, backend.agent(AGENT).getAsJsonArray("locations").size());

        // stoppedServices drains the stopped-service queue, so the second call only sees the stop
        // made by going off duty.
        assertFalse(stoppedServices().contains(MeteringService.class.getName()));
        // Going off duty returns false and stops the service.
        assertFalse(AppManager.getInstance().setFleetStatus(screen, false));
        assertTrue(stoppedServices().contains(MeteringService.class.getName()));
    }

    /**
     * A tracked screen resuming asks for network time while it is off and for location while GPS
     * and network are off; the time prompt goes once automatic time is on; the next tracked
     * screen asks for location again.
     */
    @Test
    public void resumePromptsForNetworkTimeAndLocation() throws Exception {
        signIn(AGENT);
        // Automatic time is switched off and both providers disabled before the screen is set up,
        // so its resume raises both prompts.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 0);
        ShadowLocationManager locationManager = shadowOf(app.getSystemService(LocationManager.class));
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ActivityController<TaxiNewActivity> controller = openRide().setup();
        assertTrue(dialogTexts().contains(app.getString(R.string.app_needs_network_time)));
        assertTrue(dialogTexts().contains(app.getString(R.string.improve_location_accuracy_text)));

        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        // With AUTO_TIME set to 1, a pause and resume dismisses the time prompt.
        controller.pause().resume();
        assertFalse(dialogTexts().contains(app.getString(R.string.app_needs_network_time)));
        controller.pause().stop().destroy();
        openRide().setup();
        // The first screen is destroyed and a fresh one set up; two showing dialogs then carry the
        // location text, as both screens asked for it.
        assertEquals(2, Collections.frequency(dialogTexts(), app.getString(R.string.improve_location_accuracy_text)));
    }

    private ActivityController<TaxiNewActivity> openRide() throws Exception {
        // Returned without setup so each test chooses when to set it up and keeps the controller
        // for lifecycle steps.
        return Robolectric.buildActivity(TaxiNewActivity.class, withTask("202"));
    }

    private static Location fix(double latitude, double longitude, boolean mock) {
        // Fixes come from the GPS provider with 5 m accuracy and current wall-clock and
        // elapsed-realtime stamps; only the position and the mock flag differ between calls.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        location.setMock(mock);
        return location;
    }

    private List<String> stoppedServices() {
        List<String> stopped = new ArrayList<>();
        // getNextStoppedService removes each intent it returns, so the loop empties the queue and
        // later calls only see stops made since.
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            stopped.add(intent.getComponent().getClassName());
        }
        return stopped;
    }

    /**
     * The messages of the dialogs on screen.
     */
    private static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView tvMessage = dialog.findViewById(R.id.tvMessage);
            // getShownDialogs also lists dialogs already dismissed, hence the isShowing check;
            // dialogs without a tvMessage view are skipped.
            if (dialog.isShowing() && tvMessage != null) {
                texts.add(tvMessage.getText().toString());
            }
        }
        return texts;
    }
}
