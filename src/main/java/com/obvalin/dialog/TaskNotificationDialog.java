/*
 * Serves only as a namespace for the nested Listener callback; the outer interface declares no
 * members.
 */
package com.obvalin.dialog;

import android.os.Bundle;

/**
 * Holds the callback through which screens hear that a pushed task notification changed a task's
 * status (AppManager.showNotification, NotificationDialog). Nothing creates a dialog of this name.
 */
public interface TaskNotificationDialog {

    /**
     * Nested, so screens implement it as TaskNotificationDialog.Listener.
     */
    interface Listener {
        /**
         * purpose is the notification's flag; backpack, when given, holds the AppNotification
         * under AppNotification.class.getName().
         */
        void onTaskStatusChanged(int purpose, Bundle backpack);
    }
}
