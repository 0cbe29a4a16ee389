/*
 * Stand-in for the app's backend server (which can't be had here): the leagues and teams of the
 * search screen, with the signed-in user's follows.
 * GET /api/leagues_teams/app: every league and team; GET /api/search/app?q=: the leagues whose
 * name or slug and the teams whose name or abbreviation contain q (any case). Both answer data
 * {leagues: [{league, leagueName, leagueLogo, isFavorite}], teams: [{uqTeamId, teamName,
 * teamRecordSummary, teamLogo, isFavorite}]}.
 */
package stubs.server;

import java.util.Locale;

import com.sun.net.httpserver.HttpExchange;
import org.json.JSONArray;
import org.json.JSONObject;

final class SearchApi {
    void defaults(HttpExchange ex, String rest) throws Exception {
        Http.ok(ex, answer(ex, null));
    }

    void search(HttpExchange ex, String rest) throws Exception {
        String q = Http.query(ex).getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
        Http.ok(ex, answer(ex, q));
    }

    /** The leagues and teams that match q (all of them when q is null). */
    private static JSONObject answer(HttpExchange ex, String q) throws Exception {
        SportsData data = State.of(ex).sports;
        State.User user = Session.userOf(ex);
        JSONArray leagues = new JSONArray(), teams = new JSONArray();
        for (SportsData.League l : data.leagues()) {
            if (matches(q, l.name, l.slug)) {
                leagues.put(Http.obj("league", l.slug, "leagueName", l.name, "leagueLogo", l.logo,
                        "isFavorite", follows(user, "league", l.slug)));
            }
        }
        for (SportsData.Team t : data.teams()) {
            if (matches(q, t.name, t.abbreviation)) {
                String id = String.valueOf(t.id);
                teams.put(Http.obj("uqTeamId", id, "teamName", t.name, "teamRecordSummary", t.record,
                        "teamLogo", t.logo, "isFavorite", follows(user, "team", id)));
            }
        }
        return Http.obj("leagues", leagues, "teams", teams);
    }

    private static boolean matches(String q, String... names) {
        if (q == null) return true;
        if (q.isEmpty()) return false;
        for (String n : names) if (n.toLowerCase(Locale.ROOT).contains(q)) return true;
        return false;
    }

    private static int follows(State.User user, String type, String id) {
        return user != null && user.follows.contains(type + ":" + id) ? 1 : 0;
    }
}
