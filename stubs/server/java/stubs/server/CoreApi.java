/*
 * Stand-in for the app's backend server (which can't be had here): app-wide endpoints,
 * GET /api/config and GET /api/operator.
 */
package stubs.server;

import java.net.URI;

import com.sun.net.httpserver.HttpExchange;
import org.json.JSONArray;

final class CoreApi {
    private final State state;
    private final String host;

    CoreApi(State state, String baseUrl) {
        this.state = state;
        this.host = URI.create(baseUrl).getHost();
    }

    /** data.cookie_domains: the hosts that get the session cookie in web views. */
    void config(HttpExchange ex, String rest) throws Exception {
        Http.ok(ex, Http.obj("cookie_domains", new JSONArray().put(host)));
    }

    /** data.gift_mall {title, link}, from the data set. */
    void operator(HttpExchange ex, String rest) throws Exception {
        SportsData s = state.sports;
        Http.ok(ex, Http.obj("gift_mall", Http.obj("title", s.giftMallTitle, "link", s.giftMallLink)));
    }
}
