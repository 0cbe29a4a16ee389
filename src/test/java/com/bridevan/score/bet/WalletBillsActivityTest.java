/*
 * Drives the wallet bills screen under Robolectric. Each test gets a fresh server from
 * StandIn.start and is logged in as one bettor. Bets are placed on the server through Bets, the
 * screen is opened by open() and advanced with StandIn.idle, and the assertions read the balance,
 * the adapter count and rows that row() brings into view. The cases cover the first load, reloads
 * on resume and on pull-to-refresh, paging at the end of the list, the gap between a finished
 * network call and its hand-over to the main thread, and a reload that fails.
 */
package com.bridevan.score.bet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import app.base.AppInfo;
import app.core.AppExecutors;
import com.bridevan.score.R;
import com.bridevan.score.StandIn;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WalletBillsActivityTest {
    /**
     * Created in setUp and stopped in tearDown, so every test starts from a new server state.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // The third test shows what this account starts with: a balance of 1000 and a single bill
        // of +1000 under the month header.
        StandIn.login(server, "bettor@example.com");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the screen as the Mine tab's balance does. */
    static ActivityController<WalletBillsActivity> open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WalletBillsActivity.class).putExtra("position", 0);
        // setup() takes the activity through create, start and resume, and the idle that follows
        // lets the first load finish so callers can assert at once.
        ActivityController<WalletBillsActivity> controller = Robolectric.buildActivity(WalletBillsActivity.class, intent).setup();
        StandIn.idle();
        return controller;
    }

    static View row(WalletBillsActivity activity, int position) {
        // Scrolling and then draining the main looper makes the RecyclerView lay out the row;
        // without it an off-screen position has no view holder and reading itemView would throw.
        activity.recyclerView.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheBalanceAndTheBillsByMonth() throws Exception {
        Bets.placed(5001, "h2h", "Metro Foxes", 0, 135, 100); // 106-112: pays 235, and today's reward
        ActivityController<WalletBillsActivity> controller = open();
        WalletBillsActivity activity = controller.get();
        // Worked from the opening 1000: the stake of 100 and the payout of 235 give 1135, so the
        // asserted 1145 leaves 10 for the reward bill. The list is the month header plus four
        // bills, with the win at row 1, the stake at row 3 and the opening 1000 at row 4.
        assertEquals("1145", activity.balanceText.getText().toString());
        assertEquals(View.GONE, activity.loadingView.getVisibility());
        assertEquals(5, activity.adapter.getItemCount()); // a month and four bills
        assertEquals(java.time.format.DateTimeFormatter.ofPattern("MMMM yyyy", java.util.Locale.US).format(java.time.LocalDate.now()),
                text(row(activity, 0), R.id.w4));
        View won = row(activity, 1);
        assertEquals("+235", text(won, R.id.a4));
        assertEquals("Bet won: Lakeside Comets vs Metro Foxes", text(won, R.id.m4));
        assertEquals(View.VISIBLE, won.findViewById(R.id.Y3).getVisibility());
        assertEquals(activity.getColor(R.color.k), ((TextView) won.findViewById(R.id.a4)).getCurrentTextColor());
        View stake = row(activity, 3);
        assertEquals("-100", text(stake, R.id.a4));
        assertEquals(View.GONE, stake.findViewById(R.id.Y3).getVisibility());
        assertEquals(activity.getColor(R.color.n), ((TextView) stake.findViewById(R.id.a4)).getCurrentTextColor());
        assertEquals("+1000", text(row(activity, 4), R.id.a4));

        // back on the screen after betting elsewhere: reloaded
        Bets.placed(5013, "h2h", "Metro Foxes", 0, -150, 10);
        // Pause and resume trigger the reload. One more stake of 10 and no second reward give 1145
        // - 10 = 1135 and one more row, 6.
        controller.pause().resume();
        StandIn.idle();
        assertEquals("1135", activity.balanceText.getText().toString());
        assertEquals(6, activity.adapter.getItemCount());

        // more than ten bills on a page: the next page follows at the end of the list, under the same month
        for (int i = 0; i < 20; i++) Bets.placed(5013, "h2h", "Metro Foxes", 0, -150, 10);
        // SwipeRefreshLayout keeps its OnRefreshListener in the private field mListener, and
        // calling it directly replaces the pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Refreshing is switched on first, so the later assertFalse proves that the activity turns
        // it off when the reload ends.
        activity.refreshLayout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.refreshLayout)).onRefresh();
        StandIn.idle();
        assertFalse(activity.refreshLayout.isRefreshing());
        // There are now 4 + 1 + 20 = 25 bills, but only 20 come back, so the list holds the month,
        // 20 bills and a trailing loading row.
        assertEquals(1 + 20 + 1, activity.adapter.getItemCount()); // with the loading row
        // Scrolling to position 21, the loading row, asks for the next page. idleFor lets the
        // smooth scroll run its frames on the paused main looper before the answer is taken in.
        activity.recyclerView.smoothScrollToPosition(21);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        StandIn.idle();
        // All 25 bills now sit under the one month header, and the loading row is gone.
        assertEquals(1 + 25, activity.adapter.getItemCount());
    }

    @Test
    public void aReloadReachesTheListOnlyWhenTheAdapterIsTold() throws Exception {
        WalletBillsActivity activity = open().get();
        Bets.placed(5013, "h2h", "Metro Foxes", 0, -150, 10);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.refreshLayout)).onRefresh();
        // Once the network executor has nothing active or queued, the reload's answer exists but
        // has not been posted to the main thread. The adapter must still report the two rows it
        // was last told of: the month and the opening +1000.
        ThreadPoolExecutor pool = AppExecutors.getInstance().networkExecutor;
        while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) Thread.sleep(10);
        Bets.layout(activity.recyclerView, 2000); // a frame drawn before the answer is handed over
        assertEquals(2, activity.adapter.getItemCount());
        assertEquals("+1000", text(activity.recyclerView.findViewHolderForAdapterPosition(1).itemView, R.id.a4));
        StandIn.idle();
        // After the hand-over the list holds the month, the reward, the new -10 at row 2 and the
        // +1000.
        assertEquals(4, activity.adapter.getItemCount()); // the day's first bet brings a reward
        assertEquals("-10", text(row(activity, 2), R.id.a4));
    }

    @Test
    public void aFailedReloadKeepsWhatIsShown() throws Exception {
        ActivityController<WalletBillsActivity> controller = open();
        WalletBillsActivity activity = controller.get();
        assertEquals("1000", activity.balanceText.getText().toString());
        assertEquals(2, activity.adapter.getItemCount());
        // With the cookie replaced, the reload started by resume fails. The screen must keep the
        // last balance and list, and loading must be false again.
        AppInfo.cookie = "";
        controller.pause().resume();
        StandIn.idle();
        assertEquals("1000", activity.balanceText.getText().toString());
        assertEquals(2, activity.adapter.getItemCount());
        assertFalse(activity.loading);
    }
}
