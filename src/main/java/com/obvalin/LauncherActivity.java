package com.obvalin;

// SKELETON: placeholder so the tree compiles; replaced by the real screen.
import com.obvalin.listener.OnLoginFailedListener;
import com.obvalin.structure.BaseActivity;

public class LauncherActivity extends BaseActivity implements OnLoginFailedListener {
    public void onLoginFailed(int statusCode) {
    }

    @Override
    public void onLoginFailed(int errorCode, String message) {
    }
}
