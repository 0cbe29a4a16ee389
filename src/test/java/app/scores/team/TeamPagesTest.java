/*
 * Opens TeamDetailActivity for several team ids against a fresh StandInServer and checks its
 * Schedule, Team Stats and Player Stats tabs. Each tab is reached through page(), which selects
 * the tab and returns the fragment tagged f plus its index. Loading and row building run on
 * AppExecutors' pools and reach the page through the main thread. So the tests pair workDone,
 * which only waits for a pool, with StandIn.idle or the main looper's idle, which lets the main
 * thread take the results, and check the state in between. Expected player goals are computed from
 * the server's own match data.
 */
package app.scores.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import app.core.AppExecutors;

import com.bridevan.score.R;
import com.bridevan.score.StandIn;
import com.bridevan.score.match.MatchDetailActivity;
import com.bridevan.score.team.TeamDetailActivity;
import com.bridevan.score.team.TeamDetailActivityTest;
import stubs.server.SportsData;
import stubs.server.StandInServer;
import teamtabs.SeasonPickerDialog;

/** The Schedule, Team Stats and Player Stats pages of TeamDetailActivity. */
@RunWith(RobolectricTestRunner.class)
public class TeamPagesTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Selects the tab at the index and returns its fragment by tag f plus the index. The second
     * idle lets the selected page load before it is returned.
     */
    static Fragment page(TeamDetailActivity activity, int tab) throws Exception {
        StandIn.idle(); // the tabs come with the team's header
        activity.tabLayout.getTabAt(tab).select();
        StandIn.idle();
        return activity.getSupportFragmentManager().findFragmentByTag("f" + tab);
    }

    /** Waits until a pool has nothing left to do; the main thread is not run meanwhile. */
    static void workDone(ThreadPoolExecutor pool) throws InterruptedException {
        while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) Thread.sleep(10);
    }

    /** The index of the first match row on or after today, or -1. */
    static int firstFromToday(ScheduleFragment page) {
        // Today comes from the device clock as a yyyyMMdd integer, so it orders like each row's
        // date; a later day is always a larger number. Only type 0 rows count as match rows.
        int today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date()));
        for (int i = 0; i < page.items.size(); i++) {
            // optInt gives 0 for a missing date, so such a row never counts as on or after today.
            if (page.items.get(i).type == 0 && page.items.get(i).data.optInt("date") >= today) return i;
        }
        return -1;
    }

    @Test
    public void theScheduleShowsMonthsAndResultsAndScrollsToTodaysOrTheNextMatch() throws Exception {
        // the rows are built off the main thread, held back here until the page is shown, and
        // taken in on the main thread as the list is told
        ThreadPoolExecutor background = AppExecutors.getInstance().backgroundExecutor;
        CountDownLatch hold = new CountDownLatch(1);
        // One blocking task per core thread fills the background pool, so row building queued by
        // the activity waits behind them until hold is released.
        for (int i = 0; i < background.getCorePoolSize(); i++) background.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag that InterruptedException cleared.
                Thread.currentThread().interrupt();
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamDetailActivity.class).putExtra("id", "201");
        TeamDetailActivity activity = Robolectric.buildActivity(TeamDetailActivity.class, intent).setup().get();
        // The network work is waited out and the main looper idled, so only the held row building
        // has not reached the page.
        workDone(AppExecutors.getInstance().networkExecutor);
        shadowOf(Looper.getMainLooper()).idle();
        ScheduleFragment page = (ScheduleFragment) activity.getSupportFragmentManager().findFragmentByTag("f0");
        // The item count while the rows are held is the baseline.
        int shown = page.adapter.getItemCount();
        hold.countDown();
        workDone(background);
        // Finishing the background work alone leaves the adapter's count unchanged.
        assertEquals(shown, page.adapter.getItemCount());
        // page() idles the main thread, which takes in the built rows. The fragment is looked up
        // again by tag.
        page = (ScheduleFragment) page(activity, 0);
        // Item 0 is a month header (type 1) labelled by a capitalised word and a four-digit year.
        assertEquals(1, page.items.get(0).type);
        assertTrue(page.items.get(0).label.matches("[A-Z][a-z]+ \\d{4}"));
        int today = firstFromToday(page);
        // Team 201 plays today, so the first row from today is flagged isToday 1. Both todayIndex
        // and the visible range point at it.
        assertEquals(1, page.items.get(today).data.optInt("isToday"));
        assertEquals(today, page.todayIndex);
        assertTrue(page.layoutManager.findFirstVisibleItemPosition() <= today && today <= page.layoutManager.findLastVisibleItemPosition());
        RecyclerView list = page.rootView.findViewById(R.id.k2);
        View row = list.findViewHolderForAdapterPosition(today).itemView;
        // Today's row is checked through three of its text views. Clicking it must open
        // MatchDetailActivity with id 5011.
        assertEquals(Color.WHITE, ((TextView) row.findViewById(R.id.C)).getCurrentTextColor());
        assertEquals("vs", ((TextView) row.findViewById(R.id.e5)).getText().toString());
        assertEquals("Granite Bay Kings", ((TextView) row.findViewById(R.id.K3)).getText().toString());
        row.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MatchDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("5011", started.getStringExtra("id"));

        // a finished match: the result letter and the score
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(0, 0);
        StandIn.idle();
        View lost = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("L", ((TextView) lost.findViewById(R.id.U2)).getText().toString());
        assertEquals("106-112", ((TextView) lost.findViewById(R.id.W2)).getText().toString());

        // a draw: no result letter, the bare score
        ScheduleFragment soccer = (ScheduleFragment) page(TeamDetailActivityTest.open("101").get(), 0);
        // Walks to the row whose eventId is 5002. Header rows have null data and compare as an
        // empty id.
        int draw = 0;
        while (!"5002".equals(soccer.items.get(draw).data == null ? "" : soccer.items.get(draw).data.optString("eventId"))) draw++;
        RecyclerView rows = soccer.rootView.findViewById(R.id.k2);
        ((LinearLayoutManager) rows.getLayoutManager()).scrollToPositionWithOffset(draw, 0);
        // The idle lays out the scrolled-to row so its view holder exists for the lookups below.
        StandIn.idle();
        assertEquals("", ((TextView) rows.findViewHolderForAdapterPosition(draw).itemView.findViewById(R.id.U2)).getText().toString());
        assertEquals("0-0", ((TextView) rows.findViewHolderForAdapterPosition(draw).itemView.findViewById(R.id.W2)).getText().toString());

        // no match today: the next one
        ScheduleFragment other = (ScheduleFragment) page(TeamDetailActivityTest.open("202").get(), 0);
        // todayIndex must equal the first row dated on or after today, even though that row is not
        // flagged isToday.
        assertEquals(firstFromToday(other), other.todayIndex);
        assertEquals(0, other.items.get(other.todayIndex).data.optInt("isToday"));
    }

    @Test
    public void teamStatsRankTheTeamAndReloadForTheLeaguePickedInTheDialog() throws Exception {
        TeamDetailActivity activity = TeamDetailActivityTest.open("101").get();
        TeamStatsFragment stats = (TeamStatsFragment) page(activity, 1);
        // The league chooser must be both attached and visible on this page.
        assertTrue(stats.leagueChooser.isAttachedToWindow());
        assertEquals(View.VISIBLE, stats.leagueChooser.getVisibility());
        RecyclerView list = stats.getView().findViewById(R.id.k2);
        assertEquals("Wins", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.D4)).getText().toString());
        assertEquals("PD", stats.leagueAbbrView.getText().toString());
        assertEquals("Results", stats.items.get(0).title);
        assertEquals("Wins", stats.items.get(1).data.optString("statsName"));
        assertEquals(View.GONE, stats.progressBar.getVisibility());
        // The row count and the Wins item are kept to compare after the league changes.
        int rows = stats.items.size();
        TeamStatsFragment.StatItem wins = stats.items.get(1);

        stats.leagueChooser.performClick();
        StandIn.idle();
        // The chooser opens a BettingDialog as the first child fragment. Its list holds two
        // leagues, with the cup at index 1.
        BettingDialog dialog = (BettingDialog) stats.getChildFragmentManager().getFragments().get(0);
        ListView choices = ((AlertDialog) dialog.getDialog()).getListView();
        assertEquals(2, choices.getCount());
        assertEquals("CC", choices.getItemAtPosition(1));
        // Clicks position 1 with id 1, picking the cup.
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        // the cup's rows have come in; until the main thread takes them the list keeps its rows
        workDone(AppExecutors.getInstance().networkExecutor);
        // assertSame shows the very same Wins object is still in place, not just an equal one.
        assertSame(wins, stats.items.get(1));
        StandIn.idle();
        assertEquals("CC", stats.leagueAbbrView.getText().toString());
        // Once the main thread runs, the abbreviation, the url field and the rows all follow the
        // cup, and the row count is unchanged.
        assertEquals("cup.1", stats.url);
        assertEquals(rows, stats.items.size());
        // one cup match, lost: no wins, last of the four cup teams in wins is rank 2 (three share 0)
        assertEquals("0", stats.items.get(1).data.optString("statsDisplayValue"));
        assertEquals("2nd", stats.items.get(1).data.optString("statsDisplayRank"));
        assertEquals(50, stats.items.get(1).data.optInt("progress"));
    }

    @Test
    public void playerStatsAddUpTheTeamsBoxScoresInTheLeagueAsked() throws Exception {
        // The same team is opened once per league through the url extra. Its third tab's fragment
        // is a SeasonPickerDialog.
        for (String league : new String[]{"eng.1", "cup.1"}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamDetailActivity.class).putExtra("id", "101").putExtra("url", league);
            SeasonPickerDialog players = (SeasonPickerDialog) page(Robolectric.buildActivity(TeamDetailActivity.class, intent).setup().get(), 2);
            assertEquals("Goals", players.items.get(0).title);
            // the players' goals add up to the team's goals in its finished matches of the league
            int goals = 0, shown = 0;
            // Sums team 101's score over the league's matches in state POST that involve it,
            // taking the home or away score by the side it played.
            for (SportsData.Match m : server.state().sports.matchesOfLeague(league)) {
                if (SportsData.POST.equals(m.state) && m.involves(101)) goals += m.home.id == 101 ? m.homeScore : m.awayScore;
            }
            // Row 0 is the Goals header. Each following type 0 row adds its statsDisplayValue, and
            // the loop stops at the first row of another type.
            for (int i = 1; players.items.get(i).type == 0; i++) shown += players.items.get(i).data.optInt("statsDisplayValue");
            // The league id is the failure message, showing which league's totals differ.
            assertEquals(league, goals, shown);
            View row = players.getView().<RecyclerView>findViewById(R.id.k2).findViewHolderForAdapterPosition(1).itemView;
            assertEquals(View.GONE, row.findViewById(R.id.b2).getVisibility());
        }
    }
}
