/*
 * Stand-in for the app's backend server (which can't be had here): session cookies. Login answers
 * with "Set-Cookie: session=TOKEN; Path=/"; later calls send that back in the Cookie header (the
 * app may send the whole Set-Cookie value, so extra attributes are ignored).
 */
package stubs.server;

import java.io.IOException;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;

public final class Session {
    public static final String COOKIE = "session";

    private Session() {}

    /** The session token in the request's Cookie headers, or null. */
    public static String tokenOf(HttpExchange ex) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) return null;
        for (String header : headers)
            for (String part : header.split(";")) {
                String p = part.trim();
                if (p.startsWith(COOKIE + "=") && p.length() > COOKIE.length() + 1) return p.substring(COOKIE.length() + 1);
            }
        return null;
    }

    /** The logged-in user of the request, or null. */
    public static State.User userOf(HttpExchange ex) {
        return State.of(ex).userOfToken(tokenOf(ex));
    }

    /** The logged-in user, or null after answering code 401 (the caller then returns). */
    public static State.User require(HttpExchange ex) throws IOException {
        State.User u = userOf(ex);
        if (u == null) Http.fail(ex, 401, "Please log in first");
        return u;
    }

    /** Adds the Set-Cookie header; call before the answer is sent. */
    public static void setCookie(HttpExchange ex, String token) {
        ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token + "; Path=/");
    }
}
