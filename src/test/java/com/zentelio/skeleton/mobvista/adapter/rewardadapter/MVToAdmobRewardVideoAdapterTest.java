package com.zentelio.skeleton.mobvista.adapter.rewardadapter;

import static com.mobvista.msdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;
import com.mobvista.msdk.SdkTestSupport;
import com.mobvista.msdk.base.common.CommonConst;
import com.mobvista.msdk.server.AdServer;
import com.mobvista.msdk.setting.SettingManager;
import com.mobvista.msdk.setting.UnitSetting;
import com.mobvista.msdk.videofeeds.vfplayer.VideoFeedsAdView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MVToAdmobRewardVideoAdapterTest {

    private final List<String> heard = new ArrayList<>();
    private AdServer server;
    private Activity activity;

    private final MediationRewardedVideoAdListener mediation = new MediationRewardedVideoAdListener() {
        public void onInitializationSucceeded(MediationRewardedVideoAdAdapter adapter) { heard.add("initialized"); }
        public void onAdLoaded(MediationRewardedVideoAdAdapter adapter) { heard.add("loaded"); }
        public void onAdFailedToLoad(MediationRewardedVideoAdAdapter adapter, int errorCode) { heard.add("failed " + errorCode); }
        public void onAdOpened(MediationRewardedVideoAdAdapter adapter) { heard.add("opened"); }
        public void onVideoStarted(MediationRewardedVideoAdAdapter adapter) { heard.add("started"); }
        public void onAdClicked(MediationRewardedVideoAdAdapter adapter) { heard.add("clicked"); }
        public void onRewarded(MediationRewardedVideoAdAdapter adapter, RewardItem item) { heard.add("rewarded " + item.getAmount() + " " + item.getType()); }
        public void onAdClosed(MediationRewardedVideoAdAdapter adapter) { heard.add("closed"); }
    };

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        server = new AdServer();
        // The v3 host is a static field, so it is reset to this test's server after resetSdk.
        CommonConst.COMMON_API_V3_HOST = server.url() + "/openapi/ad/v3";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MVToAdmobRewardVideoAdapter loadAdapter(String unitId) throws Exception {
        // Built by class name through the public no-arg constructor, as a mediation SDK would.
        // Renaming or moving the class breaks this string.
        MediationRewardedVideoAdAdapter adapter = (MediationRewardedVideoAdAdapter) Class.forName(
                "com.zentelio.skeleton.mobvista.adapter.rewardadapter.MVToAdmobRewardVideoAdapter").getConstructor().newInstance();
        Bundle serverParameters = new Bundle();
        serverParameters.putString("appId", "app-11");
        serverParameters.putString("appKey", "key-11");
        serverParameters.putString("unitId", unitId);
        // initialize and loadAd get the same bundle, which carries appId, appKey and unitId.
        adapter.initialize(activity, null, "player-1", mediation, serverParameters, null);
        adapter.loadAd(null, serverParameters, null);
        // More than one callback means "initialized" plus either "loaded" or "failed".
        await(() -> heard.size() > 1);
        return (MVToAdmobRewardVideoAdapter) adapter;
    }

    /** Shows the video as the mediation SDK does, and finds the ad view on screen. */
    private VideoFeedsAdView shown(MVToAdmobRewardVideoAdapter adapter) {
        adapter.showVideo();
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /**
     * Depth-first search of the view tree. Returns null if no VideoFeedsAdView is found.
     */
    private static VideoFeedsAdView find(View view) {
        if (view instanceof VideoFeedsAdView) {
            return (VideoFeedsAdView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            VideoFeedsAdView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void rewardVideoLoadsShowsAndRewardsACompleteView() throws Exception {
        // reward_amount 2.9 is expected back as 2, so the amount is cut to a whole number.
        SettingManager.getInstance().saveUnitSetting("app-11",
                new UnitSetting("rv-unit", new JSONObject("{\"reward_name\":\"Coins\",\"reward_amount\":2.9,\"ttc_type\":3}")));
        server.putV3Ads("rv-unit", "[{\"id\":\"801\",\"package_name\":\"com.example.rv\",\"click_url\":\"http://ads.example/801\","
                + "\"video_url\":\"" + server.url() + "/video/801.mp4\"}]");
        server.putFile("/video/801.mp4", new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
        MVToAdmobRewardVideoAdapter adapter = loadAdapter("rv-unit");
        await(() -> heard.contains("loaded"));
        assertEquals("[initialized, loaded]", heard.toString());

        VideoFeedsAdView view = shown(adapter);
        // Child 0 is the VideoView and child 1 the close control.
        VideoView video = (VideoView) view.getChildAt(0);
        video.performClick();
        // Completion is fired by hand. It is what grants the reward, before close.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        view.getChildAt(1).performClick();
        // The click and the reward both come before "closed".
        assertEquals("[initialized, loaded, opened, started, clicked, rewarded 2 Coins, closed]", heard.toString());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());

        // A second show of the same adapter, closed before completion, gives no click and no
        // reward.
        heard.clear();
        shown(adapter).getChildAt(1).performClick();
        assertEquals("[opened, started, closed]", heard.toString());
    }

    @Test
    public void loadFailureIsNoFill() throws Exception {
        loadAdapter("rv-empty");
        // A unit the server has no ads for maps to failed 3.
        assertEquals("[initialized, failed 3]", heard.toString());
    }
}
