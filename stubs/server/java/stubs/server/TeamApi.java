/*
 * Stand-in for the app's backend server (which can't be had here): a team's schedule, team stats
 * and player stats, computed from the data set (players from players.json).
 * GET /api/team/schedule/{id}: data {teamLogo, teamName, form, schedule: [{month, rows: [{date
 * (int yyyyMMdd), eventId, day, week, atOrVs, rivalTeamName, rivalTeamLogo, summary}]}]}.
 * GET /api/team/stats/{id}[?league=slug]: the team's results in one of its leagues (its own league
 * unless another of its matches' leagues is asked for), each ranked among that league's teams;
 * data {leagues: [{league, leagueAbbr}], league, leagueTeamNum, stats: [{head, rows: [{statsName,
 * statsDisplayValue, statsDisplayRank, statsRank}]}]}.
 * GET /api/team/player_stats/{id}: one section per stat, the team's players by value; data
 * {stats: [{head, rows: [{playerName, playerPosition, statsDisplayValue}]}]}.
 */
package stubs.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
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
    private final JSONObject players;

    TeamApi() throws IOException {
        try (InputStream in = TeamApi.class.getResourceAsStream("players.json")) {
            players = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("teams");
        } catch (org.json.JSONException e) {
            throw new IOException("bad players.json: " + e.getMessage(), e);
        }
    }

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
                    summary = result + summary;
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
        JSONArray list = players.optJSONArray(String.valueOf(team.id));
        List<JSONObject> squad = new ArrayList<>();
        for (int i = 0; list != null && i < list.length(); i++) squad.add(list.getJSONObject(i));
        JSONArray sections = new JSONArray();
        // each player's "stats" is [[name, value], ...] in the same order
        for (int s = 0; !squad.isEmpty() && s < squad.get(0).getJSONArray("stats").length(); s++) {
            final int i = s;
            squad.sort((a, b) -> Double.compare(b.optJSONArray("stats").optJSONArray(i).optDouble(1),
                    a.optJSONArray("stats").optJSONArray(i).optDouble(1)));
            JSONArray rows = new JSONArray();
            for (JSONObject p : squad) {
                rows.put(Http.obj("playerName", p.getString("name"), "playerPosition", p.getString("position"),
                        "statsDisplayValue", p.getJSONArray("stats").getJSONArray(i).get(1).toString()));
            }
            sections.put(Http.obj("head", squad.get(0).getJSONArray("stats").getJSONArray(i).getString(0), "rows", rows));
        }
        Http.ok(ex, Http.obj("stats", sections));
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
