/*
 * Exercises the image, document and audio fields of task 101: items are picked, recorded, played
 * and deleted through the details screen, then the in-app custom fields and the backend's
 * fleet_data are polled with waitFor until uploads or deletes land. The private helpers build on
 * each other: copy puts a seed file in the cache under a new name, pickImage and
 * pickImageAndDocument feed such copies to the pickers, and field and items read the custom field
 * rows by position. Two tests cut the network to check that items added offline keep their places,
 * or are never sent when deleted first.
 */
package com.obvalin.activities;

import android.Manifest;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.obvalin.AppTestBase;
import com.obvalin.R;
import com.obvalin.adapter.CustomFieldDocumentAdapter;
import com.obvalin.database.RealmOperations;
import com.obvalin.model.CustomField;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The image, document and audio fields of task details (J30-J32) against the backend stand-in.
 */
public class TaskMediaFieldsTest extends AppTestBase {

    /**
     * Custom field rows by position in llCustomFields; for task 101, index 2 is the image field, 3
     * the document field and 4 the audio field.
     */
    private View field(TaskDetailsActivity activity, int index) {
        return ((ViewGroup) activity.findViewById(R.id.llCustomFields)).getChildAt(index);
    }

    /**
     * Picks a copy of the seed's picture from the gallery for the image field, captioned or skipped.
     */
    private void pickImage(TaskDetailsActivity activity, View imageField, String caption) throws Exception {
        imageField.findViewById(R.id.rlAddImages).performClick();
        // Add opens a choice dialog; item 1 chooses the gallery, and pick returns the request code
        // it answered, 513 for the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(513, pick(activity, copy("parcel.png", "picked.png")));
        // An empty caption skips the caption dialog with its negative button; any other caption is
        // typed and confirmed with the positive one.
        if (caption.isEmpty()) {
            dialogView(R.id.btnNegative).performClick();
        } else {
            ((EditText) dialogView(R.id.etMessage)).setText(caption);
            dialogView(R.id.btnPositive).performClick();
        }
    }

    /**
     * A copy of the seed's file in the app's cache, under the name.
     */
    private Path copy(String seedFile, String name) throws Exception {
        // Files.copy without a replace option throws if the target already exists, which is why
        // pickImageAndDocument deletes picked.png before picking again.
        return Files.copy(backend.files().resolve(seedFile), app.getCacheDir().toPath().resolve(name));
    }

    private int items(View field) {
        // Counts the rows of the field's rvImages strip; the image field of task 101 holds one
        // item before any pick.
        return count(field.findViewById(R.id.rvImages));
    }

    private String fleetData(String label) {
        // The backend's stored fleet_data for the field with that label, read as a string; tests
        // count its entries by splitting on commas.
        return field("101", label).get("fleet_data").getAsString();
    }

    @Test
    public void aPickedImageIsCaptionedUploadedAndDeleted() throws Exception {
        TaskDetailsActivity activity = openTask("101");
        View imageField = field(activity, 2);
        pickImage(activity, imageField, "Back door");
        // The picked image joins the strip at once, before its upload has finished.
        assertEquals(2, items(imageField));
        // The model's fleet_data becomes a JSON list whose first two entries both start with http,
        // which means the new entry now holds an uploaded URL.
        waitFor(() -> activity.getCurrentTask().getFields().getCustom_field().get(2).getFleet_data().matches("\\[\"http[^,]*\",\"http.*"));
        assertEquals(2, fleetData("photos").split(",").length);
        assertTrue(field("101", "photos").get("caption").toString().contains("Back door"));

        RecyclerView strip = imageField.findViewById(R.id.rvImages);
        // Idling lays out the strip's new row; its delete button then asks for confirmation in a
        // dialog.
        shadowOf(getMainLooper()).idle();
        strip.getChildAt(1).findViewById(R.id.rlDeleteImage).performClick();
        dialogView(R.id.btnPositive).performClick();
        assertEquals(1, items(imageField));
        waitFor(() -> fleetData("photos").split(",").length == 1);
    }

    @Test
    public void aFailedUploadLeavesTheImageOut() throws Exception {
        TaskDetailsActivity activity = openTask("101");
        // With the backend's field relabelled, the upload of the picked image fails: the image
        // shows at first and is then removed, and the model keeps one entry.
        field("101", "photos").addProperty("label", "pictures");
        View imageField = field(activity, 2);
        pickImage(activity, imageField, "");
        assertEquals(2, items(imageField));
        waitFor(() -> items(imageField) == 1);
        assertEquals(1, activity.getCurrentTask().getFields().getCustom_field().get(2).getFleet_data().split(",").length);
    }

    @Test
    public void aPickedDocumentIsUploadedOpenedAndDeleted() throws Exception {
        TaskDetailsActivity activity = openTask("101");
        View documentField = field(activity, 3);
        documentField.findViewById(R.id.rlAddImages).performClick();
        // The first click only asks for storage permissions with request code 9; after they are
        // granted, the second click opens the document picker, which pick answers with 546.
        assertEquals(9, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        documentField.findViewById(R.id.rlAddImages).performClick();
        assertEquals(546, pick(activity, copy("manifest.pdf", "delivery-note.pdf")));
        // The stored name of the upload ends in an underscore followed by the picked file's name,
        // so the check looks for _delivery-note.pdf.
        waitFor(() -> activity.getCurrentTask().getFields().getCustom_field().get(3).getFleet_data().contains("_delivery-note.pdf"));
        assertTrue(fleetData("documents").contains("_delivery-note.pdf"));

        RecyclerView strip = documentField.findViewById(R.id.rvImages);
        shadowOf(getMainLooper()).idle();
        // Tapping the document's thumbnail opens it with an ACTION_VIEW intent typed
        // application/pdf.
        strip.getChildAt(1).findViewById(R.id.imgSnapshot).performClick();
        Intent view = next(activity);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        strip.getChildAt(1).findViewById(R.id.rlDeleteImage).performClick();
        dialogView(R.id.btnPositive).performClick();
        waitFor(() -> !fleetData("documents").contains("delivery-note"));
    }

    @Test
    public void aVoiceNoteIsPlayedDeletedAndRecordedAgain() throws Exception {
        // All three permissions, recording included, are granted before the screen opens, so
        // playing and recording raise no permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        TaskDetailsActivity activity = openTask("101");
        View audioField = field(activity, 4);
        File recording = new File(activity.getFilesDir(), "audio/voice_note_101.mp3");
        // The voice note lives at audio/voice_note_101.mp3 under the files directory; registering
        // it with ShadowMediaPlayer as 3000 ms long with no preparation delay lets the player open
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        View play = audioField.findViewById(R.id.ibStartPlayer);
        play.performClick();
        // The play button's tag holds its current drawable: ic_pause while playing, ic_play while
        // paused.
        waitFor(() -> (int) play.getTag() == R.drawable.ic_pause);
        // Advancing the looper by 1.5 s gives the playback a position for the pause to show, which
        // the timer displays as 00:01.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        // the player's thread releases it at once, as it may before the pause reads the position
        AsyncTask.setDefaultExecutor(Runnable::run);
        play.performClick();
        AsyncTask.setDefaultExecutor(AsyncTask.SERIAL_EXECUTOR);
        assertEquals(R.drawable.ic_play, (int) play.getTag());
        assertEquals("00:01", text(audioField, R.id.tvAudioTimer));
        play.performClick();
        waitFor(() -> (int) play.getTag() == R.drawable.ic_pause);
        // Playing again resumes from the paused position, so the seek bar is at 1500 or later.
        assertTrue(((SeekBar) audioField.findViewById(R.id.sbAudioProgress)).getProgress() >= 1500);
        // Pauses again so the delete below acts on a player that is not playing.
        play.performClick();

        // Deleting through the confirmation dialog empties the field's fleet_data on the backend
        // and swaps the player for the recorder.
        audioField.findViewById(R.id.ivDeleteAudio).performClick();
        dialogView(R.id.btnPositive).performClick();
        waitFor(() -> fleetData("voice_note").isEmpty());
        assertEquals(View.VISIBLE, audioField.findViewById(R.id.rlAudioRecorder).getVisibility());

        // the microphone's bytes, which the recorder stand-in does not write
        Files.write(recording.toPath(), "voice".getBytes());
        View record = audioField.findViewById(R.id.recordBtn);
        // Holding the record button for 2 s of looper time, from ACTION_DOWN to ACTION_UP, records
        // to the same path and then uploads it, after which the player is shown again.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        waitFor(() -> fleetData("voice_note").endsWith("_voice_note_101.mp3"));
        assertEquals(View.VISIBLE, audioField.findViewById(R.id.rlAudioPlayer).getVisibility());
    }

    @Test
    public void aDocumentRowBoundAgainDropsTheOldThumbnail() throws Exception {
        // The document field is seeded with an image URL followed by a PDF URL.
        field("101", "documents").addProperty("fleet_data", "[\"" + backend.url() + "files/parcel.png\",\"" + backend.url() + "files/manifest.pdf\"]");
        TaskDetailsActivity activity = openTask("101");
        RecyclerView strip = field(activity, 3).findViewById(R.id.rvImages);
        View row = row(strip, 0);
        ((CustomFieldDocumentAdapter) strip.getAdapter()).onBindViewHolder((CustomFieldDocumentAdapter.ViewHolder) strip.getChildViewHolder(row), 1);
        assertNull(((ImageView) row.findViewById(R.id.imgSnapshot)).getDrawable());
    }

    /**
     * Picks an image (no caption) and a document, by the name given, for their fields.
     */
    private void pickImageAndDocument(TaskDetailsActivity activity, String document) throws Exception {
        // Removes the previous call's picked.png so that copy can create it again.
        Files.deleteIfExists(app.getCacheDir().toPath().resolve("picked.png"));
        pickImage(activity, field(activity, 2), "");
        field(activity, 3).findViewById(R.id.rlAddImages).performClick();
        // The document picker answers with a copy of the seed PDF under the name given, which
        // later assertions look for.
        pick(activity, copy("manifest.pdf", document));
    }

    @Test
    public void itemsAddedOfflineDuringUploadsKeepTheirPlaces() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        next(signInWithForm(AGENT, PASSWORD));
        TaskDetailsActivity activity = start(TaskDetailsActivity.class, withTask("101"));
        List<CustomField> fields = activity.getCurrentTask().getFields().getCustom_field();
        synchronized (backend) {
            // the server answers the uploads only after the offline picks
            pickImageAndDocument(activity, "online.pdf");
            // Clearing the active network info makes the app see no connection for the second pair
            // of picks.
            shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
            pickImageAndDocument(activity, "offline.pdf");
        }
        // Both fields settle once their status is idle; the image field then holds an images/IMG_
        // path and the document field documents/offline.pdf, so the late answers to the online
        // uploads did not overwrite the offline items.
        waitFor(() -> fields.get(2).getStatus().isIdle() && fields.get(3).getStatus().isIdle());
        assertTrue(fields.get(2).getFleet_data().contains("images/IMG_"));
        assertTrue(fields.get(3).getFleet_data().contains("documents/offline.pdf"));
    }

    @Test
    public void anImageAndADocumentAddedAndDeletedOfflineAreNeverSent() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        next(signInWithForm(AGENT, PASSWORD));
        // The screen is built through a controller so it can be paused and resumed once the
        // network returns.
        ActivityController<TaskDetailsActivity> controller = Robolectric.buildActivity(TaskDetailsActivity.class, withTask("101")).setup();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The current network is kept so it can be restored after the offline steps.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        pickImageAndDocument(controller.get(), "offline.pdf");
        for (int i = 2; i <= 3; i++) {
            // Row 1 of each strip is the item just picked offline; each is deleted through its
            // confirmation dialog before the network returns.
            row(field(controller.get(), i).findViewById(R.id.rvImages), 1).findViewById(R.id.rlDeleteImage).performClick();
            dialogView(R.id.btnPositive).performClick();
        }
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Pausing and resuming lets the screen send its pending work; isPending turning false
        // marks that nothing is left.
        controller.pause().resume();
        waitFor(() -> !RealmOperations.isPending(app));
        // Only the seeded entry remains in each field, so neither offline item was sent.
        assertEquals(1, fleetData("photos").split(",").length);
        assertEquals(1, fleetData("documents").split(",").length);
    }
}
