/*
 * Shows a checklist field's items as check boxes and sends every change of a box. onBindViewHolder
 * wires each box to check(), which flips the item inside the shared items list and serialises the
 * whole list with Gson into the field's fleet data. It then either stores that data through
 * RealmOperations or sends it with updateCustomFields. The counter updating rises before each
 * request and falls in both callbacks, so getStatus can tell the activity whether an answer is
 * still open. A refusal that does not call for caching puts the item, the fleet data and the
 * screen back to the previous state.
 */
package com.obvalin.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.google.gson.Gson;
import com.obvalin.R;
import com.obvalin.activities.CheckListActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Dependencies;
import com.obvalin.database.RealmOperations;
import com.obvalin.location.LocationUtils;
import com.obvalin.model.CustomField;
import com.obvalin.model.CustomFieldCheckListItem;
import com.obvalin.model.Task;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.MultipartParams;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;

import java.util.ArrayList;

/**
 * The items of a checklist field as check boxes, which the agent ticks while the task is in progress
 * and the field is not read-only. Each tick is written into the field's fleet data and sent to the
 * server as the whole list (queued in RealmOperations when caching is required); a tick the server
 * refuses is taken back.
 */
public class CheckListAdapter extends RecyclerView.Adapter<CheckListAdapter.ViewHolder> {

    /**
     * The current task and field are asked of the activity at every bind and every tick, not
     * stored here.
     */
    private final CheckListActivity activity;
    /**
     * Ticked in place and serialised whole, so each request carries every item and not only the
     * one that changed.
     */
    private final ArrayList<CustomFieldCheckListItem> items;
    /**
     * Count of requests without an answer yet: two quick ticks make it 2, and one answer brings it
     * to 1, so getStatus is still true.
     */
    private int updating;

    public CheckListAdapter(CheckListActivity activity, ArrayList<CustomFieldCheckListItem> items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * True while a tick is still on its way to the server.
     */
    public boolean getStatus() {
        return updating > 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_checklist_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CustomFieldCheckListItem item = items.get(position);
        // Cleared before setChecked because a recycled holder still carries the listener of the
        // item it showed before; otherwise setting the box from data would call check() and send a
        // request nobody made.
        holder.cbCheckListItem.setOnCheckedChangeListener(null);
        holder.cbCheckListItem.setText(item.getValue());
        holder.cbCheckListItem.setChecked(item.getCheck());
        // A disabled box takes no taps, so check() runs only for an editable task and a writable
        // field.
        holder.cbCheckListItem.setEnabled(activity.getCurrentTask().isEditable() && !activity.getCurrentTaskCustomField().isReadOnly());
        holder.cbCheckListItem.setOnCheckedChangeListener((button, checked) -> check(item, checked));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void check(final CustomFieldCheckListItem item, final boolean checked) {
        // The state is kept as the text "true" or "false", which String.valueOf gives.
        item.setCheck(String.valueOf(checked));
        final CustomField field = activity.getCurrentTaskCustomField();
        final Task task = activity.getCurrentTask();
        // Serialised after the change so the data includes this tick; with three items and the
        // second ticked, all three go out in one JSON array.
        final String data = new Gson().toJson(items);
        field.setFleet_data(data);
        // In this branch nothing goes to the server and updating is not touched, so getStatus
        // stays false for cached ticks.
        if (AppManager.getInstance().isCachingRequired(activity)) {
            RealmOperations.updateCustomField(activity, field.getLabel(), task.getJob_id(), data);
            return;
        }
        // Raised before enqueue so getStatus reports busy at once, even before the request leaves.
        updating++;
        RestClient.getApiInterface(activity).updateCustomFields(new MultipartParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("custom_field_label", field.getLabel())
                .add("job_id", task.getJob_id())
                .add("data", data)
                .add("lat", LocationUtils.getLATITUDE(activity))
                .add("lng", LocationUtils.getLONGITUDE(activity))
                .build().getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // Lowered in both callbacks so each request raises and lowers the counter exactly
                // once.
                updating--;
            }

            @Override
            public void failure(APIError error) {
                updating--;
                // A failure whose status code still calls for caching keeps the tick and stores it
                // locally; any other failure undoes it.
                if (AppManager.getInstance().isCachingRequired(activity, error.getStatusCode())) {
                    RealmOperations.updateCustomField(activity, field.getLabel(), task.getJob_id(), data);
                } else {
                    // The item returns to the opposite of checked, the fleet data is rebuilt so
                    // field and list agree, and the rebind shows the old state; binding clears the
                    // listener first, so this does not start another request.
                    item.setCheck(String.valueOf(!checked));
                    field.setFleet_data(new Gson().toJson(items));
                    notifyDataSetChanged();
                }
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final CheckBox cbCheckListItem;

        ViewHolder(View itemView) {
            super(itemView);
            // Looked up once per holder, so binding only sets text, state and listener.
            cbCheckListItem = (CheckBox) itemView.findViewById(R.id.cbCheckListItem);
        }
    }
}
