/*
 * Every public call reads the whole stored value, changes it and writes it back, so all state
 * lives in Prefs and no instance is ever made. Field edits go through queue, which can cancel a
 * pending upload against its later deletion, while task snapshots are replaced whole.
 * syncPendingTask drains the queue by starting the next request from each success callback,
 * rereading the store every time. Only when the change queue is empty does it move on to the
 * barcode entries of the snapshots.
 */
package com.obvalin.database;

import android.app.Activity;
import android.content.Context;

import com.obvalin.activities.ProfileActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Dependencies;
import com.obvalin.location.LocationUtils;
import com.obvalin.model.Task;
import com.obvalin.model.TaskHistory;
import com.obvalin.model.UniversalPojo;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.ApiInterface;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.MultipartParams;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.utility.Prefs;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Objects;

import retrofit2.Call;

/**
 * Offline work of the task screens, made while caching is on and the device has no network (no
 * Realm here despite the name). It is kept in Prefs as one Gson JSON value: a snapshot of each task
 * changed offline and the queue of custom-field changes still to send. Barcode entries added or
 * deleted offline live in the snapshots' history under ids starting with "offline".
 * syncPendingTask sends all of it once the device is online.
 */
public class RealmOperations {

    private static final String KEY = "offline_data";
    /**
     * AUDIO_ADDED and IMAGE_ADDED must equal the type callers pass to insertAudio and insertImage,
     * because a deletion can only cancel an upload queued under exactly these strings.
     */
    private static final String AUDIO_ADDED = "audio_added", AUDIO_DELETED = "audio_deleted",
            IMAGE_ADDED = "custom_field_image_added", IMAGE_DELETED = "custom_field_image_deleted",
            TABLE_UPDATED = "table_updated", FIELD_UPDATED = "field_updated", OFFLINE = "offline";

    /**
     * What is stored: task snapshots by job id, and the queued changes, oldest first.
     */
    static class OfflineData {
        /**
         * Keyed by job id; a LinkedHashMap keeps insertion order, and putting an existing id keeps
         * its place, so tasks are visited in the order they were first stored.
         */
        LinkedHashMap<String, Task> tasks = new LinkedHashMap<>();
        /**
         * Sent from index 0 upward, so an upload queued before a deletion of the same field
         * reaches the server first.
         */
        ArrayList<Change> changes = new ArrayList<>();
    }

    /**
     * One queued change of a custom field: its kind, the field's label, the job, the value (a file
     * path, a URL or the table's JSON) and, for images and documents, the caption.
     */
    static class Change {
        String type, label, jobId, data, caption;

        Change(String type, String label, String jobId, String data, String caption) {
            this.type = type;
            this.label = label;
            this.jobId = jobId;
            this.data = data;
            this.caption = caption;
        }
    }

    private static OfflineData load(Context context) {
        OfflineData data = Prefs.with(context).getObject(KEY, OfflineData.class);
        // A missing or cleared value reads as an empty store, so callers never get null.
        return data != null ? data : new OfflineData();
    }

    private static void save(Context context, OfflineData data) {
        Prefs.with(context).save(KEY, data);
    }

    public static void clearOfflineData(Context context) {
        Prefs.with(context).save(KEY, (Object) null);
    }

    /**
     * Stores the task as it now is, replacing an older snapshot.
     */
    public static void updateRealmDatabase(Context context, Task task) {
        OfflineData data = load(context);
        // A second call for the same job overwrites the first snapshot.
        data.tasks.put(task.getJob_id(), task);
        save(context, data);
    }

    /**
     * Refreshes the task's snapshot, only when one is stored.
     */
    public static void updateTaskIfExist(Context context, Task task) {
        // Tasks without a snapshot are left out, so this only refreshes tasks already changed
        // offline.
        if (load(context).tasks.containsKey(task.getJob_id())) {
            updateRealmDatabase(context, task);
        }
    }

    /**
     * Queues the upload of a recorded audio file for the field. The last argument repeats
     * filePath in every caller.
     */
    public static void insertAudio(Context context, String label, String type, String jobId, String filePath, String sameFilePath) {
        queue(context, new Change(type, label, jobId, filePath, null), true);
    }

    /**
     * Queues the deletion of the field's audio (data is its old value), or, when that audio is a
     * queued upload, drops the upload instead. status ("delete") and data2 (data again) add nothing.
     */
    public static void deleteAudio(Context context, String data, String label, String status, String jobId, String data2) {
        queue(context, new Change(AUDIO_DELETED, label, jobId, data, null), true);
    }

    /**
     * Queues the upload of an image or document file (url is its local path) for the field. A
     * document's caption is "path&&name&&mime". extra ("") adds nothing.
     */
    public static void insertImage(Context context, String label, String type, String jobId, String url, String extra, String caption) {
        queue(context, new Change(type, label, jobId, url, caption), true);
    }

    /**
     * Drops the queued upload of that image or document; otherwise queues its deletion, but only
     * while caching is required: the views also call this after the server has deleted it.
     */
    public static void deleteImage(Context context, String url, String label, String status, String jobId, String url2) {
        queue(context, new Change(IMAGE_DELETED, label, jobId, url, null), AppManager.getInstance().isCachingRequired(context));
    }

    /**
     * Queues the table field's new data (the JSON of its rows). The last two arguments ("") add
     * nothing.
     */
    public static void updateSubTask(Context context, String label, String jobId, String data, String unused1, String unused2) {
        queue(context, new Change(TABLE_UPDATED, label, jobId, data, null), true);
    }

    /**
     * Queues the field's new value (a checklist's items as JSON).
     */
    public static void updateCustomField(Context context, String label, String jobId, String data) {
        queue(context, new Change(FIELD_UPDATED, label, jobId, data, null), true);
    }

    /**
     * Adds the change to the queue. A deletion first looks for the queued upload of the same file,
     * which the server never got: that is dropped instead, and nothing is queued.
     */
    private static void queue(Context context, Change change, boolean queueIt) {
        OfflineData data = load(context);
        // && binds tighter than ||, so remove runs only for the matching deletion kind: an
        // IMAGE_DELETED change never touches queued audio. When an upload is found, cancelled is
        // true and the deletion is dropped even if queueIt is true.
        boolean cancelled = AUDIO_DELETED.equals(change.type) && remove(data, AUDIO_ADDED, change)
                || IMAGE_DELETED.equals(change.type) && remove(data, IMAGE_ADDED, change);
        if (!cancelled && queueIt) {
            data.changes.add(change);
        }
        // Saved even when nothing was queued, since remove may have shortened the list.
        save(context, data);
    }

    /**
     * Removes the first queued change of the type for the same field, job and value; true when
     * there was one.
     */
    private static boolean remove(OfflineData data, String type, Change like) {
        for (Iterator<Change> iterator = data.changes.iterator(); iterator.hasNext(); ) {
            Change change = iterator.next();
            // The caption is not compared, so an image whose caption changed still matches by
            // path; Objects.equals lets null labels or values match each other.
            if (change.type.equals(type) && Objects.equals(change.label, like.label)
                    && Objects.equals(change.jobId, like.jobId) && Objects.equals(change.data, like.data)) {
                iterator.remove();
                // Only the first match goes; a second identical upload stays queued.
                return true;
            }
        }
        return false;
    }

    /**
     * True while any offline work waits to be sent.
     */
    public static boolean isPending(Context context) {
        OfflineData data = load(context);
        // A snapshot by itself is not pending; only a queued change or a history id with the
        // offline prefix counts.
        return !data.changes.isEmpty() || taskWithOfflineBarcode(data) != null;
    }

    private static Task taskWithOfflineBarcode(OfflineData data) {
        for (Task task : data.tasks.values()) {
            if (offlineBarcode(task) != null) {
                return task;
            }
        }
        return null;
    }

    private static TaskHistory offlineBarcode(Task task) {
        if (task.getTask_history() != null) {
            for (TaskHistory history : task.getTask_history()) {
                // Ids without the prefix came from the server and need no sync; null ids are
                // skipped.
                if (history.getId() != null && history.getId().startsWith(OFFLINE)) {
                    return history;
                }
            }
        }
        return null;
    }

    /**
     * Sends the offline work one request at a time: the queued changes, oldest first, then the
     * barcode entries. Each success is taken off the store at once; the first failure stops the
     * sync and keeps the rest for the next one (its message is shown). When everything is sent
     * and tag is "logout", ProfileActivity's logout follows.
     */
    public static void syncPendingTask(final Activity activity, final boolean showLoading, final String tag) {
        OfflineData data = load(activity);
        // Found before the branch but used only when the change queue is empty, so barcode entries
        // always wait for every field change.
        final Task task = taskWithOfflineBarcode(data);
        if (!data.changes.isEmpty()) {
            // Only the head is sent; the next one starts from success, so at most one request is
            // in flight.
            final Change change = data.changes.get(0);
            send(activity, change).enqueue(new ResponseResolver<CommonResponse>(activity, showLoading, true) {
                @Override
                public void success(CommonResponse commonResponse) {
                    // The store is reloaded, not reused, because it may have changed while the
                    // request ran; as queue only appends, the first equal entry found is the head
                    // just sent.
                    OfflineData offlineData = load(activity);
                    remove(offlineData, change.type, change);
                    save(activity, offlineData);
                    // The recursion ends when both queues are empty, which is when the logout
                    // branch can run.
                    syncPendingTask(activity, showLoading, tag);
                }

                // Without a recursive call here the change stays at the head and is sent first by
                // the next sync.
                @Override
                public void failure(APIError error) {
                }
            });
        } else if (task != null) {
            final TaskHistory history = offlineBarcode(task);
            // Any other type found under the offline prefix is handled as a deletion.
            final boolean added = "barcode_added".equals(history.getType());
            send(activity, task, history, added).enqueue(new ResponseResolver<CommonResponse>(activity, showLoading, true) {
                @Override
                public void success(CommonResponse commonResponse) {
                    // the entry gets the server's id, or goes once the server has deleted it
                    OfflineData offlineData = load(activity);
                    // The fresh copy's entry is found by its offline id, because the reloaded
                    // objects are not the ones that were sent.
                    Iterator<TaskHistory> iterator = offlineData.tasks.get(task.getJob_id()).getTask_history().iterator();
                    while (iterator.hasNext()) {
                        TaskHistory stored = iterator.next();
                        if (history.getId().equals(stored.getId())) {
                            if (added) {
                                // The server's id has no offline prefix, so the entry stops
                                // counting as pending.
                                stored.setId(commonResponse.toResponseModel(UniversalPojo.class).getInsertedID());
                            } else {
                                iterator.remove();
                            }
                            break;
                        }
                    }
                    save(activity, offlineData);
                    syncPendingTask(activity, showLoading, tag);
                }

                @Override
                public void failure(APIError error) {
                }
            });
        } else if ("logout".equals(tag) && activity instanceof ProfileActivity) {
            ((ProfileActivity) activity).performLogoutAction(activity);
        }
    }

    /**
     * The request of a queued change: table data goes to updateTableFields, anything else to
     * updateCustomFields as the views send it online (a file part, status "delete" with the old
     * value, or the new value).
     */
    private static Call<CommonResponse> send(Activity activity, Change change) {
        ApiInterface api = RestClient.getApiInterface(activity);
        // Table changes go as a plain form map with flag set to 1; every other kind goes as
        // multipart because it may carry a file.
        if (TABLE_UPDATED.equals(change.type)) {
            return api.updateTableFields(new CommonParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(activity))
                    .add("custom_field_label", change.label)
                    .add("data", change.data)
                    .add("job_id", change.jobId)
                    .add("flag", 1)
                    .add("lat", LocationUtils.getLATITUDE(activity))
                    .add("lng", LocationUtils.getLONGITUDE(activity))
                    .build().getMap());
        }
        MultipartParams.Builder builder = new MultipartParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("custom_field_label", change.label)
                .add("job_id", change.jobId)
                .add("lat", LocationUtils.getLATITUDE(activity))
                .add("lng", LocationUtils.getLONGITUDE(activity));
        // Deletions carry no file, only the status and the old value.
        if (AUDIO_DELETED.equals(change.type) || IMAGE_DELETED.equals(change.type)) {
            builder.add("status", "delete").add("data", change.data);
        } else if (FIELD_UPDATED.equals(change.type)) {
            builder.add("data", change.data);
        } else if (AUDIO_ADDED.equals(change.type)) {
            // data is the local recording path here, so the file must still be on the device when
            // the sync runs.
            builder.addFile("custom_audio", new File(change.data));
        } else {
            // A document is recognised by a caption that starts with its own path: data "/a/b.pdf"
            // with caption "/a/b.pdf&&b.pdf&&application/pdf" becomes custom_document, while an
            // image's caption, or null, gives custom_image.
            boolean document = change.caption != null && change.caption.startsWith(change.data + "&&");
            builder.addFile(document ? "custom_document" : "custom_image", new File(change.data)).add("caption", change.caption);
        }
        return api.updateCustomFields(builder.build().getMap());
    }

    /**
     * The request of a barcode entry: addTaskDetails for one added offline (its text is the
     * entry's description), deleteTaskDetail with the server's id for one deleted offline.
     */
    private static Call<CommonResponse> send(Activity activity, Task task, TaskHistory history, boolean added) {
        ApiInterface api = RestClient.getApiInterface(activity);
        if (added) {
            return api.addTaskDetails(new MultipartParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(activity))
                    .add("type", "barcode_added")
                    .add("job_id", task.getJob_id())
                    .add("text", history.getDescription())
                    .add("lat", LocationUtils.getLATITUDE(activity))
                    .add("lng", LocationUtils.getLONGITUDE(activity))
                    .build().getMap());
        }
        // Sent as a form map, since no file goes with it; the id drops the offline prefix, so
        // "offline42" is sent as "42".
        return api.deleteTaskDetail(new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("type", "barcode_deleted")
                .add("job_id", task.getJob_id())
                .add("id", history.getId().substring(OFFLINE.length()))
                .add("lat", LocationUtils.getLATITUDE(activity))
                .add("lng", LocationUtils.getLONGITUDE(activity))
                .build().getMap());
    }
}
