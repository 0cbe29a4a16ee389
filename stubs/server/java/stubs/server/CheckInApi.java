/*
 * Stand-in for the app's backend server (which can't be had here): the daily check-in, per user
 * and day. POST /api/check_in adds the day's points to the wallet and answers data {pointNum};
 * GET /api/check_in/record answers data {consecutiveDaysNum, isTodayCheckIn (0 or 1), pointNums
 * (the points of days one to seven)}. A streak runs seven days and then starts again at day one,
 * as does a streak with a missed day.
 */
package stubs.server;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import org.json.JSONArray;

final class CheckInApi {
    static final int[] POINTS = {10, 10, 20, 20, 30, 30, 50};

    private final State state;
    private final Map<Long, LocalDate> lastDay = new HashMap<>();
    private final Map<Long, Integer> streak = new HashMap<>();

    CheckInApi(State state) {
        this.state = state;
    }

    private LocalDate today() {
        return LocalDate.now(state.sports.zone);
    }

    /** The days of the user's streak that still count today. */
    private int current(long userId) {
        LocalDate last = lastDay.get(userId);
        int days = streak.getOrDefault(userId, 0);
        if (today().equals(last)) return days;
        return today().minusDays(1).equals(last) && days < POINTS.length ? days : 0;
    }

    void checkIn(HttpExchange ex, String rest) throws Exception {
        State.User u = Session.require(ex);
        if (u == null) return;
        int points;
        synchronized (this) {
            if (today().equals(lastDay.get(u.id))) {
                Http.fail(ex, 1, "Already checked in today");
                return;
            }
            int days = current(u.id) + 1;
            points = POINTS[days - 1];
            streak.put(u.id, days);
            lastDay.put(u.id, today());
        }
        synchronized (state) {
            u.balance += points;
        }
        Http.ok(ex, Http.obj("pointNum", points));
    }

    /** Without a session: no days yet, so that the grid shows before a login. */
    void record(HttpExchange ex, String rest) throws Exception {
        State.User u = Session.userOf(ex);
        int days = 0;
        boolean today = false;
        synchronized (this) {
            if (u != null) {
                days = current(u.id);
                today = today().equals(lastDay.get(u.id));
            }
        }
        Http.ok(ex, Http.obj("consecutiveDaysNum", days, "isTodayCheckIn", today ? 1 : 0, "pointNums", new JSONArray(POINTS)));
    }
}
