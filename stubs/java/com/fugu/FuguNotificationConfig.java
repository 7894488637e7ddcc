package com.fugu;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.util.Map;

/**
 * Stand-in for the Fugu chat SDK's push handler. A push is a chat push when its data has a "fugu"
 * key; it is shown as a plain system notification with the data's "title" and "message".
 */
public class FuguNotificationConfig {
    private static final String CHANNEL = "fugu_chat";
    private static int lastId = 7000;
    private int smallIcon, largeIcon, priority;
    private boolean soundEnabled;

    public boolean isFuguNotification(Map<String, String> data) {
        return data != null && data.containsKey("fugu");
    }

    public void setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
    }

    public void setLargeIcon(int largeIcon) {
        this.largeIcon = largeIcon;
    }

    public void setNotificationSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void showNotification(Context context, Map<String, String> data) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "chat", NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(smallIcon).setPriority(priority).setAutoCancel(true)
                .setContentTitle(data.get("title")).setContentText(data.get("message"));
        if (largeIcon != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
        }
        if (soundEnabled) {
            builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
        }
        manager.notify(++lastId, builder.build());
    }
}
