package com.obvalin.activities;

// SKELETON: placeholder so the tree compiles; replaced by the real screen.
import android.graphics.Bitmap;
import android.view.View;

import com.obvalin.model.Task;
import com.obvalin.structure.BaseActivity;

public class TaskDetailsActivity extends BaseActivity {
    public Task getCurrentTask() {
        return null;
    }

    public void setCustomFieldPosition(int position) {
    }

    public void stopPlayer() {
    }

    public void openAddCaptionsActivity(String imagePath, int requestCode) {
    }

    public void deleteCustomFieldImage(int position) {
    }

    public void deleteCustomFieldDocument(int position) {
    }

    public void itemAdded(String type) {
    }

    public void removeBarcode(View row) {
    }

    public void setBarcodeRequestCode(int requestCode) {
    }

    public void setBarcodeView(View row) {
    }

    public void openScanner() {
    }

    void updateTask(int intendedStatus) {
    }

    public void showLoading(boolean show) {
    }

    public void resetSliders() {
    }

    static void access$3000(TaskDetailsActivity activity) {
    }

    static Bitmap access$2202(TaskDetailsActivity activity, Bitmap bitmap) {
        return bitmap;
    }

    static void access$2500(TaskDetailsActivity activity, String jobId) {
    }
}
