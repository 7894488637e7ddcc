/*
 * The constructor does all the work. It signals the listener, starts a thread that runs fetch, and
 * posts the result back through the activity, so the listener hears first on the caller's thread
 * and then on the UI thread. fetch returns the final file or null, and null is the only failure
 * signal.
 */
package com.obvalin.plugin;

import android.app.Activity;

import com.obvalin.listener.OnDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Fetches inputPath into outputPath as soon as it is created: reports the start at once, does the
 * work on a background thread and reports the outcome on the UI thread. An http(s) source is
 * downloaded into a temporary file that then replaces outputPath; a local source needs no download
 * and is reported as the file itself (it may be outputPath), or as failed when it does not exist.
 */
public class DownloadHelper {

    public DownloadHelper(final Activity activity, final String inputPath, final String outputPath, final OnDownloadListener listener) {
        // Runs on the caller's thread before the worker starts, so the start call always comes
        // before complete or failed.
        listener.onDownloadStartListener();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = fetch(inputPath, outputPath);
                // Listener callbacks that touch views need the UI thread, so the result is posted
                // back rather than delivered from the worker thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (file != null) {
                            listener.onDownloadComplete(file);
                        } else {
                            listener.onDownloadFailed();
                        }
                    }
                });
            }
        }).start();
    }

    private static File fetch(String inputPath, String outputPath) {
        // A null or empty source fails at once, without any file access.
        if (inputPath == null || inputPath.isEmpty()) {
            return null;
        }
        // Any path that does not start with http, such as a file path on the device, is treated as
        // a local file, and outputPath is not used.
        if (!inputPath.startsWith("http")) {
            File local = new File(inputPath);
            return local.exists() ? local : null;
        }
        File output = new File(outputPath);
        // Writing to a .part file first leaves outputPath untouched if the download fails; for
        // example, report.pdf keeps its old content while report.pdf.part is being written.
        File part = new File(outputPath + ".part");
        try (InputStream in = new URL(inputPath).openStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Removes the partial file, so a failed download leaves no .part file behind.
            part.delete();
            return null;
        }
        // Clears any old file before the rename; if the rename still fails, the result is null and
        // is reported as a failure.
        output.delete();
        return part.renameTo(output) ? output : null;
    }
}
