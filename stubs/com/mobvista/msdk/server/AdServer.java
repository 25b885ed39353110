/*
 * Stand-in for the ad SDK's ad server (not reachable here): a small HTTP server on 127.0.0.1 at a
 * free port that answers the SDK's paths from data the run gives it: app settings (POST
 * /clever/setting), unit settings (/setting/unit), offer wall offers (/openapi/offerwall), the
 * rewards of offer clicks (/getReward, each reward granted once), the ad API's campaigns
 * (/openapi/ad/v3, with a new session id each answer), app wall pages (/openapi/wall: the
 * category's campaigns less the excluded ids, at most ad_num), feed ads (/openapi/feed), any other
 * JSON page, files (videos, images) and redirects (click URLs).
 */
package com.mobvista.msdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class AdServer {
    private final HttpServer server;
    private final Map<String, String> appSettings = new HashMap<>();
    private final Map<String, String> unitSettings = new HashMap<>();
    private final Map<String, String> pages = new HashMap<>();
    private final Map<String, String> v3Ads = new HashMap<>();
    private final Map<String, String> wallAds = new HashMap<>();
    private final Map<String, String> feedAds = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> redirects = new HashMap<>();
    private int sessions;
    private final Map<String, String> offers = new HashMap<>();
    private final Map<String, JSONObject> rewards = new HashMap<>();
    /** How many requests each path had. */
    public final Map<String, Integer> requests = new HashMap<>();
    /** The query (and form data) of the last request of each path. */
    public final Map<String, Map<String, String>> lastQuery = new HashMap<>();

    public AdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The app's setting, as JSON. */
    public synchronized void putAppSetting(String appId, String json) {
        appSettings.put(appId, json);
    }

    /** A JSON page served at the path. */
    public synchronized void putPage(String path, String json) {
        pages.put(path, json);
    }

    /** The campaigns the ad API gives the unit, as a JSON array. */
    public synchronized void putV3Ads(String unitId, String jsonArray) {
        v3Ads.put(unitId, jsonArray);
    }

    /** The campaigns of an app wall category, as a JSON array. */
    public synchronized void putWallAds(int category, String jsonArray) {
        wallAds.put(String.valueOf(category), jsonArray);
    }

    /** The feed ads of a feed unit, as a JSON array. */
    public synchronized void putFeedAds(String unitId, String jsonArray) {
        feedAds.put(unitId, jsonArray);
    }

    /** A file served at the path. */
    public synchronized void putFile(String path, byte[] bytes) {
        files.put(path, bytes);
    }

    /** The path answers a redirect to the location. */
    public synchronized void putRedirect(String path, String location) {
        redirects.put(path, location);
    }

    /** The unit's setting, as JSON. */
    public synchronized void putUnitSetting(String unitId, String json) {
        unitSettings.put(unitId, json);
    }

    /** The unit's offer wall offers, as a JSON array. */
    public synchronized void putOffers(String unitId, String jsonArray) {
        offers.put(unitId, jsonArray);
    }

    /** The reward the offer's advertiser granted for this click. */
    public synchronized void putReward(String clickId, String campaignId, String rewardName, int rewardAmount) throws Exception {
        rewards.put(clickId, new JSONObject().put("click_id", clickId).put("campaign_id", campaignId)
                .put("reward_name", rewardName).put("reward_amount", rewardAmount));
    }

    public synchronized int requests(String path) {
        return requests.getOrDefault(path, 0);
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        query.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        requests.merge(path, 1, Integer::sum);
        lastQuery.put(path, query);
        if (redirects.containsKey(path)) {
            exchange.getResponseHeaders().set("Location", redirects.get(path));
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
            return;
        }
        if (files.containsKey(path)) {
            send(exchange, 200, files.get(path));
            return;
        }
        String answer = pages.get(path);
        if (path.equals("/openapi/wall") && wallAds.containsKey(query.get("category"))) {
            answer = "{\"ads\":" + wallPage(query) + "}";
        } else if (path.equals("/openapi/feed") && feedAds.containsKey(query.get("unit_id"))) {
            answer = "{\"ads\":" + feedAds.get(query.get("unit_id")) + "}";
        } else if (path.equals("/openapi/ad/v3") && v3Ads.containsKey(query.get("unit_id"))) {
            answer = "{\"session_id\":\"session-" + ++sessions + "\",\"ads\":" + v3Ads.get(query.get("unit_id")) + "}";
        } else if (path.equals("/clever/setting")) {
            answer = appSettings.get(query.get("app_id"));
        } else if (path.equals("/setting/unit")) {
            answer = unitSettings.get(query.get("unit_id"));
        } else if (path.equals("/openapi/offerwall")) {
            answer = offers.getOrDefault(query.get("unit_id"), "[]");
        } else if (path.equals("/getReward")) {
            JSONArray granted = new JSONArray();
            for (String clickId : String.valueOf(query.get("click_ids")).split(",")) {
                if (rewards.containsKey(clickId)) {
                    granted.put(rewards.remove(clickId));
                }
            }
            answer = granted.toString();
        }
        send(exchange, answer == null ? 404 : 200, answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8));
    }

    private String wallPage(Map<String, String> query) {
        try {
            JSONArray all = new JSONArray(wallAds.get(query.get("category")));
            String excluded = query.getOrDefault("exclude_ids", "[]");
            int max = Integer.parseInt(query.getOrDefault("ad_num", "20"));
            JSONArray page = new JSONArray();
            for (int i = 0; i < all.length() && page.length() < max; i++) {
                if (!excluded.contains("\"" + all.getJSONObject(i).getString("id") + "\"")) {
                    page.put(all.getJSONObject(i));
                }
            }
            return page.toString();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
