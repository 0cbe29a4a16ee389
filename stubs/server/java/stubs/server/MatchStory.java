/*
 * Stand-in for the app's backend server (which can't be had here): what happened in a match, derived
 * from the data set's result and the squads (squads.json). Goals, cards and substitutions of a soccer
 * match and the points of a basketball match are spread over the periods from the match id, so each
 * match always tells the same story; a live match has only the part of it up to its clock.
 */
package stubs.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class MatchStory {
    static final int GOAL = 70, RED = 93, YELLOW = 94, SUB = 76;

    /** A team's squad: starters in formation-place order (soccer) and the bench. */
    static final class Squad {
        final String formation;
        final List<String[]> starters = new ArrayList<>(), bench = new ArrayList<>(); // {name, jersey}
        Squad(JSONObject o) {
            formation = o.optString("formation", "");
            read(o.optJSONArray("starters"), starters);
            read(o.optJSONArray("bench"), bench);
        }
        private static void read(JSONArray a, List<String[]> into) {
            for (int i = 0; a != null && i < a.length(); i++) {
                JSONArray p = a.optJSONArray(i);
                into.add(new String[]{p.optString(0), String.valueOf(p.optInt(1))});
            }
        }
        /** The formation's rows of places, goalkeeper first: "4-3-3" gives [[1],[2..5],[6..8],[9..11]]. */
        List<List<Integer>> rows() {
            List<List<Integer>> rows = new ArrayList<>();
            rows.add(List.of(1));
            int place = 2;
            for (String n : formation.split("-")) {
                List<Integer> row = new ArrayList<>();
                for (int i = 0; i < Integer.parseInt(n.trim()); i++) row.add(place++);
                rows.add(row);
            }
            return rows;
        }
    }

    /** One thing that happened: a goal, a card or a substitution (player in, other = player out). */
    static final class Event {
        final int minute, type;
        final boolean home;
        final String player, other;
        int homeScore, awayScore;
        Event(int minute, int type, boolean home, String player, String other) {
            this.minute = minute; this.type = type; this.home = home; this.player = player; this.other = other;
        }
        String clock() { return minute + "'"; }
    }

    /** A player's numbers in a match. */
    static final class Line {
        final String name, jersey;
        int goals, assists, shots, yellow, red, points, rebounds, steals, minutes;
        String subbedInBy; // soccer: who replaced this starter
        Line(String[] p) { name = p[0]; jersey = p[1]; }
    }

    private static Map<Long, Squad> squads;

    final SportsData.Match m;
    final boolean soccer;
    final Squad homeSquad, awaySquad;
    /** The minute (soccer) or quarter (basketball) reached: the whole match when over, 0 before it. */
    final int reached;
    final List<Event> events = new ArrayList<>();
    /** Points per period, [home, away][period]; soccer has two halves, basketball four quarters. */
    final int[][] periods;
    final List<Line> homeLines = new ArrayList<>(), awayLines = new ArrayList<>();

    MatchStory(SportsData.Match m) {
        this.m = m;
        soccer = !"basketball".equals(m.league.sport);
        homeSquad = squad(m.home.id);
        awaySquad = squad(m.away.id);
        reached = reached(m, soccer);
        periods = new int[2][soccer ? 2 : 4];
        for (String[] p : homeSquad.starters) homeLines.add(new Line(p));
        for (String[] p : awaySquad.starters) awayLines.add(new Line(p));
        if (SportsData.PRE.equals(m.state)) return;
        if (soccer) soccerStory(); else basketballStory();
    }

    boolean started() { return !SportsData.PRE.equals(m.state); }

    static Squad squad(long teamId) {
        synchronized (MatchStory.class) {
            if (squads == null) squads = load();
        }
        Squad s = squads.get(teamId);
        return s != null ? s : new Squad(new JSONObject());
    }

    private static Map<Long, Squad> load() {
        Map<Long, Squad> r = new HashMap<>();
        try (InputStream in = MatchStory.class.getResourceAsStream("squads.json")) {
            JSONObject teams = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("teams");
            for (java.util.Iterator<String> ids = teams.keys(); ids.hasNext(); ) {
                String id = ids.next();
                r.put(Long.parseLong(id), new Squad(teams.getJSONObject(id)));
            }
        } catch (IOException | JSONException | RuntimeException e) {
            throw new IllegalStateException("bad squads.json: " + e.getMessage(), e);
        }
        return r;
    }

    private static int reached(SportsData.Match m, boolean soccer) {
        if (SportsData.POST.equals(m.state)) return soccer ? 90 : 4;
        if (SportsData.PRE.equals(m.state)) return 0;
        Matcher d = Pattern.compile("(\\d+)").matcher(m.clock);
        int n = d.find() ? Integer.parseInt(d.group(1)) : 1;
        return soccer ? Math.max(1, Math.min(90, n)) : Math.max(1, Math.min(4, n));
    }

    /** The minute of play (soccer: 45 through half-time) or the quarter (basketball) that many seconds after kick-off. */
    static int minuteOrQuarter(boolean soccer, long played) {
        int minutes = (int) (played / 60);
        return soccer ? (minutes < 45 ? minutes + 1 : minutes < 60 ? 45 : Math.min(90, minutes - 14)) : Math.min(4, minutes / 30 + 1);
    }

    /** A side's score in play: the goals of its result up to the minute, or its points so far in the quarter. */
    static int scoreAt(long id, boolean soccer, int side, int result, int reached, long played) {
        int score = 0;
        if (soccer) {
            for (int g = 0; g < result; g++) if (goalMinute(id, side, g) <= reached) score++;
            return score;
        }
        int[] q = quarters(id, side, result);
        for (int i = 0; i < reached - 1; i++) score += q[i];
        return score + (int) (q[reached - 1] * (played % 1800) / 1800);
    }

    /** The minute of a side's g-th goal of the match's result. */
    static int goalMinute(long id, int side, int g) {
        return 1 + pick(id, side * 10 + g, 90);
    }

    /** A side's points of the match's result per quarter. */
    static int[] quarters(long id, int side, int total) {
        int[] q = new int[4];
        int left = total;
        for (int i = 0; i < 4; i++) {
            int share = i == 3 ? left : total / 4 + pick(id, 700 + side * 4 + i, 9) - 4;
            q[i] = Math.max(0, Math.min(left, share));
            left -= q[i];
        }
        return q;
    }

    int pick(int salt, int n) {
        return pick(m.id, salt, n);
    }

    /** A number from 0 to n-1 that depends only on the match and the salt. */
    static int pick(long id, int salt, int n) {
        long z = id * 0x9E3779B97F4A7C15L + salt * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return (int) Math.floorMod(z ^ (z >>> 31), (long) n);
    }

    private void soccerStory() {
        for (int side = 0; side < 2; side++) {
            boolean home = side == 0;
            List<String[]> xi = home ? homeSquad.starters : awaySquad.starters;
            for (int g = 0; g < m.result[side] && xi.size() >= 11; g++) {
                int minute = goalMinute(m.id, side, g);
                if (minute > reached) continue;
                String scorer = xi.get(6 + pick(100 + side * 10 + g, 5))[0];
                String assist = xi.get(4 + pick(200 + side * 10 + g, 7))[0];
                events.add(new Event(minute, GOAL, home, scorer, assist.equals(scorer) || pick(300 + g, 3) == 0 ? "" : assist));
            }
            int card = 15 + pick(400 + side, 76);
            if (card <= reached && xi.size() >= 11) {
                events.add(new Event(card, YELLOW, home, xi.get(2 + pick(500 + side, 7))[0], ""));
            }
            List<String[]> bench = home ? homeSquad.bench : awaySquad.bench;
            if (reached >= 60 + 3 * side && !bench.isEmpty() && xi.size() >= 11) {
                events.add(new Event(60 + 3 * side, SUB, home, bench.get(0)[0], xi.get(1)[0]));
            }
        }
        events.sort(Comparator.comparingInt((Event e) -> e.minute).thenComparing(e -> e.home ? 0 : 1));
        int h = 0, a = 0;
        for (Event e : events) {
            if (e.type == GOAL) {
                if (e.home) h++; else a++;
                periods[e.home ? 0 : 1][e.minute <= 45 ? 0 : 1]++;
            }
            e.homeScore = h;
            e.awayScore = a;
            List<Line> lines = e.home ? homeLines : awayLines;
            for (Line l : lines) {
                if (l.name.equals(e.player)) {
                    if (e.type == GOAL) l.goals++;
                    if (e.type == YELLOW) l.yellow++;
                    if (e.type == RED) l.red++;
                }
                if (e.type == GOAL && l.name.equals(e.other)) l.assists++;
                if (e.type == SUB && l.name.equals(e.other)) l.subbedInBy = e.player;
            }
            if (e.type == SUB) {
                Line in = new Line(new String[]{e.player, jerseyOf(e.home ? homeSquad : awaySquad, e.player)});
                in.minutes = reached - e.minute;
                lines.add(in);
            }
        }
        for (int side = 0; side < 2; side++) {
            List<Line> lines = side == 0 ? homeLines : awayLines;
            for (int i = 0; i < lines.size(); i++) {
                Line l = lines.get(i);
                if (l.minutes == 0) l.minutes = l.subbedInBy != null ? 60 + 3 * side : reached;
                l.shots = l.goals + (i >= 6 && i < 11 ? pick(600 + side * 20 + i, 3) : 0);
            }
        }
    }

    private static String jerseyOf(Squad s, String name) {
        for (String[] p : s.bench) if (p[0].equals(name)) return p[1];
        return "";
    }

    private void basketballStory() {
        for (int side = 0; side < 2; side++) {
            int total = side == 0 ? m.homeScore : m.awayScore;
            int[] q = periods[side], whole = quarters(m.id, side, m.result[side]);
            int left = total;
            for (int i = 0; i < reached - 1; i++) left -= q[i] = whole[i];
            q[reached - 1] = left;
            List<Line> lines = side == 0 ? homeLines : awayLines;
            List<String[]> bench = side == 0 ? homeSquad.bench : awaySquad.bench;
            for (String[] p : bench) lines.add(new Line(p));
            int[] weights = {26, 20, 16, 12, 9, 8, 5, 4};
            int given = 0;
            for (int i = 0; i < lines.size(); i++) {
                Line l = lines.get(i);
                l.points = total * weights[Math.min(i, weights.length - 1)] / 100;
                given += l.points;
                l.rebounds = 2 + pick(800 + side * 10 + i, 9);
                l.assists = 1 + pick(900 + side * 10 + i, 7);
                l.steals = pick(1000 + side * 10 + i, 3);
                l.minutes = (i < 5 ? 30 : 14) * reached / 4 + pick(1100 + side * 10 + i, 6);
            }
            if (!lines.isEmpty()) lines.get(0).points += total - given;
        }
    }

    /** The best player of a side: most goals (then assists) or most points. */
    Line leader(boolean home) {
        List<Line> lines = home ? homeLines : awayLines;
        Line best = null;
        for (Line l : lines) {
            int score = soccer ? l.goals * 100 + l.assists * 10 + l.shots : l.points;
            int bestScore = best == null ? -1 : soccer ? best.goals * 100 + best.assists * 10 + best.shots : best.points;
            if (score > bestScore) best = l;
        }
        return best;
    }

    static String athleteLogo(SportsData.Team t, String jersey) {
        return "https://example.com/logos/athletes/" + t.id + "-" + jersey + ".png";
    }

    /** Whether the AI's pick is winning at the current score of a live match (null without a pick). */
    static Boolean pickAhead(SportsData.Match m) {
        SportsData.Outcome pick = m.predictionOutcome();
        if (pick == null || m.homeScore == null || m.awayScore == null) return null;
        int h = m.homeScore, a = m.awayScore;
        double point = pick.point == null ? 0 : pick.point;
        switch (m.predictionPick) {
            case "home": return "h2h".equals(m.predictionMarket) ? h > a : h + point > a;
            case "away": return "h2h".equals(m.predictionMarket) ? a > h : a + point > h;
            case "draw": return h == a;
            case "over": return h + a > point;
            default: return h + a < point;
        }
    }
}
