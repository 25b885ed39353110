package com.mobvista.msdk;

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

/** The SDK's singletons belong to one app; each test's app starts them anew. */
public final class SdkReset {

    public static void resetSdk() throws Exception {
        for (Class<?> type : new Class<?>[] { MVSDKContext.class, CommonSDKDBHelper.class, CampaignDao.class,
                OfferWallClickDao.class, OfferWallCampaignCache.class, SettingManager.class, CampaignClickDao.class,
                FrequenceDao.class, VideoCampaignCache.class, DownLoadManager.class }) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            if (field.get(null) instanceof CommonSDKDBHelper) {
                ((CommonSDKDBHelper) field.get(null)).close();
            }
            field.set(null, null);
        }
        OfferWallController.activityCallbacks.clear();
    }
}
