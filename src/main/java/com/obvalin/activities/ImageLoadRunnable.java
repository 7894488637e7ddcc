package com.obvalin.activities;

import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

class ImageLoadRunnable implements Runnable {

    final TaskDetailsActivity$14 outer;

    ImageLoadRunnable(TaskDetailsActivity$14 outer) {
        super();
        this.outer = outer;
    }

    /**
     * Any failure, from a malformed URL to a read error, is only printed, and access$2202 is then
     * never called.
     */
    @Override
    public void run() {
        try {
            URL url = new URL(outer.val$image);
            // stores the downloaded bitmap on the activity, then closes the download
            try (InputStream stream = url.openConnection().getInputStream()) {
                TaskDetailsActivity.access$2202(outer.this$0, BitmapFactory.decodeStream(stream));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
