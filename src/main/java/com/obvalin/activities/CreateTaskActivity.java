/*
 * Builds a list of legs locally and sends them only on submit; nothing reaches the server before
 * that, and leaving the screen drops the list. Besides the views, the form's state is two fields:
 * selectedLatLng from the map picker and editedLeg from a tapped row. clearForm resets both after
 * every save, so each save either appends or replaces exactly one leg. The legs list is owned here
 * and shared with CreatedTasksListAdapter, which is told to redraw after each change. A successful
 * submit sends a local refresh_data broadcast before the screen exits.
 */
package com.obvalin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.obvalin.R;
import com.obvalin.activities.addNewTask.GetAddress;
import com.obvalin.adapter.CreatedTasksListAdapter;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.model.TaskCreated;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.DateUtils;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

import java.util.ArrayList;

/**
 * Composes a new task of one or more legs, opened from the home menu. Each leg is a pick-up or a
 * delivery with a name, a phone, a time and an address picked on the map (GetAddress); saved legs
 * are listed by CreatedTasksListAdapter, and tapping one loads it back into the form, where saving
 * replaces it. Submit sends all legs to the server as one task, asks the task list to reload and
 * goes back.
 */
public class CreateTaskActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the map address picker; onActivityResult reacts only to it.
     */
    private static final int REQUEST_ADDRESS = 538;
    /**
     * Ids are kept as constant fields for the switch in onClick; onCreate attaches the listener
     * through the same R.id values.
     */
    private final int iBack = R.id.rlBack, iAddress = R.id.tvAddress, iSaveLeg = R.id.btnSaveLeg, iSubmit = R.id.tvSubmit;
    /**
     * The same list object the adapter shows. It is changed in place and never replaced, so
     * notifyDataSetChanged is enough.
     */
    private final ArrayList<TaskCreated> legs = new ArrayList<>();
    private CreatedTasksListAdapter createdTasksListAdapter;
    private RadioGroup rgTaskType;
    private EditText etName, etPhone, etDate;
    private TextView tvAddress;
    private Button btnSaveLeg;
    /**
     * Set only by the map picker or by editTask; saveLeg treats null as "no address picked".
     */
    private LatLng selectedLatLng;
    /**
     * The saved leg loaded into the form by editTask; null while the form makes a new one.
     */
    private TaskCreated editedLeg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_task);
        rgTaskType = (RadioGroup) findViewById(R.id.rgTaskType);
        etName = (EditText) findViewById(R.id.etName);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etDate = (EditText) findViewById(R.id.etDate);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        btnSaveLeg = (Button) findViewById(R.id.btnSaveLeg);
        RecyclerView rvTasks = (RecyclerView) findViewById(R.id.rvTasks);
        rvTasks.setLayoutManager(new LinearLayoutManager(this));
        rvTasks.setAdapter(createdTasksListAdapter = new CreatedTasksListAdapter(this, legs));
        Utils.setOnClickListener(this, findViewById(R.id.rlBack), tvAddress, btnSaveLeg, findViewById(R.id.tvSubmit));
        // Sets the time to now and the button to "add" before any leg exists.
        clearForm();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case iAddress:
                Bundle bundle = new Bundle();
                // The picker is told which kind of address is wanted from the radio choice at the
                // moment of the tap.
                bundle.putString("address_type", isPickup() ? "pickup" : "delivery");
                Transition.transitForResult(this, GetAddress.class, REQUEST_ADDRESS, bundle);
                break;
            case iSaveLeg:
                saveLeg();
                break;
            case iSubmit:
                submitTask();
                break;
            case iBack:
                Transition.exit(this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the earlier address and coordinates as they were.
        if (requestCode == REQUEST_ADDRESS && resultCode == RESULT_OK) {
            selectedLatLng = data.getParcelableExtra("selected_latlng");
            tvAddress.setText(data.getStringExtra("selected_address"));
            // Clears the error saveLeg may have set for a missing address.
            tvAddress.setError(null);
        }
    }

    private boolean isPickup() {
        return rgTaskType.getCheckedRadioButtonId() == R.id.rbPickup;
    }

    /**
     * Adds the form as a leg, or replaces the leg being edited; the address and the time are
     * required.
     */
    private void saveLeg() {
        // Address text alone is not enough; coordinates from the picker or from an edited leg must
        // be present.
        if (selectedLatLng == null) {
            tvAddress.setError(getString(R.string.pick_the_address_text));
            return;
        }
        if (Utils.isEmpty(etDate, getString(R.string.required))) {
            return;
        }
        // The third argument is null for every leg made here; name and phone are only trimmed and
        // may be empty.
        TaskCreated leg = new TaskCreated((isPickup() ? Constants.TaskType.PICK_UP : Constants.TaskType.DELIVERY).value,
                Utils.get(etDate).trim(), null, Utils.get(etName).trim(), Utils.get(etPhone).trim(), Utils.get(tvAddress),
                selectedLatLng.latitude, selectedLatLng.longitude);
        // indexOf compares with TaskCreated's equals. With editedLeg null it finds nothing, since
        // the list holds no null, so the leg is appended. Example: editing the second of three
        // legs gives index 1, that slot is overwritten and the count stays 3.
        int index = legs.indexOf(editedLeg);
        if (index < 0) {
            legs.add(leg);
        } else {
            legs.set(index, leg);
        }
        createdTasksListAdapter.notifyDataSetChanged();
        // Resets editedLeg, so the next save adds a new leg instead of overwriting the same slot
        // again.
        clearForm();
    }

    /**
     * Loads a saved leg into the form (called by its row); saving then replaces it.
     */
    public void editTask(TaskCreated task) {
        editedLeg = task;
        // Any type other than pick-up is shown as delivery.
        rgTaskType.check(task.getTaskType() == Constants.TaskType.PICK_UP ? R.id.rbPickup : R.id.rbDelivery);
        etName.setText(task.getName());
        etPhone.setText(task.getPhone());
        etDate.setText(task.getDate());
        tvAddress.setText(task.getAddress());
        // Restores the coordinates, so saving the edit passes the address check without picking
        // again.
        selectedLatLng = new LatLng(task.getLatitude(), task.getLongitude());
        btnSaveLeg.setText(R.string.update_text);
    }

    /**
     * Empties the form for a new leg, its time set to now.
     */
    private void clearForm() {
        editedLeg = null;
        selectedLatLng = null;
        etName.setText("");
        etPhone.setText("");
        // Today's date from DateUtils, in its format, is the default time of a new leg.
        etDate.setText(DateUtils.getInstance().getTodaysDate());
        tvAddress.setText("");
        btnSaveLeg.setText(R.string.add_text);
    }

    /**
     * Sends the legs as the JSON list "tasks"; the server refuses an empty one with its message.
     */
    private void submitTask() {
        // Gson writes the whole list in its current order, so legs reach the server in the order
        // the agent added them.
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("tasks", new Gson().toJson(legs))
                .build();
        RestClient.getApiInterface(this).createTask(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // Sent before exiting, so a screen listening for refresh_data can reload its task
                // list.
                LocalBroadcastManager.getInstance(CreateTaskActivity.this).sendBroadcast(new Intent("refresh_data"));
                Transition.exit(CreateTaskActivity.this);
            }

            // Nothing is done here; the legs stay listed so the agent can submit again.
            @Override
            public void failure(APIError error) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back leaves without asking and drops any legs not yet submitted.
        Transition.exit(this);
    }
}
