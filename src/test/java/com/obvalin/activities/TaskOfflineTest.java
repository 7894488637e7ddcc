package com.obvalin.activities;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obvalin.R;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Offline work (J33): with caching on and no network, barcode, table and checklist changes are
 * kept on the device and sent once the screen is back online; a status change that finds no server
 * is sent again.
 */
public class TaskOfflineTest extends TaskTestBase {

    @Test
    public void changesMadeOfflineAreSentOnceOnline() throws Exception {
        AppManager.getInstance().setCaching(app, true);
        TaskDetailsActivity activity = open("101");
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        ViewGroup barcodes = activity.findViewById(R.id.llBarcodes);
        barcodes.getChildAt(0).findViewById(R.id.rlSaveDelete).performClick();
        activity.findViewById(R.id.tvAddBarcode).performClick();
        View row = barcodes.getChildAt(0);
        ((EditText) row.findViewById(R.id.etCustomFieldValue)).setText("7770001112223");
        row.findViewById(R.id.rlSaveDelete).performClick();

        ((ViewGroup) activity.findViewById(R.id.llCustomFields)).getChildAt(1).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        SubTaskActivity table = Robolectric.buildActivity(SubTaskActivity.class, started.intent).setup().get();
        table.findViewById(R.id.rlEdit).performClick();
        shadowOf(getMainLooper()).idle();
        ViewGroup cells = (ViewGroup) ((RecyclerView) table.findViewById(R.id.rvCheckList)).getChildAt(0);
        ((EditText) cells.getChildAt(4).findViewById(R.id.tvTableValue)).setText("1");
        table.findViewById(R.id.rlSave).performClick();
        table.onBackPressed();
        returnResult(activity, started, table);

        activity.findViewById(R.id.rlCheckList).performClick();
        started = shadowOf(activity).getNextStartedActivityForResult();
        CheckListActivity checkList = Robolectric.buildActivity(CheckListActivity.class, started.intent).setup().get();
        ((RecyclerView) checkList.findViewById(R.id.rvCheckList)).getChildAt(0).findViewById(R.id.cbCheckListItem).performClick();
        checkList.onBackPressed();
        returnResult(activity, started, checkList);
        shadowOf(getMainLooper()).idle();
        String stored = backend.task("101").toString();
        assertTrue(stored.contains("4006381333931"));
        assertFalse(stored.contains("7770001112223"));
        assertTrue(field("101", "safety_checklist").get("fleet_data").getAsString().isEmpty());
        assertTrue(field("101", "stops").get("fleet_data").getAsString().isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        controller.pause().resume();
        waitFor(() -> backend.task("101").toString().contains("7770001112223"));
        waitFor(() -> !backend.task("101").toString().contains("4006381333931"));
        assertTrue(field("101", "safety_checklist").get("fleet_data").getAsString().contains("\"check\":\"true\""));
        assertTrue(field("101", "stops").get("fleet_data").getAsString().contains("{\"val\":\"1\",\"head\":\"Done\"}"));
        assertEquals(2, backend.task("101").getAsJsonArray("task_history").size());
    }

    @Test
    public void aStatusChangeThatFindsNoServerIsSentAgainLater() throws Exception {
        AppManager.getInstance().setCaching(app, true);
        TaskDetailsActivity activity = open("102");
        Config.setServerUrl(app, "http://localhost:1/");
        activity.findViewById(R.id.btnPositiveStatus).performClick();
        waitFor(() -> activity.findViewById(R.id.btnPositiveStatus).isEnabled());
        assertEquals(5, backend.task("102").get("job_status").getAsInt());

        Config.setServerUrl(app, backend.url());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> "Started".equals(text(activity, R.id.tvStatus)));
        assertEquals(1, backend.task("102").get("job_status").getAsInt());
    }
}
