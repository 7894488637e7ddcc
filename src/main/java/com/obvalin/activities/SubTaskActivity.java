/*
 * Shows one table-type custom field of a task as rows of cells in a RecyclerView, lets the user
 * edit, validate and save them, and hands the updated field back to the calling screen. The table
 * is parsed from the field's JSON into subTasks, which addRow, toggleView, sendData and
 * updateDatabase then change in place. On Save the table is written back into the field's
 * fleet_data and either stored locally through RealmOperations or posted with updateTableFields,
 * chosen by isCachingRequired. The event field tracks that save, and performBackAction uses it to
 * refuse to leave while a save is still UPDATING.
 */
package com.obvalin.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obvalin.R;
import com.obvalin.adapter.CheckListAdapter;
import com.obvalin.adapter.SubTaskAdapter;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.database.RealmOperations;
import com.obvalin.location.LocationUtils;
import com.obvalin.model.CustomField;
import com.obvalin.model.Task;
import com.obvalin.model.subtask.Body;
import com.obvalin.model.subtask.Head;
import com.obvalin.model.subtask.TableData;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Log;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

import java.util.ArrayList;
import java.util.List;

public class SubTaskActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These ids double as the case labels in onClick, so each must be a compile-time constant.
     */
    private static final int iCancel = R.id.rlCancel, iEdit = R.id.rlEdit, iSave = R.id.rlSave;
    private final int iBack = R.id.rlBack;
    protected final String TAG = SubTaskActivity.class.getName();

    private RelativeLayout rlCancel, rlEdit, rlBack, rlSave, rlParent;
    private RecyclerView rvCheckList;
    private ImageView imgNoData;

    private Task currentTask;

    /**
     * Parsed table shared by every editing method; it stays null if setAdapter's parse throws
     * before assigning it.
     */
    private TableData subTasks;
    private CustomField customField;

    private CheckListAdapter checkListAdapter;
    private SubTaskAdapter subTaskAdapter;
    /**
     * Starts null, so back is allowed until a save begins; performSaveAction sets UPDATING, and
     * success, a non-caching failure or updateDatabase set SUCCESSFUL.
     */
    private Constants.ActionEvent event;
    private List<List<Body>> body;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_list);

        init(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Cancel and Edit call both toggles, one for the header buttons and one for the cells;
        // Save leaves the mode switch to sendData, which stays in edit mode if validation fails.
        switch (v.getId()) {

            case iBack:
                performBackAction();
                break;
            case iCancel:
                toggleEditMode(false);
                toggleView(false);
                break;
            case iEdit:
                getAppManager().logFirebaseEvent("custom_field_table_edit");
                toggleEditMode(true);
                toggleView(true);
                break;
            case iSave:
                sendData();
                break;
        }
    }

    private void init(Bundle bundle) {
        Log.e(TAG, "init");
        Bundle bn;
        // A fresh start reads the launching Intent's extras; a recreation reads the keys that
        // onSaveInstanceState wrote.
        if (bundle == null) {
            bn = getIntent().getExtras();
        } else {
            bn = bundle;
        }
        customField = bn.getParcelable(CustomField.class.getName());
        currentTask = bn.getParcelable(Task.class.getName());

        rlParent = (RelativeLayout) findViewById(R.id.rlParent);

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        rlBack = (RelativeLayout) findViewById(iBack);

        rlCancel = (RelativeLayout) findViewById(iCancel);
        rlEdit = (RelativeLayout) findViewById(iEdit);
        // Edit is offered only when the task is editable and the field's app side is 3; otherwise
        // the table is read-only.
        rlEdit.setVisibility((getCurrentTask().isEditable() && getCurrentTaskCustomField().getApp_side() == 3) ? View.VISIBLE : View.GONE);
        rlSave = (RelativeLayout) findViewById(iSave);

        rvCheckList = (RecyclerView) findViewById(R.id.rvCheckList);
        rvCheckList.setLayoutManager(new LinearLayoutManager(this));
        imgNoData = (ImageView) findViewById(R.id.imgNoData);
        // Must follow the lookups of rvCheckList and imgNoData and the layout manager setup,
        // because setAdapter toggles those views.
        setAdapter();
        tvTitle.setText(customField.getDisplayName());

        Utils.setOnClickListener(this, rlBack, rlEdit, rlSave, rlCancel);
    }

    public void performBackAction() {
        getAppManager().logFirebaseEvent("custom_field_table_back");
        // Leaving is refused while the adapter reports a busy status or a save is still UPDATING.
        if ((subTaskAdapter != null && subTaskAdapter.getStatus())
                || (event == Constants.ActionEvent.UPDATING)) {
            Utils.snackBar(this, getString(R.string.please_wait_while_updating_data_text), rlParent, 2);
        } else {
            Intent in = new Intent();
            Bundle bn = new Bundle();
            bn.putParcelable(CustomField.class.getName(), customField);
            Log.e(TAG, "CustomField Sent: " + customField.toString());
            in.putExtras(bn);
            // The caller gets the custom field, whose fleet_data holds any saved table, under the
            // CustomField class name key.
            setResult(RESULT_OK, in);
            Transition.exit(this);
        }
    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }

    private void setAdapter() {
        try {
            subTasks = getSubTasks();
            // A table with no rows shows the no-data image on a white background instead of the
            // list.
            if (subTasks.getBody().size() > 0) {
                rlParent.setBackgroundResource(R.color.list_background);
                subTaskAdapter = new SubTaskAdapter(this, subTasks.getBody(), subTasks.getHead());
                rvCheckList.setAdapter(subTaskAdapter);
                rvCheckList.setVisibility(View.VISIBLE);
                imgNoData.setVisibility(View.GONE);
            } else {
                rlParent.setBackgroundResource(R.color.white);
                rvCheckList.setVisibility(View.GONE);
                imgNoData.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.snackBar(SubTaskActivity.this, getString(R.string.parse_problem), rlParent, 0);
        }
    }

    public TableData getSubTasks() throws Exception {
        TableData subTasks;
        Log.e(TAG, "CustomField: " + customField.toString());
        Log.e(TAG, "CustomField Data: " + customField.getData());
        // fleet_data, where saved edits are written, wins when non-empty; for example, fleet_data
        // "" or null falls back to the original data string.
        if (customField.getFleet_data() == null) {
            subTasks = new Gson().fromJson(customField.getData(), TableData.class);
        } else if (customField.getFleet_data().equalsIgnoreCase("")) {
            subTasks = new Gson().fromJson(customField.getData(), TableData.class);
        } else {
            Log.e(TAG, "CustomField fleet Data: " + customField.getFleet_data());
            subTasks = new Gson().fromJson(customField.getFleet_data(), TableData.class);
        }
        return subTasks;
    }

    public CustomField getCurrentTaskCustomField() {
        return customField;
    }

    public Task getCurrentTask() {
        return currentTask;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the task and the field are kept, so edits not yet saved, which live only in
        // subTasks, are not written here; init re-parses the table from the field.
        outState.putParcelable(Task.class.getName(), currentTask);
        outState.putParcelable(CustomField.class.getName(), customField);
        super.onSaveInstanceState(outState);
    }

    public void addRow() {
        try {
            Head head = new Head();
            List<Body> bodyList = new ArrayList<>();
            // A new row is modelled on row 0, so an empty table throws here and only shows the
            // parse_problem snackbar.
            List<Body> firstRow = subTasks.getBody().get(0);
            for (int i = 0; i < firstRow.size(); i++) {
                Body body = new Body();
                // Each new cell starts with an empty value and takes the head of the matching cell
                // in row 0.
                body.setVal("");
                body.setHead(firstRow.get(i).getHead());
                head.setType(subTasks.getHead().get(i).getType());
                bodyList.add(body);
                subTasks.addHead(head);
            }
            subTasks.addBody(bodyList);
            if (subTaskAdapter != null) {
                subTaskAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.snackBar(SubTaskActivity.this, getString(R.string.parse_problem), rlParent, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case 527:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.canDrawOverlays(this)) {
                    }
                }
                break;
            default:
                break;
        }
    }

    private void toggleEditMode(boolean editMode) {
        Utils.hideSoftKeyboard(this);
        rlSave.setVisibility(editMode ? View.VISIBLE : View.GONE);
        rlCancel.setVisibility(editMode ? View.VISIBLE : View.GONE);
        rlEdit.setVisibility(editMode ? View.GONE : View.VISIBLE);
        rlBack.setVisibility(editMode ? View.GONE : View.VISIBLE);
    }

    private void sendData() {
        Utils.hideSoftKeyboard(this);
        // Each cell is made non-editable and its pending edit is committed as it passes
        // validation, row by row.
        for (List<Body> bodyList : subTasks.getBody()) {
            // i is the column index, reset for each row, so each cell is checked against the head
            // of its column.
            int i = 0;
            for (Body body : bodyList) {

                body.setEditable(false);
                String updatedValue = Utils.assign(body.getUpdatedValue());
                // A cell must be filled only when its column head is both mandatory and editable.
                boolean mandatory = subTasks.getHead().get(i).isMandatory() && subTasks.getHead().get(i).isEditable();
                boolean isValueNotEmpty = true;

                if (mandatory) {
                    // With no pending edit the stored value is tested, otherwise the pending edit;
                    // for example, a stored "5" with a pending "" counts as empty.
                    if (body.getUpdatedValue() == null) {
                        if (body.getVal("").isEmpty()) {
                            isValueNotEmpty = false;
                        }
                    } else {
                        if (body.getUpdatedValue().isEmpty()) {
                            isValueNotEmpty = false;
                        }
                    }
                }

                // Cells before the empty one have already been committed; toggleView then makes
                // every cell editable again, and the header stays in edit mode.
                if (!isValueNotEmpty) {
                    Utils.snackBar(this, getString(R.string.please_fill_all_mandatory_fields), rlParent, 0);
                    // Every cell is editable again, so the empty one can still be filled.
                    toggleView(true);
                    return;
                } else if (body.getUpdatedValue() != null) {
                    body.setVal(updatedValue);
                    body.setUpdatedValue(null);
                }
                i++;
            }
        }
        // fleet_data receives the whole table, heads included, while only the rows are sent as the
        // save payload.
        getCurrentTaskCustomField().setFleet_data(new Gson().toJson(subTasks));
        Log.i("body", "==" + new Gson().toJson(subTasks.getBody()));
        toggleEditMode(false);
        performSaveAction(new Gson().toJson(subTasks.getBody()));

        if (subTaskAdapter != null) {
            subTaskAdapter.notifyDataSetChanged();
        }
    }

    private void toggleView(boolean editMode) {
        // Sets every cell's editable flag and refreshes the list so the adapter redraws the cells
        // in the new mode.
        for (List<Body> bodyList : subTasks.getBody()) {
            for (Body body : bodyList) {
                body.setEditable(editMode);
                // Leaving edit mode without a save (Cancel) drops the pending edits.
                if (!editMode) body.setUpdatedValue(null);
            }
        }
        if (subTaskAdapter != null) {
            subTaskAdapter.notifyDataSetChanged();
        }
    }

    private void performSaveAction(final String data) {
        // Set before either branch so that back is blocked from the start of the save.
        event = Constants.ActionEvent.UPDATING;
        // With caching needed, updateDatabase marks the save SUCCESSFUL and stores the task; the
        // row JSON is then queued through updateSubTask.
        if (getAppManager().isCachingRequired(this)) {
            updateDatabase();
            RealmOperations.updateSubTask(this, getCurrentTaskCustomField().getLabel(), getCurrentTask().getJob_id(), data, "", "");
        } else {
            CommonParams.Builder builder = new CommonParams.Builder();
            builder.add("access_token", Dependencies.getAccessToken(this));
            builder.add("custom_field_label", getCurrentTaskCustomField().getLabel());
            builder.add("data", data);
            builder.add("job_id", getCurrentTask().getJob_id());
            builder.add("flag", 1);
            builder.add("lat", LocationUtils.getLATITUDE(this));
            builder.add("lng", LocationUtils.getLONGITUDE(this));
            RestClient.getApiInterface(this).updateTableFields(builder.build().getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
                @Override
                public void success(CommonResponse commonResponse) {
                    event = Constants.ActionEvent.SUCCESSFUL;
                }

                @Override
                public void failure(APIError error) {
                    // A failure whose status code needs caching falls back to the same local save
                    // as the caching branch.
                    if (getAppManager().isCachingRequired(SubTaskActivity.this, error.getStatusCode())) {
                        updateDatabase();
                        RealmOperations.updateSubTask(SubTaskActivity.this, getCurrentTaskCustomField().getLabel(), getCurrentTask().getJob_id(), data, "", "");
                    } else {
                        // Any other failure still sets SUCCESSFUL, so back navigation is
                        // unblocked.
                        event = Constants.ActionEvent.SUCCESSFUL;
                    }
                }
            });
        }
    }

    public void updateDatabase() {
        // Marks the save finished first, so back works even if the steps below throw.
        event = Constants.ActionEvent.SUCCESSFUL;
        CustomField customField = getCurrentTaskCustomField();
        try {
            customField.setFleet_data(new Gson().toJson(subTasks));
            Log.e(TAG, "performSaveAction: " + subTasks);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<CustomField> customFields = getCurrentTask().getFields().getCustom_field();
        // Only the first field with the same label is replaced by this activity's field; if none
        // matches, the list is left as it is.
        for (int i = 0; i < customFields.size(); i++) {
            CustomField field = customFields.get(i);
            if (field.getLabel().equals(customField.getLabel())) {
                customFields.set(i, this.customField);
                Log.e(TAG, "CustomField Changed");
                break;
            }
        }
        // Writes the whole task, with its replaced field, to the Realm database.
        RealmOperations.updateRealmDatabase(this, getCurrentTask());
    }
}
