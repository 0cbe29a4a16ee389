/*
 * Drives BetDetailActivity under Robolectric against a StandInServer with a signed-in user, and
 * checks how a won, a lost, a pending and an unloadable bet are shown. Each test places real bets
 * through Bets.placed, opens the detail screen with the returned order id, lets pending work
 * finish through StandIn.idle, and then reads views by id. The server clock, set with StandIn.at,
 * decides whether a match has ended and so whether its bets are settled.
 */
package com.bridevan.score.bet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.base.AppInfo;
import com.bridevan.score.R;
import com.bridevan.score.StandIn;
import com.bridevan.score.match.MatchDetailActivity;
import com.bridevan.score.mine.MineTab;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BetDetailActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.login(server, "bettor@example.com");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the bet as a row of My Bets does. */
    static BetDetailActivity open(String orderId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BetDetailActivity.class).putExtra("orderId", orderId);
        // setup() takes the activity through to visible. The idle afterwards lets the order's load
        // finish, so every view the caller reads already reflects the server's answer.
        BetDetailActivity activity = Robolectric.buildActivity(BetDetailActivity.class, intent).setup().get();
        StandIn.idle();
        return activity;
    }

    static String text(BetDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int image(BetDetailActivity activity, int id) {
        // Compares the resource id the drawable was created from, so image assertions check which
        // resource was set rather than pixels.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsAWonBetAndOpensItsMatch() throws Exception {
        // Moneyline at +135 on a stake of 100: the payout is 100 + 100 × 135 / 100 = 235, which is
        // asserted in two places below.
        String order = Bets.placed(5001, "h2h", "Metro Foxes", 0, 135, 100); // 106-112
        BetDetailActivity activity = open(order);
        assertEquals(View.VISIBLE, activity.contentScroll.getVisibility());
        assertEquals("Lakeside Comets vs Metro Foxes", text(activity, R.id.r4));
        assertEquals("Moneyline", text(activity, R.id.g4));
        assertEquals("Metro Foxes", text(activity, R.id.d4));
        assertEquals("100", text(activity, R.id.x4));
        assertEquals("135", text(activity, R.id.t4));
        assertEquals("Payout", text(activity, R.id.Z3));
        assertEquals("235", text(activity, R.id.u4));
        assertEquals(order, text(activity, R.id.c4));
        assertEquals("Win", text(activity, R.id.O3));
        assertEquals(View.VISIBLE, activity.resultPanel.getVisibility());
        assertEquals("235", text(activity, R.id.P3));
        assertEquals(R.mipmap.k, image(activity, R.id.r2));
        assertEquals(R.mipmap.e, image(activity, R.id.t0));
        assertEquals(0, ((android.view.ViewGroup.MarginLayoutParams) activity.bannerImage.getLayoutParams()).topMargin);

        // The tap must start MatchDetailActivity for the bet's event, with the event id 5001
        // passed as a string extra.
        activity.findViewById(R.id.Z0).performClick();
        assertEquals("5001", MineTab.started(activity, MatchDetailActivity.class).getStringExtra("id"));
    }

    @Test
    public void aBetPaysAtTheOddsShownAndSettlesWhenItsMatchEnds() throws Exception {
        AppInfo.oddsFormat = AppInfo.decimalOddsFormat;
        StandIn.at(server, "14:12");
        // The bet is posted with the decimal price 1.67 itself, so the payout is 100 × 1.67 = 167,
        // both while the match runs and once it is won.
        String order = Bets.placed(5604, "h2h", "Eastport Gulls", 0, 1.67, 100); // -150, shown as 1.67: 100 pays 167
        BetDetailActivity open = open(order);
        assertEquals("1.67", text(open, R.id.t4));
        assertEquals("167", text(open, R.id.u4));
        StandIn.at(server, "23:30"); // over, 81-77
        // Each call to open builds a new activity, so the settled state comes from a fresh load at
        // the later server time.
        BetDetailActivity won = open(order);
        assertEquals("Win", text(won, R.id.O3));
        assertEquals("167", text(won, R.id.P3));
    }

    @Test
    public void aLostBetAnOpenBetAndAFailedLoad() throws Exception {
        // Prairie Storm lost 120-115, so the bet settles as a loss: the result view shows 50, the
        // stake, and both images switch to another pair.
        BetDetailActivity lost = open(Bets.placed(5004, "h2h", "Prairie Storm", 0, 125, 50)); // 120-115
        assertEquals("Lose", text(lost, R.id.O3));
        assertEquals("50", text(lost, R.id.P3));
        assertEquals(R.mipmap.f, image(lost, R.id.r2));
        assertEquals(R.mipmap.c, image(lost, R.id.t0));

        // A totals bet on a match that has not ended: +105 on 40 wins 40 × 105 / 100 = 42, and "To
        // Win" shows 82, the stake plus winnings.
        BetDetailActivity open = open(Bets.placed(5013, "totals", "Over", 216.5, 105, 40));
        assertEquals("Total", text(open, R.id.g4));
        assertEquals("Over 216.5", text(open, R.id.d4));
        assertEquals("To Win", text(open, R.id.Z3));
        assertEquals("82", text(open, R.id.u4));
        assertEquals("Pending", text(open, R.id.O3));
        assertEquals(Color.BLACK, open.resultText.getCurrentTextColor());
        assertEquals(View.GONE, open.resultPanel.getVisibility());
        assertEquals(R.drawable.a, image(open, R.id.r2));
        assertEquals(util.DensityUtil.dpToPx(open, 60), open.bannerImage.getLayoutParams().height);
        assertEquals(R.mipmap.b, image(open, R.id.t0));

        // An order id the server does not know leaves the empty state showing and the loading view
        // gone; the same tap that opens the match for a loaded bet then starts nothing.
        BetDetailActivity missing = open("20990101000");
        assertEquals(View.VISIBLE, missing.emptyImage.getVisibility());
        assertEquals(View.INVISIBLE, missing.contentScroll.getVisibility());
        assertEquals(View.GONE, missing.loadingLayout.getVisibility());
        missing.findViewById(R.id.Z0).performClick();
        assertNull(shadowOf(missing).getNextStartedActivity());

        // With the cookie cleared, an order that loaded before also ends on the empty state.
        AppInfo.cookie = "";
        BetDetailActivity loggedOut = open(open.orderId);
        assertEquals(View.VISIBLE, loggedOut.emptyImage.getVisibility());
    }
}
