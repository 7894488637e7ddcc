/*
 * Drives the profile screen started with a signed-in agent's intent. The tests edit fields, pick a
 * photo and log out, then check the backend agent record, the stored session and the result handed
 * back. The team choices come from a server call, so the spinner is waited for before editing.
 * That same call is the one that meets the removed token in the expiry test.
 */
package com.obvalin;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.obvalin.activities.ProfileActivity;
import com.obvalin.appdata.Dependencies;
import com.obvalin.model.FleetInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J8 profile and J9 logout, opened as Home's menu opens the profile (with the FleetInfo).
 */
public class ProfileTest extends AppTestBase {

    /**
     * J8: name, phone and team edited and saved by the server, a new picture uploaded, and back
     * hands the updated FleetInfo to the caller.
     */
    @Test
    public void profileEditsAndUploads() throws Exception {
        ProfileActivity profile = start(ProfileActivity.class, signedIn(AGENT));
        assertEquals("Alex Agent", text(profile, R.id.metName));
        Spinner spnTeams = profile.findViewById(R.id.spnTeams);
        // The team spinner gets its adapter only once the team list has arrived.
        waitFor(() -> spnTeams.getAdapter() != null);

        // Edit mode has to be on before the fields and the team can change.
        profile.findViewById(R.id.llEdit).performClick();
        ((EditText) profile.findViewById(R.id.metName)).setText("Alex Smith");
        ((EditText) profile.findViewById(R.id.metPhone)).setText("+1 555 0199");
        spnTeams.setSelection(1);
        // Idling lets the spinner's selection callback run before the save.
        shadowOf(Looper.getMainLooper()).idle();
        profile.findViewById(R.id.btnDoneEditing).performClick();
        // The done button hides once the server has saved the edit.
        waitFor(() -> profile.findViewById(R.id.btnDoneEditing).getVisibility() == View.GONE);
        assertEquals("Alex Smith", backend.agent(AGENT).get("name").getAsString());
        // The phone reaches the backend with the plus and spaces removed.
        assertEquals("15550199", backend.agent(AGENT).get("phone").getAsString());
        // Spinner position 1 is South in the backend's team list.
        assertEquals("South", backend.agent(AGENT).get("team").getAsString());

        profile.findViewById(R.id.profileRl).performClick();
        // Item 1 of the picture chooser is the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        pick(profile, backend.files().resolve("parcel.png"));
        waitFor(() -> profile.findViewById(R.id.loading_spinner).getVisibility() == View.GONE);
        String image = backend.agent(AGENT).get("fleet_image").getAsString();
        // The stored image is a new server path, not the picked file's, and the result check below
        // compares against it.
        assertFalse(image.endsWith("/files/parcel.png"));

        profile.findViewById(R.id.rlBack).performClick();
        assertTrue(profile.isFinishing());
        // The result carries the edited FleetInfo under its class name, with the saved name and
        // the new image.
        FleetInfo result = shadowOf(profile).getResultIntent().getParcelableExtra(FleetInfo.class.getName());
        assertEquals("Alex Smith", result.getName());
        assertEquals(image, result.getFleet_image());
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
    }

    /**
     * J9: a confirmed logout ends the session on the server and here and restarts the launcher,
     * which shows the form.
     */
    @Test
    public void logoutReturnsToTheLauncher() throws Exception {
        ProfileActivity profile = start(ProfileActivity.class, signedIn(AGENT));
        profile.findViewById(R.id.tvLogout).performClick();
        // Logout goes ahead only after the dialog's positive button.
        dialogView(R.id.btnPositive).performClick();
        Intent intent = next(profile);
        assertEquals(LauncherActivity.class.getName(), intent.getComponent().getClassName());
        // The launcher is restarted with manual_logout set, and started with this intent it shows
        // the form.
        assertTrue(intent.getBooleanExtra("manual_logout", false));
        // The session is gone on both sides: removed from the backend agent and cleared locally.
        assertFalse(backend.agent(AGENT).has("access_token"));
        assertEquals("", Dependencies.getAccessToken(app));
        LauncherActivity launcher = start(LauncherActivity.class, intent);
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.llForm).getVisibility());
    }

    /**
     * J9: a call with a token the server no longer accepts (here the profile's team list) asks to
     * sign in again, then restarts the launcher.
     */
    @Test
    public void expiredTokenAsksToSignInAgain() throws Exception {
        Intent intent = signedIn(AGENT);
        // The token is removed after the intent is built, so the app still holds a token that the
        // server now refuses.
        backend.agent(AGENT).remove("access_token");
        ProfileActivity profile = start(ProfileActivity.class, intent);
        waitFor(() -> dialogText().contains(app.getString(R.string.please_re_login_session_expired)));
        dialogView(R.id.btnOk).performClick();
        assertEquals(LauncherActivity.class.getName(), next(profile).getComponent().getClassName());
        // The profile finishes as it restarts the launcher.
        assertTrue(profile.isFinishing());
    }
}
