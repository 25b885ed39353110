package com.mobvista.msdk.offerwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import static com.mobvista.msdk.SdkTestSupport.await;
import static com.mobvista.msdk.SdkTestSupport.resetSdk;
import static com.mobvista.msdk.SdkTestSupport.runUntil;

import com.mobvista.msdk.base.common.CommonConst;
import com.mobvista.msdk.base.controller.MVSDKContext;
import com.mobvista.msdk.base.db.OfferWallClickDao;
import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.base.entity.OfferWallClick;
import com.mobvista.msdk.offerwall.cache.OfferWallCampaignCache;
import com.mobvista.msdk.offerwall.controller.OfferWallController;
import com.mobvista.msdk.offerwall.view.MVOfferWallActivity;
import com.mobvista.msdk.out.MVOfferWallRewardListener;
import com.mobvista.msdk.out.OfferWallListener;
import com.mobvista.msdk.out.OfferWallRewardInfo;
import com.mobvista.msdk.server.AdServer;
import com.mobvista.msdk.setting.SettingManager;
import com.mobvista.msdk.setting.SettingRequestController;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OfferWallControllerTest {

    private static final String UNIT = "ow-unit";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * SDK callbacks write this list while the test's polling reads it, so it is synchronized.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    private final List<List<OfferWallRewardInfo>> rewards = new ArrayList<>();
    private AdServer server;

    private final OfferWallListener listener = new OfferWallListener() {
        public void onOfferWallLoadSuccess() { heard.add("loaded"); }
        public void onOfferWallLoadFail(String error) { heard.add("load failed: " + error); }
        public void onOfferWallOpen() { heard.add("open"); }
        public void onOfferWallShowFail(String error) { heard.add("show failed: " + error); }
        public void onOfferWallAdClick() { heard.add("click"); }
        public void onOfferWallClose() { heard.add("close"); }
        public void onOfferWallCreditsEarned(String name, int amount) { heard.add("credits " + amount + " " + name); }
    };

    private final MVOfferWallRewardListener rewardListener = new MVOfferWallRewardListener() {
        public void responseRewardInfo(List<OfferWallRewardInfo> infos) { rewards.add(infos); }
    };

    @Before
    public void setUp() throws Exception {
        resetSdk();
        server = new AdServer();
        CommonConst.SETTING_HOST = server.url();
        CommonConst.OFFERWALL_HOST = server.url();
        MVSDKContext.getInstance().setmContext(app);
        MVSDKContext.getInstance().setAppId("app-1");
        MVSDKContext.getInstance().setAppKey("key-1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * host is where the reward for click_id is asked for. Rewards are fetched per host.
     */
    private String offer(String id, String host, String clickId, int reward) {
        return "{\"id\":\"" + id + "\",\"title\":\"Game " + id + "\",\"desc\":\"Play it\",\"click_url\":\"http://offers.example/" + id
                + "\",\"host\":\"" + host + "\",\"click_id\":\"" + clickId + "\",\"reward_amount\":" + reward + ",\"reward_name\":\"Gems\"}";
    }

    /**
     * With open_warn true, a back press on the wall asks first, using the warn, stop and resume
     * texts given here.
     */
    private OfferWallController initController() {
        OfferWallController controller = new OfferWallController();
        controller.setOfferWallListener(listener);
        Map<String, Object> map = new HashMap<>();
        map.put("unit_id", UNIT);
        map.put("offerwall_user_id", "player-1");
        map.put("offerwall_text", "Earn Gems");
        map.put("open_warn", true);
        map.put("offerwall_reward_video_wanr_text", "Leave the wall?");
        map.put("offerwall_reward_video_stop_text", "Leave");
        map.put("offerwall_reward_video_resume_text", "Stay");
        // init must succeed, or load and show fail instead of testing the wall.
        assertTrue(controller.init(app, map));
        return controller;
    }

    @Test
    public void offerWallLoadsShowsCreditsAClickAndCloses() throws Exception {
        server.putOffers(UNIT, "[" + offer("101", server.url(), "c1", 50) + "," + offer("102", server.url(), "c2", 30) + "]");
        server.putReward("c1", "101", "Gems", 50);
        OfferWallController controller = initController();
        controller.load();
        await(() -> heard.contains("loaded"));
        assertEquals("cGxheWVyLTE=", server.lastQuery.get("/openapi/offerwall").get("user_id"));

        controller.show();
        // show starts MVOfferWallActivity. offerwall_text travels in the intent as title_text.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("Earn Gems", intent.getStringExtra("title_text"));
        // The wall is built from the started intent, so it sees exactly the extras that show put
        // in.
        ActivityController<MVOfferWallActivity> wall = Robolectric.buildActivity(MVOfferWallActivity.class, intent).setup();
        ListView offers = findList(wall.get());
        assertEquals(2, offers.getAdapter().getCount());
        // Clicking the first offer opens its click_url and records a click for c1.
        offers.performItemClick(null, 0, 0);
        assertEquals("http://offers.example/101", shadowOf(app).getNextStartedActivity().getDataString());
        // Coming back to the wall (pause, then resume) is followed by the credits for c1.
        wall.pause().resume();
        await(() -> heard.contains("credits 50 Gems"));

        // No reward is put for c2 yet, so this click earns no credits.
        offers.performItemClick(null, 1, 1);
        wall.get().onBackPressed();
        // With open_warn on, the back press shows the warn dialog instead of closing.
        ShadowAlertDialog warn = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Leave the wall?", warn.getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The activity finishes only once the main looper runs the button's work.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wall.get().isFinishing());
        assertEquals("[loaded, open, click, credits 50 Gems, click, close]", heard.toString());

        server.putReward("c2", "102", "Gems", 30);
        controller.requestRewardInfo(rewardListener);
        await(() -> rewards.size() == 1);
        // c1 was credited already, so the first reward reported is c2's.
        assertEquals("Gems 30", rewards.get(0).get(0).getRewardName() + " " + rewards.get(0).get(0).getRewardAmount());
    }

    private static ListView findList(MVOfferWallActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The wall's root layout holds the offer list as its second child.
        return (ListView) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
    }

    @Test
    public void loadWithoutAUnitIdFails() throws Exception {
        OfferWallController controller = new OfferWallController();
        controller.setOfferWallListener(listener);
        assertFalse(controller.init(app, new HashMap<String, Object>()));
        controller.load();
        OfferWallController reinitialized = initController();
        assertFalse(reinitialized.init(app, new HashMap<String, Object>()));
        reinitialized.load();
        await(() -> heard.size() == 2);
        // A controller that never initialized fails with "context is null". One whose second init
        // failed fails with "init error", even though its first init succeeded.
        assertEquals("[load failed: context is null, load failed: init error]", heard.toString());
    }

    @Test
    public void rewardsOfTwoHostsAnswerOnceBothAnsweredAndTheRateLimitHolds() throws Exception {
        // A second server acts as a second reward host.
        AdServer other = new AdServer();
        server.putReward("c1", "101", "Gems", 50);
        other.putReward("c9", "109", "Coins", 7);
        // Clicks go straight into the dao, so the reward round has hosts without any wall being
        // shown.
        OfferWallClickDao.getInstance().insert(new OfferWallClick("101", UNIT, server.url(), "c1"));
        OfferWallClickDao.getInstance().insert(new OfferWallClick("109", UNIT, other.url(), "c9"));
        OfferWallController controller = initController();
        controller.requestRewardInfo(rewardListener);
        // The answer comes only after both hosts have replied. The sleep and the idle show that no
        // second answer follows.
        await(() -> rewards.size() == 1);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rewards.size());
        assertEquals(2, rewards.get(0).size());
        assertEquals(1, server.requests("/getReward"));
        assertEquals(1, other.requests("/getReward"));

        // A round started right after the last one sends no request to the host.
        controller.requestRewardInfo(rewardListener);
        Thread.sleep(100);
        assertEquals(1, server.requests("/getReward"));
        other.stop();
    }

    @Test
    public void hostsWithoutRewardsCountSoTheNextRoundStillAnswers() throws Exception {
        // This unit setting lets a second round run right away, as the second half of this test
        // relies on.
        server.putUnitSetting(UNIT, "{\"clcq\":0}");
        new SettingRequestController().requestUnitSetting(app, null, null, UNIT);
        await(() -> SettingManager.getInstance().getUnitSetting("app-1", UNIT) != null);
        AdServer other = new AdServer();
        OfferWallClickDao.getInstance().insert(new OfferWallClick("101", UNIT, server.url(), "c1"));
        OfferWallClickDao.getInstance().insert(new OfferWallClick("109", UNIT, other.url(), "c9"));
        OfferWallController controller = initController();
        controller.requestRewardInfo(rewardListener);
        await(() -> server.requests("/getReward") == 1 && other.requests("/getReward") == 1);
        // Neither host has a reward, so no answer arrives within 1 s.
        assertFalse(runUntil(() -> !rewards.isEmpty(), 100));

        server.putReward("c1", "101", "Gems", 50);
        controller.requestRewardInfo(rewardListener);
        // Hosts that answered with nothing still counted as replied, so this round answers once
        // c1's reward appears.
        await(() -> rewards.size() == 1);
        assertEquals("Gems 50", rewards.get(0).get(0).getRewardName() + " " + rewards.get(0).get(0).getRewardAmount());
        other.stop();
    }

    @Test
    public void callbackType1AnswersNullWithoutARequest() throws Exception {
        server.putUnitSetting(UNIT, "{\"cb_type\":1}");
        new SettingRequestController().requestUnitSetting(app, null, null, UNIT);
        await(() -> SettingManager.getInstance().getUnitSetting("app-1", UNIT) != null);
        OfferWallClickDao.getInstance().insert(new OfferWallClick("101", UNIT, server.url(), "c1"));
        initController().requestRewardInfo(rewardListener);
        // The answer is given synchronously, with no await, and it is null.
        assertEquals(1, rewards.size());
        assertNull(rewards.get(0));
        assertEquals(0, server.requests("/getReward"));
    }

    @Test
    public void campaignCacheAnswersNullForAnEmptyUnitOrWithoutItsDao() throws Exception {
        CampaignEx campaign = new CampaignEx(new JSONObject(offer("101", server.url(), "c1", 50)));
        OfferWallCampaignCache.getInstance().saveCampaigns(UNIT, Collections.singletonList(campaign));
        assertEquals("101", OfferWallCampaignCache.getInstance().getCampaigns(UNIT).get(0).getId());
        // An empty unit id reads as null, even though campaigns are saved for another unit.
        assertNull(OfferWallCampaignCache.getInstance().getCampaigns(""));

        // resetSdk drops the context set in setUp. The cache then answers null even right after a
        // save.
        resetSdk();
        OfferWallCampaignCache.getInstance().saveCampaigns(UNIT, Collections.singletonList(campaign));
        assertNull(OfferWallCampaignCache.getInstance().getCampaigns(UNIT));
        assertNull(OfferWallCampaignCache.getInstance().getPlayFinishCampaignIds(UNIT));
    }
}
