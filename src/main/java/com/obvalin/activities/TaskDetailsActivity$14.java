package com.obvalin.activities;

/**
 * Loads the task's picture (val$image, its URL) for this$0: run on a background thread, it reads
 * the picture with ImageLoadRunnable, then shows it on the main thread.
 */
class TaskDetailsActivity$14 implements Runnable {

    final TaskDetailsActivity this$0;
    final String val$image;

    TaskDetailsActivity$14(TaskDetailsActivity activity, String image) {
        this$0 = activity;
        val$image = image;
    }

    @Override
    public void run() {
        new ImageLoadRunnable(this).run();
        this$0.runOnUiThread(this$0::showTaskImage);
    }
}
