package com.obvalin.activities;

/**
 * Wraps the refreshDetails call on outer.activity so it runs only when run is called.
 */
class DetailsRefreshRunnable implements Runnable {

    final StatusUpdateResolver outer;

    DetailsRefreshRunnable(StatusUpdateResolver outer) {
        super();
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.activity.refreshDetails();
    }
}
