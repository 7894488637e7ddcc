/*
 * Calls arrive on the main thread, so implementers may update views directly but should not block.
 */
package com.obvalin.listener;

import java.io.File;

/**
 * Progress of a DownloadHelper; every call comes on the main thread.
 */
public interface OnDownloadListener {

    void onDownloadStartListener();

    void onDownloadComplete(File saved);

    void onDownloadFailed();
}
