/*
 * Common base for the app's activities. onCreate always runs init before render, so a subclass's
 * views exist before render fills them. Each resume, pause and destroy is forwarded to the
 * AppManager singleton.
 */
package com.obvalin.structure;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.obvalin.appdata.AppManager;

/**
 * Base of every screen. onCreate calls init, then render with the saved state; a screen either
 * overrides those two hooks (init calls super.init with its layout) or sets its own content in
 * onCreate. Resume, pause and destroy are reported to AppManager, which keeps the screen in front
 * and the app's foreground state.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing 0 means the base sets no layout; a subclass that overrides init receives this 0
        // and passes its own layout instead.
        init(0);
        render(savedInstanceState);
    }

    /**
     * Sets the layout; 0 (what onCreate passes) sets nothing.
     */
    protected void init(int layoutResourceId) {
        if (layoutResourceId != 0) {
            setContentView(layoutResourceId);
        }
    }

    /**
     * Fills the screen, from the intent or from savedInstanceState after recreation.
     */
    protected void render(Bundle savedInstanceState) {
    }

    protected AppManager getAppManager() {
        return AppManager.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getAppManager().resume(this);
    }

    @Override
    protected void onPause() {
        // Reported before super.onPause, so AppManager runs while the screen is still resumed;
        // onDestroy follows the same order, and onResume reports only after super.
        getAppManager().pause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        getAppManager().onDestroy(this);
        super.onDestroy();
    }
}
