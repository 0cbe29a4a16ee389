/*
 * Opens LeagueDetailActivity for league eng.1 at position 1 on a 360dp-wide xhdpi screen and
 * checks the table page's six header views against the cells of adapter row 1. Heads and cells
 * have different parents, so they are compared by window x position. The comparison is made twice:
 * once as first laid out, and again after the enclosing HorizontalScrollView is scrolled to its
 * right end. Both must still line up, which holds only if heads and rows scroll together.
 */
package app.league;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.bridevan.score.R;
import com.bridevan.score.StandIn;
import com.bridevan.score.league.LeagueDetailActivity;
import stubs.server.StandInServer;

/** A six-column table on a 360dp screen: each row shows its team, the cells stay under their heads, the table scrolls sideways. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LeagueTableWidthTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.at(server, "14:12"); // Harbour City leads before 5010 is over
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Left edge in window coordinates. Parent-relative x would not compare views with different
     * parents, and this value shifts when an enclosing scroll view moves.
     */
    static int left(View view) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        return xy[0];
    }

    @Test
    public void rowsShowTheAbbreviationUnderTheHeadsAndScrollSidewaysWithThem() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LeagueDetailActivity.class)
                .putExtra("id", "eng.1").putExtra("position", 1);
        LeagueDetailActivity activity = Robolectric.buildActivity(LeagueDetailActivity.class, intent).setup().get();
        StandIn.idle();
        View page = activity.getSupportFragmentManager().findFragmentByTag("f1").getView();
        RecyclerView list = page.findViewById(R.id.table_list);
        ViewGroup heads = page.findViewById(R.id.header_columns);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        TextView abbr = row.findViewById(R.id.K3);
        ViewGroup cells = row.findViewById(R.id.E0);
        assertEquals(6, heads.getChildCount());
        assertEquals("HBC", abbr.getText().toString());
        // The abbreviation's view must be at least as wide as the painted text, so the text is not
        // clipped.
        assertTrue(abbr.getWidth() >= abbr.getPaint().measureText("HBC"));
        // Each of the six heads must start at the same window x as the cell below it.
        for (int i = 0; i < 6; i++) assertEquals(left(heads.getChildAt(i)), left(cells.getChildAt(i)));

        int screen = activity.getResources().getDisplayMetrics().widthPixels;
        View last = heads.getChildAt(5);
        // Before scrolling, the last head's right edge lies past the screen width in pixels, so
        // the table is wider than the screen.
        assertTrue(left(last) + last.getWidth() > screen);
        // The list's grandparent is cast to HorizontalScrollView, so this lookup fails if the
        // layout nesting changes.
        HorizontalScrollView sideways = (HorizontalScrollView) list.getParent().getParent();
        // Child width minus viewport width is the furthest scroll. For example, a 1200px table in
        // a 720px view scrolls to x=480.
        sideways.scrollTo(sideways.getChildAt(0).getWidth() - sideways.getWidth(), 0);
        assertTrue(left(last) + last.getWidth() <= screen);
        // After scrolling, the last cell still sits under its head, so rows moved with the heads.
        assertEquals(left(last), left(cells.getChildAt(5)));
    }
}
