/*
 * Lists a task's formula fields, one row per field with its display name and its value. The
 * adapter keeps no state beyond the list it was given and reads it at each bind, so a change to
 * the list shows only after the RecyclerView is told of it.
 */
package com.obvalin.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.model.JobEarningsReport;

import java.util.ArrayList;

/**
 * Rows of a task's money report on EarningDetailsActivity: each formula field's name and value.
 */
public class JobEarningReportAdapter extends RecyclerView.Adapter<JobEarningReportAdapter.ViewHolder> {

    private final Activity activity;
    /**
     * Held by reference; its size is the row count and its order the row order.
     */
    private final ArrayList<JobEarningsReport.FormulaField> formulaFields;

    public JobEarningReportAdapter(Activity activity, ArrayList<JobEarningsReport.FormulaField> formulaFields) {
        this.activity = activity;
        this.formulaFields = formulaFields;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_job_earning_report_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        JobEarningsReport.FormulaField formulaField = formulaFields.get(position);
        holder.tvDisplayName.setText(formulaField.getDisplay_name());
        // The value is shown as the text it arrives in: nothing here formats it as a number or a
        // sum of money.
        holder.tvValue.setText(formulaField.getValue());
    }

    @Override
    public int getItemCount() {
        return formulaFields.size();
    }

    /**
     * Both TextViews are found once per holder, so binding only sets their text.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvDisplayName, tvValue;

        ViewHolder(View itemView) {
            super(itemView);
            tvDisplayName = (TextView) itemView.findViewById(R.id.tvDisplayName);
            tvValue = (TextView) itemView.findViewById(R.id.tvValue);
        }
    }
}
