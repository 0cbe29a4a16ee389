/*
 * Tests the favourites screen opened from the Mine tab. Its ViewPager2 shows followed leagues,
 * teams and matches as pages 0 to 2, and each page is a fragment whose RecyclerView the tests
 * read. Each test fills the signed-in user's follows set on the StandInServer before opening, so
 * the screen loads those items when it starts. The tests then check rows, follow toggles that
 * write back to that same set, page-by-page loading and failure messages. The paging checks wait
 * for the network executor separately from the main looper, so they can look at the list before
 * the main thread applies a new page.
 */
package com.bridevan.score.mine.favorite;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import app.core.AppExecutors;
import favorite.EventFavoritesFragment;

import com.bridevan.score.R;
import com.bridevan.score.StandIn;
import com.bridevan.score.ai.AIChatViewActivity;
import com.bridevan.score.mine.MineTab;
import stubs.server.SportsData;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {
    private StandInServer server;
    private Set<String> follows;
    private FavoriteActivity screen;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        MineTab.signIn(server, "kim@example.com");
        // The set is held by reference, so adding to it changes what the server reports as
        // followed. Reading it after a tap shows what the server stored.
        follows = server.state().userByEmail("kim@example.com").follows;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the favourites from the Mine tab, as a user does. */
    private void open() throws Exception {
        MineTab mine = MineTab.open();
        mine.view(R.id.favorites_layout).performClick();
        screen = MineTab.startedScreen(mine.main, FavoriteActivity.class).get();
    }

    /** The list of a page, shown and laid out. */
    private RecyclerView page(int position) throws InterruptedException {
        ((ViewPager2) screen.findViewById(R.id.c5)).setCurrentItem(position, false);
        MineTab.layout(screen);
        // Each page fragment is found by the tag "f" plus its position (page 2 is "f2"). The
        // layout pass above is what creates its view.
        return screen.getSupportFragmentManager().findFragmentByTag("f" + position).getView().findViewById(R.id.k2);
    }

    /** The list's item count as it was last told to the list (or now). */
    private static int[] told(RecyclerView list) {
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // A one-element array lets the anonymous observer update the count. It starts at the
        // current count and is overwritten on every onChanged, so it holds the count the adapter
        // last announced, not whatever getItemCount would return now.
        int[] count = {adapter.getItemCount()};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                count[0] = adapter.getItemCount();
            }
        });
        return count;
    }

    /** Scrolls to the end and lets the list rest, which asks for the next page; waits for it to come in, not for the main thread. */
    private static void nextPage(RecyclerView list) throws InterruptedException {
        // The large scroll reaches the end, and the fling followed by an immediate stop leaves the
        // list idle there, which makes the screen ask for the next page.
        list.scrollBy(0, 100_000);
        list.fling(0, 5000);
        list.stopScroll();
        // Polls until the network pool has no running or queued task. The main looper is never
        // run, so the page is fetched but not yet applied to the list.
        ThreadPoolExecutor pool = AppExecutors.getInstance().networkExecutor;
        while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) Thread.sleep(10);
    }

    /** Taps the follow button of a row; answers its text afterwards. */
    private static String tap(RecyclerView list, int row) throws InterruptedException {
        list.getChildAt(row).findViewById(R.id.W).performClick();
        StandIn.idle();
        return MineTab.text(list.getChildAt(row), R.id.W);
    }

    @Test
    public void thePagesListTheFollowedItemsThatCanBeUnfollowedAndFollowedBack() throws Exception {
        // Two leagues, one team and one match are followed, so the leagues page shows exactly two
        // rows.
        follows.addAll(Set.of("league:eng.1", "league:bkb.1", "team:101", "event:5014"));
        open();
        assertEquals("Matches", MineTab.text(((TabLayout) screen.findViewById(R.id.Y2)).getTabAt(2).getCustomView(), R.id.D4));

        RecyclerView leagues = page(0);
        assertEquals(2, leagues.getAdapter().getItemCount());
        assertEquals("Premier Division", MineTab.text(leagues.getChildAt(0), R.id.N4));
        assertEquals("Following", MineTab.text(leagues.getChildAt(0), R.id.W));
        // Each tap flips both the button text and the server's set: the first tap removes the
        // entry and the second restores it.
        assertEquals("Follow", tap(leagues, 0));
        assertFalse(follows.contains("league:eng.1"));
        assertEquals("Following", tap(leagues, 0));
        assertTrue(follows.contains("league:eng.1"));
        // Tapping the row body rather than its button opens the AI chat, with the item's type and
        // its id without the "league:" prefix as extras.
        leagues.getChildAt(1).performClick();
        Intent chat = MineTab.started(screen, AIChatViewActivity.class);
        assertEquals("league", chat.getStringExtra("relationType"));
        assertEquals("bkb.1", chat.getStringExtra("relationId"));

        RecyclerView teams = page(1);
        assertEquals("Northbridge FC", MineTab.text(teams.getChildAt(0), R.id.N4));
        assertEquals("Follow", tap(teams, 0));
        assertFalse(follows.contains("team:101"));
        teams.getChildAt(0).performClick();
        assertEquals("101", MineTab.started(screen, AIChatViewActivity.class).getStringExtra("relationId"));

        RecyclerView events = page(2);
        SportsData.Match match = server.state().sports.match(5014);
        // Match rows are titled with the two teams' abbreviations joined by " vs ".
        assertEquals(match.home.abbreviation + " vs " + match.away.abbreviation, MineTab.text(events.getChildAt(0), R.id.N4));
        assertTrue(MineTab.text(events.getChildAt(0), R.id.O).startsWith("START:"));
        assertEquals("Follow", tap(events, 0));
        assertEquals("Following", tap(events, 0));
        assertTrue(follows.contains("event:5014"));
    }

    @Test
    public void longListsLoadPageByPageAndEmptyOrFailedOnesSaySo() throws Exception {
        // Every team is followed, so the teams page needs more than one page of results; no league
        // is followed, which makes page 0 the empty case.
        for (SportsData.Team team : server.state().sports.teams()) follows.add("team:" + team.id);
        int all = server.state().sports.teams().size();
        open();
        RecyclerView leagues = page(0);
        assertEquals(View.VISIBLE, ((View) leagues.getParent()).findViewById(R.id.x1).getVisibility());

        RecyclerView teams = page(1);
        // A first page holds 12 teams plus one extra row, so the list shows 13.
        assertEquals(12 + 1, teams.getAdapter().getItemCount());
        int[] told = told(teams);
        // all / 12 + 1 scrolls are enough to request every page. With 30 teams the loop runs 3
        // times: two scrolls bring 24 and then 30, and the last finds nothing more. The final
        // count equals all exactly, so the extra row is gone once everything is in.
        for (int i = 0; i < all / 12 + 1; i++) {
            // at the end of the list, where a fling stops at once; the page changes the list on
            // the main thread, as the list is told
            nextPage(teams);
            // Before StandIn.idle() delivers the page, the adapter's count must still equal what
            // the list was last told.
            assertEquals(told[0], teams.getAdapter().getItemCount());
            StandIn.idle();
        }
        assertEquals(all, teams.getAdapter().getItemCount());

        // With the server stopped, the follow tap fails: the button keeps its Following text and
        // the screen shows an error toast.
        server.stop();
        teams.scrollToPosition(0);
        MineTab.layout(screen);
        assertEquals("Following", tap(teams, 0));
        assertEquals("error", screen.toastText.getText().toString());
    }

    @Test
    public void aMatchPageComesInAsTheListIsToldAndAnAnswerFlipsTheRowThatWasTapped() throws Exception {
        // Every match is followed, so at least two pages exist. A second page of 12 brings the
        // list to 24 plus the extra row.
        for (SportsData.Match m : server.state().sports.matches()) follows.add("event:" + m.id);
        open();
        RecyclerView events = page(2);
        int[] told = told(events);
        nextPage(events);
        assertEquals(told[0], events.getAdapter().getItemCount());
        StandIn.idle();
        assertEquals(24 + 1, events.getAdapter().getItemCount());

        // the first row's button tapped, and the row scrolled away before the answer comes
        events.scrollBy(0, -100_000);
        RecyclerView.ViewHolder tapped = events.findViewHolderForAdapterPosition(0);
        // The match id is read from the fragment's items before the tap, so the later assertion
        // can name the match whose follow was toggled.
        String id = ((EventFavoritesFragment) screen.getSupportFragmentManager().findFragmentByTag("f2")).items.get(0).id;
        tapped.itemView.findViewById(R.id.W).performClick();
        // The request finishes on the network pool, but its answer waits on the main looper while
        // the list scrolls and the holder is rebound to another row.
        ThreadPoolExecutor pool = AppExecutors.getInstance().networkExecutor;
        while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) Thread.sleep(10);
        events.scrollBy(0, 1000);
        // The holder now shows a later row. The answer must still change only the match that was
        // tapped: its follow is removed, the holder's current row keeps Following, and row 0 shows
        // Follow when scrolled back into view.
        assertTrue(tapped.getBindingAdapterPosition() > 0);
        StandIn.idle();
        assertFalse(follows.contains("event:" + id));
        assertEquals("Following", MineTab.text(tapped.itemView, R.id.W));
        events.scrollBy(0, -100_000);
        assertEquals("Follow", MineTab.text(events.findViewHolderForAdapterPosition(0).itemView, R.id.W));
    }
}
