/*
 * Stand-in for the MOL payment API (a billing service, not reachable here): a small HTTP server on
 * 127.0.0.1 at a free port, answering the paths the SDK calls with the fields its models parse,
 * each answer signed with the application's secret (HMAC-SHA256 of the operator it echoes). It
 * does not check request signatures.
 * Billing: a carrier-billing or wallet payment stays unpaid (status "01") unless a test's own call
 * marks its order paid (markPaid); a PIN card pays only if a test's own call registered it
 * (addCard). Wallet accounts and their wallets come from the run (addAccount, addWallet).
 */
package com.jalbenex.payment.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class MolPaymentServer {
    private final HttpServer server;
    private final Map<String, String> secrets = new HashMap<>();
    private final Map<String, JSONObject> payments = new HashMap<>();
    private final Map<String, long[]> cards = new HashMap<>();
    private final Set<String> paid = new HashSet<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, JSONObject> accounts = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private int nextId = 1000;
    /** How many status queries (GET /payments) were answered. */
    public volatile int queries;

    public MolPaymentServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The API's base URL, for BasePayment.setBaseUrlOverride. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized void addApplication(String applicationCode, String secret) {
        secrets.put(applicationCode, secret);
    }

    /** Test use only: the payment of this order is paid, now or when it is made. */
    public synchronized void markPaid(String referenceId) {
        paid.add(referenceId);
        if (payments.containsKey(referenceId)) {
            setStatus(payments.get(referenceId));
        }
    }

    /** A MOL account the run gives, with no wallets yet. */
    public synchronized void addAccount(String email, String password, String userName) {
        passwords.put(email, password);
        JSONObject account = new JSONObject();
        put(account, "userName", userName);
        put(account, "wallets", new JSONArray());
        accounts.put(email, account);
    }

    /** A wallet of the account, holding points (one point is one hundredth of its currency). */
    public synchronized void addWallet(String email, String walletId, String name, String currencyCode, long points) {
        JSONObject wallet = new JSONObject();
        put(wallet, "walletId", walletId);
        put(wallet, "name", name);
        put(wallet, "currencyCode", currencyCode);
        put(wallet, "pointsBalance", points);
        put(wallet, "amountBalance", points);
        accounts.get(email).optJSONArray("wallets").put(wallet);
    }

    /** Test use only: a PIN card worth amount (in hundredths) that can pay once. */
    public synchronized void addCard(String serial, String pin, long amount) {
        cards.put(serial + "/" + pin, new long[] { amount });
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String path = exchange.getRequestURI().getPath();
        String secret = secrets.get(params.get("applicationCode"));
        if (secret == null) {
            answer(exchange, 401, error("40101", "Invalid application code."));
        } else if (path.equals("/payments/carrierbilling")) {
            carrierBilling(exchange, params, secret);
        } else if (path.equals("/wallet/login")) {
            login(exchange, params, secret);
        } else if (path.equals("/wallet/pay")) {
            walletPay(exchange, params, secret);
        } else if (path.equals("/payments/pin")) {
            pin(exchange, params, secret);
        } else if (path.equals("/payments")) {
            queries++;
            JSONObject payment = params.containsKey("paymentId") ? find(params.get("paymentId")) : payments.get(params.get("referenceId"));
            if (payment == null) {
                answer(exchange, 404, error("40004", "Payment not found."));
            } else {
                answer(exchange, 200, signed(copy(payment), params, secret));
            }
        } else {
            answer(exchange, 404, error("40400", "No such path."));
        }
    }

    private void carrierBilling(HttpExchange exchange, Map<String, String> params, String secret) throws IOException {
        if (!params.containsKey("msisdn")) {
            answer(exchange, 400, error("40002", "Mobile number is required."));
            return;
        }
        JSONObject payment = newPayment(params, 8);
        String paymentId = payment.optString("paymentId");
        JSONObject status = copy(payment);
        put(status, "msisdn", params.get("msisdn"));
        put(status, "orderId", "ORD" + paymentId.substring(3));
        put(status, "shortCode", "36828");
        put(status, "moText", "MOL " + paymentId);
        answer(exchange, 200, signed(status, params, secret));
    }

    private JSONObject newPayment(Map<String, String> params, int channelId) {
        JSONObject payment = new JSONObject();
        put(payment, "referenceId", params.get("referenceId"));
        put(payment, "paymentId", "MPO" + nextId++);
        put(payment, "amount", Long.parseLong(params.get("amount")));
        put(payment, "currencyCode", params.get("currencyCode"));
        put(payment, "customerId", params.get("customerId"));
        put(payment, "channelId", channelId);
        put(payment, "paymentStatusCode", "01");
        payments.put(params.get("referenceId"), payment);
        if (paid.contains(params.get("referenceId"))) {
            setStatus(payment);
        }
        return payment;
    }

    private static void setStatus(JSONObject payment) {
        put(payment, "paymentStatusCode", "00");
        put(payment, "paymentStatusDate", now());
    }

    private void login(HttpExchange exchange, Map<String, String> params, String secret) throws IOException {
        String email = params.get("email");
        if (email == null || !String.valueOf(params.get("password")).equals(passwords.get(email))) {
            answer(exchange, 401, error("40105", "Invalid email or password."));
            return;
        }
        String token = "TOK" + nextId++;
        tokens.put(token, email);
        JSONObject login = copy(accounts.get(email));
        long amount = Long.parseLong(params.get("amount"));
        JSONArray wallets = login.optJSONArray("wallets");
        for (int i = 0; i < wallets.length(); i++) {
            put(wallets.optJSONObject(i), "payablePoints", amount);
            put(wallets.optJSONObject(i), "payableAmount", amount);
            put(wallets.optJSONObject(i), "isPreferred", i == 0);
        }
        put(login, "token", token);
        answer(exchange, 200, signed(login, params, secret));
    }

    private void walletPay(HttpExchange exchange, Map<String, String> params, String secret) throws IOException {
        JSONObject wallet = null;
        JSONArray wallets = tokens.containsKey(params.get("token")) ? accounts.get(tokens.get(params.get("token"))).optJSONArray("wallets") : new JSONArray();
        for (int i = 0; i < wallets.length(); i++) {
            if (wallets.optJSONObject(i).optString("walletId").equals(params.get("walletId"))) {
                wallet = wallets.optJSONObject(i);
            }
        }
        long amount = Long.parseLong(params.get("amount"));
        if (wallet == null) {
            answer(exchange, 401, error("40105", "Invalid email or password."));
        } else if (wallet.optLong("pointsBalance") < amount) {
            answer(exchange, 400, error("40008", "Insufficient funds."));
        } else {
            JSONObject payment = newPayment(params, 5);
            if (paid.contains(params.get("referenceId"))) {
                put(wallet, "pointsBalance", wallet.optLong("pointsBalance") - amount);
                put(wallet, "amountBalance", wallet.optLong("pointsBalance"));
            }
            answer(exchange, 200, signed(copy(payment), params, secret));
        }
    }

    private void pin(HttpExchange exchange, Map<String, String> params, String secret) throws IOException {
        long[] card = cards.remove(params.get("code") + "/" + params.get("pin"));
        if (card == null) {
            answer(exchange, 400, error("40007", "Invalid serial number and pin combination."));
            return;
        }
        params.put("amount", String.valueOf(card[0]));
        params.putIfAbsent("currencyCode", "MYR");
        JSONObject payment = newPayment(params, 4);
        setStatus(payment);
        if (params.containsKey("virtualCurrencyRate")) {
            put(payment, "virtualCurrencyAmount", String.valueOf(card[0] * Double.parseDouble(params.get("virtualCurrencyRate")) / 100));
        }
        answer(exchange, 200, signed(copy(payment), params, secret));
    }

    private JSONObject find(String paymentId) {
        for (JSONObject payment : payments.values()) {
            if (paymentId.equals(payment.optString("paymentId"))) {
                return payment;
            }
        }
        return null;
    }

    private static JSONObject signed(JSONObject answer, Map<String, String> params, String secret) {
        String operator = params.containsKey("operator") ? params.get("operator") : "";
        put(answer, "operator", operator);
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(operator.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            put(answer, "signature", hex.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return answer;
    }

    private static JSONObject copy(JSONObject json) {
        try {
            return new JSONObject(json.toString());
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONObject error(String code, String message) {
        JSONObject error = new JSONObject();
        put(error, "code", code);
        put(error, "message", message);
        return error;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void answer(HttpExchange exchange, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
