package com.priterex.nativeplugins.features.notification;

import android.content.Context;

/**
 * The saved local notifications: each one's JSON is kept under its id, in the same preferences
 * file as the list of saved ids.
 */
public class LocalNotification {

    private static final String SAVED_NOTIFICATIONS = "np-saved-notification-keys-data";

    /** The saved JSON of one notification, or "" when none is saved under that id. */
    public static String getNotificationData(Context context, String notificationId) {
        // The file is opened private to the app. A missing id returns the default rather than
        // null.
        return context.getSharedPreferences(SAVED_NOTIFICATIONS, Context.MODE_PRIVATE).getString(notificationId, "");
    }
}
