/*
 * Stand-in for the app's backend server (which can't be had here): the shipped sports data set
 * (sports.json on the classpath) turned into plain Java objects. Day offsets become real dates in
 * the default time zone at load time. A match's state, score and clock are computed from its
 * kick-off, its final score in the data set and the clock: before kick-off it has no score, in play
 * it has the part of its result reached so far, after the final whistle the whole result.
 * Endpoints compute their answers from these objects.
 */
package stubs.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SportsData {
    public static final String PRE = "pre", IN = "in", POST = "post";
    public static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    public static final class League {
        public final String slug, name, sport, logo;
        public final List<Team> teams = new ArrayList<>();
        League(JSONObject o) {
            slug = o.optString("slug"); name = o.optString("name");
            sport = o.optString("sport"); logo = o.optString("logo");
        }
    }

    public static final class Team {
        public final long id;
        public final String name, abbreviation, logo, record;
        public final League league;
        Team(JSONObject o, League league) {
            id = o.optLong("id"); name = o.optString("name"); abbreviation = o.optString("abbreviation");
            logo = o.optString("logo"); record = o.optString("record"); this.league = league;
        }
    }

    public static final class Bookmaker {
        public final String key, title, logo, link;
        Bookmaker(JSONObject o) {
            key = o.optString("key"); title = o.optString("title");
            logo = o.optString("logo"); link = o.optString("link");
        }
    }

    /** One outcome of a market; point is null for h2h. */
    public static final class Outcome {
        public final String name;
        public final int price;
        public final Double point;
        Outcome(String name, int price, Double point) { this.name = name; this.price = price; this.point = point; }
    }

    /** key is "h2h", "spreads" or "totals"; outcomes are [home, away, draw?] or [home, away] or [Over, Under]. */
    public static final class Market {
        public final String key;
        public final List<Outcome> outcomes;
        Market(String key, Outcome... outcomes) { this.key = key; this.outcomes = new ArrayList<>(Arrays.asList(outcomes)); }
    }

    public static final class Odds {
        public final Bookmaker bookmaker;
        public final List<Market> markets = new ArrayList<>();
        Odds(Bookmaker bookmaker) { this.bookmaker = bookmaker; }
        public Market market(String key) {
            for (Market m : markets) if (m.key.equals(key)) return m;
            return null;
        }
    }

    public static final class Match {
        public final long id;
        public final League league;
        public final Team home, away;
        /** yyyyMMdd in the server's time zone. */
        public final String date;
        public final long startTimestamp; // epoch seconds
        public final String state;        // PRE, IN or POST
        public final Integer homeScore, awayScore; // null before the match
        public final String clock;        // "" unless in progress
        /** The final score in the data set, [home, away]; null for a match not played yet. */
        final int[] result;
        public final List<Odds> odds = new ArrayList<>();
        /** AI prediction: text (null when none), market key and pick ("home", "away", "draw", "over", "under"). */
        public final String prediction, predictionMarket, predictionPick;

        Match(JSONObject o, SportsData d, long now) {
            id = o.optLong("id");
            league = d.league(o.optString("league"));
            home = d.team(o.optLong("home"));
            away = d.team(o.optLong("away"));
            LocalDate day = d.today.plusDays(o.optInt("day"));
            date = day.format(DAY);
            startTimestamp = day.atTime(LocalTime.parse(o.optString("time", "12:00"))).atZone(d.zone).toEpochSecond();
            JSONArray score = o.optJSONArray("score");
            result = score == null ? null : new int[]{score.optInt(0), score.optInt(1)};
            boolean soccer = !"basketball".equals(league.sport);
            long played = now - startTimestamp; // seconds since kick-off
            state = result == null || played < 0 ? PRE : played < (soccer ? SOCCER_LENGTH : BASKETBALL_LENGTH) * 60L ? IN : POST;
            int reached = IN.equals(state) ? MatchStory.minuteOrQuarter(soccer, played) : 0;
            int remaining = 720 - (int) (played % 1800) * 2 / 5; // of a basketball quarter, in seconds
            clock = !IN.equals(state) ? "" : soccer ? reached + "'" : String.format("Q%d %d:%02d", reached, remaining / 60, remaining % 60);
            homeScore = PRE.equals(state) ? null : POST.equals(state) ? result[0] : MatchStory.scoreAt(id, soccer, 0, result[0], reached, played);
            awayScore = PRE.equals(state) ? null : POST.equals(state) ? result[1] : MatchStory.scoreAt(id, soccer, 1, result[1], reached, played);
            JSONArray odds = o.optJSONArray("odds");
            for (int i = 0; odds != null && i < odds.length(); i++) {
                JSONObject b = odds.optJSONObject(i);
                JSONArray h2h = b.optJSONArray("h2h"), sp = b.optJSONArray("spreads"), tot = b.optJSONArray("totals");
                Odds od = new Odds(d.bookmaker(b.optString("book")));
                Market m = new Market("h2h", new Outcome(home.name, h2h.optInt(0), null), new Outcome(away.name, h2h.optInt(1), null));
                if (h2h.length() > 2) m.outcomes.add(new Outcome("Draw", h2h.optInt(2), null));
                od.markets.add(m);
                od.markets.add(new Market("spreads", new Outcome(home.name, sp.optInt(1), sp.optDouble(0)),
                        new Outcome(away.name, sp.optInt(2), -sp.optDouble(0))));
                od.markets.add(new Market("totals", new Outcome("Over", tot.optInt(1), tot.optDouble(0)),
                        new Outcome("Under", tot.optInt(2), tot.optDouble(0))));
                this.odds.add(od);
            }
            JSONObject ai = o.optJSONObject("ai");
            prediction = ai == null ? null : ai.optString("text");
            predictionMarket = ai == null ? null : ai.optString("market");
            predictionPick = ai == null ? null : ai.optString("pick");
        }

        public boolean involves(long teamId) { return home.id == teamId || away.id == teamId; }

        /** The same match, whichever moment it was computed at. */
        @Override public boolean equals(Object o) { return o instanceof Match && ((Match) o).id == id; }
        @Override public int hashCode() { return Long.hashCode(id); }

        /** The AI's pick as an outcome of the first bookmaker's market, or null. */
        public Outcome predictionOutcome() {
            if (prediction == null || odds.isEmpty()) return null;
            Market m = odds.get(0).market(predictionMarket);
            int i = "away".equals(predictionPick) || "under".equals(predictionPick) ? 1 : "draw".equals(predictionPick) ? 2 : 0;
            return m == null || i >= m.outcomes.size() ? null : m.outcomes.get(i);
        }

        /** Whether the AI's pick won: null unless the match is over and has a pick. A push counts as a miss. */
        public Boolean predictionHit() {
            Outcome pick = predictionOutcome();
            if (pick == null || !POST.equals(state)) return null;
            int h = homeScore, a = awayScore;
            switch (predictionPick) {
                case "home": return "h2h".equals(predictionMarket) ? h > a : h + pick.point > a;
                case "away": return "h2h".equals(predictionMarket) ? a > h : a + pick.point > h;
                case "draw": return h == a;
                case "over": return h + a > pick.point;
                default: return h + a < pick.point;
            }
        }
    }

    /** Minutes from kick-off to the final whistle, breaks included. */
    static final int SOCCER_LENGTH = 105, BASKETBALL_LENGTH = 120;

    public final ZoneId zone;
    /** The clock that match states are computed from (a test may set another). */
    public volatile Clock clock = Clock.systemDefaultZone();
    public final LocalDate today;
    public final String giftMallTitle, giftMallLink;
    private final Map<String, League> leagues = new LinkedHashMap<>();
    private final Map<Long, Team> teams = new LinkedHashMap<>();
    private final Map<String, Bookmaker> bookmakers = new LinkedHashMap<>();
    private final JSONArray matchData;
    private List<Match> matches;
    private long builtAt = Long.MIN_VALUE;

    /** Loads sports.json from the classpath with today's date in the default time zone. */
    public static SportsData load() throws IOException {
        try (InputStream in = SportsData.class.getResourceAsStream("sports.json")) {
            if (in == null) throw new IOException("stubs/server/sports.json is not on the classpath");
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return new SportsData(new JSONObject(text), ZoneId.systemDefault(), LocalDate.now(ZoneId.systemDefault()));
        } catch (JSONException e) {
            throw new IOException("bad sports.json: " + e.getMessage(), e);
        }
    }

    public SportsData(JSONObject root, ZoneId zone, LocalDate today) throws JSONException {
        this.zone = zone;
        this.today = today;
        JSONObject gift = root.getJSONObject("operator").getJSONObject("gift_mall");
        giftMallTitle = gift.getString("title");
        giftMallLink = gift.getString("link");
        JSONArray a = root.getJSONArray("bookmakers");
        for (int i = 0; i < a.length(); i++) {
            Bookmaker b = new Bookmaker(a.getJSONObject(i));
            bookmakers.put(b.key, b);
        }
        a = root.getJSONArray("leagues");
        for (int i = 0; i < a.length(); i++) {
            League l = new League(a.getJSONObject(i));
            leagues.put(l.slug, l);
            JSONArray t = a.getJSONObject(i).getJSONArray("teams");
            for (int j = 0; j < t.length(); j++) {
                Team team = new Team(t.getJSONObject(j), l);
                l.teams.add(team);
                teams.put(team.id, team);
            }
        }
        matchData = root.getJSONArray("matches");
    }

    /** The matches by kick-off time, as they stand now on the clock. */
    private synchronized List<Match> current() {
        long now = clock.instant().getEpochSecond();
        if (now != builtAt) {
            List<Match> r = new ArrayList<>();
            for (int i = 0; i < matchData.length(); i++) r.add(new Match(matchData.optJSONObject(i), this, now));
            r.sort(Comparator.comparingLong((Match m) -> m.startTimestamp).thenComparingLong(m -> m.id));
            matches = r;
            builtAt = now;
        }
        return matches;
    }

    public List<League> leagues() { return new ArrayList<>(leagues.values()); }
    public League league(String slug) { return leagues.get(slug); }
    public List<Team> teams() { return new ArrayList<>(teams.values()); }
    public Team team(long id) { return teams.get(id); }
    public List<Bookmaker> bookmakers() { return new ArrayList<>(bookmakers.values()); }
    public Bookmaker bookmaker(String key) { return bookmakers.get(key); }

    /** All matches by kick-off time. */
    public List<Match> matches() { return Collections.unmodifiableList(current()); }
    public Match match(long id) {
        List<Match> r = filter(m -> m.id == id);
        return r.isEmpty() ? null : r.get(0);
    }
    /** Matches on a yyyyMMdd day, by kick-off time. */
    public List<Match> matchesOn(String date) { return filter(m -> m.date.equals(date)); }
    public List<Match> matchesOfLeague(String slug) { return filter(m -> m.league.slug.equals(slug)); }
    public List<Match> matchesOfTeam(long teamId) { return filter(m -> m.involves(teamId)); }
    /** Matches that pass the test, by kick-off time. */
    public List<Match> filter(Predicate<Match> test) {
        List<Match> r = new ArrayList<>();
        for (Match m : current()) if (test.test(m)) r.add(m);
        return r;
    }
    /** The yyyyMMdd days that have matches, in order. */
    public List<String> dates() {
        TreeSet<String> s = new TreeSet<>();
        for (Match m : current()) s.add(m.date);
        return new ArrayList<>(s);
    }
    public String todayDate() { return today.format(DAY); }
}
