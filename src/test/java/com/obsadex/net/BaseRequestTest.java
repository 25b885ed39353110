package com.obsadex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Base64;

import com.mobvista.msdk.SdkTestSupport;
import com.mobvista.msdk.base.common.net.CommonRequestParams;
import com.mobvista.msdk.base.controller.MVSDKContext;
import com.mobvista.msdk.base.utils.CommonMD5;
import com.mobvista.msdk.server.AdServer;
import com.mobvista.msdk.setting.Setting;
import com.mobvista.msdk.setting.SettingManager;
import com.obsadex.ServerUrls;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs under Robolectric so the request's handler and the main looper can be driven from the test
 * thread.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseRequestTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collects every callback result in arrival order: the response object on success, the int
     * state on failure.
     */
    private final List<Object> answers = new ArrayList<>();
    private AdServer server;

    /** A caller's request, as an app writes one. */
    private class CallerRequest extends BaseRequest {
        CallerRequest() {
            super(app);
        }

        /**
         * The params, the common params and the callback are all set before the message is sent,
         * so they are in place whenever the handler runs.
         */
        void postSetting() {
            postParams = new CommonRequestParams();
            addCommonParams(postParams);
            postCallback = new SettingResponseHandler() {
                public void onSuccess(Header[] header, Object response) { answers.add(response); }
                public void onFailed(int state) { answers.add(state); }
            };
            handler.sendEmptyMessage(messagePost);
        }

        /**
         * Same order as postSetting: url and callback first, the messageGet message last.
         */
        void get(String pageUrl) {
            url = pageUrl;
            getCallback = new GetResponseHandler() {
                public void onSuccess(Header[] header, Object response) { answers.add(response); }
                public void onFailed(int state) { answers.add(state); }
            };
            handler.sendEmptyMessage(messageGet);
        }
    }

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        server = new AdServer();
        // settingUrl is a static field, so it is pointed at this test's server again after
        // resetSdk on every run.
        ServerUrls.settingUrl = server.url() + "/clever/setting";
        MVSDKContext.getInstance().setmContext(app);
        MVSDKContext.getInstance().setAppId("app-13");
        MVSDKContext.getInstance().setAppKey("key-13");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 500 times at 10 ms (about 5 s), idling the main looper on each pass so posted
     * callbacks run. The count must then match exactly, so an extra answer also fails.
     */
    private void await(int count) throws InterruptedException {
        for (int i = 0; i < 500 && answers.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, answers.size());
    }

    @Test
    public void subclassPostsTheSettingRequestAndGetsItsPage() throws Exception {
        server.putAppSetting("app-13", "{\"upmi\":0,\"upaid\":1,\"uplc\":0}");
        server.putPage("/openapi/clever", "[{\"id\":\"7\"}]");
        CallerRequest request = new CallerRequest();
        request.postSetting();
        await(1);
        assertEquals(1, ((JSONObject) answers.get(0)).getInt("upaid"));
        assertEquals(1, SettingManager.getInstance().getSettingByAppId("app-13").getUpaid());
        Map<String, String> posted = server.lastQuery.get("/clever/setting");
        // sign is the MD5 of the app id followed directly by the app key, here "app-13" +
        // "key-13".
        assertEquals(CommonMD5.getMD5("app-13key-13"), posted.get("sign"));
        assertEquals("com.Zenvevel.JumpingCat", posted.get("package_name"));

        request.get(server.url() + "/openapi/clever");
        await(2);
        assertEquals("[{\"id\":\"7\"}]", answers.get(1).toString());
    }

    /**
     * Posts one more setting request and decodes its dvi parameter: Base64 with no line wraps,
     * then UTF-8 JSON. It waits for answers.size() + 1, so it works after earlier calls.
     */
    private JSONObject postedDvi() throws Exception {
        new CallerRequest().postSetting();
        await(answers.size() + 1);
        String dvi = server.lastQuery.get("/clever/setting").get("dvi");
        return new JSONObject(new String(Base64.decode(dvi, Base64.NO_WRAP), "UTF-8"));
    }

    @Test
    public void deviceInfoGoesOnlyAsTheAppSettingAllows() throws Exception {
        // No setting is saved for the app yet, and the request carries no dvi parameter at all.
        new CallerRequest().postSetting();
        await(1);
        assertFalse(server.lastQuery.get("/clever/setting").containsKey("dvi"));

        // A GPS fix and an enabled provider are set up so that uplc has a location to report.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(3.139);
        location.setLongitude(101.687);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // upmi 1 is expected to add imei and mac, uplc 1 the latitude, and upaid 0 to leave out
        // android_id.
        SettingManager.getInstance().saveSetting("app-13", new Setting(new JSONObject("{\"upmi\":1,\"upaid\":0,\"uplc\":1}")));
        JSONObject dvi = postedDvi();
        assertTrue(dvi.has("imei") && dvi.has("mac"));
        assertFalse(dvi.has("android_id"));
        assertEquals("3.139", dvi.getString("lat"));

        SettingManager.getInstance().saveSetting("app-13", new Setting(new JSONObject("{\"upmi\":0,\"upaid\":1,\"uplc\":0}")));
        dvi = postedDvi();
        // With only upaid on, android_id is the sole key. The quotes from names() are stripped so
        // it compares as "[android_id]".
        assertEquals("[android_id]", dvi.names().toString().replace("\"", ""));
    }
}
