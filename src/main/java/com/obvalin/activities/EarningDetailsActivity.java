/*
 * Shows a job's earning or pricing fields as a list, in one of two modes chosen by which activity
 * started it. When EarningsActivity starts it for a result, it receives a WeekTask, fills the
 * bottom summary from it and fetches the job report from the server by job id. Otherwise it
 * receives a ready JobEarningsReport plus task_id and show_details extras, lists the matching
 * field set at once and hides the bottom summary. A shimmer placeholder runs from creation until a
 * list or a no-details message replaces it.
 */
package com.obvalin.activities;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.obvalin.R;
import com.obvalin.adapter.JobEarningReportAdapter;
import com.obvalin.appdata.Dependencies;
import com.obvalin.model.JobEarningsReport;
import com.obvalin.model.earnings.WeekTask;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Utils;

public class EarningDetailsActivity extends BaseActivity implements View.OnClickListener {

	private JobEarningReportAdapter jobEarningReportAdapter;
	private RecyclerView recyclerView;
	private final int iBack = R.id.rlBack;
	private String taskId;
	private String showDetails;
	private ShimmerFrameLayout shimmerFrameLayout;
	private TextView tvNoTaskDetails, tvDetails;
	private WeekTask weekTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_earning_details);

		TextView tvTaskId = (TextView) findViewById(R.id.tvTaskId);
		tvDetails = (TextView) findViewById(R.id.tvDetails);

		shimmerFrameLayout = (ShimmerFrameLayout) findViewById(R.id.shimmer_view_container);
		shimmerFrameLayout.setAutoStart(false);
		tvNoTaskDetails = (TextView) findViewById(R.id.tvNoTaskDetails);
		tvNoTaskDetails.setVisibility(View.GONE);
		shimmerFrameLayout.setDuration(1000);
		shimmerFrameLayout.setRepeatCount(ValueAnimator.INFINITE);
		shimmerFrameLayout.setRepeatDelay(0);
		shimmerFrameLayout.setRepeatMode(ValueAnimator.RESTART);
		shimmerFrameLayout.setBaseAlpha(0.1f);
		// Started unconditionally here; each branch below, or the network callback in
		// fetchJobReport, hides it again.
		shimmerFrameLayout.startShimmerAnimation();

		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setAutoMeasureEnabled(true);
		recyclerView.setLayoutManager(linearLayoutManager);

		// getCallingActivity is non-null only when this activity was started with
		// startActivityForResult, so a plain start always takes the second branch, even from
		// EarningsActivity.
		if (getCallingActivity() != null && getCallingActivity().getClassName() != null && getCallingActivity().getClassName().equalsIgnoreCase(EarningsActivity.class.getName())) {
			weekTask = getIntent().getExtras().getParcelable(WeekTask.class.getName());
			TextView tvTaskTimeAndType = (TextView) findViewById(R.id.tvTimeAndType);
			TextView tvShowTaskId = (TextView) findViewById(R.id.tvShowTaskId);
			TextView tvtaskDistanceTime = (TextView) findViewById(R.id.tvtaskDistanceTime);
			TextView tvMoneyEarned = (TextView) findViewById(R.id.tvMoneyEarned);
			tvTaskTimeAndType.setText(weekTask.getTime() + " - " + weekTask.getJob_type());
			tvTaskTimeAndType.append("  ");
			// Appends the status label tinted with the status's colour resource, giving text such
			// as "time - type  status" where only the status part is coloured.
			tvTaskTimeAndType.append(getColoredString(getString(weekTask.getTaskStatusDescription()), ContextCompat.getColor(this, weekTask.getTaskStatus().colorResourceId)));
			tvMoneyEarned.setText(weekTask.getTotal());
			tvtaskDistanceTime.setText(weekTask.getDistance() + " " + weekTask.getDuration());
			// Adding an empty string turns the job id into text, used both for display and as the
			// job_id request parameter.
			taskId = weekTask.getJob_id() + "";
			tvShowTaskId.setText(getString(R.string.id) + taskId);
			tvTaskId.setText(taskId + "");
			tvDetails.setText(getString(R.string.earning_details));
			fetchJobReport();
		}
		else {
			((LinearLayout)findViewById(R.id.llBottom)).setVisibility(View.GONE);
			JobEarningsReport jobEarningsReport = getIntent().getExtras().getParcelable(JobEarningsReport.class.getName());
			taskId = getIntent().getExtras().getString("task_id");
			showDetails = getIntent().getExtras().getString("show_details");
			// show_details is compared with the localized pricing_details string: if it is equal,
			// the customer formula fields are listed; any other value lists the ordinary formula
			// fields.
			if (showDetails.equals(getString(R.string.pricing_details))) {
				if (jobEarningsReport.hasCustomerFormulaFields()) {
					jobEarningReportAdapter = new JobEarningReportAdapter(this, jobEarningsReport.getCustomer_formula_fields());
					recyclerView.setAdapter(jobEarningReportAdapter);
					shimmerFrameLayout.setVisibility(View.GONE);
					tvNoTaskDetails.setVisibility(View.GONE);
					tvDetails.setText(getString(R.string.pricing_details));
				}
				else {
					tvNoTaskDetails.setText(R.string.no_pricing_details_found);
					tvDetails.setText(getString(R.string.pricing_details));
					shimmerFrameLayout.setVisibility(View.GONE);
					tvNoTaskDetails.setVisibility(View.VISIBLE);
				}

			}
			else {
				if (jobEarningsReport.hasFormulaFields()) {
					jobEarningReportAdapter = new JobEarningReportAdapter(this, jobEarningsReport.getFormula_fields());
					recyclerView.setAdapter(jobEarningReportAdapter);
					shimmerFrameLayout.setVisibility(View.GONE);
					tvNoTaskDetails.setVisibility(View.GONE);
					tvDetails.setText(getString(R.string.earning_details));
				}
				else {
					tvNoTaskDetails.setText(R.string.no_earning_details_found);
					shimmerFrameLayout.setVisibility(View.GONE);
					tvNoTaskDetails.setVisibility(View.VISIBLE);
					tvDetails.setText(getString(R.string.earning_details));
				}
			}
		}

		// Runs after both branches, so the id view shows taskId in either mode.
		tvTaskId.setText(taskId);
		Utils.setOnClickListener(this, findViewById(R.id.rlBack));
	}

	/**
	 * Sends the access token and job id. On success the adapter is replaced with the report's
	 * formula fields, and the no-details text is shown only when there are none; on failure the
	 * list itself is hidden and only the message remains visible.
	 */
	private void fetchJobReport() {

		CommonParams commonParams = new CommonParams.Builder()
				.add("access_token", Dependencies.getAccessToken(this))
				.add("job_id", taskId)
				.build();
		RestClient.getApiInterface(this).fetchJobReport(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
			@Override
			public void success(CommonResponse commonResponse) {
				JobEarningsReport jobEarningsReport = commonResponse.toResponseModel(JobEarningsReport.class);
				jobEarningReportAdapter = new JobEarningReportAdapter(EarningDetailsActivity.this, jobEarningsReport.getFormula_fields());
				recyclerView.setAdapter(jobEarningReportAdapter);
				shimmerFrameLayout.setVisibility(View.GONE);
				tvNoTaskDetails.setVisibility(jobEarningsReport.hasFormulaFields() ? View.GONE : View.VISIBLE);
			}

			@Override
			public void failure(APIError error) {
				shimmerFrameLayout.setVisibility(View.GONE);
				recyclerView.setVisibility(View.GONE);
				tvNoTaskDetails.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onBackPressed() {
		performBackAction();
	}

	private void performBackAction() {
		// supportFinishAfterTransition lets a shared-element return transition run when one is set
		// up; the override then applies the slide animation.
		supportFinishAfterTransition();
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case iBack:
				performBackAction();
				break;

		}

	}

	/**
	 * colorId must already be a resolved colour value, not a resource id, because it goes straight
	 * into ForegroundColorSpan. The span covers the whole string; for example, a 9-character label
	 * is spanned from 0 to 9.
	 */
	public Spannable getColoredString(String mString, int colorId) {
		Spannable spannable = new SpannableString(mString);
		spannable.setSpan(new ForegroundColorSpan(colorId), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

}
