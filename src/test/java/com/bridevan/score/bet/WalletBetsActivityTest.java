/*
 * Drives WalletBetsActivity, the signed-in user's list of bets, against a StandInServer. The tests
 * cover the stats header, the All, accepted and settled segments, paging and pull to refresh. Bets
 * are placed through Bets.placed before the screen opens. Helpers then scroll the RecyclerView,
 * tap segments and call the refresh listener directly, idling between steps so each answer is
 * applied before the assertions. One test holds the server state's monitor so that two requests
 * are both sent before either is answered.
 */
package com.bridevan.score.bet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.base.AppInfo;
import com.bridevan.score.R;
import com.bridevan.score.StandIn;
import com.bridevan.score.mine.MineTab;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WalletBetsActivityTest {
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

    /** Opens the screen as the Mine tab does. */
    WalletBetsActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WalletBetsActivity.class).putExtra("position", 0);
        ActivityController<WalletBetsActivity> controller = Robolectric.buildActivity(WalletBetsActivity.class, intent).create();
        StandIn.idle(); // the first page comes before the first frame
        // The rest of the lifecycle runs only once the first page has arrived; these are the calls
        // setup() would make after create.
        controller.start().postCreate(null).resume().visible();
        StandIn.idle();
        return controller.get();
    }

    static View row(WalletBetsActivity activity, int position) {
        // Scrolling and then idling the main looper lays the list out so a holder exists at that
        // position. Scrolling near the end is also what asks for the next page.
        activity.recyclerView.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int drawable(View view) {
        // ImageViews are compared by their drawable and other views by their background, each by
        // the resource it was created from.
        return shadowOf(view instanceof android.widget.ImageView ? ((android.widget.ImageView) view).getDrawable() : view.getBackground()).getCreatedFromResId();
    }

    /** Taps a status segment: 0 All, 1 accepted, 2 settled. */
    void tab(WalletBetsActivity activity, int index) throws Exception {
        ((View) activity.statusTabs.textViews.get(index)).performClick();
        StandIn.idle();
    }

    void pullToRefresh(WalletBetsActivity activity) throws Exception {
        pull(activity);
        StandIn.idle();
    }

    /** Pulls the list down, as SwipeRefreshLayout reports it, without waiting for the answer. */
    static void pull(WalletBetsActivity activity) throws Exception {
        // The listener is private to SwipeRefreshLayout, so it is read by reflection and called
        // directly. setRefreshing(true) first puts the spinner in the state a drag would leave, so
        // tests can check that the answer stops it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener refresh = (SwipeRefreshLayout.OnRefreshListener) listener.get(activity.refreshLayout);
        activity.refreshLayout.setRefreshing(true);
        refresh.onRefresh();
    }

    @Test
    public void listsTheBetsWithStatsSegmentsAndPages() throws Exception {
        // 21 pending spread bets plus two settled bets make 23, more than the first page of 20.
        // The stats count only settled bets: one win and one loss give 50%, and the points are 235
        // − 100 − 50 = +85.
        String won = Bets.placed(5001, "h2h", "Metro Foxes", 0, 135, 100); // 106-112: pays 235
        Bets.placed(5004, "h2h", "Prairie Storm", 0, 125, 50); // 120-115: lost
        for (int i = 0; i < 21; i++) Bets.placed(5013, "spreads", "Prairie Storm", 5.5, -115, 10);
        WalletBetsActivity activity = open();

        assertEquals("1 Wins", activity.winsView.getText().toString());
        assertEquals("1 Losses", activity.lossesView.getText().toString());
        assertEquals("50%", activity.winRateView.getText().toString());
        assertEquals("+85", activity.winPointView.getText().toString());
        assertEquals(View.INVISIBLE, activity.loadingLayout.getVisibility());
        assertEquals(20, activity.adapter.getItemCount());
        // Row 0 is the newest bet, one of the pending spread bets: -115 on 10 wins 8.69, so "To
        // Win" shows 18.
        View open = row(activity, 0);
        assertEquals("Prairie Storm +5.5", text(open, R.id.n4));
        assertEquals("Metro Foxes", text(open, R.id.U3));
        assertEquals("Prairie Storm", text(open, R.id.V3));
        assertEquals("-115", text(open, R.id.R3));
        assertEquals("To Win", text(open, R.id.Z3));
        assertEquals("18", text(open, R.id.X3));
        assertEquals("Pending", text(open, R.id.O3));
        assertEquals(R.mipmap.b, drawable(open.findViewById(R.id.t0)));
        assertEquals(R.mipmap.g, drawable(open.findViewById(R.id.Y0)));

        // the next page comes when the list nears its end, and its rows are inserted after the others
        List<String> inserted = new ArrayList<>();
        activity.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart + "+" + itemCount);
            }
        });
        // Bringing row 19 into view loads page 2. Its 3 bets are inserted at position 20, and the
        // oldest bet, on Metro Foxes, ends the list.
        row(activity, 19);
        StandIn.idle();
        assertEquals(23, activity.adapter.getItemCount());
        assertEquals("[20+3]", inserted.toString());
        assertEquals("Metro Foxes", text(row(activity, 22), R.id.n4));
        StandIn.idle(); // the scroll to the end asks for page 3

        // The settled segment holds the two settled bets, newest first: the loss with a payout of
        // 0, then the win with 235, each with its own images and text colour.
        tab(activity, 2);
        assertEquals(2, activity.adapter.getItemCount());
        View lost = row(activity, 0), win = row(activity, 1);
        assertEquals("Lose", text(lost, R.id.O3));
        assertEquals("Payout", text(lost, R.id.Z3));
        assertEquals("0", text(lost, R.id.X3));
        assertEquals(R.mipmap.c, drawable(lost.findViewById(R.id.t0)));
        assertEquals(R.mipmap.h, drawable(lost.findViewById(R.id.Y0)));
        assertEquals(activity.getColor(R.color.d), ((TextView) lost.findViewById(R.id.X3)).getCurrentTextColor());
        assertEquals("Win", text(win, R.id.O3));
        assertEquals("235", text(win, R.id.X3));
        assertEquals(R.mipmap.e, drawable(win.findViewById(R.id.t0)));
        assertEquals(R.mipmap.j, drawable(win.findViewById(R.id.Y0)));
        assertEquals(activity.getColor(R.color.e), ((TextView) win.findViewById(R.id.X3)).getCurrentTextColor());

        // The accepted segment lists pending bets a page at a time, 20 of the 21.
        tab(activity, 1);
        assertEquals(20, activity.adapter.getItemCount());
        tab(activity, 2);
        // This bet is on a match that has already ended. After a pull, the settled segment shows 3
        // bets and the spinner has stopped.
        Bets.placed(5004, "h2h", "Granite Bay Kings", 0, -145, 20);
        pullToRefresh(activity);
        assertEquals(3, activity.adapter.getItemCount());
        assertFalse(activity.refreshLayout.isRefreshing());

        // The win is the oldest settled bet, so it is last; tapping it opens BetDetailActivity
        // with its order id.
        row(activity, 2).performClick();
        assertEquals(won, MineTab.started(activity, BetDetailActivity.class).getStringExtra("orderId"));
    }

    @Test
    public void aPullWhileTheNextPageLoadsStartsTheListAgain() throws Exception {
        for (int i = 0; i < 23; i++) Bets.placed(5013, "spreads", "Prairie Storm", 5.5, -115, 10);
        WalletBetsActivity activity = open();
        synchronized (server.state()) { // the server answers once both requests are out
            row(activity, 19); // near the end: page 2 is asked for
            pull(activity);
        }
        StandIn.idle();
        // The pull starts the list again, so the page-2 answer requested first adds no rows: the
        // list holds only page 1's 20 bets and the spinner is stopped. Scrolling near the end
        // again then loads page 2 as usual.
        assertEquals(20, activity.adapter.getItemCount());
        assertFalse(activity.refreshLayout.isRefreshing());
        row(activity, 19);
        StandIn.idle();
        assertEquals(23, activity.adapter.getItemCount());
    }

    @Test
    public void failedRequestsStopTheSpinners() throws Exception {
        WalletBetsActivity activity = open();
        // With no bets, the list is empty and the stats show zeros.
        assertEquals(0, activity.adapter.getItemCount());
        assertEquals("0 Wins", activity.winsView.getText().toString());
        assertEquals("0%", activity.winRateView.getText().toString());

        // A base URL on port 1 of the local host makes the requests fail to connect. The loading
        // view shows while the segment loads and hides once the failure returns, and a pull
        // likewise ends with the spinner stopped.
        AppInfo.baseUrl = "http://127.0.0.1:1";
        ((View) activity.statusTabs.textViews.get(1)).performClick();
        assertEquals(View.VISIBLE, activity.loadingLayout.getVisibility());
        StandIn.idle();
        assertEquals(View.INVISIBLE, activity.loadingLayout.getVisibility());
        pullToRefresh(activity);
        assertFalse(activity.refreshLayout.isRefreshing());
    }
}
