/*
 * Stand-in for the app's backend server (which can't be had here): a league's schedule and table,
 * computed from the data set's matches.
 * GET /api/league/schedule/{slug}?page=N: page 0 holds the first PAGE matches from today on,
 * page -k the PAGE after those, page k > 0 the PAGE before those of page k-1 (so page 1 ends
 * yesterday); data {leagueAbbr, leagueIcon, schedule: [{day, isToday, rows: [match]}]}.
 * GET /api/league/table/{slug}[/{year}[/{type}]]: the standings of the finished matches of a
 * season (calendar year), type 1 all, 2 home, 3 away matches; data {heads, seasons, currentSeason*,
 * leagueAbbr, leagueIcon, groups: [{groupName, rows: [{teamAbbr, teamIcon, teamUqId, values}]}],
 * positionDescriptions}.
 */
package stubs.server;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import com.sun.net.httpserver.HttpExchange;
import org.json.JSONArray;
import org.json.JSONObject;

final class LeagueApi {
    /** Matches a page: a full page gives the app more than the 8 rows after which it asks for later pages. */
    static final int PAGE = 8;
    static final String[] TYPES = {"Total", "Home", "Away"};
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("EEE, MMM d", Locale.US);

    /** A team's results: played, won, drawn, lost, scored, conceded. */
    static final class Record {
        final SportsData.Team team;
        int played, won, drawn, lost, scored, conceded;
        Record(SportsData.Team team) { this.team = team; }
        void add(int own, int other) {
            played++; scored += own; conceded += other;
            if (own > other) won++; else if (own < other) lost++; else drawn++;
        }
        int points() { return won * 3 + drawn; }
        double pct() { return played == 0 ? 0 : (double) won / played; }
    }

    void schedule(HttpExchange ex, String rest) throws Exception {
        SportsData data = State.of(ex).sports;
        SportsData.League league = data.league(rest);
        if (league == null) {
            Http.fail(ex, 1, "No such league");
            return;
        }
        int page = Http.intParam(Http.query(ex), "page", 0);
        String today = data.todayDate();
        List<SportsData.Match> ahead = data.filter(m -> m.league == league && m.date.compareTo(today) >= 0);
        List<SportsData.Match> before = data.filter(m -> m.league == league && m.date.compareTo(today) < 0);
        List<SportsData.Match> rows = page <= 0 ? slice(ahead, -page * PAGE, (1 - page) * PAGE)
                : slice(before, before.size() - page * PAGE, before.size() - (page - 1) * PAGE);
        JSONArray days = new JSONArray();
        String date = null;
        JSONArray dayRows = null;
        for (SportsData.Match m : rows) {
            if (!m.date.equals(date)) {
                date = m.date;
                dayRows = new JSONArray();
                days.put(Http.obj("day", LocalDate.parse(date, SportsData.DAY).format(DAY),
                        "isToday", date.equals(today) ? 1 : 0, "rows", dayRows));
            }
            dayRows.put(SportsJson.match(data, m));
        }
        Http.ok(ex, Http.obj("leagueAbbr", abbr(league), "leagueIcon", league.logo, "schedule", days));
    }

    void table(HttpExchange ex, String rest) throws Exception {
        SportsData data = State.of(ex).sports;
        String[] parts = rest.split("/");
        SportsData.League league = data.league(parts[0]);
        if (league == null) {
            Http.fail(ex, 1, "No such league");
            return;
        }
        TreeSet<Integer> years = new TreeSet<>(Comparator.reverseOrder());
        for (SportsData.Match m : data.matchesOfLeague(league.slug)) years.add(year(m));
        if (years.isEmpty()) years.add(data.today.getYear());
        int year, type;
        try {
            year = parts.length > 1 ? Integer.parseInt(parts[1]) : years.first();
            type = parts.length > 2 ? Integer.parseInt(parts[2]) : 1;
        } catch (NumberFormatException e) {
            year = type = -1;
        }
        if (!years.contains(year) || type < 1 || type > TYPES.length) {
            Http.fail(ex, 1, "No such season");
            return;
        }
        boolean soccer = "soccer".equals(league.sport);
        List<Record> table = new ArrayList<>(records(data, league, year, type).values());
        table.sort(soccer
                ? Comparator.comparingInt((Record r) -> -r.points()).thenComparingInt(r -> r.conceded - r.scored)
                        .thenComparingInt(r -> -r.scored).thenComparing(r -> r.team.name)
                : Comparator.comparingDouble((Record r) -> -r.pct()).thenComparingInt(r -> -r.won).thenComparing(r -> r.team.name));
        JSONArray rows = new JSONArray();
        int finished = 0;
        for (Record r : table) {
            finished += r.played;
            JSONArray values = soccer
                    ? new JSONArray().put("" + r.played).put("" + r.won).put("" + r.drawn).put("" + r.lost)
                            .put((r.scored > r.conceded ? "+" : "") + (r.scored - r.conceded)).put("" + r.points())
                    : new JSONArray().put("" + r.played).put("" + r.won).put("" + r.lost)
                            .put(String.format(Locale.US, "%.3f", r.pct()).replaceFirst("^0", ""));
            rows.put(Http.obj("teamAbbr", r.team.abbreviation, "teamIcon", r.team.logo,
                    "teamUqId", String.valueOf(r.team.id), "values", values));
        }
        JSONArray seasons = new JSONArray();
        for (int y : years) {
            JSONArray types = new JSONArray();
            for (int t = 1; t <= TYPES.length; t++) types.put(Http.obj("typeName", TYPES[t - 1], "type", t));
            seasons.put(Http.obj("yearAbbr", String.valueOf(y), "year", y, "types", types));
        }
        Http.ok(ex, Http.obj("heads", soccer ? new JSONArray().put("P").put("W").put("D").put("L").put("GD").put("PTS")
                        : new JSONArray().put("P").put("W").put("L").put("PCT"),
                "seasons", seasons, "currentSeasonAbbr", String.valueOf(year), "currentSeasonYear", year,
                "currentSeasonTypeName", TYPES[type - 1], "currentSeasonType", type,
                "leagueAbbr", abbr(league), "leagueIcon", league.logo,
                "groups", new JSONArray().put(Http.obj("groupName", league.name, "rows", rows)),
                "positionDescriptions", new JSONArray()
                        .put(soccer ? "P played, W won, D drawn, L lost, GD goal difference, PTS points (3 a win, 1 a draw)"
                                : "P played, W won, L lost, PCT share of games won")
                        .put("From " + finished / 2 + " finished matches")));
    }

    /** The records of the league's teams over its finished matches of a year (0: any), type as in the table. */
    static Map<Long, Record> records(SportsData data, SportsData.League league, int year, int type) {
        Map<Long, Record> r = new LinkedHashMap<>();
        for (SportsData.Team t : teamsOf(data, league)) r.put(t.id, new Record(t));
        for (SportsData.Match m : data.matchesOfLeague(league.slug)) {
            if (!SportsData.POST.equals(m.state) || (year != 0 && year(m) != year)) continue;
            if (type != 3) r.get(m.home.id).add(m.homeScore, m.awayScore);
            if (type != 2) r.get(m.away.id).add(m.awayScore, m.homeScore);
        }
        return r;
    }

    /** The league's teams; for a league without teams of its own (a cup), the teams of its matches. */
    static List<SportsData.Team> teamsOf(SportsData data, SportsData.League league) {
        LinkedHashSet<SportsData.Team> teams = new LinkedHashSet<>(league.teams);
        for (SportsData.Match m : data.matchesOfLeague(league.slug)) {
            teams.add(m.home);
            teams.add(m.away);
        }
        return new ArrayList<>(teams);
    }

    /** The initials of the league's name, e.g. "PD" for "Premier Division". */
    static String abbr(SportsData.League league) {
        StringBuilder s = new StringBuilder();
        for (String word : league.name.split(" ")) if (!word.isEmpty()) s.append(Character.toUpperCase(word.charAt(0)));
        return s.toString();
    }

    private static int year(SportsData.Match m) {
        return Integer.parseInt(m.date.substring(0, 4));
    }

    private static <T> List<T> slice(List<T> list, int from, int to) {
        from = Math.max(0, from);
        to = Math.min(list.size(), to);
        return from < to ? list.subList(from, to) : new ArrayList<>();
    }
}
