/*
 * Keeps one Task as the source of what is shown and rebuilds the screen from it with renderTask
 * whenever it changes: at start, after a status reply and after a reload. The task is saved into
 * the instance state and read back from there in preference to the intent, so a recreated screen
 * shows the latest copy. Each custom field view is kept on its CustomField; this screen finds one
 * by customFieldPosition for results and permissions, and finds the audio ones by type to control
 * their players. Status changes go out from updateTask and come back through StatusUpdateResolver,
 * which calls setTask, refreshDetails, resetSliders or reloadTask here.
 */
package com.obvalin.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.appdata.Keys;
import com.obvalin.customview.AddBarcodeView;
import com.obvalin.customview.CustomFieldAudioView;
import com.obvalin.customview.CustomFieldCheckList;
import com.obvalin.customview.CustomFieldDocumentView;
import com.obvalin.customview.CustomFieldImageView;
import com.obvalin.database.RealmOperations;
import com.obvalin.dialog.ConfirmationDialog;
import com.obvalin.dialog.ContactDialog;
import com.obvalin.dialog.ProgressDialog;
import com.obvalin.dialog.TextInputDialog;
import com.obvalin.location.LocationUtils;
import com.obvalin.model.AddBarcodeItem;
import com.obvalin.model.CustomField;
import com.obvalin.model.Extras;
import com.obvalin.model.FleetInfo;
import com.obvalin.model.NewTask;
import com.obvalin.model.Task;
import com.obvalin.model.TaskHistory;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.DateUtils;
import com.obvalin.utility.NetworkUtils;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * One task, opened with the Task under Task.class.getName(): its type, status, customer, address,
 * times, description and picture, a view per custom field (checklist and table rows, images,
 * documents, audio), its barcode rows, and the two status actions its status allows. A status
 * change goes to the server and its reply to StatusUpdateResolver; completion is refused while a
 * mandatory field is incomplete, and a completed task opens its summary (TaskEarningDetailsActivity).
 * Contact goes through ContactDialog, linked tasks to RelatedTaskActivity, the invoice of a finished
 * task to InvoiceWebView. The field views report here which field started a pick, and the results
 * and permissions they wait for come back here. Work the views kept offline (caching on, no network)
 * is sent when the screen resumes online.
 */
public class TaskDetailsActivity extends BaseActivity implements View.OnClickListener, ContactDialog.Listener,
        ConfirmationDialog.Listener {

    /**
     * Request codes shared with the field views, which start their picks with them;
     * onActivityResult dispatches on the same values.
     */
    public static final int REQUEST_CAMERA = 512, REQUEST_GALLERY = 513, REQUEST_CHECKLIST = 517, REQUEST_TABLE = 521,
            REQUEST_CAPTION = 541, REQUEST_DOCUMENT = 546;
    /**
     * Intent action and result key of an external barcode scanner app.
     */
    private static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN", SCAN_RESULT = "SCAN_RESULT";
    private final int iBack = R.id.rlBack, iContact = R.id.rlContact, iRelatedTasks = R.id.tvRelatedTasks,
            iInvoice = R.id.tvInvoice, iAddBarcode = R.id.tvAddBarcode, iPositive = R.id.btnPositiveStatus,
            iNegative = R.id.btnNegativeStatus;
    /**
     * Main-thread handler that StatusUpdateResolver posts refreshes and retries to; onDestroy
     * clears it so nothing runs on a closed screen.
     */
    private final Handler handler = new Handler();
    private Task task;
    /**
     * Filled in by TaskImageLoader and read by showTaskImage; package-visible for that.
     */
    Bitmap taskImage;
    /**
     * customFieldPosition is -1 while no field has started a pick, and getCustomFieldView then
     * returns null. positiveStatus and negativeStatus are the status values the two buttons send,
     * set by renderStatusActions.
     */
    private int customFieldPosition = -1, barcodeRequestCode, positiveStatus, negativeStatus;
    private View barcodeView;
    /**
     * Kept so the contact callbacks can dismiss the dialog that called them.
     */
    private ContactDialog contactDialog;
    private TextView tvTitle, tvStatus, tvCustomer, tvAddress, tvTime, tvDescription, tvRelatedTasks, tvInvoice, tvAddBarcode;
    private ImageView imgTask;
    private LinearLayout llCustomFields, llBarcodes, llStatusActions;
    private Button btnPositiveStatus, btnNegativeStatus;

    @Override
    protected void init(int layoutResourceId) {
        super.init(R.layout.activity_task_details);
        tvTitle = findViewById(R.id.tvTitle);
        tvStatus = findViewById(R.id.tvStatus);
        tvCustomer = findViewById(R.id.tvCustomer);
        tvAddress = findViewById(R.id.tvAddress);
        tvTime = findViewById(R.id.tvTime);
        tvDescription = findViewById(R.id.tvDescription);
        tvRelatedTasks = findViewById(iRelatedTasks);
        tvInvoice = findViewById(iInvoice);
        tvAddBarcode = findViewById(iAddBarcode);
        imgTask = findViewById(R.id.imgTask);
        llCustomFields = findViewById(R.id.llCustomFields);
        llBarcodes = findViewById(R.id.llBarcodes);
        llStatusActions = findViewById(R.id.llStatusActions);
        btnPositiveStatus = findViewById(iPositive);
        btnNegativeStatus = findViewById(iNegative);
        Utils.setOnClickListener(this, findViewById(iBack), findViewById(iContact), tvRelatedTasks, tvInvoice,
                tvAddBarcode, btnPositiveStatus, btnNegativeStatus);
    }

    @Override
    protected void render(Bundle savedInstanceState) {
        // Saved state wins over the intent, so after recreation the screen shows the task as last
        // received, not as it was opened.
        Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        task = extras.getParcelable(Task.class.getName());
        renderTask();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the current task, including any update received from the server.
        outState.putParcelable(Task.class.getName(), task);
        super.onSaveInstanceState(outState);
    }

    /**
     * Work kept offline while caching was on is sent as soon as the screen is back and online.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // All three must hold: caching enabled, network up, and something pending in the Realm
        // store; if any is missing, nothing is synced.
        if (getAppManager().isCachingEnable(this) && NetworkUtils.isDeviceOnline(this) && RealmOperations.isPending(this)) {
            RealmOperations.syncPendingTask(this, false, null);
        }
    }

    @Override
    protected void onPause() {
        // Only stops audio that is playing; the players are released only in onDestroy or when the
        // task is replaced.
        stopPlayer();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drops pending refreshes and delayed status retries posted by StatusUpdateResolver.
        handler.removeCallbacksAndMessages(null);
        releasePlayers();
        super.onDestroy();
    }

    /**
     * Fills the screen from the task: its details, its picture (loaded by TaskImageLoader), a
     * view per custom field, its barcode rows and its status actions.
     */
    private void renderTask() {
        Constants.TaskStatus status = task.getTaskStatus();
        // The title is the type's label, a space and the job id; for example, job 1234 gives the
        // label followed by " 1234".
        tvTitle.setText(getString(task.getTaskType().resourceId) + " " + task.getJob_id());
        tvStatus.setText(Utils.capitaliseWords(status.name().toLowerCase()));
        tvStatus.setTextColor(ContextCompat.getColor(this, status.colorResourceId));
        tvCustomer.setText(task.getCustomer_username());
        tvAddress.setText(task.getJob_address());
        // Both times are reformatted from the server's yyyy-MM-dd HH:mm:ss to a 12-hour clock, so
        // 14:00:00 shows as 02:00 PM.
        tvTime.setText(time(task.getJob_pickup_datetime()) + " - " + time(task.getJob_delivery_datetime()));
        tvDescription.setText(task.getJob_description());
        tvRelatedTasks.setVisibility(task.isLinked() ? View.VISIBLE : View.GONE);
        // The invoice link appears only when the task carries Extras.
        tvInvoice.setVisibility(task.getExtras() != null ? View.VISIBLE : View.GONE);
        // Hidden until the loaded picture arrives; a task without a picture address keeps it
        // hidden.
        imgTask.setVisibility(View.GONE);
        if (!task.getJob_image().isEmpty()) {
            // Loaded on a plain thread, so the work stays off the main thread.
            new Thread(new TaskImageLoader(this, task.getJob_image())).start();
        }
        renderCustomFields();
        // Barcode rows are rebuilt from the task's history on every render; only BARCODE_ADDED
        // entries become rows.
        llBarcodes.removeAllViews();
        for (TaskHistory history : task.getTask_history()) {
            if (Keys.TaskDetailType.BARCODE_ADDED.equals(history.getType())) {
                llBarcodes.addView(new AddBarcodeView(this).render(new AddBarcodeItem(history)));
            }
        }
        // Adding barcodes is offered only for an editable task.
        tvAddBarcode.setVisibility(task.isEditable() ? View.VISIBLE : View.GONE);
        renderStatusActions();
    }

    private String time(String dateTime) {
        return DateUtils.getInstance().parseDateAs(dateTime, "yyyy-MM-dd HH:mm:ss", "hh:mm aa");
    }

    /**
     * One view per shown custom field, by its type; types without a view of their own are left
     * out.
     */
    private void renderCustomFields() {
        llCustomFields.removeAllViews();
        // Hidden fields are skipped and get no view, so customFieldPosition is an index into the
        // task's full list, not into the layout.
        for (CustomField field : task.getFields().getCustom_field()) {
            if (!field.isShow()) {
                continue;
            }
            View view = null;
            // The type goes through Utils.assign before the switch, because switching on a null
            // String throws.
            switch (Utils.assign(field.getData_type())) {
                case Keys.CustomField.DataType.CHECKLIST:
                case Keys.CustomField.DataType.TABLE:
                    view = new CustomFieldCheckList(this).render(field);
                    break;
                case Keys.CustomField.DataType.IMAGE:
                    view = new CustomFieldImageView(this).render(field);
                    break;
                case Keys.CustomField.DataType.DOCUMENT:
                    view = new CustomFieldDocumentView(this).render(field);
                    break;
                case Keys.CustomField.DataType.AUDIO:
                    view = new CustomFieldAudioView(this).render(field);
                    break;
            }
            if (view != null) {
                llCustomFields.addView(view);
            }
        }
    }

    /**
     * The two actions the status allows, in the server's order: accept or decline an assigned task,
     * start or cancel an accepted one, complete or fail one in progress; none once it is finished.
     */
    private void renderStatusActions() {
        Constants.TaskStatus positive, negative;
        // Example: an ASSIGNED task gets buttons labelled for ACCEPTED and DECLINED, and they send
        // those statuses' values.
        switch (task.getTaskStatus()) {
            case ASSIGNED:
                positive = Constants.TaskStatus.ACCEPTED;
                negative = Constants.TaskStatus.DECLINED;
                break;
            case ACCEPTED:
            case ACKNOWLEDGED:
            case OK:
                positive = Constants.TaskStatus.STARTED;
                negative = Constants.TaskStatus.CANCELED;
                break;
            case STARTED:
            case ARRIVED:
                positive = Constants.TaskStatus.SUCCESSFUL;
                negative = Constants.TaskStatus.FAILED;
                break;
            default:
                // Finished or other statuses hide the whole row; positiveStatus and negativeStatus
                // keep their earlier values, but the buttons cannot be reached.
                llStatusActions.setVisibility(View.GONE);
                return;
        }
        positiveStatus = positive.value;
        negativeStatus = negative.value;
        btnPositiveStatus.setText(positive.getActive(this));
        btnNegativeStatus.setText(negative.getActive(this));
        llStatusActions.setVisibility(View.VISIBLE);
        // Re-enables buttons that an earlier change may have disabled.
        resetSliders();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case iBack:
                // Goes through onBackPressed so that this exit is logged the same way as the Back
                // key.
                onBackPressed();
                break;
            case iContact:
                // A new dialog each time; the field holds the latest one for the call and e-mail
                // callbacks to dismiss.
                contactDialog = new ContactDialog.Builder(this).build();
                contactDialog.show();
                break;
            case iRelatedTasks:
                Bundle extras = new Bundle();
                extras.putParcelable(Task.class.getName(), task);
                Transition.transit(this, RelatedTaskActivity.class, extras);
                break;
            case iInvoice:
                getAppManager().logFirebaseEvent(Keys.FirebaseEvents.VIEW_INVOICE);
                Bundle invoice = new Bundle();
                invoice.putParcelable(Extras.class.getName(), task.getExtras());
                Transition.transit(this, InvoiceWebView.class, invoice);
                break;
            case iAddBarcode:
                getAppManager().logFirebaseEvent(Keys.FirebaseEvents.ADD_BARCODE);
                // Appends an empty barcode row below the existing ones.
                llBarcodes.addView(new AddBarcodeView(this).render(new AddBarcodeItem()));
                break;
            case iPositive:
                // The positive action is sent without asking for confirmation.
                updateTask(positiveStatus);
                break;
            case iNegative:
                // a task is failed, cancelled or declined only once the agent confirms it
                new ConfirmationDialog.Builder(this).purpose(negativeStatus).build().show();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        getAppManager().logFirebaseEvent(Keys.FirebaseEvents.BACK_PRESS_FROM_TASK_DETAILS);
        Transition.exit(this);
    }

    @Override
    public void performPositiveAction(int purposeCode, Bundle backpack) {
        // purposeCode is the negative status handed to the dialog as its purpose, so confirming
        // sends exactly that status.
        updateTask(purposeCode);
    }

    @Override
    public void performNegativeAction(int purposeCode, Bundle backpack) {
        // Refusing the confirmation leaves the task as it is and re-enables the buttons.
        resetSliders();
    }

    /**
     * Sends the status change; the reply goes to StatusUpdateResolver. Completion is refused while
     * a mandatory custom field is incomplete.
     */
    void updateTask(int intendedStatus) {
        // Only completion is checked; failing, cancelling or declining goes through even with
        // incomplete fields.
        if (intendedStatus == Constants.TaskStatus.SUCCESSFUL.value) {
            for (CustomField field : task.getFields().getCustom_field()) {
                if (field.isInComplete()) {
                    // Dismisses any spinner and frees the buttons before showing the message.
                    showLoading(false);
                    resetSliders();
                    Utils.snackBar(this, getString(R.string.please_fill_all_mandatory_fields), 0);
                    return;
                }
            }
        }
        showLoading(true);
        getAppManager().logFirebaseEvent(Keys.FirebaseEvents.CHANGE_JOB_STATUS);
        // The coordinates from LocationUtils are sent along with the new status.
        RestClient.getApiInterface(this).changeJobStatus(new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("job_id", task.getJob_id())
                .add("job_status", intendedStatus)
                .add("lat", LocationUtils.getLATITUDE(this))
                .add("lng", LocationUtils.getLONGITUDE(this))
                .build().getMap()).enqueue(new StatusUpdateResolver(this, intendedStatus));
    }

    /**
     * Shows the spinner and holds the status actions while a status change runs.
     */
    public void showLoading(boolean show) {
        // Disabling both buttons blocks a second change while one is running; StatusUpdateResolver
        // calls this with false on every reply.
        btnPositiveStatus.setEnabled(!show);
        btnNegativeStatus.setEnabled(!show);
        if (show) {
            ProgressDialog.show(this);
        } else {
            ProgressDialog.dismiss();
        }
    }

    /**
     * Puts the status actions back so that the agent can act again.
     */
    public void resetSliders() {
        btnPositiveStatus.setEnabled(true);
        btnNegativeStatus.setEnabled(true);
    }

    Handler getHandler() {
        return handler;
    }

    /**
     * The task as the server now has it; the audio players of the old one are let go.
     */
    void setTask(Task task) {
        // Released before the swap, while the old task's fields still hold their audio views.
        releasePlayers();
        this.task = task;
    }

    /**
     * Shows the task anew after a status change; one this screen has just completed opens its
     * summary, where the agent may rate the customer.
     */
    void refreshDetails() {
        renderTask();
        // For example, a positive action on a STARTED task sends SUCCESSFUL, and when the reply
        // comes back with that status the summary opens.
        if (task.getTaskStatus() == Constants.TaskStatus.SUCCESSFUL) {
            Bundle extras = new Bundle();
            extras.putParcelable(Task.class.getName(), task);
            extras.putParcelable(FleetInfo.class.getName(), Dependencies.getFleetInfo(this));
            // Whether the summary lets the agent rate depends on the task's own flag.
            extras.putBoolean("change_rating", task.isRatingAndCommentEnable());
            Transition.transit(this, TaskEarningDetailsActivity.class, extras);
        }
    }

    /**
     * Fetches the task jobId from the server and shows it as it is there.
     */
    void reloadTask(String jobId) {
        RestClient.getApiInterface(this).viewTaskViaId(new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("job_id", jobId)
                .build().getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // The answer is an array and only its first task is used; an empty or missing
                // array keeps the old task but still redraws.
                Task[] tasks = commonResponse.toResponseModel(Task[].class);
                if (tasks != null && tasks.length > 0) {
                    setTask(tasks[0]);
                }
                renderTask();
            }

            @Override
            public void failure(APIError error) {
                // The buttons come back so the agent can act on the task as shown.
                resetSliders();
            }
        });
    }

    /**
     * Shows the picture stored by TaskImageLoader, when it could be read.
     */
    void showTaskImage() {
        // Null when the loader could not read the picture, which keeps the image hidden.
        if (taskImage != null) {
            imgTask.setImageBitmap(taskImage);
            imgTask.setVisibility(View.VISIBLE);
        }
    }

    public Task getCurrentTask() {
        return task;
    }

    /**
     * Remembers which custom field (its index in the task's list) started a pick, a recording or a
     * delete, so that the result reaches its view.
     */
    public void setCustomFieldPosition(int position) {
        customFieldPosition = position;
    }

    private Object getCustomFieldView() {
        ArrayList<CustomField> fields = task.getFields().getCustom_field();
        // An out-of-range or unset position, such as -1, gives null instead of throwing.
        return customFieldPosition >= 0 && customFieldPosition < fields.size() ? fields.get(customFieldPosition).getView() : null;
    }

    private ArrayList<CustomFieldAudioView> getAudioViews() {
        // Collected from the task each time, so after setTask the list covers the new task's
        // views.
        ArrayList<CustomFieldAudioView> views = new ArrayList<>();
        for (CustomField field : task.getFields().getCustom_field()) {
            if (field.getView() instanceof CustomFieldAudioView) {
                views.add((CustomFieldAudioView) field.getView());
            }
        }
        return views;
    }

    /**
     * Stops the audio fields that are playing; a paused one keeps its position.
     */
    public void stopPlayer() {
        for (CustomFieldAudioView view : getAudioViews()) {
            if (view.getAudioPlayer().isAudioPlaying()) {
                view.stopAudioPlayer(true);
            }
        }
    }

    private void releasePlayers() {
        for (CustomFieldAudioView view : getAudioViews()) {
            // Every audio view is stopped and then released, playing or not.
            view.stopAudioPlayer(true);
            view.getAudioPlayer().release();
        }
    }

    /**
     * Asks for the caption of a picked image. The answer comes back as the result of requestCode:
     * the image under Keys.Extras.IMAGE, the caption (empty when skipped) under Keys.Extras.CAPTIONS.
     */
    public void openAddCaptionsActivity(final String imagePath, final int requestCode) {
        new TextInputDialog.Builder(this)
                .hint(getString(R.string.add_caption_text))
                .negativeButton(getString(R.string.skip_text))
                .listener(new TextInputDialog.Listener() {
                    @Override
                    public void performPositiveAction(int dialogAction, Bundle data) {
                        // The dialog's answer goes back through onActivityResult as if a screen
                        // had returned, so the caption follows the same path as any other result;
                        // the text comes from the dialog's message entry.
                        onActivityResult(requestCode, RESULT_OK, new Intent().putExtra(Keys.Extras.IMAGE, imagePath)
                                .putExtra(Keys.Extras.CAPTIONS, data.getString("message")));
                    }

                    @Override
                    public void performNegativeAction(int dialogAction, Bundle data) {
                        // Skipping still uploads the image, with an empty caption.
                        onActivityResult(requestCode, RESULT_OK, new Intent().putExtra(Keys.Extras.IMAGE, imagePath)
                                .putExtra(Keys.Extras.CAPTIONS, ""));
                    }
                }).build().show();
    }

    /**
     * Acts on the field last recorded by setCustomFieldPosition; the argument only picks the item
     * inside that field.
     */
    public void deleteCustomFieldImage(int position) {
        ((CustomFieldImageView) getCustomFieldView()).deleteImage(position);
    }

    /**
     * As with images, the field is the one last recorded by setCustomFieldPosition.
     */
    public void deleteCustomFieldDocument(int position) {
        ((CustomFieldDocumentView) getCustomFieldView()).deleteDocument(position);
    }

    /**
     * A barcode entry was added or deleted on the server: a stored offline copy follows.
     */
    public void itemAdded(String type) {
        // Any type other than BARCODE_ADDED is logged as a deletion.
        getAppManager().logFirebaseEvent(Keys.TaskDetailType.BARCODE_ADDED.equals(type)
                ? Keys.FirebaseEvents.ADD_BARCODE : Keys.FirebaseEvents.BARCODE_DELETED);
        RealmOperations.updateTaskIfExist(this, task);
    }

    /**
     * Takes the row away; offline, the task is stored as it now is (an entry made offline is gone).
     */
    public void removeBarcode(View row) {
        llBarcodes.removeView(row);
        if (getAppManager().isCachingRequired(this)) {
            RealmOperations.updateRealmDatabase(this, task);
        }
    }

    public void setBarcodeRequestCode(int requestCode) {
        // Chosen by the row before openScanner, so a scan result can be told apart from the field
        // views' request codes.
        barcodeRequestCode = requestCode;
    }

    /**
     * The row that gets the next scanned code.
     */
    public void setBarcodeView(View row) {
        barcodeView = row;
    }

    /**
     * Asks the barcode scanner app for a code; it comes back with the barcode request code.
     */
    public void openScanner() {
        getAppManager().logFirebaseEvent(Keys.FirebaseEvents.SCAN_BARCODE);
        try {
            // If no installed app handles SCAN_ACTION, the launch throws and a snackbar says so
            // instead.
            startActivityForResult(new Intent(SCAN_ACTION), barcodeRequestCode);
        } catch (ActivityNotFoundException e) {
            Utils.snackBar(this, getString(R.string.no_app_found_to_open_the_link), 0);
        }
    }

    /**
     * Results of the field views' requests: a scanned code fills its row and is saved at once; a
     * checklist or table comes back edited; a photo, a picked image (after its caption when the task
     * asks for captions) or a picked document is uploaded by the field that asked for it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed requests end here and change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Checked before the field codes because the row chose its own request code; barcodeView
        // must also be set.
        if (requestCode == barcodeRequestCode && barcodeView != null) {
            String code = Utils.assign(data.getStringExtra(SCAN_RESULT));
            // An empty scan leaves the row untouched.
            if (!code.isEmpty()) {
                ((EditText) barcodeView.findViewById(R.id.etCustomFieldValue)).setText(code);
                // Clicking the row's own save control stores the code without another tap from the
                // agent.
                barcodeView.findViewById(R.id.rlSaveDelete).performClick();
            }
            return;
        }
        // Looked up once for all the cases below, by the position the field recorded before
        // asking.
        Object view = getCustomFieldView();
        try {
            switch (requestCode) {
                case REQUEST_CHECKLIST:
                case REQUEST_TABLE:
                    // Checklist and table answers carry the whole edited field, matched by label
                    // rather than by position.
                    updateField((CustomField) data.getParcelableExtra(CustomField.class.getName()));
                    break;
                case REQUEST_GALLERY:
                    ((CustomFieldImageView) view).imageUtils.copyFileFromUri(data.getData());
                    // then on as a photo taken with the camera
                case REQUEST_CAMERA:
                    ((CustomFieldImageView) view).compressAndSaveImageBitmap();
                    break;
                // Reached from the caption dialog through openAddCaptionsActivity, not from
                // another screen.
                case REQUEST_CAPTION:
                    ((CustomFieldImageView) view).uploadCustomFieldImage(data.getStringExtra(Keys.Extras.IMAGE),
                            data.getStringExtra(Keys.Extras.CAPTIONS));
                    break;
                // Utils.copyDocument reads the picked content before the upload; a read failure
                // lands in the catch below.
                case REQUEST_DOCUMENT:
                    ((CustomFieldDocumentView) view).uploadCustomFieldDocument(Utils.copyDocument(this, data.getData()), "");
                    break;
            }
        } catch (IOException e) {
            // A read failure from any copy above ends with this message, and nothing is uploaded.
            Utils.snackBar(this, getString(R.string.could_not_read_from_source_text), 0);
        }
    }

    /**
     * Puts the field a checklist or table screen sends back in place of the task's field of the same
     * label; the same view goes on showing it.
     */
    private void updateField(CustomField field) {
        ArrayList<CustomField> fields = task.getFields().getCustom_field();
        for (int i = 0; i < fields.size(); i++) {
            // Every field with a matching label is replaced, so labels serve as the key.
            if (fields.get(i).getLabel().equals(field.getLabel())) {
                // The new field takes over the old one's listener, and reflect redraws the
                // existing view with the new field.
                field.setListener(fields.get(i).getListener());
                field.getListener().reflect(field);
                fields.set(i, field);
            }
        }
        RealmOperations.updateTaskIfExist(this, task);
    }

    /**
     * The image field that asked for a permission resumes when it is granted (201-204); the audio
     * (7) and document (9) fields simply wait for the next tap.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Object view = getCustomFieldView();
        // The range test sends codes 201 to 204 on to the image view only when the recorded field
        // really is one; all other codes go only to the base class.
        if (requestCode >= CustomFieldImageView.PERM_CAMERA && requestCode <= CustomFieldImageView.PERM_SAVE_BITMAP
                && view instanceof CustomFieldImageView) {
            ((CustomFieldImageView) view).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void performCall() {
        contactDialog.dismiss();
        // Dials this task's own customer phone.
        Utils.openCallDialer(this, task.getCustomer_phone());
    }

    /**
     * Calls the customer of the other task linked with this one, e.g. the delivery of a pick-up.
     */
    @Override
    public void performCall2() {
        contactDialog.dismiss();
        for (NewTask linked : task.getLinked_tasks()) {
            // Skips this task itself and any linked task without a phone; the first one left is
            // called.
            if (!linked.getJob_id().equals(task.getJob_id()) && !linked.getCustomer_phone().isEmpty()) {
                Utils.openCallDialer(this, linked.getCustomer_phone());
                return;
            }
        }
        // Reached only when no linked task offered another number.
        Utils.snackBar(this, getString(R.string.no_other_number_text), 0);
    }

    @Override
    public void performEmail() {
        contactDialog.dismiss();
        try {
            // The subject is the screen title, made of the type label and the job id; the body
            // starts empty.
            Utils.openEmailApp(this, tvTitle.getText().toString(), task.getCustomer_email(), "");
        } catch (ActivityNotFoundException e) {
            Utils.snackBar(this, getString(R.string.no_app_found_to_open_the_link), 0);
        }
    }
}
