package com.Zenvevel.JumpingCat.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.pelvotec.Presto.SDK.Ad;
import com.pelvotec.Presto.server.PrestoAdServer;
import com.unity3d.player.UnityPlayer;
import com.zentelio.skeleton.androidnativelibrary.InstallReferrerReceiver;
import com.zentelio.skeleton.androidnativelibrary.PresageCustomEvent;

import io.presage.Presage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;

/**
 * Plays the hosts' part (Android, Unity) for each job and prints what comes back.
 * Run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;

        System.out.println("== Job 1: install referrer");
        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=example&utm_campaign=launch"));
        shadowOf(Looper.getMainLooper()).idle();
        InstallReferrerReceiver.setContext(activity);
        InstallReferrerReceiver.getReferrerString("ReferrerObject", "OnReferrer");

        System.out.println("== Job 2: local notifications after a reboot");
        activity.getSharedPreferences("np-saved-notification-keys-data", Context.MODE_PRIVATE).edit()
                .putString("notification-meta-info", "[\"lives\",\"chest\"]")
                .putString("lives", "{\"id\":\"lives\",\"fireAfterSeconds\":1800,\"title\":\"Lives refilled\",\"body\":\"Jump again!\"}")
                .putString("chest", "{\"id\":\"chest\",\"fireAfterSeconds\":3600,\"title\":\"Chest ready\",\"body\":\"Open your chest\"}")
                .commit();
        activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            System.out.println("alarm armed for " + shadowOf(alarm.operation).getSavedIntent().getData());
            alarms.fireAlarm(alarm);
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (Notification n : shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            System.out.println("posted: " + shadowOf(n).getContentTitle() + " / " + shadowOf(n).getContentText());
        }

        System.out.println("== Job 8: Presage interstitial through AdMob mediation");
        CustomEventInterstitialListener mediation = new CustomEventInterstitialListener() {
            public void onAdLoaded() { System.out.println("mediation heard: loaded"); }
            public void onAdFailedToLoad(int errorCode) { System.out.println("mediation heard: failed " + errorCode); }
            public void onAdOpened() { System.out.println("mediation heard: opened"); }
            public void onAdClosed() { System.out.println("mediation heard: closed"); }
        };
        Presage.getInstance().ads = 1;
        PresageCustomEvent interstitial = new PresageCustomEvent();
        interstitial.requestInterstitialAd(activity, mediation, "example-presage-key", null, null);
        interstitial.showInterstitial();
        Presage.getInstance().close();
        shadowOf(Looper.getMainLooper()).idle();
        interstitial.requestInterstitialAd(activity, mediation, "example-presage-key", null, null);

        System.out.println("== Job 14: Presto full-screen ad");
        PrestoAdServer presto = new PrestoAdServer();
        Ad.serverUrl = presto.url();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(32, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        presto.putImage("/img/jump.png", png.toByteArray());
        presto.setAds("[{\"user_id\":\"42\",\"adversting_name\":\"jumpshoes\",\"ad_url\":\""
                + presto.url() + "/img/jump.png\",\"img_version\":\"1\"}]");
        Ad ad = new Ad(activity);
        ad.start();
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog shown = ShadowDialog.getLatestDialog();
        System.out.println("server got: " + presto.lastRequest);
        System.out.println("dialog showing: " + shown.isShowing() + ", image downloads: " + presto.imageDownloads);
        ((ViewGroup) shown.findViewById(1).getParent()).getChildAt(0).performClick();
        System.out.println("image tap opens: " + shadowOf(activity).getNextStartedActivity().getDataString());
        ad.end();
        System.out.println("after end(), dialog showing: " + shown.isShowing());
        presto.stop();
    }
}
