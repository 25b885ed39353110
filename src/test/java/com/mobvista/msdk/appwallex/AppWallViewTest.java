package com.mobvista.msdk.appwallex;

import static com.mobvista.msdk.SdkTestSupport.await;
import static com.mobvista.msdk.SdkTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mobvista.msdk.SdkTestSupport;
import com.mobvista.msdk.appwall.entity.Tab;
import com.mobvista.msdk.appwall.report.WallReportController;
import com.mobvista.msdk.appwall.report.eventcache.WallEventCache;
import com.mobvista.msdk.appwall.view.StarLevelView;
import com.mobvista.msdk.base.common.CommonConst;
import com.mobvista.msdk.base.controller.MVSDKContext;
import com.mobvista.msdk.click.CommonClickControl;
import com.mobvista.msdk.out.LoadListener;
import com.mobvista.msdk.server.AdServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppWallViewTest {

    private static final String UNIT = "wall-unit";

    /**
     * Records the listener calls in order, so assertions can compare the whole sequence.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * This cache goes in as initTab's first event cache. Click events are read back from it.
     */
    private final WallEventCache clicks = new WallEventCache();
    private AdServer server;
    private Activity activity;

    private final LoadListener loadListener = new LoadListener() {
        public void onLoadSucceed() { heard.add("loaded"); }
        public void onLoadFaild(String msg) { heard.add("failed"); }
    };

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        server = new AdServer();
        CommonConst.WALL_HOST = server.url();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MVSDKContext.getInstance().setmContext(activity);
        MVSDKContext.getInstance().setAppId("app-12");
        MVSDKContext.getInstance().setAppKey("key-12");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The campaigns get ids from to from+count-1. Even ids are rated 2.7 and odd ids 5, and extra
     * goes inside each object. For example, campaigns(1, 2, null, "") gives ids "1" and "2" with
     * packages com.example.app1 and com.example.app2.
     */
    private String campaigns(int from, int count, String packageName, String extra) {
        StringBuilder list = new StringBuilder("[");
        for (int i = from; i < from + count; i++) {
            list.append(i > from ? "," : "").append("{\"id\":\"").append(i).append("\",\"title\":\"App ").append(i)
                    .append("\",\"package_name\":\"").append(packageName == null ? "com.example.app" + i : packageName)
                    .append("\",\"click_url\":\"http://ads.example/").append(i).append("\",\"rating\":").append(i % 2 == 0 ? 2.7 : 5).append(extra).append("}");
        }
        return list.append("]").toString();
    }

    private AppWallView showTab(String tabJson) throws Exception {
        AppWallView wall = new AppWallView(activity);
        activity.setContentView(wall);
        wall.initTab(clicks, new WallEventCache(), new CommonClickControl(activity, UNIT), UNIT, "WallActivity",
                new Tab(new JSONObject(tabJson)), new WallReportController(), 3, new JSONObject(tabJson).getInt("category"), loadListener);
        wall.setAppWallViewNoMoreDateListener(() -> heard.add("no more data"));
        wall.showContent();
        return wall;
    }

    private static ViewGroup content(AppWallView wall) {
        // The list, the retry view and the rest are swapped inside this first child of the wall.
        return (ViewGroup) wall.getChildAt(0);
    }

    private static ListView list(AppWallView wall) {
        // Null while anything other than the list is shown, as the retry view is after a failure.
        return content(wall).getChildAt(0) instanceof ListView ? (ListView) content(wall).getChildAt(0) : null;
    }

    private static WallCampaignAdapter adapter(AppWallView wall) {
        // The list wraps the campaign adapter in a header adapter, so the wrapped adapter is
        // unwrapped here.
        return (WallCampaignAdapter) ((HeaderViewListAdapter) list(wall).getAdapter()).getWrappedAdapter();
    }

    private static int filledStars(ViewGroup stars) {
        int filled = 0;
        for (int i = 0; i < stars.getChildCount(); i++) {
            // A star counts as filled only when its drawable has exactly this color.
            filled += ((ColorDrawable) ((StarLevelView) stars.getChildAt(i)).getDrawable()).getColor() == 0xFFFFB300 ? 1 : 0;
        }
        return filled;
    }

    /** A finger drags the list up and lifts, as Android delivers a user's scroll. */
    private static void drag(ListView listView) {
        // The finger goes down 10 px above the list's bottom. It then moves 40 px up every 10 ms,
        // ten times, and lifts 400 px higher after 200 ms.
        long time = SystemClock.uptimeMillis();
        float x = listView.getWidth() / 2f;
        listView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, listView.getHeight() - 10, 0));
        for (int i = 1; i <= 10; i++) {
            listView.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, x, listView.getHeight() - 10 - i * 40, 0));
        }
        listView.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, x, listView.getHeight() - 410, 0));
    }

    @Test
    public void tabShowsGridsAndListClicksAndLoadsMoreAtTheBottom() throws Exception {
        server.putWallAds(0, campaigns(1, 12, null, ""));
        AppWallView wall = showTab("{\"id\":4,\"category\":0,\"layers\":[{\"type\":\"B\",\"name\":\"Top Picks\"}]}");
        await(() -> list(wall) != null);
        ListView listView = list(wall);
        // Positions 1, 3 and 5 of the list are section titles. The first comes from the tab's
        // layer name, the other two from the wall's own titles.
        assertEquals("Top Picks", ((TextView) listView.getAdapter().getView(1, null, listView)).getText().toString());
        assertEquals("Awesome Apps", ((TextView) listView.getAdapter().getView(3, null, listView)).getText().toString());
        assertEquals("You May Like", ((TextView) listView.getAdapter().getView(5, null, listView)).getText().toString());
        assertEquals(2, adapter(wall).getCount());
        ViewGroup topGrid = (ViewGroup) ((ViewGroup) listView.getAdapter().getView(2, null, listView)).getChildAt(0);
        // These two cells show 5 and 4 filled stars. The campaigns are rated only 5 or 2.7.
        assertEquals(5, filledStars((ViewGroup) ((ViewGroup) topGrid.getChildAt(0)).getChildAt(1)));
        assertEquals(4, filledStars((ViewGroup) ((ViewGroup) topGrid.getChildAt(1)).getChildAt(1)));

        adapter(wall).getView(1, null, listView).performClick();
        assertEquals("http://ads.example/12", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
        // The event text pins the format: campaign, tab, layer, cell, unit and source.
        assertEquals("click 12 tab 4 layer D cell 1 unit wall-unit source 1 request ", clicks.getEvents().get(0).toString());

        // Up to 2 s of waiting shows that the wall does not page on its own without a scroll. The
        // result is checked by the assertion that follows.
        runUntil(() -> server.requests("/openapi/wall") > 1, 200);
        assertEquals(1, server.requests("/openapi/wall"));
        drag(listView);
        await(() -> heard.contains("no more data"));
        // Paging sends the ids already shown as exclude_ids, so they are not served again.
        assertTrue(server.lastQuery.get("/openapi/wall").get("exclude_ids").contains("\"12\""));
        // After "no more data", a further 2 s wait shows that no third request goes out.
        runUntil(() -> server.requests("/openapi/wall") > 2, 200);
        assertEquals(2, server.requests("/openapi/wall"));
        assertEquals("[loaded, loaded, no more data]", heard.toString());
    }

    @Test
    public void installedAppsAreDroppedUnlessRetargeted() throws Exception {
        // Campaigns 2 and 3 carry the app's own package. String.format fills retarget_offer with 0
        // for id 2 and 1 for id 3.
        String installed = campaigns(2, 2, activity.getPackageName(), ",\"retarget_offer\":%d");
        // Campaign 1's closing bracket becomes a comma, and the installed list loses its opening
        // bracket. The result is one array with ids 1, 2 and 3.
        server.putWallAds(0, campaigns(1, 1, null, "").replace("]", ",") + String.format(installed.substring(1), 0, 1));
        AppWallView wall = showTab("{\"id\":1,\"category\":0}");
        await(() -> list(wall) != null);
        // Id 2 is dropped and id 3 stays, so the adapter holds campaigns 1 and 3.
        assertEquals(2, adapter(wall).getCount());
        assertEquals("3", adapter(wall).getItem(1).getId());
    }

    @Test
    public void failureShowsRetryWhoseButtonLoadsAgain() throws Exception {
        // Nothing is put for category 5, so the first load fails and the retry view replaces the
        // list.
        AppWallView wall = showTab("{\"id\":2,\"category\":5}");
        await(() -> heard.contains("failed"));
        View retry = content(wall).getChildAt(0);
        int descId = activity.getResources().getIdentifier("mobvista_retry_desc", "id", activity.getPackageName());
        assertEquals("Couldn't load Market.Please try again later.", ((TextView) retry.findViewById(descId)).getText().toString());

        // Ads are put only after the failure, so the list can come only from the retry button's
        // load.
        server.putWallAds(5, campaigns(1, 3, null, ""));
        retry.findViewById(activity.getResources().getIdentifier("mobvista_btn_wall_retry", "id", activity.getPackageName())).performClick();
        await(() -> list(wall) != null);
        assertEquals(3, adapter(wall).getCount());
    }

    @Test
    public void retryAfterAnOfflineScrollShowsRetryOnFailureThenANewListThatPagesOn() throws Exception {
        server.putWallAds(0, campaigns(1, 3, null, ""));
        AppWallView wall = showTab("{\"id\":5,\"category\":0}");
        await(() -> list(wall) != null);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Without an active network, the scroll gives up and shows the retry view.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        drag(list(wall));
        await(() -> list(wall) == null);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        server.putWallAds(0, "[]");
        int retryId = activity.getResources().getIdentifier("mobvista_btn_wall_retry", "id", activity.getPackageName());
        content(wall).getChildAt(0).findViewById(retryId).performClick();
        await(() -> heard.size() >= 2);
        // An empty answer still counts as loaded, and the wall keeps a single child.
        assertEquals("[loaded, loaded]", heard.toString());
        assertEquals(1, content(wall).getChildCount());

        server.putWallAds(0, campaigns(21, 2, null, ""));
        content(wall).getChildAt(0).findViewById(retryId).performClick();
        // Three requests in all: the first load and two retries. The offline scroll sent none.
        await(() -> server.requests("/openapi/wall") == 3 && list(wall) != null);
        assertEquals("21", adapter(wall).getItem(0).getId());
        drag(list(wall));
        await(() -> server.requests("/openapi/wall") == 4);
        // The new list pages on from campaigns 21 and 22.
        assertTrue(server.lastQuery.get("/openapi/wall").get("exclude_ids").contains("\"22\""));
    }

    @Test
    public void feedAdSourcesFallThroughToTheFirstThatHasAnAd() throws Exception {
        server.putWallAds(0, campaigns(1, 2, null, ""));
        server.putFeedAds("feed-unit", campaigns(50, 1, null, ",\"ad_call\":\"Play now\""));
        // The feed's sources are tried in the order ad_sources lists them.
        AppWallView wall = showTab("{\"id\":3,\"category\":0,\"feed\":{\"unit_id\":\"feed-unit\",\"ad_sources\":[3,6,7,1],"
                + "\"fb_placement_id\":\"fb-1\",\"frame_num\":2,\"admob_unit_id\":\"am-1\",\"mytarget_unit_id\":\"77\"}}");
        // The header at position 0 fills only once the feed ad arrives, so the wait covers both
        // the list and the header's children.
        await(() -> list(wall) != null && ((LinearLayout) list(wall).getAdapter().getView(0, null, list(wall))).getChildCount() > 0);
        LinearLayout header = (LinearLayout) list(wall).getAdapter().getView(0, null, list(wall));
        assertEquals("Play now", ((TextView) header.getChildAt(1)).getText().toString());
        header.performClick();
        // The click event reports source 1, the last entry in ad_sources, and the feed unit's own
        // id.
        assertEquals("click 50 tab 3 layer A cell 0 unit feed-unit source 1 request ", clicks.getEvents().get(0).toString());
        assertEquals(1, server.requests("/openapi/feed"));
    }
}
