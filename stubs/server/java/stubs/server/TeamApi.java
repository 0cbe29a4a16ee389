/*
 * Stand-in for the app's backend server (which can't be had here): a team's schedule, team stats
 * and player stats, computed from the data set.
 * GET /api/team/schedule/{id}: data {teamLogo, teamName, form, schedule: [{month, rows: [{date
 * (int yyyyMMdd), eventId, day, week, atOrVs, rivalTeamName, rivalTeamLogo, summary}]}]}.
 * GET /api/team/stats/{id}[?league=slug]: the team's results in one of its leagues (its own league
 * unless another of its matches' leagues is asked for), each ranked among that league's teams;
 * data {leagues: [{league, leagueAbbr}], league, leagueTeamNum, stats: [{head, rows: [{statsName,
 * statsDisplayValue, statsDisplayRank, statsRank}]}]}.
 * GET /api/team/player_stats/{id}[?league=slug]: the player lines of the team's box scores in its
 * finished matches of one of its leagues (as for team stats), one section per stat, the players by
 * value (soccer season totals, basketball per game); data {stats: [{head, rows: [{playerName,
 * playerPosition, statsDisplayValue}]}]}.
 */
package stubs.server;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.ToDoubleFunction;

import com.sun.net.httpserver.HttpExchange;
import org.json.JSONArray;
import org.json.JSONObject;

final class TeamApi {
    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.US),
            DAY = DateTimeFormatter.ofPattern("d", Locale.US), WEEK = DateTimeFormatter.ofPattern("EEE", Locale.US),
            TIME = DateTimeFormatter.ofPattern("HH:mm", Locale.US);
    void schedule(HttpExchange ex, String rest) throws Exception {
        SportsData data = State.of(ex).sports;
        SportsData.Team team = team(ex, data, rest);
        if (team == null) return;
        JSONArray months = new JSONArray();
        String month = null;
        JSONArray rows = null;
        StringBuilder form = new StringBuilder();
        for (SportsData.Match m : data.matchesOfTeam(team.id)) {
            LocalDate day = LocalDate.parse(m.date, SportsData.DAY);
            if (!day.format(MONTH).equals(month)) {
                month = day.format(MONTH);
                rows = new JSONArray();
                months.put(Http.obj("month", month, "rows", rows));
            }
            boolean home = m.home == team;
            SportsData.Team rival = home ? m.away : m.home;
            String summary;
            if (SportsData.PRE.equals(m.state)) {
                summary = TIME.format(Instant.ofEpochSecond(m.startTimestamp).atZone(data.zone));
            } else {
                int own = home ? m.homeScore : m.awayScore, other = home ? m.awayScore : m.homeScore;
                summary = own + "-" + other;
                if (SportsData.POST.equals(m.state)) {
                    String result = own > other ? "W" : own < other ? "L" : "D";
                    if (!"D".equals(result)) summary = result + summary; // the app splits off W and L; a draw shows its score
                    form.append(result);
                } else {
                    summary += " " + m.clock;
                }
            }
            rows.put(Http.obj("date", Integer.parseInt(m.date), "eventId", String.valueOf(m.id), "day", day.format(DAY),
                    "week", day.format(WEEK), "atOrVs", home ? "vs" : "@", "rivalTeamName", rival.name,
                    "rivalTeamLogo", rival.logo, "summary", summary));
        }
        String last = form.substring(Math.max(0, form.length() - 5));
        Http.ok(ex, Http.obj("teamLogo", team.logo, "teamName", team.name, "form", String.join(" ", last.split("")),
                "schedule", months));
    }

    void stats(HttpExchange ex, String rest) throws Exception {
        SportsData data = State.of(ex).sports;
        SportsData.Team team = team(ex, data, rest);
        if (team == null) return;
        LinkedHashSet<SportsData.League> leagues = new LinkedHashSet<>();
        leagues.add(team.league);
        for (SportsData.Match m : data.matchesOfTeam(team.id)) leagues.add(m.league);
        SportsData.League league = data.league(Http.query(ex).getOrDefault("league", ""));
        if (!leagues.contains(league)) league = team.league;
        JSONArray leagueList = new JSONArray();
        for (SportsData.League l : leagues) leagueList.put(Http.obj("league", l.slug, "leagueAbbr", LeagueApi.abbr(l)));

        Map<Long, LeagueApi.Record> records = LeagueApi.records(data, league, 0, 1);
        String unit = "soccer".equals(league.sport) ? "Goals" : "Points";
        JSONArray results = new JSONArray(), scoring = new JSONArray();
        results.put(stat(records, team, "Wins", r -> r.won, "%.0f"));
        results.put(stat(records, team, "Win %", r -> 100 * r.pct(), "%.0f%%"));
        scoring.put(stat(records, team, unit + " per game", r -> r.played == 0 ? 0 : (double) r.scored / r.played, "%.1f"));
        scoring.put(stat(records, team, unit + " allowed per game", r -> r.played == 0 ? 0 : -(double) r.conceded / r.played, "%.1f"));
        Http.ok(ex, Http.obj("leagues", leagueList, "league", league.slug, "leagueTeamNum", records.size(),
                "stats", new JSONArray().put(Http.obj("head", "Results", "rows", results))
                        .put(Http.obj("head", "Scoring", "rows", scoring))));
    }

    /** One stat row; higher values rank first (a negative value is shown without its sign). */
    private static JSONObject stat(Map<Long, LeagueApi.Record> records, SportsData.Team team, String name,
            ToDoubleFunction<LeagueApi.Record> value, String format) throws Exception {
        double own = value.applyAsDouble(records.get(team.id));
        int rank = 1;
        for (LeagueApi.Record r : records.values()) if (value.applyAsDouble(r) > own) rank++;
        return Http.obj("statsName", name, "statsDisplayValue", String.format(Locale.US, format, Math.abs(own)),
                "statsDisplayRank", ordinal(rank), "statsRank", rank);
    }

    void playerStats(HttpExchange ex, String rest) throws Exception {
        SportsData data = State.of(ex).sports;
        SportsData.Team team = team(ex, data, rest);
        if (team == null) return;
        SportsData.League asked = data.league(Http.query(ex).getOrDefault("league", ""));
        SportsData.League league = data.filter(m -> m.involves(team.id) && m.league == asked).isEmpty() ? team.league : asked;
        boolean soccer = !"basketball".equals(league.sport);
        String[] heads = soccer ? new String[]{"Goals", "Assists"} : new String[]{"Points", "Rebounds"};
        // per player of the team's box score lines in its finished matches of the league: position, games, totals
        Map<String, Object[]> players = new LinkedHashMap<>();
        for (SportsData.Match m : data.matchesOfTeam(team.id)) {
            if (m.league != league || !SportsData.POST.equals(m.state)) continue;
            MatchStory story = new MatchStory(m);
            for (MatchStory.Line l : m.home == team ? story.homeLines : story.awayLines) {
                Object[] p = players.computeIfAbsent(l.name, n -> new Object[]{position(m.home == team ? story.homeSquad : story.awaySquad, n, soccer), new int[3]});
                int[] totals = (int[]) p[1];
                totals[0]++;
                totals[1] += soccer ? l.goals : l.points;
                totals[2] += soccer ? l.assists : l.rebounds;
            }
        }
        JSONArray sections = new JSONArray();
        for (int s = 1; s <= 2 && !players.isEmpty(); s++) {
            final int i = s;
            List<Map.Entry<String, Object[]>> rows = new ArrayList<>(players.entrySet());
            ToDoubleFunction<Map.Entry<String, Object[]>> value = e -> {
                int[] t = (int[]) e.getValue()[1];
                return soccer ? t[i] : (double) t[i] / t[0]; // soccer: season totals, basketball: per game
            };
            rows.sort((a, b) -> Double.compare(value.applyAsDouble(b), value.applyAsDouble(a)));
            JSONArray section = new JSONArray();
            for (Map.Entry<String, Object[]> e : rows) {
                section.put(Http.obj("playerName", e.getKey(), "playerPosition", e.getValue()[0],
                        "statsDisplayValue", String.format(Locale.US, soccer ? "%.0f" : "%.1f", value.applyAsDouble(e))));
            }
            sections.put(Http.obj("head", heads[s - 1], "rows", section));
        }
        Http.ok(ex, Http.obj("stats", sections));
    }

    /** A player's position: by formation row (soccer) or starting slot (basketball); "SUB" off the bench. */
    private static String position(MatchStory.Squad squad, String name, boolean soccer) {
        for (int i = 0; i < squad.starters.size(); i++) {
            if (!squad.starters.get(i)[0].equals(name)) continue;
            if (!soccer) return new String[]{"G", "G", "F", "F", "C"}[Math.min(i, 4)];
            List<List<Integer>> rows = squad.rows();
            for (int r = 0; r < rows.size(); r++) {
                if (rows.get(r).contains(i + 1)) return r == 0 ? "GK" : r == 1 ? "DF" : r == rows.size() - 1 ? "FW" : "MF";
            }
        }
        return "SUB";
    }

    /** The team of the path, or null after answering code 1. */
    private static SportsData.Team team(HttpExchange ex, SportsData data, String id) throws IOException {
        SportsData.Team team = null;
        try {
            team = data.team(Long.parseLong(id));
        } catch (NumberFormatException ignored) {
            // not a team id
        }
        if (team == null) Http.fail(ex, 1, "No such team");
        return team;
    }

    private static String ordinal(int n) {
        String suffix = n % 100 / 10 == 1 ? "th" : n % 10 == 1 ? "st" : n % 10 == 2 ? "nd" : n % 10 == 3 ? "rd" : "th";
        return n + suffix;
    }
}
