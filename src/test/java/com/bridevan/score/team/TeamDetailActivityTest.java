/*
 * Exercises the team detail screen against a StandInServer, opening it with an id extra either in
 * one go (open) or step by step. The step-by-step path lets the test check the state between the
 * network load and the main thread's handling of it. The tests check the header fields, the three
 * tab labels read through tab, and following and unfollowing as seen in the signed-in user's
 * follow set on the server. They also check the title shown with the app bar collapsed, that a
 * guest is sent to LoginActivity, that the follow state is read again on resume, and that an
 * unknown id still gets its three tabs.
 */
package com.bridevan.score.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import app.core.AppExecutors;

import com.bridevan.score.R;
import com.bridevan.score.StandIn;
import com.bridevan.score.mine.account.LoginActivity;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TeamDetailActivityTest {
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
     * The activity runs through setup, and then StandIn.idle() is called, as the tests do after
     * each action that reaches the server, before any of its views are read.
     */
    public static ActivityController<TeamDetailActivity> open(String id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamDetailActivity.class).putExtra("id", id);
        ActivityController<TeamDetailActivity> controller = Robolectric.buildActivity(TeamDetailActivity.class, intent).setup();
        StandIn.idle();
        return controller;
    }

    static String tab(TeamDetailActivity activity, int i) {
        // Each tab carries a custom view, and its label is the TextView found under D4 inside it.
        return ((TextView) activity.tabLayout.getTabAt(i).getCustomView().findViewById(R.id.D4)).getText().toString();
    }

    @Test
    public void showsTheTeamWithItsTabsAndFollowsAndUnfollowsIt() throws Exception {
        StandIn.at(server, "14:12"); // today's 5010 not over yet
        StandIn.login(server, "fan@example.com");
        // The test keeps the server's own follow set, so the later contains checks see each follow
        // and unfollow directly without asking the server again.
        Set<String> follows = server.state().userByEmail("fan@example.com").follows;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamDetailActivity.class).putExtra("id", "101");
        // Only create() runs here. The network pool can then be drained, by polling its active
        // count and queue every 10 ms, before any further lifecycle step lets the main thread act.
        // Running start and resume first would skip the in-between state checked on the next
        // lines.
        ActivityController<TeamDetailActivity> controller = Robolectric.buildActivity(TeamDetailActivity.class, intent).create();
        TeamDetailActivity activity = controller.get();
        // the team has come in; until the main thread takes it, the pager and its tab strip agree
        ThreadPoolExecutor pool = AppExecutors.getInstance().networkExecutor;
        while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) Thread.sleep(10);
        assertEquals(activity.tabLayout.getTabCount(), activity.pagerAdapter.getItemCount());
        // The remaining lifecycle steps run by hand, and StandIn.idle() then lets the main thread
        // apply the loaded team.
        controller.start().postCreate(null).resume().visible();
        StandIn.idle();

        assertEquals("Northbridge FC", activity.nameView.getText().toString());
        assertEquals("L D D", activity.formView.getText().toString());
        // The loading view ends up INVISIBLE rather than GONE, so it still takes its place in the
        // layout.
        assertEquals(View.INVISIBLE, activity.loadingView.getVisibility());
        assertEquals(3, activity.tabLayout.getTabCount());
        assertEquals("Schedule", tab(activity, 0));
        assertEquals("Team Stats", tab(activity, 1));
        assertEquals("Player Stats", tab(activity, 2));

        assertEquals("Follow", activity.favoriteButton.getText().toString());
        // Each click is followed by StandIn.idle() before the checks. The follow set stores the
        // entry as "team:" plus the id, and the button label switches between Follow and
        // Following.
        activity.favoriteButton.performClick();
        StandIn.idle();
        assertTrue(follows.contains("team:101"));
        assertEquals("Following", activity.favoriteButton.getText().toString());
        activity.favoriteButton.performClick();
        StandIn.idle();
        assertFalse(follows.contains("team:101"));
        assertEquals("Follow", activity.favoriteButton.getText().toString());

        // Collapsing the app bar without animation puts the team name into the action bar title.
        activity.appBarLayout.setExpanded(false, false);
        StandIn.idle();
        assertEquals("Northbridge FC", activity.actionBar.titleView.getText().toString());
    }

    @Test
    public void aGuestIsSentToLogInAndAnUnknownTeamStillGetsItsTabs() throws Exception {
        ActivityController<TeamDetailActivity> controller = open("201");
        TeamDetailActivity activity = controller.get();
        // With no session, tapping the follow button starts LoginActivity, which shows up as the
        // next started activity.
        activity.favoriteButton.performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        StandIn.login(server, "fan@example.com");
        // The follow is written straight into the server's state, so only the re-read on pause and
        // resume can turn the button to Following.
        server.state().userByEmail("fan@example.com").follows.add("team:201");
        controller.pause().resume();
        StandIn.idle();
        assertEquals("Following", activity.favoriteButton.getText().toString());

        // For id 999 the name stays empty, yet all three tabs are still built.
        TeamDetailActivity unknown = open("999").get();
        assertEquals("", unknown.nameView.getText().toString());
        assertEquals(3, unknown.tabLayout.getTabCount());
        // The page fragments are found by the tags f0 and f1. f1 is looked up only after its tab
        // has been selected and the test has idled.
        View page = unknown.getSupportFragmentManager().findFragmentByTag("f0").getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.x1).getVisibility());
        unknown.tabLayout.getTabAt(1).select();
        StandIn.idle();
        View stats = unknown.getSupportFragmentManager().findFragmentByTag("f1").getView();
        assertEquals(View.VISIBLE, stats.findViewById(R.id.x1).getVisibility());
        assertEquals(View.GONE, stats.findViewById(R.id.K0).getVisibility());
    }
}
