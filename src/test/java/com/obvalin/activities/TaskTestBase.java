package com.obvalin.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obvalin.AppTestBase;
import com.obvalin.appdata.Dependencies;
import com.obvalin.model.Task;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.RestClient;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the task details screens: opens a seed task signed in, reads what the server
 * stores, finds shown texts and dialogs.
 */
public abstract class TaskTestBase extends AppTestBase {

    ActivityController<TaskDetailsActivity> controller;

    /**
     * Opens the task as the home list does: the server's task under Task.class.getName().
     */
    TaskDetailsActivity open(String jobId) throws Exception {
        signIn(AGENT);
        Task task = RestClient.getApiInterface(app).viewTaskViaId(new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(app)).add("job_id", jobId).build().getMap())
                .execute().body().toResponseModel(Task[].class)[0];
        Intent intent = new Intent(app, TaskDetailsActivity.class).putExtra(Task.class.getName(), task);
        controller = Robolectric.buildActivity(TaskDetailsActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * Hands the result of the screen started for a result back to the task details.
     */
    static void returnResult(TaskDetailsActivity activity, ShadowActivity.IntentForResult started, Activity screen) {
        shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The custom field of the task as the server stores it.
     */
    JsonObject field(String jobId, String label) {
        for (JsonElement field : backend.task(jobId).getAsJsonObject("fields").getAsJsonArray("custom_field")) {
            if (field.getAsJsonObject().get("label").getAsString().equals(label)) return field.getAsJsonObject();
        }
        throw new AssertionError(label);
    }

    /**
     * The showing dialog that holds the view, once it is shown.
     */
    static View dialogView(int id) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

}
