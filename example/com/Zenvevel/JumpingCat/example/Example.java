package com.Zenvevel.JumpingCat.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.Zenvevel.JumpingCat.R;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;
import com.mobvista.msdk.appwall.BottomRefreshListView;
import com.mobvista.msdk.appwall.entity.Tab;
import com.mobvista.msdk.appwall.report.WallReportController;
import com.mobvista.msdk.appwall.report.eventcache.WallEventCache;
import com.mobvista.msdk.appwallex.AppWallView;
import com.mobvista.msdk.base.common.CommonConst;
import com.mobvista.msdk.base.common.net.CommonRequestParams;
import com.mobvista.msdk.base.controller.MVSDKContext;
import com.mobvista.msdk.click.CommonClickControl;
import com.mobvista.msdk.offerwall.controller.OfferWallController;
import com.mobvista.msdk.offerwall.view.MVOfferWallActivity;
import com.mobvista.msdk.out.LoadListener;
import com.mobvista.msdk.out.OfferWallListener;
import com.mobvista.msdk.out.OfferWallRewardInfo;
import com.mobvista.msdk.server.AdServer;
import com.mobvista.msdk.videofeeds.adapter.VideofeedsAdapter;
import com.mobvista.msdk.videofeeds.callback.VfLoadListener;
import com.mobvista.msdk.videofeeds.callback.VfShowCallback;
import com.mobvista.msdk.videofeeds.vfplayer.VideoFeedsAdView;
import com.obsadex.ServerUrls;
import com.obsadex.net.BaseRequest;
import com.obsadex.net.GetResponseHandler;
import com.obsadex.net.SettingResponseHandler;
import com.pelvotec.Presto.SDK.Ad;
import com.jalbenex.payment.dialogs.WalletPinDialog;
import com.jalbenex.payment.flow.BasePayment;
import com.jalbenex.payment.server.MolPaymentServer;
import com.jalbenex.payment.wallet.MessageDialog;
import com.jalbenex.payment.wallet.WaitDialog;
import com.pelvotec.Presto.server.PrestoAdServer;
import com.unity3d.player.UnityPlayer;
import com.zentelio.skeleton.androidnativelibrary.InstallReferrerReceiver;
import com.zentelio.skeleton.androidnativelibrary.PresageCustomEvent;
import com.zentelio.skeleton.mol.points.MolPayActivity;
import com.zentelio.skeleton.mol.points.MolPayHandler;

import io.presage.Presage;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays the hosts' part (Android, Unity) for each job and prints what comes back.
 * Run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        // Every section shares this one activity: broadcasts are sent from it, and the activities
        // a call starts are read back from its shadow.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The Unity-side calls below use this as their current activity, so the activities they
        // start are recorded on this activity's shadow.
        UnityPlayer.currentActivity = activity;

        System.out.println("== Install referrer");
        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=example&utm_campaign=launch"));
        // Robolectric queues broadcast delivery on the main looper, so the receiver only runs once
        // the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        InstallReferrerReceiver.setContext(activity);
        InstallReferrerReceiver.getReferrerString("ReferrerObject", "OnReferrer");

        System.out.println("== Local notifications after a reboot");
        // Seeds the stores as they would be left before a reboot. The meta-info list names the
        // keys, and each key holds one notification as JSON. commit() rather than apply() makes
        // the write land before the boot broadcast is sent.
        activity.getSharedPreferences("np-saved-notification-keys-data", Context.MODE_PRIVATE).edit()
                .putString("notification-meta-info", "[\"lives\",\"chest\"]")
                .putString("lives", "{\"id\":\"lives\",\"fireAfterSeconds\":1800,\"title\":\"Lives refilled\",\"body\":\"Jump again!\"}")
                .putString("chest", "{\"id\":\"chest\",\"fireAfterSeconds\":3600,\"title\":\"Chest ready\",\"body\":\"Open your chest\"}")
                .commit();
        activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // Each armed alarm is fired at once rather than waiting out its 1800 or 3600 seconds.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            System.out.println("alarm armed for " + shadowOf(alarm.operation).getSavedIntent().getData());
            alarms.fireAlarm(alarm);
        }
        // The fired alarms' intents are delivered on the main looper, so idle again before reading
        // the posted notifications.
        shadowOf(Looper.getMainLooper()).idle();
        for (Notification n : shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            System.out.println("posted: " + shadowOf(n).getContentTitle() + " / " + shadowOf(n).getContentText());
        }

        System.out.println("== MOL payments from Unity (carrier billing, wallet, query, PIN card, denied)");
        MolPaymentServer mol = new MolPaymentServer();
        mol.addApplication("JC-APP", "jc-secret");
        // From here on the payment flows talk to the local server, which must know the same
        // application code and secret as initTest.
        BasePayment.setBaseUrlOverride(mol.url());
        // With the permission granted the carrier-billing path runs through. It is denied again
        // near the end to drive the refusal path.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MolPayHandler.initTest("jc-secret", "JC-APP");
        MolPayHandler.pay("JC-1001", "500", "MYR", "player-7", "500 coins");
        launchMolPay(activity);
        // Item 0 is the carrier-billing channel in MOLPayment's chooser list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Dialog payToGo = ShadowDialog.getLatestDialog();
        ((EditText) payToGo.findViewById(R.id.mol_p2g_phone)).setText("0198765432");
        payToGo.findViewById(R.id.mol_p2g_pay).performClick();
        // A step of 0 only runs due looper tasks and gives the network thread time. The clock does
        // not move.
        runUntil(() -> showing(WaitDialog.class), 0);
        // The shadow SmsManager keeps the text it was asked to send instead of sending it.
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        System.out.println("SMS to " + sms.getDestinationAddress() + ": " + sms.getText());
        // This wait advances the clock 5 seconds per turn, so anything the flow delays can come
        // due: up to 5000 simulated seconds over 1000 turns.
        runUntil(() -> showing(MessageDialog.class), 5);
        pressOk();

        mol.addAccount("kitty@jump.example", "meow1234", "Kitty");
        // One wallet holds 120, less than the 500 asked, and the other holds 5000. That lets the
        // wallet dialog be compared before and after switching.
        mol.addWallet("kitty@jump.example", "W-MY", "MOLPoints MY", "MYR", 120);
        mol.addWallet("kitty@jump.example", "W-GOLD", "MOLPoints Gold", "MYR", 5000);
        MolPayHandler.pay("JC-1004", "500", "MYR", "player-7", "500 coins");
        launchMolPay(activity);
        // Item 1 is the MOLPoints wallet channel.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.mol_wallet_email)).setText("kitty@jump.example");
        ((EditText) login.findViewById(R.id.mol_wallet_pwd)).setText("meow1234");
        login.findViewById(R.id.mol_wallet_pay).performClick();
        runUntil(() -> showing(WalletPinDialog.class), 0);
        Dialog wallet = ShadowDialog.getLatestDialog();
        System.out.println("wallet dialog: " + text(wallet, R.id.mol_email) + " pays " + text(wallet, R.id.mol_pay_points) + ", "
                + text(wallet, R.id.mol_balance_state) + ", Pay enabled: " + wallet.findViewById(R.id.mol_wallet_pays).isEnabled());
        // Opens the list of other wallets and picks the entry at position 1, then reads the same
        // wallet dialog again.
        wallet.findViewById(R.id.mol_other_wallets).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.mol_wallet_select_list)).performItemClick(null, 1, 1);
        System.out.println("after picking " + text(wallet, R.id.mol_money_type) + ": " + text(wallet, R.id.mol_balance_state)
                + ", Pay enabled: " + wallet.findViewById(R.id.mol_wallet_pays).isEnabled());
        wallet.findViewById(R.id.mol_wallet_pays).performClick();
        runUntil(() -> showing(MessageDialog.class), 0);
        pressOk();

        MolPayHandler.paymentQuery("JC-1001");
        launchMolPay(activity);
        // The message count is taken before waiting, so the wait ends on the query's answer and
        // not on a message sent earlier.
        int sent = UnityPlayer.messages.size();
        runUntil(() -> UnityPlayer.messages.size() > sent, 0);

        // Without an amount, MOLPayment goes straight to the PIN-card flow with no channel
        // chooser. That is why the latest dialog is taken directly.
        MolPayHandler.payWithOutAmount("JC-1002", "player-7", "Gems", "10", "100 Gems");
        launchMolPay(activity);
        Dialog pinDialog = ShadowDialog.getLatestDialog();
        ((EditText) pinDialog.findViewById(R.id.mol_serial_no)).setText("JCSERIAL0001");
        ((EditText) pinDialog.findViewById(R.id.mol_pin_code)).setText("JCPIN12345");
        pinDialog.findViewById(R.id.mol_pin_input).performClick();
        runUntil(() -> showing(MessageDialog.class), 0);
        System.out.println("dialog: " + text(ShadowDialog.getLatestDialog(), R.id.mol_message));
        ShadowDialog.getLatestDialog().findViewById(R.id.mol_cancel).performClick();

        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        MolPayHandler.pay("JC-1003", "500", "MYR", "player-7", "500 coins");
        MolPayActivity denied = launchMolPay(activity);
        // Answers the permission request with the activity's own request code, as the system
        // would, but with a denial.
        denied.onRequestPermissionsResult(shadowOf(denied).getLastRequestedPermission().requestCode,
                new String[] { Manifest.permission.READ_PHONE_STATE }, new int[] { PackageManager.PERMISSION_DENIED });
        mol.stop();

        System.out.println("== Presage interstitial through AdMob mediation");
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
        // The first ad is closed before a second request on the same event object.
        Presage.getInstance().close();
        shadowOf(Looper.getMainLooper()).idle();
        interstitial.requestInterstitialAd(activity, mediation, "example-presage-key", null, null);

        System.out.println("== Offer wall");
        AdServer adServer = new AdServer();
        // Both hosts point at the local server, so settings and offers are served from it.
        CommonConst.SETTING_HOST = adServer.url();
        CommonConst.OFFERWALL_HOST = adServer.url();
        MVSDKContext.getInstance().setmContext(activity);
        MVSDKContext.getInstance().setAppId("jc-app");
        MVSDKContext.getInstance().setAppKey("jc-key");
        String offer = "{\"id\":\"%s\",\"title\":\"%s\",\"desc\":\"Install and play\",\"click_url\":\"http://offers.example/%1$s\","
                + "\"host\":\"" + adServer.url() + "\",\"click_id\":\"click-%1$s\",\"reward_amount\":%s,\"reward_name\":\"Gems\"}";
        adServer.putOffers("jc-wall", "[" + String.format(offer, "201", "Puzzle Cat", 40) + "," + String.format(offer, "202", "Rocket Dog", 25) + "]");
        // Only offer 201 has a reward at first. The reward for 202 is added later, so the
        // reward-info request has something new to report.
        adServer.putReward("click-201", "201", "Gems", 40);
        List<String> wallHeard = new ArrayList<>();
        OfferWallController wallController = new OfferWallController();
        // A proxy records every listener call by name without writing out each method. Returning
        // null suits their void returns.
        wallController.setOfferWallListener((OfferWallListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { OfferWallListener.class }, (proxy, method, args) -> {
                    wallHeard.add(method.getName());
                    System.out.println("offer wall listener heard: " + method.getName() + (args == null ? "" : " " + Arrays.toString(args)));
                    return null;
                }));
        Map<String, Object> wallSettings = new HashMap<>();
        wallSettings.put("unit_id", "jc-wall");
        wallSettings.put("offerwall_user_id", "player-7");
        wallSettings.put("offerwall_text", "Free Gems");
        wallController.init(activity, wallSettings);
        wallController.load();
        runUntil(() -> wallHeard.contains("onOfferWallLoadSuccess"), 0);
        wallController.show();
        ActivityController<MVOfferWallActivity> wall = Robolectric.buildActivity(MVOfferWallActivity.class,
                shadowOf(activity.getApplication()).getNextStartedActivity()).setup();
        // Reaches the offer list by child position: the second child of the content's first child.
        // This breaks if the wall's layout order changes.
        ListView offers = (ListView) ((ViewGroup) ((ViewGroup) wall.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        for (int i = 0; i < offers.getAdapter().getCount(); i++) {
            System.out.println("wall shows: " + offers.getAdapter().getItem(i).toString().replace('\n', ' '));
        }
        offers.performItemClick(null, 0, 0);
        System.out.println("click opens: " + shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
        // Leaves the wall and comes back, as after visiting an offer, before waiting for the
        // credit callback.
        wall.pause().resume();
        runUntil(() -> wallHeard.contains("onOfferWallCreditsEarned"), 0);
        offers.performItemClick(null, 1, 1);
        wall.get().onBackPressed();
        adServer.putReward("click-202", "202", "Gems", 25);
        wallController.requestRewardInfo(infos -> {
            for (OfferWallRewardInfo info : infos) {
                wallHeard.add("reward info: " + info.getRewardAmount() + " " + info.getRewardName());
                System.out.println(wallHeard.get(wallHeard.size() - 1));
            }
        });
        // The list is never empty here because the load-success name is already in it, so reading
        // the last entry is safe.
        runUntil(() -> wallHeard.get(wallHeard.size() - 1).startsWith("reward info"), 0);

        System.out.println("== obsadex BaseRequest (a caller's subclass)");
        // lastQuery is keyed by path, so this path is where the posted sign and dvi are read from.
        ServerUrls.settingUrl = adServer.url() + "/clever/setting";
        adServer.putAppSetting("jc-app", "{\"upmi\":0,\"upaid\":1,\"uplc\":0}");
        adServer.putPage("/openapi/clever", "[{\"id\":\"301\",\"title\":\"Jump Jump\"}]");
        List<Object> answers = new ArrayList<>();
        CallerRequest request = new CallerRequest(activity, answers);
        request.postSetting();
        runUntil(() -> answers.size() == 1, 0);
        System.out.println("posted sign=" + adServer.lastQuery.get("/clever/setting").get("sign") + ", setting answer: " + answers.get(0));
        request.postSetting();
        runUntil(() -> answers.size() == 2, 0);
        System.out.println("second post carries dvi=" + adServer.lastQuery.get("/clever/setting").get("dvi"));
        request.get(adServer.url() + "/openapi/clever");
        runUntil(() -> answers.size() == 3, 0);
        System.out.println("GET answer: " + answers.get(2));

        System.out.println("== Video feeds");
        CommonConst.COMMON_API_V3_HOST = adServer.url() + "/openapi/ad/v3";
        adServer.putV3Ads("jc-feed", "[{\"id\":\"401\",\"title\":\"Cat Racer\",\"package_name\":\"com.example.catracer\","
                + "\"pre_click\":true,\"click_url\":\"" + adServer.url() + "/click/401\",\"video_url\":\"" + adServer.url() + "/video/401.mp4\"}]");
        adServer.putFile("/video/401.mp4", new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2' });
        // The click URL redirects to a market link, so following the click ends at the store page.
        adServer.putRedirect("/click/401", "market://details?id=com.example.catracer");
        VideofeedsAdapter feeds = new VideofeedsAdapter(activity, "jc-feed", new HashMap<>());
        List<String> feedHeard = new ArrayList<>();
        feeds.setLoadListener(new VfLoadListener() {
            public void onLoadSuccess() { feedHeard.add("load success"); }
            public void onLoadFailed(String error) { feedHeard.add("load failed: " + error); }
        });
        feeds.load2(1, 0, 2, false);
        // Waits for a load callback and for the adapter to be ready, not just one of them.
        runUntil(() -> !feedHeard.isEmpty() && feeds.isReady(), 0);
        VideoFeedsAdView feedView = feeds.show(new VfShowCallback() {
            public void notifyFailed(String error) { feedHeard.add("show failed: " + error); }
            public void notifyShow() { feedHeard.add("shown"); }
            public void notifyClick(String unitId) { feedHeard.add("clicked " + unitId); }
            public void notifyClose(boolean complete, String name, float amount) { feedHeard.add("closed, complete " + complete + ", " + amount + " " + name); }
        });
        // Robolectric plays no video, so completion is signalled by calling the player's listener
        // directly. Child 1 is the clickable part.
        shadowOf((VideoView) feedView.getChildAt(0)).getOnCompletionListener().onCompletion(null);
        feedView.getChildAt(1).performClick();
        System.out.println("video feeds heard: " + feedHeard);

        System.out.println("== Mobvista reward video through AdMob mediation");
        adServer.putV3Ads("jc-reward", "[{\"id\":\"402\",\"package_name\":\"com.example.catracer2\",\"click_url\":\"http://ads.example/402\","
                + "\"video_url\":\"" + adServer.url() + "/video/401.mp4\"}]");
        List<String> mediationHeard = new ArrayList<>();
        MediationRewardedVideoAdListener rewardMediation = (MediationRewardedVideoAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { MediationRewardedVideoAdListener.class }, (proxy, method, args) -> {
                    // Records each call's name and, when the second argument is a RewardItem, its
                    // amount and type.
                    mediationHeard.add(method.getName() + (args.length > 1 && args[1] instanceof RewardItem
                            ? " " + ((RewardItem) args[1]).getAmount() + " " + ((RewardItem) args[1]).getType() : ""));
                    return null;
                });
        MediationRewardedVideoAdAdapter rewardAdapter = (MediationRewardedVideoAdAdapter) Class.forName(
                "com.zentelio.skeleton.mobvista.adapter.rewardadapter.MVToAdmobRewardVideoAdapter").getConstructor().newInstance();
        Bundle line = new Bundle();
        line.putString("appId", "jc-app");
        line.putString("appKey", "jc-key");
        line.putString("unitId", "jc-reward");
        // initialize must come before loadAd. The same bundle gives the app id, key and unit to
        // both calls.
        rewardAdapter.initialize(activity, null, "player-7", rewardMediation, line, null);
        rewardAdapter.loadAd(null, line, null);
        runUntil(() -> mediationHeard.contains("onAdLoaded"), 0);
        rewardAdapter.showVideo();
        // The reward video is shown inside a dialog. Its player and clickable view are the first
        // two children of the content's first child.
        ViewGroup rewardView = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        shadowOf((VideoView) rewardView.getChildAt(0)).getOnCompletionListener().onCompletion(null);
        rewardView.getChildAt(1).performClick();
        System.out.println("mediation heard: " + mediationHeard);

        System.out.println("== App wall tab with its header feed ad");
        CommonConst.WALL_HOST = adServer.url();
        StringBuilder wallAds = new StringBuilder("[");
        // Twelve wall ads with ids "90" + i: i = 1 gives "901" and i = 12 gives "9012".
        for (int i = 1; i <= 12; i++) {
            wallAds.append(i > 1 ? "," : "").append("{\"id\":\"90").append(i).append("\",\"title\":\"Game ").append(i)
                    .append("\",\"desc\":\"A jumping game\",\"rating\":4.5,\"click_url\":\"http://ads.example/90").append(i).append("\"}");
        }
        adServer.putWallAds(0, wallAds.append("]").toString());
        adServer.putFeedAds("jc-feed-unit", "[{\"id\":\"950\",\"title\":\"Cat Kingdom\",\"desc\":\"Build it\",\"ad_call\":\"Play now\","
                + "\"click_url\":\"http://ads.example/950\"}]");
        List<String> wallEvents = new ArrayList<>();
        WallEventCache wallClicks = new WallEventCache();
        AppWallView wallView = new AppWallView(activity);
        activity.setContentView(wallView);
        wallView.initTab(wallClicks, new WallEventCache(), new CommonClickControl(activity, "jc-wall-unit"), "jc-wall-unit", "WallActivity",
                new Tab(new JSONObject("{\"id\":1,\"category\":0,\"layers\":[{\"type\":\"B\",\"name\":\"Hot Games\"}],"
                        + "\"feed\":{\"unit_id\":\"jc-feed-unit\",\"ad_sources\":[3,1],\"fb_placement_id\":\"jc-fb\"}}")),
                new WallReportController(), 3, 0, new LoadListener() {
                    public void onLoadSucceed() { wallEvents.add("page loaded"); }
                    public void onLoadFaild(String msg) { wallEvents.add("load failed: " + msg); }
                });
        wallView.setAppWallViewNoMoreDateListener(() -> wallEvents.add("no more data"));
        wallView.showContent();
        // Steps the clock 1 second per turn until the feed request has gone out and the wall has
        // swapped in its list.
        runUntil(() -> adServer.requests("/openapi/feed") > 0 && ((ViewGroup) wallView.getChildAt(0)).getChildAt(0) instanceof ListView, 1);
        // Also waits until row 0, the header ad, has been filled with children.
        runUntil(() -> ((ViewGroup) ((ListView) ((ViewGroup) wallView.getChildAt(0)).getChildAt(0)).getAdapter().getView(0, null, null)).getChildCount() > 0, 0);
        ListView wallList = (ListView) ((ViewGroup) wallView.getChildAt(0)).getChildAt(0);
        for (int i = 0; i < wallList.getAdapter().getCount(); i++) {
            View row = wallList.getAdapter().getView(i, null, wallList);
            // A heading row is a TextView. Row 0 is the header ad, whose second child holds the
            // ad's title.
            System.out.println("wall row " + i + ": " + (row instanceof TextView ? "heading \"" + ((TextView) row).getText() + "\"" : row.getClass().getSimpleName()
                    + (i == 0 ? " (header ad: " + ((TextView) ((ViewGroup) row).getChildAt(1)).getText() + ")" : "")));
        }
        // Clicks the last row. The click is recorded in the first event cache given to initTab,
        // which is the one printed.
        wallList.getAdapter().getView(wallList.getAdapter().getCount() - 1, null, wallList).performClick();
        System.out.println("click opens " + shadowOf(activity.getApplication()).getNextStartedActivity().getDataString() + ", recorded: " + wallClicks.getEvents());
        ((BottomRefreshListView) wallList).onScroll(wallList, 0, wallList.getAdapter().getCount(), wallList.getAdapter().getCount());
        // The scroll above reports every row visible from the top, which is the end of the list.
        // The wait ends when the wall says it has no more.
        runUntil(() -> wallEvents.contains("no more data"), 0);
        System.out.println("app wall heard: " + wallEvents);
        // The server is stopped only after its last use by the app wall.
        adServer.stop();

        System.out.println("== Presto full-screen ad");
        PrestoAdServer presto = new PrestoAdServer();
        Ad.serverUrl = presto.url();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 32 by 48 PNG. The quality of 100 has no effect on PNG, which is lossless.
        Bitmap.createBitmap(32, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        presto.putImage("/img/jump.png", png.toByteArray());
        presto.setAds("[{\"user_id\":\"42\",\"adversting_name\":\"jumpshoes\",\"ad_url\":\""
                + presto.url() + "/img/jump.png\",\"img_version\":\"1\"}]");
        Ad ad = new Ad(activity);
        // The dialog from before start() is kept so the wait ends on a new one, not on one left
        // from the payment sections.
        Dialog before = ShadowDialog.getLatestDialog();
        ad.start();
        runUntil(() -> ShadowDialog.getLatestDialog() != before, 0);
        Dialog shown = ShadowDialog.getLatestDialog();
        System.out.println("server got: " + presto.lastRequest);
        System.out.println("dialog showing: " + shown.isShowing() + ", image downloads: " + presto.imageDownloads);
        ((ViewGroup) shown.findViewById(1).getParent()).getChildAt(0).performClick();
        // The tap went to the first child of the parent of view id 1.
        System.out.println("image tap opens: " + shadowOf(activity).getNextStartedActivity().getDataString());
        ad.end();
        System.out.println("after end(), dialog showing: " + shown.isShowing());
        presto.stop();
    }

    /** A caller's request on the obsadex base class: the setting POST, and a GET of its own. */
    private static class CallerRequest extends BaseRequest {
        private final List<Object> answers;

        CallerRequest(Context context, List<Object> answers) {
            super(context);
            this.answers = answers;
        }

        void postSetting() {
            // Fills the base class's post fields, then sends its post message through the base
            // handler. The answer, or "failed" with the state, is added to answers.
            postParams = new CommonRequestParams();
            addCommonParams(postParams);
            postCallback = new SettingResponseHandler() {
                public void onSuccess(Header[] header, Object response) { answers.add(response); }
                public void onFailed(int state) { answers.add("failed " + state); }
            };
            handler.sendEmptyMessage(messagePost);
        }

        void get(String pageUrl) {
            // Sets the base class's url and GET callback before sending the GET message, so the
            // handler finds both in place.
            url = pageUrl;
            getCallback = new GetResponseHandler() {
                public void onSuccess(Header[] header, Object response) { answers.add(response); }
                public void onFailed(int state) { answers.add("failed " + state); }
            };
            handler.sendEmptyMessage(messageGet);
        }
    }

    /** Lets the looper, its clock (by step seconds) and the network run until the check holds. */
    private static void runUntil(BooleanSupplier done, int stepSeconds) throws InterruptedException {
        // At most 1000 turns, roughly 10 seconds of sleeping. If the check never holds, the loop
        // just ends and the caller carries on without an error.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(stepSeconds));
            // The real sleep lets background network threads advance between looper turns.
            Thread.sleep(10);
        }
    }

    private static boolean showing(Class<? extends Dialog> type) {
        Dialog latest = ShadowDialog.getLatestDialog();
        // Only the most recent dialog counts, and it must still be showing.
        return type.isInstance(latest) && latest.isShowing();
    }

    /** Android starts the MolPayActivity that Unity's call asked for. */
    private static MolPayActivity launchMolPay(Activity unity) {
        // Builds the MolPayActivity from the intent the activity last started. This consumes that
        // intent.
        return Robolectric.buildActivity(MolPayActivity.class, shadowOf(unity).getNextStartedActivity()).setup().get();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void pressOk() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("dialog: " + text(dialog, R.id.mol_message));
        dialog.findViewById(R.id.mol_ok).performClick();
    }
}
