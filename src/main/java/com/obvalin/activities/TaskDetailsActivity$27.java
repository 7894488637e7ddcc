package com.obvalin.activities;

// SKELETON: placeholder so the tree compiles; replaced by the real screen.
class TaskDetailsActivity$27 {
    TaskDetailsActivity this$0;
    int val$intendedStatus;
}
