package com.obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

/**
 * Models travel in bundles as their JSON (GsonParcelable); under Robolectric intents are never
 * parcelled, so no screen test goes through a Parcel.
 */
@RunWith(RobolectricTestRunner.class)
public class GsonParcelableTest {

    private static <T extends Parcelable> T roundTrip(Parcelable model, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        model.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void taskKeepsFieldsHistoryAndLinks() {
        Task task = new Gson().fromJson("{\"job_id\":\"101\",\"job_status\":1,\"fields\":{\"custom_field\":[{\"label\":\"stops\","
                + "\"data_type\":\"Table\",\"data\":{\"head\":[{\"label\":\"Name\"}]},\"fleet_data\":\"\"},{\"label\":\"photos\","
                + "\"data_type\":\"Image\",\"fleet_data\":\"[\\\"a.png\\\"]\"}]},\"task_history\":[{\"id\":\"1\",\"type\":\"barcode_added\","
                + "\"description\":\"400\"}],\"linked_tasks\":[{\"job_id\":\"101\"},{\"job_id\":\"102\"}]}", Task.class);
        Task copy = roundTrip(task, Task.CREATOR);
        assertEquals("101", copy.getJob_id());
        assertEquals(true, copy.isInProgress());
        assertEquals("{\"head\":[{\"label\":\"Name\"}]}", copy.getFields().getCustom_field().get(0).getData());
        assertEquals("[\"a.png\"]", copy.getFields().getCustom_field().get(1).getFleet_data());
        assertEquals("400", copy.getTask_history().get(0).getDescription());
        assertEquals("102", copy.getLinked_tasks().get(1).getJob_id());
    }

    @Test
    public void notificationCarriesItsNewTasks() {
        NewTask job = new NewTask();
        job.setJob_id(7);
        job.setAccept_button(1);
        AppNotification notification = new AppNotification();
        notification.setJobs(Collections.singletonList(job));
        AppNotification copy = roundTrip(notification, AppNotification.CREATOR);
        assertEquals("7", copy.getJobs().get(0).getJob_id());
        assertEquals("1", copy.getJobs().get(0).getAccept_button());
    }
}
