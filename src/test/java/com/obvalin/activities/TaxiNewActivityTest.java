package com.obvalin.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.obvalin.HomeActivity;
import com.obvalin.R;
import com.obvalin.TripsTestBase;
import com.obvalin.model.Task;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TaxiNewActivityTest extends TripsTestBase {

    /**
     * J17: the agent takes the pending ride from the new tasks, the ride opens, completing it marks
     * it successful on the server and shows its invoice; leaving the invoice opens home.
     */
    @Test
    public void takenRideCompletesWithInvoice() throws Exception {
        signIn(AGENT);
        NewTaskActivity newTasks = Robolectric.buildActivity(NewTaskActivity.class).setup().get();
        RecyclerView earlier = newTasks.findViewById(R.id.rvNewTasks);
        row(earlier, 0).findViewById(R.id.llAccept).performClick();
        waitFor(() -> shadowOf(newTasks).peekNextStartedActivity() != null);
        Intent rideIntent = shadowOf(newTasks).getNextStartedActivity();
        assertEquals(TaxiNewActivity.class.getName(), rideIntent.getComponent().getClassName());

        TaxiNewActivity ride = Robolectric.buildActivity(TaxiNewActivity.class, rideIntent).setup().get();
        assertEquals("Sam Rider", text(ride, R.id.tvCustomerName));
        assertEquals("Central Station, Springfield", text(ride, R.id.tvPickupAddress));
        ride.findViewById(R.id.btnCompleteRide).performClick();
        // The list of started activities keeps the ride's own start too: wait for the invoice.
        waitFor(() -> shadowOf(ride).peekNextStartedActivityForResult().intent.getComponent().getClassName().equals(InvoiceWebView.class.getName()));
        assertEquals(2, backend.task("202").get("job_status").getAsInt());

        Intent invoiceIntent = shadowOf(ride).getNextStartedActivityForResult().intent;
        InvoiceWebView invoice = Robolectric.buildActivity(InvoiceWebView.class, invoiceIntent).setup().get();
        WebView webView = invoice.findViewById(R.id.webViewInvoice);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Task 202"));
        invoice.onBackPressed();
        shadowOf(ride).receiveResult(invoiceIntent, shadowOf(invoice).getResultCode(), null);
        assertEquals(HomeActivity.class.getName(), shadowOf(ride).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ride.isFinishing());
    }

    /**
     * A refused completion (the ride was already finished elsewhere) shows the server's message
     * and keeps the ride on screen.
     */
    @Test
    public void refusedCompletionStaysOnRide() throws Exception {
        signIn(AGENT);
        Intent intent = new Intent(app, TaxiNewActivity.class).putExtra(Task.class.getName(), fetchTask("104"));
        TaxiNewActivity ride = Robolectric.buildActivity(TaxiNewActivity.class, intent).setup().get();
        ride.findViewById(R.id.btnCompleteRide).performClick();
        waitFor(() -> snackbarText(ride) != null);
        assertEquals("A task that is successful cannot be successful", snackbarText(ride));
        assertNull(shadowOf(ride).getNextStartedActivity());
        assertFalse(ride.isFinishing());
    }

    /**
     * The text of the snackbar on screen, or null.
     */
    static String snackbarText(Activity activity) {
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
