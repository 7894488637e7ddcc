/*
 * Shows the summary screen after a task is completed: total distance and duration, a completion
 * message with the job id, the customer rating, and links to earning and pricing details. Data
 * comes from the intent extras (task, earnings report, fleet info). When no report is passed and
 * earnings are enabled, the report is fetched from the server and the detail links appear once it
 * arrives. Continue either broadcasts "refresh_data" and exits, or, when rating changes are
 * allowed, uploads the rating first. isRefreshing stops a second upload from starting while one is
 * pending.
 */
package com.obvalin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Dependencies;
import com.obvalin.model.FleetInfo;
import com.obvalin.model.JobEarningsReport;
import com.obvalin.model.Task;
import com.obvalin.model.earnings.WeekTask;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Log;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

import java.util.Locale;

public class TaskEarningDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Final ints set from R.id constants are compile-time constants, which is what lets onClick
     * use them as case labels.
     */
    private final int iBack = R.id.rlBack, iContinue = R.id.btnContinue,
            iShowEarningDetails = R.id.tvShowEarningDetails, iShowPricingDetails = R.id.tvShowPricingDetails;
    private Button btnContinue;
    private TextView tvTotalDistance, tvTotalDuration, tvShowEarningDetails, tvShowPricingDetails, tvTaskId,
            tvTasksCompleted, tvRateCustomer;
    private RatingBar rbUserRating;
    private Task task;
    private WeekTask weekTask;
    /**
     * Comes from the extras or from fetchJobReport. While it is null, checkMoneyDetails leaves
     * both detail links hidden.
     */
    private JobEarningsReport jobEarningsReport;
    /**
     * Set in onClick just before an upload starts, and cleared in both upload callbacks.
     */
    private Boolean isRefreshing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The AppManager value is only the default: whenever the intent carries extras, it is
        // replaced by the FleetInfo extra.
        FleetInfo fleetInfo = AppManager.getInstance().getFleetInfo();
        Bundle b = getIntent().getExtras();
        if (b != null) {
            task = b.getParcelable(Task.class.getName());
            jobEarningsReport = b.getParcelable(JobEarningsReport.class.getName());
            fleetInfo = b.getParcelable(FleetInfo.class.getName());
        }
        setContentView(R.layout.activity_task_earnigs_details);
        FloatingActionButton fabTick = findViewById(R.id.fabTick);
        fabTick.show();

        // Scrolls the summary to its bottom. Any exception here is printed and setup continues.
        try {
            ScrollView scrollView = findViewById(R.id.scrollView);
            scrollView.fullScroll(View.FOCUS_DOWN);
        } catch (Exception e) {
            e.printStackTrace();
        }

        btnContinue = findViewById(R.id.btnContinue);
        rbUserRating = findViewById(R.id.rbUserRating);
        tvTotalDistance = findViewById(R.id.tvTotalDistance);
        tvTotalDuration = findViewById(R.id.tvTotalDuration);
        tvShowEarningDetails = findViewById(R.id.tvShowEarningDetails);
        tvShowPricingDetails = findViewById(R.id.tvShowPricingDetails);
        tvRateCustomer = findViewById(R.id.tvRateCustomer);
        tvTaskId = findViewById(R.id.tvTaskId);
        tvTasksCompleted = findViewById(R.id.tvTasksCompleted);

        String tasksCompleted;
        // In English the text joins the configured task word with "completed"; other languages use
        // one fixed translated string.
        if (getAppManager().isEnglishLanguage(this)) {
            tasksCompleted = getAppManager().callTaskas(this) + " " + getString(R.string.completed);
        } else {
            tasksCompleted = getString(R.string.task_completed);
        }
        tvTasksCompleted.setText(tasksCompleted);

        // A report from the extras fills the views at once. Without one, the report is fetched
        // when possible, and otherwise only the link check runs.
        if (jobEarningsReport != null) {
            tvTotalDistance.setText(jobEarningsReport.getTotal_distance());
            tvTotalDuration.setText(jobEarningsReport.getTotal_duration());
            checkMoneyDetails();
        } else {
            // fetchJobReport reads task.getJob_id(), so it runs only with a task extra.
            if (fleetInfo != null && fleetInfo.isEarningsEnable() && task != null) {
                fetchJobReport();
            } else {
                checkMoneyDetails();
            }
        }

        Utils.setOnClickListener(this, findViewById(iBack), btnContinue, tvShowEarningDetails, tvShowPricingDetails);
        // Default message without a job id. In English the task word is lower-cased using a Locale
        // built from the app's language setting.
        String taskCompleted = getAppManager().isEnglishLanguage(this) ? getString(R.string.you_have_completed) + " " + getAppManager().callTaskas(this).toLowerCase(new Locale(AppManager.getInstance().getLanguage(this))) : getString(R.string.you_have_completed_task);

        tvTaskId.setText(taskCompleted);

        // With a task, the message is rebuilt to end with its job id, and the task word keeps its
        // original case.
        if (task != null) {
            taskCompleted = getAppManager().isEnglishLanguage(this) ? getString(R.string.you_have_completed) + " " + getAppManager().callTaskas(this) + " " + task.getJob_id() : getString(R.string.you_have_completed_task) + " " + task.getJob_id();
            tvTaskId.setText(taskCompleted);
        }

        // The rating bar and prompt appear only when the task enables rating, and they start from
        // the customer's stored rating.
        if (task != null && task.isRatingAndCommentEnable()) {
            rbUserRating.setVisibility(View.VISIBLE);
            rbUserRating.setRating(task.getCustomer_rating());
            tvRateCustomer.setVisibility(View.VISIBLE);
        }
        // A missing "change_rating" extra reads as false, so the rating is shown read-only and the
        // prompt is hidden.
        Boolean changeUSerRating = getIntent().getBooleanExtra("change_rating", false);
        if (!changeUSerRating) {
            rbUserRating.setIsIndicator(true);
            tvRateCustomer.setVisibility(View.GONE);
        } else {
            rbUserRating.setIsIndicator(false);
        }
    }

    /**
     * Only ever makes links visible and never hides them. Does nothing while the report is null.
     */
    private void checkMoneyDetails() {
        if (jobEarningsReport != null) {
            if (jobEarningsReport.hasFormulaFields()) {
                tvShowEarningDetails.setVisibility(View.VISIBLE);
            }

            if (jobEarningsReport.hasCustomerFormulaFields()) {
                tvShowPricingDetails.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }

    private void performBackAction() {
        Transition.exit(this);
    }

    /**
     * Locks the bar so the rating can't change mid-request. It reads task.getJob_id(), and onClick
     * calls it only when task is non-null. Success broadcasts "refresh_data" and exits; failure
     * unlocks the bar so the user can retry.
     */
    public void uploadUserRating() {
        rbUserRating.setIsIndicator(true);
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("rating", rbUserRating.getRating())
                .add("comment", "")
                .add("job_id", task.getJob_id())
                .build();
        RestClient.getApiInterface(this).uploadUserRating(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
            @Override
            public void success(CommonResponse response) {
                Log.e("user rating", "success: ");
                Intent intent = new Intent("refresh_data");
                LocalBroadcastManager.getInstance(TaskEarningDetailsActivity.this).sendBroadcast(intent);
                performBackAction();
                isRefreshing = false;
            }

            @Override
            public void failure(APIError error) {
                isRefreshing = false;
                rbUserRating.setIsIndicator(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case iBack:
                performBackAction();
                break;
            case iContinue:
                Boolean changeUserRating = getIntent().getBooleanExtra("change_rating", false);
                // Skips the upload when there is no task, rating is disabled, or the
                // "change_rating" extra is false: it just broadcasts "refresh_data" and leaves.
                if (task == null || !task.isRatingAndCommentEnable() || !changeUserRating) {
                    Intent intent = new Intent("refresh_data");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    performBackAction();
                } else {
                    if (!isRefreshing) {
                        isRefreshing = true;
                        uploadUserRating();
                    } else {
                        // A second Continue press during an upload only shows a wait message.
                        Utils.snackBar(this, getString(R.string.please_wait_while_updating_data_text), btnContinue, 0);
                    }

                }
                break;
            case iShowEarningDetails:
                openEarningDetails();
                break;
            case iShowPricingDetails:
                openPricingDetails();
                break;
        }
    }

    /**
     * Without a task no job id is passed. Request code 536 marks pricing details and 535 marks
     * earning details.
     */
    private void openPricingDetails() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(JobEarningsReport.class.getName(), jobEarningsReport);
        bundle.putString("task_id", task == null ? null : task.getJob_id());
        bundle.putString("show_details", getString(R.string.pricing_details));
        // This log reads the report from the launching intent's extras, not from the field passed
        // on above.
        Log.i("Size", "==" + String.valueOf(getIntent().getExtras().getParcelable(JobEarningsReport.class.getName())));
        Transition.transitForResult(this, EarningDetailsActivity.class, 536, bundle);
    }

    private void openEarningDetails() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(JobEarningsReport.class.getName(), jobEarningsReport);
        bundle.putString("task_id", task == null ? null : task.getJob_id());
        bundle.putString("show_details", getString(R.string.earning_details));
        Log.i("Size", "==" + String.valueOf(getIntent().getExtras().getParcelable(JobEarningsReport.class.getName())));

        Transition.transitForResult(this, EarningDetailsActivity.class, 535, bundle);
    }

    /**
     * Colors the whole string with one span. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at
     * either end uncolored, and an empty string gets a zero-length span.
     */
    public Spannable getColoredString(String mString, int color) {
        Spannable spannable = new SpannableString(mString);
        spannable.setSpan(new ForegroundColorSpan(color), 0, spannable.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Called only from onCreate when no report came in the extras. On success it stores the
     * report, fills distance and duration, and reveals the matching links. On failure the report
     * is still null, so checkMoneyDetails shows nothing.
     */
    private void fetchJobReport() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("job_id", task.getJob_id())
                .build();
        RestClient.getApiInterface(this).fetchJobReport(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
            @Override
            public void success(CommonResponse response) {
                jobEarningsReport = response.toResponseModel(JobEarningsReport.class);
                tvTotalDistance.setText(jobEarningsReport.getTotal_distance());
                tvTotalDuration.setText(jobEarningsReport.getTotal_duration());
                checkMoneyDetails();
            }

            @Override
            public void failure(APIError error) {
                checkMoneyDetails();
            }
        });
    }


}
