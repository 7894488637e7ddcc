package com.obvalin.activities;

// SKELETON: placeholder so the tree compiles; replaced by the real screen.
import com.obvalin.model.TaskCreated;
import com.obvalin.structure.BaseActivity;

public class CreateTaskActivity extends BaseActivity {
    public void editTask(TaskCreated task) {
    }
}
