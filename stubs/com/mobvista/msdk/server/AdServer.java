/*
 * Stand-in for the ad SDK's ad server (not reachable here): a small HTTP server on 127.0.0.1 at a
 * free port that answers the SDK's paths from data the run gives it: app settings (POST
 * /clever/setting), unit settings (/setting/unit), offer wall offers (/openapi/offerwall), the
 * rewards of offer clicks (/getReward, each reward granted once) and any other JSON page.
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
        String answer = pages.get(path);
        if (path.equals("/clever/setting")) {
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
        byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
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
