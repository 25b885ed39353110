/*
 * Restores scheduled local notifications after the device finishes booting, because AlarmManager
 * alarms do not survive a reboot. It reads the list of saved notification ids from preferences and
 * loads each one's JSON through LocalNotification. For every non-empty entry it rebuilds the
 * broadcast intent aimed at AlarmEventReceiver and sets a wake-up alarm. Intents with any other
 * action are ignored.
 */
package com.priterex.nativeplugins.features.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.priterex.nativeplugins.features.notification.core.AlarmEventReceiver;
import com.priterex.nativeplugins.utilities.Debug;
import com.priterex.nativeplugins.utilities.SharedPreferencesUtility;

import org.json.JSONArray;
import org.json.JSONException;

public class LocalNotificationReceiver extends BroadcastReceiver {

    public static String ALARM_EVENT_FOR_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Reschedule the saved local notifications after the device has booted.
            if (intent.getAction() != null && intent.getAction().equals(ALARM_EVENT_FOR_BOOT_COMPLETED)) {
                JSONArray notificationKeys = SharedPreferencesUtility.getJsonArray("np-saved-notification-keys-data", Context.MODE_PRIVATE, context, "notification-meta-info");
                for (int i = 0; i < notificationKeys.length(); i++) {
                    try {
                        String notificationId = notificationKeys.getString(i);
                        String dataJson = LocalNotification.getNotificationData(context, notificationId);
                        // Ids whose stored data is empty are skipped without scheduling.
                        if (!dataJson.isEmpty()) {
                            final LocalNotificationInfo notificationInfo = new LocalNotificationInfo(dataJson);
                            Intent alarmIntent = new Intent(context.getApplicationContext(), AlarmEventReceiver.class);
                            // Every PendingIntent uses request code 0, so the distinct data URI
                            // and action keep one notification's alarm from replacing another's.
                            alarmIntent.setData(Uri.parse("custom://" + notificationInfo.id));
                            alarmIntent.setAction(notificationInfo.id);

                            // Create bundle
                            Bundle eventData = new Bundle();
                            eventData.putString(AlarmEventReceiver.EVENT_TYPE, AlarmEventReceiver.ALARM_EVENT_FOR_NOTIFICATION);
                            // AlarmEventReceiver later reads back this event type and the
                            // notification JSON.
                            eventData.putString(AlarmEventReceiver.DATA, notificationInfo.getNotificationData().toString());
                            alarmIntent.putExtras(eventData);

                            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, alarmIntent,
                                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
                            // The delay counts from boot time, not from the original schedule. For
                            // example, fireAfterSeconds 90 fires 90000 ms after this line runs.
                            long expireTime = System.currentTimeMillis() + (long) (notificationInfo.fireAfterSeconds * 1000.0F);
                            // Below KitKat, set is exact. From KitKat, set may be deferred, so
                            // setExact is used, and from M setExactAndAllowWhileIdle also fires
                            // during Doze.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                alarmManager.set(AlarmManager.RTC_WAKEUP, expireTime, pendingIntent);
                            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                alarmManager.setExact(AlarmManager.RTC_WAKEUP, expireTime, pendingIntent);
                            } else {
                                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, expireTime, pendingIntent);
                            }
                            Debug.log("NativePlugins.Notification", "Local notification Scheduled : " + eventData.getString(AlarmEventReceiver.DATA), true);
                        }
                    } catch (JSONException e) {
                        Debug.error("NativePlugins.Notification", "Unable to parse notification json info");
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.error("NativePlugins.Notification", "Error on receiving Alarm notification");
        }
    }
}
