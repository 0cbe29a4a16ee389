/*
 * Stand-in for the app's backend server (which can't be had here): request and answer helpers.
 * Answers are {"code":0,"data":...} or {"code":N,"message":...}, as UTF-8 JSON.
 */
package stubs.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import org.json.JSONException;
import org.json.JSONObject;

public final class Http {
    private Http() {}

    /** The request body as a JSON object; an empty body gives an empty object. */
    public static JSONObject body(HttpExchange ex) throws IOException, JSONException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    /** The decoded query parameters (the last value of a repeated name wins). */
    public static Map<String, String> query(HttpExchange ex) {
        Map<String, String> r = new LinkedHashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q == null) return r;
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            r.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return r;
    }

    /** An int query parameter, or the default when missing or not a number. */
    public static int intParam(Map<String, String> query, String name, int def) {
        try {
            return Integer.parseInt(query.get(name).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** Builds a JSON object from name/value pairs. */
    public static JSONObject obj(Object... nameValues) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < nameValues.length; i += 2) o.put((String) nameValues[i], nameValues[i + 1]);
        return o;
    }

    public static void send(HttpExchange ex, int status, JSONObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Answers {"code":0,"data":data}. */
    public static void ok(HttpExchange ex, Object data) throws IOException {
        answer(ex, 200, 0, "data", data);
    }

    /** Answers {"code":code,"message":message} with status 200. */
    public static void fail(HttpExchange ex, int code, String message) throws IOException {
        answer(ex, 200, code, "message", message);
    }

    public static void fail(HttpExchange ex, int status, int code, String message) throws IOException {
        answer(ex, status, code, "message", message);
    }

    private static void answer(HttpExchange ex, int status, int code, String name, Object value) throws IOException {
        JSONObject o = new JSONObject();
        try {
            o.put("code", code).put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        send(ex, status, o);
    }
}
