package com.obvalin.activities;

class StatusUpdateRunnable implements Runnable {

    final StatusUpdateResolver outer;

    StatusUpdateRunnable(StatusUpdateResolver outer) {
        super();
        this.outer = outer;
    }

    /**
     * outer.intendedStatus is read at run time and passed to updateTask.
     */
    @Override
    public void run() {
        outer.activity.updateTask(outer.intendedStatus);
    }
}
