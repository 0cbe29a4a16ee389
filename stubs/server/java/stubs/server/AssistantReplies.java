/*
 * Stand-in for the app's backend server (which can't be had here): a plain composer in place of
 * the assistant's language model. It reads the question for a few kinds of request (schedule,
 * comparison, score, news, prediction, logo, follow) and answers from the data set about the
 * chat's team, league or event (or, in a chat without one, about a team or league the question
 * names, else about today), in the app's stream grammar:
 *   *#text-start#* markdown *#text-end#*, *#img-start#**#cfg-start#*{url,width,height}*#cfg-end#**#img-end#*,
 *   *#card-start#**#cfg-start#*{type, config}*#cfg-end#**#card-end#*, *#prompt-start#* question *#prompt-end#*.
 * Suggested questions (prompts) are streamed but not kept in the history, as the app caches them.
 */
package stubs.server;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AssistantReplies {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MMM d", Locale.US);
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm", Locale.US);
    static final String ASSISTANT_LOGO = "https://example.com/logos/assistant.png";

    /** What a chat is about: a team, a league, an event, or nothing ("" type). */
    static final class Subject {
        final String type, id, name, logo;
        final SportsData.Team team;
        final SportsData.League league;
        final SportsData.Match match; // as it stood when the subject was made: its state now is data.match(id)
        Subject(String type, String id, String name, String logo, SportsData.Team team, SportsData.League league, SportsData.Match match) {
            this.type = type; this.id = id; this.name = name; this.logo = logo;
            this.team = team; this.league = league; this.match = match;
        }
        boolean sameAs(Subject o) { return type.equals(o.type) && id.equals(o.id); }
        String senderId() { return type.isEmpty() ? "assistant" : "assistant-" + type + "-" + id; }
    }

    /** A reply as blocks; kept() is the history content, packets() the stream. */
    static final class Reply {
        private final List<String[]> blocks = new ArrayList<>(); // {kind, body}

        Reply text(String markdown) { blocks.add(new String[]{"text", markdown}); return this; }
        Reply card(String type, JSONObject config) throws JSONException {
            blocks.add(new String[]{"card", Http.obj("type", type, "config", config).toString()});
            return this;
        }
        Reply image(String url) throws JSONException {
            blocks.add(new String[]{"img", Http.obj("url", url, "width", 256, "height", 256).toString()});
            return this;
        }
        Reply prompt(String question) { blocks.add(new String[]{"prompt", question}); return this; }

        String kept() {
            StringBuilder s = new StringBuilder();
            for (String[] b : blocks) {
                if (b[0].equals("text")) s.append("*#text-start#*").append(b[1]).append("*#text-end#*");
                else if (!b[0].equals("prompt")) s.append("*#").append(b[0]).append("-start#**#cfg-start#*").append(b[1])
                        .append("*#cfg-end#**#").append(b[0]).append("-end#*");
            }
            return s.toString();
        }

        /** Markers alone, words of text one by one, config JSON in short pieces that split no character. */
        List<String> packets() {
            List<String> p = new ArrayList<>();
            for (String[] b : blocks) {
                p.add("*#" + b[0] + "-start#*");
                if (b[0].equals("text") || b[0].equals("prompt")) {
                    for (String word : b[1].split("(?<=\\s)")) p.add(word);
                } else {
                    p.add("*#cfg-start#*");
                    for (int i = 0; i < b[1].length(); ) {
                        int end = Math.min(b[1].length(), i + 48);
                        if (end < b[1].length() && Character.isHighSurrogate(b[1].charAt(end - 1))) end--;
                        p.add(b[1].substring(i, end));
                        i = end;
                    }
                    p.add("*#cfg-end#*");
                }
                p.add("*#" + b[0] + "-end#*");
            }
            return p;
        }
    }

    private final SportsData data;
    private final String baseUrl;

    AssistantReplies(SportsData data, String baseUrl) {
        this.data = data;
        this.baseUrl = baseUrl;
    }

    static SportsData.Match match(SportsData data, String id) {
        try {
            return data.match(Long.parseLong(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The team with the most wins of a league (the first number of its record). */
    static SportsData.Team leader(SportsData.League l) {
        return l.teams.stream().max(Comparator.comparingInt(t -> record(t)[0])).orElse(null);
    }

    private static int[] record(SportsData.Team t) {
        String[] parts = t.record.split("-");
        int[] r = new int[3];
        for (int i = 0; i < parts.length && i < 3; i++) {
            try {
                r[i] = Integer.parseInt(parts[i].trim());
            } catch (NumberFormatException ignored) {
                // left 0
            }
        }
        return r;
    }

    /** The subject of a relation, or null when the relation is unknown; "" "" is the chat about nothing. */
    Subject subject(String type, String id) {
        switch (type) {
            case "":
                return new Subject("", "", "AI Assistant", ASSISTANT_LOGO, null, null, null);
            case "team":
                SportsData.Team t;
                try {
                    t = data.team(Long.parseLong(id.trim()));
                } catch (NumberFormatException e) {
                    t = null;
                }
                return t == null ? null : new Subject(type, id, t.name, t.logo, t, t.league, null);
            case "league":
                SportsData.League l = data.league(id);
                return l == null ? null : new Subject(type, id, l.name, l.logo, null, l, null);
            case "event":
                SportsData.Match m = match(data, id);
                return m == null ? null : new Subject(type, id, m.home.name + " vs " + m.away.name, m.league.logo, null, m.league, m);
            default:
                return null;
        }
    }

    /** The plain text of kept content, for the chat list: its first text block, or "[Card]". */
    static String preview(String content) {
        int start = content.indexOf("*#text-start#*"), end = content.indexOf("*#text-end#*");
        String text = start >= 0 && end > start ? content.substring(start + 14, end) : content.contains("*#") ? "[Card]" : content;
        text = text.replaceAll("[*#|`>]", "").replaceAll("\\s+", " ").trim();
        return text.length() > 60 ? text.substring(0, 57) + "..." : text;
    }

    static String headline(SportsData.Match m) {
        if (m.homeScore == null) return m.home.name + " vs " + m.away.name;
        int h = m.homeScore, a = m.awayScore;
        if (h == a) return m.home.name + " and " + m.away.name + " draw " + h + "-" + a;
        SportsData.Team w = h > a ? m.home : m.away, l = h > a ? m.away : m.home;
        return w.name + " beat " + l.name + " " + Math.max(h, a) + "-" + Math.min(h, a);
    }

    Reply welcome(Subject s) {
        Reply r = new Reply();
        if (s.type.isEmpty()) {
            r.text("Hi! I'm your sports assistant. Ask me about a team or a league, or about today's matches.");
        } else {
            r.text("Hi! I'm your assistant for **" + s.name + "**. Ask me about its schedule, scores, news or how the teams compare.");
        }
        return prompts(r, s, "");
    }

    /** The answer to a question in a chat about s. */
    Reply answer(Subject s, String question, State.User u) throws JSONException {
        String q = question.toLowerCase(Locale.ROOT);
        if (s.type.isEmpty()) s = named(q, s);
        Reply r = new Reply();
        String kind = kind(q);
        switch (kind) {
            case "schedule": schedule(r, s); break;
            case "compare": compare(r, s); break;
            case "score": score(r, s); break;
            case "news": news(r, s); break;
            case "predict": predict(r, s); break;
            case "image":
                r.text("Here is the logo of **" + (s.match != null ? s.league.name : s.name) + "**.").image(s.logo);
                break;
            case "follow": follow(r, s, u); break;
            default: summary(r, s);
        }
        return prompts(r, s, kind);
    }

    private static String kind(String q) {
        if (q.matches(".*(predict|pick|odds|who will win|chance|tip).*")) return "predict";
        if (q.matches(".*(schedule|fixture|next|upcoming|when|calendar|games|matches).*")) return "schedule";
        if (q.matches(".*(compar|versus| vs|head to head|stat|better|stronger).*")) return "compare";
        if (q.matches(".*(score|result|live|final).*")) return "score";
        if (q.matches(".*(news|recap|report|headline|story).*")) return "news";
        if (q.matches(".*(logo|photo|picture|image|crest).*")) return "image";
        if (q.matches(".*(follow|subscribe|favou?rite).*")) return "follow";
        return "";
    }

    /** In a chat about nothing, the team or league the question names, if any. */
    private Subject named(String q, Subject none) {
        for (SportsData.Team t : data.teams()) {
            if (q.contains(t.name.toLowerCase(Locale.ROOT)) || q.matches(".*\\b" + t.abbreviation.toLowerCase(Locale.ROOT) + "\\b.*")) {
                return subject("team", String.valueOf(t.id));
            }
        }
        for (SportsData.League l : data.leagues()) {
            if (q.contains(l.name.toLowerCase(Locale.ROOT))) return subject("league", l.slug);
        }
        return none;
    }

    /** The matches a subject is about, by kick-off: a team's, a league's, the two teams' of an event, or today's. */
    private List<SportsData.Match> matches(Subject s) {
        if (s.team != null) return data.matchesOfTeam(s.team.id);
        if (s.match != null) return data.filter(m -> m.involves(s.match.home.id) || m.involves(s.match.away.id));
        if (s.league != null) return data.matchesOfLeague(s.league.slug);
        return data.matchesOn(data.todayDate());
    }

    /** The match to report a score of: the event, else one in play, else the latest finished, else the next. */
    private SportsData.Match current(Subject s) {
        if (s.match != null) return data.match(s.match.id);
        List<SportsData.Match> list = matches(s);
        SportsData.Match pick = null;
        for (SportsData.Match m : list) if (SportsData.IN.equals(m.state)) return m;
        for (SportsData.Match m : list) if (SportsData.POST.equals(m.state)) pick = m;
        if (pick != null) return pick;
        for (SportsData.Match m : list) if (SportsData.PRE.equals(m.state)) return m;
        return null;
    }

    private SportsData.Match next(Subject s) {
        if (s.match != null) return data.match(s.match.id);
        for (SportsData.Match m : matches(s)) if (!SportsData.POST.equals(m.state)) return m;
        return null;
    }

    private String when(SportsData.Match m) {
        return DAY.format(Instant.ofEpochSecond(m.startTimestamp).atZone(data.zone)) + " "
                + TIME.format(Instant.ofEpochSecond(m.startTimestamp).atZone(data.zone));
    }

    private void schedule(Reply r, Subject s) throws JSONException {
        List<SportsData.Match> all = matches(s);
        if (all.isEmpty()) {
            r.text("There are no matches for **" + s.name + "** in the schedule.");
            return;
        }
        int from = 0;
        while (from < all.size() && SportsData.POST.equals(all.get(from).state)) from++;
        from = Math.max(0, Math.min(from - 2, all.size() - 6));
        JSONArray events = new JSONArray();
        for (SportsData.Match m : all.subList(from, Math.min(all.size(), from + 6))) {
            JSONObject o = SportsJson.match(data, m);
            o.put("startDate2", DAY.format(Instant.ofEpochSecond(m.startTimestamp).atZone(data.zone)));
            o.put("startDate", SportsJson.displayState(data, m));
            events.put(o);
        }
        r.text("Here is the schedule of **" + s.name + "**:");
        r.card("match_schedule", Http.obj("title", s.name + " schedule", "desc", events.length() + " of " + all.size() + " matches",
                "events", events));
    }

    private void compare(Reply r, Subject s) throws JSONException {
        SportsData.Team a, b;
        if (s.match != null) {
            a = s.match.home;
            b = s.match.away;
        } else if (s.team != null) {
            SportsData.Match m = next(s) != null ? next(s) : current(s);
            a = s.team;
            b = m == null ? null : m.home == s.team ? m.away : m.home;
        } else if (s.league != null) {
            List<SportsData.Team> teams = new ArrayList<>(s.league.teams);
            teams.sort(Comparator.comparingInt((SportsData.Team t) -> record(t)[0]).reversed());
            a = teams.get(0);
            b = teams.size() > 1 ? teams.get(1) : null;
        } else {
            a = b = null;
        }
        if (a == null || b == null) {
            r.text("Name two teams, or ask in a team's or a match's chat, and I'll compare them.");
            return;
        }
        boolean soccer = "soccer".equals(a.league.sport);
        JSONArray heads = new JSONArray().put("Wins");
        if (soccer) heads.put("Draws");
        heads.put("Losses").put("Avg scored").put("Avg conceded");
        r.text("**" + a.name + "** and **" + b.name + "** by the numbers:");
        r.card("team_comparison", Http.obj("teamComparisonTitle", a.name + " vs " + b.name,
                "teamComparisonDesc", "Season record and results",
                "teamComparison", new JSONArray().put(Http.obj("heads", heads,
                        "scores", new JSONArray().put(stats(a, soccer)).put(stats(b, soccer))))));
    }

    private JSONObject stats(SportsData.Team t, boolean soccer) throws JSONException {
        int[] rec = record(t);
        int played = 0, scored = 0, conceded = 0;
        for (SportsData.Match m : data.matchesOfTeam(t.id)) {
            if (!SportsData.POST.equals(m.state)) continue;
            played++;
            scored += m.home == t ? m.homeScore : m.awayScore;
            conceded += m.home == t ? m.awayScore : m.homeScore;
        }
        JSONArray score = new JSONArray().put(rec[0]);
        if (soccer) score.put(rec[1]).put(rec[2]);
        else score.put(rec[1]);
        score.put(played == 0 ? 0 : Math.round(10.0 * scored / played) / 10.0);
        score.put(played == 0 ? 0 : Math.round(10.0 * conceded / played) / 10.0);
        return Http.obj("teamName", t.name, "teamLogo", t.logo, "score", score);
    }

    private void score(Reply r, Subject s) throws JSONException {
        SportsData.Match m = current(s);
        if (m == null) {
            r.text("I have no match to report for **" + s.name + "**.");
            return;
        }
        if (SportsData.PRE.equals(m.state)) {
            r.text("**" + m.home.name + "** vs **" + m.away.name + "** has not started yet: kick-off " + when(m) + ".");
        } else {
            r.text("**" + m.home.name + " " + m.homeScore + " - " + m.awayScore + " " + m.away.name + "** ("
                    + SportsJson.displayState(data, m) + ")");
        }
        boolean post = SportsData.POST.equals(m.state);
        String leader = m.homeScore == null || m.homeScore.equals(m.awayScore) ? "" : m.homeScore > m.awayScore ? "home" : "away";
        r.card("match_score", Http.obj("id", String.valueOf(m.id), "homeTeamName", m.home.name, "awayTeamName", m.away.name,
                "homeTeamLogo", m.home.logo, "awayTeamLogo", m.away.logo,
                "homeTeamScore", m.homeScore == null ? 0 : m.homeScore, "awayTeamScore", m.awayScore == null ? 0 : m.awayScore,
                "displayState", SportsJson.displayState(data, m),
                "latestGoalOrEndTime", post ? "Full time" : SportsData.IN.equals(m.state) ? m.clock : when(m),
                "latestGoalTeam", post ? "" : leader, "state", m.state));
    }

    private void news(Reply r, Subject s) throws JSONException {
        List<SportsData.Match> done = new ArrayList<>();
        for (SportsData.Match m : matches(s)) if (SportsData.POST.equals(m.state)) done.add(0, m);
        if (s.match != null && done.remove(s.match)) done.add(0, data.match(s.match.id));
        if (done.isEmpty()) {
            r.text("There is no news about **" + s.name + "** yet.");
            return;
        }
        JSONArray strip = new JSONArray(), list = new JSONArray();
        for (int i = 0; i < done.size() && i < 6; i++) {
            SportsData.Match m = done.get(i);
            SportsData.Team winner = m.homeScore >= m.awayScore ? m.home : m.away;
            (i < 3 ? strip : list).put(Http.obj("href", baseUrl + "/news/" + m.id, "image", winner.logo, "headline", headline(m)));
        }
        r.text("The latest about **" + s.name + "**:");
        r.card("news", Http.obj("title", s.name + " news", "news_horizontal_list", strip, "news_vertical_list", list));
    }

    private void predict(Reply r, Subject s) {
        SportsData.Match m = next(s);
        if (m == null || m.prediction == null) {
            r.text("I have no prediction for **" + s.name + "** right now.");
            return;
        }
        StringBuilder t = new StringBuilder("**" + m.home.name + "** vs **" + m.away.name + "**, " + when(m) + ".\n\n" + m.prediction
                + "\n\n| Odds | Home | Away |\n|---|---|---|\n");
        for (SportsData.Odds o : m.odds) {
            SportsData.Market h2h = o.market("h2h");
            if (h2h != null) t.append("| ").append(o.bookmaker.title).append(" | ").append(h2h.outcomes.get(0).price)
                    .append(" | ").append(h2h.outcomes.get(1).price).append(" |\n");
        }
        r.text(t.toString().trim());
    }

    private void follow(Reply r, Subject s, State.User u) throws JSONException {
        if (s.type.isEmpty()) {
            r.text("Ask me in a team's, league's or match's chat and I'll let you follow it.");
            return;
        }
        JSONArray buttons = new JSONArray();
        boolean followed = u.follows.contains(s.type + ":" + s.id);
        if (!followed) {
            buttons.put(Http.obj("text", "Follow", "is_color", 1, "button_type", "follow",
                    "params", Http.obj("item_type", s.type, "item_id", s.id)));
        }
        buttons.put(Http.obj("text", "Scores", "is_color", 0, "button_type", "link", "params", Http.obj("link", "matchcenter://main")));
        r.card("text_with_buttons", Http.obj("text", followed ? "You follow " + s.name + "." : "Follow " + s.name
                + " to find it in your favourites.", "buttons", buttons));
    }

    private void summary(Reply r, Subject s) throws JSONException {
        StringBuilder t = new StringBuilder();
        if (s.match != null) {
            SportsData.Match m = data.match(s.match.id);
            t.append("**").append(s.name).append("**, ").append(m.league.name).append(", ").append(when(m)).append(".\n\n");
            t.append(m.home.name).append(" (").append(m.home.record).append(") host ").append(m.away.name).append(" (")
                    .append(m.away.record).append(").");
            if (!SportsData.PRE.equals(m.state)) t.append(" Score: ").append(m.homeScore).append("-").append(m.awayScore)
                    .append(" (").append(SportsJson.displayState(data, m)).append(").");
        } else if (s.team != null || s.league != null) {
            t.append("**").append(s.name).append("**");
            if (s.team != null) t.append(", ").append(s.team.league.name).append(", record ").append(s.team.record);
            t.append(".");
            SportsData.Match last = null, next = next(s);
            for (SportsData.Match m : matches(s)) if (SportsData.POST.equals(m.state)) last = m;
            if (last != null) t.append("\n\nLast: ").append(headline(last)).append(".");
            if (next != null) t.append("\n\nNext: ").append(next.home.name).append(" vs ").append(next.away.name).append(", ")
                    .append(when(next)).append(".");
        } else {
            List<SportsData.Match> today = matches(s);
            t.append("Today there ").append(today.size() == 1 ? "is 1 match" : "are " + today.size() + " matches").append(".");
            for (SportsData.Match m : today) t.append("\n- ").append(m.home.name).append(" vs ").append(m.away.name).append(" (")
                    .append(SportsJson.displayState(data, m)).append(")");
            r.text(t.toString());
            r.card("text_with_buttons", Http.obj("text", "Find more on the scores page, or collect today's points.",
                    "buttons", new JSONArray()
                            .put(Http.obj("text", "Scores", "is_color", 1, "button_type", "link", "params", Http.obj("link", "matchcenter://main")))
                            .put(Http.obj("text", "Check in", "is_color", 0, "button_type", "link", "params", Http.obj("link", "matchcenter://checkin")))));
            return;
        }
        r.text(t.toString());
    }

    /** Up to three suggested questions, leaving out the kind just answered. */
    private static Reply prompts(Reply r, Subject s, String answered) {
        String[][] all = {{"schedule", "Show the schedule"}, {"score", "What's the score?"}, {"compare", "Compare the teams"},
                {"news", "Any news?"}, {"predict", "Who will win?"}};
        int n = 0;
        for (String[] p : all) {
            if (n == 3 || p[0].equals(answered) || (s.type.isEmpty() && p[0].equals("compare"))) continue;
            r.prompt(p[1]);
            n++;
        }
        return r;
    }
}
