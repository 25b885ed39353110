package com.priterex.nativeplugins.features.notification.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.priterex.nativeplugins.utilities.Debug;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the alarms armed for local notifications and posts the notification that the alarm's
 * data describes.
 */
public class AlarmEventReceiver extends BroadcastReceiver {

    /**
     * The value is matched against ALARM_EVENT_FOR_NOTIFICATION, so the alarm that arms this
     * receiver must put exactly that string under this key.
     */
    public static final String EVENT_TYPE = "event-type";
    public static final String ALARM_EVENT_FOR_NOTIFICATION = "alarm-event-for-notification";
    public static final String DATA = "data";

    private static final String CHANNEL_ID = "np-local-notifications";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other event type returns at once: nothing is posted and nothing is logged.
        if (!ALARM_EVENT_FOR_NOTIFICATION.equals(intent.getStringExtra(EVENT_TYPE))) {
            return;
        }
        try {
            // A missing "id" makes getString throw JSONException, so nothing is posted. A missing
            // title or body becomes an empty string through optString.
            JSONObject data = new JSONObject(intent.getStringExtra(DATA));
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists adds no second channel, so this can
                // run on every alarm.
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
            }
            builder.setSmallIcon(context.getApplicationInfo().icon)
                    .setContentTitle(data.optString("title"))
                    .setContentText(data.optString("body"))
                    .setAutoCancel(true);
            // The id's hash is the notification id. Two alarms with the same "id" therefore
            // replace one notification instead of stacking.
            manager.notify(data.getString("id").hashCode(), builder.build());
            Debug.log("NativePlugins.Notification", "Local notification posted : " + data, true);
        } catch (JSONException e) {
            Debug.error("NativePlugins.Notification", "Unable to parse notification json info");
        }
    }
}
