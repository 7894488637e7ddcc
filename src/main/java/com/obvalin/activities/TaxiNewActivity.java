/*
 * The screen is filled once in onCreate from the parcelled Task kept in the task field, which
 * completeRide later reads for the job id. The only registered button leads to completeRide, which
 * sends the status change with the agent's current position. A successful answer either starts
 * InvoiceWebView for a result or goes straight to openHome. When that invoice screen returns,
 * onActivityResult also calls openHome, so every finished ride ends on the home screen with this
 * activity closed.
 */
package com.obvalin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obvalin.HomeActivity;
import com.obvalin.R;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.location.LocationUtils;
import com.obvalin.model.Extras;
import com.obvalin.model.FleetInfo;
import com.obvalin.model.NewTask;
import com.obvalin.model.Task;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

import java.util.ArrayList;

/**
 * The taxi ride in progress, opened with its Task under Task.class.getName() (when the agent
 * takes a ride, or signs in on duty during one): the customer, the pick-up address, the drop
 * address (the last of its linked tasks, when it has any) and the status. Completing the ride
 * marks the task successful on the server and shows the invoice the server answers with; leaving
 * the invoice, or a ride that has none, opens the home screen.
 */
public class TaxiNewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code tying the invoice screen's return to onActivityResult; a different code there
     * would never lead home.
     */
    private static final int REQUEST_INVOICE = 542;
    /**
     * A final field initialised with a constant expression is a constant variable, which is what
     * lets it serve as a case label in onClick.
     */
    private final int iCompleteRide = R.id.btnCompleteRide;
    private Task task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taxi_new);
        // The intent must carry extras holding the Task, since getExtras() returns null when there
        // are none and the call then throws.
        task = getIntent().getExtras().getParcelable(Task.class.getName());

        ((TextView) findViewById(R.id.tvTaskId)).setText(getString(R.string.id) + task.getJob_id());
        ((TextView) findViewById(R.id.tvCustomerName)).setText(task.getCustomer_username());
        ((TextView) findViewById(R.id.tvCustomerPhone)).setText(task.getCustomer_phone());
        ((TextView) findViewById(R.id.tvPickupAddress)).setText(task.getJob_address());
        ((TextView) findViewById(R.id.tvDescription)).setText(task.getJob_description());
        ArrayList<NewTask> linkedTasks = task.getLinked_tasks();
        // A linked task is expected to have a non-empty list; the drop address comes from its last
        // entry, so with three linked tasks index 2 is read.
        if (task.isLinked()) {
            ((TextView) findViewById(R.id.tvDropAddress)).setText(linkedTasks.get(linkedTasks.size() - 1).getJobAddress());
        } else {
            // Label and value are hidden together so no empty drop row is left on screen.
            Utils.setVisibility(View.GONE, findViewById(R.id.tvDropLabel), findViewById(R.id.tvDropAddress));
        }
        Utils.setOnClickListener(this, findViewById(R.id.btnCompleteRide));
    }

    @Override
    public void onClick(View view) {
        // Only btnCompleteRide is given this listener, so no other id reaches here.
        switch (view.getId()) {
            case iCompleteRide:
                completeRide();
                break;
        }
    }

    /**
     * Sends the successful status with the current position. The answer is the finished task,
     * whose extras hold the invoice.
     */
    private void completeRide() {
        // Latitude and longitude are read when the button is tapped, so the server receives the
        // position at completion.
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("job_status", Constants.TaskStatus.SUCCESSFUL.value)
                .add("job_id", task.getJob_id())
                .add("lat", LocationUtils.getLATITUDE(this))
                .add("lng", LocationUtils.getLONGITUDE(this))
                .add("version", "v2")
                .build();
        // failure does nothing, so the ride screen stays open and the button can be tapped again.
        RestClient.getApiInterface(this).changeJobStatus(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // A task gone from the server (TASK_DELETED) comes without data, so without an
                // invoice.
                Task completedTask = commonResponse.toResponseModel(Task.class);
                // Both checks are needed: a response without data yields no task, and a task may
                // still lack extras.
                if (completedTask != null && completedTask.getExtras() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(Extras.class.getName(), completedTask.getExtras());
                    // Started for a result so that leaving the invoice comes back to
                    // onActivityResult here.
                    Transition.transitForResult(TaxiNewActivity.this, InvoiceWebView.class, REQUEST_INVOICE, bundle);
                } else {
                    openHome();
                }
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so pressing back on the invoice goes home just like
        // finishing it.
        if (requestCode == REQUEST_INVOICE) {
            openHome();
        }
    }

    /**
     * The ride is over: the home screen replaces this one.
     */
    private void openHome() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(FleetInfo.class.getName(), Dependencies.getFleetInfo(this));
        Transition.transit(this, HomeActivity.class, bundle);
        // finish removes this screen, so back from home cannot return to the completed ride.
        finish();
    }
}
