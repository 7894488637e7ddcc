/*
 * Lets the user work through a checklist-type custom field of a task, then returns the field to
 * the caller with its items written into the field's data. The field and the task arrive as
 * parcelables keyed by their class names, read from the intent on first start or from saved state
 * after recreation. The items are parsed from JSON into one list that is handed to the adapter and
 * later read by performBackAction. Whatever that list holds at exit is what gets serialized.
 */
package com.obvalin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvalin.R;
import com.obvalin.adapter.CheckListAdapter;
import com.obvalin.model.CustomField;
import com.obvalin.model.CustomFieldCheckListItem;
import com.obvalin.model.Task;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Log;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

import java.util.ArrayList;

public class CheckListActivity extends BaseActivity implements View.OnClickListener{
    private CustomField customField;
    private Task currentTask;
    private RecyclerView rvCheckList;
    private CheckListAdapter checkListAdapter;
    private ArrayList<CustomFieldCheckListItem> checkListItems;

    private final int iBack = R.id.rlBack;
    private final String TAG = CheckListActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_list);

        init(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case iBack:
                performBackAction();
                break;

        }
    }

    private void init(Bundle savedInstanceState) {
        Log.e(TAG,"init");
        Bundle extras ;
        // Saved state takes precedence over the intent, because onSaveInstanceState writes the
        // same two keys.
        if(savedInstanceState == null){
            extras = getIntent().getExtras();
        }else {
            extras = savedInstanceState;
        }

        customField = extras.getParcelable(CustomField.class.getName());
        currentTask = extras.getParcelable(Task.class.getName());

        TextView tvTitle = (TextView)findViewById(R.id.tvTitle);

        findViewById(R.id.rlBack).setOnClickListener(this);

        rvCheckList = (RecyclerView)findViewById(R.id.rvCheckList);
        rvCheckList.setLayoutManager(new LinearLayoutManager(this));
        // setAdapter must run after customField is assigned, since it parses that field's JSON.
        setAdapter();

        tvTitle.setText(customField.getDisplayName());


    }

    /**
     * Exit is refused while the adapter's status is true, and a wait message is shown instead.
     * Otherwise the current items, when they were read, are serialized back into the field's data,
     * replacing what came in, and the field is returned under the class-name key.
     */
    public void performBackAction() {

        if (checkListAdapter != null && checkListAdapter.getStatus()) {
            Utils.snackBar(this, getString(R.string.please_wait_while_updating_data_text), findViewById(R.id.rlParent), 2);
        } else {
            // The JSON is built first but stored only when a list exists, so a null list never
            // replaces the incoming data.
            String customFieldData = new Gson().toJson(checkListItems, new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
            }.getType());
            if (checkListItems != null) {
                customField.setData(customFieldData);
            }
            Intent data = new Intent();
            Bundle extras = new Bundle();
            extras.putParcelable(CustomField.class.getName(), customField);
            Log.e(TAG,"CustomField Sent: "+customField.toString());
            data.putExtras(extras);
            setResult(RESULT_OK, data);
            Transition.exit(this);
        }

    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }

    /**
     * Any parse failure is caught here and reported with a snackbar. In that case checkListItems
     * keeps its earlier value and no adapter is attached, so performBackAction leaves the field's
     * data as it arrived. If parsing yields null, no adapter is attached either.
     */
    private void setAdapter(){
        try {
                checkListItems = getChecklist(customField);
                if (checkListItems != null) {
                    checkListAdapter = new CheckListAdapter(this, checkListItems);
                    rvCheckList.setAdapter(checkListAdapter);
                }
        }catch (Exception e){
            e.printStackTrace();
            Utils.snackBar(this, getString(R.string.parse_problem), findViewById(R.id.rlParent), 0);
        }

    }
    /**
     * Chooses the JSON source: the fleet data when it is non-null and not equal, ignoring case, to
     * an empty string; otherwise the plain data. For example, fleet data "" together with data
     * holding one item yields a one-item list parsed from the data.
     */
    private ArrayList<CustomFieldCheckListItem> getChecklist(CustomField customField) throws Exception{
        Log.e(TAG,"CustomField: "+customField.toString());
        Log.e(TAG,"CustomField Data: "+customField.getData());
        return customField.getFleet_data() == null ? new Gson().fromJson(customField.getData(), new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
        }.getType()) : customField.getFleet_data().equalsIgnoreCase("") ? new Gson().fromJson(customField.getData(), new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
        }.getType())
                : new Gson().fromJson(customField.getFleet_data(), new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
                }.getType());
    }

    /**
     * Returns the field whose items are on screen; performBackAction later writes the serialized
     * items into this same object.
     */
    public CustomField getCurrentTaskCustomField(){
        return customField;
    }

    public Task getCurrentTask(){
        return currentTask;
    }

    /**
     * Uses the same class-name keys that init reads, so recreation restores both the field and the
     * task.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(Task.class.getName(), currentTask);
        outState.putParcelable(CustomField.class.getName(), customField);
        super.onSaveInstanceState(outState);
    }
}
