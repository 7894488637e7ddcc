/*
 * Shows a custom field's checklist items as checkboxes. Each tap writes the whole list back into
 * the field as JSON. Binding takes each box's text and checked state from its item, and disables
 * the box when the field is read-only. A click records the box's new state on that item, then
 * performSaveAction serializes the full list with Gson into the field's fleet data.
 */
package com.obvalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvalin.R;
import com.obvalin.activities.VerificationActivity;
import com.obvalin.model.CustomField;
import com.obvalin.model.CustomFieldCheckListItem;
import com.obvalin.utility.Log;

import java.util.ArrayList;

public class SignupTemplateChecklistAdapter extends RecyclerView.Adapter<SignupTemplateChecklistAdapter.ViewHolder> {

    private ArrayList<CustomFieldCheckListItem> checkListItems;
    private CustomField customField;
    private VerificationActivity activity;

    public SignupTemplateChecklistAdapter(Activity activity, @NonNull ArrayList<CustomFieldCheckListItem> checkListItems, CustomField customField) {
        this.checkListItems = checkListItems;
        // The activity passed in must be a VerificationActivity, since the constructor casts it.
        this.activity = (VerificationActivity) activity;
        this.customField = customField;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // Inflated without a parent, so the layout_ attributes of the row's root are not applied
        // against the RecyclerView.
        View taskItem = LayoutInflater.from(context).inflate(R.layout.layout_checklist_item, null);
        return new ViewHolder(taskItem);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        final CustomFieldCheckListItem checkListItem = checkListItems.get(position);

        viewHolder.cbCheckListItem.setText(checkListItem.getValue().trim());
        viewHolder.cbCheckListItem.setChecked(checkListItem.getCheck());

        // For a read-only field the saved states stay visible but cannot be toggled.
        if (customField.isReadOnly()) {
            viewHolder.cbCheckListItem.setEnabled(false);
        }


        Log.i("getCheck", "==" + position + " " + checkListItem.getCheck());

        viewHolder.cbCheckListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("onClick", "==" + viewHolder.cbCheckListItem.isChecked());

                // The concatenation turns the boolean into "true" or "false". The item is the same
                // object held in checkListItems, so the save below sees the change.
                checkListItem.setCheck("" + viewHolder.cbCheckListItem.isChecked());
                performSaveAction();
            }
        });

    }

    private void performSaveAction() {

        // The TypeToken keeps the generic element type for Gson, and every item is serialized, not
        // just the tapped one, so the field always holds the complete list state.
        String value = new Gson().toJson(checkListItems, new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
        }.getType());

        customField.setFleet_data(value);

    }

    @Override
    public int getItemCount() {
        return checkListItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private AppCompatCheckBox cbCheckListItem;

        public ViewHolder(View itemView) {
            super(itemView);
            cbCheckListItem = (AppCompatCheckBox) itemView.findViewById(R.id.cbCheckListItem);
        }
    }

}
