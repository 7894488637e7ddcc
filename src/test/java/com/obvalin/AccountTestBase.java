package com.obvalin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.obvalin.appdata.Dependencies;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the account tests share: automatic time on (else every screen asks for it), screens started
 * as the app starts them, their texts, the latest dialog, the next started screen.
 */
public abstract class AccountTestBase extends AppTestBase {

    @Before
    public void automaticTime() {
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * The launcher without a stored session (as after logging out), with the form filled in and
     * sent.
     */
    static LauncherActivity signInWithForm(String email, String password) {
        Dependencies.saveAccessToken(RuntimeEnvironment.getApplication(), "");
        LauncherActivity launcher = start(LauncherActivity.class, null);
        ((TextView) launcher.findViewById(R.id.etEmail)).setText(email);
        ((TextView) launcher.findViewById(R.id.etPassword)).setText(password);
        launcher.findViewById(R.id.btnSignIn).performClick();
        return launcher;
    }

    static String texts(Activity activity) {
        return StartApp.texts(activity.getWindow().getDecorView()).toString();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String dialogText() {
        Dialog dialog = dialog();
        return dialog == null || !dialog.isShowing() ? "" : StartApp.texts(dialog.getWindow().getDecorView()).toString();
    }

    /**
     * Waits until the activity starts another one and returns its intent.
     */
    static Intent next(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
