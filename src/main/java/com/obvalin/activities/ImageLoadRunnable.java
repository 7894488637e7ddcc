package com.obvalin.activities;

import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

class ImageLoadRunnable implements Runnable {

    final TaskImageLoader outer;

    ImageLoadRunnable(TaskImageLoader outer) {
        super();
        this.outer = outer;
    }

    /**
     * Any failure, from a malformed URL to a read error, is only printed, and the activity's
     * taskImage is then never set.
     */
    @Override
    public void run() {
        try {
            URL url = new URL(outer.image);
            // stores the downloaded bitmap on the activity, then closes the download
            try (InputStream stream = url.openConnection().getInputStream()) {
                outer.activity.taskImage = BitmapFactory.decodeStream(stream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
