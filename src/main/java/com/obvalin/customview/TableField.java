/*
 * Renders one cell of a table custom field, pairing a Body value with its Head column definition,
 * inside the SubTaskActivity that must be the constructing Context. The constructor inflates the
 * cell layout once. render() then fills it, picks the input type and icon from the head's type,
 * and decides whether the cell can be edited and tapped. A tap on the cell opens navigation for a
 * location or the dialer for a phone. Typed text is copied into the body through onTextChanged, so
 * render() must run before either callback can fire.
 */
package com.obvalin.customview;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obvalin.R;
import com.obvalin.activities.SubTaskActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.model.CustomField;
import com.obvalin.model.Task;
import com.obvalin.model.subtask.Body;
import com.obvalin.model.subtask.Head;
import com.obvalin.model.subtask.Location;
import com.obvalin.utility.Utils;

public class TableField implements CustomField.Listener, View.OnClickListener, TextWatcher {

    private final String TAG = getClass().getSimpleName();
    private SubTaskActivity activity;
    private View view;
    private Task task;

    private TextView tvTableLabel;
    private EditText tvTableValue;
    private ImageView imgTableFieldType;
    private RelativeLayout rlTableFieldParent;
    private View vEditableLine;

    private Constants.ActionEvent event;
    private Body body;
    private Head bodyHead;
    private String lastData;

    /**
     * The cast throws ClassCastException for any Context that is not a SubTaskActivity. The null
     * check only skips inflation when null is passed. Views are looked up once here and reused by
     * every render() call.
     */
    public TableField(Context context) {
        activity = (SubTaskActivity) context;
        if (activity != null) {
            view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_table_field, null);
            tvTableLabel = (TextView) view.findViewById(R.id.tvTableLabel);
            tvTableValue = (EditText) view.findViewById(R.id.tvTableValue);
            imgTableFieldType = (ImageView) view.findViewById(R.id.imgTableFieldType);
            rlTableFieldParent = (RelativeLayout) view.findViewById(R.id.rlTableFieldParent);
            vEditableLine = view.findViewById(R.id.vEditableLine);
            rlTableFieldParent.setOnClickListener(this);
        }
    }

    /**
     * Stores body and head so onClick and onTextChanged can reach them later. Editing needs both
     * the body and the head to allow it. The cell starts disabled for taps, and only the location
     * branch (with a stored value) and the phone branch enable it.
     */
    public View render(Body body, Head head) {
        this.body = body;
        this.bodyHead = head;
        // A mandatory column gets a red asterisk appended as HTML. For example, label "Name"
        // becomes "Name" followed by a red star once Utils.fromHtml styles it.
        String label = head.isMandatory() ? head.getLabel() + " <font color=\"red\">*</font>" : head.getLabel();
        tvTableLabel.setText(Utils.fromHtml(label));
        // The default text comes from body.getVal(""), the same call the phone branch dials. The
        // location branch replaces it with the decoded address.
        tvTableValue.setText(body.getVal(""));
        rlTableFieldParent.setEnabled(false);

        boolean isEdit = body.isEditable() && head.isEditable();
        tvTableValue.setEnabled(isEdit);
        vEditableLine.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        switch (head.getType()) {
            case "location":
                imgTableFieldType.setVisibility(View.VISIBLE);
                imgTableFieldType.setBackgroundResource(R.drawable.directions);
                // The stored location is JSON parsed into Location. If parsing fails, the raw
                // value stays shown and the cell stays disabled, so a tap cannot reach navigation.
                if (!body.getVal("location").isEmpty()) {
                    try {
                        Gson gson = new Gson();
                        tvTableValue.setText(gson.fromJson(body.getVal("location"), Location.class).getAdd());
                        rlTableFieldParent.setEnabled(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case "phone":
                tvTableValue.setInputType(InputType.TYPE_CLASS_PHONE);
                imgTableFieldType.setVisibility(View.VISIBLE);
                imgTableFieldType.setBackgroundResource(R.drawable.call);
                rlTableFieldParent.setEnabled(true);
                break;
            case "number":
                tvTableValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                tvTableValue.setSingleLine(false);
                break;
            default:
                imgTableFieldType.setVisibility(View.GONE);
                break;
        }
        // Attached last, so a location cell's address shown above is not recorded as an edit.
        if (isEdit) {
            tvTableValue.addTextChangedListener(this);
        }
        return view;
    }

    private void enableControls(boolean isEnable) {
        tvTableValue.setEnabled(isEnable);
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
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlTableFieldParent:
                switch (bodyHead.getType()) {
                    case "location":
                        try {
                            AppManager.getInstance().logFirebaseEvent("custom_field_table_navigation");
                            Gson gson = new Gson();
                            Location location = gson
                                    .fromJson(body.getVal("location"), Location.class);
                            Utils.openNavigationApp(activity, location.getLatLng());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case "phone":
                        AppManager.getInstance().logFirebaseEvent("custom_field_table_call");
                        // Logs the analytics event, then hands the stored value to the dialer.
                        Utils.openCallDialer(activity, body.getVal(""));
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence userInput, int start, int before, int count) {
        // Runs on each keystroke once render() has attached the watcher. It passes the whole
        // current text, not just the changed part, so the body holds the full input.
        body.setUpdatedValue(userInput.toString());
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
