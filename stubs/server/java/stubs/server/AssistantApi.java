/*
 * Stand-in for the app's backend server (which can't be had here): the assistant's chats, kept per
 * user in memory. A chat is tied to a relation (team, league or event) or to none; its messages
 * have ids that grow over the whole server. An assistant message is unread until mark_read names
 * it or a later message, or until it has been streamed whole to the user who asked. Replies are
 * composed by AssistantReplies (the language model can't be had) and streamed in small packets,
 * each holding whole markers and whole characters.
 *   GET    /api/assistant/chat_list?page=N        data [{chatId, chatName, chatDesc, chatIcon, lastMsgTime, unReadCount, relationType, relationId}], 20 a page
 *   DELETE /api/assistant/chat/{chatId}
 *   GET    /api/assistant/chat_info?relation_type=&relation_id=    data {chatId ("" before the first message), chatName}
 *   GET    /api/assistant/chat_msg_list/{chatId or 0}?relation_type=&relation_id=&lastest_msg_id=
 *          data {userInfo {senderId: {avatar}}, messages [{id, role, content, timestamp (s), sendUserId}] oldest first, 10 a page}
 *   POST   /api/assistant/mark_read {chat_id, last_msg_id}
 *   POST   /api/assistant/welcome {relation_type, relation_id}          streamed, not kept
 *   POST   /api/assistant/chat {message, chat_id?, relation_type?, relation_id?, action?}   streamed, kept
 *   GET    /api/recommend_leagues_teams/default   data {leagues [{league, leagueName, leagueLogo, isFavorite}], teams [{uqTeamId, teamName, teamRecordSummary, teamLogo, isFavorite}]}
 *   GET    /api/event/simple/{id}                 data {homeTeamName, awayTeamName, homeTeamLogo, awayTeamLogo, startTimestamp (s)}
 *   GET    /news/{matchId}                        the recap page a news card links to (HTML)
 * Streamed answers carry the chat id in BrideVan-Chat-Id and the assistant's sender id in
 * BrideVan-SendUserId; without a session they answer HTTP 401 and no body.
 */
package stubs.server;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import org.json.JSONArray;
import org.json.JSONObject;

final class AssistantApi {
    static final int CHAT_PAGE = 20, MESSAGE_PAGE = 10;
    /** Pauses before the first streamed packet and between packets, as a model's tokens would come. */
    static final long FIRST_PACKET_MS = 150, PACKET_PAUSE_MS = 10;

    static final class Message {
        final long id, timestamp;
        final boolean fromUser;
        final String content;
        Message(long id, boolean fromUser, String content) {
            this.id = id; this.fromUser = fromUser; this.content = content;
            timestamp = System.currentTimeMillis() / 1000;
        }
    }

    static final class Chat {
        final long id;
        final AssistantReplies.Subject subject;
        final List<Message> messages = new ArrayList<>();
        long readUpTo;
        Chat(long id, AssistantReplies.Subject subject) { this.id = id; this.subject = subject; }
        long lastTime() { return messages.isEmpty() ? 0 : messages.get(messages.size() - 1).timestamp; }
        int unread() {
            int n = 0;
            for (Message m : messages) if (!m.fromUser && m.id > readUpTo) n++;
            return n;
        }
    }

    private final State state;
    private final AssistantReplies replies;
    private final Map<Long, List<Chat>> chats = new HashMap<>(); // user id -> chats
    private long nextChatId = 1, nextMessageId = 1;

    AssistantApi(State state, String baseUrl) {
        this.state = state;
        replies = new AssistantReplies(state.sports, baseUrl);
    }

    private synchronized List<Chat> chatsOf(State.User u) {
        return chats.computeIfAbsent(u.id, k -> new ArrayList<>());
    }

    private synchronized Chat chat(State.User u, String chatId) {
        for (Chat c : chatsOf(u)) if (String.valueOf(c.id).equals(chatId)) return c;
        return null;
    }

    private synchronized Chat chatOf(State.User u, AssistantReplies.Subject s) {
        for (Chat c : chatsOf(u)) if (c.subject.sameAs(s)) return c;
        return null;
    }

    /** The relation of a request, or null for none; an unknown relation is null as well. */
    private AssistantReplies.Subject relation(String type, String id) {
        return type == null || type.isEmpty() || id == null || id.isEmpty() ? null : replies.subject(type, id);
    }

    void chatList(HttpExchange ex, String rest) throws Exception {
        State.User u = Session.require(ex);
        if (u == null) return;
        int page = Math.max(1, Http.intParam(Http.query(ex), "page", 1));
        JSONArray data = new JSONArray();
        synchronized (this) {
            List<Chat> list = new ArrayList<>(chatsOf(u));
            list.sort((a, b) -> a.lastTime() != b.lastTime() ? Long.compare(b.lastTime(), a.lastTime()) : Long.compare(b.id, a.id));
            for (int i = (page - 1) * CHAT_PAGE; i < Math.min(list.size(), page * CHAT_PAGE); i++) {
                Chat c = list.get(i);
                Message last = c.messages.isEmpty() ? null : c.messages.get(c.messages.size() - 1);
                data.put(Http.obj("chatId", String.valueOf(c.id), "chatName", c.subject.name, "chatIcon", c.subject.logo,
                        "chatDesc", last == null ? "" : AssistantReplies.preview(last.content),
                        "lastMsgTime", last == null ? "" : shortTime(last.timestamp),
                        "unReadCount", c.unread(), "relationType", c.subject.type, "relationId", c.subject.id));
            }
        }
        Http.ok(ex, data);
    }

    /** "HH:mm" today, "MMM d" before. */
    private String shortTime(long seconds) {
        ZonedDateTime t = Instant.ofEpochSecond(seconds).atZone(state.sports.zone);
        return DateTimeFormatter.ofPattern(t.toLocalDate().equals(LocalDate.now(state.sports.zone)) ? "HH:mm" : "MMM d", Locale.US).format(t);
    }

    void deleteChat(HttpExchange ex, String rest) throws Exception {
        State.User u = Session.require(ex);
        if (u == null) return;
        synchronized (this) {
            Chat c = chat(u, rest);
            if (c == null) {
                Http.fail(ex, 1, "No such chat");
                return;
            }
            chatsOf(u).remove(c);
        }
        Http.ok(ex, JSONObject.NULL);
    }

    void chatInfo(HttpExchange ex, String rest) throws Exception {
        State.User u = Session.require(ex);
        if (u == null) return;
        Map<String, String> q = Http.query(ex);
        AssistantReplies.Subject s = relation(q.get("relation_type"), q.get("relation_id"));
        if (s == null) {
            Http.fail(ex, 1, "Unknown relation");
            return;
        }
        Chat c = chatOf(u, s);
        Http.ok(ex, Http.obj("chatId", c == null ? "" : String.valueOf(c.id), "chatName", s.name));
    }

    void messages(HttpExchange ex, String rest) throws Exception {
        State.User u = Session.require(ex);
        if (u == null) return;
        Map<String, String> q = Http.query(ex);
        AssistantReplies.Subject s = relation(q.get("relation_type"), q.get("relation_id"));
        long before = Http.intParam(q, "lastest_msg_id", 0);
        if (s == null && "0".equals(rest)) s = replies.subject("", "");
        Chat c = "0".equals(rest) ? chatOf(u, s) : chat(u, rest);
        if (s == null) s = c == null ? replies.subject("", "") : c.subject;
        JSONArray list = new JSONArray();
        synchronized (this) {
            List<Message> older = new ArrayList<>();
            if (c != null) for (Message m : c.messages) if (before <= 0 || m.id < before) older.add(m);
            for (Message m : older.subList(Math.max(0, older.size() - MESSAGE_PAGE), older.size())) {
                list.put(Http.obj("id", m.id, "role", m.fromUser ? "user" : "assistant", "content", m.content,
                        "timestamp", m.timestamp, "sendUserId", m.fromUser ? String.valueOf(u.id) : s.senderId()));
            }
        }
        JSONObject users = Http.obj(String.valueOf(u.id), Http.obj("avatar", u.icon), s.senderId(), Http.obj("avatar", s.logo));
        Http.ok(ex, Http.obj("userInfo", users, "messages", list));
    }

    void markRead(HttpExchange ex, String rest) throws Exception {
        State.User u = Session.require(ex);
        if (u == null) return;
        JSONObject b = Http.body(ex);
        long last = b.optLong("last_msg_id");
        synchronized (this) {
            Chat c = chat(u, b.optString("chat_id"));
            for (Chat other : chatsOf(u)) for (Message m : other.messages) if (c == null && m.id == last) c = other;
            if (c == null) {
                Http.fail(ex, 1, "No such chat");
                return;
            }
            c.readUpTo = Math.max(c.readUpTo, last);
        }
        Http.ok(ex, JSONObject.NULL);
    }

    void welcome(HttpExchange ex, String rest) throws Exception {
        State.User u = Session.userOf(ex);
        if (u == null) {
            Http.fail(ex, 401, 401, "Please log in first");
            return;
        }
        JSONObject b = Http.body(ex);
        AssistantReplies.Subject s = relation(b.optString("relation_type"), b.optString("relation_id"));
        if (s == null) s = replies.subject("", "");
        Chat c = chatOf(u, s);
        stream(ex, c == null ? "" : String.valueOf(c.id), s, replies.welcome(s));
    }

    void chat(HttpExchange ex, String rest) throws Exception {
        State.User u = Session.userOf(ex);
        if (u == null) {
            Http.fail(ex, 401, 401, "Please log in first");
            return;
        }
        JSONObject b = Http.body(ex);
        String text = b.optString("message").trim();
        if (text.isEmpty()) {
            Http.fail(ex, 400, 400, "message is required");
            return;
        }
        AssistantReplies.Subject s = relation(b.optString("relation_type"), b.optString("relation_id"));
        Chat c;
        synchronized (this) {
            if (s == null) s = replies.subject("", "");
            c = chat(u, b.optString("chat_id"));
            if (c == null) c = chatOf(u, s);
            if (c == null) {
                c = new Chat(nextChatId++, s);
                chatsOf(u).add(c);
            }
            Message last = c.messages.isEmpty() ? null : c.messages.get(c.messages.size() - 1);
            // A retry of the message that got no answer does not keep it twice.
            if (!("retry".equals(b.optString("action")) && last != null && last.fromUser && last.content.equals(text))) {
                c.messages.add(new Message(nextMessageId++, true, text));
            }
        }
        AssistantReplies.Reply reply = replies.answer(c.subject, text, u);
        Message answer;
        synchronized (this) {
            answer = new Message(nextMessageId++, false, reply.kept());
            c.messages.add(answer);
        }
        stream(ex, String.valueOf(c.id), c.subject, reply);
        synchronized (this) {
            c.readUpTo = Math.max(c.readUpTo, answer.id); // the user who asked watched it arrive whole
        }
    }

    /** Sends the reply's packets one by one, flushing each (a chunked body). */
    private void stream(HttpExchange ex, String chatId, AssistantReplies.Subject s, AssistantReplies.Reply reply) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.getResponseHeaders().set("BrideVan-Chat-Id", chatId);
        ex.getResponseHeaders().set("BrideVan-SendUserId", s.senderId());
        ex.sendResponseHeaders(200, 0);
        try (OutputStream out = ex.getResponseBody()) {
            long pause = FIRST_PACKET_MS;
            for (String packet : reply.packets()) {
                try {
                    Thread.sleep(pause);
                    pause = PACKET_PAUSE_MS;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
                out.write(packet.getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        }
    }

    void recommend(HttpExchange ex, String rest) throws Exception {
        State.User u = Session.userOf(ex);
        JSONArray leagues = new JSONArray(), teams = new JSONArray();
        for (SportsData.League l : state.sports.leagues()) {
            leagues.put(Http.obj("league", l.slug, "leagueName", l.name, "leagueLogo", l.logo,
                    "isFavorite", u != null && u.follows.contains("league:" + l.slug) ? 1 : 0));
            SportsData.Team best = AssistantReplies.leader(l);
            if (best != null) {
                teams.put(Http.obj("uqTeamId", String.valueOf(best.id), "teamName", best.name, "teamRecordSummary", best.record,
                        "teamLogo", best.logo, "isFavorite", u != null && u.follows.contains("team:" + best.id) ? 1 : 0));
            }
        }
        Http.ok(ex, Http.obj("leagues", leagues, "teams", teams));
    }

    void eventSimple(HttpExchange ex, String rest) throws Exception {
        SportsData.Match m = AssistantReplies.match(state.sports, rest);
        if (m == null) {
            Http.fail(ex, 1, "No such event");
            return;
        }
        Http.ok(ex, Http.obj("homeTeamName", m.home.name, "awayTeamName", m.away.name, "homeTeamLogo", m.home.logo,
                "awayTeamLogo", m.away.logo, "startTimestamp", m.startTimestamp));
    }

    void newsPage(HttpExchange ex, String rest) throws Exception {
        SportsData.Match m = AssistantReplies.match(state.sports, rest);
        if (m == null) {
            Http.fail(ex, 404, 404, "Not found");
            return;
        }
        String headline = AssistantReplies.headline(m);
        byte[] page = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + headline + "</title></head><body><h1>"
                + headline + "</h1><p>" + m.league.name + ", " + shortTime(m.startTimestamp) + ".</p>"
                + (m.prediction == null ? "" : "<p>Before the match the assistant said: " + m.prediction + "</p>")
                + "</body></html>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, page.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(page);
        }
    }
}
