/*
 * Drives the taxi ride screen from the new tasks list through completion, checking the ride's
 * status on the backend, the invoice it opens and how a refused completion is shown. Screens are
 * chained by hand: the intent a screen starts is read from its shadow and passed to start, and
 * results are handed back with returnResult.
 */
package com.obvalin.activities;

import android.content.Intent;
import android.webkit.WebView;

import com.obvalin.HomeActivity;
import com.obvalin.AppTestBase;
import com.obvalin.R;
import com.obvalin.appdata.Constants;
import com.obvalin.model.Task;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TaxiNewActivityTest extends AppTestBase {

    /**
     * J17: the agent takes the pending ride from the new tasks (a taxi ride starts at once and
     * opens), completing it marks it successful on the server and shows its invoice; leaving the
     * invoice opens home.
     */
    @Test
    public void takenRideCompletesWithInvoice() throws Exception {
        signIn(AGENT);
        NewTaskActivity newTasks = start(NewTaskActivity.class, null);
        // Accepting row 0 of the new tasks list takes task 202 and starts the ride screen with the
        // task as a Parcelable extra keyed by Task's class name.
        row(newTasks.findViewById(R.id.rvNewTasks), 0).findViewById(R.id.llAccept).performClick();
        Intent rideIntent = next(newTasks);
        assertEquals(TaxiNewActivity.class.getName(), rideIntent.getComponent().getClassName());
        assertEquals("202", rideIntent.<Task>getParcelableExtra(Task.class.getName()).getJob_id());
        // Accepting a ride also starts it on the backend, before the ride screen is even shown.
        assertEquals(Constants.TaskStatus.STARTED.value, status("202"));

        TaxiNewActivity ride = start(TaxiNewActivity.class, rideIntent);
        // The ride screen fills the customer and pickup address from the task in its intent.
        assertEquals("Sam Rider", text(ride, R.id.tvCustomerName));
        assertEquals("Central Station, Springfield", text(ride, R.id.tvPickupAddress));
        ride.findViewById(R.id.btnCompleteRide).performClick();
        // The list of started activities keeps the ride's own start too: wait for the invoice.
        waitFor(() -> shadowOf(ride).peekNextStartedActivityForResult().intent.getComponent().getClassName().equals(InvoiceWebView.class.getName()));
        // The backend reports status 2 for the ride once the completion has landed.
        assertEquals(2, status("202"));

        InvoiceWebView invoice = start(InvoiceWebView.class, shadowOf(ride).getNextStartedActivityForResult().intent);
        WebView webView = invoice.findViewById(R.id.webViewInvoice);
        // The invoice HTML is loaded with loadDataWithBaseURL and names the task.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Task 202"));
        invoice.onBackPressed();
        // Returning from the invoice makes the ride screen start home and finish itself.
        returnResult(ride, invoice);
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
        // Opening task 104 directly skips the new tasks list.
        TaxiNewActivity ride = start(TaxiNewActivity.class, withTask("104"));
        ride.findViewById(R.id.btnCompleteRide).performClick();
        // The snackbar's text view does not exist until the server's refusal comes back, so
        // waitFor polls for it.
        waitFor(() -> text(ride, R.id.snackbar_text) != null);
        assertEquals("A task that is successful cannot be successful", text(ride, R.id.snackbar_text));
        // A refusal starts no screen and leaves the ride open.
        assertNull(shadowOf(ride).getNextStartedActivity());
        assertFalse(ride.isFinishing());
    }
}
