/*
 * Runs the image-type custom field row on the task details screen. The constructor inflates the
 * layout and wires the add-images tap to image picking. render parses the field's fleet data into
 * list items shown in a horizontal RecyclerView; the fleet data is a JSON list of URLs, or a
 * single string when parsing fails. New images enter through compressAndSaveImageBitmap and
 * uploadCustomFieldImage, and removals through deleteImage; each either calls the server or, when
 * caching is required, queues the change in Realm. updateCustomField writes the shared imagesList
 * back into fleet data, and render must run first because these paths use the customField it sets.
 */
package com.obvalin.customview;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvalin.R;
import com.obvalin.activities.TaskDetailsActivity;
import com.obvalin.adapter.CustomFieldImageAdapter;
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
import java.util.ArrayList;

public class CustomFieldImageView implements CustomField.Listener {
    /**
     * onRequestPermissionsResult matches these request codes to decide which action to resume once
     * the permission is granted.
     */
    public static final int PERM_CAMERA = 201;
    public static final int PERM_READ_FILE = 202;
    public static final int PERM_OPEN_GALLERY = 203;
    public static final int PERM_SAVE_BITMAP = 204;
    private final String TAG = CustomFieldImageView.class.getSimpleName();
    private View view;
    private TextView
            tvCustomFieldLabel,
    tvRequired;
    private RelativeLayout rlAddImages;
    private TaskDetailsActivity activity;
    private RecyclerView rvAddedImages;
    /**
     * render replaces this list, and any adapter created afterwards holds the same instance, so
     * edits show up after notifyDataSetChanged.
     */
    private ArrayList<ImageListItem> imagesList;
    private CustomFieldImageAdapter customFieldImageAdapter;
    private CustomField customField;
    private Task task;
    private LinearLayout llImages;
    /**
     * Handles camera, gallery and compression; the path returned by its compressImage feeds
     * compressAndSaveImageBitmap.
     */
    public ImageUtils imageUtils;

    public CustomFieldImageView(Context context) {
        // The context must be a TaskDetailsActivity or the cast throws; with a null context every
        // field stays null and no view is built.
        activity = (TaskDetailsActivity) context;
        if (activity != null) {
            task = activity.getCurrentTask();
            // Inflating with a null root means the layout's own root layout params are not applied
            // until the caller adds the returned view to a parent.
            view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_custom_field_image, null);

            tvCustomFieldLabel = view.findViewById(R.id.tvCustomFieldLabel);
            tvRequired = view.findViewById(R.id.tvRequired);

            rlAddImages = view.findViewById(R.id.rlAddImages);
            llImages = view.findViewById(R.id.llImages);
            rvAddedImages = view.findViewById(R.id.rvImages);
            // A horizontal linear layout makes the image thumbnails scroll sideways.
            rvAddedImages.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            imagesList = new ArrayList<>();
            imageUtils = new ImageUtils(activity);
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores this field's index in the task's custom field list on the activity
                    // before the picker opens; indexOf gives -1 if customField is not in that
                    // list.
                    activity.setCustomFieldPosition(task.getFields().getCustom_field().indexOf(customField));
                    Utils.hideSoftKeyboard(activity, tvCustomFieldLabel);
                    imageUtils.pickImage(TaskDetailsActivity.REQUEST_CAMERA, TaskDetailsActivity.REQUEST_GALLERY, customField.getAttribute());
                }
            };
            Utils.setOnClickListener(onClickListener, rlAddImages);
        }
    }

    public View render(CustomField mCustomField) {
        this.customField = mCustomField;
        this.customField.setListener(this);
        String label = Utils.assign(this.customField.getDisplayName(), activity.getString(R.string.custom_field_text));
        String imagePathUrl = Utils.assign(this.customField.getFleet_data());
        // The required marker shows only while the task is in progress, the field is mandatory and
        // no fleet data is stored yet.
        tvRequired.setVisibility(task.isInProgress() && customField.isMandatory() && imagePathUrl.isEmpty() ? View.VISIBLE : View.GONE);
        tvCustomFieldLabel.setText(label);
        ArrayList<String> images;
        // Fleet data ["a.jpg","b.jpg"] yields two items, and a bare URL string makes Gson throw,
        // so it becomes one item; an empty string makes Gson return null, so no items are built.
        try {
            images = new Gson().fromJson(imagePathUrl, new TypeToken<ArrayList<String>>() {
            }.getType());
        } catch (Exception e) {
            // Fleet data is not a JSON list, treat it as a single image
            images = new ArrayList<>();
            images.add(imagePathUrl);
        }
        Log.e(TAG, "fleet_data: " + imagePathUrl);
        imagesList = new ArrayList<>();
        if (images != null) {
            for (String image : images) {
                ImageListItem temp = new ImageListItem(image);
                // Parsed images start in LOADING, not UPLOADING, because they already exist
                // remotely and only need displaying.
                temp.setEvent(Constants.ActionEvent.LOADING);
                // A caption is attached by exact URL equality, and the first matching caption
                // wins.
                if (customField.getCaption() != null) {
                    for (Caption caption : customField.getCaption()) {
                        if (caption.getImage_url().equals(image)) {
                            temp.setCaption(caption.getCaption_data());
                            break;
                        }
                    }
                }
                imagesList.add(temp);
            }
        }
        // The add button is only ever hidden here, never shown again, so a non-editable task
        // cannot add images.
        if (!task.isEditable()) {
            rlAddImages.setVisibility(View.GONE);
        }
        int count = imagesList.size();
        // With no images the section and adapter are left as they were; uploadCustomFieldImage
        // creates the adapter on the first add.
        if (count > 0) {
            llImages.setVisibility(View.VISIBLE);
            customFieldImageAdapter = new CustomFieldImageAdapter(activity, imagesList, customField);
            rvAddedImages.setAdapter(customFieldImageAdapter);
        }
        return view;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked, and an empty result array, as from a cancelled
        // request, counts as a denial and shows the snackbar.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case PERM_CAMERA: {
                    imageUtils.startCamera();
                }
                break;
                case PERM_READ_FILE:
                // Reading a file and saving a bitmap both resume the same compress-then-upload
                // step.
                case PERM_SAVE_BITMAP: {
                    compressAndSaveImageBitmap();
                }
                break;
                case PERM_OPEN_GALLERY: {
                    imageUtils.openGallery();
                }
                break;
            }
        } else {
            Utils.snackBar(activity, activity.getString(R.string.permission_was_not_granted_text), rlAddImages, Toast.LENGTH_SHORT);
        }
    }

    public void uploadCustomFieldImage(String imagePath, final String caption) {
        // When isNetworkOrCacheEnable is false the call does nothing at all: no item is added and
        // nothing is queued.
        if (AppManager.getInstance().isNetworkOrCacheEnable(activity)) {
            final ImageListItem temp = new ImageListItem(imagePath);
            temp.setEvent(Constants.ActionEvent.UPLOADING);
            temp.setCaption(caption);
            // The item goes into the list straight away in UPLOADING state, so it shows before the
            // server answers.
            imagesList.add(temp);
            llImages.setVisibility(View.VISIBLE);
            if (customFieldImageAdapter != null) {
                customFieldImageAdapter.notifyDataSetChanged();
            } else {
                customFieldImageAdapter = new CustomFieldImageAdapter(activity, imagesList, customField);
                rvAddedImages.setAdapter(customFieldImageAdapter);
            }
            // At this point the item has no server URL, so fleet data briefly holds the local file
            // path.
            updateCustomField();
            final String imageUrl = temp.getImageUrl();
            // When caching is required there is no network call. The item is marked uploaded at
            // once and queued in Realm for later sync; the local path stands in as the server URL,
            // as below, so a delete finds the queued upload.
            if (AppManager.getInstance().isCachingRequired(activity)) {
                temp.setEvent(Constants.ActionEvent.SUCCESSFULLY_UPLOADED);
                temp.setServerUrl(imageUrl);
                customFieldImageAdapter.notifyDataSetChanged();
                customField.setNeedsUpdate(false);
                RealmOperations.updateRealmDatabase(activity, task);
                tvRequired.setVisibility(View.GONE);
                RealmOperations.insertImage(activity, customField.getLabel(), "custom_field_image_added", task.getJob_id(), imageUrl, "", caption);
                updateCustomField();
            } else {
                final MultipartParams params = new MultipartParams.Builder()
                        .add("access_token", Dependencies.getAccessToken(activity))
                        .add("custom_field_label", customField.getLabel())
                        .add("job_id", task.getJob_id())
                        .addFile("custom_image", new File(imageUrl))
                        .add("caption", caption)
                        .add("lat", LocationUtils.getLATITUDE(activity))
                        .add("lng", LocationUtils.getLONGITUDE(activity))
                        .build();
                // ResponseResolver routes the reply to success or failure below; both callbacks
                // act on the temp item captured here.
                RestClient.getApiInterface(activity).updateCustomFields(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        temp.setEvent(Constants.ActionEvent.SUCCESSFULLY_UPLOADED);
                        customFieldImageAdapter.notifyDataSetChanged();
                        customField.setNeedsUpdate(false);
                        // The server returns the stored image URL in data, and it becomes both
                        // server URL and display URL, so the next updateCustomField writes the
                        // remote URL instead of the local path.
                        temp.setServerUrl(commonResponse.getData());
                        temp.setUrl(commonResponse.getData());
                        // The item keeps its own slot; others may have been added or deleted since.
                        if (imagesList.contains(temp))
                            imagesList.set(imagesList.indexOf(temp), temp);
                        updateCustomField();
                        RealmOperations.updateTaskIfExist(activity, task);
                        tvRequired.setVisibility(View.GONE);
                    }

                    @Override
                    public void failure(APIError error) {
                        // A failure whose status code still calls for caching is treated like the
                        // offline branch above. The image is kept and marked uploaded under its
                        // local path, and the add is queued in Realm. Fleet data already holds
                        // that path from the earlier updateCustomField call.
                        if (AppManager.getInstance().isCachingRequired(activity, error.getStatusCode())) {
                            temp.setEvent(Constants.ActionEvent.SUCCESSFULLY_UPLOADED);
                            temp.setServerUrl(imageUrl);
                            customFieldImageAdapter.notifyDataSetChanged();
                            customField.setNeedsUpdate(false);
                            RealmOperations.updateRealmDatabase(activity, task);
                            tvRequired.setVisibility(View.GONE);
                            RealmOperations.insertImage(activity, customField.getLabel(), "custom_field_image_added", task.getJob_id(), imageUrl, "", caption);

                        } else {
                            // Any other failure drops the item and rewrites fleet data without it,
                            // so a failed upload leaves no trace.
                            imagesList.remove(temp);
                            customFieldImageAdapter.notifyDataSetChanged();
                            updateCustomField();
                        }
                    }
                });
            }
        }

    }

    public void compressAndSaveImageBitmap() {
        // A null path means the source could not be read.
        String result = imageUtils.compressImage();
        Log.e(TAG, "Image Path: " + result);
        if (result == null) {
            Utils.snackBar(activity, activity.getString(R.string.could_not_read_from_source_text), rlAddImages, Toast.LENGTH_SHORT);
        } else {
            if (task.hasImagesCaption()) {
                // When the task asks for captions, the path goes to the caption screen instead of
                // being uploaded here.
                activity.openAddCaptionsActivity(result, TaskDetailsActivity.REQUEST_CAPTION);
            } else {
                uploadCustomFieldImage(result, "");
            }
        }
    }

    @Override
    public Object getView() {
        return this;
    }

    @Override
    public Constants.ActionEvent getStatus() {
        // The result is the event of the first item whose event reports isProcessing. Otherwise it
        // is SUCCESSFULLY_UPLOADED, or NONE for a null or empty list. For items [A, B] where only
        // B is processing, the result is B's event.
        if (imagesList == null)
            return Constants.ActionEvent.NONE;
        Constants.ActionEvent actionEvent = null;
        if (!imagesList.isEmpty()) {
            for (ImageListItem image : imagesList) {
                actionEvent = image.getEvent();
                if (actionEvent.isProcessing())
                    break;
            }
            if (actionEvent != null && actionEvent.isProcessing())
                return actionEvent;
            else
                actionEvent = Constants.ActionEvent.SUCCESSFULLY_UPLOADED;
        } else {
            actionEvent = Constants.ActionEvent.NONE;
        }
        return actionEvent;
    }

    @Override
    public void reflect(CustomField customField) {
        // Only the field reference is replaced; the image list and views keep what render built.
        this.customField = customField;
    }

    public void deleteImage(int position) {
        if (AppManager.getInstance().isNetworkOrCacheEnable(activity)) {
            int size;
            final String serverUrl;
            // Local file paths are replaced by the URL the image was uploaded to
            String tempImgUrl = imagesList.get(position).getImageUrl();
            if (tempImgUrl.startsWith("https://") || tempImgUrl.startsWith("http://")) {
                serverUrl = tempImgUrl;
            } else {
                serverUrl = imagesList.get(position).getServerUrl();
            }

            Log.e(TAG, "server url :: " + serverUrl);

            // The item leaves the UI before the server answers, and no branch below puts it back.
            imagesList.remove(position);
            customFieldImageAdapter.notifyDataSetChanged();
            size = imagesList.size();
            if (size <= 0) {
                llImages.setVisibility(View.GONE);
                // Unlike render, the required marker reappears after the last image is removed
                // whether or not the task is in progress.
                tvRequired.setVisibility(customField.isMandatory() ? View.VISIBLE : View.GONE);
            }
            if (AppManager.getInstance().isCachingRequired(activity)) {
                RealmOperations.updateRealmDatabase(activity, task);
                // The queued delete is keyed by serverUrl, which matches the URL an offline add
                // was queued under.
                RealmOperations.deleteImage(activity, serverUrl, Utils.assign(customField.getLabel()), "delete", Utils.assign(task.getJob_id()), serverUrl);
                if (imagesList.size() > 0) {
                    updateCustomField();
                } else {
                    // An empty list stores an empty string rather than "[]", which render parses
                    // to null and so shows no images.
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
                RestClient.getApiInterface(activity).updateCustomFields(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        // In the online path fleet data is only rewritten after the server
                        // confirms the delete.
                        if (imagesList.size() > 0) {
                            updateCustomField();
                        } else {
                            customField.setFleet_data("");
                        }
                        RealmOperations.deleteImage(activity, serverUrl, Utils.assign(customField.getLabel()), "delete", Utils.assign(task.getJob_id()), serverUrl);
                        RealmOperations.updateTaskIfExist(activity, task);
                    }

                    @Override
                    public void failure(APIError error) {
                        // A failure that does not call for caching leaves fleet data and Realm
                        // unchanged even though the image is already gone from the list.
                        if (AppManager.getInstance().isCachingRequired(activity, error.getStatusCode())) {
                            if (imagesList.size() > 0) {
                                updateCustomField();
                            } else {
                                customField.setFleet_data("");
                            }
                            RealmOperations.deleteImage(activity, serverUrl, Utils.assign(customField.getLabel()), "delete", Utils.assign(task.getJob_id()), serverUrl);
                            RealmOperations.updateRealmDatabase(activity, task);
                        }
                    }
                });
            }
        }

    }

    public void updateCustomField() {
        ArrayList<String> images = new ArrayList<>();
        for (ImageListItem cFImage : imagesList) {
            images.add(cFImage.getServerUrl() != null ? cFImage.getServerUrl() : cFImage.getImageUrl());
        }

        String data = new Gson().toJson(images, new TypeToken<ArrayList<String>>() {
        }.getType());
        customField.setFleet_data(data);
    }
}
