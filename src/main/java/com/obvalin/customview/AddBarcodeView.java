/*
 * Drives one editable barcode row on the task details screen. A single button cycles through the
 * tags camera, done and delete. render sets the starting tag from the saved note, the text watcher
 * flips between camera and done as the field fills or empties, and onClick acts on the current
 * tag. Saving goes through addNote and removal through deleteNote; each either writes the task
 * history to the local database when caching is required or calls the server and updates the
 * history from the reply. Entries kept locally get ids starting with "offline", which deleteNote
 * uses to tell unsynced entries from server ones.
 */
package com.obvalin.customview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.activities.TaskDetailsActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Dependencies;
import com.obvalin.database.RealmOperations;
import com.obvalin.location.LocationUtils;
import com.obvalin.model.AddBarcodeItem;
import com.obvalin.model.Task;
import com.obvalin.model.TaskHistory;
import com.obvalin.model.UniversalPojo;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.MultipartParams;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.utility.Utils;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * Acts as its own click and text listener, so the button tag set in render, afterTextChanged and
 * onClick is the only state telling onClick what to do.
 */
public class AddBarcodeView implements View.OnClickListener, TextWatcher {
    private final String TAG = getClass().getSimpleName();
    private TaskDetailsActivity activity;
    private View view;
    private String lastData;
    private TextView tvCustomFieldLabel;
    private EditText etCustomFieldValue;
    private RelativeLayout rlEditSave, rlEdit;
    private View vEdit, vSave;
    private ProgressBar vProgress;
    private View vSeparator, vCustomFieldIcon;
    private Task task;
    /**
     * The row's data item, set by render and read by the click actions, so render must run before
     * any click.
     */
    private AddBarcodeItem item;
    private RelativeLayout rlSaveDelete;
    private ImageView imgSaveDelete;

    public AddBarcodeView(Context context) {
        // The cast throws ClassCastException for any context that is not a TaskDetailsActivity.
        this.activity = (TaskDetailsActivity) context;
        if (activity != null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The view is inflated without a parent and returned from render for the caller to
            // place.
            view = inflater.inflate(R.layout.layout_add_barcode_field, null);
            tvCustomFieldLabel = (TextView) view.findViewById(R.id.tvCustomFieldLabel);
            etCustomFieldValue = (EditText) view.findViewById(R.id.etCustomFieldValue);
            rlSaveDelete = (RelativeLayout) view.findViewById(R.id.rlSaveDelete);
            rlSaveDelete.setOnClickListener(this);
            imgSaveDelete = (ImageView) view.findViewById(R.id.imgSaveDelete);
        }
    }

    /**
     * Fills the row from the item and sets the button state. An empty note gives "camera" with
     * focus and keyboard, and a saved note gives "delete" with the field locked. A completed task
     * hides the button and locks the field whatever the note.
     */
    public View render(AddBarcodeItem item) {
        this.item = item;
        etCustomFieldValue.setEnabled(true);
        etCustomFieldValue.setVisibility(View.VISIBLE);
        tvCustomFieldLabel.setText(activity.getString(R.string.barcode));
        etCustomFieldValue.setText(item.getNote());
        if (item.getNote().isEmpty()) {
            etCustomFieldValue.requestFocus();
            Utils.showSoftKeyboard(activity, etCustomFieldValue);
            rlSaveDelete.setTag("camera");
            etCustomFieldValue.setEnabled(true);
            imgSaveDelete.setBackgroundResource(R.drawable.ic_barcode_camera);
        } else {
            rlSaveDelete.setTag("delete");
            etCustomFieldValue.setEnabled(false);
            imgSaveDelete.setBackgroundResource(R.drawable.ic_remove);
        }
        if (activity.getCurrentTask().isCompleted()) {
            rlSaveDelete.setVisibility(View.GONE);
            etCustomFieldValue.setEnabled(false);
        }
        // The watcher is added after setText, so filling in a saved note does not fire
        // afterTextChanged and switch the tag to "done".
        etCustomFieldValue.addTextChangedListener(this);
        return view;
    }


    private void enableControls(boolean b) {
        etCustomFieldValue.setEnabled(b);
        vProgress.setVisibility(View.GONE);
    }

    /**
     * Records a new barcode in the task history. With caching required it is stored locally at
     * once; otherwise it posts to the server and uses the returned inserted id.
     */
    public void addNote(final AddBarcodeItem item) {
        final Task task = activity.getCurrentTask();
        if (AppManager.getInstance().isCachingRequired(activity)) {
            item.setUploaded(true);
            // The local id is "offline" plus the current millisecond count, and deleteNote relies
            // on this prefix.
            item.setId("offline" + System.currentTimeMillis());
            task.getTask_history().add(item.toTaskHistory());
            RealmOperations.updateRealmDatabase(activity, task);
        } else {
            MultipartParams params = new MultipartParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(activity))
                    .add("type", "barcode_added")
                    .add("job_id", task.getJob_id())
                    .add("text", item.getNote())
                    .add("lat", LocationUtils.getLATITUDE(activity))
                    .add("lng", LocationUtils.getLONGITUDE(activity))
                    .build();
            Call<CommonResponse> call = RestClient.getApiInterface(activity).addTaskDetails(params.getMap());
            call.enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
                @Override
                public void success(CommonResponse commonResponse) {
                    UniversalPojo pojo = commonResponse.toResponseModel(UniversalPojo.class);
                    // The server's id is stored on the item, so a later delete sends the id the
                    // server knows.
                    item.setId(pojo.getInsertedID());
                    item.setUploaded(true);
                    task.getTask_history().add(item.toTaskHistory());
                    RealmOperations.updateTaskIfExist(activity, task);
                    // The activity is notified only after a successful upload; the offline paths
                    // do not call itemAdded.
                    activity.itemAdded("barcode_added");
                }

                @Override
                public void failure(APIError error) {
                    // The status code decides whether the failure falls back to local storage like
                    // the offline path. Otherwise the item is only marked "Retry" and is not added
                    // to history.
                    if (AppManager.getInstance().isCachingRequired(activity, error.getStatusCode())) {
                        item.setUploaded(true);
                        item.setId("offline" + System.currentTimeMillis());
                        task.getTask_history().add(item.toTaskHistory());
                        RealmOperations.updateRealmDatabase(activity, task);
                    } else {
                        item.setInformation("Retry");
                    }
                }
            });
        }
    }

    /**
     * Removes a barcode entry matched by type and id, then, when caching is not required, asks the
     * server to delete it by the item's id.
     */
    private void deleteNote(final AddBarcodeItem addNoteItem) {
        try {
            ArrayList<TaskHistory> taskHistories = activity.getCurrentTask().getTask_history();
            for (int i = 0; i < taskHistories.size(); i++) {
                TaskHistory history = taskHistories.get(i);
                // Only the first barcode entry with a matching id is handled, as the loop breaks
                // after it.
                if ((history.getType().equals("barcode_added") ||
                        history.getType().equals("barcode_updated") ||
                        history.getType().equals("barcode_deleted")) &&
                        history.getId().equals(addNoteItem.getId())) {
                    // when offline, keep the entry marked as deleted so it can be synced later
                    if (AppManager.getInstance().isCachingRequired(activity) && !history.getId().contains("offline")) {
                        // Example: a server entry with id "42" becomes a "barcode_deleted" entry
                        // with id "offline42", and the item's id is updated to match.
                        history.setType("barcode_deleted");
                        history.setId("offline" + history.getId());
                        addNoteItem.setId(history.getId());
                        RealmOperations.updateRealmDatabase(activity, activity.getCurrentTask());
                    } else {
                        // Entries created offline, and all entries in online mode, are removed
                        // locally at once, and from a stored offline copy, so that an entry made
                        // offline is not sent later. Removing inside the loop is safe because the
                        // loop stops right after.
                        taskHistories.remove(i);
                        RealmOperations.updateTaskIfExist(activity, activity.getCurrentTask());
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // Errors while scanning the history are printed and ignored, so the server call below
            // still runs.
            e.printStackTrace();
        }
        // Runs after the local change. In online mode the id sent is the one the entry already
        // had, since only the caching branch renames it.
        if (!AppManager.getInstance().isCachingRequired(activity)) {
            CommonParams commonParams = new CommonParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(activity))
                    .add("type", "barcode_deleted")
                    .add("job_id", activity.getCurrentTask().getJob_id())
                    .add("id", addNoteItem.getId())
                    .add("lat", LocationUtils.getLATITUDE(activity))
                    .add("lng", LocationUtils.getLONGITUDE(activity))
                    .build();
            Call<CommonResponse> call = RestClient.getApiInterface(activity).deleteTaskDetail(commonParams.getMap());
            call.enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
                @Override
                public void success(CommonResponse commonResponse) {
                    // Success reuses itemAdded with the delete type. Failure does nothing, so the
                    // local removal stands.
                    activity.itemAdded("barcode_deleted");

                }

                @Override
                public void failure(APIError error) {

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlSaveDelete:
                switch (rlSaveDelete.getTag().toString()) {
                    case "delete":
                        deleteNote(item);
                        // The row is removed right away without waiting for the server reply.
                        activity.removeBarcode(view);
                        break;

                    case "camera":
                        activity.setBarcodeRequestCode(523);
                        // The activity keeps this view as the target for the scan result before
                        // opening the scanner.
                        activity.setBarcodeView(view);
                        activity.openScanner();
                        break;

                    case "done":
                        // The note is read from the field and saved asynchronously. The row is
                        // locked and switched to "delete" at once, whatever the upload result.
                        item.setNote(Utils.get(etCustomFieldValue));
                        addNote(item);
                        etCustomFieldValue.setEnabled(false);
                        rlSaveDelete.setTag("delete");
                        imgSaveDelete.setBackgroundResource(R.drawable.ic_remove);
                        break;

                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Any non-empty text offers "done", and clearing the field returns to "camera"; for
        // example, typing one character switches the icon to the small done icon.
        if (editable.toString().length() > 0) {
            rlSaveDelete.setTag("done");
            imgSaveDelete.setBackgroundResource(R.drawable.ic_done_small);
        } else {
            rlSaveDelete.setTag("camera");
            imgSaveDelete.setBackgroundResource(R.drawable.ic_barcode_camera);
        }
    }

}
