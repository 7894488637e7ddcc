/*
 * Base for the Robolectric tests. Before each test it resets static state and starts a fresh
 * backend. Its helpers let subclasses sign in over the REST client, open activities with the
 * intents the app would pass, answer activity results and file picks, deliver pushes, read screen
 * and dialog text, and wait on the main looper. The helpers' own REST calls block until the reply
 * comes, but the screens' requests reply on the main looper, so UI checks go through waitFor,
 * which idles the looper and polls until a condition holds. Helpers that take a started intent
 * remove it from the shadow's queue, so each intent can be taken only once.
 */
package com.obvalin;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obvalin.activities.TaskDetailsActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Config;
import com.obvalin.appdata.Dependencies;
import com.obvalin.backend.BackendServer;
import com.obvalin.fcm.MyFirebaseMessagingService;
import com.obvalin.model.FleetInfo;
import com.obvalin.model.LoginData;
import com.obvalin.model.Task;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.RestClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support. Before each test: a fresh AppManager and FileProvider roots (statics outlive a
 * test in this JVM, and each test has its own data folder; a real app starts with none), automatic time on (else every screen asks for it), the backend stand-in
 * started and the app pointed at it. Then: sessions, screens opened as the app opens them, pushes,
 * what is on screen, and waiting for replies, which come back on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * signIn uses PASSWORD for every agent it signs in.
     */
    protected static final String AGENT = "agent@obvalin.test", PASSWORD = "secret123";
    protected Application app;
    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        // Reflection because the field is private; if the name no longer matches, getDeclaredField
        // throws NoSuchFieldException and every test fails in setup.
        Field appManager = AppManager.class.getDeclaredField("appManager");
        appManager.setAccessible(true);
        appManager.set(null, null);
        // sCache holds FileProvider's parsed path roots per authority; clearing it makes the next
        // lookup build them for this test's data folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        backend = BackendServer.start();
        // The server URL is only known once the backend has started, and it is set before any
        // screen or signIn makes a request.
        Config.setServerUrl(app, backend.url());
    }

    @After
    public void stopBackend() {
        // @After runs even when a test fails, so each test's backend is stopped before the next
        // one starts its own.
        backend.stop();
    }

    /**
     * Signs the agent in through the server and stores the session as the sign-in screen does
     * (login data, access token, fleet id); returns the agent's FleetInfo.
     */
    protected FleetInfo signIn(String email) throws Exception {
        // execute() blocks on the test thread, so the session is stored before signIn returns.
        CommonResponse response = RestClient.getApiInterface(app).fleetLogin(new CommonParams.Builder()
                .add("email", email).add("password", PASSWORD).build().getMap()).execute().body();
        LoginData loginData = response.toResponseModel(LoginData.class);
        // Only the first FleetInfo is used; an empty list throws.
        FleetInfo fleetInfo = loginData.getFleetInfo().get(0);
        Dependencies.saveLoginData(app, loginData);
        Dependencies.saveAccessToken(app, fleetInfo.getAccess_token());
        Dependencies.saveFleetId(app, fleetInfo.getFleet_id());
        return fleetInfo;
    }

    /**
     * The launcher without a stored session (as after logging out), with the form filled in and
     * sent.
     */
    protected LauncherActivity signInWithForm(String email, String password) {
        // The token is blanked before the launcher is created, so it starts without a session.
        Dependencies.saveAccessToken(app, "");
        LauncherActivity launcher = start(LauncherActivity.class, null);
        ((TextView) launcher.findViewById(R.id.etEmail)).setText(email);
        ((TextView) launcher.findViewById(R.id.etPassword)).setText(password);
        launcher.findViewById(R.id.btnSignIn).performClick();
        return launcher;
    }

    /**
     * Signs the agent in; an intent with its FleetInfo, as sign-in and Home's menu hand it on.
     */
    protected Intent signedIn(String email) throws Exception {
        return new Intent().putExtra(FleetInfo.class.getName(), signIn(email));
    }

    /**
     * An intent with the server's task (for the stored session) under Task.class.getName(), as
     * the task lists hand it on.
     */
    protected Intent withTask(String jobId) throws Exception {
        // Needs the stored access token, so signIn must run first. The server answers with an
        // array, and its first task is taken.
        Task task = RestClient.getApiInterface(app).viewTaskViaId(new CommonParams.Builder().add("access_token", Dependencies.getAccessToken(app))
                .add("job_id", jobId).build().getMap()).execute().body().toResponseModel(Task[].class)[0];
        return new Intent().putExtra(Task.class.getName(), task);
    }

    protected ActivityController<HomeActivity> openHome() throws Exception {
        // Returns the controller rather than the activity, so tests can drive later lifecycle
        // steps themselves.
        return Robolectric.buildActivity(HomeActivity.class, signedIn(AGENT)).setup();
    }

    /**
     * Signs the agent in and opens the task's details as the home list does.
     */
    protected TaskDetailsActivity openTask(String jobId) throws Exception {
        signIn(AGENT);
        return start(TaskDetailsActivity.class, withTask(jobId));
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start, resume and visible, so its views are
        // ready on return.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Starts the screen the caller opened for a result, once the request code is checked.
     */
    protected static <T extends Activity> T startForResult(Activity caller, int requestCode, Class<T> screen) {
        // Takes the caller's next for-result start off the queue; with none pending, the null
        // fails the test with a NullPointerException.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return start(screen, started.intent);
    }

    /**
     * Waits until the activity starts another one and returns its intent.
     */
    protected static Intent next(Activity activity) {
        // peek leaves the intent queued while waiting, and get then removes it, so a second call
        // waits for a later start.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Hands the result the screen set back to the activity that started it for a result.
     */
    protected static void returnResult(Activity caller, Activity screen) {
        // The screen's own starting intent is passed back so Robolectric can match it to the
        // caller's request code.
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * Answers the screen's pending request for a file (gallery or documents) with the file;
     * returns the request code.
     */
    protected static int pick(Activity screen, Path file) {
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // The file comes back as a file: Uri in the result data, with RESULT_OK.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file.toFile())));
        return request.requestCode;
    }

    /**
     * Delivers a push as Firebase does: the AppNotification JSON under "message", on a worker
     * thread; then runs what it handed to the main thread.
     */
    protected static void push(String json) throws InterruptedException {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The payload map has the single key "message". Joining the thread ensures the service's
        // off-main work is done before the looper runs what it posted.
        Thread thread = new Thread(() -> service.onMessageReceived(new RemoteMessage(Collections.singletonMap("message", json))));
        thread.start();
        thread.join();
        shadowOf(getMainLooper()).idle();
    }

    protected int status(String jobId) {
        // Reads the status from the backend's copy of the task, not from any screen.
        return backend.task(jobId).get("job_status").getAsInt();
    }

    /**
     * The custom field of the task as the server stores it.
     */
    protected JsonObject field(String jobId, String label) {
        // The first custom field with a matching label is returned; a missing label fails with the
        // label as the message.
        for (JsonElement field : backend.task(jobId).getAsJsonObject("fields").getAsJsonArray("custom_field")) {
            if (field.getAsJsonObject().get("label").getAsString().equals(label)) return field.getAsJsonObject();
        }
        throw new AssertionError(label);
    }

    /**
     * The text of the text view with the id, or null when there is none.
     */
    protected static String text(View root, int id) {
        TextView view = root.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String texts(Activity activity) {
        return StartApp.texts(activity.getWindow().getDecorView()).toString();
    }

    /**
     * The texts of the latest dialog while it shows, else "".
     */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none, so a wait on its text ends only while it shows.
        return dialog == null || !dialog.isShowing() ? "" : StartApp.texts(dialog.getWindow().getDecorView()).toString();
    }

    /**
     * The view of the latest dialog, once that dialog shows it.
     */
    protected static View dialogView(int id) {
        // All conditions are re-read on each pass, since a newer dialog can replace the latest one
        // between polls.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /**
     * The row of the list at the position, once the list has laid it out.
     */
    protected static View row(RecyclerView list, int position) {
        waitFor(() -> {
            // Layout is forced on every pass at a fixed 1080x1920 size, so rows for newly arrived
            // data get bound before the check. A position beyond the laid-out space never appears
            // and the wait times out.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static int count(RecyclerView list) {
        // A list that has no adapter yet counts as 0 rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * Runs the main looper until the condition holds; fails after 10 s.
     */
    protected static void waitFor(BooleanSupplier condition) {
        // The condition is checked right after each idle, so it sees whatever queued replies did.
        // The 20 ms sleep gives the backend's threads time to answer between passes.
        long wallEnd = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked only after the condition has had one more look, so a
            // condition met at the last moment still passes.
            assertTrue("timed out waiting", System.currentTimeMillis() < wallEnd);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
