/*
 * Shows one checklist-or-table custom field as a tappable row on the task details screen and opens
 * an editor screen when the row is tapped. The constructor inflates the layout and takes the
 * current task from the host activity. render binds one field and wires the click. onClick passes
 * the task and field as parcelables and starts either the sub-task screen or the checklist screen
 * for a result. The activity then receives that result under its request code.
 */
package com.obvalin.customview;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.activities.CheckListActivity;
import com.obvalin.activities.SubTaskActivity;
import com.obvalin.activities.TaskDetailsActivity;
import com.obvalin.appdata.Constants;
import com.obvalin.model.CustomField;
import com.obvalin.model.Task;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

/**
 * Class to render a checklist custom field
 */
@SuppressWarnings("unused")
public class CustomFieldCheckList implements View.OnClickListener, CustomField.Listener {
    private final String TAG = getClass().getSimpleName();
    private TaskDetailsActivity activity;
    private TextView tvCustomFieldLabel, tvRequired;
    private View view;
    private Constants.ActionEvent event;
    private CustomField customField;
    private Task task;
    private RelativeLayout rlCheckList;

    public CustomFieldCheckList(Context context) {
        // The context must be a TaskDetailsActivity or this cast throws; a null context skips
        // setup, and render would then fail on the null views and activity.
        activity = (TaskDetailsActivity) context;
        if (activity != null) {
            task = activity.getCurrentTask();
            view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_custom_field_checklist, null);
            tvCustomFieldLabel = (TextView) view.findViewById(R.id.tvCustomFieldLabel);
            tvRequired = (TextView) view.findViewById(R.id.tvRequired);
            rlCheckList = (RelativeLayout) view.findViewById(R.id.rlCheckList);
        }
    }

    public View render(CustomField customField) {
        this.customField = customField;

        this.customField.setListener(this);
        String customFieldName = Utils.assign(customField.getDisplayName(), activity.getString(R.string.custom_field_text));
        tvRequired.setVisibility(customField.isMandatory() ? View.VISIBLE : View.GONE);
        tvCustomFieldLabel.setText(customFieldName);
        // A completed task or read-only field reports SUCCESSFUL and hides the required marker;
        // otherwise event stays null, so getStatus returns null until something else sets it.
        if (task.isCompleted() || customField.isReadOnly()) {
            event = Constants.ActionEvent.SUCCESSFUL;
            tvRequired.setVisibility(View.GONE);
        }
        // The click listener is attached even for completed or read-only fields, so the editor
        // screen can still open.
        rlCheckList.setOnClickListener(this);
        return view;
    }

    /**
     * to enable disable rlCheckList
     *
     * @param enable true if enable
     */
    private void enableControls(boolean enable) {
        rlCheckList.setEnabled(enable);

    }

    @Override
    public Object getView() {
        return this;
    }

    @Override
    public Constants.ActionEvent getStatus() {
        return event;
    }

    @Override
    public void reflect(CustomField customField) {
        this.customField = customField;
    }

    @Override
    public void onClick(View view) {

        Bundle args = new Bundle();
        args.putParcelable(Task.class.getName(), task);
        args.putParcelable(CustomField.class.getName(), customField);
        // The match on "Table" is exact and case-sensitive; any other data type opens the
        // checklist screen.
        if (customField.getData_type().equals("Table")) {
            Transition.transitForResult(activity, SubTaskActivity.class, TaskDetailsActivity.REQUEST_TABLE, args);
        } else {
            Transition.transitForResult(activity, CheckListActivity.class, TaskDetailsActivity.REQUEST_CHECKLIST, args);
        }
    }

    /**
     * Returns whichever field was last passed to render or reflect.
     */
    public CustomField getCurrentCustomFields() {
        return customField;
    }
}
