/*
 * Opens MatchDetailActivity for several match ids served by the StandInServer at the set clock and
 * checks the summary, lineup, box score and play-by-play pages through the Screens helpers. In the
 * summary and lineup tests, names, clocks and stat values are read back from the same server
 * through ApiClient, so those checks follow the served data. Labels, list positions and counts are
 * fixed expectations. The 2400dp-tall screen lets the lists lay out more rows, so view holders
 * looked up by adapter position exist.
 */
package app.match.summary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.base.AppInfo;
import app.net.ApiClient;
import com.bridevan.score.R;
import com.bridevan.score.StandIn;
import com.bridevan.score.match.MatchDetailActivity;
import com.bridevan.score.match.MatchSummaryTeamComparisonView;
import com.bridevan.score.match.Screens;
import stubs.server.StandInServer;

/** The Matchup, Lineups, Box Score and Play-By-Play tabs; expected names come from the server's answers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class MatchTabsTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.at(server, "14:12"); // 5601 finished, 5010 at 58', 5602 in the 2nd quarter
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Fetches a path under AppInfo.baseUrl through ApiClient with no params and returns the data
     * object of the JSON answer. getJSONObject throws if the answer has no data key.
     */
    private static JSONObject data(String path) throws Exception {
        return new JSONObject(ApiClient.getInstance().get(AppInfo.baseUrl + path, null)).getJSONObject("data");
    }

    private static RecyclerView open(MatchDetailActivity activity) throws Exception {
        MatchSummaryFragment page = Screens.page(activity, "summaries");
        return page.getView().findViewById(R.id.recycler_view);
    }

    @Test
    public void aFinishedMatchShowsScoringEventsLeadersAndComparison() throws Exception {
        // Match 5009 is finished, so the list opens with the scoring table: a head row, one row
        // per team with two period scores and a total, then the Match Summary heading.
        RecyclerView list = open(Screens.open("5009"));
        List<String> texts = Screens.texts(list);
        assertEquals(List.of("Scoring", "1st", "2nd", "T", "Redhill Town", "0", "2", "2", "Northbridge FC", "2", "0", "2", "Match Summary"),
                texts.subList(0, 13));
        JSONObject summary = data("/api/event/summary/5009");
        JSONArray events = summary.getJSONArray("matchSummary");
        // The served events are expected in the same order as the list rows, starting at adapter
        // position 3.
        for (int i = 0; i < events.length(); i++) {
            JSONObject e = events.getJSONObject(i);
            View row = list.findViewHolderForAdapterPosition(3 + i).itemView;
            List<String> shown = Screens.texts(row);
            assertTrue(shown + " " + e, shown.containsAll(List.of(e.getString("clock"), e.getString("athleteName"))));
            int type = e.getInt("typeId");
            ImageView icon = row.findViewById(R.id.event_icon);
            // Type 70 hides its icon but keeps its space (INVISIBLE) and must show the event's
            // score. Every other type shows its icon.
            assertEquals(type == 70 ? View.INVISIBLE : View.VISIBLE, icon.getVisibility());
            if (type == 70) assertTrue(shown.contains(e.getString("score")));
            // Robolectric's drawable shadow records the resource id a drawable was created from,
            // which pins type 94 to ic_event_type_94.
            if (type == 94) assertEquals(R.drawable.ic_event_type_94, shadowOf(icon.getDrawable()).getCreatedFromResId());
            if (type == 76) assertTrue(shown.contains(e.getString("subbedOutAthleteName")));
            // The substitution icon is GONE for every type but 76, which must also name the
            // athlete subbed out.
            assertEquals(type == 76 ? View.VISIBLE : View.GONE, row.findViewById(R.id.sub_icon).getVisibility());
        }
        // Only the first served leading player is checked.
        JSONObject leader = summary.getJSONArray("leadingPlayers").getJSONObject(0);
        assertTrue(texts.containsAll(List.of("Leading Players", leader.getString("athleteName"), "Goals", "Minutes", "90")));
        assertTrue(texts.containsAll(List.of("Team Stats", "Possession %", "Red Cards")));

        // the bar shows Redhill's share: an even 0-0 stat draws it at half the width
        MatchSummaryTeamComparisonView.ScoreRows.ScoreRowView redCards =
                (MatchSummaryTeamComparisonView.ScoreRows.ScoreRowView) Screens.view(list, "Red Cards").getParent().getParent().getParent();
        // maxBarWidth / 2 is integer division, so an odd maximum rounds down; for example, 301
        // expects a width of 150. The row view is reached three parents up from the Red Cards
        // label.
        assertEquals(redCards.maxBarWidth / 2, redCards.bar.getLayoutParams().width);
    }

    @Test
    public void aComingMatchComparesSeasonsAndOpensTheLastMatchup() throws Exception {
        // Match 5020 has not started, so its summary shows the season comparison and last matchups
        // instead of scoring.
        MatchDetailActivity activity = Screens.open("5020");
        RecyclerView list = open(activity);
        List<String> texts = Screens.texts(list);
        assertEquals(List.of("Season Comparison", "Granite Bay Kings", "Metro Foxes", "17", "Wins", "20", "17", "Losses", "14", "Last Matchups"),
                texts.subList(0, 10));
        assertEquals(List.of("Metro Foxes", "99", "Granite Bay Kings", "101"), texts.subList(12, 16));
        // Only the time at the end of item 10 is checked, not its whole text.
        assertTrue(texts.get(10).endsWith("19:30"));
        assertEquals("FT", texts.get(11));
        // The last adapter item is the last matchup row. Clicking it must start
        // MatchDetailActivity with id 5007.
        View lastMatchup = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView;
        Screens.assertStarts(Screens.clicked(lastMatchup), MatchDetailActivity.class, "id", "5007");
    }

    /** The player cell of the formation area showing the name. */
    private static View cell(ViewGroup area, String name) {
        for (int i = 0; i < area.getChildCount(); i++) {
            if (Screens.texts(area.getChildAt(i)).contains(name)) return area.getChildAt(i);
        }
        throw new AssertionError(name);
    }

    /**
     * The cells are placed by RelativeLayout margins, so the top margin gives a cell's row on the
     * pitch. The cast fails for any other parameter type.
     */
    private static int top(View cell) {
        return ((RelativeLayout.LayoutParams) cell.getLayoutParams()).topMargin;
    }

    @Test
    public void lineupsPlaceBothFormationsOnThePitch() throws Exception {
        LineupFragment page = Screens.page(Screens.open("5010"), "lineup");
        assertEquals("4-3-3", page.awayFormationText.getText().toString());
        assertEquals("4-2-3-1", page.homeFormationText.getText().toString());
        assertEquals(11, page.awayFormationLayout.getChildCount());
        assertEquals(11, page.homeFormationLayout.getChildCount());
        // Athlete 0 of each served formation is taken as the goalkeeper and athlete 10 as the
        // striker.
        JSONObject data = data("/api/event/lineups/5010");
        JSONArray home = data.getJSONObject("homeTeamFormation").getJSONArray("athletes");
        // home plays upwards: its goalkeeper at the bottom, its striker at the top; the away keeper at the top, centred
        View keeper = cell(page.homeFormationLayout, home.getJSONObject(0).getString("athleteName"));
        View striker = cell(page.homeFormationLayout, home.getJSONObject(10).getString("athleteName"));
        // The home striker sits at top margin 0 and the keeper lower than athlete 1, so home rows
        // run from the striker downward.
        assertEquals(0, top(striker));
        assertTrue(top(keeper) > top(cell(page.homeFormationLayout, home.getJSONObject(1).getString("athleteName"))));
        View awayKeeper = cell(page.awayFormationLayout,
                data.getJSONObject("awayTeamFormation").getJSONArray("athletes").getJSONObject(0).getString("athleteName"));
        assertEquals(0, top(awayKeeper));
        // Centring means left margin = (area width − item width) / 2. For example, a 720px area
        // with 120px cells gives 300.
        assertEquals((page.awayFormationLayout.getWidth() - page.itemWidth) / 2,
                ((RelativeLayout.LayoutParams) awayKeeper.getLayoutParams()).leftMargin);
        // For each home athlete, view d0 is visible exactly when totalGoals is above zero and view
        // w exactly when yellowCards is. Otherwise each is GONE.
        for (int i = 0; i < home.length(); i++) {
            JSONObject a = home.getJSONObject(i);
            View c = cell(page.homeFormationLayout, a.getString("athleteName"));
            assertTrue(Screens.texts(c).contains(a.getString("jersey")));
            assertEquals(a.getInt("totalGoals") > 0 ? View.VISIBLE : View.GONE, c.findViewById(R.id.d0).getVisibility());
            assertEquals(a.getInt("yellowCards") > 0 ? View.VISIBLE : View.GONE, c.findViewById(R.id.w).getVisibility());
        }
    }

    @Test
    public void boxScoreShowsATeamPerSegment() throws Exception {
        // The box score's segmented control holds one segment per team, and the first team's rows
        // show first.
        BoxScoreFragment page = Screens.page(Screens.open("5601"), "boxScore");
        assertEquals(List.of("Bayview Herons", "Kelp Harbor Sharks"), Screens.texts(page.segmentedView));
        // Eleven rows: Starters head at 0, Bench head at 6 and the team totals at 10.
        List<String> rows = rows(page);
        assertEquals("Starters MIN PTS REB AST STL", rows.get(0));
        assertEquals("Bench MIN PTS REB AST STL", rows.get(6));
        assertEquals(11, rows.size());
        assertTrue(rows.get(10), rows.get(10).startsWith("Team 88 "));
        // Row 2's background must be a ColorDrawable of the stripe color; the cast fails for any
        // other drawable type.
        assertEquals(page.getContext().getColor(R.color.row_stripe),
                ((ColorDrawable) page.recyclerView.findViewHolderForAdapterPosition(2).itemView.getBackground()).getColor());
        // Picking the second segment and idling swaps in the other team's rows, whose totals start
        // with 71.
        Screens.view(page.segmentedView, "Kelp Harbor Sharks").performClick();
        StandIn.idle();
        assertTrue(rows(page).get(10).startsWith("Team 71 "));
    }

    /** Each row's cells joined by spaces. */
    private static List<String> rows(BoxScoreFragment page) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < page.recyclerView.getChildCount(); i++) r.add(String.join(" ", Screens.texts(page.recyclerView.getChildAt(i))));
        return r;
    }

    @Test
    public void playByPlayShowsAPeriodAtATimeAndAll() throws Exception {
        MatchDetailActivity activity = Screens.open("5010");
        PlayByPlayFragment page = Screens.page(activity, "playByPlay");
        // Match 5010 is in its second half. The switcher offers both halves plus All, and the list
        // first shows the first half.
        assertEquals(List.of("1st Half", "2nd Half", "All"), Screens.texts(page.periodSwitcher));
        List<String> first = Screens.texts(page.playsList);
        assertEquals(List.of("0'", "Kick-off"), first.subList(0, 2));
        assertEquals(List.of("45'", "Half-time, 1-0"), first.subList(first.size() - 2, first.size()));
        Screens.view(page.periodSwitcher, "2nd Half").performClick();
        StandIn.idle();
        // The second half so far is one clock-and-text pair.
        assertEquals(List.of("45'", "Second half under way"), Screens.texts(page.playsList));
        Screens.view(page.periodSwitcher, "All").performClick();
        StandIn.idle();
        // All shows the first half's texts plus the second half's two.
        assertEquals(first.size() + 2, Screens.texts(page.playsList).size());

        // A basketball match names its periods Q1 and Q2 instead of halves.
        PlayByPlayFragment basketball = Screens.page(Screens.open("5602"), "playByPlay");
        assertEquals(List.of("Q1", "Q2", "All"), Screens.texts(basketball.periodSwitcher));
    }
}
