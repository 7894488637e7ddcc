package com.obvalin.adapter;

// SKELETON: placeholder so the tree compiles; replaced by the real screen.
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.app.Activity;
import com.obvalin.model.CustomFieldCheckListItem;
import java.util.ArrayList;

public class CheckListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public CheckListAdapter(Activity activity, ArrayList<CustomFieldCheckListItem> items) {
    }

    public boolean getStatus() {
        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
