/*
 * Stand-in for the app's backend server (which can't be had here): follows of leagues, teams and
 * events per user. POST / DELETE /api/user/favorites {itemType, itemIds}; GET
 * /api/user/favorites/{type}/{id} answers data {itemId} when followed, data null when not.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import org.json.JSONArray;
import org.json.JSONObject;

final class FavoriteApi {
    void add(HttpExchange ex, String rest) throws Exception {
        change(ex, true);
    }

    void remove(HttpExchange ex, String rest) throws Exception {
        change(ex, false);
    }

    private void change(HttpExchange ex, boolean follow) throws Exception {
        State.User u = Session.require(ex);
        if (u == null) return;
        JSONObject b = Http.body(ex);
        String type = b.optString("itemType");
        JSONArray ids = b.optJSONArray("itemIds");
        if (type.isEmpty() || ids == null || ids.length() == 0) {
            Http.fail(ex, 1, "itemType and itemIds are required");
            return;
        }
        for (int i = 0; i < ids.length(); i++) {
            String key = type + ":" + ids.optString(i);
            if (follow) u.follows.add(key); else u.follows.remove(key);
        }
        Http.ok(ex, JSONObject.NULL);
    }

    /** {type}/{id}: the follow state of one item. */
    void get(HttpExchange ex, String rest) throws Exception {
        State.User u = Session.require(ex);
        if (u == null) return;
        String[] parts = rest.split("/");
        if (parts.length == 2) {
            Http.ok(ex, u.follows.contains(parts[0] + ":" + parts[1]) ? Http.obj("itemId", parts[1]) : JSONObject.NULL);
        } else {
            Http.fail(ex, 404, 404, "Not found");
        }
    }
}
