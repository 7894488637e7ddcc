/*
 * Drives the launcher through the backend fixture. Each test starts it, fills the sign-in form or
 * feeds answers straight to the parser, then checks which screen opens next, what Dependencies
 * stores and which dialogs appear. Tests change the shared backend state before acting, such as
 * removing a token, editing a task or adding a popup, so the order of those edits and the starts
 * matters. Server replies arrive asynchronously, so dialogs and texts are waited for with waitFor
 * before they are clicked or read.
 */
package com.obvalin;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.obvalin.activities.OTPActivity;
import com.obvalin.activities.TaxiNewActivity;
import com.obvalin.activities.VerificationActivity;
import com.obvalin.appdata.Dependencies;
import com.obvalin.appdata.LoginDataParser;
import com.obvalin.model.FleetInfo;
import com.obvalin.model.LoginData;
import com.obvalin.model.Task;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J1 start and J2 sign-in through the launcher, with the update popups and the login errors.
 */
public class LauncherActivityTest extends AppTestBase {

    /**
     * J1: after a sign-in, the next start signs in with the stored session, the form hidden; once
     * the server ends that session, a start asks to sign in again and shows the form with the
     * last e-mail.
     */
    @Test
    public void startSignsInWithTheStoredSessionOrShowsTheForm() {
        // The started screen is discarded; this sign-in only leaves a stored session behind for
        // the start below.
        next(signInWithForm(AGENT, PASSWORD));
        LauncherActivity launcher = start(LauncherActivity.class, null);
        // A hidden form is how the test tells a stored-session start from a fresh one: the
        // launcher goes on to Home without any input.
        assertEquals(View.GONE, launcher.findViewById(R.id.llForm).getVisibility());
        Intent home = next(launcher);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Home receives the agent's FleetInfo as a Parcelable extra keyed by the class name.
        assertEquals(AGENT, home.<FleetInfo>getParcelableExtra(FleetInfo.class.getName()).getEmail());

        // Removing the token on the backend makes the server refuse the session the app still
        // holds locally, which brings up the session-expired dialog.
        backend.agent(AGENT).remove("access_token");
        LauncherActivity refused = start(LauncherActivity.class, null);
        waitFor(() -> dialogText().contains(app.getString(R.string.please_re_login_session_expired)));
        // The form is checked only after the dialog is dismissed with its OK button.
        dialogView(R.id.btnOk).performClick();
        assertEquals(View.VISIBLE, refused.findViewById(R.id.llForm).getVisibility());
        assertEquals(AGENT, text(refused, R.id.etEmail));
        // After the refusal the stored token is cleared and no screen is started.
        assertEquals("", Dependencies.getAccessToken(app));
        assertNull(shadowOf(refused).getNextStartedActivity());
    }

    /**
     * J2: empty fields are marked and nothing is sent, a wrong password shows the server's message
     * and stays, the right one saves the session and opens Home with the agent.
     */
    @Test
    public void signInWithEmailAndPassword() {
        LauncherActivity launcher = signInWithForm("", "");
        // Both fields are checked, so validation must mark every empty field rather than stopping
        // at the first one.
        assertEquals(app.getString(R.string.required), ((TextView) launcher.findViewById(R.id.etEmail)).getError());
        assertEquals(app.getString(R.string.required), ((TextView) launcher.findViewById(R.id.etPassword)).getError());

        LauncherActivity refused = signInWithForm(AGENT, "wrong");
        // The message is the server's reply text, so the test waits for it to appear among the
        // screen's texts.
        waitFor(() -> texts(refused).contains("Incorrect password"));
        assertNull(shadowOf(refused).getNextStartedActivity());

        LauncherActivity signedIn = signInWithForm(AGENT, PASSWORD);
        Intent home = next(signedIn);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Fleet id 1 comes from the backend's agent record, which shows that the extra is built
        // from the server answer.
        assertEquals("1", home.<FleetInfo>getParcelableExtra(FleetInfo.class.getName()).getFleet_id());
        // The locally stored token must equal the one the backend issued to this agent.
        assertEquals(backend.agent(AGENT).get("access_token").getAsString(), Dependencies.getAccessToken(app));
        // Login data is stored as well, with the agent as the first FleetInfo entry.
        assertEquals(AGENT, Dependencies.getLoginData(app).getFleetInfo().get(0).getEmail());
    }

    /**
     * J2 routing by registration status: 2 to the code entry, 3 to verification, an agent on duty
     * with a taxi ride in progress to the ride.
     */
    @Test
    public void signInOpensTheScreenOfTheRegistrationStatus() {
        // Both agents sign in with the shared password; their backend records carry statuses 2 and
        // 3.
        assertEquals(OTPActivity.class.getName(), next(signInWithForm("otp@obvalin.test", PASSWORD)).getComponent().getClassName());
        assertEquals(VerificationActivity.class.getName(), next(signInWithForm("verify@obvalin.test", PASSWORD)).getComponent().getClassName());

        // Location permissions are granted before this sign-in; the route to the ride is checked
        // only with them in place.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // Task 202 stops being pending and gets job status 1, which makes it the ride that sign-in
        // resumes.
        backend.task("202").remove("pending");
        backend.task("202").addProperty("job_status", 1);
        Intent ride = next(signInWithForm(AGENT, PASSWORD));
        assertEquals(TaxiNewActivity.class.getName(), ride.getComponent().getClassName());
        // The ride screen gets the task as a Parcelable extra keyed by the Task class name.
        assertEquals("202", ride.<Task>getParcelableExtra(Task.class.getName()).getJob_id());
    }

    /**
     * A forced update offers only the update, which opens the app's page; an optional one goes on
     * to Home when declined.
     */
    @Test
    public void updatePopupForcedOrOptional() {
        // A single-quoted JSON template in which %s takes is_force: 1 for the forced case, 0 for
        // the optional one.
        String popup = "{'title': 'New version', 'text': 'Please update', 'app_url': 'https://example.test/app', 'is_force': '%s'}";
        // Putting the popup in the backend state makes the next login answer carry it.
        backend.state().add("popup", JsonParser.parseString(String.format(popup, "1")));
        LauncherActivity launcher = signInWithForm(AGENT, PASSWORD);
        waitFor(() -> dialogText().contains("Please update"));
        assertTrue(dialogText().contains("New version"));
        dialogView(R.id.btnOk).performClick();
        // Accepting a forced update starts an intent whose data is the app_url.
        assertEquals("https://example.test/app", shadowOf(launcher).getNextStartedActivity().getDataString());
        // A forced popup never continues to Home, so no second screen is started.
        assertNull(shadowOf(launcher).getNextStartedActivity());

        // JsonObject.add replaces the earlier popup member, so this sign-in sees only the optional
        // one.
        backend.state().add("popup", JsonParser.parseString(String.format(popup, "0")));
        launcher = signInWithForm(AGENT, PASSWORD);
        waitFor(() -> dialogText().contains("Please update"));
        // Nothing starts while the optional popup is open; Home follows only after the negative
        // button.
        assertNull(shadowOf(launcher).getNextStartedActivity());
        dialogView(R.id.btnNegative).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Answers LoginDataParser cannot use are shown with their code (801 no agent, 802 unreadable,
     * 803 no token) over the form, and nothing opens.
     */
    @Test
    public void loginErrorsShowTheirCode() {
        LauncherActivity launcher = start(LauncherActivity.class, null);
        // Answer i must produce code 801 + i, so the array order has to follow the codes.
        String[] answers = {"{'fleet_info': [null], 'popup': {}}", "{'fleet_info': [], 'popup': {}}", "{'fleet_info': [{'fleet_id': '1'}], 'popup': {}}"};
        for (int i = 0; i < answers.length; i++) {
            // The parser is called directly with the launcher as its context, without the network;
            // Gson reads the single-quoted JSON.
            new LoginDataParser(launcher).parseLoginData(new Gson().fromJson(answers[i], LoginData.class));
            // For i = 0 this gives "(801)"; the code is looked for in parentheses among the
            // screen's texts.
            String code = "(" + (801 + i) + ")";
            // code is a new local on each pass, so the lambda captures that pass's value.
            waitFor(() -> texts(launcher).contains(code));
        }
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.llForm).getVisibility());
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }
}
