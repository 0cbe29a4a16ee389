/*
 * Stand-in for the app's backend server (which can't be had here): follows of leagues, teams and
 * events per user. POST / DELETE /api/user/favorites {itemType, itemIds}; GET
 * /api/user/favorites/{type}/{id} answers data {itemId} when followed, data null when not; GET
 * /api/user/favorites/{type}?page=N lists the followed items in the data set's order, PAGE_SIZE a page.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class FavoriteApi {
    /** More than the 10 rows after which the app asks for the next page. */
    static final int PAGE_SIZE = 12;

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

    /** {type}/{id}: the follow state of one item; {type}?page=N: a page of the followed items. */
    void get(HttpExchange ex, String rest) throws Exception {
        State.User u = Session.require(ex);
        if (u == null) return;
        String[] parts = rest.split("/");
        if (parts.length == 1 && List.of("league", "team", "event").contains(parts[0])) {
            List<JSONObject> all = followed(State.of(ex).sports, u, parts[0]);
            int page = Math.max(1, Http.intParam(Http.query(ex), "page", 1));
            JSONArray data = new JSONArray();
            for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) data.put(all.get(i));
            Http.ok(ex, data);
        } else if (parts.length == 2) {
            Http.ok(ex, u.follows.contains(parts[0] + ":" + parts[1]) ? Http.obj("itemId", parts[1]) : JSONObject.NULL);
        } else {
            Http.fail(ex, 404, 404, "Not found");
        }
    }

    /**
     * The followed items of a type: leagues and teams as {itemId, itemTitle, itemLogo}; events as the
     * match JSON plus {shortName, iconUrl} (the league's logo), by kick-off time.
     */
    private static List<JSONObject> followed(SportsData s, State.User u, String type) throws JSONException {
        List<JSONObject> r = new ArrayList<>();
        if (type.equals("league")) {
            for (SportsData.League l : s.leagues())
                if (u.follows.contains("league:" + l.slug)) r.add(Http.obj("itemId", l.slug, "itemTitle", l.name, "itemLogo", l.logo));
        } else if (type.equals("team")) {
            for (SportsData.Team t : s.teams())
                if (u.follows.contains("team:" + t.id)) r.add(Http.obj("itemId", String.valueOf(t.id), "itemTitle", t.name, "itemLogo", t.logo));
        } else {
            for (SportsData.Match m : s.matches())
                if (u.follows.contains("event:" + m.id)) {
                    r.add(SportsJson.match(s, m).put("shortName", m.home.abbreviation + " vs " + m.away.abbreviation)
                            .put("iconUrl", m.league.logo));
                }
        }
        return r;
    }
}
