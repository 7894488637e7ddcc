package com.obvalin;

import android.view.View;

import com.obvalin.database.NotificationOperations;

import java.util.Locale;

class HomeActivity$28 implements Runnable {
    final HomeActivity activity;
    // The tutorial step this object stands for, read by its HomeActivity$28$.. animation listeners.
    int position;
    View previousArrowImage, previousTopMenu, previousText, nextArrowImage, nextTopMenu, nextText;

    HomeActivity$28(HomeActivity activity) {
        this.activity = activity;
    }

    /**
     * Refreshes the badge with the count of stored notifications; a count of zero leaves the badge
     * empty instead of showing 0.
     */
    public void run() {
        try {
            int notiCount = (new NotificationOperations(this.activity)).getAllNotifications().size();
            if (notiCount > 0) {
                // Formatting with the default locale renders the digits in the user's own number
                // style.
                this.activity.tvNotificationsCount.setText(String.format(Locale.getDefault(), "%d", new Object[] {Integer.valueOf(notiCount)}));
            } else {
                this.activity.tvNotificationsCount.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
