/*
 * Shows a custom field's attached images as rounded Picasso thumbnails, with a progress overlay
 * while an image uploads. Tapping a thumbnail opens AddImagesDialog over all of the field's
 * images, starting at the tapped one. The delete button is hidden for read-only fields. For an
 * idle item it asks for confirmation through OptionsDialog, then tells the VerificationActivity
 * which custom field is meant and asks it to delete the image. For an item still in progress, it
 * shows a wait message instead.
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
import com.obvalin.activities.VerificationActivity;
import com.obvalin.appdata.Constants;
import com.obvalin.dialog.AddImagesDialog;
import com.obvalin.dialog.OptionsDialog;
import com.obvalin.model.CustomField;
import com.obvalin.model.ImageListItem;
import com.obvalin.plugin.RoundedCornerTransform;
import com.obvalin.utility.Utils;

import java.io.File;
import java.util.ArrayList;

public class SignupTemplateImageAdapter extends RecyclerView.Adapter<SignupTemplateImageAdapter.ViewHolder> {

    /**
     * Holds the caller's list object; every bind, tap and delete reads from it by position.
     */
    private ArrayList<ImageListItem> imagesList;
    private final CustomField customField;

    private VerificationActivity activity;

    public SignupTemplateImageAdapter(VerificationActivity activity, @NonNull ArrayList<ImageListItem> imagesList, CustomField customField) {
        this.imagesList = imagesList;
        this.activity = activity;
        this.customField = customField;

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext();
        View taskItem = LayoutInflater.from(context).inflate(R.layout.horizontal_scroll_image_item, parent, false);
        return new ViewHolder(taskItem);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {


        ImageListItem addImageItem = imagesList.get(position);
        String image = addImageItem.getImageUrl();

        // The overlay shows only for the UPLOADING event.
        viewHolder.rlProgressBar.setVisibility(addImageItem.getEvent() == Constants.ActionEvent.UPLOADING ? View.VISIBLE : View.GONE);

        // Only an http or https prefix counts as remote; any other path is loaded from local
        // storage.
        if (image.startsWith("https://") || image.startsWith("http://")) {

            Picasso.with(activity).load(image)
                    .transform(new RoundedCornerTransform())
                    .placeholder(R.mipmap.image_placeholder)
                    .into(viewHolder.imgSnapshot);
        } else {
            Picasso.with(activity).load(new File(image))
                    .transform(new RoundedCornerTransform())
                    .placeholder(R.mipmap.image_placeholder)
                    .into(viewHolder.imgSnapshot);
        }

        viewHolder.imgSnapshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position was captured when the row was bound.
                viewImages(position);
            }
        });

        if (customField != null && customField.isReadOnly()) {
            viewHolder.rlDeleteImage.setVisibility(View.GONE);
        } else {
            viewHolder.rlDeleteImage.setVisibility(View.VISIBLE);
        }

        viewHolder.rlDeleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkDeleteStatus(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return imagesList.size();
    }

    /**
     * Collects the urls of all items in list order, so the dialog's index matches the tapped tile;
     * tapping the third tile opens the dialog at index 2.
     */
    private void viewImages(int position) {
        ArrayList<String> imageListUrl = new ArrayList<>();
        for (ImageListItem imageListItem : imagesList) {
            imageListUrl.add(imageListItem.getImageUrl());
        }

        AddImagesDialog.Builder builder = new AddImagesDialog.Builder(activity);
        builder.images(imageListUrl).title("Images").position(position).build().show();
    }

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

    public void checkDeleteStatus(final int position) {
        final ImageListItem addImageItem = imagesList.get(position);

        // Only an idle item may be deleted.
        if (addImageItem.getEvent().isIdle()) {

            OptionsDialog.Builder builder = new OptionsDialog.Builder(activity);
            builder.message(R.string.delete_this_image_text);
            builder.listener(new OptionsDialog.Listener() {
                @Override
                public void performPositiveAction(int purpose, Bundle backpack) {

                    // The activity needs this field's index in its signup template before it
                    // deletes the image at position within the field.
                    activity.setCustomFieldPosition(activity.getSignupTemplate().indexOf(customField));
                    activity.deleteCustomFieldImage(position);
                }

                @Override
                public void performNegativeAction(int purpose, Bundle backpack) {
                }
            });
            builder.build().show();
        } else {
            // For example, a message "Uploading..." becomes "Please wait: Uploading is in
            // progress...".
            String inProgress = addImageItem.getEvent().getMessage(activity).replace("...", "");
            inProgress = "Please wait: " + inProgress + " is in progress...";
            Utils.snackBar(activity, inProgress, 2);
        }
    }
}
