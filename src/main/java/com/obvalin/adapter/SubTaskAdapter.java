/*
 * Renders a table field as a list of cards, one per row, built in code rather than inflated from a
 * layout. onCreateViewHolder makes an empty vertical LinearLayout card; onBindViewHolder fills it
 * with one TableField view per cell, pairing cell i of the row with head i. rows and heads are the
 * lists the activity passed in, read at every bind, so the row count follows rows.size().
 */
package com.obvalin.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obvalin.R;
import com.obvalin.activities.SubTaskActivity;
import com.obvalin.customview.TableField;
import com.obvalin.model.subtask.Body;
import com.obvalin.model.subtask.Head;
import com.obvalin.utility.Utils;

import java.util.List;

/**
 * The rows of a table field, one card per row holding a TableField per cell (head i describes cell
 * i). Cells change only in the table's own data; SubTaskActivity saves them.
 */
public class SubTaskAdapter extends RecyclerView.Adapter<SubTaskAdapter.ViewHolder> {

    private final SubTaskActivity activity;
    private final List<List<Body>> rows;
    private final List<Head> heads;

    public SubTaskAdapter(SubTaskActivity activity, List<List<Body>> rows, List<Head> heads) {
        this.activity = activity;
        this.rows = rows;
        this.heads = heads;
    }

    /**
     * Never busy: no cell sends anything by itself.
     */
    public boolean getStatus() {
        return false;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout llRow = new LinearLayout(activity);
        llRow.setOrientation(LinearLayout.VERTICAL);
        llRow.setBackgroundResource(R.drawable.card_background);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The bottom margin is 0, so only the next card's 8dp top margin separates two cards and
        // the gap is 8dp, not 16dp.
        int margin = Utils.convertDpToPixels(activity, 8);
        params.setMargins(margin, margin, margin, 0);
        llRow.setLayoutParams(params);
        return new ViewHolder(llRow);
    }

    /**
     * Fresh cells on every bind, so that no cell keeps watching the text of another row.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Without this a recycled card would keep the previous row's cells and add the new ones
        // after them.
        holder.llRow.removeAllViews();
        List<Body> row = rows.get(position);
        // Stops at the shorter of the row and the heads: a row of 5 cells with 4 heads shows 4
        // cells, a row of 3 cells with 4 heads shows 3.
        for (int i = 0; i < row.size() && i < heads.size(); i++) {
            holder.llRow.addView(new TableField(activity).render(row.get(i), heads.get(i)));
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout llRow;

        ViewHolder(LinearLayout itemView) {
            super(itemView);
            llRow = itemView;
        }
    }
}
