/*
 * Shows a custom field's attached documents as tiles. Image files get a rounded Picasso thumbnail
 * and other types a per-extension icon, with the file name beneath and a progress overlay while
 * uploading. A tap opens the document in an external viewer: through a FileProvider uri if the
 * path is an existing local file, and as a web url otherwise. The delete button is hidden for
 * read-only fields. It asks for confirmation through OptionsDialog, then passes the deletion to
 * the VerificationActivity after telling it which custom field is meant. Deletion is refused with
 * a snackbar while the item's event is not idle.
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
import com.obvalin.activities.VerificationActivity;
import com.obvalin.appdata.Constants;
import com.obvalin.dialog.AddImagesDialog;
import com.obvalin.dialog.OptionsDialog;
import com.obvalin.model.CustomField;
import com.obvalin.model.ImageListItem;
import com.obvalin.plugin.RoundedCornerTransform;
import com.obvalin.utility.Log;
import com.obvalin.utility.Utils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

public class SignupTemplateDocumentAdapter extends RecyclerView.Adapter<SignupTemplateDocumentAdapter.ViewHolder> {

    private final String TAG = SignupTemplateDocumentAdapter.class.getName();
    /**
     * Holds the caller's list object; refreshAdapterDataSet changes that same object in place.
     */
    private ArrayList<ImageListItem> imagesList;
    private final CustomField customField;

    private VerificationActivity activity;

    public SignupTemplateDocumentAdapter(VerificationActivity activity, @NonNull ArrayList<ImageListItem> imagesList, CustomField customField) {
        this.imagesList = imagesList;
        this.activity = activity;
        this.customField = customField;

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext();
        View taskItem = LayoutInflater.from(context).inflate(R.layout.horizontal_scroll_document_item, parent, false);
        return new ViewHolder(taskItem);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {


        ImageListItem documentItem = imagesList.get(position);
        String documentUrl = documentItem.getImageUrl();

        // The progress overlay shows only for the UPLOADING event and is hidden for every other
        // event.
        viewHolder.rlProgressBar.setVisibility(documentItem.getEvent() == Constants.ActionEvent.UPLOADING ? View.VISIBLE : View.GONE);

        // A reused row drops the thumbnail, or the load still under way, of the document it showed.
        Picasso.with(activity).cancelRequest(viewHolder.imgSnapshot);
        viewHolder.imgSnapshot.setImageDrawable(null);

        // The extension match is case-sensitive and on the whole string; for example, "scan.JPG"
        // falls through to the icon branch and ends on the placeholder.
        if (documentUrl.endsWith(".jpeg") || documentUrl.endsWith(".jpg") || documentUrl.endsWith(".png")) {

            // Only an http or https prefix counts as remote; any other path is loaded as a local
            // file.
            if (documentUrl.startsWith("https://") || documentUrl.startsWith("http://")) {

                Picasso.with(activity).load(documentUrl)
                        .transform(new RoundedCornerTransform())
                        .placeholder(R.mipmap.image_placeholder)
                        .into(viewHolder.imgSnapshot);
            } else {
                Picasso.with(activity).load(new File(documentUrl))
                        .transform(new RoundedCornerTransform())
                        .placeholder(R.mipmap.image_placeholder)
                        .into(viewHolder.imgSnapshot);
            }
        } else {
            // Icons go on the background rather than the image source. endsWith(".doc") does not
            // match ".docx", so each extension reaches its own icon whatever the order.
            if (documentUrl.endsWith(".pdf")) {
                viewHolder.imgSnapshot.setBackgroundResource(R.drawable.ic_doc_pdf);
            } else if (documentUrl.endsWith(".csv")) {
                viewHolder.imgSnapshot.setBackgroundResource(R.drawable.ic_doc_csv);
            } else if (documentUrl.endsWith(".doc")) {
                viewHolder.imgSnapshot.setBackgroundResource(R.drawable.ic_doc_doc);
            } else if (documentUrl.endsWith(".docx")) {
                viewHolder.imgSnapshot.setBackgroundResource(R.drawable.ic_doc_docx);
            } else if (documentUrl.endsWith(".ppt")) {
                viewHolder.imgSnapshot.setBackgroundResource(R.drawable.ic_doc_ppt);
            } else if (documentUrl.endsWith(".pptx")) {
                viewHolder.imgSnapshot.setBackgroundResource(R.drawable.ic_doc_pptx);
            } else if (documentUrl.endsWith(".xls")) {
                viewHolder.imgSnapshot.setBackgroundResource(R.drawable.ic_doc_xls);
            } else if (documentUrl.endsWith(".xlsx")) {
                viewHolder.imgSnapshot.setBackgroundResource(R.drawable.ic_doc_xlsx);
            } else if (documentUrl.endsWith(".txt")) {
                viewHolder.imgSnapshot.setBackgroundResource(R.drawable.ic_doc_txt);
            } else {
                viewHolder.imgSnapshot.setBackgroundResource(R.mipmap.image_placeholder);
            }
        }


        // The name is the text after the last slash; for example, "/sdcard/a/report.pdf" shows
        // "report.pdf".
        if (!documentUrl.isEmpty() && documentUrl.contains("/")) {
            String documentName = documentUrl.substring(documentUrl.lastIndexOf("/") + 1);
            Log.e(TAG, documentName);
            viewHolder.tvName.setText(documentName);
        }


        viewHolder.imgSnapshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Whether this path exists on the device decides between opening a local file
                    // and opening a url.
                    File file = new File(documentUrl);
                    if (file.exists()) {

                        MimeTypeMap myMime = MimeTypeMap.getSingleton();
                        Intent newIntent = new Intent(Intent.ACTION_VIEW);
                        // The MIME type is looked up from the extension that Utils.fileExt gives
                        // for the path.
                        String mimeType = myMime.getMimeTypeFromExtension(Utils.fileExt(documentUrl));
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                newIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                Uri contentUri = FileProvider.getUriForFile(activity, "com.obvalin.provider", file);
                                newIntent.setDataAndType(contentUri, mimeType);
                            } else {
                                newIntent.setDataAndType(Uri.fromFile(file), mimeType);
                            }
                            // With no app able to handle the type, the toast below is shown
                            // instead of a crash.
                            activity.startActivity(newIntent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(activity, "No application to view this type of file.", Toast.LENGTH_SHORT).show();
                        }

                    } else {

                        // not a local file: open it as a remote url
                        URL url = new URL(documentUrl);
                        // Building the URL and then the URI checks the path's form; a
                        // MalformedURLException or URISyntaxException is caught below and only
                        // printed.
                        Uri uri = Uri.parse(url.toURI().toString());
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
                        activity.startActivity(browserIntent);

                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
        });

        // A null customField is treated as editable, so the delete button shows.
        if (customField != null && customField.isReadOnly()) {
            viewHolder.rlDeleteImage.setVisibility(View.GONE);
        } else {
            viewHolder.rlDeleteImage.setVisibility(View.VISIBLE);
        }

        viewHolder.rlDeleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time.
                checkDeleteStatus(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return imagesList.size();
    }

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

    /**
     * Lets the user confirm and delete the item at position, or shows a wait message if work on it
     * is still running.
     */
    public void checkDeleteStatus(final int position) {
        final ImageListItem addImageItem = imagesList.get(position);

        // Only an item whose event is idle may be deleted; any other event means work on it is
        // still running.
        if (addImageItem.getEvent().isIdle()) {

            OptionsDialog.Builder builder = new OptionsDialog.Builder(activity);
            builder.message(R.string.delete_this_document_text);
            builder.listener(new OptionsDialog.Listener() {
                @Override
                public void performPositiveAction(int purpose, Bundle backpack) {

                    // The activity is told this field's index in its signup template first;
                    // deleteCustomFieldDocument then gets the document's position within this
                    // field.
                    activity.setCustomFieldPosition(activity.getSignupTemplate().indexOf(customField));
                    activity.deleteCustomFieldDocument(position);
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

    /**
     * Replaces the contents of the held list rather than the reference, so the list object shared
     * with the constructor's caller gets the new items too.
     */
    public void refreshAdapterDataSet(@NonNull ArrayList<ImageListItem> imagesList) {
        this.imagesList.clear();
        this.imagesList.addAll(imagesList);
        notifyDataSetChanged();
    }

}
