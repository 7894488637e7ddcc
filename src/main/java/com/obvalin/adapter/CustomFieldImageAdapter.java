/*
 * Shows a custom field's images for TaskDetailsActivity as a horizontal row of rounded thumbnails.
 * Each thumbnail has a progress overlay while uploading and, on tasks not yet completed, a delete
 * control. Tapping a thumbnail opens AddImagesDialog over the whole list, starting at that image.
 * Deletion goes through checkDeleteStatus, which refuses while the item's event is not idle.
 * Otherwise it asks for confirmation and then tells the activity which field and position to
 * delete.
 */
package com.obvalin.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.obvalin.R;
import com.obvalin.activities.TaskDetailsActivity;
import com.obvalin.appdata.Constants;
import com.obvalin.dialog.AddImagesDialog;
import com.obvalin.dialog.OptionsDialog;
import com.obvalin.model.CustomField;
import com.obvalin.model.ImageListItem;
import com.obvalin.model.Task;
import com.obvalin.plugin.RoundedCornerTransform;
import com.obvalin.utility.Log;
import com.obvalin.utility.Utils;

import java.io.File;
import java.util.ArrayList;

public class CustomFieldImageAdapter extends RecyclerView.Adapter<CustomFieldImageAdapter.ViewHolder> {

    private String TAG = CustomFieldImageAdapter.class.getName();
    private TaskDetailsActivity activity;
    private ArrayList<ImageListItem> imagesList;
    /**
     * Taken from the activity once, at construction. Its completed flag decides whether delete
     * controls are wired, and its field list is searched for customField on delete.
     */
    private Task task;
    private final CustomField customField;

    public CustomFieldImageAdapter(TaskDetailsActivity activity, @NonNull ArrayList<ImageListItem> imagesList, CustomField customField) {
        this.imagesList = imagesList;
        this.activity = activity;
        this.task = activity.getCurrentTask();
        this.customField = customField;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // Inflated against the parent for its layout params but not attached, because RecyclerView
        // attaches rows itself.
        View taskItem = LayoutInflater.from(context).inflate(R.layout.horizontal_scroll_image_item, parent, false);
        return new ViewHolder(taskItem);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        final ImageListItem addImageItem = imagesList.get(position);
        String image = addImageItem.getImageUrl();
        // The overlay shows only while the item's event is UPLOADING and is hidden for any other
        // event.
        viewHolder.rlProgressBar.setVisibility((addImageItem.getEvent() == Constants.ActionEvent.UPLOADING) ? View.VISIBLE : View.GONE);

        if (image.startsWith("https://") || image.startsWith("http://")) {
            Picasso.with(activity)
                    .load(image)
                    .transform(new RoundedCornerTransform())
                    .placeholder(R.mipmap.image_placeholder)
                    .into(viewHolder.imgSnapshot);
        } else {
            Picasso.with(activity)
                    .load(new File(image))
                    .transform(new RoundedCornerTransform())
                    .placeholder(R.mipmap.image_placeholder)
                    .into(viewHolder.imgSnapshot);
        }

        // The tap opens the viewer at the position captured when this row was bound.
        viewHolder.imgSnapshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewImages(position);
            }
        });

        // The delete control is wired and made visible only for tasks that are not completed.
        if (!task.isCompleted()) {

            viewHolder.rlDeleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkDeleteStatus(position);
                }
            });
            viewHolder.rlDeleteImage.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public int getItemCount() {
        return imagesList.size();
    }

    /**
     * Builds URL and caption lists in the same order as imagesList, so index i of each describes
     * the same image. The given position then selects the tapped image in the dialog.
     */
    private void viewImages(int position) {
        ArrayList<String> imageListUrl = new ArrayList<String>();
        ArrayList<String> imageListCaption = new ArrayList<String>();

        for (ImageListItem imageListItem : imagesList) {
            imageListUrl.add(imageListItem.getImageUrl());
            imageListCaption.add(imageListItem.getCaption());
        }

        AddImagesDialog dialog = new AddImagesDialog.Builder(activity)
                .images(imageListUrl)
                .caption(imageListCaption)
                .title("Images")
                .position(position)
                .build();
        dialog.show();
    }

    /**
     * Deletion is offered only when the item's event reports idle. Otherwise a snackbar names the
     * action, so an event message of "Uploading..." becomes "Please wait: Uploading is in
     * progress...". When idle, a confirmation dialog is shown and a negative answer does nothing.
     */
    public void checkDeleteStatus(final int position) {
        final ImageListItem addImageItem = imagesList.get(position);
        if (!addImageItem.getEvent().isIdle()) {
            String message = addImageItem.getEvent().getMessage(activity).replace("...", "");
            message = "Please wait: " + message + " is in progress...";
            Utils.snackBar(activity, message, activity.getWindow().getDecorView(), 2);
        } else {
            new OptionsDialog.Builder(activity)
                    .message(R.string.delete_this_image_text)
                    .listener(new OptionsDialog.Listener() {
                        @Override
                        public void performPositiveAction(int purpose, Bundle backpack) {
                            // The field's index is set on the activity before
                            // deleteCustomFieldImage is called with the position. indexOf matches
                            // by equals and gives -1 if the field is no longer in the task's list.
                            activity.setCustomFieldPosition(task.getFields().getCustom_field().indexOf(customField));
                            Log.e(TAG, "Position :: " + position);
                            activity.deleteCustomFieldImage(position);
                        }

                        @Override
                        public void performNegativeAction(int purpose, Bundle backpack) {

                        }
                    })
                    .build()
                    .show();
        }
    }

    /**
     * Holds the thumbnail, overlay and delete views, looked up once per inflated row so binding
     * does not search the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private View snapshotView;
        private ImageView imgSnapshot;
        private RelativeLayout rlProgressBar;
        private RelativeLayout rlDeleteImage;

        public ViewHolder(View itemView) {
            super(itemView);
            snapshotView = itemView;
            imgSnapshot = (ImageView) snapshotView.findViewById(R.id.imgSnapshot);
            rlProgressBar = (RelativeLayout) snapshotView.findViewById(R.id.rlProgress);
            rlDeleteImage = (RelativeLayout) snapshotView.findViewById(R.id.rlDeleteImage);
        }
    }
}
