package com.obvalin;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obvalin.activities.NewTaskActivity;
import com.obvalin.activities.TaxiNewActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.model.Task;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewTaskActivityTest extends HomeTestBase {

    private NewTaskActivity screen;
    private RecyclerView justNow, earlier;

    @Before
    public void signInWithoutCachedTasks() throws Exception {
        signIn(AGENT);
        AppManager.getInstance().setGlobalNewTaskData(null);
    }

    /**
     * Opens the screen and waits for the server's pending tasks: 201 just now, 202 earlier.
     */
    private void open() {
        screen = Robolectric.buildActivity(NewTaskActivity.class).setup().get();
        justNow = screen.findViewById(R.id.rvLatestTask);
        earlier = screen.findViewById(R.id.rvNewTasks);
        waitFor(() -> count(justNow) == 1 && count(earlier) == 1);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void acceptingSendsTheStatusAndTheRowLeavesATaxiRideOpensItsScreen() {
        open();
        assertEquals("2", text(R.id.tvNewTasks));
        View row = row(justNow, 0);
        assertEquals("Nora Quinn, 90 Hill Road, Springfield", ((TextView) row.findViewById(R.id.tvAddress)).getText().toString());
        // The countdown from the task's 600 s.
        assertTrue(((TextView) row.findViewById(R.id.tvTimer)).getText().toString().matches("10:00|09:5\\d"));

        row.findViewById(R.id.llAccept).performClick();
        waitFor(() -> count(justNow) == 0);
        assertEquals(Constants.TaskStatus.ACCEPTED.value, backend.task("201").get("job_status").getAsInt());
        assertEquals(View.GONE, screen.findViewById(R.id.tvJustNow).getVisibility());
        assertEquals("1", text(R.id.tvNewTasks));

        row(earlier, 0).findViewById(R.id.llAccept).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent ride = shadowOf(screen).getNextStartedActivity();
        assertEquals(TaxiNewActivity.class.getName(), ride.getComponent().getClassName());
        assertEquals("202", ((Task) ride.getParcelableExtra(Task.class.getName())).getJob_id());
        assertEquals(Constants.TaskStatus.STARTED.value, backend.task("202").get("job_status").getAsInt());
    }

    @Test
    public void decliningEveryTaskClosesTheScreen() {
        open();
        row(justNow, 0).findViewById(R.id.llDecline).performClick();
        waitFor(() -> count(justNow) == 0);
        row(earlier, 0).findViewById(R.id.llDecline).performClick();
        waitFor(() -> count(earlier) == 0);
        assertEquals(Constants.TaskStatus.DECLINED.value, backend.task("201").get("job_status").getAsInt());
        assertEquals(Constants.TaskStatus.DECLINED.value, backend.task("202").get("job_status").getAsInt());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRowLeavesWhenItsCountdownRunsOut() {
        backend.task("201").addProperty("time_left_in_seconds", 2);
        open();
        assertEquals(View.VISIBLE, row(justNow, 0).findViewById(R.id.tvTimer).getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, count(justNow));
        assertEquals("1", text(R.id.tvNewTasks));
        assertEquals(Constants.TaskStatus.ASSIGNED.value, backend.task("201").get("job_status").getAsInt());
    }
}
