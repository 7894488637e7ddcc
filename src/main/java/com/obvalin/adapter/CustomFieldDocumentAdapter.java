/*
 * Shows a custom field's attached documents for TaskDetailsActivity as a horizontal row of tiles.
 * Each tile has a name, a thumbnail or a file-type icon, a progress overlay while uploading and,
 * on tasks not yet completed, a delete control. onBindViewHolder works out a path, a name and a
 * MIME type for each item, from its caption when one is set and otherwise from its URL, and uses
 * them for the label and the icon. Tapping the thumbnail opens the local file in another app, or
 * opens the URL when no such file exists. Deletion goes through checkDeleteStatus, which blocks it
 * while an action is under way and otherwise asks for confirmation before the activity deletes the
 * document.
 */
package com.obvalin.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import java.net.URL;
import java.util.ArrayList;

public class CustomFieldDocumentAdapter extends RecyclerView.Adapter<CustomFieldDocumentAdapter.ViewHolder> {

    private String TAG = CustomFieldDocumentAdapter.class.getName();
    private TaskDetailsActivity activity;
    private ArrayList<ImageListItem> mDocumentsList;
    /**
     * Taken from the activity once, at construction. Its completed flag decides whether delete
     * controls are wired, and its field list is searched for customField when a delete is
     * confirmed.
     */
    private Task task;
    /**
     * The custom field these documents belong to. Its index in the task's field list is passed to
     * the activity before each delete.
     */
    private final CustomField customField;

    public CustomFieldDocumentAdapter(TaskDetailsActivity activity, @NonNull ArrayList<ImageListItem> documentsList, CustomField customField) {
        this.mDocumentsList = documentsList;
        this.activity = activity;
        this.task = activity.getCurrentTask();
        this.customField = customField;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // Inflated against the parent so the row gets the parent's layout params, but not attached
        // to it, because RecyclerView attaches rows itself.
        View taskItem = LayoutInflater.from(context).inflate(R.layout.horizontal_scroll_document_item, parent, false);
        return new ViewHolder(taskItem);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        final ImageListItem documentsListItem = mDocumentsList.get(position);
        String document = documentsListItem.getImageUrl();
        // The overlay shows only for UPLOADING and is hidden for any other event. Its visibility
        // then decides below whether a name is shown.
        viewHolder.rlProgressBar.setVisibility((documentsListItem.getEvent() == Constants.ActionEvent.UPLOADING) ? View.VISIBLE : View.GONE);
        String filePath = "";
        String documentName = "";
        String documentMimeType = "";
        // A non-empty caption must split into at least three parts, or reading index 2 throws. For
        // example, "/sdcard/a.pdf&&a.pdf&&application/pdf" gives the path "/sdcard/a.pdf", the
        // name "a.pdf" and the type "application/pdf".
        if (documentsListItem.getCaptionText() != null && !documentsListItem.getCaptionText().isEmpty()) {
            // caption text holds "path&&name&&mimeType"
            String[] extraInfo = documentsListItem.getCaptionText().split("&&");
            filePath = extraInfo[0];
            documentName = extraInfo[1];
            documentMimeType = extraInfo[2];
        } else if (documentsListItem.getImageUrl() != null && !documentsListItem.getImageUrl().isEmpty()) {
            MimeTypeMap myMime = MimeTypeMap.getSingleton();
            documentMimeType = myMime.getMimeTypeFromExtension(Utils.fileExt(documentsListItem.getImageUrl()));
            if (documentMimeType == null) {
                documentMimeType = "";
            }
        }

        Log.e(TAG, documentName);
        // get status of uploading of document; a reused row drops the name it showed before
        viewHolder.tvName.setText("");
        if (viewHolder.rlProgressBar.getVisibility() != View.VISIBLE) {
            if (!documentName.isEmpty()) {
                viewHolder.tvName.setText(documentName);
            } else {
                String docName = documentsListItem.getImageUrl();
                if (docName != null && !docName.isEmpty()) {
                    if (docName.contains("/")) {
                        if (docName.lastIndexOf("/") > -1) {
                            docName = docName.substring(docName.lastIndexOf("/") + 1);
                            viewHolder.tvName.setText(docName);
                        }
                    }
                }
            }
        }

        // Image types are drawn from their content. Other known types get a fixed icon per MIME
        // type, and empty or unrecognised types get the placeholder. A reused row first drops the
        // thumbnail, or the load still under way, of the document it showed.
        Picasso.with(activity).cancelRequest(viewHolder.imgSnapshot);
        viewHolder.imgSnapshot.setImageDrawable(null);
        if (documentMimeType.equals("image/png") || documentMimeType.equals("image/pjpeg") || documentMimeType.equals("image/jpeg")) {
            if (document.startsWith("https://") || document.startsWith("http://")) {
                Picasso.with(activity)
                        .load(document)
                        .transform(new RoundedCornerTransform())
                        .placeholder(R.mipmap.image_placeholder)
                        .into(viewHolder.imgSnapshot);
            } else {
                Picasso.with(activity)
                        .load(new File(document))
                        .transform(new RoundedCornerTransform())
                        .placeholder(R.mipmap.image_placeholder)
                        .into(viewHolder.imgSnapshot);
            }
        } else if (documentMimeType.equals("application/pdf")) {
            viewHolder.imgSnapshot.setBackgroundResource(R.drawable.ic_doc_pdf);
        } else if (documentMimeType.equals("text/csv") || documentMimeType.equals("text/comma-separated-values")) {
            viewHolder.imgSnapshot.setBackgroundResource(R.drawable.ic_doc_csv);
        } else if (documentMimeType.equals("application/msword")) {
            viewHolder.imgSnapshot.setBackgroundResource(R.drawable.ic_doc_doc);
        } else if (documentMimeType.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
            viewHolder.imgSnapshot.setBackgroundResource(R.drawable.ic_doc_docx);
        } else if (documentMimeType.equals("application/vnd.ms-powerpoint")) {
            viewHolder.imgSnapshot.setBackgroundResource(R.drawable.ic_doc_ppt);
        } else if (documentMimeType.equals("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
            viewHolder.imgSnapshot.setBackgroundResource(R.drawable.ic_doc_pptx);
        } else if (documentMimeType.equals("application/vnd.ms-excel")) {
            viewHolder.imgSnapshot.setBackgroundResource(R.drawable.ic_doc_xls);

        } else if (documentMimeType.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
            viewHolder.imgSnapshot.setBackgroundResource(R.drawable.ic_doc_xlsx);
        } else if (documentMimeType.equals("text/plain")) {
            viewHolder.imgSnapshot.setBackgroundResource(R.drawable.ic_doc_txt);
        } else {
            viewHolder.imgSnapshot.setBackgroundResource(R.mipmap.image_placeholder);
        }

        // The position is fixed at bind time, and the listener reads the list again at that index
        // when tapped.
        viewHolder.imgSnapshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String filePath;
                    // A non-null caption supplies the local path even when it is empty. An empty
                    // path names no existing file, so the tap falls through to the URL branch.
                    if (mDocumentsList.get(position).getCaptionText() != null) {
                        filePath = mDocumentsList.get(position).getCaptionText().split("&&")[0];
                    } else {
                        filePath = mDocumentsList.get(position).getImageUrl();
                    }

                    File file = new File(filePath);
                    // The local file is tried first. Its type is looked up again from the path's
                    // extension and is null when the extension is unknown.
                    if (file.exists()) {
                        String type = "";
                        MimeTypeMap myMime = MimeTypeMap.getSingleton();
                        Intent newIntent = new Intent(Intent.ACTION_VIEW);
                        type = myMime.getMimeTypeFromExtension(Utils.fileExt(filePath));

                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                newIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                Uri contentUri = FileProvider.getUriForFile(activity, "com.obvalin.provider", file);
                                newIntent.setDataAndType(contentUri, type);
                            } else {
                                newIntent.setDataAndType(Uri.fromFile(file), type);
                            }
                            activity.startActivity(newIntent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(activity, "No application to view this type of file.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // With no local file, the item's URL is opened with ACTION_VIEW. A
                        // malformed URL, or one that cannot become a URI, throws, and the outer
                        // catch only prints the stack trace.
                        URL url = new URL(mDocumentsList.get(position).getImageUrl());
                        Uri uri = Uri.parse(url.toURI().toString());
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
                        activity.startActivity(browserIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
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
        return mDocumentsList.size();
    }

    private void viewImages(int position) {
        ArrayList<String> imageListUrl = new ArrayList<String>();
        ArrayList<String> imageListCaption = new ArrayList<String>();

        for (ImageListItem imageListItem : mDocumentsList) {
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
     * Deletion is offered only when the item's event reports idle, so getEvent must not return
     * null here. Otherwise a snackbar names the action in progress: an event message of
     * "Uploading..." becomes "Please wait: Uploading is in progress...".
     */
    public void checkDeleteStatus(final int position) {
        final ImageListItem addImageItem = mDocumentsList.get(position);
        if (!addImageItem.getEvent().isIdle()) {
            String message = addImageItem.getEvent().getMessage(activity).replace("...", "");
            message = "Please wait: " + message + " is in progress...";
            Utils.snackBar(activity, message, activity.getWindow().getDecorView(), 2);
        } else {
            new OptionsDialog.Builder(activity)
                    .message(R.string.delete_this_document_text)
                    .listener(new OptionsDialog.Listener() {
                        @Override
                        public void performPositiveAction(int purpose, Bundle backpack) {
                            // The field's index is set on the activity before
                            // deleteCustomFieldDocument is called with the position. indexOf
                            // matches by equals and gives -1 if the field is no longer in the
                            // task's list.
                            activity.setCustomFieldPosition(task.getFields().getCustom_field().indexOf(customField));
                            Log.e(TAG, "Position :: " + position);
                            activity.deleteCustomFieldDocument(position);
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
     * Holds the tile's child views, looked up once per inflated row so that binding does not
     * search the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private View snapshotView;
        private ImageView imgSnapshot;
        private RelativeLayout rlProgressBar;
        private RelativeLayout rlDeleteImage;
        private TextView tvName;

        public ViewHolder(View itemView) {
            super(itemView);
            snapshotView = itemView;
            imgSnapshot = (ImageView) snapshotView.findViewById(R.id.imgSnapshot);
            rlProgressBar = (RelativeLayout) snapshotView.findViewById(R.id.rlProgress);
            rlDeleteImage = (RelativeLayout) snapshotView.findViewById(R.id.rlDeleteImage);
            tvName = (TextView) snapshotView.findViewById(R.id.tvName);
        }
    }
}
