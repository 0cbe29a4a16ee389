/*
 * Opens LeagueDetailActivity for a league id under Robolectric and reads its Schedule page, the
 * ScheduleFragment tagged "f0", against the test server. The scroll helper drives the RecyclerView
 * to one end, waits until the network executor is idle, then idles the main looper and lays the
 * list out again, so that a page asked for at that end has arrived and has been bound before rows
 * are read. The tests check the rows for today, paging to later and earlier days, the point where
 * paging stops, and the empty state.
 */
package app.league;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import app.core.AppExecutors;

import com.bridevan.score.R;
import com.bridevan.score.StandIn;
import com.bridevan.score.league.LeagueDetailActivity;
import com.bridevan.score.match.MatchDetailActivity;
import stubs.server.StandInServer;

/** The Schedule page of a league, as LeagueDetailActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class LeagueSchedulePageTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static LeagueDetailActivity open(String id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LeagueDetailActivity.class).putExtra("id", id);
        LeagueDetailActivity activity = Robolectric.buildActivity(LeagueDetailActivity.class, intent).setup().get();
        StandIn.idle();
        return activity;
    }

    static ScheduleFragment page(LeagueDetailActivity activity) {
        // The Schedule page is the fragment the activity's fragment manager holds under the tag
        // "f0".
        return (ScheduleFragment) activity.getSupportFragmentManager().findFragmentByTag("f0");
    }

    /**
     * Scrolls the list to its top (dy < 0) or bottom and lets it come to rest there, which asks for
     * the next page. While the page loads the list is dragged back a little, and after it has
     * arrived, before the main thread has taken it in, dragged on again.
     */
    static void scroll(RecyclerView list, int dy) throws Exception {
        list.scrollBy(0, dy);
        // One second of main-looper time lets the first scroll settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.fling(0, dy > 0 ? 8000 : -8000);
        list.stopScroll();
        // Drags back by dy / 50, which is 100 px when dy is 5000 and 200 px downward when dy is
        // -10000.
        list.scrollBy(0, -dy / 50);
        ThreadPoolExecutor pool = AppExecutors.getInstance().networkExecutor;
        while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) Thread.sleep(10);
        // Drags on before the idle, so the reply is taken in only after the list has moved again.
        list.scrollBy(0, dy);
        StandIn.idle();
        // Measures and lays out at the current size so that view holders exist for the rows just
        // added.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    static String text(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Fails with the row's position when the row has no view holder, so it is not on screen.
        assertNotNull("row " + position + " is on screen", holder);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void todayFirstThenLaterDaysAtTheBottomAndEarlierDaysAtTheTop() throws Exception {
        LeagueDetailActivity activity = open("bkb.1");
        ScheduleFragment page = page(activity);
        RecyclerView list = page.binding.list;
        // a full page: today and the next match days up to 8 matches, each day with its day row, then the loading row
        assertEquals(16, list.getAdapter().getItemCount());
        View today = list.findViewHolderForAdapterPosition(0).itemView;
        // The today row shows P4, and D4 is drawn in color l.
        assertEquals(View.VISIBLE, today.findViewById(R.id.P4).getVisibility());
        assertEquals(activity.getColor(R.color.l), ((TextView) today.findViewById(R.id.D4)).getCurrentTextColor());
        assertEquals("Lakeside Comets", text(list, 1, R.id.z2));
        assertEquals("Granite Bay Kings", text(list, 1, R.id.Q0));

        // A match row opens MatchDetailActivity with the match id 5011.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MatchDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("5011", started.getStringExtra("id"));

        // later days: the last match day
        scroll(list, 5000);
        // Two rows are added, a day row and its match at 16, taking the count from 16 to 18 with
        // the loading row still last.
        assertEquals(18, list.getAdapter().getItemCount());
        assertEquals("Granite Bay Kings", text(list, 16, R.id.z2));
        assertEquals("Prairie Storm", text(list, 16, R.id.Q0));
        assertEquals(View.INVISIBLE, list.findViewHolderForAdapterPosition(16).itemView.findViewById(R.id.X0).getVisibility());
        // nothing later: the loading row goes
        scroll(list, 5000);
        // No later day exists, so the loading row is removed and the count drops from 18 to 17.
        assertEquals(17, list.getAdapter().getItemCount());
        assertEquals("Granite Bay Kings", text(list, 16, R.id.z2));

        // earlier days come in above
        scroll(list, -10000);
        // Two scrolls to the top add 6 rows above. Row 1 then is an earlier match that has
        // finished, showing 106 in B2 and FT in n1.
        scroll(list, -10000);
        assertEquals(23, list.getAdapter().getItemCount());
        assertEquals("Lakeside Comets", text(list, 1, R.id.z2));
        assertEquals("106", text(list, 1, R.id.B2));
        assertEquals("FT", text(list, 1, R.id.n1));
    }

    @Test
    public void anEmptyTodayLoadsTheEarlierDaysAndNothingAtAllShowsTheEmptyIcon() throws Exception {
        ScheduleFragment cup = page(open("cup.1"));
        // Four rows and no empty icon for cup.1.
        assertEquals(4, cup.binding.list.getAdapter().getItemCount());
        assertEquals(View.GONE, cup.binding.icon.getVisibility());

        LeagueDetailActivity activity = open("no.such.league");
        // A league the server does not know gives no rows and the empty icon, and the progress
        // container is hidden.
        assertEquals(0, page(activity).binding.list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, page(activity).binding.icon.getVisibility());
        assertEquals(View.GONE, activity.binding.progressContainer.getVisibility());
    }
}
