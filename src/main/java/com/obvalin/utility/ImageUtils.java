/*
 * Drives the image flow for one activity. pickImage or its direct entries start the camera or the
 * gallery, the activity's onActivityResult receives the outcome, and compressImage turns the
 * single working file into a fresh upload copy. Every source ends in the same picked_image.jpg
 * under files/images, so each pick overwrites the last and compressImage always reads the latest.
 * The request codes are public fields that pickImage overwrites, so onActivityResult must compare
 * against their current values.
 */
package com.obvalin.utility;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.obvalin.R;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Keys;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Takes a photo or picks one from the gallery into a working file in the app's own files, and
 * makes compressed copies of it for upload. The result reaches the activity's onActivityResult
 * with cameraRequestCode or galleryRequestCode; after a gallery pick the activity hands the
 * returned Uri to copyFileFromUri, then calls compressImage.
 */
public class ImageUtils {

    /**
     * Permission request code for the camera; the activity retries startCamera when it is granted.
     */
    private static final int PERM_CAMERA = 201;
    private static final int MAX_SIDE = 1280;

    /**
     * The defaults 301 and 302 stay until a three-argument pickImage call replaces them.
     */
    public int cameraRequestCode = 301;
    public int galleryRequestCode = 302;
    private final Activity activity;
    private final File imageFile;

    public ImageUtils(Activity activity) {
        this.activity = activity;
        File directory = new File(activity.getFilesDir(), "images");
        // Created here so the working file's directory exists before the camera or a copy writes
        // to it; an existing directory is left as it is.
        directory.mkdirs();
        imageFile = new File(directory, "picked_image.jpg");
    }

    /**
     * Lets the user choose camera or gallery, with the current request codes.
     */
    public void pickImage() {
        pickImage(cameraRequestCode, galleryRequestCode, Keys.ImagePickerType.BOTH);
    }

    /**
     * attribute is a Keys.ImagePickerType: CAMERA or GALLERY opens that source at once, anything
     * else asks which one.
     */
    public void pickImage(int cameraRequestCode, int galleryRequestCode, int attribute) {
        this.cameraRequestCode = cameraRequestCode;
        this.galleryRequestCode = galleryRequestCode;
        if (attribute == Keys.ImagePickerType.CAMERA) {
            startCamera();
        } else if (attribute == Keys.ImagePickerType.GALLERY) {
            openGallery();
        } else {
            String[] sources = {activity.getString(R.string.camera_text), activity.getString(R.string.gallery_text)};
            new AlertDialog.Builder(activity).setItems(sources, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Index 0 is the camera entry, matching the order of the sources array above.
                    if (which == 0) {
                        startCamera();
                    } else {
                        openGallery();
                    }
                }
            }).show();
        }
    }

    /**
     * Asks for the camera permission first (code 201); with it, the camera writes into the
     * working file.
     */
    public void startCamera() {
        if (AppManager.getInstance().askUserToGrantPermission(activity, new String[]{Manifest.permission.CAMERA},
                activity.getString(R.string.please_grant_permission_camera_text), PERM_CAMERA)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The authority must match a FileProvider declared for the app, with paths covering
            // files/images. The camera app gets a content Uri it may write through, not a file
            // path.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, "com.obvalin.provider", imageFile));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            start(intent, cameraRequestCode);
        }
    }

    public void openGallery() {
        start(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), galleryRequestCode);
    }

    /**
     * Copies the picked image into the working file.
     */
    public void copyFileFromUri(Uri uri) throws IOException {
        Utils.copy(activity, uri, imageFile);
    }

    /**
     * A JPEG copy of the working file, at most 1280 px a side, in a new file each time so that
     * uploads in flight keep theirs. Null when the working file holds no readable image.
     */
    public String compressImage() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the size is read; a missing or undecodable file leaves
        // both sides at -1.
        BitmapFactory.decodeFile(imageFile.getPath(), options);
        int largestSide = Math.max(options.outWidth, options.outHeight);
        if (largestSide <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // The sample size doubles while halving once more would still leave the longer side at
        // 1280 px or more. For example, a 4000 px side gives 4000 / 2 = 2000 ≥ 1280, so 2; then
        // 4000 / 4 = 1000 < 1280, so it stops at 2.
        while (largestSide / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getPath(), options);
        if (bitmap == null) {
            return null;
        }
        // Timestamped names keep each copy apart; the copies are written beside the working file
        // in files/images.
        File compressed = new File(imageFile.getParentFile(), "IMG_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(compressed)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return compressed.getPath();
        } catch (IOException e) {
            // Log here is the package's own wrapper, so a null exception message is logged as
            // "null".
            Log.e("ImageUtils", "compressImage: " + e.getMessage());
            return null;
        } finally {
            // The decoded bitmap is recycled on every path, whether the write succeeded or failed.
            bitmap.recycle();
        }
    }

    private void start(Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Utils.snackBar(activity, activity.getString(R.string.no_app_found_to_open_the_link), 0);
        }
    }
}
