/*
 * Checks the Odds tab of match 5010 inside the match detail screen: group tabs, market tabs,
 * column titles, and the rows of best, lowest and per-bookmaker prices. texts() reads only visible
 * labels, so hidden tabs and titles drop out, and row() reads a holder that must already be laid
 * out, which the tall screen qualifier allows. Further cases cover decimal odds, title colours on
 * rows reused while scrolling, rows that must keep the old market until the main thread takes in
 * the new one, and a page whose view is destroyed and rebuilt.
 */
package com.bridevan.score.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import app.base.AppInfo;
import app.core.AppExecutors;
import com.bridevan.score.R;
import com.bridevan.score.StandIn;
import com.bridevan.score.web.YSWebviewActivity;
import stubs.server.StandInServer;

/** The Odds tab of 5010 (two bookmakers): market groups, markets, best / lowest / bookmaker rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class MatchOddsFragmentTest {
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
     * Every visible view passed must be a TextView or the cast fails; the order is kept so the
     * assertions compare positions.
     */
    private static List<String> texts(List<? extends View> views) {
        List<String> r = new ArrayList<>();
        for (View v : views) if (v.getVisibility() == View.VISIBLE) r.add(((TextView) v).getText().toString());
        return r;
    }

    private static View row(MatchOddsFragment page, int position) {
        // There is no scrolling here, so a position outside the laid-out rows has no holder and
        // this throws.
        return page.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void marketGroupsMarketsAndRowsWithTheBestPricesMarked() throws Exception {
        MatchDetailActivity activity = Screens.open("5010");
        MatchOddsFragment page = Screens.page(activity, "odds");
        assertEquals(List.of("All", "Winner", "Handicap", "Totals"), texts(page.tabs.textViews));
        assertEquals(List.of("Moneyline", "Spread", "Total"), texts(page.catView.tabViews));
        assertEquals(List.of("HBC", "NBR", "Draw"), texts(page.titleViews));
        // Best Odds takes the highest price in each column across NorthLine (145, 170, 235) and
        // Beacon Bet (165, 145, 270), giving 165, 170, 270. Lowest Odds takes the lowest, giving
        // 145, 145, 235.
        assertEquals(List.of("Best Odds", "165", "170", "270"), Screens.texts(row(page, 0)));
        assertEquals(List.of("Lowest Odds", "145", "145", "235"), Screens.texts(row(page, 1)));
        assertEquals(View.VISIBLE, row(page, 1).findViewById(R.id.l).getVisibility());
        View northLine = row(page, 2);
        assertEquals(List.of("NorthLine Sports", "145", "170", "235"), Screens.texts(northLine));
        // the best price of each outcome sits on a green cell
        assertEquals(0xFFF3F5F8, ((GradientDrawable) northLine.findViewById(R.id.B0).getBackground()).getColor().getDefaultColor());
        // NorthLine's first price, 145, is below the best 165, while its second, 170, is the best,
        // which is why the two cells checked expect different backgrounds.
        assertEquals(0xFFD6F0DF, ((GradientDrawable) northLine.findViewById(R.id.C0).getBackground()).getColor().getDefaultColor());
        Screens.assertStarts(Screens.clicked(northLine), YSWebviewActivity.class, "url", "https://example.com/bookmakers/northline");
        // Tapping the Best Odds row starts nothing, so clicked gives null.
        assertNull(Screens.clicked(row(page, 0)));

        ((View) page.catView.tabViews.get(2)).performClick();
        StandIn.idle();
        assertEquals(List.of("Over", "Under"), texts(page.titleViews));
        assertEquals(List.of("Beacon Bet", "O 2.5", "-100", "U 2.5", "-120"), Screens.texts(row(page, 3)));
        ((View) page.tabs.textViews.get(2)).performClick();
        StandIn.idle();
        assertEquals(List.of("Spread"), texts(page.catView.tabViews));
        assertEquals(List.of("HBC", "NBR"), texts(page.titleViews));
    }

    @Test
    public void decimalOddsComeInDecimal() throws Exception {
        // Each positive price p shows as 1 + p / 100 with two decimals, so 165 becomes 2.65, 170
        // becomes 2.70 and 270 becomes 3.70.
        AppInfo.oddsFormat = AppInfo.decimalOddsFormat;
        MatchOddsFragment page = Screens.page(Screens.open("5010"), "odds");
        assertEquals(List.of("Best Odds", "2.65", "2.70", "3.70"), Screens.texts(row(page, 0)));
    }

    @Test
    @Config(qualifiers = "w360dp-h480dp")
    public void rowsScrolledIntoViewKeepTheirOwnTitleColour() throws Exception {
        MatchDetailActivity activity = Screens.open("5604");
        MatchOddsFragment page = Screens.page(activity, "odds");
        // the list shows about one row here, so scrolling hands the rows' views on to the next rows
        for (int i = 1; i < 5; i++) {
            page.recyclerView.scrollToPosition(i);
            StandIn.idle();
            // Each row's title colour must be set on every bind, or a reused view would carry the
            // colour it got for an earlier row.
            TextView title = row(page, i).findViewById(R.id.D1);
            assertEquals(activity.getColor(R.color.n), title.getCurrentTextColor());
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h480dp")
    public void rowsTakeTheNextMarketOnlyWhenTheListIsTold() throws Exception {
        MatchOddsFragment page = Screens.page(Screens.open("5010"), "odds");
        ((View) page.catView.tabViews.get(2)).performClick();
        // the totals have arrived, the main thread has not taken them in: rows scrolled into view are still the moneyline's
        ThreadPoolExecutor pool = AppExecutors.getInstance().networkExecutor;
        while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) Thread.sleep(10);
        // The scroll binds rows from the adapter's current data, so row 3, Beacon Bet, must still
        // show its moneyline prices; the totals appear only after the idle hands them over.
        page.recyclerView.scrollBy(0, 10000);
        assertEquals(List.of("Beacon Bet", "165", "145", "270"), Screens.texts(row(page, 3)));
        StandIn.idle();
        assertEquals(List.of("Beacon Bet", "O 2.5", "-100", "U 2.5", "-120"), Screens.texts(row(page, 3)));
    }

    @Test
    public void aRebuiltPageShowsItsColumnHeads() throws Exception {
        MatchDetailActivity activity = Screens.open("5010");
        MatchOddsFragment page = Screens.page(activity, "odds");
        // Detaching and attaching destroys and recreates the fragment's view, so the column head
        // must be filled again on the new view.
        activity.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        StandIn.idle();
        TextView head = page.getView().findViewById(R.id.E4);
        assertEquals(View.VISIBLE, head.getVisibility());
        assertEquals("HBC", head.getText().toString());
    }
}
