/*
 * Checks the earnings list for a signed-in agent against the backend's data. It covers the week's
 * rows, the details screen that a row opens, and the empty state for an agent with nothing
 * finished. The details activity is built by hand from the intent the list started. Its calling
 * activity is set, so it runs as if launched for a result.
 */
package com.obvalin.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obvalin.AppTestBase;
import com.obvalin.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class EarningsActivityTest extends AppTestBase {

    /**
     * J21: the week's tasks come from the server; a row opens its details for a result, which
     * fetch and list the task's report.
     */
    @Test
    public void weekTaskOpensFetchedReport() throws Exception {
        signIn(AGENT);
        EarningsActivity earnings = start(EarningsActivity.class, null);
        RecyclerView list = earnings.findViewById(R.id.rvEarnings);
        View first = row(list, 0);
        assertEquals(2, count(list));
        // The row text joins the 12-hour time and the task type with " - ", and money shows with a
        // dollar sign and two decimals.
        assertEquals("07:30 AM - Delivery", text(first, R.id.tvTimeAndType));
        assertEquals("Successful", text(first, R.id.tvStatus));
        assertEquals("$18.50", text(first, R.id.tvMoneyEarned));
        first.performClick();

        Intent intent = shadowOf(earnings).getNextStartedActivityForResult().intent;
        ActivityController<EarningDetailsActivity> controller = Robolectric.buildActivity(EarningDetailsActivity.class, intent);
        // Set before setup, so the calling activity is already in place when the activity is
        // created.
        shadowOf(controller.get()).setCallingActivity(new ComponentName(app, EarningsActivity.class));
        EarningDetailsActivity details = controller.setup().get();
        // The details screen shows the clicked task's id, 104. It lists two report lines, the
        // first a base fare of $10.00, and keeps the no-details text hidden.
        assertEquals("ID: 104", text(details, R.id.tvShowTaskId));
        RecyclerView report = details.findViewById(R.id.recyclerview);
        View line = row(report, 0);
        assertEquals("Base fare", text(line, R.id.tvDisplayName));
        assertEquals("$10.00", text(line, R.id.tvValue));
        assertEquals(2, count(report));
        assertEquals(View.GONE, details.findViewById(R.id.tvNoTaskDetails).getVisibility());
    }

    /**
     * An agent without finished tasks this week sees the empty text.
     */
    @Test
    public void emptyWeekShowsEmptyText() throws Exception {
        // This account has no finished tasks this week on the backend.
        signIn("otp@obvalin.test");
        EarningsActivity earnings = start(EarningsActivity.class, null);
        // The empty text becomes visible only after the fetch returns, so it is polled.
        waitFor(() -> earnings.findViewById(R.id.tvNoEarnings).getVisibility() == View.VISIBLE);
        assertEquals(0, count(earnings.findViewById(R.id.rvEarnings)));
    }
}
