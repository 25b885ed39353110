package com.priterex.nativeplugins.features.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes the store read on boot: a JSON array of ids under notification-meta-info, plus one
     * JSON entry per id. idAndJson holds id/json pairs, and an odd length throws. commit() writes
     * synchronously.
     */
    private void save(String ids, String... idAndJson) {
        android.content.SharedPreferences.Editor editor =
                app.getSharedPreferences("np-saved-notification-keys-data", Context.MODE_PRIVATE).edit();
        editor.putString("notification-meta-info", ids);
        for (int i = 0; i < idAndJson.length; i += 2) {
            editor.putString(idAndJson[i], idAndJson[i + 1]);
        }
        editor.commit();
    }

    /**
     * The broadcast is delivered on the main looper, which has to be idled before alarms are read.
     */
    private void boot() {
        app.sendBroadcast(new Intent("android.intent.action.BOOT_COMPLETED"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    @Test
    public void bootRearmsSavedNotificationsAndTheAlarmsPostThem() {
        save("[\"daily\",\"bonus\"]",
                "daily", "{\"id\":\"daily\",\"fireAfterSeconds\":60,\"title\":\"Daily\",\"body\":\"Come back\"}",
                "bonus", "{\"id\":\"bonus\",\"fireAfterSeconds\":120,\"title\":\"Bonus\",\"body\":\"Gems wait\"}");
        // now is taken before boot, so the measured delay is at least the real one. The check
        // allows under 1 s of slack.
        long now = System.currentTimeMillis();
        boot();

        assertEquals(2, alarms().size());
        // Alarm 0 is taken to be "daily", so 60 s gives 60000 to 60999 ms.
        long delay = alarms().get(0).getTriggerAtMs() - now;
        assertTrue(delay >= 60000 && delay < 61000);
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) {
            shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
        }
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Set<String> posted = new HashSet<>();
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            posted.add(shadowOf(notification).getContentTitle() + ": " + shadowOf(notification).getContentText());
        }
        // Compared as a set, so the firing order does not matter.
        assertEquals(new HashSet<>(Arrays.asList("Daily: Come back", "Bonus: Gems wait")), posted);
    }

    @Test
    public void emptyDataIsSkippedAndMalformedJsonLeavesTheOthersArmed() {
        // "empty" has no stored entry and "broken" is cut-off JSON. Only "good" is armed, so one
        // bad entry does not stop the rest.
        save("[\"empty\",\"broken\",\"good\"]",
                "broken", "{\"id\":",
                "good", "{\"id\":\"good\",\"fireAfterSeconds\":5,\"title\":\"Good\",\"body\":\"b\"}");
        boot();

        assertEquals(1, alarms().size());
        assertEquals("custom://good", shadowOf(alarms().get(0).operation).getSavedIntent().getDataString());
    }
}
