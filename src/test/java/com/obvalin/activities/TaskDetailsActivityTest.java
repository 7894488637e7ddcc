/*
 * Opens tasks with openTask, drives the details screen's buttons, then checks both the screen and
 * the status stored on the backend. Statuses are read with status, and backend.task edits a task
 * before a test runs. Screens the details page opens are started with start or startForResult from
 * the intent it launched, so results travel back as in a real run. Stored statuses seen here: 1
 * after Start, 2 after completing, 3 after Failed, and 7 shown as Canceled.
 */
package com.obvalin.activities;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obvalin.AppTestBase;
import com.obvalin.R;
import com.obvalin.appdata.Dependencies;
import com.obvalin.model.JobEarningsReport;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.RestClient;

import org.junit.Test;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Task details (J23-J26): the task, its status actions and what completing it opens, its invoice
 * and its contacts, against the backend stand-in.
 */
public class TaskDetailsActivityTest extends AppTestBase {

    @Test
    public void showsTheTaskAndChangesItsStatus() throws Exception {
        TaskDetailsActivity activity = openTask("102");
        assertEquals("Tom Berg", text(activity, R.id.tvCustomer));
        assertEquals("Accepted", text(activity, R.id.tvStatus));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvRelatedTasks).getVisibility());
        assertEquals("Start", text(activity, R.id.btnPositiveStatus));
        // Task 102 starts Accepted, so the positive button offers Start. After the server
        // confirms, the label reads Started, the stored status is 1 and the button offers
        // Successful.
        activity.findViewById(R.id.btnPositiveStatus).performClick();
        waitFor(() -> "Started".equals(text(activity, R.id.tvStatus)));
        assertEquals(1, status("102"));
        assertEquals("Successful", text(activity, R.id.btnPositiveStatus));

        TaskDetailsActivity withPicture = openTask("101");
        // Task 101 has a picture, which loads asynchronously, so its image view is polled until
        // visible.
        waitFor(() -> withPicture.findViewById(R.id.imgTask).getVisibility() == View.VISIBLE);
    }

    @Test
    public void completingTheTaskOpensItsSummary() throws Exception {
        // Sets 102 to status 1, started, so one press of the positive button completes it.
        backend.task("102").addProperty("job_status", 1);
        TaskDetailsActivity activity = openTask("102");
        activity.findViewById(R.id.btnPositiveStatus).performClick();
        // The summary is built from the intent the details screen started on completion, and the
        // stored status is then 2.
        TaskEarningDetailsActivity summary = start(TaskEarningDetailsActivity.class, next(activity));
        assertEquals(2, status("102"));
        assertEquals("You have completed Task 102", text(summary, R.id.tvTaskId));
        // The earnings link shows only once the summary's data has arrived, so it is polled.
        waitFor(() -> summary.findViewById(R.id.tvShowEarningDetails).getVisibility() == View.VISIBLE);
        assertEquals("5.2 km", text(summary, R.id.tvTotalDistance));

        summary.findViewById(R.id.tvShowEarningDetails).performClick();
        // Each link must open the details screen with its own request code: 535 for earnings, 536
        // for pricing.
        EarningDetailsActivity earnings = startForResult(summary, 535, EarningDetailsActivity.class);
        RecyclerView rows = earnings.findViewById(R.id.recyclerview);
        assertEquals("Delivery fare", text(rows.getChildAt(0), R.id.tvDisplayName));
        assertEquals(View.VISIBLE, summary.findViewById(R.id.tvShowPricingDetails).getVisibility());
        summary.findViewById(R.id.tvShowPricingDetails).performClick();
        EarningDetailsActivity pricing = startForResult(summary, 536, EarningDetailsActivity.class);
        assertEquals("$9.50", text(((RecyclerView) pricing.findViewById(R.id.recyclerview)).getChildAt(0), R.id.tvValue));

        ((RatingBar) summary.findViewById(R.id.rbUserRating)).setRating(4);
        // The rating of 4 set on the bar must reach the backend as customer_rating when Continue
        // is pressed.
        summary.findViewById(R.id.btnContinue).performClick();
        waitFor(summary::isFinishing);
        assertEquals(4, backend.task("102").get("customer_rating").getAsFloat(), 0);
    }

    @Test
    public void theSummaryOpensWithoutATask() throws Exception {
        signIn(AGENT);
        // With no intent, the summary hides the rate-customer prompt.
        assertEquals(View.GONE, start(TaskEarningDetailsActivity.class, null).findViewById(R.id.tvRateCustomer).getVisibility());
        // Fetches 102's report through the app's REST client with the stored access token. It is
        // then handed to the summary as an extra keyed by JobEarningsReport's class name.
        JobEarningsReport report = RestClient.getApiInterface(app).fetchJobReport(new CommonParams.Builder().add("access_token", Dependencies.getAccessToken(app))
                .add("job_id", "102").build().getMap()).execute().body().toResponseModel(JobEarningsReport.class);
        TaskEarningDetailsActivity summary = start(TaskEarningDetailsActivity.class, new Intent().putExtra(JobEarningsReport.class.getName(), report));
        summary.findViewById(R.id.tvShowPricingDetails).performClick();
        // A summary built from that report alone must open pricing with the same first value,
        // $9.50, as one reached by completing the task.
        EarningDetailsActivity pricing = startForResult(summary, 536, EarningDetailsActivity.class);
        assertEquals("$9.50", text(((RecyclerView) pricing.findViewById(R.id.recyclerview)).getChildAt(0), R.id.tvValue));
    }

    @Test
    public void anIncompleteMandatoryFieldBlocksCompletion() throws Exception {
        TaskDetailsActivity activity = openTask("101");
        // Task 101 has a mandatory field left empty, so completion must stop before the server.
        // The expected result is a snackbar, status still 1, the button still enabled and no
        // summary started.
        activity.findViewById(R.id.btnPositiveStatus).performClick();
        // Idling the main looper lets the snackbar show before its text is read.
        shadowOf(getMainLooper()).idle();
        assertEquals(activity.getString(R.string.please_fill_all_mandatory_fields), text(activity, R.id.snackbar_text));
        assertEquals(1, status("101"));
        assertTrue(activity.findViewById(R.id.btnPositiveStatus).isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aRefusedChangeOffersToReloadTheTask() throws Exception {
        TaskDetailsActivity activity = openTask("102");
        // The backend status changes after the screen loaded, so the screen's change is refused.
        // The dialog's positive button reloads the task, which shows Canceled for 7 and hides the
        // actions.
        backend.task("102").addProperty("job_status", 7);
        activity.findViewById(R.id.btnPositiveStatus).performClick();
        dialogView(R.id.btnPositive).performClick();
        waitFor(() -> "Canceled".equals(text(activity, R.id.tvStatus)));
        assertEquals(View.GONE, activity.findViewById(R.id.llStatusActions).getVisibility());
    }

    @Test
    public void aFinishedTaskShowsItsInvoice() throws Exception {
        TaskDetailsActivity activity = openTask("104");
        // Task 104 is finished, so no status actions are shown.
        assertEquals(View.GONE, activity.findViewById(R.id.llStatusActions).getVisibility());
        activity.findViewById(R.id.tvInvoice).performClick();
        InvoiceWebView invoice = start(InvoiceWebView.class, next(activity));
        assertEquals(invoice.getString(R.string.view_invoice), text(invoice, R.id.tvTitle));
        // The invoice reaches the WebView as data with a base URL, and only its total line is
        // checked.
        assertTrue(shadowOf((android.webkit.WebView) invoice.findViewById(R.id.webViewInvoice))
                .getLastLoadDataWithBaseURL().data.contains("Total: $22.00"));
    }

    @Test
    public void contactsTheCustomerAndTheLinkedTask() throws Exception {
        TaskDetailsActivity activity = openTask("101");
        // The arrays pair up by index: the first call button dials the first number, the second
        // call button the second, and the email button opens a mailto URI.
        String[] expected = {"tel:+15550111", "tel:+15550112", "mailto:maria@example.test"};
        int[] buttons = {R.id.btnCall, R.id.btnCall2, R.id.btnEmail};
        for (int i = 0; i < buttons.length; i++) {
            // The contact dialog is opened anew on each pass. Each choice must start exactly one
            // intent whose data is the expected URI.
            activity.findViewById(R.id.rlContact).performClick();
            dialogView(buttons[i]).performClick();
            assertEquals(expected[i], shadowOf(activity).getNextStartedActivity().getData().toString());
            assertEquals("", dialogText());
        }
    }

    @Test
    public void confirmationAndImageViewerServeTheirCallers() throws Exception {
        TaskDetailsActivity activity = openTask("101");
        activity.findViewById(R.id.btnNegativeStatus).performClick();
        assertEquals(activity.getString(R.string.confirmation_required_text), ((TextView) dialogView(R.id.tvTitle)).getText().toString());
        // Cancel must leave the button enabled and the status at 1. Only Confirm stores Failed, as
        // 3, and it opens no other screen.
        dialogView(R.id.btnCancel).performClick();
        assertTrue(activity.findViewById(R.id.btnNegativeStatus).isEnabled());
        assertEquals(1, status("101"));
        activity.findViewById(R.id.btnNegativeStatus).performClick();
        dialogView(R.id.btnConfirm).performClick();
        waitFor(() -> "Failed".equals(text(activity, R.id.tvStatus)));
        assertEquals(3, status("101"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The third custom field holds images. Tapping its first snapshot opens the image viewer
        // dialog, whose caption and position text are then read.
        View imageField = ((ViewGroup) activity.findViewById(R.id.llCustomFields)).getChildAt(2);
        ((RecyclerView) imageField.findViewById(R.id.rvImages)).getChildAt(0).findViewById(R.id.imgSnapshot).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Front door", ((TextView) dialogView(R.id.tvCaption)).getText().toString());
        assertEquals("1 of 1", ((TextView) dialogView(R.id.tvTitle)).getText().toString());
    }
}
