/*
 * Loads the current week's finished tasks once, when the screen is created, and shows them in a
 * list or shows the empty text. The date sent is today's; which week it belongs to is left to the
 * server. Each row hands its WeekTask to openEarningDetails, which passes it on under its class
 * name.
 */
package com.obvalin.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.adapter.WeekTasksAdapter;
import com.obvalin.appdata.Dependencies;
import com.obvalin.model.earnings.WeekTask;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.DateUtils;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

import java.util.Arrays;

/**
 * The agent's earnings of this week, opened from the home menu: every finished task of the week
 * as the server reports it (time, type, how it ended, distance, duration, total). A row opens
 * EarningDetailsActivity for a result with the WeekTask, which then fetches that task's report.
 */
public class EarningsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the details screen; no onActivityResult here reads it.
     */
    private static final int REQUEST_EARNING_DETAILS = 537;
    private final int iBack = R.id.rlBack;
    private RecyclerView rvEarnings;
    private TextView tvNoEarnings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earnings);
        rvEarnings = (RecyclerView) findViewById(R.id.rvEarnings);
        rvEarnings.setLayoutManager(new LinearLayoutManager(this));
        tvNoEarnings = (TextView) findViewById(R.id.tvNoEarnings);
        Utils.setOnClickListener(this, findViewById(R.id.rlBack));
        // Fetched only here, so coming back from the details screen does not reload the week.
        fetchWeekEarnings();
    }

    /**
     * Asks for the week of today's date; an empty week or a failure shows the empty text.
     */
    private void fetchWeekEarnings() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("date", DateUtils.getInstance().getTodaysDate())
                .build();
        RestClient.getApiInterface(this).getWeekEarnings(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                WeekTask[] weekTasks = commonResponse.toResponseModel(WeekTask[].class);
                // A new adapter is set on each answer; the array from toResponseModel is wrapped
                // as a fixed-size list.
                rvEarnings.setAdapter(new WeekTasksAdapter(EarningsActivity.this, Arrays.asList(weekTasks)));
                // The empty text toggles while the list stays set. Example: three tasks hide the
                // text, zero tasks show it.
                tvNoEarnings.setVisibility(weekTasks.length == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void failure(APIError error) {
                // No adapter is set on failure, so the list stays blank under the empty text.
                tvNoEarnings.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Opens the report of a task of the week; called by its row.
     */
    public void openEarningDetails(WeekTask weekTask) {
        Bundle bundle = new Bundle();
        // The key is the class name, the same kind of key used for the other parcelables in this
        // document.
        bundle.putParcelable(WeekTask.class.getName(), weekTask);
        // For a result, so that the details screen sees this screen as its caller.
        Transition.transitForResult(this, EarningDetailsActivity.class, REQUEST_EARNING_DETAILS, bundle);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case iBack:
                Transition.exit(this);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Transition.exit(this);
    }
}
