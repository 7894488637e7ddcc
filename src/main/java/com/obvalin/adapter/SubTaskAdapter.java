package com.obvalin.adapter;

// SKELETON: placeholder so the tree compiles; replaced by the real screen.
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.app.Activity;
import com.obvalin.model.subtask.Body;
import com.obvalin.model.subtask.Head;
import java.util.List;

public class SubTaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public SubTaskAdapter(Activity activity, List<List<Body>> body, List<Head> head) {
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
