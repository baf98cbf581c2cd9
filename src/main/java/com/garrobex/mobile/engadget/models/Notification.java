/*
 * Builds a notification from the current row of a Cursor. Each column is looked up by name, so the
 * query's column order does not matter, but every column must be present or getColumnIndexOrThrow
 * throws.
 */
package com.garrobex.mobile.engadget.models;

import android.database.Cursor;

/**
 * A received push notification, read back from the notifications table.
 */
public class Notification {

    private String notificationId;
    private String topic;
    private String title;
    private String alert;
    private boolean isRead;
    /**
     * Seconds since the epoch.
     */
    private long time;

    /**
     * The Cursor must already be positioned on a row; this constructor neither moves nor closes
     * it.
     */
    public Notification(Cursor cursor) {
        this.notificationId = cursor.getString(cursor.getColumnIndexOrThrow("notification_id"));
        this.topic = cursor.getString(cursor.getColumnIndexOrThrow("notification_topic"));
        this.title = cursor.getString(cursor.getColumnIndexOrThrow("notification_title"));
        this.alert = cursor.getString(cursor.getColumnIndexOrThrow("notification_alert"));
        // SQLite has no boolean type, so the flag is stored as an integer and any non-zero value
        // means read.
        this.isRead = cursor.getInt(cursor.getColumnIndexOrThrow("notification_is_read")) != 0;
        this.time = cursor.getLong(cursor.getColumnIndexOrThrow("notification_time"));
    }

    public String getNotificationId() {
        return notificationId;
    }

    public String getTopic() {
        return topic;
    }

    public String getTitle() {
        return title;
    }

    public String getAlert() {
        return alert;
    }

    public boolean isRead() {
        return isRead;
    }

    public long getTime() {
        return time;
    }
}
