package com.obvalin;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;
import com.obvalin.appdata.AppManager;
import com.obvalin.fcm.MyFirebaseMessagingService;
import com.obvalin.model.FleetInfo;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/**
 * Test support for the home screen and what hangs off it: opens it for the signed-in seed agent,
 * delivers pushes to the push service and reaches list rows.
 */
public abstract class HomeTestBase extends AppTestBase {

    protected ActivityController<HomeActivity> openHome() throws Exception {
        FleetInfo fleetInfo = signIn(AGENT);
        // AppManager is a process-wide singleton: no new tasks cached from an earlier test.
        AppManager.getInstance().setGlobalNewTaskData(null);
        Intent intent = new Intent(app, HomeActivity.class).putExtra(FleetInfo.class.getName(), fleetInfo);
        return Robolectric.buildActivity(HomeActivity.class, intent).setup();
    }

    /**
     * Delivers a push as Firebase does: the AppNotification JSON under "message".
     */
    protected void push(String json) {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("message", json)));
    }

    /**
     * The row at the position once the list has laid it out.
     */
    protected static View row(RecyclerView list, int position) {
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }
}
