/*
 * Robolectric journeys through the account screens, driven by real clicks against the test backend
 * started in AppTestBase. Each test opens a screen the way the app does: a link click on the
 * launcher queues the intent, which next picks up and start uses to build the screen. The tests
 * fill the form, then check both the field errors shown on screen and what the backend stored.
 * Server replies arrive on the main looper, so results are awaited with waitFor and dialogView
 * rather than read right after a click.
 */
package com.obvalin;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.obvalin.activities.ForgotPasswordActivity;
import com.obvalin.activities.OTPActivity;
import com.obvalin.activities.SignUpActivity;
import com.obvalin.model.FleetInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J3 forgot password and J4 sign-up from the sign-in screen's links, J7 change password.
 */
public class AccountScreensTest extends AppTestBase {

    /**
     * J3: an invalid e-mail marks the field; a known one asks the server for the reset link and
     * the screen closes after its message.
     */
    @Test
    public void forgotPasswordSendsTheReset() {
        LauncherActivity launcher = start(LauncherActivity.class, null);
        launcher.findViewById(R.id.tvForgotPassword).performClick();
        // next waits for the intent the link click queued, so the screen opens with whatever
        // extras the launcher put in.
        ForgotPasswordActivity screen = start(ForgotPasswordActivity.class, next(launcher));
        EditText etEmail = screen.findViewById(R.id.etEmail);
        // Without an @ the e-mail check fails before any request is sent, and the field shows the
        // localised error text.
        etEmail.setText("agent.obvalin.test");
        screen.findViewById(R.id.btnSubmit).performClick();
        assertEquals(app.getString(R.string.please_enter_valid_email_text), etEmail.getError());

        etEmail.setText(AGENT);
        screen.findViewById(R.id.btnSubmit).performClick();
        // The confirmation shows in a dialog only after the server has replied, and the backend
        // records the request as reset_requested.
        waitFor(() -> dialogText().contains("A link to reset your password was sent to " + AGENT));
        assertTrue(backend.agent(AGENT).get("reset_requested").getAsBoolean());
        // The screen closes only once the dialog's OK is pressed, not when the reply arrives.
        dialogView(R.id.btnOk).performClick();
        assertTrue(screen.isFinishing());
    }

    /**
     * J4: the form is checked, the dial code comes from the country picker, the photo taken goes to
     * the server with the form, the device token is fetched, and the new account goes on to the
     * code entry; without a photo too.
     */
    @Test
    public void signUpCreatesTheAccount() throws Exception {
        LauncherActivity launcher = start(LauncherActivity.class, null);
        launcher.findViewById(R.id.tvSignUp).performClick();
        SignUpActivity screen = start(SignUpActivity.class, next(launcher));
        // The confirmation differs from the password in its last character, so the first submit
        // stops at the mismatch check.
        String[] values = {"Nina New", "nina@obvalin.test", "5550104", "secret123", "secret124"};
        int[] fields = {R.id.metName, R.id.metEmail, R.id.metPhone, R.id.metPassword, R.id.metConfirmPassword};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) screen.findViewById(fields[i])).setText(values[i]);
        }
        screen.findViewById(R.id.btnSignUp).performClick();
        assertEquals(app.getString(R.string.password_not_match), ((EditText) screen.findViewById(R.id.metConfirmPassword)).getError());

        screen.findViewById(R.id.rlCountryCode).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The country is found by its label, so the test does not depend on the list's order.
        shadowOf(picker).clickOnItem(Arrays.asList(shadowOf(picker).getItems()).indexOf("Germany (+49)"));
        assertEquals("+49", text(screen, R.id.tvCountryCode));

        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        screen.findViewById(R.id.profileRl).performClick();
        // The picked image is placed where the screen expects it before the result is delivered;
        // pick then reports the request code the screen used.
        Path photo = Files.copy(backend.files().resolve("parcel.png"), screen.getFilesDir().toPath().resolve("images/picked_image.jpg"));
        assertEquals(301, pick(screen, photo));
        // Drops the intents queued so far, so next below sees only the navigation that sign-up
        // triggers.
        shadowOf(screen).clearNextStartedActivities();

        ((EditText) screen.findViewById(R.id.metConfirmPassword)).setText("secret123");
        screen.findViewById(R.id.btnSignUp).performClick();
        Intent otp = next(screen);
        assertEquals(OTPActivity.class.getName(), otp.getComponent().getClassName());
        assertEquals(2, otp.<FleetInfo>getParcelableExtra(FleetInfo.class.getName()).getRegistration_status());
        assertEquals("+49", backend.agent("nina@obvalin.test").get("country_code").getAsString());
        // The uploaded photo is stored by the backend and referenced under its files/ URL.
        assertTrue(backend.agent("nina@obvalin.test").get("fleet_image").getAsString().startsWith(backend.url() + "files/"));

        // A fresh screen with another e-mail and a matching confirmation checks that sign-up also
        // succeeds with no photo.
        SignUpActivity noPhoto = start(SignUpActivity.class, null);
        values[1] = "noah@obvalin.test";
        values[4] = "secret123";
        for (int i = 0; i < fields.length; i++) {
            ((EditText) noPhoto.findViewById(fields[i])).setText(values[i]);
        }
        noPhoto.findViewById(R.id.btnSignUp).performClick();
        assertEquals(OTPActivity.class.getName(), next(noPhoto).getComponent().getClassName());
        // With no photo the field is absent altogether, not empty.
        assertFalse(backend.agent("noah@obvalin.test").has("fleet_image"));
    }

    /**
     * J7: the back control works (it named a drawable and threw on open); the new password is
     * stored by the server and the screen closes after its message.
     */
    @Test
    public void changePassword() throws Exception {
        // signIn stores the session that the screen's request reads.
        signIn(AGENT);
        // This first instance only checks that the back control closes the screen.
        ChangePasswordActivity back = start(ChangePasswordActivity.class, null);
        back.findViewById(R.id.rlBack).performClick();
        assertTrue(back.isFinishing());

        ChangePasswordActivity screen = start(ChangePasswordActivity.class, null);
        ((EditText) screen.findViewById(R.id.et_current_password)).setText(PASSWORD);
        ((EditText) screen.findViewById(R.id.et_new_password)).setText("secret456");
        ((EditText) screen.findViewById(R.id.et_confirm_password)).setText("secret456");
        screen.findViewById(R.id.rlSave).performClick();
        waitFor(() -> dialogText().contains("Your password was changed"));
        // The server's stored password must now equal the new one.
        assertEquals("secret456", backend.agent(AGENT).get("password").getAsString());
        dialogView(R.id.btnOk).performClick();
        assertTrue(screen.isFinishing());
    }
}
