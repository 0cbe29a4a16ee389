/*
 * Stand-in for the app's backend server (which can't be had here): users and sessions,
 * POST /api/user/register, POST /api/user/login, GET /api/user/info, GET /api/user/wallet.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import org.json.JSONException;
import org.json.JSONObject;

final class UserApi {
    private final State state;

    UserApi(State state) {
        this.state = state;
    }

    /** {userId (number), userName, userIcon}. */
    static JSONObject json(State.User u) throws JSONException {
        return Http.obj("userId", u.id, "userName", u.name, "userIcon", u.icon);
    }

    /** {email, password}: creates the user and logs in. */
    void register(HttpExchange ex, String rest) throws Exception {
        JSONObject b = Http.body(ex);
        String email = b.optString("email").trim(), password = b.optString("password");
        if (email.isEmpty() || password.isEmpty()) {
            Http.fail(ex, 1, "Email and password are required");
            return;
        }
        State.User u = state.addUser(email, password);
        if (u == null) {
            Http.fail(ex, 1, "Email already registered");
            return;
        }
        Session.setCookie(ex, state.openSession(u));
        Http.ok(ex, json(u));
    }

    /** {email, password}: answers with Set-Cookie and the user. */
    void login(HttpExchange ex, String rest) throws Exception {
        JSONObject b = Http.body(ex);
        State.User u = state.checkLogin(b.optString("email"), b.optString("password"));
        if (u == null) {
            Http.fail(ex, 1, "Incorrect email or password");
            return;
        }
        Session.setCookie(ex, state.openSession(u));
        Http.ok(ex, json(u));
    }

    void info(HttpExchange ex, String rest) throws Exception {
        State.User u = Session.require(ex);
        if (u != null) Http.ok(ex, json(u));
    }

    /** data {balance: int}. */
    void wallet(HttpExchange ex, String rest) throws Exception {
        State.User u = Session.require(ex);
        if (u == null) return;
        int balance;
        synchronized (state) {
            balance = u.balance;
        }
        Http.ok(ex, Http.obj("balance", balance));
    }
}
