/*
 * Drives the task details screen through its checklist, table and barcode fields, then checks both
 * the in-app task model and the field the test backend stores. The two static helpers open the
 * checklist or the table from an opened task and return the child screen still open and edited, so
 * each caller, including the offline tests, presses back and calls returnResult itself. Sends
 * happen asynchronously, so tests poll the backend's fleet_data with waitFor before asserting on
 * it.
 */
package com.obvalin.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.obvalin.AppTestBase;
import com.obvalin.R;
import com.obvalin.model.CustomField;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The checklist, table and barcode fields of task details (J27-J29) against the backend stand-in.
 */
public class TaskFieldsTest extends AppTestBase {

    /**
     * Opens the task's checklist from its details (517) and ticks its first item, Helmet.
     */
    static CheckListActivity tickHelmet(TaskDetailsActivity activity) {
        // The click on the checklist row is what starts the child screen, so it has to come before
        // startForResult, which is handed the expected request code 517.
        activity.findViewById(R.id.rlCheckList).performClick();
        CheckListActivity checkList = startForResult(activity, 517, CheckListActivity.class);
        // getChildAt(0) is the first laid-out row; asserting its text makes sure the click below
        // ticks Helmet and not another item.
        CheckBox helmet = ((RecyclerView) checkList.findViewById(R.id.rvCheckList)).getChildAt(0).findViewById(R.id.cbCheckListItem);
        assertEquals("Helmet", helmet.getText().toString());
        helmet.performClick();
        // The screen is returned still open so the caller chooses when to press back and hand the
        // result to the details screen.
        return checkList;
    }

    /**
     * Opens the task's table (field 1) from its details (521), marks the first row Done and
     * saves.
     */
    static SubTaskActivity editTable(TaskDetailsActivity activity) {
        ((ViewGroup) activity.findViewById(R.id.llCustomFields)).getChildAt(1).performClick();
        // The table's screen is expected under request code 521.
        SubTaskActivity table = startForResult(activity, 521, SubTaskActivity.class);
        // Edit mode rebinds the rows with editable cells, and the rebinding only happens once the
        // main looper is idled.
        table.findViewById(R.id.rlEdit).performClick();
        shadowOf(getMainLooper()).idle();
        // In the first row, child 4 holds the value of the Done column; the 1 typed here is what
        // the backend later stores as {"val":"1","head":"Done"}.
        ViewGroup row = (ViewGroup) ((RecyclerView) table.findViewById(R.id.rvCheckList)).getChildAt(0);
        ((EditText) row.getChildAt(4).findViewById(R.id.tvTableValue)).setText("1");
        // Saving sends the row asynchronously, so callers wait on the backend's fleet_data instead
        // of reading it at once.
        table.findViewById(R.id.rlSave).performClick();
        return table;
    }

    @Test
    public void aTickedChecklistItemIsStoredInTheField() throws Exception {
        TaskDetailsActivity activity = openTask("101");
        CheckListActivity checkList = tickHelmet(activity);
        // The first back press does not close the screen while the tick is still being sent; only
        // once the backend's field holds check true does the second press finish it.
        checkList.onBackPressed();
        assertFalse("leaves while the tick is being sent", checkList.isFinishing());
        waitFor(() -> field("101", "safety_checklist").get("fleet_data").getAsString().contains("\"check\":\"true\""));
        checkList.onBackPressed();
        // returnResult gives the finished checklist's result to the details screen, which updates
        // the task's first custom field.
        returnResult(activity, checkList);
        CustomField stored = activity.getCurrentTask().getFields().getCustom_field().get(0);
        // The tick is kept as a value/check pair in the field's data, and with it the field no
        // longer counts as incomplete.
        assertTrue(stored.getData().contains("{\"value\":\"Helmet\",\"check\":\"true\"}"));
        assertFalse(stored.isInComplete());
    }

    @Test
    public void anEditedTableCellIsSavedToTheServer() throws Exception {
        TaskDetailsActivity activity = openTask("101");
        SubTaskActivity table = editTable(activity);
        waitFor(() -> field("101", "stops").get("fleet_data").getAsString().contains("{\"val\":\"1\",\"head\":\"Done\"}"));
        ViewGroup row = (ViewGroup) ((RecyclerView) table.findViewById(R.id.rvCheckList)).getChildAt(0);
        // Cell 1 of a table row is a phone cell: clicking it starts an activity whose data is a
        // tel: URI.
        row.getChildAt(1).performClick();
        assertEquals("tel:+15550120", shadowOf(table).getNextStartedActivity().getData().toString());

        table.onBackPressed();
        // After the back press the table's result reaches the details screen, so the task's second
        // custom field carries the new cell value.
        returnResult(activity, table);
        assertTrue(activity.getCurrentTask().getFields().getCustom_field().get(1).getFleet_data().contains("\"val\":\"1\""));
    }

    @Test
    public void aCancelledTableEditIsNotSavedLater() throws Exception {
        // editTable has already saved the value 1; the steps below edit again, type 0, cancel,
        // then edit and save with nothing typed.
        SubTaskActivity table = editTable(openTask("101"));
        RecyclerView rows = table.findViewById(R.id.rvCheckList);
        table.findViewById(R.id.rlEdit).performClick();
        shadowOf(getMainLooper()).idle();
        ((EditText) ((ViewGroup) rows.getChildAt(0)).getChildAt(4).findViewById(R.id.tvTableValue)).setText("0");
        // Cancel has to drop the 0 typed above, so the later save with no changes leaves the cell
        // showing 1.
        table.findViewById(R.id.rlCancel).performClick();
        table.findViewById(R.id.rlEdit).performClick();
        table.findViewById(R.id.rlSave).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("1", text(((ViewGroup) rows.getChildAt(0)).getChildAt(4), R.id.tvTableValue));
    }

    @Test
    public void aScannedBarcodeIsSavedAndCanBeDeleted() throws Exception {
        TaskDetailsActivity activity = openTask("101");
        ViewGroup barcodes = activity.findViewById(R.id.llBarcodes);
        // Task 101 starts with one saved barcode, shown in the first row of llBarcodes.
        assertEquals("4006381333931", text(barcodes.getChildAt(0), R.id.etCustomFieldValue));
        activity.findViewById(R.id.tvAddBarcode).performClick();
        View row = barcodes.getChildAt(1);
        // On the new, empty row the save/delete button starts the scanner for a result with
        // request code 523 instead of saving.
        row.findViewById(R.id.rlSaveDelete).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(523, scan.requestCode);
        // The scanner's answer comes back in the SCAN_RESULT extra, which fills and saves the new
        // row.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "5012345678900"));
        // The save is taken as processed once the task's history has grown to three entries.
        waitFor(() -> activity.getCurrentTask().getTask_history().size() == 3);
        assertTrue(backend.task("101").toString().contains("5012345678900"));
        // A saved row's value field is disabled, and its same button now deletes it.
        assertFalse(row.findViewById(R.id.etCustomFieldValue).isEnabled());

        row.findViewById(R.id.rlSaveDelete).performClick();
        // Deleting removes the row on screen at once, leaving only the seeded barcode, while the
        // backend drops the value later.
        assertEquals(1, barcodes.getChildCount());
        waitFor(() -> !backend.task("101").toString().contains("5012345678900"));
    }

    @Test
    public void anEditableLocationCellKeepsItsPlaceWhenTheRowIsSaved() throws Exception {
        // The third header of the backend's table is made editable before the screen opens, so
        // saving a row must keep that column's location value, checked below by its latitude.
        field("101", "stops").getAsJsonObject("data").getAsJsonArray("head").get(2).getAsJsonObject().addProperty("editable", true);
        editTable(openTask("101"));
        waitFor(() -> field("101", "stops").get("fleet_data").getAsString().contains("{\"val\":\"1\",\"head\":\"Done\"}"));
        assertTrue(field("101", "stops").get("fleet_data").getAsString().contains("\"lat\":40.7128"));
    }

    @Test
    public void aMandatoryTableWithAShortRowIsIncomplete() throws Exception {
        // Dropping the fifth cell of the first body row leaves that row shorter than the header,
        // and that alone makes the table field incomplete when the task loads.
        field("101", "stops").getAsJsonObject("data").getAsJsonArray("body").get(0).getAsJsonArray().remove(4);
        TaskDetailsActivity activity = openTask("101");
        assertTrue(activity.getCurrentTask().getFields().getCustom_field().get(1).isInComplete());
    }
}
