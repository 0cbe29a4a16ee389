/*
 * Stand-in for the app's backend server (which can't be had here): its in-memory state, i.e. the
 * sports data set, the registered users and the open sessions. Lost when the server stops.
 */
package stubs.server;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import com.sun.net.httpserver.HttpExchange;

public final class State {
    public static final int STARTING_BALANCE = 1000;

    /** A user. The password is kept as the digest the app sends. Change fields while holding the State's lock. */
    public static final class User {
        public final long id;
        public final String email, password;
        public String name, icon = "";
        public int balance = STARTING_BALANCE;
        /** What the user follows, as "type:id" (type league, team or event). */
        public final java.util.Set<String> follows = java.util.concurrent.ConcurrentHashMap.newKeySet();
        User(long id, String email, String password) {
            this.id = id; this.email = email; this.password = password;
            name = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
        }
    }

    public final SportsData sports;
    private final Map<String, User> usersByEmail = new LinkedHashMap<>();
    private final Map<String, Long> sessions = new HashMap<>(); // token -> user id
    private long nextUserId = 1001;

    public State(SportsData sports) { this.sports = sports; }

    /** The State of the server that received the exchange. */
    public static State of(HttpExchange ex) {
        return (State) ex.getHttpContext().getAttributes().get(State.class.getName());
    }

    private static String key(String email) { return email.trim().toLowerCase(Locale.ROOT); }

    /** Creates a user, or returns null when the email is taken. */
    public synchronized User addUser(String email, String password) {
        if (usersByEmail.containsKey(key(email))) return null;
        User u = new User(nextUserId++, email.trim(), password);
        usersByEmail.put(key(email), u);
        return u;
    }

    public synchronized User userByEmail(String email) { return usersByEmail.get(key(email)); }

    public synchronized User user(long id) {
        for (User u : usersByEmail.values()) if (u.id == id) return u;
        return null;
    }

    /** The user whose email and password match, or null. */
    public synchronized User checkLogin(String email, String password) {
        User u = usersByEmail.get(key(email));
        return u != null && u.password.equals(password) ? u : null;
    }

    /** Opens a session for the user and returns its token. */
    public synchronized String openSession(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u.id);
        return token;
    }

    public synchronized User userOfToken(String token) {
        Long id = token == null ? null : sessions.get(token);
        return id == null ? null : user(id);
    }

    public synchronized void closeSession(String token) { sessions.remove(token); }
}
