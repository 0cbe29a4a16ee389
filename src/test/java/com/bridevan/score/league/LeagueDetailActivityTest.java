/*
 * Exercises the league detail screen under Robolectric with a server started for each test. It
 * covers opening by league id and starting tab, the subtitle, the selected tab's colour, following
 * and unfollowing, the name moving to the action bar when the header collapses, and a guest being
 * sent to log in. open() only builds the activity with its extras, and each test calls
 * StandIn.idle so the league load is applied before it asserts. Follow state is checked on both
 * sides: on the button text and in the follows set the server keeps for the user.
 */
package com.bridevan.score.league;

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

import app.core.AppConfig;
import com.bridevan.score.R;
import com.bridevan.score.StandIn;
import com.bridevan.score.mine.account.LoginActivity;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LeagueDetailActivityTest {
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
     * The position extra picks the tab shown first; the second test opens at 1 and finds the pager
     * there.
     */
    static ActivityController<LeagueDetailActivity> open(String id, int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LeagueDetailActivity.class)
                .putExtra("id", id).putExtra("position", position);
        return Robolectric.buildActivity(LeagueDetailActivity.class, intent).setup();
    }

    static String tabText(LeagueDetailActivity activity, int i) {
        // Each tab carries a custom view, and the label is read from inside it; getCustomView
        // returns null for a tab that has none.
        return ((TextView) activity.tabLayout.getTabAt(i).getCustomView().findViewById(R.id.D4)).getText().toString();
    }

    static int tabColor(LeagueDetailActivity activity, int i) {
        return ((TextView) activity.tabLayout.getTabAt(i).getCustomView().findViewById(R.id.D4)).getCurrentTextColor();
    }

    @Test
    public void showsTheLeagueAndFollowsAndUnfollowsIt() throws Exception {
        StandIn.login(server, "fan@example.com");
        // The set is read once before the clicks, and the later checks see the server's changes
        // through it.
        Set<String> follows = server.state().userByEmail("fan@example.com").follows;
        LeagueDetailActivity activity = open("eng.1", 0).get();
        StandIn.idle();

        assertEquals("PD", activity.binding.subtitle.getText().toString());
        assertEquals(View.VISIBLE, activity.tabLayout.getVisibility());
        assertEquals(View.GONE, activity.binding.progressContainer.getVisibility());
        assertEquals("Schedule", tabText(activity, 0));
        assertEquals("Tables", tabText(activity, 1));
        // accent marks the selected tab and plain the others. Selecting a tab swaps them, and
        // selecting the already selected tab again must leave the accent where it is.
        int accent = activity.getColor(R.color.k), plain = activity.getColor(R.color.o);
        assertEquals(accent, tabColor(activity, 0));
        assertEquals(plain, tabColor(activity, 1));
        activity.tabLayout.getTabAt(1).select();
        StandIn.idle();
        assertEquals(plain, tabColor(activity, 0));
        assertEquals(accent, tabColor(activity, 1));
        activity.tabLayout.getTabAt(1).select();
        assertEquals(accent, tabColor(activity, 1));

        TextView follow = activity.binding.title;
        assertEquals("Follow", follow.getText().toString());
        follow.performClick();
        StandIn.idle();
        // The follow key is league: followed by the league id, and AppConfig.favoritesChanged must
        // be set after a follow.
        assertTrue(follows.contains("league:eng.1"));
        assertEquals("Following", follow.getText().toString());
        assertTrue(AppConfig.favoritesChanged);
        follow.performClick();
        StandIn.idle();
        assertFalse(follows.contains("league:eng.1"));
        assertEquals("Follow", follow.getText().toString());

        // the name goes to the action bar once the header is collapsed
        assertEquals("", activity.binding.actionBar.titleView.getText().toString());
        // Collapsing without animation lets a single idle settle the app bar. The action bar then
        // shows PD, which was empty while the header was expanded.
        activity.binding.appBar.setExpanded(false, false);
        StandIn.idle();
        assertEquals("PD", activity.binding.actionBar.titleView.getText().toString());
    }

    @Test
    public void aGuestIsSentToLogInAndTheFollowIsCheckedOnReturn() throws Exception {
        // Nobody logs in in this test, so the follow tap cannot reach the server.
        ActivityController<LeagueDetailActivity> controller = open("bkb.1", 1);
        LeagueDetailActivity activity = controller.get();
        StandIn.idle();
        assertEquals(1, activity.binding.pager.getCurrentItem());
        assertEquals("Follow", activity.binding.title.getText().toString());

        activity.binding.title.performClick();
        // Robolectric records started activities instead of launching them, and the next one
        // recorded must be the login screen.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());

        StandIn.login(server, "fan@example.com");
        // The follow is added on the server directly, so the screen learns of it only by reading
        // the state again on resume.
        server.state().userByEmail("fan@example.com").follows.add("league:bkb.1");
        controller.pause().resume();
        StandIn.idle();
        assertEquals("Following", activity.binding.title.getText().toString());
    }
}
