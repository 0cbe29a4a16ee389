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

        // scores and match (issue 4)
        // leagues, teams and search (issue 5)
        // accounts, Mine, favourites, reminders, settings (issue 6)
        // bets and wallet (issue 7)
        // assistant and web (issue 8)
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
