package com.obvalin.activities;

class StatusUpdateRunnable implements Runnable {

    final TaskDetailsActivity$27 outer;

    StatusUpdateRunnable(TaskDetailsActivity$27 outer) {
        super();
        this.outer = outer;
    }

    /**
     * outer.val$intendedStatus is read at run time and passed to updateTask.
     */
    @Override
    public void run() {
        outer.this$0.updateTask(outer.val$intendedStatus);
    }
}
