/*
 * Stand-in for the app's backend server (which can't be had here): the JSON of the data set's
 * objects in the shape the app's parsers read (sports.feed.Match.fromJson for a match).
 */
package stubs.server;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

final class SportsJson {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MMM d, HH:mm", Locale.US);
    /** Whether the request being answered asks for decimal odds (its BrideVan-Oddsformat header). */
    static final ThreadLocal<Boolean> DECIMAL = ThreadLocal.withInitial(() -> false);

    private SportsJson() {
    }

    /** A match as an event list row: teams, scores, state, best odds, prediction, betting. */
    static JSONObject match(SportsData data, SportsData.Match m) throws JSONException {
        JSONObject o = Http.obj("id", m.id, "eventId", m.id, "state", m.state, "leagueSlug", m.league.slug, "leagueName", m.league.name,
                "startTimestamp", m.startTimestamp,
                "startDate", DATE.format(Instant.ofEpochSecond(m.startTimestamp).atZone(data.zone)),
                "displayState", displayState(data, m));
        team(o, "home", m.home, m.homeScore, m.awayScore, bestPrice(m, m.home.name));
        team(o, "away", m.away, m.awayScore, m.homeScore, bestPrice(m, m.away.name));
        if (m.prediction != null) {
            o.put("prediction", m.prediction);
            Boolean hit = m.predictionHit();
            if (hit != null) {
                o.put("isPredictionHit", hit ? 1 : 0);
                o.put("predictionDisplayResult", hit ? "Hit" : "Miss");
            } else if (SportsData.IN.equals(m.state) && (hit = MatchStory.pickAhead(m)) != null) {
                // a live match: whether the pick is winning at the current score
                o.put("isPredictionHit", hit ? 1 : 0);
                o.put("predictionDisplayResult", hit ? "Winning" : "Losing");
            }
        }
        SportsData.Outcome best = bestOutcome(m, m.home.name);
        boolean canBet = !SportsData.POST.equals(m.state) && best != null;
        o.put("canBet", canBet ? 1 : 0);
        if (canBet) {
            o.put("recommendOdds", Http.obj("marketKey", "h2h", "name", best.name, "price", price(best.price), "point", 0));
        }
        return o;
    }

    static String displayState(SportsData data, SportsData.Match m) {
        if (SportsData.POST.equals(m.state)) return "FT";
        if (SportsData.IN.equals(m.state)) return m.clock;
        return DateTimeFormatter.ofPattern("HH:mm").format(Instant.ofEpochSecond(m.startTimestamp).atZone(data.zone));
    }

    private static void team(JSONObject o, String side, SportsData.Team t, Integer score, Integer other, int american) throws JSONException {
        o.put(side + "TeamId", String.valueOf(t.id));
        o.put(side + "TeamName", t.name);
        o.put(side + "TeamLogo", t.logo);
        o.put(side + "TeamRecordSummary", t.record);
        o.put(side + "BestOddsPrice", price(american));
        if (score != null) {
            o.put(side + "TeamScore", score);
            o.put(side + "TeamIsWin", score > other ? 1 : 0);
        }
    }

    /** An American price of the data set (0: none) in the odds format that the request asks for. */
    static double price(int american) {
        return american == 0 ? 0 : BetApi.price(american, DECIMAL.get());
    }

    /** The highest h2h price for an outcome over the bookmakers (0 when none). */
    static int bestPrice(SportsData.Match m, String outcome) {
        SportsData.Outcome best = bestOutcome(m, outcome);
        return best == null ? 0 : best.price;
    }

    static SportsData.Outcome bestOutcome(SportsData.Match m, String outcome) {
        SportsData.Outcome best = null;
        for (SportsData.Odds odds : m.odds) {
            SportsData.Market h2h = odds.market("h2h");
            if (h2h == null) continue;
            for (SportsData.Outcome o : h2h.outcomes) {
                if (o.name.equals(outcome) && (best == null || o.price > best.price)) best = o;
            }
        }
        return best;
    }
}
