/*
 * Tests SearchActivity, opened as the app opens it from the Assistant tab's button in
 * MainActivity, against a StandInServer and its sports data. The static helpers open the screen,
 * scroll a position into view to get its row, read a row's text, and check the class of the next
 * started activity. They are package-private, so other tests in this package can call them. One
 * test covers the default list, the three segment tabs and keyword search; the other covers follow
 * buttons and row taps for a guest and for a signed-in user.
 */
package com.bridevan.score.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

import app.assistant.ChatListFragment;
import app.core.PreferenceStore;
import com.bridevan.score.MainActivity;
import com.bridevan.score.R;
import com.bridevan.score.StandIn;
import com.bridevan.score.ai.AIChatViewActivity;
import com.bridevan.score.league.LeagueDetailActivity;
import com.bridevan.score.mine.account.LoginActivity;
import com.bridevan.score.team.TeamDetailActivity;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the search the way the app does: the Assistant tab's button. */
    static SearchActivity open() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.idle();
        // cell2 switches MainActivity to the Assistant tab, whose page the pages array then holds
        // as a ChatListFragment.
        main.binding.cell2.performClick();
        StandIn.idle();
        ((ChatListFragment) main.pages[MainActivity.TAB_ASSISTANT]).binding.fab.performClick();
        // The search screen is built from the intent MainActivity started, so it receives whatever
        // extras that tap set.
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, started(main, SearchActivity.class)).setup().get();
        StandIn.idle();
        return activity;
    }

    static View row(SearchActivity activity, int position) throws Exception {
        // Scrolling and idling first gives the position a view holder; without that, the lookup
        // can return null for a row that is off screen.
        activity.binding.list.scrollToPosition(position);
        StandIn.idle();
        return activity.binding.list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(SearchActivity activity, int position, int id) throws Exception {
        return ((TextView) row(activity, position).findViewById(id)).getText().toString();
    }

    static Intent started(android.app.Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Takes the next started intent off the queue, so each call checks a different start, and
        // a start that no call reads stays queued for the next one.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void listsLeaguesAndTeamsBySegmentAndSearchesByKeyword() throws Exception {
        int leagues = server.state().sports.leagues().size(), teams = server.state().sports.teams().size();
        SearchActivity activity = open();
        assertEquals(View.INVISIBLE, activity.binding.progressContainer.getVisibility());
        // The default list holds every league followed by every team.
        assertEquals(leagues + teams, activity.items.size());
        assertEquals("Premier Division", text(activity, 0, R.id.N4));
        // League rows hide view O, while the first team row shows 9-4-2 in it.
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.O).getVisibility());
        assertEquals("All", ((TextView) activity.binding.segments.textViews.get(0)).getText().toString());
        ((View) activity.binding.segments.textViews.get(1)).performClick();
        assertEquals(leagues, activity.items.size());
        ((View) activity.binding.segments.textViews.get(2)).performClick();
        assertEquals(teams, activity.items.size());
        // The segment tabs filter items at once; the list is idled so its rows are rebound before
        // their text is read.
        StandIn.idle();
        assertEquals("Northbridge FC", text(activity, 0, R.id.N4));
        assertEquals("9-4-2", text(activity, 0, R.id.O));

        // a blank keyword sends nothing; a keyword finds leagues and teams by name
        activity.binding.searchInput.setText("   ");
        // The keyboard's search action triggers a search. Three spaces count as blank, so the list
        // keeps its default size.
        activity.binding.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StandIn.idle();
        assertEquals(leagues + teams, activity.items.size());
        activity.binding.searchInput.setText("liga");
        activity.binding.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StandIn.idle();
        // Matching ignores case: "liga" finds only Primera Liga.
        assertEquals(1, activity.items.size());
        assertEquals("Primera Liga", activity.items.get(0).name);
        activity.binding.searchInput.setText("granite");
        activity.binding.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StandIn.idle();
        // "granite" matches two items and neither is a league, so the leagues segment then shows
        // nothing: the segments filter the search results.
        assertEquals(2, activity.items.size());
        ((View) activity.binding.segments.textViews.get(1)).performClick();
        assertEquals(0, activity.items.size());
        // clearing the box brings the defaults back
        activity.binding.searchInput.setText("");
        StandIn.idle();
        assertEquals(leagues + teams, activity.items.size());

        // logos open the league or team
        row(activity, 0).findViewById(R.id.p0).performClick();
        assertEquals("eng.1", started(activity, LeagueDetailActivity.class).getStringExtra("id"));
        // Position `leagues` is the first team row, because all teams come after all leagues.
        row(activity, leagues).findViewById(R.id.p0).performClick();
        assertEquals("101", started(activity, TeamDetailActivity.class).getStringExtra("id"));
    }

    @Test
    public void aSignedInUserFollowsAndChatsAndAGuestIsSentToLogIn() throws Exception {
        SearchActivity guest = open();
        // As a guest, both the follow button and the row body send the user to LoginActivity.
        row(guest, 0).findViewById(R.id.W).performClick();
        started(guest, LoginActivity.class);
        row(guest, 0).performClick();
        started(guest, LoginActivity.class);

        // signed in as a saved session, which MainActivity reads at start
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).setLoginCookie(StandIn.login(server, "fan@example.com"));
        Set<String> follows = server.state().userByEmail("fan@example.com").follows;
        // Team 201 is followed before the screen opens, so its row starts as Following. It sits at
        // position 6 among the teams and at leagues + 6 in the default list.
        follows.add("team:201");
        SearchActivity activity = open();
        int lakeside = server.state().sports.leagues().size() + 6;
        ((View) activity.binding.segments.textViews.get(2)).performClick();
        assertEquals("Following", text(activity, 6, R.id.W));
        assertTrue(activity.items.get(6).favorite);
        ((View) activity.binding.segments.textViews.get(0)).performClick();
        // Row 1 is league bkb.1, the one followed and unfollowed below.
        TextView follow = row(activity, 1).findViewById(R.id.W);
        assertEquals("Follow", follow.getText().toString());
        follow.performClick();
        StandIn.idle();
        assertTrue(follows.contains("league:bkb.1"));
        assertEquals("Following", follow.getText().toString());
        follow.performClick();
        StandIn.idle();
        assertFalse(follows.contains("league:bkb.1"));
        assertEquals("Follow", follow.getText().toString());
        // tapped, and the list shows the teams before the answer comes: the league is followed
        follow.performClick();
        ((View) activity.binding.segments.textViews.get(2)).performClick();
        StandIn.idle();
        assertTrue(follows.contains("league:bkb.1"));
        // After the switch, items holds teams, so index 1 is an unfollowed team. The league's
        // answer must still reach the server and show once All is selected again.
        assertFalse(activity.items.get(1).favorite);
        ((View) activity.binding.segments.textViews.get(0)).performClick();
        assertEquals("Following", text(activity, 1, R.id.W));

        // Signed in, tapping the row body opens the AI chat about that team instead of the login
        // screen.
        row(activity, lakeside).performClick();
        Intent chat = started(activity, AIChatViewActivity.class);
        assertEquals("team", chat.getStringExtra("relationType"));
        assertEquals("201", chat.getStringExtra("relationId"));
    }
}
