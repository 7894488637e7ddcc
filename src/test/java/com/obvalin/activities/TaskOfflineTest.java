/*
 * Checks offline work on task details by changing what the app sees of the network: tests sign in
 * through the form, clear the active network or point the server URL at an unreachable address,
 * make changes, and compare what the backend holds before and after the connection returns.
 * Pending work is sent by pausing and resuming the activity controller, and
 * RealmOperations.isPending reports when nothing is left to send. Table and checklist edits reuse
 * the helpers of TaskFieldsTest.
 */
package com.obvalin.activities;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obvalin.AppTestBase;
import com.obvalin.R;
import com.obvalin.appdata.Config;
import com.obvalin.database.RealmOperations;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Offline work (J33): the agent's sign-in turns caching on; then with no network, barcode, table
 * and checklist changes are kept on the device and sent once the screen is back online; a status
 * change that finds no server is sent again.
 */
public class TaskOfflineTest extends AppTestBase {

    @Test
    public void changesMadeOfflineAreSentOnceOnline() throws Exception {
        // Signing in through the form has to happen before the screen opens; next consumes the
        // activity that sign-in starts.
        next(signInWithForm(AGENT, PASSWORD));
        ActivityController<TaskDetailsActivity> controller = Robolectric.buildActivity(TaskDetailsActivity.class, withTask("101")).setup();
        TaskDetailsActivity activity = controller.get();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The current network is kept so it can be restored later.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        ViewGroup barcodes = activity.findViewById(R.id.llBarcodes);
        // The seeded barcode's button deletes it while offline.
        barcodes.getChildAt(0).findViewById(R.id.rlSaveDelete).performClick();
        activity.findViewById(R.id.tvAddBarcode).performClick();
        // The new barcode row sits at index 0 because the seeded row has just been removed.
        View row = barcodes.getChildAt(0);
        ((EditText) row.findViewById(R.id.etCustomFieldValue)).setText("7770001112223");
        row.findViewById(R.id.rlSaveDelete).performClick();

        // The table helper leaves its screen open, so back and returnResult finish it here; the
        // checklist below is handled the same way.
        SubTaskActivity table = TaskFieldsTest.editTable(activity);
        table.onBackPressed();
        returnResult(activity, table);

        CheckListActivity checkList = TaskFieldsTest.tickHelmet(activity);
        checkList.onBackPressed();
        returnResult(activity, checkList);
        shadowOf(getMainLooper()).idle();
        // Nothing has reached the backend yet: the seeded barcode is still there, the new one is
        // absent, and the table and checklist fields are still empty.
        String stored = backend.task("101").toString();
        assertTrue(stored.contains("4006381333931"));
        assertFalse(stored.contains("7770001112223"));
        assertTrue(field("101", "safety_checklist").get("fleet_data").getAsString().isEmpty());
        assertTrue(field("101", "stops").get("fleet_data").getAsString().isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Restoring the network and then pausing and resuming the screen sends everything that was
        // kept on the device.
        controller.pause().resume();
        waitFor(() -> backend.task("101").toString().contains("7770001112223"));
        // The offline delete of the seeded barcode is sent as well, not only the additions.
        waitFor(() -> !backend.task("101").toString().contains("4006381333931"));
        assertTrue(field("101", "safety_checklist").get("fleet_data").getAsString().contains("\"check\":\"true\""));
        assertTrue(field("101", "stops").get("fleet_data").getAsString().contains("{\"val\":\"1\",\"head\":\"Done\"}"));
        // The replayed changes leave the task's history on the backend at two entries.
        assertEquals(2, backend.task("101").getAsJsonArray("task_history").size());
    }

    @Test
    public void aStatusChangeThatFindsNoServerIsSentAgainLater() throws Exception {
        next(signInWithForm(AGENT, PASSWORD));
        TaskDetailsActivity activity = start(TaskDetailsActivity.class, withTask("102"));
        // Pointing the server URL at localhost:1 leaves the status change with no server to
        // answer.
        Config.setServerUrl(app, "http://localhost:1/");
        activity.findViewById(R.id.btnPositiveStatus).performClick();
        // The button is enabled again once the attempt fails, and the backend still reports status
        // 5 for task 102.
        waitFor(() -> activity.findViewById(R.id.btnPositiveStatus).isEnabled());
        assertEquals(5, status("102"));

        Config.setServerUrl(app, backend.url());
        // Five seconds of looper time, with the URL restored, lets the status change be sent
        // again; the screen then shows Started and the backend reports status 1.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> "Started".equals(text(activity, R.id.tvStatus)));
        assertEquals(1, status("102"));
    }

    @Test
    public void aBarcodeMadeOfflineAndDeletedOnceOnlineIsNeverSent() throws Exception {
        next(signInWithForm(AGENT, PASSWORD));
        ActivityController<TaskDetailsActivity> controller = Robolectric.buildActivity(TaskDetailsActivity.class, withTask("101")).setup();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        controller.get().findViewById(R.id.tvAddBarcode).performClick();
        // With the seeded barcode still present, the new row is at index 1.
        View row = ((ViewGroup) controller.get().findViewById(R.id.llBarcodes)).getChildAt(1);
        ((EditText) row.findViewById(R.id.etCustomFieldValue)).setText("7770001112223");
        row.findViewById(R.id.rlSaveDelete).performClick();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The network is back before this second click, so the barcode saved offline is deleted
        // while online, before the pause and resume send the pending work.
        row.findViewById(R.id.rlSaveDelete).performClick();

        controller.pause().resume();
        waitFor(() -> !RealmOperations.isPending(app));
        // The barcode never reaches the backend, since it was deleted before the pending work was
        // sent.
        assertFalse(backend.task("101").toString().contains("7770001112223"));
    }
}
