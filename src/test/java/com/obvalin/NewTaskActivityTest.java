/*
 * Exercises the new-task screen, which splits the agent's pending tasks into a just-now list and
 * an earlier list loaded from the backend fixture. Tests change backend task fields before
 * opening, so the screen loads them. They then tap accept or decline on rows, push new tasks or
 * advance the main looper to run countdowns, and read each task's status back from the backend.
 * The fields are set by open() or directly by a test, and they hold the views every check reads.
 */
package com.obvalin;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.obvalin.activities.NewTaskActivity;
import com.obvalin.adapter.NewTasksAdapter;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.database.RealmOperations;

import org.junit.Test;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewTaskActivityTest extends AppTestBase {

    private NewTaskActivity screen;
    /**
     * rvLatestTask holds the just-now section and rvNewTasks the earlier one.
     */
    private RecyclerView justNow, earlier;

    /**
     * Opens the screen signed in and waits for the server's pending tasks: 201 just now, 202
     * earlier.
     */
    private void open() throws Exception {
        signIn(AGENT);
        screen = start(NewTaskActivity.class, null);
        justNow = screen.findViewById(R.id.rvLatestTask);
        earlier = screen.findViewById(R.id.rvNewTasks);
        // Waiting until each section shows its single row means a test's first tap never lands on
        // an empty list.
        waitFor(() -> count(justNow) == 1 && count(earlier) == 1);
    }

    @Test
    public void acceptingSendsTheStatusAndTheRowLeaves() throws Exception {
        open();
        // The header counts both sections: one just-now task plus one earlier task gives 2.
        assertEquals("2", text(screen, R.id.tvNewTasks));
        View row = row(justNow, 0);
        assertEquals("Nora Quinn, 90 Hill Road, Springfield", text(row, R.id.tvAddress));
        // The countdown from the task's 600 s.
        assertTrue(text(row, R.id.tvTimer).matches("10:00|09:5\\d"));

        // Accepting sends the status and removes the row; the header then drops to 1 and the empty
        // just-now heading hides.
        row.findViewById(R.id.llAccept).performClick();
        waitFor(() -> count(justNow) == 0);
        assertEquals(Constants.TaskStatus.ACCEPTED.value, status("201"));
        assertEquals(View.GONE, screen.findViewById(R.id.tvJustNow).getVisibility());
        assertEquals("1", text(screen, R.id.tvNewTasks));
    }

    @Test
    public void decliningEveryTaskClosesTheScreen() throws Exception {
        open();
        row(justNow, 0).findViewById(R.id.llDecline).performClick();
        waitFor(() -> count(justNow) == 0);
        row(earlier, 0).findViewById(R.id.llDecline).performClick();
        waitFor(() -> count(earlier) == 0);
        assertEquals(Constants.TaskStatus.DECLINED.value, status("201"));
        assertEquals(Constants.TaskStatus.DECLINED.value, status("202"));
        // Advancing the main looper by 200 ms gives the screen time to finish once both sections
        // are empty.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRowLeavesWhenItsCountdownRunsOut() throws Exception {
        // A 2 s countdown runs out within the 3 s the looper is advanced below, instead of the
        // usual 600 s.
        backend.task("201").addProperty("time_left_in_seconds", 2);
        open();
        assertEquals(View.VISIBLE, row(justNow, 0).findViewById(R.id.tvTimer).getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, count(justNow));
        assertEquals("1", text(screen, R.id.tvNewTasks));
        // Expiry only removes the row locally: the task stays assigned on the backend.
        assertEquals(Constants.TaskStatus.ASSIGNED.value, status("201"));
    }

    @Test
    public void aNewTaskPushAfterAnAcceptKeepsTheOtherSection() throws Exception {
        open();
        row(justNow, 0).findViewById(R.id.llAccept).performClick();
        waitFor(() -> count(justNow) == 0);
        // The new-task push with 203 in place of 201 is a different task, not the one just
        // accepted.
        push(PushTest.newTask().replace("201", "203"));
        waitFor(() -> count(justNow) == 1);
        // The earlier section must stay visible with its row, and the header counts it with the
        // new task: 1 + 1 = 2.
        assertEquals(View.VISIBLE, earlier.getVisibility());
        assertEquals(1, count(earlier));
        assertEquals("2", text(screen, R.id.tvNewTasks));
    }

    @Test
    public void aRowBoundToAnotherTaskShowsOnlyThatTask() throws Exception {
        // Marking 202 as just-now puts both tasks in one list with 202 second; with this
        // accept_button value its row has no decline and a 15-minute timer.
        backend.task("202").addProperty("just_now", 1);
        backend.task("202").addProperty("accept_button", "2");
        signIn(AGENT);
        screen = start(NewTaskActivity.class, null);
        RecyclerView list = screen.findViewById(R.id.rvLatestTask);
        waitFor(() -> count(list) == 2);
        View row = row(list, 1);
        NewTasksAdapter.ViewHolder holder = (NewTasksAdapter.ViewHolder) list.getChildViewHolder(row);
        assertEquals(View.GONE, row.findViewById(R.id.llDecline).getVisibility());
        assertTrue(text(row, R.id.tvTimer).matches("15:00|14:5\\d"));

        ((NewTasksAdapter) list.getAdapter()).onBindViewHolder(holder, 0);
        // After the second row's holder is rebound to 201, idling lets the rebind settle; the row
        // must then show 201's decline button and 10-minute timer, not 202's.
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, row.findViewById(R.id.llDecline).getVisibility());
        assertTrue(text(row, R.id.tvTimer).matches("10:00|09:5\\d"));
        ((NewTasksAdapter) list.getAdapter()).onBindViewHolder(holder, 1);
        // Binding the holder back to 202, which has no key-value rows, must leave none of 201's
        // behind.
        assertEquals(0, ((ViewGroup) row.findViewById(R.id.llKeyValue)).getChildCount());
    }

    @Test
    public void aTapWhileTheListUpdatesIsIgnored() throws Exception {
        open();
        View row = row(justNow, 0);
        // After notifyDataSetChanged a row's adapter position is unknown until the next layout,
        // and taps in that window must be dropped.
        justNow.getAdapter().notifyDataSetChanged();
        row.findViewById(R.id.llDecline).performClick();
        row.findViewById(R.id.llAccept).performClick();
        // Neither tap reached the backend, so 201 is still assigned.
        assertEquals(Constants.TaskStatus.ASSIGNED.value, status("201"));
    }

    @Test
    public void acceptingWhileOfflineWorkWaitsSendsBoth() throws Exception {
        // Caching mode plus a locally stored checklist field for task 101 leaves offline work
        // waiting to be sent along with the accept.
        AppManager.getInstance().setCaching(app, true);
        RealmOperations.updateCustomField(app, "safety_checklist", "101", "[{\"value\":\"Helmet\",\"check\":\"true\"}]");
        open();
        row(justNow, 0).findViewById(R.id.llAccept).performClick();
        waitFor(() -> count(justNow) == 0);
        assertEquals(Constants.TaskStatus.ACCEPTED.value, status("201"));
        // The queued field reaches the backend after the accept; its value appears in task 101's
        // fleet_data.
        waitFor(() -> field("101", "safety_checklist").get("fleet_data").getAsString().contains("Helmet"));
    }
}
