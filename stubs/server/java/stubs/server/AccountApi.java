/*
 * Stand-in for the app's backend server (which can't be had here): Google sign-in, password reset,
 * profile changes and avatar uploads. POST /api/google_login {idToken} (a GoogleAccounts token; the
 * account's user is made on first use) answers with Set-Cookie like a login;
 * POST /api/user/send_email_for_reset_password {email} succeeds for a registered email;
 * POST /api/user/info {userName} or {userIcon} changes the profile; POST /api/upload (multipart,
 * part "file") keeps the file and answers data {file_url}, which GET /api/upload/{name} serves.
 */
package stubs.server;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;
import org.json.JSONObject;

final class AccountApi {
    private final State state;
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final AtomicInteger uploadCount = new AtomicInteger();

    AccountApi(State state) {
        this.state = state;
    }

    void googleLogin(HttpExchange ex, String rest) throws Exception {
        JSONObject token = GoogleAccounts.verify(Http.body(ex).optString("idToken"));
        if (token == null) {
            Http.fail(ex, 1, "Google sign-in could not be verified");
            return;
        }
        String email = token.getString("email");
        State.User u = state.userByEmail(email);
        if (u == null) {
            u = state.addUser(email, "");
            if (u == null) {
                u = state.userByEmail(email);
            } else if (!token.optString("name").isEmpty()) {
                synchronized (state) {
                    u.name = token.optString("name");
                }
            }
        }
        Session.setCookie(ex, state.openSession(u));
        Http.ok(ex, UserApi.json(u));
    }

    void resetPassword(HttpExchange ex, String rest) throws Exception {
        if (state.userByEmail(Http.body(ex).optString("email")) == null) {
            Http.fail(ex, 1, "No account uses this email");
        } else {
            Http.ok(ex, JSONObject.NULL);
        }
    }

    /** {userName} and/or {userIcon}: answers the changed profile. */
    void changeInfo(HttpExchange ex, String rest) throws Exception {
        State.User u = Session.require(ex);
        if (u == null) return;
        JSONObject b = Http.body(ex);
        String name = b.optString("userName").trim(), icon = b.optString("userIcon").trim();
        if (name.isEmpty() && icon.isEmpty()) {
            Http.fail(ex, 1, "Nothing to change");
            return;
        }
        synchronized (state) {
            if (!name.isEmpty()) u.name = name;
            if (!icon.isEmpty()) u.icon = icon;
        }
        Http.ok(ex, UserApi.json(u));
    }

    /** Keeps the multipart part named "file"; its URL is on this server. */
    void upload(HttpExchange ex, String rest) throws Exception {
        State.User u = Session.require(ex);
        if (u == null) return;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] file = type == null || !type.contains("boundary=") ? null
                : filePart(ex.getRequestBody().readAllBytes(), type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        if (file == null || file.length == 0) {
            Http.fail(ex, 1, "No file");
            return;
        }
        String name = u.id + "-" + uploadCount.incrementAndGet() + ".jpg";
        uploads.put(name, file);
        Http.ok(ex, Http.obj("file_url", "http://" + ex.getRequestHeaders().getFirst("Host") + "/api/upload/" + name));
    }

    void download(HttpExchange ex, String rest) throws Exception {
        byte[] file = uploads.get(rest);
        if (file == null) {
            Http.fail(ex, 404, 404, "Not found");
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "image/jpeg");
        ex.sendResponseHeaders(200, file.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(file);
        }
    }

    /** The content of the part whose headers name it "file", or null. */
    private static byte[] filePart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        String text = new String(body, StandardCharsets.ISO_8859_1); // one char per byte, so indexes match
        for (int at = text.indexOf(new String(delimiter, StandardCharsets.ISO_8859_1)); at >= 0; ) {
            int next = text.indexOf("\r\n--" + boundary, at + delimiter.length);
            int start = text.indexOf("\r\n\r\n", at);
            if (next < 0 || start < 0 || start > next) return null;
            if (text.substring(at, start).contains("name=\"file\"")) {
                return java.util.Arrays.copyOfRange(body, start + 4, next);
            }
            at = next + 2;
        }
        return null;
    }
}
