/*
 * Turns the rows of any content query into Notification models, one per row, in the order the
 * query returns them.
 */
package com.garrobex.mobile.engadget.data.helpers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.garrobex.mobile.engadget.models.Notification;

import java.util.ArrayList;

public class NotificationHelper {

    /**
     * Builds a Notification from each row. Returns an empty list, never null, when the cursor is
     * null or empty, and always closes the cursor.
     */
    public static ArrayList<Notification> getNotifications(Context context,
                                                           Uri uri,
                                                           String selection,
                                                           String[] selectionArgs,
                                                           String ordering) {

        ArrayList<Notification> notifications = new ArrayList<>();
        Cursor c = null;

        try {
            // A null projection returns every column, so whatever columns Notification(Cursor)
            // reads are present.
            c = context.getContentResolver().query(uri, null, selection, selectionArgs, ordering);

            // moveToFirst returns false on an empty cursor, so the do-while body runs only when
            // there is a current row.
            if (c != null && c.moveToFirst()) {
                do {
                    notifications.add(new Notification(c));
                } while (c.moveToNext());
            }
        } finally {
            // This runs even when a Notification constructor throws part way through the rows.
            if (c != null) {
                c.close();
            }
        }
        return notifications;
    }
}
