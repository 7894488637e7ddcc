/*
 * Calls ImageLoadRunnable's run directly, so the image is read on whatever thread runs this
 * loader, and showTaskImage is posted to the main thread only after that read has returned.
 */
package com.obvalin.activities;

/**
 * Loads the task's picture (image, its URL) for the activity: run on a background thread, it reads
 * the picture with ImageLoadRunnable, then shows it on the main thread.
 */
class TaskImageLoader implements Runnable {

    final TaskDetailsActivity activity;
    final String image;

    TaskImageLoader(TaskDetailsActivity activity, String image) {
        this.activity = activity;
        this.image = image;
    }

    @Override
    public void run() {
        new ImageLoadRunnable(this).run();
        activity.runOnUiThread(activity::showTaskImage);
    }
}
