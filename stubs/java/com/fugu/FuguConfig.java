package com.fugu;

import android.app.Activity;

/**
 * Stand-in for the Fugu chat SDK's entry point. No chat is rebuilt, so the stand-in holds no chat
 * data and clearing it is a no-op.
 */
public class FuguConfig {
    private static final FuguConfig INSTANCE = new FuguConfig();

    public static FuguConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Called on logout to forget the chat user.
     */
    public static void clearFuguData(Activity activity) {
    }
}
