package com.obvalin.activities;

/**
 * Wraps the access$3000 call on outer.this$0 so it runs only when run is called.
 */
class DetailsRefreshRunnable implements Runnable {

    final TaskDetailsActivity$27 outer;

    DetailsRefreshRunnable(TaskDetailsActivity$27 outer) {
        super();
        this.outer = outer;
    }

    @Override
    public void run() {
        TaskDetailsActivity.access$3000(outer.this$0);
    }
}
