/*
 * Keeps pushed notifications across app restarts in one SQLite table, so they can be listed in
 * arrival order and removed per job or all at once. Every public method opens the database, runs
 * one statement or query and closes the helper in a finally block, so an instance holds no open
 * connection between calls.
 */
package com.obvalin.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.obvalin.model.AppNotification;

import java.util.ArrayList;

/**
 * The stored notifications (pushes with flags 2, 4 and 6) in a SQLite table: each row holds one
 * notification as Gson JSON together with its job id.
 */
public class NotificationOperations extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "notifications.db";
    private static final int DATABASE_VERSION = 1;
    private final Gson gson = new Gson();

    public NotificationOperations(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id grows with each insert, which is what lets getAllNotifications order rows by
        // arrival; job_id holds the text form of the numeric job id.
        db.execSQL("CREATE TABLE notifications (_id INTEGER PRIMARY KEY AUTOINCREMENT, job_id TEXT, data TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every stored notification instead of migrating the rows.
        db.execSQL("DROP TABLE IF EXISTS notifications");
        onCreate(db);
    }

    public void saveNotification(AppNotification notification) {
        // The job id is written as text so deleteNotifications can match it against the string a
        // caller passes; the whole object goes into data, so new AppNotification fields are stored
        // without a schema change.
        execute("INSERT INTO notifications (job_id, data) VALUES (?, ?)", String.valueOf(notification.getJob_id()), gson.toJson(notification));
    }

    public void deleteNotifications(String jobId) {
        // Removes every row of that job, duplicates included; no match simply deletes nothing.
        execute("DELETE FROM notifications WHERE job_id = ?", jobId);
    }

    public void deleteAllNotifications() {
        execute("DELETE FROM notifications");
    }

    /**
     * Runs one statement and closes the database again, since callers make a new instance for each
     * operation.
     */
    private void execute(String sql, Object... args) {
        try {
            getWritableDatabase().execSQL(sql, args);
        } finally {
            close();
        }
    }

    /**
     * Every stored notification, oldest first.
     */
    public ArrayList<AppNotification> getAllNotifications() {
        ArrayList<AppNotification> notifications = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT data FROM notifications ORDER BY _id", null)) {
            while (cursor.moveToNext()) {
                // Gson turns each row back into an AppNotification; an empty table gives an empty
                // list, never null.
                notifications.add(gson.fromJson(cursor.getString(0), AppNotification.class));
            }
        } finally {
            close();
        }
        return notifications;
    }
}
