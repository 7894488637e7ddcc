package com.obvalin;

// SKELETON: placeholder so the tree compiles; replaced by the real screen.
import com.obvalin.structure.BaseActivity;

public class SettingsActivity extends BaseActivity {
    public void closeNotificationSoundChooser(String toneName) {
    }
}
