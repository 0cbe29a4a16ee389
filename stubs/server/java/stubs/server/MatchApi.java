/*
 * Stand-in for the app's backend server (which can't be had here): the match detail screen. Every
 * answer is computed from the data set's match (teams, league, result, odds by bookmaker, AI pick)
 * and its MatchStory (events, periods, players):
 *   GET /api/event/summary/{id}        header, which tabs exist, scoring, events, leaders, comparison, last matchups
 *   GET /api/event/prediction/{id}     probabilities per market from the odds, the AI's pick, best odds, insights, standings
 *   GET /api/assistant/recommend_questions?relation_type=event&relation_id={id}
 *   GET /api/news/event/{id}?page=N[&rid=R]   articles on both teams' matches, PAGE_SIZE a page; rid is the cursor
 *   GET /api/odds_head/{league}/{id}   market groups; GET /api/odds/{id}/{market}  best, lowest and per-bookmaker odds
 *   GET /api/event/lineups/{id}, /api/event/boxscore/{id}, /api/event/plays/{id}
 * An unknown match answers code 404; lineups, box score and plays answer code 1 before they exist.
 */
package stubs.server;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class MatchApi {
    static final int PAGE_SIZE = 5;
    static final String[] MARKETS = {"h2h", "spreads", "totals"};
    private static final DateTimeFormatter NEWS_DATE = DateTimeFormatter.ofPattern("MMM d", Locale.US);

    // ---- summary --------------------------------------------------------------------------------

    void summary(HttpExchange ex, String rest) throws Exception {
        SportsData data = State.of(ex).sports;
        SportsData.Match m = match(ex, data, rest);
        if (m == null) return;
        MatchStory story = new MatchStory(m);
        JSONObject o = new JSONObject();
        o.put("eventId", String.valueOf(m.id));
        o.put("state", m.state);
        o.put("shortName", m.home.abbreviation + " vs " + m.away.abbreviation);
        o.put("league", m.league.slug);
        if (!m.league.teams.isEmpty()) o.put("gameNote", m.league.name + " · Matchday " + matchday(data, m));
        o.put("startDate", SportsJson.match(data, m).optString("startDate"));
        o.put("teams", new JSONArray().put(team(m, true)).put(team(m, false)));
        o.put("hasPrediction", m.prediction != null ? 1 : 0);
        if (!m.odds.isEmpty()) o.put("bestOdds", bestOdds(m));
        o.put("hasLineups", story.soccer && story.started() && story.homeSquad.starters.size() >= 11 ? 1 : 0);
        o.put("completed", SportsData.POST.equals(m.state) ? 1 : 0);
        if (story.started()) {
            o.put("scoring", scoring(story));
            if (story.soccer) o.put("matchSummary", events(story));
            JSONArray leaders = new JSONArray();
            for (boolean home : new boolean[]{true, false}) {
                MatchStory.Line l = story.leader(home);
                if (l != null) leaders.put(leader(story, home, l));
            }
            o.put("leadingPlayers", leaders);
        }
        o.put("teamComparison", new JSONArray().put(comparison(story)));
        o.put("teamComparisonTitle", story.started() ? "Team Stats" : "Season Comparison");
        JSONArray last = new JSONArray();
        for (SportsData.Match x : lastMatchups(data, m)) last.put(SportsJson.match(data, x));
        if (last.length() > 0) o.put("lastMatchups", last);
        Http.ok(ex, o);
    }

    private static JSONObject team(SportsData.Match m, boolean home) throws JSONException {
        SportsData.Team t = home ? m.home : m.away;
        JSONObject o = Http.obj("teamName", t.name, "teamLogo", t.logo, "uqTeamId", String.valueOf(t.id),
                "teamId", String.valueOf(t.id), "teamRecordSummary", t.record);
        Integer score = home ? m.homeScore : m.awayScore;
        if (score != null) o.put("teamScore", score);
        return o;
    }

    /** The match's round: its day's place among the league's match days. */
    private static int matchday(SportsData data, SportsData.Match m) {
        List<String> days = new ArrayList<>();
        for (SportsData.Match x : data.matchesOfLeague(m.league.slug)) if (!days.contains(x.date)) days.add(x.date);
        return days.indexOf(m.date) + 1;
    }

    private static JSONObject scoring(MatchStory s) throws JSONException {
        JSONArray heads = new JSONArray();
        int n = s.periods[0].length;
        for (int i = 0; i < n; i++) heads.put(s.soccer ? (i == 0 ? "1st" : "2nd") : String.valueOf(i + 1));
        heads.put("T");
        JSONArray scores = new JSONArray();
        for (int side = 0; side < 2; side++) {
            SportsData.Team t = side == 0 ? s.m.home : s.m.away;
            JSONArray score = new JSONArray();
            for (int p : s.periods[side]) score.put(p);
            score.put(side == 0 ? s.m.homeScore : s.m.awayScore);
            scores.put(Http.obj("teamLogo", t.logo, "teamName", t.name, "score", score));
        }
        return Http.obj("heads", heads, "scores", scores);
    }

    private static JSONArray events(MatchStory s) throws JSONException {
        JSONArray a = new JSONArray();
        for (MatchStory.Event e : s.events) {
            SportsData.Team t = e.home ? s.m.home : s.m.away;
            a.put(Http.obj("teamId", String.valueOf(t.id), "typeId", e.type, "score", e.homeScore + " - " + e.awayScore,
                    "athleteName", e.player, "clock", e.clock(),
                    "assistAthleteName", e.type == MatchStory.GOAL ? e.other : "",
                    "subbedOutAthleteName", e.type == MatchStory.SUB ? e.other : ""));
        }
        return a;
    }

    private static JSONObject leader(MatchStory s, boolean home, MatchStory.Line l) throws JSONException {
        SportsData.Team t = home ? s.m.home : s.m.away;
        JSONArray stats = new JSONArray();
        if (s.soccer) {
            stat(stats, "Goals", l.goals); stat(stats, "Assists", l.assists); stat(stats, "Shots", l.shots); stat(stats, "Minutes", l.minutes);
        } else {
            stat(stats, "Points", l.points); stat(stats, "Rebounds", l.rebounds); stat(stats, "Assists", l.assists);
            stat(stats, "Steals", l.steals); stat(stats, "Minutes", l.minutes);
        }
        return Http.obj("teamLogo", t.logo, "athleteName", l.name, "athleteLogo", MatchStory.athleteLogo(t, l.jersey), "stats", stats);
    }

    private static void stat(JSONArray stats, String name, int value) throws JSONException {
        stats.put(Http.obj("name", name, "value", String.valueOf(value)));
    }

    /** Match stats once it has started, else the season records. */
    private static JSONObject comparison(MatchStory s) throws JSONException {
        JSONArray heads = new JSONArray();
        int[][] v;
        if (!s.started()) {
            int[] h = record(s.m.home.record), a = record(s.m.away.record);
            if (s.soccer) {
                for (String n : new String[]{"Wins", "Draws", "Losses", "Points"}) heads.put(n);
                v = new int[][]{{h[0], h[1], h[2], 3 * h[0] + h[1]}, {a[0], a[1], a[2], 3 * a[0] + a[1]}};
            } else {
                for (String n : new String[]{"Wins", "Losses"}) heads.put(n);
                v = new int[][]{{h[0], h[1]}, {a[0], a[1]}};
            }
        } else if (s.soccer) {
            for (String n : new String[]{"Possession %", "Shots", "Shots on Target", "Corners", "Yellow Cards", "Red Cards"}) heads.put(n);
            int possession = 38 + s.pick(1200, 25);
            v = new int[2][];
            for (int side = 0; side < 2; side++) {
                List<MatchStory.Line> lines = side == 0 ? s.homeLines : s.awayLines;
                int shots = 0, goals = 0, yellow = 0, red = 0;
                for (MatchStory.Line l : lines) { shots += l.shots; goals += l.goals; yellow += l.yellow; red += l.red; }
                shots += 2 + s.pick(1300 + side, 6);
                v[side] = new int[]{side == 0 ? possession : 100 - possession, shots, Math.min(shots, goals + s.pick(1400 + side, 3)),
                        s.pick(1500 + side, 8), yellow, red};
            }
        } else {
            for (String n : new String[]{"Field Goals", "Three Pointers", "Free Throws", "Rebounds", "Assists"}) heads.put(n);
            v = new int[2][];
            for (int side = 0; side < 2; side++) {
                int points = side == 0 ? s.m.homeScore : s.m.awayScore;
                int threes = points / 9 + s.pick(1600 + side, 4), free = points / 7;
                int rebounds = 0, assists = 0;
                for (MatchStory.Line l : side == 0 ? s.homeLines : s.awayLines) { rebounds += l.rebounds; assists += l.assists; }
                v[side] = new int[]{(points - 3 * threes - free) / 2 + threes, threes, free, rebounds, assists};
            }
        }
        JSONArray scores = new JSONArray();
        for (int side = 0; side < 2; side++) {
            SportsData.Team t = side == 0 ? s.m.home : s.m.away;
            JSONArray score = new JSONArray();
            for (int x : v[side]) score.put(x);
            scores.put(Http.obj("teamLogo", t.logo, "teamName", t.name, "score", score));
        }
        return Http.obj("heads", heads, "scores", scores);
    }

    /** "9-4-2" gives {9, 4, 2}; "24-10" gives {24, 10, 0}. */
    static int[] record(String record) {
        int[] r = new int[3];
        String[] p = record.split("-");
        for (int i = 0; i < Math.min(3, p.length); i++) {
            try { r[i] = Integer.parseInt(p[i].trim()); } catch (NumberFormatException e) { r[i] = 0; }
        }
        return r;
    }

    /** Earlier meetings of the two teams that have started, the latest first. */
    static List<SportsData.Match> lastMatchups(SportsData data, SportsData.Match m) {
        List<SportsData.Match> r = data.filter(x -> x.id != m.id && x.involves(m.home.id) && x.involves(m.away.id)
                && x.startTimestamp < m.startTimestamp && !SportsData.PRE.equals(x.state));
        r.sort(Comparator.comparingLong((SportsData.Match x) -> x.startTimestamp).reversed());
        return r;
    }

    // ---- odds -----------------------------------------------------------------------------------

    /** Best prices per team: moneyline, spread, total (home row Over, away row Under). */
    static JSONObject bestOdds(SportsData.Match m) throws JSONException {
        JSONArray rows = new JSONArray();
        for (int side = 0; side < 2; side++) {
            SportsData.Team t = side == 0 ? m.home : m.away;
            JSONArray cells = new JSONArray();
            for (String key : MARKETS) {
                int index = side;
                SportsData.Odds book = best(m, key, index, true);
                if (book == null) continue;
                SportsData.Outcome out = book.market(key).outcomes.get(index);
                JSONObject c = Http.obj("price", SportsJson.price(out.price), "displayPoint", displayPoint(key, out), "point", out.point == null ? 0 : out.point,
                        "marketKey", key, "name", out.name, "bookMarkerLogo", book.bookmaker.logo, "isWin", wins(m, key, index) ? 1 : 0);
                cells.put(c);
            }
            rows.put(Http.obj("teamLogo", t.logo, "teamName", t.name, "odds", cells));
        }
        return Http.obj("heads", new JSONArray().put("Moneyline").put("Spread").put("Total"), "teamBestOdds", rows);
    }

    /** The bookmaker with the highest (or lowest) price for an outcome of a market, or null. */
    static SportsData.Odds best(SportsData.Match m, String key, int index, boolean highest) {
        SportsData.Odds best = null;
        for (SportsData.Odds o : m.odds) {
            SportsData.Market k = o.market(key);
            if (k == null || index >= k.outcomes.size()) continue;
            int price = k.outcomes.get(index).price;
            if (best == null || (highest ? price > best.market(key).outcomes.get(index).price : price < best.market(key).outcomes.get(index).price)) best = o;
        }
        return best;
    }

    static String displayPoint(String key, SportsData.Outcome o) {
        if (o.point == null || "h2h".equals(key)) return "";
        String p = o.point == Math.floor(o.point) ? String.valueOf(o.point.intValue()) : String.valueOf(o.point);
        if ("totals".equals(key)) return o.name.charAt(0) + " " + p;
        return o.point > 0 ? "+" + p : p;
    }

    /** Whether an outcome won; false until the match is over. */
    static boolean wins(SportsData.Match m, String key, int index) {
        if (!SportsData.POST.equals(m.state) || m.odds.isEmpty()) return false;
        SportsData.Market k = m.odds.get(0).market(key);
        if (k == null || index >= k.outcomes.size()) return false;
        int h = m.homeScore, a = m.awayScore;
        double point = k.outcomes.get(index).point == null ? 0 : k.outcomes.get(index).point;
        switch (key) {
            case "h2h": return index == 0 ? h > a : index == 1 ? a > h : h == a;
            case "spreads": return index == 0 ? h + point > a : a + point > h;
            default: return index == 0 ? h + a > point : h + a < point;
        }
    }

    void oddsHead(HttpExchange ex, String rest) throws Exception {
        SportsData data = State.of(ex).sports;
        String[] p = rest.split("/");
        SportsData.Match m = match(ex, data, p[p.length - 1]);
        if (m == null) return;
        JSONArray all = new JSONArray(), groups = new JSONArray();
        String[] groupTitles = {"Winner", "Handicap", "Totals"};
        for (int i = 0; i < MARKETS.length; i++) {
            if (m.odds.isEmpty() || m.odds.get(0).market(MARKETS[i]) == null) continue;
            JSONObject market = Http.obj("title", marketTitle(MARKETS[i]), "key", MARKETS[i]);
            all.put(market);
            groups.put(Http.obj("title", groupTitles[i], "markets", new JSONArray().put(market)));
        }
        JSONArray r = new JSONArray();
        if (all.length() > 0) r.put(Http.obj("title", "All", "markets", all));
        for (int i = 0; i < groups.length(); i++) r.put(groups.get(i));
        Http.ok(ex, r);
    }

    static String marketTitle(String key) {
        return "h2h".equals(key) ? "Moneyline" : "spreads".equals(key) ? "Spread" : "Total";
    }

    void odds(HttpExchange ex, String rest) throws Exception {
        SportsData data = State.of(ex).sports;
        String[] p = rest.split("/");
        SportsData.Match m = match(ex, data, p[0]);
        if (m == null) return;
        String key = p.length > 1 ? p[1] : "";
        if (m.odds.isEmpty() || m.odds.get(0).market(key) == null) {
            Http.fail(ex, 404, "No such market");
            return;
        }
        List<SportsData.Outcome> outcomes = m.odds.get(0).market(key).outcomes;
        JSONArray heads = new JSONArray(), best = new JSONArray(), lowest = new JSONArray(), all = new JSONArray();
        for (int i = 0; i < outcomes.size(); i++) {
            SportsData.Outcome o = outcomes.get(i);
            heads.put("h2h".equals(key) ? (i == 0 ? m.home.abbreviation : i == 1 ? m.away.abbreviation : "Draw") : "spreads".equals(key)
                    ? (i == 0 ? m.home.abbreviation : m.away.abbreviation) : o.name);
            best.put(cell(key, best(m, key, i, true).market(key).outcomes.get(i), 1));
            lowest.put(cell(key, best(m, key, i, false).market(key).outcomes.get(i), 0));
        }
        for (SportsData.Odds book : m.odds) {
            SportsData.Market k = book.market(key);
            if (k == null) continue;
            JSONArray cells = new JSONArray();
            for (int i = 0; i < k.outcomes.size(); i++) {
                int top = best(m, key, i, true).market(key).outcomes.get(i).price;
                cells.put(cell(key, k.outcomes.get(i), k.outcomes.get(i).price == top ? 1 : 0));
            }
            all.put(Http.obj("title", book.bookmaker.title, "bookMarkerLogo", book.bookmaker.logo,
                    "bookMarkerUrl", book.bookmaker.link, "outcomes", cells));
        }
        Http.ok(ex, Http.obj("heads", heads, "bestOdds", best, "lowestOdds", lowest, "allOdds", all));
    }

    private static JSONObject cell(String key, SportsData.Outcome o, int isBest) throws JSONException {
        return Http.obj("price", SportsJson.price(o.price), "point", displayPoint(key, o), "isBest", isBest);
    }

    // ---- predictions ----------------------------------------------------------------------------

    void prediction(HttpExchange ex, String rest) throws Exception {
        SportsData data = State.of(ex).sports;
        SportsData.Match m = match(ex, data, rest);
        if (m == null) return;
        JSONObject o = new JSONObject();
        o.put("league", m.league.slug);
        o.put("state", m.state);
        o.put("canBet", !SportsData.POST.equals(m.state) && !m.odds.isEmpty() ? 1 : 0);
        JSONArray predictions = new JSONArray();
        for (String key : MARKETS) {
            if (!m.odds.isEmpty() && m.odds.get(0).market(key) != null) predictions.put(prediction(m, key));
        }
        o.put("predictions", predictions);
        JSONArray platforms = new JSONArray();
        for (SportsData.Odds book : m.odds) platforms.put(Http.obj("label", "Bet at " + book.bookmaker.title, "url", book.bookmaker.link));
        o.put("betPlatforms", platforms);
        if (!m.odds.isEmpty()) {
            o.put("bestOdds", bestOdds(m));
            o.put("bestOddsTitle", "Best Odds");
        }
        o.put("aiInsights", insights(m));
        o.put("teamTable", standings(m));
        o.put("referenceTitle", "Season standings");
        Http.ok(ex, o);
    }

    /** The outcomes of a market in the order shown: home, draw, away for a three-way moneyline. */
    private static int[] order(List<SportsData.Outcome> outcomes) {
        return outcomes.size() == 3 ? new int[]{0, 2, 1} : new int[]{0, 1};
    }

    private static String label(SportsData.Match m, String key, SportsData.Outcome o, int index) {
        if ("h2h".equals(key)) return o.name;
        String team = index == 0 ? m.home.abbreviation : m.away.abbreviation;
        return "spreads".equals(key) ? team + " " + displayPoint(key, o) : o.name + " " + displayPoint(key, o).substring(2);
    }

    /** Implied chances of the first bookmaker's prices, made to add up to 100. */
    static double[] chances(List<SportsData.Outcome> outcomes) {
        double[] p = new double[outcomes.size()];
        double sum = 0;
        for (int i = 0; i < p.length; i++) {
            int price = outcomes.get(i).price;
            p[i] = price < 0 ? -price / (-price + 100.0) : 100.0 / (price + 100.0);
            sum += p[i];
        }
        for (int i = 0; i < p.length; i++) p[i] = Math.round(p[i] / sum * 1000) / 10.0;
        return p;
    }

    /** The AI's outcome index in its market, or -1. */
    static int aiIndex(SportsData.Match m) {
        if (m.prediction == null) return -1;
        return "away".equals(m.predictionPick) || "under".equals(m.predictionPick) ? 1 : "draw".equals(m.predictionPick) ? 2 : 0;
    }

    private static JSONObject prediction(SportsData.Match m, String key) throws JSONException {
        List<SportsData.Outcome> outcomes = m.odds.get(0).market(key).outcomes;
        double[] chance = chances(outcomes);
        boolean aiMarket = key.equals(m.predictionMarket) && aiIndex(m) >= 0 && aiIndex(m) < outcomes.size();
        int likely = 0;
        for (int i = 1; i < chance.length; i++) if (chance[i] > chance[likely]) likely = i;
        int chosen = aiMarket ? aiIndex(m) : likely;
        JSONArray probabilities = new JSONArray();
        for (int i : order(outcomes)) {
            probabilities.put(Http.obj("label", label(m, key, outcomes.get(i), i), "percent", chance[i], "isAIPredict", aiMarket && i == chosen));
        }
        String title = "h2h".equals(key) ? "Who wins?" : "spreads".equals(key) ? "Spread" : "basketball".equals(m.league.sport) ? "Total points" : "Total goals";
        JSONObject o = Http.obj("title", title, "probabilities", probabilities, "marketKey", key, "name", outcomes.get(chosen).name,
                "aiPrediction", (aiMarket ? "AI pick: " : "Most likely: ") + label(m, key, outcomes.get(chosen), chosen));
        Boolean hit = !aiMarket ? null : SportsData.POST.equals(m.state) ? m.predictionHit()
                : SportsData.IN.equals(m.state) ? MatchStory.pickAhead(m) : null;
        if (hit != null) {
            o.put("predictionDisplayResult", SportsData.POST.equals(m.state) ? (hit ? "Hit" : "Miss") : (hit ? "Winning" : "Losing"));
            o.put("isPredictionHit", hit ? 1 : 0);
        }
        return o;
    }

    private static String insights(SportsData.Match m) {
        if (m.prediction == null) return "";
        StringBuilder s = new StringBuilder();
        s.append("### ").append(m.prediction).append("\n\n");
        s.append("| | ").append(m.home.abbreviation).append(" | ").append(m.away.abbreviation).append(" |\n|---|---|---|\n");
        s.append("| Record | ").append(m.home.record).append(" | ").append(m.away.record).append(" |\n");
        if (!m.odds.isEmpty()) {
            double[] chance = chances(m.odds.get(0).market("h2h").outcomes);
            s.append("| Best moneyline | ").append(SportsJson.bestPrice(m, m.home.name)).append(" | ").append(SportsJson.bestPrice(m, m.away.name)).append(" |\n");
            s.append("| Win chance | ").append(chance[0]).append("% | ").append(chance[1]).append("% |\n");
        }
        s.append("\n---\n\nPrices from ").append(m.odds.size()).append(m.odds.size() == 1 ? " bookmaker" : " bookmakers")
                .append("; the AI's pick is marked in its market above.\n");
        return s.toString();
    }

    /** Both teams' places in their own league's table, by points (soccer) or wins. */
    private static JSONObject standings(SportsData.Match m) throws JSONException {
        boolean soccer = !"basketball".equals(m.league.sport);
        JSONArray heads = new JSONArray().put("#").put("Team").put("W").put(soccer ? "D" : "L").put(soccer ? "L" : "Pct");
        JSONArray rows = new JSONArray();
        for (SportsData.Team t : new SportsData.Team[]{m.home, m.away}) {
            List<SportsData.Team> table = new ArrayList<>(t.league.teams);
            table.sort(Comparator.comparingDouble((SportsData.Team x) -> -strength(x, soccer)));
            int[] r = record(t.record);
            JSONArray values = new JSONArray().put(String.valueOf(r[0])).put(String.valueOf(r[1]));
            values.put(soccer ? String.valueOf(r[2]) : String.format(Locale.US, "%.3f", r[0] / Math.max(1.0, r[0] + r[1])));
            rows.put(Http.obj("rank", table.indexOf(t) + 1, "teamAbbr", t.abbreviation, "teamIcon", t.logo, "values", values));
        }
        return Http.obj("heads", heads, "rows", rows);
    }

    private static double strength(SportsData.Team t, boolean soccer) {
        int[] r = record(t.record);
        return soccer ? 3 * r[0] + r[1] : r[0] / Math.max(1.0, r[0] + r[1]);
    }

    void recommendQuestions(HttpExchange ex, String rest) throws Exception {
        SportsData data = State.of(ex).sports;
        Map<String, String> q = Http.query(ex);
        if (!"event".equals(q.get("relation_type"))) {
            Http.fail(ex, 404, "No questions for this relation");
            return;
        }
        SportsData.Match m = match(ex, data, q.getOrDefault("relation_id", ""));
        if (m == null) return;
        JSONArray prompts = new JSONArray()
                .put("Who will win " + m.home.name + " vs " + m.away.name + "?")
                .put("How have " + m.home.name + " played lately?")
                .put("Which bet has the best value in this match?");
        Http.ok(ex, Http.obj("title", "Ask the AI about this match", "recommend_prompts", prompts));
    }

    // ---- news -----------------------------------------------------------------------------------

    void news(HttpExchange ex, String rest) throws Exception {
        SportsData data = State.of(ex).sports;
        SportsData.Match m = match(ex, data, rest);
        if (m == null) return;
        List<SportsData.Match> about = data.filter(x -> x.involves(m.home.id) || x.involves(m.away.id));
        about.sort(Comparator.comparingLong((SportsData.Match x) -> x.startTimestamp).reversed());
        Map<String, String> q = Http.query(ex);
        int start = Math.max(0, (Math.max(1, Http.intParam(q, "page", 1)) - 1) * PAGE_SIZE);
        if (q.containsKey("rid")) start = Math.max(0, Http.intParam(q, "rid", start));
        JSONArray news = new JSONArray();
        int end = Math.min(about.size(), start + PAGE_SIZE);
        for (int i = start; i < end; i++) news.put(article(data, about.get(i)));
        Http.ok(ex, Http.obj("rid", String.valueOf(Math.max(start, end)), "news", news));
    }

    private static JSONObject article(SportsData data, SportsData.Match x) throws JSONException {
        String headline;
        if (SportsData.POST.equals(x.state)) {
            headline = x.home.name + " " + x.homeScore + "-" + x.awayScore + " " + x.away.name + ": match report";
        } else if (SportsData.IN.equals(x.state)) {
            headline = "Live: " + x.home.name + " " + x.homeScore + "-" + x.awayScore + " " + x.away.name;
        } else {
            headline = "Preview: " + x.home.name + " vs " + x.away.name;
        }
        String day = NEWS_DATE.format(Instant.ofEpochSecond(x.startTimestamp).atZone(data.zone));
        return Http.obj("id", x.id, "headline", headline, "image", x.home.logo,
                "href", "https://example.com/news/" + x.id, "author", x.league.name + " desk · " + day);
    }

    // ---- lineups, box score, plays --------------------------------------------------------------

    void lineups(HttpExchange ex, String rest) throws Exception {
        SportsData.Match m = match(ex, State.of(ex).sports, rest);
        if (m == null) return;
        MatchStory s = new MatchStory(m);
        if (!s.soccer || !s.started() || s.homeSquad.starters.size() < 11 || s.awaySquad.starters.size() < 11) {
            Http.fail(ex, 1, "No lineups for this match");
            return;
        }
        Http.ok(ex, Http.obj("homeTeamFormation", formation(m.home, s.homeSquad, s.homeLines),
                "awayTeamFormation", formation(m.away, s.awaySquad, s.awayLines)));
    }

    private static JSONObject formation(SportsData.Team t, MatchStory.Squad squad, List<MatchStory.Line> lines) throws JSONException {
        JSONArray matrix = new JSONArray();
        for (List<Integer> row : squad.rows()) matrix.put(new JSONArray(row));
        JSONArray athletes = new JSONArray();
        for (int i = 0; i < 11; i++) {
            MatchStory.Line l = lines.get(i);
            JSONObject a = Http.obj("formationPlace", i + 1, "athleteName", l.name, "jersey", l.jersey,
                    "athleteLogo", MatchStory.athleteLogo(t, l.jersey), "redCards", l.red, "yellowCards", l.yellow, "totalGoals", l.goals);
            if (l.subbedInBy != null) a.put("subbedInAthlete", Http.obj("athleteName", l.subbedInBy));
            athletes.put(a);
        }
        return Http.obj("teamLogo", t.logo, "formation", squad.formation, "formationMatrix", matrix, "athletes", athletes);
    }

    void boxscore(HttpExchange ex, String rest) throws Exception {
        SportsData.Match m = match(ex, State.of(ex).sports, rest);
        if (m == null) return;
        if (!SportsData.POST.equals(m.state)) {
            Http.fail(ex, 1, "No box score before the match ends");
            return;
        }
        MatchStory s = new MatchStory(m);
        JSONArray teams = new JSONArray();
        for (int side = 0; side < 2; side++) {
            List<MatchStory.Line> lines = side == 0 ? s.homeLines : s.awayLines;
            JSONArray tables = new JSONArray();
            if (s.soccer) {
                tables.put(table(new String[]{"Player", "MIN", "G", "A", "SH", "YC"}, lines, 0, lines.size(), true));
            } else {
                tables.put(table(new String[]{"Starters", "MIN", "PTS", "REB", "AST", "STL"}, lines, 0, Math.min(5, lines.size()), false));
                tables.put(table(new String[]{"Bench", "MIN", "PTS", "REB", "AST", "STL"}, lines, Math.min(5, lines.size()), lines.size(), true));
            }
            teams.put(Http.obj("teamName", (side == 0 ? m.home : m.away).name, "boxScoreTables", tables));
        }
        Http.ok(ex, Http.obj("teamBoxScores", teams));
    }

    private static JSONObject table(String[] heads, List<MatchStory.Line> lines, int from, int to, boolean totals) throws JSONException {
        boolean soccer = "G".equals(heads[2]);
        JSONArray rows = new JSONArray();
        int[] sum = new int[4];
        for (int i = from; i < to; i++) {
            MatchStory.Line l = lines.get(i);
            int[] v = soccer ? new int[]{l.goals, l.assists, l.shots, l.yellow} : new int[]{l.points, l.rebounds, l.assists, l.steals};
            JSONArray row = new JSONArray().put(l.name).put(String.valueOf(l.minutes));
            for (int k = 0; k < 4; k++) { row.put(String.valueOf(v[k])); sum[k] += v[k]; }
            rows.put(row);
        }
        JSONObject t = Http.obj("tableHeads", new JSONArray(heads), "tableRows", rows);
        if (totals) {
            JSONArray bottom = new JSONArray().put("Team").put("");
            if (!soccer) {
                sum = new int[4];
                for (MatchStory.Line l : lines) { sum[0] += l.points; sum[1] += l.rebounds; sum[2] += l.assists; sum[3] += l.steals; }
            }
            for (int k = 0; k < 4; k++) bottom.put(String.valueOf(sum[k]));
            t.put("tableBottoms", bottom);
        }
        return t;
    }

    void plays(HttpExchange ex, String rest) throws Exception {
        SportsData.Match m = match(ex, State.of(ex).sports, rest);
        if (m == null) return;
        MatchStory s = new MatchStory(m);
        if (!s.started()) {
            Http.fail(ex, 1, "No plays before the match starts");
            return;
        }
        String home = String.valueOf(m.home.id), away = String.valueOf(m.away.id);
        JSONArray logos = new JSONArray().put(Http.obj("teamId", home, "teamLogo", m.home.logo)).put(Http.obj("teamId", away, "teamLogo", m.away.logo));
        JSONArray periods = new JSONArray();
        boolean over = SportsData.POST.equals(m.state);
        if (s.soccer) {
            for (int half = 0; half < 2 && (half == 0 || s.reached > 45); half++) {
                JSONArray rows = new JSONArray();
                rows.put(play(half == 0 ? "0'" : "45'", half == 0 ? "Kick-off" : "Second half under way", ""));
                int h = 0, a = 0;
                for (MatchStory.Event e : s.events) {
                    if (e.minute > 45 == (half == 0)) { if (half == 1) { h = e.homeScore; a = e.awayScore; } continue; }
                    String team = e.home ? m.home.name : m.away.name;
                    String text = e.type == MatchStory.GOAL ? "Goal! " + e.player + " scores for " + team + ", " + e.homeScore + "-" + e.awayScore
                            + (e.other.isEmpty() ? "" : " (assist " + e.other + ")")
                            : e.type == MatchStory.YELLOW ? "Yellow card for " + e.player + " (" + team + ")"
                            : "Substitution for " + team + ": " + e.player + " replaces " + e.other;
                    rows.put(play(e.clock(), text, e.home ? home : away));
                    h = e.homeScore;
                    a = e.awayScore;
                }
                if (half == 0 && s.reached > 45) rows.put(play("45'", "Half-time, " + h + "-" + a, ""));
                if (half == 1 && over) rows.put(play("90'", "Full-time, " + m.homeScore + "-" + m.awayScore, ""));
                periods.put(Http.obj("head", half == 0 ? "1st Half" : "2nd Half", "rows", rows));
            }
        } else {
            int h = 0, a = 0;
            String[] names = {"1st", "2nd", "3rd", "4th"};
            String[] left = m.clock.replaceAll(".* ", "").split(":"); // of the quarter reached, while in play
            int played = over ? 720 : 720 - Integer.parseInt(left[0]) * 60 - Integer.parseInt(left[1]); // seconds
            for (int q = 0; q < s.reached; q++) {
                JSONArray rows = new JSONArray();
                rows.put(play("12:00", "Start of the " + names[q] + " quarter", ""));
                for (int side = 0; side < 2; side++) {
                    List<MatchStory.Line> lines = side == 0 ? s.homeLines : s.awayLines;
                    if (lines.isEmpty()) continue;
                    MatchStory.Line l = lines.get(s.pick(1700 + q * 2 + side, lines.size()));
                    int at = 720 - (9 - 4 * side) * 60 - s.pick(1800 + q * 2 + side, 60); // seconds into the quarter
                    int points = MatchStory.quarters(m.id, side, m.result[side])[q] * at / 720; // the side's by then
                    if (q == s.reached - 1 && at > played || points < 2) continue;
                    rows.put(play((720 - at) / 60 + ":" + String.format(Locale.US, "%02d", (720 - at) % 60),
                            l.name + " makes a " + (s.pick(1900 + q, 2) == 0 && points >= 3 ? "three point jumper" : "driving layup"), side == 0 ? home : away));
                }
                h += s.periods[0][q];
                a += s.periods[1][q];
                if (q < s.reached - 1 || over) rows.put(play("0:00", "End of the " + names[q] + " quarter, " + h + "-" + a, ""));
                periods.put(Http.obj("head", "Q" + (q + 1), "rows", rows));
            }
        }
        Http.ok(ex, Http.obj("teamLogos", logos, "periods", periods));
    }

    private static JSONObject play(String clock, String text, String teamId) throws JSONException {
        return Http.obj("clock", clock, "text", text, "teamId", teamId);
    }

    /** The match of the id, or null after answering code 404. */
    static SportsData.Match match(HttpExchange ex, SportsData data, String id) throws Exception {
        SportsData.Match m = null;
        try {
            m = data.match(Long.parseLong(id.trim()));
        } catch (NumberFormatException e) {
            // no such match
        }
        if (m == null) Http.fail(ex, 404, "No such match");
        return m;
    }
}
