package com.pelvotec.Presto.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelvotec.Presto.server.PrestoAdServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class AdTest {

    private PrestoAdServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new PrestoAdServer();
        Ad.serverUrl = server.url();
        // A 4x4 PNG is enough for the dialog's image to hold a non-null bitmap.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.putImage("/img/cat_ad.png", png.toByteArray());
        // The ad's image URL points back at the same server, so imageDownloads counts every fetch.
        server.setAds("[{\"user_id\":\"u7\",\"adversting_name\":\"catfood\",\"ad_url\":\""
                + server.url() + "/img/cat_ad.png\",\"img_version\":\"3\"}]");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the ad as the game does and waits for its dialog. */
    private Dialog startAd(Ad ad) throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        ad.start();
        for (int i = 0; i < 400 && ShadowDialog.getLatestDialog() == before; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog();
    }

    private ImageView image(Dialog dialog) {
        // The close control has view id 1. The ad image is child 0 of the same RelativeLayout.
        return (ImageView) ((RelativeLayout) dialog.findViewById(1).getParent()).getChildAt(0);
    }

    @Test
    public void adIsFetchedShownClickedAndEnded() throws Exception {
        Ad ad = new Ad(activity);
        Dialog dialog = startAd(ad);

        assertTrue(dialog.isShowing());
        assertTrue(server.lastRequest.contains("&package_name=com.Zenvevel.JumpingCat&os=0"));
        assertNotNull(((BitmapDrawable) image(dialog).getDrawable()).getBitmap());
        image(dialog).performClick();
        String opened = shadowOf(activity).getNextStartedActivity().getDataString();
        // The click opens a redirect built from the ad's user_id and adversting_name, then a uuid
        // whose value is not checked.
        assertTrue(opened, opened.startsWith(server.url() + "/ADRedirectController?user_id=u7&adversting_name=catfood&uuid="));

        ad.end();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void secondStartUsesTheCachedImageAndXCloses() throws Exception {
        startAd(new Ad(activity)).dismiss();
        Dialog dialog = startAd(new Ad(activity));
        // Two starts and one download: the second Ad takes the image from its cache.
        assertEquals(1, server.imageDownloads.get());

        dialog.findViewById(1).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void anImageCutOffMidwayIsFetchedAgainOnTheNextStart() throws Exception {
        // This server promises 1000 bytes, sends 100, then stalls 3 s before closing, so the first
        // image download ends short.
        HttpServer stalling = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        stalling.createContext("/img/cat_ad.png", exchange -> {
            exchange.sendResponseHeaders(200, 1000);
            OutputStream out = exchange.getResponseBody();
            out.write(new byte[100]);
            out.flush();
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.close();
        });
        stalling.start();
        String ads = "[{\"user_id\":\"u8\",\"adversting_name\":\"catfood\",\"ad_url\":\"%s/img/cat_ad.png\",\"img_version\":\"1\"}]";
        server.setAds(String.format(ads, "http://127.0.0.1:" + stalling.getAddress().getPort()));
        // The stall server is stopped only after the dialog showed, so it sends no more bytes
        // later.
        startAd(new Ad(activity)).dismiss();
        stalling.stop(0);

        // The same ad and img_version now come from the counting server. One download there shows
        // the partial file was not kept as the cached image.
        server.setAds(String.format(ads, server.url()));
        startAd(new Ad(activity));
        assertEquals(1, server.imageDownloads.get());
    }
}
