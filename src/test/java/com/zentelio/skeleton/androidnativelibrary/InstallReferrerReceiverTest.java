package com.zentelio.skeleton.androidnativelibrary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerReceiverTest {

    @Test
    public void referrerFromTheBroadcastReachesUnity() {
        Application app = RuntimeEnvironment.getApplication();
        InstallReferrerReceiver.setContext(app);
        // Asked before any broadcast, the first answer sent to Unity has an empty referrer.
        InstallReferrerReceiver.getReferrerString("ReferrerObject", "OnReferrer");

        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=test&utm_medium=cpc"));
        shadowOf(Looper.getMainLooper()).idle();
        InstallReferrerReceiver.getReferrerString("ReferrerObject", "OnReferrer");

        // UnityPlayer.messages is static and may hold earlier entries. The last two are the
        // answers from before and after the broadcast.
        int n = UnityPlayer.messages.size();
        assertEquals("ReferrerObject.OnReferrer: ", UnityPlayer.messages.get(n - 2));
        assertEquals("ReferrerObject.OnReferrer: utm_source=test&utm_medium=cpc", UnityPlayer.messages.get(n - 1));
    }
}
