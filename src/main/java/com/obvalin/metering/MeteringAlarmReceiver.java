/*
 * Builds both tracking notifications on one channel. sendNotification posts the GPS-off notice
 * under a fixed id, so repeated calls replace it, and cancelNotification removes it by that id.
 * buildNotification is package-private so MeteringService can use it for its foreground notice.
 */
package com.obvalin.metering;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.obvalin.R;

/**
 * The notifications of location tracking: the "GPS is off" one, which AppManager posts while the
 * GPS is off and clears once it is on (its tap opens the location settings), and the one that
 * MeteringService shows while it runs.
 */
public class MeteringAlarmReceiver {

    /**
     * Differs from the id MeteringService uses, so the GPS-off notice and the tracking notice
     * appear side by side.
     */
    private static final int NOTIFICATION_ID = 101;
    private static final String CHANNEL_ID = "metering_channel";

    public static void sendNotification(Context context) {
        // FLAG_UPDATE_CURRENT reuses the pending intent for request code 0 and refreshes it;
        // FLAG_IMMUTABLE keeps its intent from being altered by the sender.
        PendingIntent settings = PendingIntent.getActivity(context, 0, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        getNotificationManager(context).notify(NOTIFICATION_ID, buildNotification(context, R.string.gps_is_off_text, settings));
    }

    /**
     * Does nothing for a null context.
     */
    public static void cancelNotification(Context context) {
        if (context != null) {
            getNotificationManager(context).cancel(NOTIFICATION_ID);
        }
    }

    /**
     * A notification of location tracking with the given text, on its own low-importance channel
     * (created on first use from API 26); MeteringService shows one while it runs.
     */
    static Notification buildNotification(Context context, int textId, PendingIntent contentIntent) {
        // Creating a channel that already exists does nothing new, so this can run before every
        // notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getNotificationManager(context).createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.location_tracking_text), NotificationManager.IMPORTANCE_LOW));
        }
        // The channel id is ignored below O, where channels do not exist.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_notif)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(textId))
                .setContentIntent(contentIntent)
                .build();
    }

    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
