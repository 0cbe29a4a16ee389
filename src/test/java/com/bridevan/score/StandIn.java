package com.bridevan.score;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.time.Clock;
import java.time.LocalTime;
import java.util.concurrent.ThreadPoolExecutor;

import app.base.AppInfo;
import app.core.AppConfig;
import app.core.AppExecutors;
import app.core.ConfigManager;
import app.core.OperatorManager;
import app.core.PreferenceStore;
import stubs.server.SportsData;
import stubs.server.StandInServer;

/** Test support: starts the stand-in server, points the app at it and waits for background work. */
public final class StandIn {
    private StandIn() {
    }

    /** A fresh server and fresh app singletons (Robolectric keeps statics between tests). */
    public static StandInServer start() throws IOException {
        StandInServer server = StandInServer.start();
        AppInfo.baseUrl = server.baseUrl();
        AppInfo.cookie = "";
        AppConfig.loggedIn = false;
        AppConfig.cookieDomains = null;
        // Nulled so getInstance builds them again against the new baseUrl.
        PreferenceStore.instance = null;
        ConfigManager.instance = null;
        OperatorManager.instance = null;
        AppInfo.oddsFormat = AppInfo.americanOddsFormat;
        // These instance fields are not reachable directly. A missing field stops set-up with an
        // exception instead of leaving old state.
        for (Class<?> c : new Class<?>[]{com.bridevan.score.mine.UserManager.class, sync.DataSyncManager.class}) {
            try {
                java.lang.reflect.Field instance = c.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Sets the server's clock to a time of today ("14:12"), for a test that needs today's matches in given states. */
    public static void at(StandInServer server, String time) {
        SportsData d = server.state().sports;
        // The clock is fixed on the server's date at that time, in its zone. The time must parse
        // as LocalTime, e.g. "14:12".
        d.clock = Clock.fixed(d.today.atTime(LocalTime.parse(time)).atZone(d.zone).toInstant(), d.zone);
    }

    /** Signs a new user in on the server and in the app, as a login would; returns the session cookie. */
    public static String login(StandInServer server, String email) throws Exception {
        String[] token = new String[1];
        // token[0] is read right after this call, so the callback must have run before
        // postForToken returns.
        app.net.ApiClient.getInstance().postForToken(server.baseUrl() + "/api/user/register", null,
                "{\"email\":\"" + email + "\",\"password\":\"secret1\"}", t -> token[0] = t);
        AppInfo.cookie = token[0];
        AppConfig.loggedIn = true;
        return token[0];
    }

    /** Runs the main looper and the app's pools until both have nothing left to do. */
    public static void idle() throws InterruptedException {
        AppExecutors executors = AppExecutors.getInstance();
        // Gives up after 10 s and returns even if work remains.
        long end = System.currentTimeMillis() + 10_000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            // The pause lets pool threads finish and post to the main looper before the check.
            Thread.sleep(20);
        } while ((busy(executors.networkExecutor) || busy(executors.backgroundExecutor)
                || !shadowOf(Looper.getMainLooper()).isIdle()) && System.currentTimeMillis() < end);
        // Runs whatever the last round of pool work posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean busy(ThreadPoolExecutor pool) {
        // Queued as well as running tasks count as busy.
        return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
    }
}
