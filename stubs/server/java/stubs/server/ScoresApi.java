/*
 * Stand-in for the app's backend server (which can't be had here): the Scores tab. GET
 * /api/event?date=yyyyMMdd answers the matches of that day grouped by league (data set order), each
 * group {league, leagueSlug, events: [match]}; GET /api/ai_daily_summary?date=yyyyMMdd answers the AI's
 * summary of that day computed from its matches: a headline, the AI's record over the finished
 * matches up to that day, a hot-question card per match with an AI pick and question chips. A
 * missing or bad date means today.
 */
package stubs.server;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import org.json.JSONArray;
import org.json.JSONObject;

final class ScoresApi {
    /** The app's own link scheme; such links open a screen of the app (and need a login). */
    static final String SCHEME = "scoreboard://";
    static final int HOT_QUESTIONS = 3;

    void events(HttpExchange ex, String rest) throws Exception {
        if (!rest.isEmpty()) {
            Http.fail(ex, 404, 404, "Not found");
            return;
        }
        SportsData data = State.of(ex).sports;
        List<SportsData.Match> day = data.matchesOn(date(ex, data));
        JSONArray groups = new JSONArray();
        for (SportsData.League league : data.leagues()) {
            JSONArray events = new JSONArray();
            for (SportsData.Match m : day) if (m.league == league) events.put(SportsJson.match(data, m));
            if (events.length() > 0) {
                groups.put(Http.obj("league", league.name, "leagueSlug", league.slug, "events", events));
            }
        }
        Http.ok(ex, groups);
    }

    void dailySummary(HttpExchange ex, String rest) throws Exception {
        SportsData data = State.of(ex).sports;
        String date = date(ex, data);
        List<SportsData.Match> day = data.matchesOn(date);
        int live = 0, done = 0;
        List<String> leagues = new ArrayList<>();
        for (SportsData.Match m : day) {
            if (SportsData.IN.equals(m.state)) live++;
            if (SportsData.POST.equals(m.state)) done++;
            if (!leagues.contains(m.league.name)) leagues.add(m.league.name);
        }
        JSONObject o = new JSONObject();
        o.put("dialogDescription", day.isEmpty() ? "No matches on this day."
                : day.size() + (day.size() == 1 ? " match" : " matches") + " in " + leagues.size()
                + (leagues.size() == 1 ? " league" : " leagues") + ": " + live + " live, " + done + " finished. Ask me about any of them.");
        o.put("chatLink", SCHEME + "chat?title=" + enc("Daily summary") + "&sendMessage=" + enc("Summarize the matches of " + date));

        int picks = 0, hits = 0;
        for (SportsData.Match m : data.filter(m -> m.date.compareTo(date) <= 0)) {
            Boolean hit = m.predictionHit();
            if (hit == null) continue;
            picks++;
            if (hit) hits++;
        }
        if (picks > 0) {
            o.put("predictionRate", Http.obj("title", "AI prediction record",
                    "description", hits + " of " + picks + " picks hit up to this day", "rate", Math.round(100.0 * hits / picks) + "%"));
        }

        JSONArray cards = new JSONArray();
        for (SportsData.Match m : day) {
            if (m.prediction == null || cards.length() == HOT_QUESTIONS) continue;
            String question = "Who wins " + m.home.name + " vs " + m.away.name + "?";
            cards.put(Http.obj("image", m.home.logo, "title", question, "serialNum", cards.length() + 1,
                    "link", SCHEME + "chat?relationType=event&relationId=" + m.id + "&sendMessage=" + enc(question)));
        }
        o.put("contentList", cards);

        JSONArray chips = new JSONArray();
        chips.put(Http.obj("label", "Best odds of the day", "link", SCHEME + "chat?sendMessage=" + enc("Which match of " + date + " has the best odds?")));
        chips.put(Http.obj("label", "How odds work", "link", "https://example.com/help/odds"));
        if (!day.isEmpty()) {
            SportsData.League first = day.get(0).league;
            chips.put(Http.obj("label", first.name + " table", "link", SCHEME + "league?id=" + first.slug + "&position=1"));
        }
        o.put("recommendQuestionList", chips);
        Http.ok(ex, o);
    }

    /** The date parameter when it is a yyyyMMdd day, else today. */
    static String date(HttpExchange ex, SportsData data) {
        String d = Http.query(ex).get("date");
        try {
            LocalDate.parse(d, SportsData.DAY);
            return d;
        } catch (RuntimeException e) {
            return data.todayDate();
        }
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
