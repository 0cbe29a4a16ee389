/*
 * Tests the Scores tab inside MainActivity against a StandInServer whose clock setUp fixes at
 * 14:12, so every match's state is known. Each test builds MainActivity through open() and takes
 * the DailyScoresFragment from the activity's pages array. It then checks row texts gathered by
 * Screens.texts, taps rows and their buttons, and uses Screens.assertStarts to check which
 * activity each tap starts and with what extras. The tests also cover a signed-in user's bets and
 * summary links, the retry view after a failed load, and reloads from the tab, the pull gesture
 * and a resume after five minutes.
 */
package com.bridevan.score.scores;

import static com.bridevan.score.match.Screens.assertStarts;
import static com.bridevan.score.match.Screens.clicked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import app.base.AppInfo;
import app.core.AppExecutors;
import com.bridevan.score.MainActivity;
import com.bridevan.score.R;
import com.bridevan.score.StandIn;
import com.bridevan.score.ai.AIChatViewActivity;
import com.bridevan.score.bet.QuickBetActivity;
import com.bridevan.score.league.LeagueDetailActivity;
import com.bridevan.score.match.MatchDetailActivity;
import com.bridevan.score.match.Screens;
import com.bridevan.score.mine.account.LoginActivity;
import com.bridevan.score.web.YSWebviewActivity;
import stubs.server.StandInServer;

/** The Scores tab of MainActivity: today's matches by league (5 in wbk.1 today) under the AI summary. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class DailyScoresFragmentTest {
    private StandInServer server;
    private ActivityController<MainActivity> controller;
    private DailyScoresFragment page;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.at(server, "14:12"); // 5601 finished, 5010 at 58', 5602 in the 2nd quarter, the rest to come
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void open() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        StandIn.idle();
        page = (DailyScoresFragment) controller.get().pages[MainActivity.TAB_SCORES];
    }

    /**
     * Polls until the pool has no running or queued task. It never runs the main looper, so
     * results posted back to the main thread stay pending.
     */
    private static void idle(ThreadPoolExecutor pool) throws InterruptedException {
        while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) Thread.sleep(10);
    }

    private View row(int position) {
        // Throws NullPointerException when the position has no view holder, for example a row the
        // list has not laid out.
        return page.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The first row showing the text. */
    private View row(String text) {
        // Scans the items in order and returns the first matching row, so the topmost row wins
        // when a text repeats. A text that is absent fails the test with the text as its message.
        for (int i = 0; i < page.items.size(); i++) {
            if (Screens.texts(row(i)).contains(text)) return row(i);
        }
        throw new AssertionError(text);
    }

    @Test
    public void todaysMatchesByLeagueWithShowMoreAndTheirTaps() throws Exception {
        open();
        List<String> screen = Screens.texts(page.recyclerView);
        // Row 0 is the AI summary. Its sentence counts the matches, leagues, live and finished
        // games as of 14:12.
        assertEquals("8 matches in 4 leagues: 2 live, 1 finished. Ask me about any of them.", screen.get(0));
        assertTrue(screen.toString(), screen.containsAll(List.of("Premier Division", "Harbour City", "58'", "Coastal Basketball League",
                "Bayview Herons", "88", "FT", "Eastport Gulls", "13-11", "Show More")));
        // Fairhaven Pilots stays hidden until Show More is tapped.
        assertFalse(screen.contains("Fairhaven Pilots"));
        row("Show More").performClick();
        StandIn.idle();
        assertTrue(Screens.texts(page.recyclerView).contains("Fairhaven Pilots"));
        row("Show Less").performClick();
        StandIn.idle();
        assertFalse(Screens.texts(page.recyclerView).contains("Fairhaven Pilots"));

        // a reload while shown more: both answers are in and the rows rebuilt on the background pool; until the main thread
        // takes them in, a layout pass still has the rows the list was told of
        row("Show More").performClick();
        StandIn.idle();
        // This is the item count the list was last told while expanded. The reload must not change
        // what the adapter reports until the main thread applies the new rows.
        int told = page.items.size();
        // Tapping the Scores tab's button while the tab is shown reloads it.
        controller.get().binding.cell1.performClick();
        idle(AppExecutors.getInstance().networkExecutor);
        while (!(page.eventsDone && page.summaryDone)) shadowOf(Looper.getMainLooper()).runOneTask();
        idle(AppExecutors.getInstance().backgroundExecutor);
        // A manual measure and layout at the current size, without running the looper, shows that
        // a layout pass in this state still sees the old count and the expanded rows.
        page.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(page.recyclerView.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(page.recyclerView.getHeight(), View.MeasureSpec.EXACTLY));
        page.recyclerView.layout(page.recyclerView.getLeft(), page.recyclerView.getTop(), page.recyclerView.getRight(), page.recyclerView.getBottom());
        assertEquals(told, page.recyclerView.getAdapter().getItemCount());
        assertTrue(Screens.texts(page.recyclerView).contains("Fairhaven Pilots"));
        // Once the main thread applies the rebuilt rows, the reload has collapsed the list back to
        // its shorter form.
        StandIn.idle();
        assertFalse(Screens.texts(page.recyclerView).contains("Fairhaven Pilots"));

        // A league header opens that league, and a match row opens its detail, each with its id as
        // the "id" extra.
        assertStarts(clicked(row("Coastal Basketball League")), LeagueDetailActivity.class, "id", "wbk.1");
        assertStarts(clicked(row("Eastport Gulls")), MatchDetailActivity.class, "id", "5604");
        // logged out, the bet button and an app link of the summary ask for a login; a web link opens
        assertStarts(clicked(row("Eastport Gulls").findViewById(R.id.q)), LoginActivity.class);
        assertStarts(clicked(row(0).findViewById(R.id.H)), LoginActivity.class);
        assertStarts(clicked(Screens.view(row(0), "How odds work")), YSWebviewActivity.class, "url", "https://example.com/help/odds");
    }

    @Test
    public void aSignedInUserBetsAndFollowsTheSummaryLinks() throws Exception {
        open();
        StandIn.login(server, "fan@example.com");
        View live = row("Harbour City");
        assertEquals(View.GONE, live.findViewById(R.id.q).getVisibility());
        assertEquals("Losing", ((TextView) live.findViewById(R.id.V1)).getText().toString());
        assertStarts(clicked(row("Eastport Gulls").findViewById(R.id.q)), QuickBetActivity.class,
                "id", "5604", "marketKey", "h2h", "gameType", "AI");
        // The summary holds a nested list. Its first card opens an AI chat about match 5601, with
        // a question built from both team names as the message to send.
        RecyclerView cards = row(0).findViewById(R.id.j2);
        assertStarts(clicked(cards.findViewHolderForAdapterPosition(0).itemView), AIChatViewActivity.class,
                "relationType", "event", "relationId", "5601", "sendMessage", "Who wins Bayview Herons vs Kelp Harbor Sharks?");
        // clicked returns the started intent, so the table link's position extra is read directly:
        // 1 here.
        assertEquals(1, clicked(Screens.view(row(0), "Coastal Basketball League table")).getIntExtra("position", 0));
    }

    @Test
    public void aFailedLoadOffersRetryAndReloadsComeFromRefreshAndAStaleResume() throws Exception {
        String url = AppInfo.baseUrl;
        // Connections to port 1 on the loopback address are refused, so the first load fails. The
        // real URL is put back before the retry.
        AppInfo.baseUrl = "http://127.0.0.1:1";
        open();
        assertEquals(View.VISIBLE, page.retryView.getVisibility());
        assertEquals(0, page.items.size());
        AppInfo.baseUrl = url;
        page.retryView.performClick();
        // The retry shows the progress bar right away. Idling lets the load finish and hide both
        // the bar and the retry view.
        assertEquals(View.VISIBLE, page.progressBar.getVisibility());
        StandIn.idle();
        assertEquals(View.GONE, page.retryView.getVisibility());
        assertEquals(View.GONE, page.progressBar.getVisibility());
        assertEquals(13, page.items.size());

        // tapping the shown tab again and pulling the list both reload it
        controller.get().binding.cell1.performClick();
        assertTrue(page.loading && page.refreshLayout.isRefreshing());
        StandIn.idle();
        assertFalse(page.refreshLayout.isRefreshing());
        // The pull gesture is imitated by calling SwipeRefreshLayout's private listener, read by
        // reflection.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(page.refreshLayout, "mListener").onRefresh();
        assertTrue(page.loading);
        StandIn.idle();
        assertEquals(13, page.items.size());

        // back on the screen: a reload only after five minutes
        controller.pause().resume();
        assertFalse(page.loading);
        // Moving the last refresh time back six minutes puts it past the five-minute limit, so the
        // next resume reloads.
        page.lastRefreshTime -= 6 * 60_000;
        controller.pause().resume();
        assertTrue(page.loading);
        StandIn.idle();
        assertFalse(page.loading);
    }
}
