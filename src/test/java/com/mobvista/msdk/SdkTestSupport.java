package com.mobvista.msdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mobvista.msdk.base.controller.MVSDKContext;
import com.mobvista.msdk.base.db.CampaignClickDao;
import com.mobvista.msdk.base.db.CampaignDao;
import com.mobvista.msdk.base.db.CommonSDKDBHelper;
import com.mobvista.msdk.base.db.FrequenceDao;
import com.mobvista.msdk.base.db.OfferWallClickDao;
import com.mobvista.msdk.offerwall.cache.OfferWallCampaignCache;
import com.mobvista.msdk.offerwall.controller.OfferWallController;
import com.mobvista.msdk.setting.SettingManager;
import com.mobvista.msdk.videocommon.cache.VideoCampaignCache;
import com.mobvista.msdk.videocommon.download.DownLoadManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the ad SDK's tests share. */
public final class SdkTestSupport {

    /** The SDK's singletons belong to one app; each test's app starts them anew. */
    public static void resetSdk() throws Exception {
        // Each class must declare a static field named "instance", or getDeclaredField throws and
        // the test fails in setup.
        for (Class<?> type : new Class<?>[] { MVSDKContext.class, CommonSDKDBHelper.class, CampaignDao.class,
                OfferWallClickDao.class, OfferWallCampaignCache.class, SettingManager.class, CampaignClickDao.class,
                FrequenceDao.class, VideoCampaignCache.class, DownLoadManager.class }) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            // The database helper is closed before it is dropped, so no test keeps the previous
            // test's database open.
            if (field.get(null) instanceof CommonSDKDBHelper) {
                ((CommonSDKDBHelper) field.get(null)).close();
            }
            // With the field nulled, the next getInstance call starts a fresh object.
            field.set(null, null);
        }
        // The controller's static callbacks list would otherwise carry entries into the next test.
        OfferWallController.activityCallbacks.clear();
    }

    /** Lets the network, the main looper and its clock run until the check holds (10 s at most). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // 1000 rounds of 10 ms is 10 s of looper time. The test fails if the check still does not
        // hold after that.
        assertTrue(runUntil(done, 1000));
    }

    /** Lets them run until the check holds, for at most the rounds of 10 ms; tells whether it holds. */
    public static boolean runUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        // The check runs before each round, so a check that already holds costs no sleep.
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            // The real sleep gives the server and background threads time to work. idleFor then
            // moves the main looper's clock 10 ms ahead and runs whatever is due.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // The check runs one last time after the final round. Callers may ignore the result when
        // they only want to wait.
        return done.getAsBoolean();
    }
}
