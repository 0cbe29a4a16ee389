/*
 * Opens LeagueDetailActivity at position 1 and reads its Tables page, the LeagueTableFragment
 * tagged "f1", against the test server with its clock set through StandIn.at. The row helper joins
 * the L3 and K3 texts with the texts of E0's children, so a whole table row is compared as one
 * string. The first test checks the table, opening a team, and how Cancel, Confirm and a recreate
 * while the SeasonPickerSheet is open each leave the season name. The second test checks that rows
 * bound after Confirm, but before the main thread takes in the reply, still show the old season.
 */
package app.league;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.shawnlin.numberpicker.NumberPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.ThreadPoolExecutor;

import app.core.AppExecutors;

import com.bridevan.score.R;
import com.bridevan.score.StandIn;
import com.bridevan.score.league.LeagueDetailActivity;
import com.bridevan.score.team.TeamDetailActivity;
import stubs.server.StandInServer;

/** The Tables page of a league and its season picker, as LeagueDetailActivity opens them. */
@RunWith(RobolectricTestRunner.class)
public class LeagueTablePageTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static String texts(ViewGroup group) {
        StringBuilder s = new StringBuilder();
        // A space goes between children but not before the first. Every child must be a TextView,
        // or the cast throws ClassCastException.
        for (int i = 0; i < group.getChildCount(); i++) s.append(i == 0 ? "" : " ").append(((TextView) group.getChildAt(i)).getText());
        return s.toString();
    }

    static String row(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.L3)).getText() + " " + ((TextView) row.findViewById(R.id.K3)).getText()
                + " " + texts(row.findViewById(R.id.E0));
    }

    @Test
    public void showsTheTableAndReloadsTheSeasonTypePickedInTheSheet() throws Exception {
        StandIn.at(server, "14:12"); // today's 5011 not played yet
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LeagueDetailActivity.class)
                .putExtra("id", "bkb.1").putExtra("position", 1);
        ActivityController<LeagueDetailActivity> controller = Robolectric.buildActivity(LeagueDetailActivity.class, intent).setup();
        LeagueDetailActivity activity = controller.get();
        StandIn.idle();
        LeagueTableFragment table = (LeagueTableFragment) activity.getSupportFragmentManager().findFragmentByTag("f1");
        View page = table.getView();
        RecyclerView list = page.findViewById(R.id.table_list);
        TextView season = page.findViewById(R.id.season_name);
        assertEquals(View.VISIBLE, page.findViewById(R.id.header_layout).getVisibility());
        // The season name is four digits, a slash, and the type Total.
        assertTrue(season.getText().toString().matches("\\d{4}/Total"));
        assertEquals("P W L PCT", texts(page.findViewById(R.id.header_columns)));
        assertEquals("National Basketball Circuit", ((TextView) list.findViewHolderForAdapterPosition(0).itemView).getText().toString());
        // Rank, team abbreviation, then the P, W, L and PCT columns in header order. For example,
        // 2 wins out of 2 gives 1.000.
        assertEquals("1 GBK 2 2 0 1.000", row(list, 1));
        assertEquals("2 MTF 2 1 1 .500", row(list, 2));
        // Row 0 is the league title, rows 1 to 5 are teams, and row 6 is the note on how many
        // finished matches the table is drawn from.
        assertEquals(7, list.getAdapter().getItemCount());
        assertTrue(((TextView) list.findViewHolderForAdapterPosition(6).itemView).getText().toString().contains("From 3 finished matches"));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeamDetailActivity.class.getName(), started.getComponent().getClassName());
        // The first team row opens TeamDetailActivity for team 203.
        assertEquals("203", started.getStringExtra("id"));

        // Cancel keeps the season; Confirm after turning the type wheel to Home reloads
        page.findViewById(R.id.season_selector).performClick();
        StandIn.idle();
        // The sheet is the first child fragment of the table fragment.
        SeasonPickerSheet sheet = (SeasonPickerSheet) table.getChildFragmentManager().getFragments().get(0);
        sheet.getView().findViewById(R.id.cancel_button).performClick();
        StandIn.idle();
        assertTrue(season.getText().toString().endsWith("/Total"));

        page.findViewById(R.id.season_selector).performClick();
        StandIn.idle();
        sheet = (SeasonPickerSheet) table.getChildFragmentManager().getFragments().get(0);
        NumberPicker types = sheet.getView().findViewById(R.id.type_picker);
        assertArrayEquals(new String[] {"Total", "Home", "Away"}, types.getDisplayedValues());
        // The picker is given a 300 by 300 layout so that its scroll has a size to work against.
        // Scrolling by -100 then moves the wheel one step, from Total at 0 to Home at 1.
        types.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        types.layout(0, 0, 300, 300);
        types.scrollBy(0, -100);
        assertEquals(1, types.getValue());
        sheet.getView().findViewById(R.id.confirm_button).performClick();
        StandIn.idle();
        assertTrue(season.getText().toString().endsWith("/Home"));
        // After the reload for Home, GBK shows 1 played, 1 won and 0 lost.
        assertEquals("1 GBK 1 1 0 1.000", row(list, 1));

        // turned while the sheet is open: the sheet comes back without its seasons and picks none
        page.findViewById(R.id.season_selector).performClick();
        StandIn.idle();
        controller.recreate();
        StandIn.idle();
        table = (LeagueTableFragment) controller.get().getSupportFragmentManager().findFragmentByTag("f1");
        sheet = (SeasonPickerSheet) table.getChildFragmentManager().getFragments().get(0);
        sheet.getView().findViewById(R.id.confirm_button).performClick();
        StandIn.idle();
        // Confirm on the sheet that was rebuilt by the recreate leaves the season name ending in
        // /Total.
        assertTrue(((TextView) table.getView().findViewById(R.id.season_name)).getText().toString().endsWith("/Total"));
    }

    @Test
    public void thePickedSeasonsRowsReplaceTheShownOnesOnlyAsTheListIsTold() throws Exception {
        StandIn.at(server, "14:12"); // only 5601 is over: the last team lost it away
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LeagueDetailActivity.class)
                .putExtra("id", "wbk.1").putExtra("position", 1);
        LeagueDetailActivity activity = Robolectric.buildActivity(LeagueDetailActivity.class, intent).setup().get();
        StandIn.idle();
        View page = activity.getSupportFragmentManager().findFragmentByTag("f1").getView();
        RecyclerView list = page.findViewById(R.id.table_list);
        // count - 2 is the last team row, just above the note row.
        int last = list.getAdapter().getItemCount() - 2;
        // Scrolls down so the last row is bound, records its Total text, and scrolls back.
        list.scrollBy(0, 10_000);
        String total = row(list, last);
        list.scrollBy(0, -10_000);

        // Home picked; the rows scrolled to before the main thread takes the new ones are the old season's
        page.findViewById(R.id.season_selector).performClick();
        StandIn.idle();
        SeasonPickerSheet sheet = (SeasonPickerSheet) ((LeagueTableFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("f1")).getChildFragmentManager().getFragments().get(0);
        NumberPicker types = sheet.getView().findViewById(R.id.type_picker);
        types.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        types.layout(0, 0, 300, 300);
        types.scrollBy(0, -100);
        sheet.getView().findViewById(R.id.confirm_button).performClick();
        while (activity.binding.progressContainer.getVisibility() != View.VISIBLE) shadowOf(Looper.getMainLooper()).runOneTask();
        ThreadPoolExecutor pool = AppExecutors.getInstance().networkExecutor;
        while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) Thread.sleep(10);
        list.scrollBy(0, 10_000);
        // Rows bound at this point still show the Total season.
        assertEquals(total, row(list, last));
        // The idle delivers the Home table. Only then does the season name end in /Home and the
        // last row's text change.
        StandIn.idle();
        assertTrue(((TextView) page.findViewById(R.id.season_name)).getText().toString().endsWith("/Home"));
        assertNotEquals(total, row(list, last));
    }
}
