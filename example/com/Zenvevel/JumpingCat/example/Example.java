package com.Zenvevel.JumpingCat.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.zentelio.skeleton.androidnativelibrary.InstallReferrerReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the hosts' part (Android, Unity) for each job and prints what comes back.
 * Run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;

        System.out.println("== Job 1: install referrer");
        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=example&utm_campaign=launch"));
        shadowOf(Looper.getMainLooper()).idle();
        InstallReferrerReceiver.setContext(activity);
        InstallReferrerReceiver.getReferrerString("ReferrerObject", "OnReferrer");
    }
}
