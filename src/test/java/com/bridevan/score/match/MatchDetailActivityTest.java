/*
 * Checks the match detail screen opened by match id: the header texts, the title, which tabs are
 * built for each match state, following, and the screens that each tapped view starts.
 * Screens.open and Screens.start build the activity, Screens.clicked yields the intent a tap
 * started, and assertStarts matches its target class and the listed extras. For a guest, follow
 * and the deep research bar start login; for a logged-in user they act, and a resume reads the
 * follow state again. The last test pins the tab count that the pager reports between a finished
 * network call and its hand-over to the main thread.
 */
package com.bridevan.score.match;

import static com.bridevan.score.match.Screens.assertStarts;
import static com.bridevan.score.match.Screens.clicked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

import app.base.AppInfo;
import app.core.AppExecutors;

import com.bridevan.score.StandIn;
import com.bridevan.score.ai.AIChatViewActivity;
import com.bridevan.score.league.LeagueDetailActivity;
import com.bridevan.score.mine.account.LoginActivity;
import com.bridevan.score.team.TeamDetailActivity;
import stubs.server.StandInServer;

/** MatchDetailActivity as a Scores row opens it (extra id): header, tabs from the summary, follow, the screens it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MatchDetailActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aLiveMatchShowsItsHeaderAndTabsAndOpensTeamLeagueAndLogin() throws Exception {
        StandIn.at(server, "14:12"); // 5010 at 58'
        MatchDetailActivity activity = Screens.open("5010");
        // The expected kick-off text is the server's start timestamp, in seconds, turned to the
        // device zone and formatted as month, day and 24-hour time.
        String start = DateTimeFormatter.ofPattern("MMM d, HH:mm", Locale.US)
                .format(Instant.ofEpochSecond(server.state().sports.match(5010).startTimestamp).atZone(ZoneId.systemDefault()));
        // The header texts come in layout order: league and round, home name, the two scores,
        // kick-off, the follow label, then the away name.
        assertEquals(List.of("Premier Division · Matchday 4", "Harbour City", "1", "0", start, "Follow", "Northbridge FC"),
                Screens.texts(activity.headerLayout));
        assertEquals("HBC vs NBR", activity.actionBar.titleView.getText().toString());
        assertEquals(List.of("Predictions", "Matchup", "Odds", "Lineups", "Play-By-Play"), Screens.tabs(activity));
        assertEquals(View.VISIBLE, activity.deepResearchBar.getVisibility());

        // The home logo passes its team id and the league id as url; only the id is checked for
        // the away logo.
        assertStarts(clicked(activity.firstTeamLogo), TeamDetailActivity.class, "id", "103", "url", "eng.1");
        assertStarts(clicked(activity.secondTeamLogo), TeamDetailActivity.class, "id", "101");
        assertStarts(clicked(activity.leagueLayout), LeagueDetailActivity.class, "id", "eng.1");
        // No one is logged in, so both follow and deep research lead to login first.
        assertStarts(clicked(activity.favoriteButton), LoginActivity.class);
        assertStarts(clicked(activity.deepResearchBar), LoginActivity.class);
    }

    @Test
    public void followingNeedsALoginAndIsReadAgainOnReturn() throws Exception {
        ActivityController<MatchDetailActivity> controller = Screens.start("5601");
        MatchDetailActivity activity = controller.get();
        assertStarts(clicked(activity.favoriteButton), LoginActivity.class);
        // the new user follows the match on the login screen; back here the state is read again
        StandIn.login(server, "fan@example.com");
        server.state().userByEmail("fan@example.com").follows.add("event:5601");
        // Resume reads the follow from the server again, so the follow added there shows as
        // Following without a tap.
        controller.pause().resume();
        StandIn.idle();
        assertEquals("Following", activity.favoriteButton.getText().toString());
        // Each tap toggles both the label and the server's follows set, where the key is event:
        // followed by the match id.
        activity.favoriteButton.performClick();
        StandIn.idle();
        assertEquals("Follow", activity.favoriteButton.getText().toString());
        assertFalse(server.state().userByEmail("fan@example.com").follows.contains("event:5601"));
        activity.favoriteButton.performClick();
        StandIn.idle();
        assertEquals("Following", activity.favoriteButton.getText().toString());
        assertTrue(server.state().userByEmail("fan@example.com").follows.contains("event:5601"));
        // Once logged in, the research bar opens the AI chat tied to this event.
        assertStarts(clicked(activity.deepResearchBar), AIChatViewActivity.class, "relationType", "event", "relationId", "5601");
    }

    @Test
    public void tabsAndHeaderFollowTheMatchState() throws Exception {
        // before kick-off: records instead of scores, no lineups, box score or plays
        MatchDetailActivity pre = Screens.open("5020");
        // Before kick-off the score views hold each side's record, and the three tabs after Odds
        // are left out.
        assertEquals(List.of("17-17", "20-14"), List.of(pre.firstTeamScore.getText().toString(), pre.secondTeamScore.getText().toString()));
        assertEquals(List.of("Predictions", "Matchup", "Odds"), Screens.tabs(pre));
        // a cup match without a game note and without an AI pick
        MatchDetailActivity cup = Screens.open("5502");
        assertEquals("", cup.gameNoteText.getText().toString());
        // Without an AI pick the Predictions tab is dropped and the research bar is INVISIBLE
        // rather than GONE, so it still takes its space.
        assertEquals(List.of("Matchup", "Odds", "Lineups", "Box Score", "Play-By-Play"), Screens.tabs(cup));
        assertEquals(View.INVISIBLE, cup.deepResearchBar.getVisibility());
        // an unknown match: the header stays hidden, Matchup is the only tab
        MatchDetailActivity none = Screens.open("99");
        // When no match is found, the header is hidden completely and only Matchup is built.
        assertEquals(View.GONE, none.headerLayout.getVisibility());
        assertEquals(List.of("Matchup"), Screens.tabs(none));
    }

    @Test
    public void thePagerCountsOnlyTheTabsItWasToldOf() throws Exception {
        StandIn.at(server, "14:12");
        // The screen width is copied from the configured display before the activity is built.
        // Nothing is idled after setup, so the summary's answer is still waiting for the main
        // thread.
        AppInfo.screenWidth = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchDetailActivity.class).putExtra("id", "5010");
        MatchDetailActivity activity = Robolectric.buildActivity(MatchDetailActivity.class, intent).setup().get();
        // the summary has arrived, the main thread has not taken it in: a layout pass finds the pager as it was told
        ThreadPoolExecutor pool = AppExecutors.getInstance().networkExecutor;
        while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) Thread.sleep(10);
        // Once the executor is drained, an explicit measure and layout at the pager's current size
        // makes it ask its adapter for a count. That count must still equal the tabs already
        // built.
        activity.viewPager.measure(View.MeasureSpec.makeMeasureSpec(activity.viewPager.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(activity.viewPager.getHeight(), View.MeasureSpec.EXACTLY));
        activity.viewPager.layout(activity.viewPager.getLeft(), activity.viewPager.getTop(), activity.viewPager.getRight(), activity.viewPager.getBottom());
        assertEquals(activity.tabLayout.getTabCount(), activity.pagerAdapter.getItemCount());
        StandIn.idle();
        // After the hand-over, both reach the five tabs of a live match.
        assertEquals(5, activity.tabLayout.getTabCount());
        assertEquals(5, activity.pagerAdapter.getItemCount());
    }
}
