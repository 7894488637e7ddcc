/*
 * init binds the fixed views, then render picks between showing sent items read-only and fetching
 * the template to edit. showFields builds one block per field and keeps three lists in step by
 * index: signupTemplate (the fields), fieldItems (each field's items) and adapters (each field's
 * adapter). An add tap stores its block index in customFieldPosition before the picker opens. The
 * picker's result reaches onActivityResult, which calls upload, which calls saveFieldData to write
 * the field's URLs back into its CustomField, so submitSignupTemplate sends the edited objects.
 * Deletes depend on customFieldPosition having been set first through setCustomFieldPosition.
 */
package com.obvalin.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvalin.LauncherActivity;
import com.obvalin.R;
import com.obvalin.adapter.SignupTemplateChecklistAdapter;
import com.obvalin.adapter.SignupTemplateDocumentAdapter;
import com.obvalin.adapter.SignupTemplateImageAdapter;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.model.AppNotification;
import com.obvalin.model.CustomField;
import com.obvalin.model.CustomFieldCheckListItem;
import com.obvalin.model.FleetInfo;
import com.obvalin.model.ImageListItem;
import com.obvalin.model.SignupTemplateData;
import com.obvalin.model.UniversalPojo;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.MultipartParams;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.ImageUtils;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Verification of a signed-up agent: the fields of the sign-up template (images, documents and
 * checklists, one SignupTemplate adapter each) are filled in, every file is uploaded as it is
 * added, and the whole template is sent for an admin's approval. Opened by LoginDataParser with
 * the FleetInfo, it fetches the template; opened by ProfileActivity (530) with the sent items
 * under UniversalPojo's name and true under ProfileActivity's name, it only shows them. A push with
 * flag 15 updates the shown status; an approval signs the agent in again through the launcher.
 */
public class VerificationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Final fields initialised with resource ids, so they can be used as case labels in onClick.
     */
    private final int iBack = R.id.rlBack, iSubmit = R.id.btnSubmit, iAdd = R.id.rlAddImages;
    /**
     * Kept apart from the 301 and 302 image codes so onActivityResult can route document picks
     * separately.
     */
    private final int REQUEST_DOCUMENT = 546;
    /**
     * Replaced by showFields; its index always matches that of fieldItems and adapters.
     */
    private ArrayList<CustomField> signupTemplate = new ArrayList<>();
    /**
     * The images or documents shown for each field of the template, and each field's adapter.
     */
    private ArrayList<ArrayList<ImageListItem>> fieldItems = new ArrayList<>();
    private ArrayList<RecyclerView.Adapter> adapters = new ArrayList<>();
    /**
     * Shared between the add tap and the later picker result, so upload copies it before its
     * asynchronous call.
     */
    private int customFieldPosition;
    private boolean isReadOnly;
    private FleetInfo fleetInfo;
    private ImageUtils imageUtils;
    private LinearLayout llFields;
    private TextView tvStatus;
    private View btnSubmit;

    @Override
    protected void init(int layoutResourceId) {
        // Always inflates activity_verification, whatever layout id is passed in.
        super.init(R.layout.activity_verification);
        llFields = findViewById(R.id.llFields);
        tvStatus = findViewById(R.id.tvStatus);
        btnSubmit = findViewById(iSubmit);
        imageUtils = new ImageUtils(this);
        // The add controls are not set here because they are created per field in showFields.
        Utils.setOnClickListener(this, findViewById(iBack), btnSubmit);
    }

    @Override
    protected void render(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        fleetInfo = extras.getParcelable(FleetInfo.class.getName());
        // Bundle.getBoolean returns false when the key is absent, so the LoginDataParser path
        // opens editable.
        isReadOnly = extras.getBoolean(ProfileActivity.class.getName());
        if (isReadOnly) {
            tvStatus.setText(R.string.signup_details_text);
            btnSubmit.setVisibility(View.GONE);
            // Sent items come from the extras, so no request is made in read-only mode.
            showFields(extras.<CustomField>getParcelableArrayList(UniversalPojo.class.getName()));
        } else {
            tvStatus.setText(R.string.verification_info_text);
            fetchSignupTemplate();
        }
    }

    private void fetchSignupTemplate() {
        CommonParams params = new CommonParams.Builder()
                .add("fleet_access_token", Dependencies.getAccessToken(this))
                .add("fleet_id", Utils.toInt(fleetInfo.getFleet_id()))
                .add("mobile_device", 1)
                .build();
        RestClient.getApiInterface(this).viewSignupFleet(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse response) {
                // The template's items go to showFields just as the read-only items do.
                showFields(response.toResponseModel(SignupTemplateData.class).getSignup_template_items());
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }

    /**
     * One block per field: its name, an add control (images and documents, unless read-only) and
     * its items. Read-only fields hide the adapters' delete controls and lock the checkboxes.
     */
    private void showFields(ArrayList<CustomField> fields) {
        // The same CustomField objects are kept and later changed by saveFieldData, so the
        // submitted JSON carries those edits.
        signupTemplate = fields;
        for (CustomField field : fields) {
            if (isReadOnly) {
                // Each field is changed in place before its adapter is built, so the adapter
                // already sees the read-only setting.
                field.setApp_side("0");
            }
            View view = getLayoutInflater().inflate(R.layout.layout_custom_field_document, llFields, false);
            ((TextView) view.findViewById(R.id.tvCustomFieldLabel)).setText(field.getDisplayName());
            view.findViewById(R.id.tvRequired).setVisibility(field.isMandatory() && !isReadOnly ? View.VISIBLE : View.GONE);
            // The data type is compared exactly: "Checklist" and "Image" get their own adapters,
            // and any other value gets the document adapter.
            boolean isChecklist = field.getData_type().equals("Checklist");
            ArrayList<ImageListItem> items = new ArrayList<>();
            RecyclerView.Adapter adapter;
            RecyclerView rvItems = view.findViewById(R.id.rvImages);
            if (isChecklist) {
                // Gson returns null for empty input, which is why a null list is swapped for an
                // empty one below; checklist items never go into items, so a checklist's entry in
                // fieldItems stays empty.
                ArrayList<CustomFieldCheckListItem> checkList = new Gson().fromJson(Utils.assign(field.getFleet_data(), field.getData()),
                        new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
                        }.getType());
                adapter = new SignupTemplateChecklistAdapter(this, checkList != null ? checkList : new ArrayList<CustomFieldCheckListItem>(), field);
                rvItems.setLayoutManager(new LinearLayoutManager(this));
            } else {
                // The stored data is a JSON array of URLs; empty data parses to null and leaves
                // the field without items.
                String[] urls = new Gson().fromJson(Utils.assign(field.getFleet_data()), String[].class);
                for (int i = 0; urls != null && i < urls.length; i++) {
                    items.add(new ImageListItem(urls[i]));
                }
                adapter = field.getData_type().equals("Image") ? new SignupTemplateImageAdapter(this, items, field)
                        : new SignupTemplateDocumentAdapter(this, items, field);
                rvItems.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            }
            rvItems.setAdapter(adapter);
            view.findViewById(R.id.llImages).setVisibility(View.VISIBLE);
            View rlAdd = view.findViewById(iAdd);
            rlAdd.setVisibility(isChecklist || isReadOnly ? View.GONE : View.VISIBLE);
            // The tag equals the index this block is about to take in fieldItems and adapters; for
            // the third field it is 2, which onClick reads back.
            rlAdd.setTag(fieldItems.size());
            rlAdd.setOnClickListener(this);
            // The same items list is handed to the adapter and stored here, and upload and
            // deleteItem change it through this list before notifying the adapter.
            fieldItems.add(items);
            adapters.add(adapter);
            llFields.addView(view);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case iBack:
                Transition.exit(this);
                break;
            case iSubmit:
                submitSignupTemplate();
                break;
            case iAdd:
                // Stored before the picker opens, because the result arrives later in
                // onActivityResult with no field attached.
                customFieldPosition = (int) v.getTag();
                if (signupTemplate.get(customFieldPosition).getData_type().equals("Image")) {
                    imageUtils.pickImage();
                } else {
                    // Any MIME type is accepted for document fields.
                    startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), REQUEST_DOCUMENT);
                }
                break;
        }
    }

    /**
     * Photos (301 camera, 302 gallery) are compressed, documents copied into the app's files, then
     * either is uploaded to the field chosen last.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick adds nothing and leaves the field as it was.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        try {
            switch (requestCode) {
                case 301:
                    upload(imageUtils.compressImage());
                    break;
                case 302:
                    // The gallery file is copied first so that compressImage has a local file to
                    // work on.
                    imageUtils.copyFileFromUri(data.getData());
                    upload(imageUtils.compressImage());
                    break;
                case REQUEST_DOCUMENT:
                    upload(Utils.copyDocument(this, data.getData()));
                    break;
            }
        } catch (IOException e) {
            // A read failure goes through upload with null, which only shows the could-not-read
            // snackbar.
            upload(null);
        }
    }

    /**
     * The file shows at once with a spinner; the server's URL replaces its path when the upload
     * ends, a failed upload removes it.
     */
    private void upload(String path) {
        if (path == null) {
            Utils.snackBar(this, getString(R.string.could_not_read_from_source_text), 0);
            return;
        }
        // Copied because a new add tap may change customFieldPosition before this upload answers.
        final int position = customFieldPosition;
        final ImageListItem item = new ImageListItem(path);
        // An item marked as uploading is shown at once but is left out of saveFieldData until it
        // becomes idle.
        item.setEvent(Constants.ActionEvent.UPLOADING);
        fieldItems.get(position).add(item);
        adapters.get(position).notifyDataSetChanged();
        MultipartParams params = new MultipartParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .addFile("file", new File(path))
                .build();
        RestClient.getApiInterface(this).uploadSignupTemplateFile(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
            @Override
            public void success(CommonResponse response) {
                // The server's data replaces the local path, and setting NONE makes the item count
                // in saveFieldData.
                item.setUrl(response.getData());
                item.setEvent(Constants.ActionEvent.NONE);
                saveFieldData(position);
            }

            @Override
            public void failure(APIError error) {
                // Removed by object, since other items may have moved its index while the upload
                // ran.
                fieldItems.get(position).remove(item);
                saveFieldData(position);
            }
        });
    }

    /**
     * The field's data becomes the JSON list of its uploaded URLs ("" for none).
     */
    private void saveFieldData(int position) {
        ArrayList<String> urls = new ArrayList<>();
        for (ImageListItem item : fieldItems.get(position)) {
            // Only idle items count: with two items uploaded and one still in flight, the data
            // becomes a JSON array of two URLs.
            if (item.getEvent().isIdle()) {
                urls.add(item.getImageUrl());
            }
        }
        // An empty string means no URLs, which showFields also reads back as no items.
        signupTemplate.get(position).setFleet_data(urls.isEmpty() ? "" : new Gson().toJson(urls));
        adapters.get(position).notifyDataSetChanged();
    }

    /**
     * The server checks the required fields; the agent then waits for approval.
     */
    private void submitSignupTemplate() {
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("signup_template_items", new Gson().toJson(signupTemplate))
                .build();
        RestClient.getApiInterface(this).submitSignupTemplate(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse response) {
                // The server's message replaces the status text; nothing else changes on screen.
                tvStatus.setText(response.getMessage());
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }

    /**
     * Returns the live list rather than a copy, so changes made through it reach the submitted
     * template.
     */
    public ArrayList<CustomField> getSignupTemplate() {
        return signupTemplate;
    }

    /**
     * The field the next add or delete applies to (-1: none).
     */
    public void setCustomFieldPosition(int position) {
        customFieldPosition = position;
    }

    public void deleteCustomFieldImage(int position) {
        deleteItem(position);
    }

    public void deleteCustomFieldDocument(int position) {
        deleteItem(position);
    }

    /**
     * Removes the item from the current field; the server keeps what is sent with the template.
     */
    private void deleteItem(int position) {
        // A negative position (-1) means no field is chosen, and the delete is then ignored.
        if (customFieldPosition >= 0) {
            // position indexes the current field's items, so it must lie within that list.
            fieldItems.get(customFieldPosition).remove(position);
            saveFieldData(customFieldPosition);
        }
    }

    /**
     * Called from the push service's thread (flag 15). Approved (1): the launcher signs the agent in
     * with the stored session; otherwise the admin's message is shown.
     */
    public void updateRegistrationStatus(final AppNotification notification) {
        // Views are only changed on the main thread, so the push thread's update is posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the value 1 counts as approved; any other value keeps the agent on this
                // screen.
                if (notification.getRegistration_status() == 1) {
                    Transition.transit(VerificationActivity.this, LauncherActivity.class, null);
                    // Closed so that back from the launcher does not return to verification.
                    finish();
                } else {
                    tvStatus.setText(Utils.assign(notification.getAdmin_action_message(), notification.getMessage()));
                }
            }
        });
    }
}
