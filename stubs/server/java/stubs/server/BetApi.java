/*
 * Stand-in for the app's backend server (which can't be had here): bets with the app's own points
 * and the wallet's bills. GET /api/bet/{eventId} (the market heads, the recommended options and
 * each team's best odds from the data set), POST /api/bet_system (places a bet: checks the session,
 * the stake against the balance and the option against the match's odds, debits the wallet,
 * records the bet and its bill), GET /api/bets/my?page=&status=, GET /api/bet_stats/my,
 * GET /api/bet/info/{orderId}, GET /api/wallet_bills/group_by_month/my?page=.
 * A bet is settled from its match's result once the match is over, at once on a finished match
 * (win: the payout at the odds the user was shown is credited with a bill; a push gives the stake
 * back). The first bet of a day rewards points. Prices are American in the data set; a request
 * whose BrideVan-Oddsformat header is "decimal" gets and sends decimal odds.
 */
package stubs.server;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class BetApi {
    static final int MIN_STAKE = 10, PAGE_SIZE = 20, DAILY_REWARD = 10;
    static final String[] MARKETS = {"h2h", "spreads", "totals"};
    static final String[] MARKET_NAMES = {"Moneyline", "Spread", "Total"};
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("MMM d, HH:mm", Locale.US);
    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.US);

    /** One placed bet; price is American, as in the data set; odds are the decimal odds the user was shown. */
    static final class Bet {
        String orderId, market, name, status = "accepted", result = "";
        long eventId, placedAt;
        double point, odds;
        int price, amount, followAi, winnings;
    }

    static final class Bill {
        int amount, betWin;
        String description;
        long time; // epoch seconds
    }

    /** A user's bets and bills, oldest first. */
    static final class Wallet {
        final List<Bet> bets = new ArrayList<>();
        final List<Bill> bills = new ArrayList<>();
        String rewardDay = "";
    }

    private final State state;
    private final Map<Long, Wallet> wallets = new HashMap<>();
    private int nextOrder = 1;

    BetApi(State state) {
        this.state = state;
    }

    /**
     * The user's wallet, with the bets on matches that have ended settled; a new one starts with the
     * sign-up balance as its first bill. Call holding the State's lock.
     */
    Wallet wallet(State.User u) {
        Wallet wallet = wallets.computeIfAbsent(u.id, id -> {
            Wallet w = new Wallet();
            bill(w, State.STARTING_BALANCE, 0, "Welcome bonus");
            return w;
        });
        for (Bet bet : wallet.bets) if ("accepted".equals(bet.status)) settle(u, wallet, bet, state.sports.match(bet.eventId));
        return wallet;
    }

    private static void bill(Wallet w, int amount, int betWin, String description) {
        Bill b = new Bill();
        b.amount = amount;
        b.betWin = betWin;
        b.description = description;
        b.time = Instant.now().getEpochSecond();
        w.bills.add(b);
    }

    /** {eventId}: data {heads, predictionOdds, teamBestOdds}. */
    void odds(HttpExchange ex, String rest) throws Exception {
        SportsData.Match m = match(rest);
        if (m == null) {
            Http.fail(ex, 1, "Match not found");
            return;
        }
        boolean decimal = decimal(ex);
        JSONArray heads = new JSONArray(), recommended = new JSONArray(), teams = new JSONArray();
        if (!m.odds.isEmpty()) {
            for (int i = 0; i < MARKETS.length; i++) {
                heads.put(Http.obj("code", MARKETS[i], "displayName", MARKET_NAMES[i], "hasPoint", i == 0 ? 0 : 1));
                recommended.put(option(m, MARKETS[i], recommendedName(m, MARKETS[i]), decimal));
            }
            teams.put(teamRow(m, m.home, 0, decimal));
            teams.put(teamRow(m, m.away, 1, decimal));
            SportsData.Outcome draw = best(m, "h2h", "Draw");
            if (draw != null) {
                teams.put(Http.obj("teamId", "", "teamLogo", "", "teamName", "Draw",
                        "odds", new JSONArray().put(option(m, "h2h", "Draw", decimal))));
            }
        }
        Http.ok(ex, Http.obj("heads", heads, "predictionOdds", recommended, "teamBestOdds", teams));
    }

    /** A team's row of the grid: its h2h and spread outcomes, and Over (home) or Under (away). */
    private JSONObject teamRow(SportsData.Match m, SportsData.Team t, int side, boolean decimal) throws JSONException {
        JSONArray odds = new JSONArray()
                .put(option(m, "h2h", t.name, decimal))
                .put(option(m, "spreads", t.name, decimal))
                .put(option(m, "totals", side == 0 ? "Over" : "Under", decimal));
        return Http.obj("teamId", String.valueOf(t.id), "teamLogo", t.logo, "teamName", t.name, "odds", odds);
    }

    /** The AI's pick in its market; in the other markets the favourite by the best odds. */
    private String recommendedName(SportsData.Match m, String market) {
        SportsData.Outcome pick = m.predictionOutcome();
        if (pick != null && market.equals(m.predictionMarket)) return pick.name;
        SportsData.Outcome fav = null;
        for (SportsData.Outcome o : m.odds.get(0).market(market).outcomes) {
            SportsData.Outcome b = best(m, market, o.name);
            if (fav == null || b.price < fav.price) fav = b;
        }
        return fav.name;
    }

    /** The best-priced outcome of that name over the bookmakers, or null. */
    static SportsData.Outcome best(SportsData.Match m, String market, String name) {
        SportsData.Outcome best = null;
        for (SportsData.Odds odds : m.odds) {
            SportsData.Market mk = odds.market(market);
            if (mk == null) continue;
            for (SportsData.Outcome o : mk.outcomes) if (o.name.equals(name) && (best == null || o.price > best.price)) best = o;
        }
        return best;
    }

    /** The best-priced outcome as the sheet reads an option, with its bookmaker. */
    private JSONObject option(SportsData.Match m, String market, String name, boolean decimal) throws JSONException {
        SportsData.Outcome best = best(m, market, name);
        SportsData.Odds book = null;
        for (SportsData.Odds odds : m.odds) if (odds.market(market) != null && odds.market(market).outcomes.contains(best)) book = odds;
        double point = best.point == null ? 0 : best.point;
        String caption = caption(market, name, point);
        Integer won = result(m, market, name, point);
        return Http.obj("bookMarkerKey", book.bookmaker.key, "bookMarkerLogo", book.bookmaker.logo,
                "displayPoint", "h2h".equals(market) ? "" : ("totals".equals(market) ? name.charAt(0) + " " : "")
                        + caption.substring(caption.lastIndexOf(' ') + 1),
                "displayPoint2", marketName(market) + ": " + caption, "marketKey", market, "name", name,
                "isWin", won != null && won > 0 ? 1 : 0, "price", price(best.price, decimal), "point", point);
    }

    /** {eventId, betType, oddsOutcomeName, oddsOutcomePoint, oddsOutcomePrice, betAmount, isFollowAI}: data {orderId, rewardPointNum}. */
    void place(HttpExchange ex, String rest) throws Exception {
        State.User u = Session.require(ex);
        if (u == null) return;
        JSONObject b = Http.body(ex);
        SportsData.Match m = state.sports.match(b.optLong("eventId"));
        if (m == null) {
            Http.fail(ex, 1, "Match not found");
            return;
        }
        String market = b.optString("betType"), name = b.optString("oddsOutcomeName");
        double point = b.optDouble("oddsOutcomePoint", 0), price = b.optDouble("oddsOutcomePrice", 0);
        int amount = b.optInt("betAmount");
        boolean decimal = decimal(ex);
        Integer american = null;
        for (SportsData.Odds odds : m.odds) {
            SportsData.Market mk = odds.market(market);
            for (int i = 0; mk != null && i < mk.outcomes.size(); i++) {
                SportsData.Outcome o = mk.outcomes.get(i);
                if (o.name.equals(name) && (o.point == null ? 0 : o.point) == point && Math.abs(price(o.price, decimal) - price) < 0.005) {
                    american = o.price;
                }
            }
        }
        int reward = 0;
        String orderId;
        synchronized (state) {
            Wallet w = wallet(u);
            if (amount < MIN_STAKE) {
                Http.fail(ex, 1, "The minimum bet is " + MIN_STAKE + " points");
                return;
            }
            if (amount > u.balance) {
                Http.fail(ex, 1, "Insufficient balance");
                return;
            }
            if (american == null) {
                Http.fail(ex, 1, "The odds have changed, please try again");
                return;
            }
            Bet bet = new Bet();
            bet.orderId = orderId = state.sports.todayDate() + String.format("%05d", nextOrder++);
            bet.eventId = m.id;
            bet.market = market;
            bet.name = name;
            bet.point = point;
            bet.price = american;
            bet.amount = amount;
            bet.followAi = b.optInt("isFollowAI");
            bet.placedAt = Instant.now().getEpochSecond();
            bet.odds = decimal ? price : decimalOdds(american);
            bet.winnings = payout(amount, bet.odds);
            w.bets.add(bet);
            u.balance -= amount;
            bill(w, -amount, 0, "Bet: " + m.home.name + " vs " + m.away.name);
            String today = state.sports.todayDate();
            if (!today.equals(w.rewardDay)) {
                w.rewardDay = today;
                reward = DAILY_REWARD;
                u.balance += reward;
                bill(w, reward, 0, "Reward for today's first bet");
            }
            settle(u, w, bet, m);
        }
        Http.ok(ex, Http.obj("orderId", orderId, "rewardPointNum", reward));
    }

    /** Settles a bet on a finished match: a win credits the payout, a push the stake. Call holding the State's lock. */
    private static void settle(State.User u, Wallet w, Bet bet, SportsData.Match m) {
        Integer r = result(m, bet.market, bet.name, bet.point);
        if (r == null) return;
        bet.status = "settled";
        bet.result = r > 0 ? "win" : r < 0 ? "lose" : "push";
        bet.winnings = r > 0 ? payout(bet.amount, bet.odds) : r < 0 ? 0 : bet.amount;
        if (bet.winnings > 0) {
            u.balance += bet.winnings;
            bill(w, bet.winnings, r > 0 ? 1 : 0, (r > 0 ? "Bet won: " : "Bet refunded: ") + m.home.name + " vs " + m.away.name);
        }
    }

    /** 1 won, -1 lost, 0 push; null while the match is not over. */
    static Integer result(SportsData.Match m, String market, String name, double point) {
        if (!SportsData.POST.equals(m.state)) return null;
        int h = m.homeScore, a = m.awayScore;
        double margin;
        if ("totals".equals(market)) margin = "Over".equals(name) ? h + a - point : point - h - a;
        else if ("Draw".equals(name)) return h == a ? 1 : -1;
        else margin = (name.equals(m.home.name) ? h - a : a - h) + point;
        if ("h2h".equals(market)) return margin > 0 ? 1 : -1;
        return (int) Math.signum(margin);
    }

    /** The stake times the decimal odds, rounded down. */
    static int payout(int amount, double odds) {
        return (int) Math.floor(amount * odds + 1e-9);
    }

    static double decimalOdds(int american) {
        return american > 0 ? 1 + american / 100.0 : 1 + 100.0 / -american;
    }

    static double price(int american, boolean decimal) {
        return decimal ? Math.round(decimalOdds(american) * 100) / 100.0 : american;
    }

    private static boolean decimal(HttpExchange ex) {
        return "decimal".equals(ex.getRequestHeaders().getFirst("BrideVan-Oddsformat"));
    }

    private static String marketName(String market) {
        for (int i = 0; i < MARKETS.length; i++) if (MARKETS[i].equals(market)) return MARKET_NAMES[i];
        return market;
    }

    /** "Lakeside Comets", "Lakeside Comets -1.5", "Over 214.5". */
    private static String caption(String market, String name, double point) {
        if ("h2h".equals(market)) return name;
        String p = point == Math.rint(point) ? String.valueOf((long) point) : String.valueOf(point);
        return name + " " + ("totals".equals(market) || point <= 0 ? p : "+" + p);
    }

    private SportsData.Match match(String id) {
        try {
            return state.sports.match(Long.parseLong(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private String time(long epochSeconds, DateTimeFormatter f) {
        return f.format(Instant.ofEpochSecond(epochSeconds).atZone(state.sports.zone));
    }

    /** The bet as the app's bet list and bet detail read it. */
    private JSONObject json(Bet bet, boolean decimal) throws JSONException {
        SportsData.Match m = state.sports.match(bet.eventId);
        String result = "win".equals(bet.result) ? "Win" : "lose".equals(bet.result) ? "Lose" : "push".equals(bet.result) ? "Push" : "Pending";
        return Http.obj("orderId", bet.orderId, "eventId", m.id, "eventName", m.home.name + " vs " + m.away.name,
                "eventStartDate", time(m.startTimestamp, TIME), "eventStartTimestamp", m.startTimestamp, "eventState", m.state,
                "displayBetType", marketName(bet.market), "displayBetTeam", caption(bet.market, bet.name, bet.point),
                "displayBetResult", result, "betStatus", bet.status, "betResult", bet.result,
                "createTime", time(bet.placedAt, TIME), "acceptTime", time(bet.placedAt, TIME),
                "myBet", bet.amount, "oddsPrice", price(bet.price, decimal), "winnings", bet.winnings,
                "isWin", "win".equals(bet.result) ? 1 : 0, "isFollowAI", bet.followAi, "isCreator", 1, "homeFirst", 1,
                "homeTeamName", m.home.name, "homeTeamLogo", m.home.logo, "homeTeamScore", m.homeScore == null ? 0 : m.homeScore,
                "awayTeamName", m.away.name, "awayTeamLogo", m.away.logo, "awayTeamScore", m.awayScore == null ? 0 : m.awayScore,
                "opponentBet", 0, "opponentUserId", 0, "opponentUserName", "", "opponentUserIcon", "");
    }

    /** ?page=&status= ("" all, "accepted", "settled"): newest first, PAGE_SIZE a page; data null past the end. */
    void myBets(HttpExchange ex, String rest) throws Exception {
        State.User u = Session.require(ex);
        if (u == null) return;
        Map<String, String> q = Http.query(ex);
        String status = q.getOrDefault("status", "");
        int page = Math.max(1, Http.intParam(q, "page", 1));
        JSONArray data = new JSONArray();
        synchronized (state) {
            List<Bet> bets = wallet(u).bets;
            int skip = (page - 1) * PAGE_SIZE;
            for (int i = bets.size() - 1; i >= 0 && data.length() < PAGE_SIZE; i--) {
                Bet bet = bets.get(i);
                if (!status.isEmpty() && !status.equals(bet.status) || skip-- > 0) continue;
                data.put(json(bet, decimal(ex)));
            }
        }
        Http.ok(ex, data.length() == 0 ? JSONObject.NULL : data);
    }

    /** data {winNum, lossNum, winRate ("50%"), winPoint (net points of the settled bets, "+35")}. */
    void stats(HttpExchange ex, String rest) throws Exception {
        State.User u = Session.require(ex);
        if (u == null) return;
        int wins = 0, losses = 0, net = 0;
        synchronized (state) {
            for (Bet bet : wallet(u).bets) {
                if (!"settled".equals(bet.status)) continue;
                if ("win".equals(bet.result)) wins++;
                if ("lose".equals(bet.result)) losses++;
                net += bet.winnings - bet.amount;
            }
        }
        int rate = wins + losses == 0 ? 0 : Math.round(wins * 100f / (wins + losses));
        Http.ok(ex, Http.obj("winNum", wins, "lossNum", losses, "winRate", rate + "%", "winPoint", (net > 0 ? "+" : "") + net));
    }

    /** {orderId}: one of the user's bets. */
    void info(HttpExchange ex, String rest) throws Exception {
        State.User u = Session.require(ex);
        if (u == null) return;
        synchronized (state) {
            for (Bet bet : wallet(u).bets) {
                if (bet.orderId.equals(rest)) {
                    Http.ok(ex, json(bet, decimal(ex)));
                    return;
                }
            }
        }
        Http.fail(ex, 1, "Bet not found");
    }

    /** ?page=: data [{month, bills: [{amount, isBetWin, description, displayTime}]}], newest first, PAGE_SIZE bills a page. */
    void bills(HttpExchange ex, String rest) throws Exception {
        State.User u = Session.require(ex);
        if (u == null) return;
        int page = Math.max(1, Http.intParam(Http.query(ex), "page", 1));
        JSONArray data = new JSONArray();
        synchronized (state) {
            List<Bill> bills = wallet(u).bills;
            JSONObject month = null;
            for (int i = bills.size() - 1 - (page - 1) * PAGE_SIZE, n = 0; i >= 0 && n < PAGE_SIZE; i--, n++) {
                Bill b = bills.get(i);
                String name = time(b.time, MONTH);
                if (month == null || !name.equals(month.getString("month"))) {
                    month = Http.obj("month", name, "bills", new JSONArray());
                    data.put(month);
                }
                month.getJSONArray("bills").put(Http.obj("amount", b.amount, "isBetWin", b.betWin,
                        "description", b.description, "displayTime", time(b.time, TIME)));
            }
        }
        Http.ok(ex, data);
    }
}
