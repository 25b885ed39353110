/*
 * Stand-in for the Presto ad server (not reachable here): a small HTTP server on 127.0.0.1 at a
 * free port. POST /ADController answers the ad list the run gives it (setAds) and keeps the posted
 * device data; any other path the run put an image at (putImage) serves that image and counts the
 * download. /ADRedirectController is only opened as a URL by the app.
 */
package com.pelvotec.Presto.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PrestoAdServer {
    private final HttpServer server;
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private volatile String ads = "[]";
    /** The device data of the last ad request. */
    public volatile String lastRequest;
    public final AtomicInteger imageDownloads = new AtomicInteger();

    public PrestoAdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The server's base URL, for Ad.serverUrl and the ads' image URLs. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The JSON array of ads /ADController answers. */
    public void setAds(String jsonArray) {
        ads = jsonArray;
    }

    public void putImage(String path, byte[] image) {
        images.put(path, image);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] answer;
        if (path.equals("/ADController")) {
            lastRequest = new String(body, "euc-kr");
            answer = ads.getBytes(StandardCharsets.UTF_8);
        } else if (images.containsKey(path)) {
            imageDownloads.incrementAndGet();
            answer = images.get(path);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
