/*
 * Checks that the choices on the settings screen shape how a background push is posted: tone,
 * repeat, vibration and the master notification switch. Tones is registered as the media provider,
 * so the tone list holds one known internal sound. The test picks that sound through the UI,
 * pauses the screen and pushes a task update built by PushTest.updated. It then reads the
 * resulting notification and its channel through the NotificationManager shadow.
 */
package com.obvalin;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SettingsActivityTest extends AppTestBase {

    /**
     * The media store's tones: one, "Chime" (id 7), among the device's internal sounds.
     */
    public static class Tones extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query gets a cursor with exactly the requested columns. The row's four values
            // fill them in order, so a caller must ask for four columns. The write methods below
            // do nothing and return null or 0.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Any other URI, such as the external audio one, gets an empty cursor, so only
            // internal sounds are offered.
            if (uri.equals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI)) {
                cursor.addRow(new Object[]{7L, "Chime", "Chime", "chime"});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void settingsDecideHowABackgroundPushIsPosted() throws Exception {
        // Registers Tones under the media authority, so the app's MediaStore queries reach it.
        Robolectric.setupContentProvider(Tones.class, "media");
        HomeActivity home = openHome().get();
        home.findViewById(R.id.rlMenu).performClick();
        home.findViewById(R.id.tvMenuSettings).performClick();
        // Builds SettingsActivity from the intent that next(home) returns after the menu clicks,
        // so it starts as the menu launched it.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, next(home)).setup();
        SettingsActivity settings = controller.get();
        TextView tvTone = settings.findViewById(R.id.tvNotificationTone);
        assertEquals("Default", tvTone.getText().toString());

        settings.findViewById(R.id.llNotificationTone).performClick();
        RecyclerView rvRingtones = settings.findViewById(R.id.rvRingtones);
        // Two rows are listed, and Chime is the second one, at index 1.
        assertEquals(2, count(rvRingtones));
        row(rvRingtones, 1).performClick();
        // Picking a row closes the chooser and shows the chosen name in place of Default.
        assertEquals(View.GONE, settings.findViewById(R.id.llToneChooser).getVisibility());
        assertEquals("Chime", tvTone.getText().toString());
        // The repeat switch is flipped and default vibration chosen. The checks below expect no
        // FLAG_INSISTENT and no vibration pattern on the channel.
        settings.findViewById(R.id.swRepeatNotifications).performClick();
        settings.findViewById(R.id.rbVibrationDefault).performClick();

        controller.pause();
        push(PushTest.updated(103, "Lena Park"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(103);
        // Masking with FLAG_INSISTENT gives 0 only when that bit is clear, so repeat must be off
        // after the switch click.
        assertEquals(0, notification.flags & Notification.FLAG_INSISTENT);
        NotificationChannel channel = manager.getNotificationChannel(notification.getChannelId());
        // The chosen tone's URI is the internal audio URI with the row id appended, for example
        // INTERNAL_CONTENT_URI + "/7".
        assertEquals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "/7", channel.getSound().toString());
        assertNull(channel.getVibrationPattern());

        // Resumes the screen so the master switch click reaches a live activity. The screen is
        // paused again before the second push, which must then post nothing.
        controller.resume();
        settings.findViewById(R.id.swNotifications).performClick();
        controller.pause();
        push(PushTest.updated(104, "Ravi Shah"));
        assertNull(shadowOf(manager).getNotification(104));
    }
}
