/*
 * Shows a document-type custom field as a label, a required marker, a horizontal strip of attached
 * files and an add button that opens the system file picker. render parses the field's fleet_data,
 * a JSON array of file URLs, into imagesList. uploadCustomFieldDocument and deleteDocument change
 * that list and either send a multipart request or record the change in Realm. They use Realm when
 * caching is required or when a request fails with a status that calls for caching. After each
 * change, updateCustomField writes the list back into fleet_data as JSON. getStatus reports
 * whether any item is still processing.
 */
package com.obvalin.customview;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvalin.R;
import com.obvalin.activities.TaskDetailsActivity;
import com.obvalin.adapter.CustomFieldDocumentAdapter;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.database.RealmOperations;
import com.obvalin.location.LocationUtils;
import com.obvalin.model.Caption;
import com.obvalin.model.CustomField;
import com.obvalin.model.ImageListItem;
import com.obvalin.model.Task;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.MultipartParams;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.utility.ImageUtils;
import com.obvalin.utility.Log;
import com.obvalin.utility.Utils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Class to render a document custom field
 */
@SuppressWarnings("unused")
public class CustomFieldDocumentView implements CustomField.Listener {
    private final String TAG = CustomFieldDocumentView.class.getSimpleName();
    public ImageUtils imageUtils;
    private TaskDetailsActivity activity;
    private TextView tvCustomFieldLabel, tvRequired;
    private LinearLayout llImages;
    private RecyclerView rvAddedImages;
    private RelativeLayout rlAddImages;
    private View view;
    private CustomField customField;
    private Task task;
    private CustomFieldDocumentAdapter customFieldDocumentAdapter;
    /**
     * One entry per attached document; its order is the fleet_data order and the adapter's
     * positions, which deleteDocument relies on.
     */
    private ArrayList<ImageListItem> imagesList;

    public CustomFieldDocumentView(Context context) {
        activity = (TaskDetailsActivity) context;
        if (activity != null) {
            task = activity.getCurrentTask();
            view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_custom_field_document, null);
            tvCustomFieldLabel = (TextView) view.findViewById(R.id.tvCustomFieldLabel);
            tvRequired = (TextView) view.findViewById(R.id.tvRequired);
            rlAddImages = (RelativeLayout) view.findViewById(R.id.rlAddImages);
            llImages = (LinearLayout) view.findViewById(R.id.llImages);
            rvAddedImages = (RecyclerView) view.findViewById(R.id.rvImages);
            rvAddedImages.setLayoutManager(new LinearLayoutManager(activity, LinearLayout.HORIZONTAL, false));
            imagesList = new ArrayList<>();
            imageUtils = new ImageUtils(activity);
            // The picker opens only when checkPermission returns true; the field's index in the
            // task's custom field list is stored on the activity first, so the REQUEST_DOCUMENT
            // result can be routed back to this field (indexOf gives -1 if the field is not in
            // that list).
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (checkPermission()) {
                        activity.setCustomFieldPosition(task.getFields().getCustom_field().indexOf(customField));
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("*/*");
                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                        activity.startActivityForResult(intent, TaskDetailsActivity.REQUEST_DOCUMENT);
                    }
                }
            };
            Utils.setOnClickListener(onClickListener, rlAddImages);

        }
    }

    public View render(CustomField customField) {
        this.customField = customField;
        this.customField.setListener(this);
        String customFieldName = Utils.assign(customField.getDisplayName(), activity.getString(R.string.custom_field_text));
        String customFieldValuesString = Utils.assign(customField.getFleet_data());
        // The marker shows only when all three hold; e.g. a mandatory field on an in-progress task
        // whose fleet_data already holds a URL array stays unmarked.
        boolean isRequired = (task.isInProgress() && customField.isMandatory() && customFieldValuesString.isEmpty());

        tvRequired.setVisibility(isRequired ? View.VISIBLE : View.GONE);
        tvCustomFieldLabel.setText(customFieldName);
        ArrayList<String> imageUrlList;
        // If Gson throws because fleet_data is not a JSON string array, the whole raw string
        // becomes the single entry; a null parse result leaves the list empty via the check below.
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            imageUrlList = gson.fromJson(customFieldValuesString, type);
        } catch (Exception e) {
            imageUrlList = new ArrayList<>();
            imageUrlList.add(customFieldValuesString);
        }


        Log.e(TAG, "fleet_data: " + customFieldValuesString);
        imagesList = new ArrayList<>();
        if (imageUrlList != null) {
            for (String imageUrl : imageUrlList) {
                ImageListItem customFieldImage = new ImageListItem(imageUrl);
                customFieldImage.setEvent(Constants.ActionEvent.LOADING);
                // An item takes the caption of the first Caption whose image_url equals its URL
                // exactly; unmatched items keep no caption.
                if (customField.getCaption() != null) {
                    for (Caption caption : customField.getCaption()) {
                        if (caption.getImage_url().equals(imageUrl)) {
                            customFieldImage.setCaption(caption.getCaption_data());
                            break;
                        }
                    }
                }
                imagesList.add(customFieldImage);
            }
        }

        // Existing documents stay visible on a non-editable task; only the add button is hidden.
        if (!task.isEditable()) {
            rlAddImages.setVisibility(View.GONE);
        }

        int size = imagesList.size();

        // The adapter is built only when there is something to show; with no items it may stay
        // null, and uploadCustomFieldDocument creates it on the first upload.
        if (size > 0) {
            llImages.setVisibility(View.VISIBLE);
            rvAddedImages.setAdapter(customFieldDocumentAdapter = new CustomFieldDocumentAdapter(activity, imagesList, customField));
        }
        return view;
    }

    /**
     * image is a local file path. Nothing happens when neither network nor cache is available. The
     * item is appended as UPLOADING and fleet_data is rewritten at once, so the field holds the
     * local path until a server URL replaces it.
     */
    public void uploadCustomFieldDocument(final String image, String caption) {
        if (AppManager.getInstance().isNetworkOrCacheEnable(activity)) {
            final ImageListItem customFieldImage = new ImageListItem(image);

            customFieldImage.setEvent(Constants.ActionEvent.UPLOADING);
            customFieldImage.setCaption(caption);
            imagesList.add(customFieldImage);
            llImages.setVisibility(View.VISIBLE);

            if (customFieldDocumentAdapter != null) {
                customFieldDocumentAdapter.notifyDataSetChanged();
            } else {
                rvAddedImages.setAdapter(customFieldDocumentAdapter = new CustomFieldDocumentAdapter(activity, imagesList, customField));
            }
            updateCustomField();
            final String imageUrl = customFieldImage.getImageUrl();
            File file = new File(imageUrl);
            final String docName = file.getName();
            final String docType = Utils.getMimeType(imageUrl);
            // Joins path, file name and MIME type with "&&"; e.g. "/x/a.pdf" gives
            // "/x/a.pdf&&a.pdf&&" followed by whatever Utils.getMimeType returns. This replaces
            // the caption argument once the item is marked uploaded.
            final String captionString = image + "&&" + docName + "&&" + docType;
            // In caching mode no request is made. The item is marked uploaded, and the image is
            // stored in Realm under "custom_field_image_added". The local path stands in as the
            // server URL, so a delete finds the queued upload.
            if (AppManager.getInstance().isCachingRequired(activity)) {
                customFieldImage.setEvent(Constants.ActionEvent.SUCCESSFULLY_UPLOADED);
                customFieldImage.setServerUrl(imageUrl);
                customFieldDocumentAdapter.notifyDataSetChanged();
                customField.setNeedsUpdate(false);
                RealmOperations.updateRealmDatabase(activity, task);
                tvRequired.setVisibility(View.GONE);
                customFieldImage.setCaption(captionString);
                RealmOperations.insertImage(activity, customField.getLabel(), "custom_field_image_added", task.getJob_id(), imageUrl, "", captionString);
                updateCustomField();
            } else {
                MultipartParams params = new MultipartParams.Builder()
                        .add("access_token", Dependencies.getAccessToken(activity))
                        .add("custom_field_label", customField.getLabel())
                        .add("job_id", task.getJob_id())
                        .addFile("custom_document", new File(imageUrl))
                        .add("caption", captionString)
                        .add("lat", LocationUtils.getLATITUDE(activity))
                        .add("lng", LocationUtils.getLONGITUDE(activity))
                        .build();

                // The callbacks run later and hold a reference to the item itself, so their state
                // changes reach it wherever it now sits in the list.
                RestClient.getApiInterface(activity).updateCustomFields(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        customFieldImage.setEvent(Constants.ActionEvent.SUCCESSFULLY_UPLOADED);
                        customFieldDocumentAdapter.notifyDataSetChanged();
                        customField.setNeedsUpdate(false);
                        // The returned data becomes the server URL, and updateCustomField below
                        // must run after this so fleet_data stores the server URL instead of the
                        // local path.
                        customFieldImage.setServerUrl(commonResponse.getData());
                        customFieldImage.setUrl(commonResponse.getData());
                        customFieldImage.setCaption(captionString);
                        // The item keeps its own slot; others may have been added or deleted since.
                        if (imagesList.contains(customFieldImage))
                            imagesList.set(imagesList.indexOf(customFieldImage), customFieldImage);
                        updateCustomField();
                        RealmOperations.updateTaskIfExist(activity, task);
                        tvRequired.setVisibility(View.GONE);
                    }

                    @Override
                    public void failure(APIError error) {
                        // A failure whose status calls for caching is handled like caching mode:
                        // the item stays with its local path as its server URL, and the upload is
                        // queued in Realm.
                        if (AppManager.getInstance().isCachingRequired(activity, error.getStatusCode())) {
                            customFieldImage.setEvent(Constants.ActionEvent.SUCCESSFULLY_UPLOADED);
                            customFieldImage.setServerUrl(imageUrl);
                            customFieldImage.setCaption(captionString);
                            customFieldDocumentAdapter.notifyDataSetChanged();
                            customField.setNeedsUpdate(false);
                            RealmOperations.updateRealmDatabase(activity, task);
                            tvRequired.setVisibility(View.GONE);
                            RealmOperations.insertImage(activity, customField.getLabel(), "custom_field_image_added", task.getJob_id(), imageUrl, "", captionString);
                        } else {
                            // Otherwise the item is dropped and fleet_data is rebuilt without it;
                            // the FAILED event is set only on the detached item.
                            imagesList.remove(customFieldImage);
                            customFieldDocumentAdapter.notifyDataSetChanged();
                            customFieldImage.setEvent(Constants.ActionEvent.FAILED);
                            updateCustomField();
                        }
                    }
                });
            }
        }
    }

    @Override
    public Object getView() {
        return this;
    }

    /**
     * A null or empty list gives NONE. Otherwise the loop stops at the first item whose event is
     * processing and returns that event. E.g. with three items where only the second is
     * processing, the second item's event is returned. If none is processing, the result is
     * SUCCESSFULLY_UPLOADED.
     */
    @Override
    public Constants.ActionEvent getStatus() {
        Constants.ActionEvent event;
        if (imagesList == null) {
            return Constants.ActionEvent.NONE;
        }
        if (!imagesList.isEmpty()) {
            event = null;
            for (ImageListItem imageList : imagesList) {
                event = imageList.getEvent();
                if (event.isProcessing()) {
                    break;
                }
            }
            if (event != null && event.isProcessing()) {
                return event;
            } else {
                return Constants.ActionEvent.SUCCESSFULLY_UPLOADED;
            }
        } else {
            return Constants.ActionEvent.NONE;
        }
    }

    @Override
    public void reflect(CustomField customField) {
        this.customField = customField;
    }

    public void deleteDocument(final int position) {
        if (AppManager.getInstance().isNetworkOrCacheEnable(activity)) {
            String serverUrl = imagesList.get(position).getImageUrl();
            if (!serverUrl.startsWith("https://") && !serverUrl.startsWith("http://")) {
                serverUrl = imagesList.get(position).getServerUrl();
            }

            Log.e(TAG, "server url :: " + serverUrl);
            imagesList.remove(position);
            customFieldDocumentAdapter.notifyDataSetChanged();
            if (imagesList.size() <= 0) {
                llImages.setVisibility(View.GONE);
                // An emptied list shows the marker for any mandatory field, without render's
                // in-progress and empty-data checks.
                tvRequired.setVisibility(customField.isMandatory() ? View.VISIBLE : View.GONE);
            }
            // In caching mode the delete is recorded in Realm under the URL. With items left,
            // fleet_data is rebuilt; with none, it is set to "" rather than "[]", which render
            // then treats as empty data.
            if (AppManager.getInstance().isCachingRequired(activity)) {
                RealmOperations.updateRealmDatabase(activity, task);
                RealmOperations.deleteImage(activity, (serverUrl), Utils.assign(customField.getLabel()), "delete", Utils.assign(task.getJob_id()), serverUrl);

                if (imagesList.size() > 0) {
                    updateCustomField();
                } else {
                    customField.setFleet_data("");
                }
            } else {
                MultipartParams params = new MultipartParams.Builder()
                        .add("access_token", Dependencies.getAccessToken(activity))
                        .add("custom_field_label", customField.getLabel())
                        .add("data", serverUrl)
                        .add("job_id", task.getJob_id())
                        .add("status", "delete")
                        .add("lat", LocationUtils.getLATITUDE(activity))
                        .add("lng", LocationUtils.getLONGITUDE(activity))
                        .build();
                // The anonymous callback needs a final copy of the reassigned serverUrl.
                final String finalServerUrl = serverUrl;
                RestClient.getApiInterface(activity).updateCustomFields(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        // On success fleet_data follows the same rule as caching mode, and any
                        // Realm record for this URL is removed.
                        if (imagesList.size() > 0) {
                            updateCustomField();
                        } else {
                            customField.setFleet_data("");
                        }
                        RealmOperations.deleteImage(activity, (finalServerUrl), Utils.assign(customField.getLabel()), "delete", Utils.assign(task.getJob_id()), finalServerUrl);
                        RealmOperations.updateTaskIfExist(activity, task);
                    }

                    @Override
                    public void failure(APIError error) {
                        // Only a failure whose status calls for caching queues the delete in
                        // Realm; other failures leave the item removed from the list, with no
                        // further action.
                        if (AppManager.getInstance().isCachingRequired(activity, error.getStatusCode())) {
                            if (imagesList.size() > 0) {
                                updateCustomField();
                            } else {
                                customField.setFleet_data("");
                            }
                            RealmOperations.deleteImage(activity, (finalServerUrl), Utils.assign(customField.getLabel()), "delete", Utils.assign(task.getJob_id()), finalServerUrl);
                            RealmOperations.updateRealmDatabase(activity, task);
                        }
                    }
                });
            }
        }
    }

    public void updateCustomField() {
        ArrayList<String> imageDataList = new ArrayList<>();
        for (ImageListItem cFImage : imagesList) {
            imageDataList.add((cFImage.getServerUrl() != null) ? cFImage.getServerUrl() : cFImage.getImageUrl());
        }
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        String fieldData = gson.toJson(imageDataList, type);
        customField.setFleet_data(fieldData);
    }

    /**
     * Asks AppManager to obtain read and write access to external storage and returns its answer;
     * a false result keeps the picker closed.
     */
    private boolean checkPermission() {
        String[] permissionsRequired = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        return AppManager.getInstance().askUserToGrantPermission(activity, permissionsRequired, null, 9);
    }
}
