package com.evrovex.sdkservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;

/**
 * Working replacement of the real-name SDK's server, which cannot be had here. It listens on a
 * loopback port and answers HttpRequestUtil's four POST requests with JSON:
 * the SDK parameters (keyValue {"verifyIdcard": N}, N = {@link #verifyIdcard}) and the ID card
 * check, which judges the number itself (birth date and ISO 7064 MOD 11-2 check character).
 */
public class SdkServer {

    private static final DateTimeFormatter BIRTH_DATE =
            DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT);

    /** The keyValue.verifyIdcard the parameter requests answer: 1 turns verification on. */
    public volatile int verifyIdcard = 1;

    private final HttpServer mServer;

    private SdkServer(HttpServer server) {
        mServer = server;
    }

    /** Starts the server on a loopback port; port 0 takes a free one. */
    public static SdkServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        SdkServer server = new SdkServer(http);
        http.createContext("/openapi/sdk/param", exchange -> server.answer(exchange, server::param));
        http.createContext("/report/online/kv", exchange -> server.answer(exchange, server::param));
        http.createContext("/report/send/verify-idcard", exchange -> server.answer(exchange, SdkServer::verify));
        http.createContext("/report/count/verify-idcard", exchange -> server.answer(exchange, SdkServer::verify));
        http.start();
        return server;
    }

    /** The base to give the SDK as the system property lhrealnamesdk.server. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private interface Handler {
        JSONObject reply(JSONObject request) throws JSONException;
    }

    private void answer(HttpExchange exchange, Handler handler) throws IOException {
        int status = 200;
        String reply;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                status = 405;
                reply = result(405, "POST only").toString();
            } else {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                reply = handler.reply(new JSONObject(body)).toString();
            }
        } catch (JSONException e) {
            status = 400;
            reply = "{\"busCode\":400,\"busMsg\":\"body is not JSON\"}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject param(JSONObject request) throws JSONException {
        JSONObject appInfo = request.optJSONObject("appInfo");
        if (appInfo == null || appInfo.optString("key").isEmpty()) {
            return result(1001, "appInfo has no key");
        }
        return result(0, "ok").put("keyValue", new JSONObject().put("verifyIdcard", verifyIdcard).toString());
    }

    private static JSONObject verify(JSONObject request) throws JSONException {
        JSONObject data = request.optJSONObject("data");
        String name = data == null ? "" : data.optString("realName").trim();
        String cardNo = data == null ? "" : data.optString("cardNo").trim();
        if (name.isEmpty()) {
            return result(1002, "name is empty");
        }
        if (!cardNo.matches("[0-9]{17}[0-9Xx]")) {
            return result(1003, "ID number must be 17 digits followed by a digit or X");
        }
        LocalDate birth = pastBirthDate(cardNo);
        boolean ok = birth != null && Character.toUpperCase(cardNo.charAt(17)) == checkCharacter(cardNo);
        boolean juvenile = birth != null && birth.plusYears(18).isAfter(LocalDate.now());
        return result(0, "ok").put("data", new JSONObject()
                .put("isOk", ok ? 1 : 0)
                .put("isJuveniles", juvenile ? 1 : 0));
    }

    /** Characters 7 to 14 as a real date before today, else null. */
    private static LocalDate pastBirthDate(String cardNo) {
        try {
            LocalDate date = LocalDate.parse(cardNo.substring(6, 14), BIRTH_DATE);
            return date.isBefore(LocalDate.now()) ? date : null;
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** ISO 7064 MOD 11-2 over the first 17 digits; weight of digit i is 2^(17-i) mod 11. */
    private static char checkCharacter(String cardNo) {
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (cardNo.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        return "10X98765432".charAt(sum % 11);
    }

    private static JSONObject result(int busCode, String busMsg) throws JSONException {
        return new JSONObject().put("busCode", busCode).put("busMsg", busMsg);
    }
}
