/*
 * Follows a pushed notification through Home's badge into the notifications screen and back. Home
 * is driven through its ActivityController, so it can be paused while the screen runs and then
 * given the screen's result, which empties the badge. The list reads what NotificationOperations
 * has stored, so a row saved straight to the database shows up after a refresh.
 */
package com.obvalin;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obvalin.database.NotificationOperations;
import com.obvalin.model.AppNotification;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsActivityTest extends AppTestBase {

    @Test
    public void badgeOpensTheStoredNotificationsToRefreshClearAndClose() throws Exception {
        ActivityController<HomeActivity> controller = openHome();
        HomeActivity home = controller.get();
        TextView badge = home.findViewById(R.id.tvNotificationsCount);
        push(PushTest.updated(103, "Lena Park"));
        // The badge reads 1 once the push for task 103 has been stored.
        waitFor(() -> "1".equals(badge.getText().toString()));
        assertEquals(103, new NotificationOperations(app).getAllNotifications().get(0).getJob_id());

        home.findViewById(R.id.rlNotifications).performClick();
        // Home opens the screen for a result, so the intent is taken from the for-result queue and
        // reused to start it.
        ShadowActivity.IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(NotificationsActivity.class.getName(), opened.intent.getComponent().getClassName());
        // Home is paused by hand, because the screen started below covers it.
        controller.pause();
        NotificationsActivity screen = start(NotificationsActivity.class, opened.intent);
        RecyclerView list = screen.findViewById(R.id.rvNotificationsList);
        assertEquals(1, count(list));

        // Another one is stored meanwhile: pulling the list down shows it first.
        new Gson().fromJson(PushTest.updated(104, "Ravi Shah"), AppNotification.class).saveToDatabase(app);
        // onRefresh is called directly instead of a pull gesture, and the newest notification
        // comes first.
        screen.onRefresh();
        assertEquals(2, count(list));
        assertTrue(text(row(list, 0), R.id.tvAddress).startsWith("Ravi Shah"));

        screen.findViewById(R.id.tvClearNotifications).performClick();
        // Clearing asks first; only the positive button empties the list and shows the empty
        // message.
        dialogView(R.id.btnPositive).performClick();
        assertEquals(0, count(list));
        assertEquals(screen.getString(R.string.no_notifications_for_now), text(screen, R.id.tvMessage));

        screen.findViewById(R.id.rlCloseMenu).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(NotificationsActivity.RESULT_OK, shadowOf(screen).getResultCode());
        // Handing the result back makes Home recount, and with nothing stored the badge text is
        // empty rather than 0.
        returnResult(home, screen);
        assertEquals("", badge.getText().toString());
    }
}
