/*
 * A read-only list of one task's linked tasks: onCreate reads the Task extra once and hands its
 * linked list straight to NewTasksAdapter, with no request and no refresh.
 */
package com.obvalin.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obvalin.R;
import com.obvalin.adapter.NewTasksAdapter;
import com.obvalin.model.Task;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

/**
 * The tasks linked with a task, opened from its details with the Task under
 * Task.class.getName(): the whole group in order (the task itself among them), drawn by
 * NewTasksAdapter as a chain by list position, without accept and decline buttons.
 */
public class RelatedTaskActivity extends BaseActivity implements View.OnClickListener {

    private final int iBack = R.id.rlBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_related_task);
        Task task = getIntent().getExtras().getParcelable(Task.class.getName());
        RecyclerView rvRelatedTasks = (RecyclerView) findViewById(R.id.rvRelatedTasks);
        rvRelatedTasks.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the task's own list in the order it arrived, and that order sets the
        // order of the chain.
        rvRelatedTasks.setAdapter(new NewTasksAdapter(this, task.getLinked_tasks()));
        Utils.setOnClickListener(this, findViewById(R.id.rlBack));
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
        // The back button and the Back key both leave through Transition.exit.
        Transition.exit(this);
    }
}
