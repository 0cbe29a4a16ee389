/*
 * Stand-in for the app's backend server (which can't be had here): a small HTTP server on
 * 127.0.0.1 with a free port, answering the app's /api/... calls from the shipped data set
 * (sports.json) and in-memory state. Routes are matched by method and longest path prefix.
 */
package stubs.server;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONException;

public final class StandInServer {
    /** Answers one request; rest is the path after the route's prefix, without the leading "/" ("" if none). */
    public interface Handler {
        void handle(HttpExchange ex, String rest) throws Exception;
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final State state;
    private final Map<String, Handler> routes = new HashMap<>();

    private StandInServer(State state) throws IOException {
        this.state = state;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::dispatch).getAttributes().put(State.class.getName(), state);

        CoreApi core = new CoreApi(state, baseUrl());
        route("GET", "/api/config", core::config);
        route("GET", "/api/operator", core::operator);

        UserApi user = new UserApi(state);
        route("POST", "/api/user/register", user::register);
        route("POST", "/api/user/login", user::login);
        route("GET", "/api/user/info", user::info);
        route("GET", "/api/user/wallet", user::wallet);

        FavoriteApi favorites = new FavoriteApi();
        route("POST", "/api/user/favorites", favorites::add);
        route("DELETE", "/api/user/favorites", favorites::remove);
        route("GET", "/api/user/favorites", favorites::get);

        // scores and match
        ScoresApi scores = new ScoresApi();
        route("GET", "/api/event", scores::events);
        route("GET", "/api/ai_daily_summary", scores::dailySummary);
        MatchApi match = new MatchApi();
        route("GET", "/api/event/summary", match::summary);
        route("GET", "/api/event/prediction", match::prediction);
        route("GET", "/api/event/lineups", match::lineups);
        route("GET", "/api/event/boxscore", match::boxscore);
        route("GET", "/api/event/plays", match::plays);
        route("GET", "/api/assistant/recommend_questions", match::recommendQuestions);
        route("GET", "/api/news/event", match::news);
        route("GET", "/api/odds_head", match::oddsHead);
        route("GET", "/api/odds", match::odds);
        // leagues, teams and search
        LeagueApi leagueApi = new LeagueApi();
        route("GET", "/api/league/schedule", leagueApi::schedule);
        route("GET", "/api/league/table", leagueApi::table);
        TeamApi teamApi = new TeamApi();
        route("GET", "/api/team/schedule", teamApi::schedule);
        route("GET", "/api/team/stats", teamApi::stats);
        route("GET", "/api/team/player_stats", teamApi::playerStats);
        SearchApi searchApi = new SearchApi();
        route("GET", "/api/leagues_teams/app", searchApi::defaults);
        route("GET", "/api/search/app", searchApi::search);
        // accounts, Mine, favourites, reminders, settings
        AccountApi account = new AccountApi(state);
        route("POST", "/api/google_login", account::googleLogin);
        route("POST", "/api/user/send_email_for_reset_password", account::resetPassword);
        route("POST", "/api/user/info", account::changeInfo);
        route("POST", "/api/upload", account::upload);
        route("GET", "/api/upload", account::download);
        CheckInApi checkIn = new CheckInApi(state);
        route("POST", "/api/check_in", checkIn::checkIn);
        route("GET", "/api/check_in/record", checkIn::record);
        // bets and wallet
        BetApi bets = new BetApi(state);
        route("GET", "/api/bet", bets::odds);
        route("POST", "/api/bet_system", bets::place);
        route("GET", "/api/bets/my", bets::myBets);
        route("GET", "/api/bet_stats/my", bets::stats);
        route("GET", "/api/bet/info", bets::info);
        route("GET", "/api/wallet_bills/group_by_month/my", bets::bills);
        // assistant and web
        AssistantApi assistant = new AssistantApi(state, baseUrl());
        route("GET", "/api/assistant/chat_list", assistant::chatList);
        route("DELETE", "/api/assistant/chat", assistant::deleteChat);
        route("GET", "/api/assistant/chat_info", assistant::chatInfo);
        route("GET", "/api/assistant/chat_msg_list", assistant::messages);
        route("POST", "/api/assistant/mark_read", assistant::markRead);
        route("POST", "/api/assistant/welcome", assistant::welcome);
        route("POST", "/api/assistant/chat", assistant::chat);
        route("GET", "/api/recommend_leagues_teams/default", assistant::recommend);
        route("GET", "/api/event/simple", assistant::eventSimple);
        route("GET", "/news", assistant::newsPage);
    }

    /** Starts a server with the shipped data set and no users. */
    public static StandInServer start() throws IOException {
        StandInServer s = new StandInServer(new State(SportsData.load()));
        s.server.start();
        return s;
    }

    /** "http://127.0.0.1:PORT", without a trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public State state() {
        return state;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Adds a route; a request matches when its path is the prefix or continues it with "/". */
    public void route(String method, String pathPrefix, Handler handler) {
        routes.put(method + " " + pathPrefix, handler);
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            SportsJson.DECIMAL.set("decimal".equals(ex.getRequestHeaders().getFirst("BrideVan-Oddsformat")));
            String path = ex.getRequestURI().getPath();
            for (String p = path; !p.isEmpty(); p = p.substring(0, p.lastIndexOf('/'))) {
                Handler h = routes.get(ex.getRequestMethod() + " " + p);
                if (h != null) {
                    h.handle(ex, path.substring(p.length()).replaceFirst("^/", ""));
                    return;
                }
            }
            Http.fail(ex, 404, 404, "Not found");
        } catch (JSONException e) {
            Http.fail(ex, 400, 400, "Bad request: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Http.fail(ex, 500, 500, "Server error: " + e);
            } catch (IOException | RuntimeException ignored) {
                // the answer was already under way
            }
        } finally {
            ex.close();
        }
    }

    /** Runs the server until killed, for trying it with curl. */
    public static void main(String[] args) throws Exception {
        StandInServer s = start();
        System.out.println(s.baseUrl());
        Thread.currentThread().join();
    }
}
