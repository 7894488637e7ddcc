package com.obvalin.activities;

// SKELETON: placeholder so the tree compiles; replaced by the real screen.
class TaskDetailsActivity$14 {
    TaskDetailsActivity this$0;
    String val$image;
}
