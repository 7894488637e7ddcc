/*
 * Robolectric tests of the home screen, each opened with a signed-in agent through openHome. They
 * cover the task list and its reload on a local broadcast or a push, and the duty switch with the
 * server and location permission. They also cover the template filter, the tutorial overlay, and
 * the side menu's links to other screens. Tests change the backend's JSON for a task or agent and
 * then trigger the screen, so each expected count follows from the four tasks the agent starts
 * with and the changes made before it.
 */
package com.obvalin;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.obvalin.activities.CreateTaskActivity;
import com.obvalin.activities.DynamicSideMenuWebView;
import com.obvalin.activities.EarningsActivity;
import com.obvalin.activities.ProfileActivity;
import com.obvalin.activities.TaskDetailsActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Dependencies;
import com.obvalin.model.Task;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts from the fresh backend and reset state made by AppTestBase, so no test sees
 * another's changes.
 */
public class HomeActivityTest extends AppTestBase {

    /**
     * Both location permissions in the order the screen requests them; the check below compares
     * lists, so order matters.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    @Test
    public void showsTheDaysTasksOpensOneAndReloadsWhenTold() throws Exception {
        HomeActivity home = openHome().get();
        RecyclerView rvTasks = home.findViewById(R.id.rvTasks);
        waitFor(() -> count(rvTasks) == 4);
        // row forces layout, so the third row exists before its address is read.
        assertEquals("Lena Park, 7 Mill Lane, Springfield", text(row(rvTasks, 2), R.id.tvAddress));

        row(rvTasks, 2).findViewById(R.id.rlTask).performClick();
        Intent details = next(home);
        assertEquals(TaskDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details screen gets the task of the clicked row under Task.class.getName().
        assertEquals("103", ((Task) details.getParcelableExtra(Task.class.getName())).getJob_id());

        // The server declines 103 elsewhere: the broadcast reloads the list.
        backend.task("103").addProperty("job_status", 6);
        // After job 103's status changes on the server, this action makes the screen reload, and
        // the list drops from 4 to 3.
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("refresh_data"));
        waitFor(() -> count(rvTasks) == 3);
        // So does a flag-8 push (the listener only).
        backend.task("104").addProperty("job_status", 6);
        // push idles the looper, but the reload is a new request, so the count is still awaited: 3
        // to 2.
        push("{\"flag\": \"8\"}");
        waitFor(() -> count(rvTasks) == 2);
    }

    @Test
    public void dutySwitchChangesTheServerAndFollowsAPush() throws Exception {
        // Granted up front, so the switch acts without a permission request.
        shadowOf(app).grantPermissions(LOCATION);
        HomeActivity home = openHome().get();
        SwitchCompat swDuty = home.findViewById(R.id.swDuty);
        assertTrue(swDuty.isChecked());

        swDuty.performClick();
        // The switch unchecks only once the server holds is_available "0", so both are awaited
        // together.
        waitFor(() -> backend.agent(AGENT).get("is_available").getAsString().equals("0") && !swDuty.isChecked());
        assertFalse(AppManager.getInstance().getFleetStatus(app));
        assertEquals(home.getString(R.string.off_duty_text), swDuty.getText().toString());

        // The admin puts the agent back on duty (flag 7).
        push("{\"flag\": \"7\", \"is_available\": \"1\"}");
        // push has already idled the looper, so the switch can be checked right away without
        // waitFor.
        assertTrue(swDuty.isChecked());
        assertTrue(AppManager.getInstance().getFleetStatus(app));
    }

    @Test
    public void goingOnDutyWaitsForLocationPermission() throws Exception {
        // The stored status and the server both start off duty, so the switch opens unchecked.
        AppManager.getInstance().setFleetStatus(app, false);
        backend.agent(AGENT).addProperty("is_available", "0");
        HomeActivity home = openHome().get();
        SwitchCompat swDuty = home.findViewById(R.id.swDuty);

        swDuty.performClick();
        // One idle is enough for the click's permission request to be recorded.
        shadowOf(getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Arrays.asList(LOCATION), Arrays.asList(request.requestedPermissions));
        assertFalse(swDuty.isChecked());
        // Nothing reaches the server while the request is pending.
        assertEquals("0", backend.agent(AGENT).get("is_available").getAsString());

        // Refused: still off duty, even when the admin puts the agent on duty (flag 7).
        home.onRequestPermissionsResult(request.requestCode, LOCATION, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        push("{\"flag\": \"7\", \"is_available\": \"1\"}");
        assertEquals("0", backend.agent(AGENT).get("is_available").getAsString());
        assertFalse(swDuty.isChecked());
        assertFalse(AppManager.getInstance().getFleetStatus(app));
        // No service was started either.
        assertNull(shadowOf(app).getNextStartedService());

        // Granted on the app as well as in the result array, so both agree.
        shadowOf(app).grantPermissions(LOCATION);
        home.onRequestPermissionsResult(request.requestCode, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor(() -> backend.agent(AGENT).get("is_available").getAsString().equals("1") && swDuty.isChecked());
        assertTrue(AppManager.getInstance().getFleetStatus(app));
    }

    @Test
    public void templateFilterShowsOnlyTheChosenTemplatesTasks() throws Exception {
        HomeActivity home = openHome().get();
        RecyclerView rvTasks = home.findViewById(R.id.rvTasks);
        waitFor(() -> count(rvTasks) == 4);
        home.findViewById(R.id.tvFilter).performClick();
        ViewGroup llTemplates = home.findViewById(R.id.llTemplates);
        // Three templates, each a child tagged with its name.
        assertEquals(3, llTemplates.getChildCount());
        View service = llTemplates.findViewWithTag("Service");

        service.performClick();
        assertEquals(View.VISIBLE, service.findViewById(R.id.imgTick).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tvClearTemplates).getVisibility());
        home.findViewById(R.id.btnApplyFilter).performClick();
        // Applying stores the chosen templates in Dependencies, and the list then shows only the
        // one task of that template.
        assertEquals(Collections.singletonList("Service"), Dependencies.getFilters(home).getTemplates());
        waitFor(() -> count(rvTasks) == 1);
        assertEquals("Lena Park, 7 Mill Lane, Springfield", text(row(rvTasks, 0), R.id.tvAddress));

        // Clear and apply: every task again.
        home.findViewById(R.id.tvFilter).performClick();
        home.findViewById(R.id.tvClearTemplates).performClick();
        // The tick hides as INVISIBLE and keeps its space, while the clear link goes GONE.
        assertEquals(View.INVISIBLE, service.findViewById(R.id.imgTick).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.tvClearTemplates).getVisibility());
        home.findViewById(R.id.btnApplyFilter).performClick();
        waitFor(() -> count(rvTasks) == 4);
    }

    @Test
    public void tutorialStepsForwardAndBackOverTheTopMenu() throws Exception {
        HomeActivity home = openHome().get();
        home.findViewById(R.id.rlMenu).performClick();
        home.findViewById(R.id.tvMenuTutorial).performClick();
        View rlTutorial = home.findViewById(R.id.rlTutorial);
        assertEquals(View.VISIBLE, rlTutorial.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.rlMenuPanel).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tvTutorialTextMenu).getVisibility());

        // A right-half tap moves one step forward and a left-half tap one step back; the first
        // step forward goes from the menu to duty.
        tap(rlTutorial, true);
        assertEquals(View.GONE, home.findViewById(R.id.tvTutorialTextMenu).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.imgArrowMenu).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tvTutorialDuty).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.imgArrowDuty).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tvTutorialTextDuty).getVisibility());

        tap(rlTutorial, false);
        assertEquals(View.VISIBLE, home.findViewById(R.id.tvTutorialTextMenu).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.tvTutorialTextDuty).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.tvTutorialDuty).getVisibility());

        // Three more steps reach the notifications step, and one tap past it hides the overlay.
        for (int step = 0; step < 3; step++) {
            tap(rlTutorial, true);
        }
        assertEquals(View.VISIBLE, home.findViewById(R.id.tvTutorialTextNotifications).getVisibility());
        tap(rlTutorial, true);
        assertEquals(View.GONE, rlTutorial.getVisibility());
    }

    /**
     * Lifts a finger on the right or left half of the overlay and lets the step's animations run.
     */
    private static void tap(View overlay, boolean right) {
        // idleFor advances the paused looper's clock, so the previous step's delayed work and
        // animations finish before the next tap.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // Width minus one is the right edge; Math.max keeps x at least 1 for an overlay not yet
        // laid out, and left taps use 0.
        float x = right ? Math.max(overlay.getWidth() - 1, 1) : 0;
        // A single ACTION_UP at y 10, with down and event times 0 and no meta state, is the whole
        // tap.
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void menuPageOpensTheFleetsWebPage() throws Exception {
        HomeActivity home = openHome().get();
        home.findViewById(R.id.rlMenu).performClick();
        ViewGroup llMenuOptions = home.findViewById(R.id.llMenuOptions);
        TextView help = (TextView) llMenuOptions.getChildAt(0);
        // The first entry of the dynamic menu list is expected to be the Help page.
        assertEquals("Help", help.getText().toString());

        help.performClick();
        Intent intent = next(home);
        assertEquals(DynamicSideMenuWebView.class.getName(), intent.getComponent().getClassName());
        DynamicSideMenuWebView page = start(DynamicSideMenuWebView.class, intent);
        assertEquals("Help", text(page, R.id.tvLabel));
        // The page must load the backend's files/help.html, read from the shadow WebView's last
        // loaded URL.
        assertEquals(backend.url() + "files/help.html", shadowOf((WebView) page.findViewById(R.id.webViewInvoice)).getLastLoadedUrl());
        page.findViewById(R.id.rlCloseMenu).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void menuOpensEachScreenAndProfileReturnsTheAgent() throws Exception {
        HomeActivity home = openHome().get();
        // Parallel arrays: the i-th menu item must open the i-th screen.
        int[] items = {R.id.tvMenuProfile, R.id.tvMenuSettings, R.id.tvMenuChangePassword, R.id.tvMenuEarnings, R.id.tvMenuCreateTask};
        Class<?>[] screens = {ProfileActivity.class, SettingsActivity.class, ChangePasswordActivity.class, EarningsActivity.class, CreateTaskActivity.class};
        for (int i = 0; i < items.length; i++) {
            home.findViewById(R.id.rlMenu).performClick();
            home.findViewById(items[i]).performClick();
            assertEquals(View.GONE, home.findViewById(R.id.rlMenuPanel).getVisibility());
            // peek leaves the intent queued for the branch below to take.
            assertEquals(screens[i].getName(), shadowOf(home).peekNextStartedActivity().getComponent().getClassName());
            if (i == 0) {
                // Profile is opened for a result. The name is changed on the server, and a fresh
                // signed-in intent comes back as the result, which the menu header must show.
                ShadowActivity.IntentForResult profile = shadowOf(home).getNextStartedActivityForResult();
                backend.agent(AGENT).addProperty("name", "Alex Renamed");
                shadowOf(home).receiveResult(profile.intent, HomeActivity.RESULT_OK, signedIn(AGENT));
                assertEquals("Alex Renamed", text(home, R.id.tvMenuName));
            } else {
                // Other screens' intents are taken off the queue, so the next pass peeks at its
                // own.
                shadowOf(home).getNextStartedActivity();
            }
        }
    }
}
