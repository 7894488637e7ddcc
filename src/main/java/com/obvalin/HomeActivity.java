package com.obvalin;

// SKELETON: placeholder so the tree compiles; replaced by the real screen.
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obvalin.dialog.TaskNotificationDialog;
import com.obvalin.model.Template;
import com.obvalin.structure.BaseActivity;

import java.util.List;

public class HomeActivity extends BaseActivity implements TaskNotificationDialog.Listener {
    List<Template> templateList;
    View btnApplyFilter;
    TextView tvNotificationsCount;

    public void setFleetStatus(boolean isOnline) {
    }

    public void manageNotificationBadge() {
        runOnUiThread(new HomeActivity$28(this));
    }

    void checkForClearTemplateVisibility() {
    }

    void startTutorialTouchListener() {
    }

    void setSelectedItem(int position) {
    }

    View getArrowImageView() {
        return null;
    }

    @Override
    public void onTaskStatusChanged(int purpose, Bundle backpack) {
    }
}
