package com.mobvista.msdk.videofeeds;

import static com.mobvista.msdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.VideoView;

import com.mobvista.msdk.SdkTestSupport;
import com.mobvista.msdk.base.common.CommonConst;
import com.mobvista.msdk.base.controller.MVSDKContext;
import com.mobvista.msdk.base.db.CampaignClickDao;
import com.mobvista.msdk.base.db.CommonSDKDBHelper;
import com.mobvista.msdk.server.AdServer;
import com.mobvista.msdk.setting.SettingManager;
import com.mobvista.msdk.setting.UnitSetting;
import com.mobvista.msdk.videocommon.cache.VideoCampaignCache;
import com.mobvista.msdk.videofeeds.adapter.VideofeedsAdapter;
import com.mobvista.msdk.videofeeds.callback.VfLoadListener;
import com.mobvista.msdk.videofeeds.callback.VfShowCallback;
import com.mobvista.msdk.videofeeds.store.VfCacheStore;
import com.mobvista.msdk.videofeeds.vfplayer.VideoFeedsAdView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideofeedsAdapterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();
    private AdServer server;

    private final VfLoadListener loadListener = new VfLoadListener() {
        public void onLoadSuccess() { heard.add("loaded"); }
        public void onLoadFailed(String error) { heard.add("failed: " + error); }
    };

    private final VfShowCallback showCallback = new VfShowCallback() {
        public void notifyFailed(String error) { heard.add("show failed: " + error); }
        public void notifyShow() { heard.add("show"); }
        public void notifyClick(String unitId) { heard.add("click " + unitId); }
        public void notifyClose(boolean complete, String name, float amount) { heard.add("close " + complete + " " + amount + " " + name); }
    };

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        server = new AdServer();
        // Ad requests go to the local server under this path.
        CommonConst.COMMON_API_V3_HOST = server.url() + "/openapi/ad/v3";
        MVSDKContext.getInstance().setmContext(app);
        MVSDKContext.getInstance().setAppId("app-10");
        MVSDKContext.getInstance().setAppKey("key-10");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Only video ads get a video_url. pre_click makes the SDK follow click_url ahead of the user's
     * click.
     */
    private String ad(String id, boolean video, String packageName) {
        return "{\"id\":\"" + id + "\",\"title\":\"Ad " + id + "\",\"package_name\":\"" + packageName + "\",\"pre_click\":true,"
                + "\"click_url\":\"" + server.url() + "/click/" + id + "\"" + (video ? ",\"video_url\":\"" + server.url() + "/video/" + id + ".mp4\"" : "") + "}";
    }

    private VideofeedsAdapter load(String unitId, String unitSetting, int tnum) throws Exception {
        if (unitSetting != null) {
            SettingManager.getInstance().saveUnitSetting("app-10", new UnitSetting(unitId, new JSONObject(unitSetting)));
        }
        VideofeedsAdapter adapter = new VideofeedsAdapter(app, unitId, new HashMap<String, Object>());
        adapter.setLoadListener(loadListener);
        // The count is taken before load2, so an answer given during the call is still counted.
        int before = heard.size();
        adapter.load2(1, 0, tnum, false);
        // Each load waits for exactly one new listener call.
        await(() -> heard.size() > before);
        return adapter;
    }

    @Test
    public void videoFeedsLoadDownloadAndShowAnAd() throws Exception {
        // Ad 503 uses the app's own package, so it is never the one shown.
        server.putV3Ads("vf-unit", "[" + ad("501", true, "com.other.game") + "," + ad("502", false, "com.other.app") + ","
                + ad("503", true, app.getPackageName()) + "]");
        // A few bytes stand in for 501's video. The download only has to finish.
        server.putFile("/video/501.mp4", new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
        // The pre-click follows this redirect. The click dao stores its target, and the test waits
        // for that before showing.
        server.putRedirect("/click/501", "market://details?id=com.other.game");
        VideofeedsAdapter adapter = load("vf-unit", null, 3);
        assertEquals("[loaded]", heard.toString());
        // tnum 3 is sent as ad_num 3. req_type is also 3 here.
        assertEquals("3", server.lastQuery.get("/openapi/ad/v3").get("ad_num"));
        assertEquals("3", server.lastQuery.get("/openapi/ad/v3").get("req_type"));
        await(adapter::isReady);
        await(() -> CampaignClickDao.getInstance(CommonSDKDBHelper.getInstance(app)).queryUrl("501", "vf-unit") != null);

        VideoFeedsAdView view = adapter.show(showCallback);
        VideoView video = (VideoView) view.getChildAt(0);
        video.performClick();
        assertEquals("market://details?id=com.other.game", shadowOf(app).getNextStartedActivity().getDataString());
        // The completion is fired by hand, so close reports a complete view. Without a unit
        // setting, the reward is 1.0 "Virtual Item".
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        view.getChildAt(1).performClick();
        assertEquals("[loaded, show, click vf-unit, close true 1.0 Virtual Item]", heard.toString());

        await(() -> VideoCampaignCache.getInstance().getRewardCamapignList("vf-unit", 1).size() == 1);
        // A second load with a cached campaign makes no second request.
        load("vf-unit", null, 3);
        assertEquals(1, server.requests("/openapi/ad/v3"));
        assertEquals("session-1", VfCacheStore.sessionId);
    }

    @Test
    public void noRequestWhenTheUnitAllowsNoneAndNoShowWithoutADownload() throws Exception {
        // With aqn 0, no request goes out and the load fails with this message.
        VideofeedsAdapter adapter = load("vf-none", "{\"aqn\":0}", 3);
        assertEquals("[failed: controller don't request ad]", heard.toString());
        assertEquals(0, server.requests("/openapi/ad/v3"));
        // Without a download, show returns null and reports the failure through notifyFailed.
        assertNull(adapter.show(showCallback));
        assertEquals("show failed: campaingDownTask is null", heard.get(1));
    }

    @Test
    public void aLoadAfterAnIdFetchThatTimedOutRequestsWithoutWaiting() throws Exception {
        // A saved unit setting means no setting is fetched, so the only thing the database lock
        // blocks is the id fetch.
        SettingManager.getInstance().saveUnitSetting("app-10", new UnitSetting("vf-slow", new JSONObject("{}")));
        server.putV3Ads("vf-slow", "[]");
        VideofeedsAdapter adapter = new VideofeedsAdapter(app, "vf-slow", new HashMap<String, Object>());
        adapter.setLoadListener(loadListener);
        // While the test holds the database helper, the id fetch waits past its 90 s timeout.
        synchronized (CommonSDKDBHelper.class) {
            adapter.load2(1, 0, 3, false);
            Thread.sleep(100);
            // Moving the clock 90 s ahead lets the fetch time out while the lock is still held.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        }
        await(() -> heard.size() == 1);
        // After that timeout, the next load sends its request without waiting again. Both loads
        // reach the server.
        adapter.load2(1, 0, 3, false);
        await(() -> heard.size() == 2);
        assertEquals("[failed: no ads available, failed: no ads available]", heard.toString());
        assertEquals(2, server.requests("/openapi/ad/v3"));
    }

    @Test
    public void selectionKeepsAtMostAcnAndLooksAtTheFirstTnumAds() throws Exception {
        String ads = "[" + ad("601", true, "a.b") + "," + ad("602", true, "a.c") + "," + ad("603", true, "a.d") + ","
                + ad("604", true, "a.e") + "," + ad("605", true, "a.f") + "]";
        server.putV3Ads("vf-acn2", ads);
        server.putV3Ads("vf-all", ads);
        // With acn 2, at most two of the first four ads are kept.
        load("vf-acn2", "{\"acn\":2,\"ttc_type\":3}", 4);
        // A negative acn keeps all of the first tnum ads, so 603 is the third and last.
        load("vf-all", "{\"acn\":-3,\"ttc_type\":3}", 3);
        await(() -> VideoCampaignCache.getInstance().getRewardCamapignList("vf-acn2", 1).size() == 2);
        await(() -> VideoCampaignCache.getInstance().getRewardCamapignList("vf-all", 1).size() == 3);
        // The wait shows that no more campaigns arrive after the counts first match.
        Thread.sleep(100);
        assertEquals(2, VideoCampaignCache.getInstance().getRewardCamapignList("vf-acn2", 1).size());
        assertEquals("603", VideoCampaignCache.getInstance().getRewardCamapignList("vf-all", 1).get(2).getId());
    }

    @Test
    public void offsetMovesByTnumAndWrapsPastTheLimit() throws Exception {
        server.putV3Ads("vf-page", "[" + ad("701", false, "a.b") + "]");
        // With an offset limit of 5 and tnum 3, the offsets run 0, then 3. The next, 6, would pass
        // 5 and wraps back to 0.
        VfCacheStore.offsetLimits.put("vf-page", 5);
        List<String> offsets = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            load("vf-page", "{\"ttc_type\":3}", 3);
            offsets.add(server.lastQuery.get("/openapi/ad/v3").get("offset"));
        }
        assertEquals("[0, 3, 0]", offsets.toString());
        // Ad 701 has no video_url, and the load reports no ads available.
        assertEquals("failed: no ads available", heard.get(0));
    }
}
